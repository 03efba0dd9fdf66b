/*
 * Callback through which the web client reports a finished signup.
 */
package com.fenlalin.webview.customs_web_clients;

public interface SignupInterface {
    void onSignup(boolean success, String customResponse);
}
