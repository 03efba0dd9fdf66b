/* Booking page (global applied = "true"/"false"): if not yet applied, pick the first free viewing time. */
(function () {
    if (ffGlobal('applied') === 'true') {
        ffLog('booking: already applied', 'info');
        ffApp('disableApplyButtonInt');
        return;
    }
    var radios = document.querySelectorAll('input[type=radio]'), selects = document.querySelectorAll('select'), picked = false, i, j, o, slot;
    for (i = 0; i < radios.length && !picked; i++) {
        if (!radios[i].disabled) { radios[i].click(); picked = !!radios[i].checked; }
    }
    for (i = 0; i < selects.length && !picked; i++) {
        for (j = 0; j < selects[i].options.length && !picked; j++) {
            o = selects[i].options[j];
            if (o.value && !o.disabled) { picked = ffSet(selects[i], o.value); }
        }
    }
    if (!picked) {
        slot = document.querySelector('[class*=available]:not([class*=unavailable]):not([class*=not-available]), [class*=free-time], [class*=timeslot]:not([class*=booked])');
        if (slot) { slot.click(); picked = true; }
    }
    /* A time the user picks by hand also allows Apply. */
    document.addEventListener('change', function () { ffApp('enableApplyButtonInt'); }, true);
    ffApp(picked ? 'enableApplyButtonInt' : 'disableApplyButtonInt');
    ffApp('seNotificationTitleInt', picked ? 'Viewing time chosen: press Apply to book it' : 'Choose a viewing time');
})();
