/* Listing page (injected without html_tags.js): fill the interest form; the app's Apply calls androidSendApplication(). */
function akLog(msg, level) { try { app.debugJS(String(msg), level || 'debug'); } catch (e) { } }
function akCall(name) { try { app[name](); } catch (e) { akLog(name + ': ' + e, 'error'); } }
function akVal(name) { var v = window[name]; return (v === undefined || v === null || v === 'null') ? '' : String(v); }
function akField(form, words, type) {
    var els = form.querySelectorAll('input, textarea'), i, j, key;
    for (i = 0; i < els.length; i++) { if (type && (els[i].type || '').toLowerCase() === type && !els[i].disabled) { return els[i]; } }
    for (i = 0; i < words.length; i++) {
        for (j = 0; j < els.length; j++) {
            key = ((els[j].name || '') + ' ' + (els[j].id || '')).toLowerCase();
            if (key.indexOf(words[i]) >= 0 && !/^(hidden|submit|button|checkbox|radio)$/i.test(els[j].type || '')) { return els[j]; }
        }
    }
    return null;
}
function akSet(el, value) {
    if (!el || !value) { return; }
    el.value = value;
    ['input', 'change'].forEach(function (t) { var ev = document.createEvent('HTMLEvents'); ev.initEvent(t, true, false); el.dispatchEvent(ev); });
}
function akFill() {
    var text = document.querySelector('textarea'), form = text && (text.form || document);
    if (!form) { return null; }
    akSet(akField(form, ['name', 'namn']), akVal('userName'));
    akSet(akField(form, ['phone', 'tel', 'mobil'], 'tel'), akVal('userPhone'));
    akSet(akField(form, ['mail'], 'email'), akVal('userEmail'));
    akSet(text, akVal('userAppText'));
    return form;
}
function akSent() { if (window.akWaiting) { window.akWaiting = false; akCall('applicationSent'); } }
function androidSendApplication() {
    var form = akFill(), button, send;
    if (!form) { akLog('listing: no form', 'warn'); akCall('disableApplyButtonInt'); return; }
    if (!window.akHooked) {
        /* A submit nobody prevents navigates: the form is on its way. A scripted one is confirmed by its answer. */
        window.akHooked = true;
        window.addEventListener('submit', function (e) { if (!e.defaultPrevented) { akSent(); } }, false);
        send = XMLHttpRequest.prototype.send;
        XMLHttpRequest.prototype.send = function () {
            var x = this; x.addEventListener('load', function () { if (x.status >= 200 && x.status < 400) { akSent(); } });
            return send.apply(this, arguments);
        };
    }
    window.akWaiting = true;
    button = form.querySelector('[type=submit], button:not([type])');
    if (button) { button.click(); } else if (form.submit) { form.submit(); akSent(); } else { akLog('listing: no send button', 'warn'); }
}
if (akFill()) { akLog('listing: form filled', 'info'); } else { akLog('listing: no form', 'warn'); akCall('disableApplyButtonInt'); }
