/* Pages other than login and listings: when not logged in, fill the tenant signup form and report the attempt. */
(function () {
    try { if (ffGlobal('userAppText')) { localStorage.setItem('ffAppText', ffGlobal('userAppText')); } } catch (e) { }
    if (ffGlobal('logedIn') === 'true') { ffLog('signup: already logged in', 'info'); return; }
    var armed = false;
    ffWatch('signup', /graphql|sign|regist|auth|session|user/i, function (text) {
        if (armed) { armed = false; ffApp('qasaAccessAttemptInt', 'qasa_signup_attempt_access', text); }
    });
    ffWait(function () {
        var email = ffField(['mail'], ['email']), pass = ffField(['password', 'pass'], ['password']), root;
        if (!email || !pass) { return false; }
        root = email.form || document;
        ffSet(ffField(['first', 'fornamn', 'given'], [], root), ffGlobal('userNameA'));
        ffSet(ffField(['last', 'surname', 'efternamn', 'family'], [], root), ffGlobal('surnameA'));
        ffSet(ffField(['phone', 'mobil', 'tel'], ['tel'], root), ffGlobal('userPhone'));
        ffSet(email, ffGlobal('userEmail'));
        ffOnSubmit('signup', function () {
            var p = ffField(['password', 'pass'], ['password']);
            if (p && p.value) { ffApp('updatePassInt', p.value, 'qasa_pass'); }
            armed = true;
        });
        ffLog('signup: form filled', 'info');
        return true;
    }, 20, 500);
})();
