/*
 * Drives a WebView through a rental site's sign-up, login and offer flow by injecting scripts from
 * the app's assets into pages, chosen by the page URL. The listing URL the user opened is saved by
 * saveCurrentUrl into startedRentalUrl. That value then feeds the Mixpanel login and sign-up
 * reports and the redirects in onReceivedTitle. onSignupAttempt sets successSignup, and the next
 * non-landing title consumes it to send the view to the offer page for the saved listing. Each
 * injection builds one script element in the page head: the shared HTML-tags script, then
 * base64-encoded global assignments, then the page script.
 */
package com.fenlalin.webview.customs_web_clients;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.fenlalin.file_system.FileManagerHelper;
import com.fenlalin.preferences.PrefsManager;
import com.fenlalin.tracking.MixpanelTracker;
import com.fenlalin.utility.MixpanelHelper;
import com.fenlalin.utility.UtilityHelperName;
import com.fenlalin.webview.WebClientErrorIF;

import java.util.List;

/**
 * Site-specific client that fills in the hooks of CustomWebClient, using its activity, loadedView,
 * startedUrl, loadingFinished and redirect state.
 */
public class QasaCustomWebviewClient extends CustomWebClient {

    private final static String TAG = QasaCustomWebviewClient.class.getSimpleName();

    /**
     * Matched with contains, so any URL that has this prefix, the tenant login page included,
     * counts as a login page.
     */
    private static final String LOGIN_URL = "https://qasa.se/login";
    private static final String LOGIN_URL_TENANT = "https://qasa.se/login/tenant";

    private static final String SIGN_UP_URL = "https://qasa.se/signup/tenant/";
    /**
     * OFFER_URL starts with this prefix, so offer pages also count as listing pages wherever
     * contains is used.
     */
    private static final String LISTINGS_URL = "https://qasa.se/listings/";
    private static final String OFFER_URL = "https://qasa.se/listings/offer/";
    /**
     * Compared with equals in onReceivedTitle, so only this exact text, trailing slash included,
     * counts as the landing page.
     */
    private static final String LANDING_URL = "https://qasa.se/";
    private static final String PROFILE_URL = "https://qasa.se/profile/";
    /**
     * A non-null value for this cookie on the landing URL is what isUserLogedIn treats as logged
     * in.
     */
    private static final String QASA_ACCESS_TOKEN_COOKIE_NAME = "Access-Token";

    /**
     * Each asset's text is placed inside window.atob('...') in the page, so these files have to
     * hold base64 text for the injected script to decode.
     */
    private static final String SCRIPT_PATH = "www/qasa/qasa_signup.js";
    private static final String SCRIPT_PATH_APPLY = "www/qasa/qasa_apply.js";
    private static final String SCRIPT_PATH_LISTINGSOFFER = "www/qasa/qasa_listings.js";
    private static final String SCRIPT_PATH_OFFER = "www/qasa/qasa_offer.js";
    private static final String HTML_TAGS_PATH = "www/html_tags.js";
    private static final String SCRIPT_PATH_LOGIN = "www/qasa/qasa_login.js";

    private WebView view;

    /**
     * Last listing URL seen, kept across login and sign-up pages because saveCurrentUrl only
     * overwrites it with another listing URL; it stays null until one is seen.
     */
    protected String startedRentalUrl;

    /**
     * Set by onSignupAttempt and cleared by onReceivedTitle once it has redirected to the offer
     * page, so each sign-up gives one redirect.
     */
    private boolean successSignup = false;

    public QasaCustomWebviewClient(Activity parent, WebClientErrorIF webClientErrorIF) {
        super(parent, webClientErrorIF);
    }

