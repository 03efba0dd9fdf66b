/* Login page: fill email and password (userEmail, currentPass), remember a typed password, sign in. */
(function () {
    var email = ffField(['mail', 'user'], ['email']), pass = ffField(['password', 'pass'], ['password']), saved = ffGlobal('currentPass');
    if (!email || !pass) { ffLog('login: no form', 'warn'); return; }
    ffSet(email, ffGlobal('userEmail'));
    ffSet(pass, saved);
    ffOnSubmit('login', function () {
        if (pass.value && pass.value !== saved) { ffApp('updatePassInt', pass.value, 'samtrygg_pass'); }
    });
    /* Sign in by itself once per web view session, and not over an error the page shows. */
    if (email.value && pass.value && !document.querySelector('.validation-summary-errors, .field-validation-error')
            && ffOnce('ffLoginTried')) {
        ffSubmit(pass.form, ['logga in', 'log in', 'login']);
    }
})();
