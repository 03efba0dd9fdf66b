/*
 * Callbacks for page load progress, JavaScript alerts and page titles; CustomWebClient implements
 * them by logging.
 */
package com.fenlalin.webview.customs_web_clients;

import android.webkit.JsResult;
import android.webkit.WebView;

public interface LoadingUrlListener {

    void onLoadUrl(WebView view, int newProgress);
    void onJsAlert(WebView view, String url, String message, JsResult result);
    void onReceivedTitle(WebView view, String title);
}
