package com.fenlalin.webview.customs_web_clients;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.fenlalin.file_system.FileManagerHelper;
import com.fenlalin.utility.UtilityHelper;
import com.fenlalin.webview.WebClientErrorIF;

/**
 * Fills the Blocket form using a shared HTML tag helper script, the user settings and a site
 * script.
 */
public class BlocketCustomWebClient extends CustomWebClient {

    private static final String TAG = BlocketCustomWebClient.class.getSimpleName();

    private static final String HTML_TAGS_PATH = "www/html_tags.js";
    private static final String SCRIPT_PATH = "www/blocket/blocket.js";

    public BlocketCustomWebClient(Activity parent, WebClientErrorIF errorIF) {

        super(parent, errorIF);
    }

    /**
     * Clean HTML page and input default user information
     * @param userName user name
     * @param userPhone user phone number
     * @param userEmail user email
     * @param userAppText user application text
     */
    @Override
    protected void jsCleanAndFillWebForm(String url, String userName, String userPhone, String userEmail, String userAppText) {

        Log.v(TAG, "jsCleanAndFillWebForm() - " +
                "UserInfo: " + userName + " UserPhone: " + userPhone + " UserEmail: " + userEmail + " AppText: " + userAppText);

        // clean emoticon
        String appTextWithNoEmoti = UtilityHelper.removeEmoticonFromText(userAppText);
        try {

            // The snippet is Base64-encoded as UTF-8 for transport only: the page decodes it back
            // to plain script, so quotes in a value must come escaped (fixToNewline does that).
            String userSettingsEncoded = Base64.encodeToString(
                    (" userName = \"" + fixToNewline(userName) + "\";" +
                            " userPhone = \"" + fixToNewline(userPhone) + "\";" +
                            " userEmail = \"" + fixToNewline(userEmail) + "\";" +
                            " userAppText = \"" + UtilityHelper.removeEmoticonFromText(appTextWithNoEmoti) + "\";").getBytes("UTF-8"), Base64.NO_WRAP);

            String encoded = FileManagerHelper.readFileFromAssets(activity, SCRIPT_PATH);
            // Both assets are passed straight to window.atob below, so they must already hold
            // Base64 text.
            String encodedHtml = FileManagerHelper.readFileFromAssets(activity, HTML_TAGS_PATH);

            // Script order is html_tags, then the user settings, then blocket.js, so the last part
            // can use the helpers and globals defined before it; innerHTML is assigned first, then
            // appended to.
            loadedView.loadUrl("javascript:(function() {" +

                    " var parent = document.getElementsByTagName('head').item(0);" +
                    " var script = document.createElement('script'); script.type = 'text/javascript';" +
                    " script.innerHTML = window.atob('" + encodedHtml + "');" +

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
