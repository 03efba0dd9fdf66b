/*
 * Shows a WebView inside an AlertDialog, either as a plain viewer for any URL or as a
 * notification's listing page with Apply and Discard buttons. In the notification flow, create()
 * picks a site-specific web client and exposes a LoadListener to page scripts as "app". Through
 * that bridge the page enables or disables the buttons, sets the title, stores partner passwords,
 * loads further integrated-site URLs and reports a sent application. A sent application marks the
 * notification APPLIED, persists it and may prompt a rating. loadedView, webviewDialog and
 * jsListener are set by create() and read later by the callbacks, so create() must run first.
 */
package com.fenlalin.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fenlalin.MainActivity;
import com.fenlalin.database.DatabaseManager;
import com.fenlalin.network.NetworkChecker;
import com.fenlalin.notifications.Notification;
import com.fenlalin.notifications.NotificationStatus;
import com.fenlalin.preferences.PreferencesManagerConstants;
import com.fenlalin.preferences.PrefsManager;
import com.fenlalin.rating.AppRater;
import com.fenlalin.tracking.MixpanelTracker;
import com.fenlalin.utility.MixpanelHelper;
import com.fenlalin.utility.UtilityHelper;
import com.fenlalin.webview.customs_web_clients.AkademiskCustomWebClient;
import com.fenlalin.webview.customs_web_clients.BlocketCustomWebClient;
import com.fenlalin.webview.customs_web_clients.CustomWebClient;
import com.fenlalin.webview.customs_web_clients.NotificationStatusPuller;
import com.fenlalin.webview.customs_web_clients.QasaCustomWebviewClient;
import com.fenlalin.webview.customs_web_clients.SamtryggCustomWebClient;
import com.fenlalin.webview.customs_web_clients.SignupInterface;

import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.Calendar;

/**
 * The site-specific web clients receive this instance as their handler for apply errors, signups
 * and status reads, so they can call back into the dialog.
 */
public class WebViewCreator implements WebClientErrorIF, SignupInterface, NotificationStatusPuller {

    private static final String TAG = WebViewCreator.class.getSimpleName();

    /**
     * Holds the web client chosen in create(); null before create() runs, which
     * qasaAccessAttemptInt checks before forwarding.
     */
    private JsEventsListener jsListener;

    /**
     * Receives login and signup attempt results that page scripts pass through
     * qasaAccessAttemptInt; create() assigns the current web client here, so the web clients must
     * implement it.
     */
    public interface JsEventsListener {
        void onLoginAttempt(String response);

        void onSignupAttempt(String response);
    }

    /**
     * The WebView built by the last create() call; loadUrl() loads into this view and does nothing
     * while it is null.
     */
    WebView loadedView;
    Notification notification;
    Activity activity;
    MainActivity mainActivity;
    /**
     * Replaced by every call to createSimpleWebview() or create(), so the button helpers and
     * callbacks always act on the most recently shown dialog.
     */
    AlertDialog webviewDialog;

    /**
     * The Discard click handler compares the negative button's text with this label to decide
     * whether to record a discard.
     */
    private final String NEG_BUTTON_DISCARD = "Discard";
    private final String NEG_BUTTON_CLOSE = "Close";
    private final String NEG_BUTTON_COLOR = "#F2A38B";
    private final String NEG_BUTTON_TEXT_COLOR = "#ce4217";

    private final String POS_BUTTON_APPLY = "Apply";
    private final String POS_BUTTON_COLOR = "#43a047";
    private final String POS_BUTTON_TEXT_COLOR = "#f2f2f2";
    /**
     * Stays null when the single-argument constructor is used, so only the three-argument
     * constructor supports create() and the status callbacks.
     */
    MixpanelTracker mMixpanelTracker;

    /**
     * Enough only for createSimpleWebview(): notification, mainActivity and the tracker stay null.
     */
    public WebViewCreator(Activity activity) {
        this.activity = activity;
    }

    /**
     * The same MainActivity serves as the dialog context and as the target of the rate prompt in
     * successEmailSent().
     */
    public WebViewCreator(MainActivity activity, Notification notification, MixpanelTracker mixpanelTracker) {
        this.mainActivity = activity;
        this.activity = activity;
        this.notification = notification;
        this.mMixpanelTracker = mixpanelTracker;
    }