    /**
     * Every navigation is loaded by hand and true is returned, so the WebView does not load the
     * URL a second time; a navigation that starts before the current load has finished is flagged
     * as a redirect.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i(TAG, "shouldOverrideUrlLoading() - " + url + " loadingFinished: " + loadingFinished);
        if(!loadingFinished) {
            redirect = true;
        }


        // Exact match, so the sign-up page is swapped for startedUrl when one is set; with a null
        // or empty startedUrl the sign-up page loads as asked.
        if (url.equals(SIGN_UP_URL)) {
            Log.d(TAG, "shouldOverrideUrlLoading() - Redirected to MyPages");
            if(startedUrl != null && !startedUrl.isEmpty()) {
                Log.d(TAG, "shouldOverrideUrlLoading() - Forcing to load rental offer: " + startedUrl);
                view.loadUrl(startedUrl);
            } else {
                Log.d(TAG, "shouldOverrideUrlLoading() - StartedUrl NULL or Empty");
                view.loadUrl(url);
            }
        } else {
            view.loadUrl(url);
        }
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    /**
     * Order matters: login pages are checked first, then listing pages, offer pages included;
     * every other URL, the landing and profile pages among them, gets the sign-up form script.
     */
    @Override
    protected void jsCleanAndFillWebForm(String url, String userName, String userPhone, String userEmail, String userAppText) {
        Log.i(TAG, "jsCleanAndFillWebForm() - Loaded Url: " + url);

        if(url.contains(LOGIN_URL)) {
            fulfillLoginForm(view);
        } else if(url.contains(LISTINGS_URL)) {
            listingsJSInjection();
        } else {
            autofillQasaSignupForm(userName, userPhone, userEmail, userAppText);
        }
    }

    /**
     * A URL without the listings prefix leaves startedRentalUrl unchanged, so the listing survives
     * the trip through other pages.
     */
    @Override
    protected void saveCurrentUrl(String url) {
        Log.i(TAG, "saveCurrentUrl() - ");
        // Save only listing url as last visited url
        if(url.contains(LISTINGS_URL)) {
            startedRentalUrl = url;
        }
    }

    /**
     * Counts as success when the response is non-empty and lacks the exact text "success":false,
     * with no spaces. The report uses the saved listing URL, or the landing URL when none was
     * saved.
     */
    @Override
    public void onLoginAttempt(String response) {
        Log.i(TAG, "onLoginAttempt() - ");
        Log.v(TAG, "onLoginAttempt() - Response: " + response);

        if (!response.contains("\"success\":false") && !response.isEmpty()) {
            // Success login
            Log.d(TAG, "onLoginAttempt() - USER SUCCESS LOGIN");
            if (startedRentalUrl != null) {
                reportLoginToMixPanel(startedRentalUrl);
            } else {
                reportLoginToMixPanel(LANDING_URL);
            }
        } else {
            // Login fail with error
            Log.w(TAG, "onLoginAttempt() - USER LOGIN ERROR");
        }
    }

    /**
     * Here a response carrying the user.authentication_failed code is treated as a successful
     * sign-up; any other response is logged as an error, and successSignup keeps its value.
     */
    @Override
    public void onSignupAttempt(String response) {
        Log.i(TAG, "onSignupAttempt() - ");
        Log.d(TAG, "onSignupAttempt() - Response: " + response);

        if (response.contains("\"code\":\"user.authentication_failed\"")) {
            // Success Signup
            Log.d(TAG, "onLoginAttempt() - USER SUCCESS SIGNUP");
            if (startedRentalUrl != null) {
                reportSignupToMixPanel(startedRentalUrl);
            } else {
                reportSignupToMixPanel(LANDING_URL);
            }
            successSignup = true;
        } else {
            // Signup fail with error
            Log.w(TAG, "onLoginAttempt() - USER SIGNUP ERROR");
        }
    }

