package com.fenlalin.webview;

import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView that WebViewCreator puts in its dialogs. A dialog window does not give a plain
 * WebView the soft keyboard, so this one reports itself as a text editor and the page's form
 * fields take text input inside the dialog.
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // This is true for the whole view, whether or not a form field has focus.
        return true;
    }
}
