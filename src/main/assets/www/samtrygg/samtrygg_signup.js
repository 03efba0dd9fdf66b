/* Signup page: fill first name, surname, phone and email (userNameA, surnameA, userPhone, userEmail). */
ffWait(function () {
    var emails = ffFields(['mail'], ['email']), i;
    if (!emails.length) { return false; }
    ffSet(ffField(['firstname', 'first', 'fornamn', 'given'], []), ffGlobal('userNameA'));
    ffSet(ffField(['lastname', 'surname', 'efternamn', 'last', 'family'], []), ffGlobal('surnameA'));
    ffSet(ffField(['phone', 'mobil', 'tel'], ['tel']), ffGlobal('userPhone'));
    for (i = 0; i < emails.length; i++) { ffSet(emails[i], ffGlobal('userEmail')); }
    /* The password is the user's own: keep it so the login page can be filled later. */
    ffOnSubmit('signup', function () {
        var p = ffField(['password', 'pass'], ['password']);
        if (p && p.value) { ffApp('updatePassInt', p.value, 'samtrygg_pass'); }
    });
    ffLog('signup: form filled', 'info');
    return true;
}, 10, 500);
