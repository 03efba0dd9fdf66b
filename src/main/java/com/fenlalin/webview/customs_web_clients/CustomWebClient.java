/*
 * Shows a blocking progress dialog while pages load in a WebView, and separates redirects from
 * final loads so that only a finished final page triggers form filling. onPageStarted records the
 * URL, shows the dialog and marks loading. A later onPageFinished without a redirect stores the
 * view and posts a delayed task that reads saved user preferences and calls the
 * jsCleanAndFillWebForm hook for subclasses, then hides the dialog. sendMessageToWebView depends
 * on that stored view, so it only works after such a page has finished.
 */
package com.fenlalin.webview.customs_web_clients;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fenlalin.preferences.PrefsManager;
import com.fenlalin.webview.WebClientErrorIF;
import com.fenlalin.webview.WebViewCreator;

/**
 * Custom webview client
 */
public class CustomWebClient extends WebViewClient implements LoadingUrlListener, WebViewCreator.JsEventsListener {

    private static final String TAG = CustomWebClient.class.getSimpleName();

    /**
     * True before any load; false from onPageStarted until an onPageFinished that is not part of a
     * redirect.
     */
    boolean loadingFinished = true;
    /**
     * Set when a navigation starts while a load is still running; the next onPageFinished then
     * only clears it and skips filling.
     */
    boolean redirect = false;
    protected String startedUrl;
    /**
     * Null until the first final page finishes, and sendMessageToWebView reports that case as an
     * error.
     */
    protected WebView loadedView;
    /**
     * Nulled after each dismiss so that the next page start builds a fresh dialog.
     */
    protected ProgressDialog _progress;

    Activity activity;    // the Activity context of the app

    private PrefsManager mPrefsManager; // Shared preferences object

    private WebClientErrorIF errorIF;

    public CustomWebClient(Activity parent, WebClientErrorIF errorIF) {

        activity = parent;
        mPrefsManager = new PrefsManager(parent);
        this.errorIF = errorIF;
    }

