/* Apply pressed on this site. Injected alone: uses html_tags.js helpers when an earlier injection left them. */
(function () {
    var text = document.querySelector('textarea'), form = text && text.form, link, button;
    function call(name, a) { try { if (a === undefined) { app[name](); } else { app[name](a); } } catch (e) { } }
    if (!text) {
        /* Still on the listing: go to its offer step. */
        link = document.querySelector('a[href*="/listings/offer/"]');
        if (link) { call('loadUrlInt', link.href); } else if (location.href.indexOf('/listings/offer/') < 0) {
            call('loadUrlInt', location.href.replace('/listings/', '/listings/offer/'));
        }
        return;
    }
    if (typeof ffSendAndConfirm === 'function') {
        ffSendAndConfirm(form, ['skicka', 'send', 'bud', 'offer'], function () { call('applicationSent'); });
        return;
    }
    button = (form || document).querySelector('[type=submit], button:not([type])');
    if (button) { button.click(); call('applicationSent'); } else { call('disableApplyButtonInt'); }
})();