    /**
     * Opens the URL in a dialog with only a Close button, using CustomWebClientSimple and no
     * JavaScript bridge, so a page shown here cannot drive the dialog or change any notification.
     */
    public void createSimpleWebview(String url) {
        Log.i(TAG, "createSimpleWebview() - url: " + url);
        if (!isNetworkAvailable()) {
            activity.runOnUiThread(new Runnable() {

                public void run() {
                    Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();

                }
            });
            Log.w(TAG, "createSimpleWebview() - Not Netwok Connection");
            return;
        }
        final AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        // JavaScript and zoom are on; text without a declared charset is decoded as UTF-8.
        final WebView webView = new CustomWebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.requestFocus(View.FOCUS_DOWN);
        final CustomWebClientSimple myClient = new CustomWebClientSimple(activity);
        webView.setWebViewClient(myClient);
        webView.loadUrl(url);
        alert.setView(webView);
        // Close only dismisses the dialog; no status or tracking changes happen here.
        alert.setNegativeButton(NEG_BUTTON_CLOSE, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        webviewDialog = alert.create();
        webviewDialog.show();
    }

    /**
     * Returns false when NetworkChecker reports no connection and posts a toast through
     * runOnUiThread, so it can be called from any thread.
     */
    private boolean isNetworkAvailable() {
        boolean result = true;
        if (!NetworkChecker.isNetworkAvailable(activity)) {
            Log.w(TAG, "onTouch() - No Internet available");
            activity.runOnUiThread(new Runnable() {

                public void run() {
                    Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();

                }
            });
            result = false;
        }
        return result;
    }

    /**
     * Needs the three-argument constructor, because it reads the notification's URL and reports to
     * the tracker; it returns early with no dialog when offline.
     */
    public void create() {
        Log.i(TAG, "create()");
        if (!isNetworkAvailable()) {
            activity.runOnUiThread(new Runnable() {

                public void run() {
                    Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();

                }
            });
            return;
        }

        final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle("Notification");

        final WebView webView = new CustomWebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // DOM storage is enabled in addition to JavaScript, which the partner pages in this dialog
        // may rely on.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Page scripts reach the LoadListener methods marked @JavascriptInterface as window.app;
        // those calls drive the button and status callbacks below.
        webView.addJavascriptInterface(new LoadListener(), "app");

        webView.requestFocus(View.FOCUS_DOWN);

        // On ACTION_UP, gives the WebView focus if it lacks it, so taps on page form fields can
        // take keyboard input; returning false lets the WebView still process the touch itself.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(TAG, "onTouch() - event: " + event.toString());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d(TAG, "onTouch() - ACTION_DOWN");
                        break;

                    case MotionEvent.ACTION_UP:
                        Log.d(TAG, "onTouch() - ACTION_UP");
                        if (!v.hasFocus()) {
                            Log.d(TAG, "onTouch() - requesting focus");
                            v.requestFocus();
                        } else {
                            Log.d(TAG, "onTouch() - Already focused");
                        }
                        break;
                }

                return false;
            }
        });

        // The same client object serves as WebViewClient, receives the chrome client's events and
        // becomes jsListener, so page events and bridge calls all reach one site-specific client.
        final String url = notification.getUrl();
        final CustomWebClient myClient = createCustomWebClient(url);
        jsListener = myClient;
        webView.setWebChromeClient(new CustomWebChromeClient(activity, myClient));

        webView.setWebViewClient(myClient);
        // The loaded address may differ from the notification URL: getUrltoLoad rewrites one
        // site's URLs, while tracking and discards use the original url.
        webView.loadUrl(getUrltoLoad(url));
        loadedView = webView;
        alert.setView(webView);
        MixpanelHelper.reportSeePropertyToMixPanel(url, mMixpanelTracker);
        // Null listeners here, with real ones set on the Buttons after show(): getButton returns
        // the buttons only once the dialog is shown, and a listener set directly on the Button
        // does not auto-dismiss the dialog, so Apply can stay open until the page confirms.
        alert.setNegativeButton("Discard",
                null);
        alert.setPositiveButton("Apply",
                null);
        webviewDialog = alert.create();
        webviewDialog.show();
        //Take the negative button, from this point this dialog could be Apply or Discard application
        final Button negativeButton = webviewDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            //Init button as Discard with red color
            negativeButton.setBackgroundColor(Color.parseColor(NEG_BUTTON_COLOR));
            negativeButton.setTextColor(Color.parseColor(NEG_BUTTON_TEXT_COLOR));
        }

        // Discard records a status change only when the label is Discard and the notification is
        // not already APPLIED: it tracks the event, keeps the old status, sets DISCARDED and
        // upserts with the old status. The dialog is dismissed in every case.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick() - negative button: ");
                if (negativeButton.getText().equals(NEG_BUTTON_DISCARD)) {
                    // Report to Mixpanel
                    if (notification.getStatus() != NotificationStatus.APPLIED) {
                        mMixpanelTracker.track(NEG_BUTTON_DISCARD, new AbstractMap.SimpleEntry<>("Url", url));
                        NotificationStatus oldStatus = notification.getStatus();
                        Log.d(TAG, "onClick() - oldStatus: " + oldStatus);
                        DatabaseManager dbManager = DatabaseManager.getInstance(activity);
                        notification.setStatus(NotificationStatus.DISCARDED);
                        Log.d(TAG, "onClick() - newStatus: " + notification.getStatus());
                        dbManager.addNotificationWithUpsert(notification, oldStatus);
                    }
                }
                webviewDialog.dismiss();

            }
        });

        // Apply does not dismiss: the dialog closes later in successEmailSent() or
        // onErrorApplyButton(), once the web client reports the result.
        final Button positiveButton = webviewDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setBackgroundColor(Color.parseColor(POS_BUTTON_COLOR));
        positiveButton.setTextColor(Color.parseColor(POS_BUTTON_TEXT_COLOR));

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick() - positive button: ");
                myClient.sendMessageToWebView();// send message to webview to apply the notification

                // Dismiss the dialog is made in succesEmailSent()
            }
        });

    }

    /**
     * Checks four domain substrings with contains(), in order, and the first match wins; a URL
     * matching none returns null. The last client gets this instance in three parameters.
     */
    private CustomWebClient createCustomWebClient(String url) {
        CustomWebClient myClient = null;
        Log.i(TAG, "createCustomWebClient() - Url: " + url);
        if (url.contains("blocket.se")) {
            Log.d(TAG, "createCustomWebClient() - return BlocketCustomWebClient");
            myClient = new BlocketCustomWebClient(activity, this);
        } else if (url.contains("akademiskkvart.se")) {
            Log.d(TAG, "createCustomWebClient() - return AkademiskCustomWebClient");
            myClient = new AkademiskCustomWebClient(activity, this);
        } else if (url.contains("qasa.se")) {
            Log.d(TAG, "createCustomWebClient() - return QasaCustomWebClient");
            myClient = new QasaCustomWebviewClient(activity, this);
        } else if (url.contains("samtrygg.se")) {
            Log.d(TAG, "createCustomWebClient() - return SamtryggCustomWebClient");
            myClient = new SamtryggCustomWebClient(activity, this, this, this);
        }
        return myClient;
    }

    /**
     * Rewritten URLs keep only the original's last path segment after this prefix.
     */
    private static final String BLOCKET_MOBILE_URL_PREFIX = "https://m.blocket.se/stockholm/";

    /**
     * URLs without the one domain pass through unchanged. For that domain only the last path
     * segment survives, so a URL ending in /area/listing_42.htm?x=1 becomes the prefix followed by
     * listing_42.htm; earlier segments and the query are dropped.
     */
    private String getUrltoLoad(String originUrl) {
        Log.i(TAG, "getUrltoLoad() - Url: " + originUrl);
        if (!originUrl.contains("blocket.se")) {
            Log.d(TAG, "getUrltoLoad() - Not a Blocket url");
        } else {//This is from blocket to use their mobile version
            Uri uri = Uri.parse(originUrl);
            Log.d(TAG, "getUrltoLoad() - getLastPathSegment: " + uri.getLastPathSegment() + " Authotity: " + uri.getAuthority() + " Host: " + uri.getHost() + " Path: " + uri.getPath() + " PathSegments: " + uri.getPathSegments());
            Log.d(TAG, "getUrltoLoad() - final URL: " + BLOCKET_MOBILE_URL_PREFIX + uri.getLastPathSegment());
            originUrl = BLOCKET_MOBILE_URL_PREFIX + uri.getLastPathSegment();
        }
        return originUrl;
    }

    /**
     * Called from the bridge on a non-UI thread, so the load is posted to the UI thread, where
     * WebView calls must run.
     */
    private void loadUrl(final String url) {
        Log.i(TAG, "loadUrl() - url: " + url);
        // The page gets the "app" bridge, so only the integrated sites' https pages are loaded.
        if (!isIntegratedSiteUrl(url)) {
            Log.w(TAG, "loadUrl() - not an integrated site, not loaded");
            return;
        }
        activity.runOnUiThread(new Runnable() {

            public void run() {
                if (loadedView != null) {
                    Log.i(TAG, "loadUrl() - view is OK");
                    loadedView.loadUrl(url);
                } else {
                    Log.w(TAG, "loadUrl() - view is NULL");
                }
            }
        });
        return;
    }

    /**
     * Accepts only https URLs whose host equals an entry of integratedAlertTypeUrls or ends with a
     * dot plus that entry. With entry example.se, m.example.se passes, but otherexample.se fails
     * because the dot is required, and a URL without a host fails.
     */
    private static boolean isIntegratedSiteUrl(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (!"https".equals(uri.getScheme()) || host == null) {
            return false;
        }
        for (String site : UtilityHelper.integratedAlertTypeUrls) {
            if (host.equals(site) || host.endsWith("." + site)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The value is written as given through a new PrefsManager under the allowed key, replacing
     * any earlier value.
     */
    private void updatePass(String pass, final String partnerPrefKey) {
        Log.i(LoadListener.class.getSimpleName(), "updatePass() - Provide: " + partnerPrefKey);
        // Only the partner sites' password keys may be written from a page.
        if (!PreferencesManagerConstants.QASA_PASS.equals(partnerPrefKey)
                && !PreferencesManagerConstants.SAMTRYGG_PASS.equals(partnerPrefKey)) {
            Log.w(TAG, "updatePass() - not a partner password key, not stored");
            return;
        }
        PrefsManager prefsManager = new PrefsManager(activity);
        prefsManager.setPref(partnerPrefKey, pass);
    }

    /**
     * Posts the title change to the UI thread because the bridge calls this from another thread;
     * it is a no-op if no dialog has been created.
     */
    private void setNotificationTitle(final String title) {
        Log.i(TAG, "setNotificationTitle() - ");
        activity.runOnUiThread(new Runnable() {

            public void run() {
                if (webviewDialog != null) {
                    Log.i(TAG, "disableDiscardButton() - disabling Positive button");
                    webviewDialog.setTitle(title);
                } else {
                    Log.w(TAG, "disableDiscardButton() - webviewDialog is NULL");
                }
            }
        });
    }

    /**
     * Posted to the UI thread; the button is looked up again inside the runnable, on the current
     * webviewDialog.
     */
    private void enableApplyButton() {
        Log.i(TAG, "enableApplyButton() - ");
        final Button negativeButton = webviewDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        activity.runOnUiThread(new Runnable() {

            public void run() {
                if (webviewDialog != null) {
                    Log.i(TAG, "enableApplyButton() - disabling Positive button");
                    webviewDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                } else {
                    Log.w(TAG, "enableApplyButton() - webviewDialog is NULL");
                }
            }
        });
    }

    /**
     * Reads the negative button's state on the calling thread and posts the enable only when the
     * button is currently disabled.
     */
    private void enableDiscardButton() {
        Log.i(TAG, "enableDiscardButton() - ");
        final Button negativeButton = webviewDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (!negativeButton.isEnabled()) {
            Log.d(TAG, "enableDiscardButton() - Button disbaled - enabling...");
            activity.runOnUiThread(new Runnable() {

                public void run() {
                    if (webviewDialog != null) {
                        Log.i(TAG, "enableDiscardButton() - disabling Positive button");
                        webviewDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
                    } else {
                        Log.w(TAG, "enableDiscardButton() - webviewDialog is NULL");
                    }
                }
            });
        } else {
            Log.d(TAG, "enableDiscardButton() - Button already ENABLED");
        }
    }

    /**
     * Greys out Apply on the UI thread; the page calls this through addRemoved or
     * disableApplyButtonInt.
     */
    private void disableApplyButton() {
        Log.i(TAG, "disableApplyButton() - ");
        activity.runOnUiThread(new Runnable() {

            public void run() {
                if (webviewDialog != null) {
                    Log.i(TAG, "disableApplyButton() - disabling Positive button");
                    webviewDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    Log.w(TAG, "disableDiscardButton() - webviewDialog is NULL");
                }
            }
        });
    }

    /**
     * Greys out the negative button on the UI thread, so the user cannot close the dialog with it
     * until the page re-enables it.
     */
    private void disableDiscardButton() {
        Log.i(TAG, "disableDiscardButton() - ");
        activity.runOnUiThread(new Runnable() {

            public void run() {
                if (webviewDialog != null) {
                    Log.i(TAG, "disableDiscardButton() - disabling Positive button");
                    webviewDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                } else {
                    Log.w(TAG, "disableDiscardButton() - webviewDialog is NULL");
                }
            }
        });
    }

    /**
     * Runs when the page reports a sent application. It tracks Apply and increments the Applied
     * count, then marks the notification APPLIED with a timestamp and upserts it. It then closes
     * the dialog, shows a toast and updates the rating counter.
     */
    protected void successEmailSent() {
        Log.i(TAG, "successEmailSent() - ");
        // Report to Mixpanel
        mMixpanelTracker.track(POS_BUTTON_APPLY, new AbstractMap.SimpleEntry<>("Url", notification.getUrl()));
        mMixpanelTracker.incrementPeopleProperty("Applied");
        // The status must be read before setStatus, because the upsert is given both the new
        // notification state and the previous status.
        NotificationStatus oldStatus = notification.getStatus();
        DatabaseManager dbManager = DatabaseManager.getInstance(activity);
        notification.setStatus(NotificationStatus.APPLIED);
        Calendar c = Calendar.getInstance();
        // Uses the device's default locale and time zone; a send at 14:30 on 5 March is stored as
        // "05 Mar, 14:30".
        SimpleDateFormat df = new SimpleDateFormat("dd MMM, HH:mm");
        String formattedDate = df.format(c.getTime());
        Log.i(TAG, "successEmailSent() - AppliedDate: " + formattedDate);
        notification.setApplied_date(formattedDate);
        dbManager.addNotificationWithUpsert(notification, oldStatus);
        if (webviewDialog != null) {
            webviewDialog.dismiss();
        }
        activity.runOnUiThread(new Runnable() {

            public void run() {
                Toast.makeText(activity, "Email successfully sent :-)", Toast.LENGTH_SHORT).show();
            }
        });


        //========================================================
        //RATE THE APP
        // AppRate - increment counter
        AppRater.incrementRate(activity);
        // AppRate - show the rate dialog when AppRater decides it is time
        if (AppRater.showRateUs(activity, mMixpanelTracker)) {
            // Rate it NOW!
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainActivity.ShowRateUs();
                }
            });
        }
        //=========================================================
    }

    /**
     * When killWebDialog is true the web dialog is closed first; in every case a separate
     * confirmation dialog shows the given email and asks the user to confirm the account from
     * their inbox.
     */
    @Override
    public void onSignup(boolean killWebDialog, final String email) {
        Log.i(TAG, "onSignup() - killWebDialog: " + killWebDialog + " email: " + email);
        if (killWebDialog) {
            if (webviewDialog != null) {
                webviewDialog.dismiss();
            }
        }
        //Inform the user to check its mailbox
        activity.runOnUiThread(new Runnable() {

            public void run() {
                new android.support.v7.app.AlertDialog.Builder(activity)
                        .setTitle("Qasa Login")
                        .setMessage("Please check your inbox(" + email + ") and confirm your account by clicking to the link")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d(TAG, "showForgotLoginCodeDialog() - OK");
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_email)
                        .show();
            }
        });
    }

    /**
     * Reports the message to Flurry, closes the web dialog (logging a second Flurry error if none
     * exists) and tells the user through a toast on the UI thread.
     */
    @Override
    public void onErrorApplyButton(String errorMessage) {
        Log.e(TAG, "onErrorApplyButton() - ");
        FlurryAgent.onError(TAG + ":onErrorApplyButton()", "applyButton", errorMessage);
        //Dismiss dialog
        if (webviewDialog != null) {
            webviewDialog.dismiss();
        } else {
            Log.e(TAG, "onErrorApplyButton() - webviewDialog is Null!");
            FlurryAgent.onError(TAG + ":onErrorApplyButton()", "applyButton", "WebDialog Null");
        }
        //send toast to Inform
        activity.runOnUiThread(new Runnable() {

            public void run() {
                Toast.makeText(activity, "Error sending the message :( Try later, please!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads the live notification, so a web client sees DISCARDED or APPLIED as soon as the click
     * handlers or successEmailSent set it.
     */
    @Override
    public NotificationStatus getNotificationStatus() {
        return notification.getStatus();
    }

    /**
     * Bridge object exposed as "app"; WebView invokes its methods on a background thread, which is
     * why the helpers it calls post their UI work with runOnUiThread.
     */
    class LoadListener {
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void debugJS(String message, String level) {
            // Levels are matched case-sensitively against five names; any other level logs an
            // error that omits the message.
            if (level.equals("debug")) {
                Log.d(LoadListener.class.getSimpleName(), "debugJS(): " + message);
            } else if (level.equals("verbose")) {
                Log.v(LoadListener.class.getSimpleName(), "debugJS(): " + message);

            } else if (level.equals("info")) {
                Log.i(LoadListener.class.getSimpleName(), "debugJS(): " + message);

            } else if (level.equals("error")) {
                Log.e(LoadListener.class.getSimpleName(), "debugJS(): " + message);

            } else if (level.equals("warn")) {
                Log.w(LoadListener.class.getSimpleName(), "debugJS(): " + message);

            } else {
                Log.e(LoadListener.class.getSimpleName(), "debugJS() - NOT valid log LEVEL!!!");
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void processHTML(String html) {
            //JScore
            Log.i(LoadListener.class.getSimpleName(), "processHTML(): " + html);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void addRemoved() {
            //JScore
            Log.i(LoadListener.class.getSimpleName(), "addRemoved()");
            disableApplyButton();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void disableApplyButtonInt() {
            //JScore
            Log.i(LoadListener.class.getSimpleName(), "disableApplyButtonInt()");
            disableApplyButton();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void disableDiscardButtonInt() {
            //JScore
            Log.i(LoadListener.class.getSimpleName(), "disableDiscardButtonInt()");
            disableDiscardButton();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void enableApplyButtonInt() {
            //JScore
            Log.i(LoadListener.class.getSimpleName(), "enableApplyButtonInt()");
            enableApplyButton();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void enableDiscardButtonInt() {
            //JScore
            Log.i(LoadListener.class.getSimpleName(), "enableDiscardButtonInt()");
            enableDiscardButton();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void seNotificationTitleInt(String title) {
            //JScore
            Log.i(LoadListener.class.getSimpleName(), "seNotificationTitle()");
            setNotificationTitle(title);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void applicationSent() {
            //JScore
            Log.i(LoadListener.class.getSimpleName(), "applicationSent(): ");
            //Make necessary actions on JS event
            successEmailSent();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void submitButtonClick() {
            //JScore
            Log.i(LoadListener.class.getSimpleName(), "submitButtonClick(): ");
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void qasaAccessAttemptInt(String partnerKey, String response) {
            //JScore
            Log.i(LoadListener.class.getSimpleName(), "qasaAccessAttemptInt() - partnerKey: " + partnerKey + " Response: " + response);
            if (jsListener == null) {
                Log.w(LoadListener.class.getSimpleName(), "qasaAccessAttemptInt() - jsListener is NULL");
                return;
            }
            if (partnerKey.equals("qasa_signup_attempt_access")) {
                jsListener.onSignupAttempt(response);
            } else {
                jsListener.onLoginAttempt(response);
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void updatePassInt(String pass, String partnerPrefKey) {
            //JScore
            Log.i(LoadListener.class.getSimpleName(), "updatePassInt() - Provide: " + partnerPrefKey);
            updatePass(pass, partnerPrefKey);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void loadUrlInt(String url) {
            //JScore
            Log.i(LoadListener.class.getSimpleName(), "loadUrlInt() - url: " + url);
            loadUrl(url);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void onQasaLoginLinkClicked() {
            //JScore
            Log.i(LoadListener.class.getSimpleName(), "onQasaLoginLinkClicked() ");
        }

    }
}