    /**
     * Runs when the page title arrives, used here as the sign that the page is ready. An offer
     * page gets the offer script. The landing page sends the view back to the saved listing once a
     * flow has started (startedUrl set). Any other page leads to the offer page after a sign-up.
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        Log.i(TAG, "onReceivedTitle() - Url: " + view.getUrl() + " title: " + title);
        final WebView viewToLoad = view;

        // Handle url offer
        if(view.getUrl().contains(OFFER_URL)) {
            Log.d(TAG, "onReceivedTitle() - Bid Page loaded");
            makeanOfferJSInjection();
        }

        // Handle landing Url
        if (view.getUrl().equals(LANDING_URL)) {
            Log.d(TAG, "onReceivedTitle() - Landing page loaded");

            // If process is started, load listings URL
            if (startedUrl != null && startedRentalUrl != null && startedRentalUrl.contains(LISTINGS_URL)) {
                Log.d(TAG, "onReceivedTitle() - Start loading listing page");
                final String urlToLoad = startedRentalUrl;
                // The load is posted to the UI thread; the view and URL are copied to final locals
                // so the anonymous Runnable can use them.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (viewToLoad != null) {
                            viewToLoad.loadUrl(urlToLoad);
                        } else {
                            Log.w(TAG, "onReceivedTitle() - view is NULL");
                        }
                    }
                });
            }

        } else {
            Log.d(TAG, "onReceivedTitle() - NOT LANDING PAGE!!");

            if (successSignup && startedRentalUrl != null) {
                Log.d(TAG, "jsCleanAndFillWebForm() - Success Signup:");
                // Turns the listing URL into the offer URL by removing the listings prefix and
                // adding the offer prefix. For example, the listings prefix plus "abc" becomes
                // "abc", then the offer prefix plus "abc".
                String bidUrl = startedRentalUrl.replace(LISTINGS_URL, "");
                bidUrl = OFFER_URL + bidUrl;
                Log.d(TAG, "jsCleanAndFillWebForm() - BidUrl: " + bidUrl);
                final String bidUrlToLoad = bidUrl;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (viewToLoad != null) {
                            viewToLoad.loadUrl(bidUrlToLoad);
                        } else {
                            Log.w(TAG, "onReceivedTitle() - view is NULL");
                        }
                    }
                });
                // Without this reset, every later non-landing title would reload the offer page
                // again.
                successSignup = false;
            }
        }
    }

    /**
     * Load progress is ignored by this client.
     */
    @Override
    public void onLoadUrl(WebView view, int progress) {
    }

    /**
     * Alerts are only logged; result is neither confirmed nor cancelled here.
     */
    @Override
    public void onJsAlert(WebView view, String url, String message, JsResult result) {
        Log.d(TAG, "onJsAlert() - " + message);
    }

