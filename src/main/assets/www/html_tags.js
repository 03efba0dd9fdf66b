/* Shared helpers for the site scripts. ASCII only: the app decodes this file with atob(). */
function ffApp(name) {
    var a = arguments;
    try {
        if (typeof app === 'undefined' || !app || !app[name]) { return false; }
        if (a.length === 1) { app[name](); } else if (a.length === 2) { app[name](String(a[1])); } else { app[name](String(a[1]), String(a[2])); }
        return true;
    } catch (e) { return false; }
}
function ffLog(msg, level) { ffApp('debugJS', msg, level || 'debug'); }
function ffGlobal(name) {
    var v = window[name];
    return (v === undefined || v === null || v === 'null' || v === 'undefined') ? '' : String(v);
}
function ffUsable(el) {
    return !!el && !el.disabled && !/^(hidden|submit|button|checkbox|radio|file|image|reset)$/i.test(el.type || '');
}
/* All usable fields whose type is one of types, then those whose name/id/placeholder holds one of words. */
function ffFields(words, types, root) {
    var els = (root || document).querySelectorAll('input, textarea, select'), out = [], i, j, el, key;
    function add(x) { if (ffUsable(x) && out.indexOf(x) < 0) { out.push(x); } }
    for (i = 0; i < (types || []).length; i++) { for (j = 0; j < els.length; j++) { if ((els[j].type || els[j].tagName || '').toLowerCase() === types[i]) { add(els[j]); } } }
    for (i = 0; i < (words || []).length; i++) {
        for (j = 0; j < els.length; j++) {
            el = els[j];
            key = ((el.name || '') + ' ' + (el.id || '') + ' ' + (el.getAttribute('placeholder') || '')).toLowerCase();
            if (key.indexOf(words[i]) >= 0) { add(el); }
        }
    }
    return out;
}
function ffField(words, types, root) { return ffFields(words, types, root)[0] || null; }
function ffFire(el, type) {
    var ev;
    try { ev = new Event(type, { bubbles: true }); } catch (e) { ev = document.createEvent('HTMLEvents'); ev.initEvent(type, true, false); }
    el.dispatchEvent(ev);
}
/* Sets a value the way typing would (also for script-driven forms) and fires input/change. */
function ffSet(el, value) {
    if (!el || value === undefined || value === null || value === '' || value === 'null') { return false; }
    var d = Object.getOwnPropertyDescriptor(Object.getPrototypeOf(el), 'value');
    if (d && d.set) { d.set.call(el, value); } else { el.value = value; }
    ffFire(el, 'input');
    ffFire(el, 'change');
    return true;
}
/* First enabled button/link whose text holds one of words (lower case). */
function ffButton(words, root) {
    var els = (root || document).querySelectorAll('button, input[type=submit], input[type=button], a'), i, j, t;
    for (i = 0; i < words.length; i++) {
        for (j = 0; j < els.length; j++) {
            t = (els[j].textContent || els[j].value || '').replace(/\s+/g, ' ').toLowerCase();
            if (!els[j].disabled && t.indexOf(words[i]) >= 0) { return els[j]; }
        }
    }
    return null;
}
/* Clicks the form's submit button; returns 'click', 'request', 'direct' (no submit event) or ''. */
function ffSubmit(form, words) {
    var b = (form && form.querySelector('[type=submit], button:not([type])')) || ffButton(words || [], form || document);
    if (b) { b.click(); return 'click'; }
    if (form && form.requestSubmit) { form.requestSubmit(); return 'request'; }
    if (form) { form.submit(); return 'direct'; }
    return '';
}
/* Watches the page's own XHR/fetch responses (it sends none itself): cb(text, url, status) for urls matching re. */
function ffWatch(key, re, cb) {
    var w = window.ffWatchers = window.ffWatchers || {};
    if (cb) { w[key] = { re: re, cb: cb }; } else { delete w[key]; }
    if (window.ffWatching) { return; }
    window.ffWatching = true;
    function seen(url, text, status) {
        for (var k in w) { if (w[k] && w[k].re.test(url)) { try { w[k].cb(text, url, status); } catch (e) { ffLog('watch ' + k + ': ' + e, 'error'); } } }
    }
    var X = window.XMLHttpRequest, open, send, f = window.fetch;
    if (X) {
        open = X.prototype.open; send = X.prototype.send;
        X.prototype.open = function (m, u) { this.ffUrl = String(u); return open.apply(this, arguments); };
        X.prototype.send = function () {
            var x = this;
            x.addEventListener('load', function () {
                var t; try { t = x.responseText; } catch (e) { t = JSON.stringify(x.response); }
                seen(x.ffUrl, t || '', x.status);
            });
            return send.apply(this, arguments);
        };
    }
    if (f) {
        window.fetch = function (input) {
            var u = String(typeof input === 'string' ? input : (input && input.url));
            return f.apply(this, arguments).then(function (r) {
                try { r.clone().text().then(function (t) { seen(u, t, r.status); }); } catch (e) { }
                return r;
            });
        };
    }
}
/* Matches relative urls and urls on this site's domain (e.g. api.site.se for m.site.se). */
function ffSiteRe() {
    var d = location.hostname.split('.').slice(-2).join('.').replace(/\./g, '\\.');
    return new RegExp('^(?![a-z]+:)|^[a-z]+://([^/]*\\.)?' + d + '([:/?#]|$)', 'i');
}
/* Calls done() once the form really goes out: a normal (navigating) submit or a good XHR/fetch answer. */
function ffSendAndConfirm(form, words, done) {
    var finished = false, how;
    function stop() { finished = true; window.removeEventListener('submit', onSubmit, false); ffWatch('send', null, null); }
    function finish() { if (!finished) { stop(); done(); } }
    function onSubmit(e) { if (!e.defaultPrevented) { finish(); } }
    if (window.ffSendStop) { window.ffSendStop(); }
    window.ffSendStop = stop;
    window.addEventListener('submit', onSubmit, false);
    ffWatch('send', ffSiteRe(), function (text, url, status) {
        if (status >= 200 && status < 400) { finish(); } else { ffLog('send failed: ' + status + ' ' + url, 'warn'); }
    });
    how = ffSubmit(form, words);
    if (how === 'direct') { finish(); }
    if (!how) { ffLog('no way to submit', 'warn'); }
    return how;
}
/* Runs fn until it returns true, up to tries times, delay ms apart (pages may draw late). */
function ffWait(fn, tries, delay) {
    if (fn() || tries <= 1) { return; }
    setTimeout(function () { ffWait(fn, tries - 1, delay); }, delay || 500);
}
/* Calls cb(event) when a form is submitted or a submit button clicked (may run twice for one send); one cb per key. */
function ffOnSubmit(key, cb) {
    var h = window.ffSubmitHooks = window.ffSubmitHooks || {};
    h[key] = cb;
    if (window.ffSubmitHooked) { return; }
    window.ffSubmitHooked = true;
    function run(e) { for (var k in h) { try { h[k](e); } catch (x) { ffLog('submit ' + k + ': ' + x, 'error'); } } }
    document.addEventListener('submit', run, true);
    document.addEventListener('click', function (e) {
        var t = e.target;
        while (t && t.tagName !== 'BUTTON' && t.tagName !== 'INPUT') { t = t.parentNode; }
        if (t && t.type === 'submit') { run(e); }
    }, true);
}
/* True the first time key is asked for in this web view session (stops an automatic sign-in from looping). */
function ffOnce(key) {
    try { if (sessionStorage.getItem(key)) { return false; } sessionStorage.setItem(key, '1'); } catch (e) { }
    return true;
}
