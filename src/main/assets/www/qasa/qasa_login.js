/* Login page: fill email and password (userEmail, currentPass), sign in and report the answer. */
(function () {
    var armed = false, saved = ffGlobal('currentPass');
    ffWatch('login', /graphql|login|sign|auth|session/i, function (text) {
        if (armed) { armed = false; ffApp('qasaAccessAttemptInt', 'qasa_login_attempt_access', text); }
    });
    ffWait(function () {
        var email = ffField(['mail', 'user'], ['email']), pass = ffField(['password', 'pass'], ['password']);
        if (!email || !pass) { return false; }
        ffSet(email, ffGlobal('userEmail'));
        ffSet(pass, saved);
        ffOnSubmit('login', function () {
            var p = ffField(['password', 'pass'], ['password']);
            if (p && p.value && p.value !== saved) { ffApp('updatePassInt', p.value, 'qasa_pass'); }
            armed = true;
        });
        if (email.value && pass.value && ffOnce('ffLoginTried')) {
            armed = true;
            ffSubmit(pass.form, ['logga in', 'log in', 'login', 'sign in']);
        }
        return true;
    }, 20, 500);
})();
