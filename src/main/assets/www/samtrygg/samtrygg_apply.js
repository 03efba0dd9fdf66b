/* Apply pressed on this site: book the chosen viewing time, or press the listing's interest button. */
(function () {
    var booking = location.href.indexOf('/Timebooking') >= 0, button;
    button = booking
        ? ffButton(['boka', 'book', 'bekr\u00e4fta', 'confirm', 'spara', 'save']) || document.querySelector('form [type=submit]')
        : ffButton(['intresse', 'ans\u00f6k', 'boka visning', 'apply', 'interest', 'kontakta', 'visning']);
    if (!button) {
        ffLog('apply: no button found', 'warn');
        ffApp('disableApplyButtonInt');
        return;
    }
    button.click();
    ffApp('applicationSent');
})();
