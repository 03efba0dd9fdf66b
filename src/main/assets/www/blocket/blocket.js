/* Listing page: fill the contact form from userName, userPhone, userEmail, userAppText; the app's Apply calls androidSendApplication(). */
function contactFields() {
    var text = ffField(['message', 'body', 'text', 'meddelande'], ['textarea']), form;
    if (!text) { return null; }
    form = text.form || document;
    return {
        form: text.form,
        text: text,
        name: ffField(['name', 'namn'], [], form),
        phone: ffField(['phone', 'tel', 'mobil'], ['tel'], form),
        email: ffField(['mail'], ['email'], form)
    };
}
function contactFill() {
    var f = contactFields();
    if (!f) { return null; }
    ffSet(f.name, ffGlobal('userName'));
    ffSet(f.phone, ffGlobal('userPhone'));
    ffSet(f.email, ffGlobal('userEmail'));
    ffSet(f.text, ffGlobal('userAppText'));
    return f;
}
function androidSendApplication() {
    var f = contactFill();
    if (!f) { ffLog('listing: no contact form', 'warn'); ffApp('disableApplyButtonInt'); return; }
    if (f.form && f.form.checkValidity && !f.form.checkValidity()) {
        ffLog('listing: form not valid', 'warn');
        if (f.form.reportValidity) { f.form.reportValidity(); }
        return;
    }
    ffSendAndConfirm(f.form, ['skicka', 'send'], function () { ffApp('applicationSent'); });
}
if (contactFill()) { ffLog('listing: form filled', 'info'); ffApp('enableApplyButtonInt'); } else { ffLog('listing: no contact form', 'warn'); ffApp('disableApplyButtonInt'); }
