/* Listing page: go on to the offer step, or allow Apply. Offer pages get this too: the offer script handles those. */
(function () {
    if (location.href.indexOf('/listings/offer/') >= 0) { return; }
    var tries = 0;
    ffWait(function () {
        var link = document.querySelector('a[href*="/listings/offer/"], a[href*="/offer"]');
        tries++;
        if (link && link.href) { ffLog('listing: offer link found', 'info'); ffApp('loadUrlInt', link.href); return true; }
        if (ffButton(['kontakta', 'contact', 'intresse', 'ans\u00f6k', 'bud', 'offer', 'apply']) || tries >= 10) {
            ffApp('enableApplyButtonInt');
            return true;
        }
        return false;
    }, 10, 500);
})();