    /**
     * Every URL is loaded in this same view, and returning true keeps WebView from handling it a
     * second time. For example, page A starts and the server redirects to B before A finishes:
     * redirect becomes true, A's onPageFinished just resets it, and B's finish fills the form.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        Log.i(TAG, "shouldOverrideUrlLoading() - " + url);

        if (!loadingFinished) {

            redirect = true;
        }

        // set the url to the WebView
        view.loadUrl(url);
        return true;
    }

    /**
     * The dialog is dismissed here so that a failed load does not leave the user blocked behind
     * it.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        Log.w(TAG, "onReceivedError() - " + "ErrorCode: " + errorCode + " Description: " + description);

        final String errorDesc = description;

        if (_progress != null && _progress.isShowing()) {

            _progress.dismiss();
            _progress = null;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {

                Toast.makeText(activity, "Error loading page!" + errorDesc, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called with each started URL before the dialog appears; a no-op here.
     */
    protected void saveCurrentUrl(String url) {

        // override this method to save the last loaded page
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        Log.i(TAG, "onPageStarted() - " + url);

        startedUrl = url;

        saveCurrentUrl(url);

        if (_progress == null || !_progress.isShowing()) {

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    _progress = new ProgressDialog(activity);
                    _progress.setMessage("Loading page...");
                    _progress.setCancelable(false);
                    _progress.show();
                }
            });
        }

        // Marks loading so that a navigation before the finish is treated as a redirect.
        loadingFinished = false;
    }

    /**
     * Delays in milliseconds before filling: 2000 on devices below KitKat and 1000 from KitKat on.
     */
    static final int TIMEOUT_KITKAT = 1000;
    static final int TIMEOUT_PRE_KITKAT = 2000;

    @Override
    public void onPageFinished(WebView view, String url) {

        super.onPageFinished(view, url);

        Log.i(TAG, "onPageFinished() - " + url);

        final String loadedURL = url;

        if (!redirect) {

            loadingFinished = true;
        }

        if (loadingFinished && !redirect) {

            Log.d(TAG, "onPageFinished() - injecting text on html ");

            // Stored before posting so that the delayed fill and sendMessageToWebView both act on
            // this view.
            loadedView = view;

            // Prepare the timeout for Build.VERSION_CODES.KITKAT devices
            final int timeout = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? TIMEOUT_PRE_KITKAT : TIMEOUT_KITKAT;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The Handler is made inside runOnUiThread, so it is bound to the main looper
                    // and the fill and the dismiss run on the UI thread.
                    Handler handler = new Handler();
                    boolean posted = handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            Log.d(TAG, "Runnable() - FillingForm");
                            fillBlocketHtmlForm(loadedURL);

                            Log.d(TAG, "Runnable() - HiddingBar");
                            hideProgressBar();
                        }
                    }, timeout);

                    Log.d(TAG, "onPageFinished() - TaskPosted: " + posted);

                    // if cannot post the task
                    if (!posted) {

                        // postDelayed returns false when the looper is exiting; the dialog is then
                        // hidden and the form stays empty.
                        Log.w(TAG, "onPageFinished() - Not possible to fill form");

                        FlurryAgent.onError(TAG + ":onPageFinished()", "onPageFinished()", "NotPossibleToPostTask");

                        //hidding progress bar
                        hideProgressBar();

                        Toast.makeText(activity, "Error Filling the form!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else {

            // Clearing the flag lets the next page's finish fill the form.
            redirect = false;
        }
    }

    private void hideProgressBar() {

        if (_progress != null && _progress.isShowing()) {

            _progress.dismiss();
            _progress = null;
        }
    }

    /**
     * Triggers the application submit in the loaded web page
     */
    public void sendMessageToWebView() {

        Log.i(TAG, "sendMessageToWebView() - ");

        // get application text
        String applicationText = mPrefsManager.getString("application_text");

        // A null view means no final page has finished yet. The error goes to errorIF when one was
        // given, and otherwise to Flurry.
        if (loadedView == null) {

            Log.e(TAG, "sendMessageToWebView() - WebView is null");


            if (errorIF != null) {

                errorIF.onErrorApplyButton("loadedView=null");
            } else {

                FlurryAgent.onError(TAG + ":sendMessageToWebView()", "sendMessageToWebView()", "loadedView=null");
            }

        } else {

            // The call has an effect only if the loaded page defines androidSendApplication.
            Log.d(TAG, "sendMessageToWebView() - WebView is OK");
            Log.d(TAG, "sendMessageToWebView() - Executing web button push...");

            // sending message to the web page
            loadedView.loadUrl("javascript:androidSendApplication();");
        }
    }

    /**
     * Changes all '\n' newlines to "\n", escapes '\\' and '"' for a double-quoted JavaScript
     * string, and drops '\r' and '\f'
     *
     * @param orig string to replace
     * @return new modified string
     */
    public static String fixToNewline(String orig) {

        // A null input throws NullPointerException here. Example: the characters a, ", b, CR, LF,
        // c become a\"b\nc, with the CR dropped and the LF written as a backslash and n.
        char[] chars = orig.toCharArray();
        StringBuilder sb = new StringBuilder(orig.length());

        for (char c : chars) {

            switch (c) {

                case '\n':
                    sb.append("\\n");
                    break;
                case '\\':
                case '"':
                    sb.append('\\').append(c);
                    break;
                case '\r':
                case '\f':
                    break;
                default:
                    sb.append(c);
            }
        }

        return sb.toString();
    }

    /**
     * Reads the user configuration and fills the form in the HTML page
     *
     * @param url The loaded page URL
     */
    private void fillBlocketHtmlForm(String url) {

        // The four values come from the preferences keys user_name, phone_number, email and
        // application_text.
        Log.i(TAG, "fillBlocketHtmlForm() - ");

        // get the configurations
        String userName = mPrefsManager.getString("user_name");
        String userPhone = mPrefsManager.getString("phone_number");
        String userEmail = mPrefsManager.getString("email");
        String userAppText = mPrefsManager.getString("application_text");

        // Newlines, backslashes and quotes must be escaped before the text is placed in quotes in
        // the injected script.
        userAppText = CustomWebClient.fixToNewline(userAppText);

        Log.v(TAG, "fillBlocketHtmlForm() - " +
                "UserInfo: " + userName + " UserPhone: " + userPhone + " UserEmail: " + userEmail + " AppText: " + userAppText);

        Log.d(TAG, "fillBlocketHtmlForm() - Filling form with new config...");
        // Only the application text is escaped here; AkademiskCustomWebClient escapes the other
        // three itself before quoting them.
        jsCleanAndFillWebForm(url, userName, userPhone, userEmail, userAppText);
    }

    /**
     * A no-op by default, so the base client only shows progress and tracks loads. It is called on
     * the UI thread after the delay.
     */
    protected void jsCleanAndFillWebForm(String url, String userName, String userPhone, String userEmail, String userAppText) {

        // overridden by the site specific clients
    }

    /**
     * These listener callbacks only log; they change neither the loading flags nor the dialog.
     */
    @Override
    public void onLoadUrl(WebView view, int newProgress) {

        Log.i(TAG, "onLoadUrl() - " + "Progress: " + newProgress + " " +
                "view.getUrl(): " + view.getUrl() + " " +
                "view.getOriginalUrl(): " + view.getOriginalUrl());
    }

    @Override
    public void onJsAlert(WebView view, String url, String message, JsResult result) {

        Log.i(TAG, "onJsAlert() - " + message);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {

        Log.i(TAG, "onReceivedTitle() - " + "Url: " + view.getUrl() + " title: " + title);
    }

    /**
     * Called when a login attempt is done
     *
     * @param response Server response
     */
    @Override
    public void onLoginAttempt(String response) {

        Log.i(TAG, "onLoginAttempt() - " + response);
    }

    /**
     * Called when a signup attempt is done
     *
     * @param response Server response
     */
    @Override
    public void onSignupAttempt(String response) {

        Log.i(TAG, "onSignupAttempt() - " + response);
    }
}
