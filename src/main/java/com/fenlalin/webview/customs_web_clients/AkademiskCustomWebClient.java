/*
 * Fills a web page's form by injecting a script into the WebView after the base client's delayed
 * page-finished step calls jsCleanAndFillWebForm. The user values become JavaScript assignments
 * that are Base64-encoded and placed ahead of a bundled asset script. That asset script then runs
 * with those variables already set.
 */
package com.fenlalin.webview.customs_web_clients;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.fenlalin.file_system.FileManagerHelper;
import com.fenlalin.webview.WebClientErrorIF;

public class AkademiskCustomWebClient extends CustomWebClient{


    private static final String TAG = AkademiskCustomWebClient.class.getSimpleName();

    /**
     * The injected code hands this asset's content to window.atob, so the content is used as
     * Base64 text.
     */
    private static final String SCRIPT_PATH = "www/akademisk/akademisk.js";

    public AkademiskCustomWebClient(Activity parent, WebClientErrorIF errorIF) {

        super(parent, errorIF);
        Log.i(TAG, "AkademiskCustomWebClient() - constructor");

    }

    /**
     * userAppText arrives already escaped by the base class, so it is not passed through
     * fixToNewline again; doing so would double every backslash it added.
     */
    @Override
    protected void jsCleanAndFillWebForm(String url, String userName, String userPhone, String userEmail, String userAppText) {

        Log.i(TAG, "jsCleanAndFillWebForm() -");

        // A failure from getBytes or from reading the asset is only logged, and the page is left
        // unfilled.
        try {

            // The whole snippet is Base64-encoded as UTF-8 for transport only: the page decodes it
            // back to plain script, so quotes in a value must come escaped (fixToNewline does that).
            String userSettingsEncoded = Base64.encodeToString(
                    (" userName = \"" + fixToNewline(userName) + "\";" +
                            " userPhone = \"" + fixToNewline(userPhone) + "\";" +
                            " userEmail = \"" + fixToNewline(userEmail) + "\";" +
                            " userAppText = \"" + userAppText + "\";").getBytes("UTF-8"), Base64.NO_WRAP);

            // The asset is read again on every fill; nothing is cached between pages.
            String encoded = FileManagerHelper.readFileFromAssets(activity, SCRIPT_PATH);

            // The variable assignments go into the script element before the asset code so that
            // the code sees them. decodeURIComponent(escape(...)) turns atob's
            // one-character-per-byte output back into Unicode, so non-ASCII names survive.
            // Appending the element to head is what runs it.
            loadedView.loadUrl("javascript:(function() {" +
                    " var parent = document.getElementsByTagName('head').item(0);" +
                    " var script = document.createElement('script'); script.type = 'text/javascript';" +

                    // Tell the browser to BASE64-decode the string into your script
                    " script.innerHTML += decodeURIComponent(escape(" +
                    "window.atob( '" + userSettingsEncoded + "' )" + "));" +
                    " script.innerHTML += window.atob('" + encoded + "');" +
                    " parent.appendChild(script)" +
                    " })()");
        } catch (Exception e) {

            Log.e(TAG, "injectJS() - " + "Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
