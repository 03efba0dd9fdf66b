/*
 * Drives a WebView through the rental site's account and booking pages by injecting JavaScript
 * from app assets. The base class passes each loaded URL to jsCleanAndFillWebForm, which picks a
 * page by substring match and injects that page's asset script. Each script is preceded by the
 * shared html_tags asset. For login, signup and booking pages, a Base64 block of variable
 * assignments built from preferences or user data also goes in front of the script. A signup
 * confirmation page fires the SignupInterface callback instead, and the booking script learns from
 * the NotificationStatusPuller whether the notification is already applied.
 */
package com.fenlalin.webview.customs_web_clients;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.fenlalin.file_system.FileManagerHelper;
import com.fenlalin.notifications.NotificationStatus;
import com.fenlalin.preferences.PrefsManager;
import com.fenlalin.utility.UtilityHelperName;
import com.fenlalin.webview.WebClientErrorIF;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class SamtryggCustomWebClient extends CustomWebClient {

    /*  Tag */
    private static final String TAG = SamtryggCustomWebClient.class.getSimpleName();
    /* Listings Page */
    private static final String LISTINGS_URL = "";
    /**
     * Asset contents are handed straight to window.atob, so this and every other script asset here
     * must hold Base64 text.
     */
    private static final String SCRIPT_LISTINGS = "www/samtrygg/samtrygg_listing.js";
    private static final String SCRIPT_APPLY = "www/samtrygg/samtrygg_apply.js";
    /* Login */
    private static final String LOGIN_URL = "samtrygg.se/Account/LogOn";
    private static final String SCRIPT_LOGIN = "www/samtrygg/samtrygg_login.js";
    /* Signup */
    private static final String SIGN_UP_URL = "samtrygg.se/Account/Register/Bostadss%C3%B6kande";
    private static final String SCRIPT_SIGNUP = "www/samtrygg/samtrygg_signup.js";
    /* Signup Success */
    private static final String VERIFICATION_URL = "samtrygg.se/Account/VerificationMessageSentHG";
    /* Create Profile */
    private static final String CREATE_PROFILE_URL = "samtrygg.se/Profile/CreateProfile";
    /* - Edit problems page URL - */
    private static final String EDIT_PROBLEMS_URL = "samtrygg.se/Profile/Edit?problems=482";
    /* Time booking */
    private static final String TIME_BOOKING_URL = "samtrygg.se/Timebooking/";
    /* Book time */
    private static final String BOOKING_URL = "samtrygg.se/Timebooking/?back=True";
    private static final String BOOKING_TAG = "?back=True";
    private static final String SCRIPT_BOOK_TIME = "www/samtrygg/samtrygg_book_time.js";
    /* No Booking Available */
    private static final String NOT_AVAILABLE_BOOKING_TIME_URL = "samtrygg.se/Timebooking/NoAvailableTimes";
    private static final String SCRIPT_NO_BOOKING_AVAILABLE = "www/samtrygg/samtrygg_no_available_booking.js";
    /* ALL Bookings related page*/
    private static final String ALL_BOOKINGS_PAGE = "samtrygg.se/Timebooking";
    /**
     * Injected ahead of each page script in the same script element, so its definitions already
     * exist when the page script runs.
     */
    private static final String HTML_TAGS_PATH = "www/html_tags.js";
    /* Interfaces */
    private SignupInterface signupInterface;
    /**
     * May be null; notificationApplied then treats the notification as not applied.
     */
    private NotificationStatusPuller notificationPuller;
    /* Url */
    protected String startedRentalUrl;

    /**
     * signupInterface and notificationPuller may be null; each use checks for that first.
     */
    public SamtryggCustomWebClient(Activity parent, WebClientErrorIF errorIF, SignupInterface signupInterface, NotificationStatusPuller notificationPuller) {
        super(parent, errorIF);
        this.signupInterface = signupInterface;
        this.notificationPuller = notificationPuller;
    }

    @Override
    protected void saveCurrentUrl(String url) {
        Log.i(TAG, "saveCurrentUrl() - ");
        startedRentalUrl = url;
    }

    @Override
    protected void jsCleanAndFillWebForm(String url, String userName, String userPhone, String userEmail, String userAppText) {
        Log.i(TAG, "jsCleanAndFillWebForm() - Loaded Url: " + url);
        // Checks run in order and the first substring match wins. The bare Timebooking path is a
        // prefix of the time-booking path, so its branch must stay after that one, or booking
        // pages would be ignored. A URL matching nothing is treated as a listing page.
        if (url.contains(LOGIN_URL)) {
            fulfillLoginForm();
        } else if (url.contains(SIGN_UP_URL)) {
            autofillSamtryggSignupForm(userName, userPhone, userEmail, userAppText);
        } else if (url.contains(VERIFICATION_URL)) {
            userSignupSuccess(url);
        } else if (url.contains(CREATE_PROFILE_URL)) {
            /* Do nothing just wait for submit*/
        } else if (url.contains(TIME_BOOKING_URL)) {
            // The no-times URL also contains the Timebooking/ path, so it is split off here before
            // the generic booking script can run.
            if (url.contains(NOT_AVAILABLE_BOOKING_TIME_URL)) {
                notAvailableTimeBooking();
            } else {
                bookATime();
            }
        } else if (url.contains(ALL_BOOKINGS_PAGE)) {
            /* Ignore this page == Do nothing */
        } else if (url.contains(EDIT_PROBLEMS_URL)) {
            createFullProfile();
        } else {
            listingUrl();
        }
    }

    @Override
    public void sendMessageToWebView() {
        Log.i(TAG, "sendMessageToWebView()");
        // Logs and returns without injecting when no WebView has been loaded yet.
        if (loadedView == null) {
            Log.e(TAG, "sendMessageToWebView() - WebView is null");
        } else {
            Log.d(TAG, "sendMessageToWebView() - WebView is OK");
            /* We use this method to call multiple file in one WebView Html */
            String encodedHtml = FileManagerHelper.readFileFromAssets(activity, HTML_TAGS_PATH);
            String encoded = FileManagerHelper.readFileFromAssets(activity, SCRIPT_APPLY);
            // Both assets are decoded with atob into one script element appended to head; the
            // apply script takes no parameter block.
            loadedView.loadUrl("javascript:(function() { var parent = document.getElementsByTagName('head').item(0);" +
                    " var script = document.createElement('script'); script.type = 'text/javascript'; script.innerHTML" +
                    " = window.atob('" + encodedHtml + "'); script.innerHTML += window.atob('" + encoded + "'); parent.appendChild(script) })()");
        }
    }

    /**
     * Returns true only when a puller exists and its status equals APPLIED; a missing puller or a
     * null status both give false.
     */
    private boolean notificationApplied() {
        Log.i(TAG, "notificationAlreadyApplied()");
        boolean applied = false;
        if (notificationPuller != null) {
            NotificationStatus status = notificationPuller.getNotificationStatus();
            if (status != null) {
                Log.d(TAG, "notificationAlreadyApplied() - Status: " + status);
                if (status.equals(NotificationStatus.APPLIED)) {
                    applied = true;
                }
            }
        } else {
            Log.w(TAG, "notificationAlreadyApplied() - NOTIFICATION NULL!!!");
        }
        return applied;
    }

    private void bookATime() {
        Log.i(TAG, "bookATime()");
        boolean applied = notificationApplied();
        Log.d(TAG, "bookATime() - applied: " + applied);
        // The flag goes in as a quoted string, so false becomes applied = "false"; and the script
        // sees the text, not a boolean.
        String parameterized = " applied = " + "\"" + applied + "\";";
        try {
            // NO_WRAP keeps the Base64 on one line, as the single-quoted JavaScript literal
            // requires; on the page, decodeURIComponent(escape(atob(...))) turns the UTF-8 bytes
            // back into a string so non-ASCII text survives.
            String b64parameters = Base64.encodeToString(parameterized.getBytes("UTF-8"), Base64.NO_WRAP);
            String encodedHtml = FileManagerHelper.readFileFromAssets(activity, HTML_TAGS_PATH);
            String encoded = FileManagerHelper.readFileFromAssets(activity, SCRIPT_BOOK_TIME);
            // Order inside the script element matters: helpers first, then the variable
            // assignments, then the page script that reads them.
            loadedView.loadUrl("javascript:(function() { var parent = document.getElementsByTagName('head').item(0); " +
                    "var script = document.createElement('script'); script.type = 'text/javascript'; script.innerHTML " +
                    "= window.atob('" + encodedHtml + "'); script.innerHTML += decodeURIComponent(escape(window.atob( '" +
                    b64parameters + "' ))); script.innerHTML += window.atob('" + encoded + "'); parent.appendChild(script) " +
                    "})()");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            e.printStackTrace();
        }
    }

    private void notAvailableTimeBooking() {
        Log.i(TAG, "notAvailableTimeBooking()");
        String encodedHtml = FileManagerHelper.readFileFromAssets(activity, HTML_TAGS_PATH);
        String encoded = FileManagerHelper.readFileFromAssets(activity, SCRIPT_NO_BOOKING_AVAILABLE);
        // Same injection without a parameter block, since the no-times script takes no input.
        loadedView.loadUrl("javascript:(function() { var parent = document.getElementsByTagName('head').item(0); " +
                "var script = document.createElement('script'); script.type = 'text/javascript'; script.innerHTML " +
                "= window.atob('" + encodedHtml + "'); script.innerHTML += window.atob('" + encoded + "'); parent.appendChild(script) })()");
    }

    private void listingUrl() {
        Log.i(TAG, "listingUrl()");
        // Reached for every URL the dispatcher does not recognise.
        String encoded = FileManagerHelper.readFileFromAssets(activity, SCRIPT_LISTINGS);
        String encodedHtml = FileManagerHelper.readFileFromAssets(activity, HTML_TAGS_PATH);
        loadedView.loadUrl("javascript:(function() { var parent = document.getElementsByTagName('head').item(0); " +
                "var script = document.createElement('script'); script.type = 'text/javascript'; script.innerHTML" +
                " = window.atob('" + encodedHtml + "'); script.innerHTML += window.atob('" + encoded + "'); parent.appendChild(script) })()");
    }

    private void createProfile() {
        Log.i(TAG, "createProfile()");
    }

    private void userSignupSuccess(String url) {
        Log.i(TAG, "userSignupSuccess()");
        reportSignupToMixPanel(url);
        // The callback payload is the email stored under the email preference key.
        String email = new PrefsManager(activity).getString("email");
        if (signupInterface != null) {
            // Signup is always reported as successful from this page.
            signupInterface.onSignup(true, email);
        }
    }

    private void createFullProfile() {
        Log.i(TAG, "createFullProfile()");
    }

    private void fulfillLoginForm() {
        Log.i(TAG, "fulfillLoginForm()");
        PrefsManager prefsManager = new PrefsManager(activity);
        String currentPass = prefsManager.getString("samtrygg_pass");
        String userEmail = prefsManager.getString("email");
        Log.d(TAG, "fulfillLoginForm() - Email: " + userEmail);
        // Both values are escaped so quotes or line breaks in them cannot end the JavaScript
        // string early; the login script reads currentPass and userEmail from these assignments.
        String parameterized = " currentPass = " + "\"" + escapeJsString(currentPass) + "\"; userEmail = \"" + escapeJsString(userEmail) + "\";";
        try {
            String b64parameters = Base64.encodeToString(parameterized.getBytes("UTF-8"), Base64.NO_WRAP);
            String encodedHtml = FileManagerHelper.readFileFromAssets(activity, HTML_TAGS_PATH);
            String encoded = FileManagerHelper.readFileFromAssets(activity, SCRIPT_LOGIN);
            loadedView.loadUrl("javascript:(function() { var parent = document.getElementsByTagName('head').item(0); " +
                    "var script = document.createElement('script'); script.type = 'text/javascript'; script.innerHTML " +
                    "= window.atob('" + encodedHtml + "'); script.innerHTML += decodeURIComponent(escape(window.atob( '" +
                    b64parameters + "' ))); script.innerHTML += window.atob('" + encoded + "'); parent.appendChild(script) " +
                    "})()");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void autofillSamtryggSignupForm(String userName, String userPhone, String userEmail, String userAppText) {
        Log.i(TAG, "autofillSamtryggSignupForm() - Name: " + userName + " Phone: " + userPhone + " Email: " + userEmail);
        // getSurname must return at least two entries, or get throws: index 0 is used as the first
        // name and index 1 as the surname.
        List<String> completeName = UtilityHelperName.getSurname(userName);
        // A failed split is only logged; the form is filled either way, and escapeJsString turns a
        // null part into the text null.
        if (completeName.get(0) == null || completeName.get(1) == null) {
            Log.e(TAG, "autofillSamtryggSignupForm() - User Name Validation error!!!");
        } else {
            Log.d(TAG, "autofillSamtryggSignupForm() - Name: " + completeName.get(0) + " Surname: " + completeName.get(1));
        }
        // Builds four assignments, userNameA, userPhone, userEmail and surnameA, that the signup
        // script reads after the Base64 block is decoded.
        String parameterized = " userNameA = " + "\"" + escapeJsString(completeName.get(0)) + "\";" +
                " userPhone = " + "\"" + escapeJsString(userPhone) + "\";" + " userEmail = " + "\"" + escapeJsString(userEmail) + "\";" +
                " surnameA = " + "\"" + escapeJsString(completeName.get(1)) + "\";";
        try {
            String b64parameters = Base64.encodeToString(parameterized.getBytes("UTF-8"), Base64.NO_WRAP);
            String encodedHtml = FileManagerHelper.readFileFromAssets(activity, HTML_TAGS_PATH);
            String encoded = FileManagerHelper.readFileFromAssets(activity, SCRIPT_SIGNUP);
            loadedView.loadUrl("javascript:(function() { var parent = document.getElementsByTagName('head').item(0); " +
                    "var script = document.createElement('script'); script.type = 'text/javascript'; script.innerHTML " +
                    "= window.atob('" + encodedHtml + "'); script.innerHTML += decodeURIComponent(escape(window.atob( '" +
                    b64parameters + "' ))); script.innerHTML += window.atob('" + encoded + "'); parent.appendChild(script) " +
                    "})()");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /* Escapes a value for use inside a double-quoted JavaScript string */
    private static String escapeJsString(String value) {
        // Backslashes are doubled first so the backslashes added later for quotes and line breaks
        // are not doubled again; for example a"b becomes a\"b. String.valueOf maps null to the
        // text null.
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    private void reportSignupToMixPanel(String url) {
        Log.i(TAG, "reportSignupToMixPanel() - Url: " + url);
        if (activity == null) {
            Log.w(TAG, "reportSignupToMixPanel() - Could not report Login");
        }
    }
}