    /**
     * Reads the stored password and email from preferences and injects them ahead of the login
     * script, so that script can fill the form. The script runs through loadedView, not the view
     * parameter.
     */
    private void fulfillLoginForm(WebView view) {
        Log.i(TAG, "fulfillLoginForm() - ");

        PrefsManager prefsManager = new PrefsManager(activity);
        String currentPass = prefsManager.getString("qasa_pass");
        String userEmail = prefsManager.getString("email");

        if (currentPass != null && currentPass != "") {
            Log.d(TAG, "fulfillLoginForm() - Current Pass set");
        } else {
            Log.d(TAG, "fulfillLoginForm() - Empty Pass");
            currentPass = "";
        }

        try {
            // The values become JavaScript global assignments. Base64 lets their quotes and
            // non-ASCII text pass through the single-quoted atob literal unchanged.
            String userSettings = " userEmail = \"" + fixToNewline(userEmail) + "\"; currentPass = \"" + fixToNewline(currentPass) + "\";";
            String userSettingsEncoded = Base64.encodeToString(userSettings.getBytes("UTF-8"), Base64.NO_WRAP);
            Log.d(TAG, "fulfillLoginForm() - UserSettings: userEmail = " + userEmail);

            String encoded = FileManagerHelper.readFileFromAssets(activity, SCRIPT_PATH_LOGIN);
            String encodedHtml = FileManagerHelper.readFileFromAssets(activity, HTML_TAGS_PATH);

            // A javascript: URL runs in the current page. decodeURIComponent(escape(atob(...)))
            // turns the decoded UTF-8 bytes back into a JavaScript string. The HTML-tags script is
            // added first, then the globals, then the page script, so the page script can use
            // both.
            loadedView.loadUrl("javascript:" +
                    "(function() { "
                    + "var parent = document.getElementsByTagName('head').item(0); "
                    + "var script = document.createElement('script'); "
                    + "script.type = 'text/javascript'; "
                    + "script.innerHTML = window.atob('" + encodedHtml + "'); "
                    + "script.innerHTML += decodeURIComponent(escape(window.atob( '" + userSettingsEncoded + "' ))); "
                    + "script.innerHTML += window.atob('" + encoded + "'); "
                    + "parent.appendChild(script) "
                    + "})()");

        } catch (Exception e) {
            Log.e(TAG, "injectJS() - Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void sendMessageToWebView() {
        Log.i(TAG, "sendMessageToWebView() - ");
        if (loadedView == null) {
            Log.e(TAG, "sendMessageToWebView() - WebView is null");
            return;
        } else {
            Log.d(TAG, "sendMessageToWebView() - WebView is OK");
        }

        try {
            String encoded = FileManagerHelper.readFileFromAssets(activity, SCRIPT_PATH_APPLY);

            loadedView.loadUrl("javascript:" +
                    "(function() { "
                    + "var parent = document.getElementsByTagName('head').item(0); "
                    + "var script = document.createElement('script'); "
                    + "script.type = 'text/javascript'; "
                    + "script.innerHTML += window.atob('" + encoded + "'); "
                    + "parent.appendChild(script) "
                    + "})()");
        } catch (Exception e) {
            Log.e(TAG, "injectJS() - Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Called for every page that is neither a login nor a listing page.
     */
    private void autofillQasaSignupForm(String userName, String userPhone, String userEmail, String userAppText) {
        Log.i(TAG, "autofillQasaSignupForm() - Name: " + userName + " Phone: " + userPhone + " Email: " + userEmail);
        injectLoginSignupJS(userName, userPhone, userEmail, userAppText);
    }

    private void injectLoginSignupJS(String userName, String userPhone, String userEmail, String userAppText) {
        Log.i(TAG, "injectLoginSignupJS() -");

        // Escaped for the double-quoted literals of the injected script, as the text is.
        List<String> completeName = UtilityHelperName.getSurname(fixToNewline(userName));
        if(completeName.get(0) != null && completeName.get(1) != null) {
            Log.d(TAG, "injectLoginSignupJS() - Name: " + completeName.get(0) + " Surname: " + completeName.get(1));
        }

        // Checked on the landing URL on each injection, so the script sees the session as it is
        // when the page loads.
        boolean logedIn = isUserLogedIn(LANDING_URL);

        try {
            // logedIn is written inside quotes, so the script receives the string "true" or
            // "false", not a boolean; userAppText goes in without fixToNewline.
            String userSettings = " userNameA = \"" + completeName.get(0) + "\"; userPhone = \"" + fixToNewline(userPhone)
                    + "\"; userEmail = \"" + fixToNewline(userEmail) + "\"; userAppText = \"" + userAppText + "\"; logedIn = \"" + logedIn + "\"; surnameA = \"" + completeName.get(1) + "\";";

            String userSettingsEncoded = Base64.encodeToString(userSettings.getBytes("UTF-8"), Base64.NO_WRAP);

            String encoded = FileManagerHelper.readFileFromAssets(activity, SCRIPT_PATH);
            String encodedHtml = FileManagerHelper.readFileFromAssets(activity, HTML_TAGS_PATH);

            //Inject script to web view
            loadedView.loadUrl("javascript:" +
                    "(function() { "
                    + "var parent = document.getElementsByTagName('head').item(0); "
                    + "var script = document.createElement('script'); "
                    + "script.type = 'text/javascript'; "
                    + "script.innerHTML = window.atob('" + encodedHtml + "'); "
                    + "script.innerHTML += decodeURIComponent(escape(window.atob( '" + userSettingsEncoded + "' ))); "
                    + "script.innerHTML += window.atob('" + encoded + "'); "
                    + "parent.appendChild(script) "
                    + "})()");

        } catch (Exception e) {
            Log.e(TAG, "injectJS() - Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * Utilities for  cookies detection
     */
    private boolean isUserLogedIn(String url) {
        boolean logedIn = false;

        String accessCookie = getCookie(url, QASA_ACCESS_TOKEN_COOKIE_NAME);
        if(accessCookie != null) {
            logedIn = true;
        }

        return logedIn;
    }

    /**
     * CookieManager returns the site's cookies as one string such as "a=1; Access-Token=xyz".
     * Splitting on ";" gives " Access-Token=xyz", and splitting that on "=" gives "xyz". The name
     * is matched as a substring, and the last matching pair wins.
     */
    public String getCookie(String siteName, String cookieName) {
        String cookieValue = null;
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(siteName);
        // No cookies stored for this site yet
        if (cookies == null) {
            return null;
        }
        String[] cookiePairs = cookies.split(";");
        for (String cookiePair : cookiePairs) {
            if (cookiePair.contains(cookieName)) {
                // Only the text between the first and second "=" is kept, so a value holding "="
                // is cut short: "Access-Token=ab=c" gives "ab".
                String[] nameAndValue = cookiePair.split("=");
                // An empty value ("Access-Token=") splits to the name alone: no value.
                cookieValue = nameAndValue.length > 1 ? nameAndValue[1] : null;
            }
        }
        return cookieValue;
    }

    /**
     * Jsinjections
     */
    private void listingsJSInjection() {
        Log.i(TAG, "listingsJSInjection() -");

        try {
            String encoded = FileManagerHelper.readFileFromAssets(activity, SCRIPT_PATH_LISTINGSOFFER);
            String encodedHtml = FileManagerHelper.readFileFromAssets(activity, HTML_TAGS_PATH);

            loadedView.loadUrl("javascript:" +
                    "(function() { "
                    + "var parent = document.getElementsByTagName('head').item(0); "
                    + "var script = document.createElement('script'); "
                    + "script.type = 'text/javascript'; "
                    + "script.innerHTML = window.atob('" + encodedHtml + "'); "
                    + "script.innerHTML += window.atob('" + encoded + "'); "
                    + "parent.appendChild(script) "
                    + "})()");

        } catch (Exception e) {
            Log.e(TAG, "injectJS() - Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Only the logedIn global is passed, so the offer script can branch on whether the user is
     * logged in. It is called from onReceivedTitle for offer URLs.
     */
    private void makeanOfferJSInjection() {
        Log.i(TAG, "makeanOfferJSInjection() -");

        boolean logedIn = isUserLogedIn(LANDING_URL);
        String userSettings = " logedIn = \"" + logedIn + "\";";

        try {
            String userSettingsEncoded = Base64.encodeToString(userSettings.getBytes("UTF-8"), Base64.NO_WRAP);

            String encoded = FileManagerHelper.readFileFromAssets(activity, SCRIPT_PATH_OFFER);
            String encodedHtml = FileManagerHelper.readFileFromAssets(activity, HTML_TAGS_PATH);

            loadedView.loadUrl("javascript:" +
                    "(function() { "
                    + "var parent = document.getElementsByTagName('head').item(0); "
                    + "var script = document.createElement('script'); "
                    + "script.type = 'text/javascript'; "
                    + "script.innerHTML = window.atob('" + encodedHtml + "'); "
                    + "script.innerHTML += decodeURIComponent(escape(window.atob( '" + userSettingsEncoded + "' ))); "
                    + "script.innerHTML += window.atob('" + encoded + "'); "
                    + "parent.appendChild(script) "
                    + "})()");

        } catch (Exception e) {
            Log.e(TAG, "injectJS() - Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Utility
     */
    private void reportSignupToMixPanel(String url) {
        Log.i(TAG, "reportSignupToMixPanel() - Url: " + url);
        if (activity != null) {
            MixpanelTracker mixpanelTracker = new MixpanelTracker(activity);
            MixpanelHelper.reportQasaSignup(url, mixpanelTracker);
        } else {
            Log.w(TAG,"reportSignupToMixPanel() - Could not report Login");
        }
    }

    /**
     * Same pattern as the sign-up report, with the login event.
     */
    private void reportLoginToMixPanel(String url) {
        Log.i(TAG, "reportLoginToMixPanel() - Url: " + url);
        if (activity != null) {
            MixpanelTracker mixpanelTracker = new MixpanelTracker(activity);
            MixpanelHelper.reportQasaLogin(url, mixpanelTracker);
        } else {
            Log.w(TAG,"reportLoginToMixPanel() - Could not report Login");
        }
    }

}
