/* Offer page: logged in, put the stored application text in the message and allow Apply; else go to log in. */
(function () {
    if (ffGlobal('logedIn') !== 'true') {
        ffLog('offer: not logged in', 'info');
        ffApp('disableApplyButtonInt');
        if (ffOnce('ffOfferToLogin:' + location.pathname)) { ffApp('loadUrlInt', 'https://qasa.se/login'); }
        return;
    }
    ffWait(function () {
        var text = ffField(['message', 'text', 'body'], ['textarea']), stored = ffGlobal('userAppText');
        if (!text) { return false; }
        if (!stored) { try { stored = localStorage.getItem('ffAppText') || ''; } catch (e) { } }
        if (!text.value) { ffSet(text, stored); }
        ffApp('enableApplyButtonInt');
        return true;
    }, 20, 500);
})();
