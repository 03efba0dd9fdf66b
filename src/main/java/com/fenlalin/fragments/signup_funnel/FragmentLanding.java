/*
 * Shows the landing screen of the signup funnel: a terms link, a signup button that hands control
 * to the host activity, and a login button that opens an email-and-code dialog. A login posts the
 * email, the code, any stored push registration id and the stored analytics id to the login
 * endpoint. The HTTP client then calls onHttpResponse, which on success parses the reply into
 * preferences, writes the user id to a file, identifies the user with the Mixpanel tracker and
 * reports the result through OnFragmentInteractionListener. onAttach must run before any dialog or
 * request, since it sets the preferences manager, tracker, inflater and context they all use.
 * onStart asks for a push registration id and shows a progress bar until onRegistrationToken
 * stores it.
 */
package com.fenlalin.fragments.signup_funnel;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fenlalin.file_system.FileManagerHelper;
import com.fenlalin.mobile.R;
import com.fenlalin.network.CustomHttpResponse;
import com.fenlalin.network.HttpClient;
import com.fenlalin.network.HttpClientListener;
import com.fenlalin.network.NoInternetConnectionException;
import com.fenlalin.preferences.PrefsManager;
import com.fenlalin.push.PushToken;
import com.fenlalin.push.PushTokenListener;
import com.fenlalin.signup.JsonSignupHandler;
import com.fenlalin.tracking.MixpanelEventsTracker;
import com.fenlalin.tracking.MixpanelTracker;
import com.fenlalin.utility.UtilityFormFieldsChecker;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FragmentLanding#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentLanding extends Fragment implements HttpClientListener, PushTokenListener {

    /**
     * Used both as the log tag and as the prefix of every Flurry event name logged here.
     */
    private static final String TAG = FragmentLanding.class.getSimpleName();
    /**
     * Shown while a push registration id is awaited; stays null until onCreateView has run.
     */
    ProgressBar progressBar;
    /**
     * Opened in a browser when the terms text is tapped.
     */
    private final String TERMS_CONDITIONS_URL = "http://www.landing-site.example/terms_and_conditions";
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * The context passed to onAttach; it is cast to Activity for dialogs and the HTTP client, and
     * to the listener interface as a fallback when mListener is null.
     */
    private Context myContext;
    /**
     * The host activity, set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    private PrefsManager mPrefManager;
    private MixpanelTracker mixpanelTracker;
    /**
     * The activity's inflater, taken in onAttach, used only for the dialog layouts; onCreateView
     * uses its own parameter instead.
     */
    LayoutInflater inflater;
    /**
     * Both dialogs are kept in fields so their button listeners and onHttpResponse can dismiss
     * them later.
     */
    private AlertDialog forgotCodeDialog;
    private AlertDialog loginDialog;
    View rootView;

    public FragmentLanding() {
        // Required empty public constructor
    }

    // Listener for the Signup free button
    private final View.OnClickListener mCreateAccountButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Log.d(TAG, "onClick() - Signup Free Button clicked");
            FlurryAgent.logEvent(TAG + "onClick() - Signup Free button clicked");
            // The whole signup flow is delegated to the host; mListener is set in onAttach, so it
            // is non-null while the fragment is attached.
            mListener.onMobileSplashSignup();
        }
    };

    // Listener for the Login button
    private final View.OnClickListener mLoginButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Log.d(TAG, "onClick() - Login button");
            FlurryAgent.logEvent(TAG + "onClick() - Login button");
            // Opens the login dialog instead of delegating, so the login request and its response
            // are handled by this fragment.
            showLoginDialog();
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentLanding.
     */
    public static FragmentLanding newInstance(String param1, String param2) {
        // Arguments go into a Bundle so they survive the fragment being recreated by the system;
        // onCreate reads them back.
        FragmentLanding fragment = new FragmentLanding();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the bare constructor, so both
        // params stay null then.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_landing, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.userInfoProgressBarSign);

        final TextView terms = (TextView) rootView.findViewById(R.id.termsConditions);
        final String first = getString(R.string.service_terms_of_use);
        // The colour starts at the first "Terms" and runs to the end of the text; for a text like
        // "By signing up you accept the Terms of Use" start is 29, so "Terms of Use" turns white.
        int start = first.indexOf("Terms");
        // indexOf returns -1 when the word is absent, and a negative span start would throw, so
        // the plain text is used then.
        if (start > -1) {
            Spannable wordtoSpan = new SpannableString(getString(R.string.service_terms_of_use));
            wordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE), start, first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            terms.setText(wordtoSpan);
        } else {
            terms.setText(first);
        }

        terms.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick() - Terms and conditions clicked: " + TERMS_CONDITIONS_URL);

                // Any installed app that handles ACTION_VIEW for this URI can open the page.
                Uri uriUrl = Uri.parse(TERMS_CONDITIONS_URL);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
            }
        });

        // The click listeners are fields, so the same instances are reused each time the view is
        // recreated.
        View createAccountButton = rootView.findViewById(R.id.splash_singup_button);
        createAccountButton.setOnClickListener(mCreateAccountButtonListener);

        View loginAccountButton = rootView.findViewById(R.id.splash_login_button);
        loginAccountButton.setOnClickListener(mLoginButtonListener);

        return rootView;
    }

    /**
     * Inflates the dialog view on the calling thread, pre-fills the email if one was stored, then
     * builds and shows the dialog on the UI thread.
     */
    private void showLoginDialog() {
        Log.d(TAG, "onClick() - showLoginDialog");
        final View loginView = inflater.inflate(R.layout.login_dialog, null);
        // The email may have been stored by the forgot-code flow or by the login dialog's forgot
        // button.
        String email = mPrefManager.getString("email");
        //Check if there is any previous created account
        if (email != null && !email.isEmpty()) {
            Log.d(TAG, "onClick() - showLoginDialog: " + mPrefManager.getString("email"));
            final EditText emailText = (EditText) loginView.findViewById(R.id.login_email);
            emailText.setText(mPrefManager.getString("email"));
        } else {
            Log.w(TAG, "onClick() - showLoginDialog no email YET!");
        }

        // runOnUiThread runs the task at once when already on the UI thread, otherwise it posts
        // it.
        final Activity activity = (Activity) myContext;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both buttons get a null listener here so the default click handling, which would
                // close the dialog, is not used; the real listeners are attached in onShow.
                loginDialog = new AlertDialog.Builder(activity)
                        .setView(loginView)
                        .setTitle(R.string.loginButtonText)
                        .setPositiveButton("Login", null)
                        .setNegativeButton("Forgot code", null)
                        .create();
                // Back closes the dialog and is reported as consumed; every other key returns
                // false so the dialog handles it normally.
                loginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        boolean consumed = false;
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            Log.i(TAG, "onKey() - BACK PRESSED");
                            if (loginDialog != null) {
                                Log.i(TAG, "onKey() - Kill dialog");
                                loginDialog.dismiss();
                            }
                            consumed = true;
                        }
                        return consumed;
                    }
                });

                // getButton only returns the buttons once the dialog has been shown, so the
                // listeners are attached in the show callback.
                loginDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(final DialogInterface dialog) {

                        Button loginButton = loginDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        loginButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                EditText email = (EditText) loginView.findViewById(R.id.login_email);
                                EditText mobileCode = (EditText) loginView.findViewById(R.id.login_code);
                                Log.d(TAG, "loginDialog() - Email: " + email.getText().toString());
                                // checkUserData sets the field errors and focus itself, so a
                                // failed check only needs to be logged here.
                                boolean formCorrect = checkUserData(email, mobileCode);

                                if (!formCorrect) {
                                    Log.i(TAG, "loginDialog() - Wrong Info");
                                } else {
                                    Log.i(TAG, "loginDialog() - Send HTTP request...");
                                    // The dialog stays open while the request runs; onHttpResponse
                                    // dismisses it only on a successful login.
                                    sendLoginHttpRequest(email.getText().toString(), mobileCode.getText().toString());
                                }
                            }
                        });

                        Button forgotCodeButton = loginDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        forgotCodeButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                EditText email = (EditText) loginView.findViewById(R.id.login_email);
                                // Storing a typed email lets showForgotCodeDialog pre-fill it; an
                                // empty field leaves any earlier stored email in place.
                                if (!email.getText().toString().isEmpty()) {
                                    mPrefManager.setPref("email", email.getText().toString());
                                }
                                // The login dialog is not dismissed, so it is still open under the
                                // forgot-code dialog when that one closes.
                                showForgotCodeDialog();
                            }
                        });

                    }
                });
                loginDialog.show();

            }
        });

    }

    /**
     * Works like showLoginDialog: inflate and pre-fill first, then build the dialog on the UI
     * thread and wire the button once it is shown.
     */
    private void showForgotCodeDialog() {
        Log.d(TAG, "onClick() - showForgotCodeDialog");

        final View forgotCodeView = inflater.inflate(R.layout.forgot_code_dialog, null);
        final Activity activity = (Activity) myContext;
        String email = mPrefManager.getString("email");
        //Check if there is any previous created account
        if (email != null && !email.isEmpty()) {
            Log.d(TAG, "onClick() - showForgotCodeDialog: " + mPrefManager.getString("email"));
            final EditText emailText = (EditText) forgotCodeView.findViewById(R.id.forgot_email);
            emailText.setText(mPrefManager.getString("email"));
        } else {
            Log.w(TAG, "onClick() - showLoginDialog no email YET!");
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A single positive button, again with a null listener so that an invalid email
                // does not close the dialog.
                forgotCodeDialog = new AlertDialog.Builder(activity)
                        .setView(forgotCodeView)
                        .setTitle("Forgot Code")
                        .setPositiveButton("Send me the code", null)
                        .create();
                forgotCodeDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(final DialogInterface dialog) {

                        Button sendCodeButton = forgotCodeDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        //Set listener for the send button, it was set as null when creating the alertdialog
                        sendCodeButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                EditText email = (EditText) forgotCodeView.findViewById(R.id.forgot_email);
                                Log.d(TAG, "forgotCodeDialog() - Email: " + email.getText().toString());
                                // A valid email is stored and the host is asked to handle the
                                // forgotten code; otherwise an error is shown and the dialog stays
                                // open.
                                if (!email.getText().toString().isEmpty() && UtilityFormFieldsChecker.isEmailValid(email.getText().toString())) {
                                    //Store the email on the Pref
                                    mPrefManager.setPref("email", email.getText().toString());
                                    // The fallback casts the context to the listener interface,
                                    // which onAttach has already checked.
                                    if (mListener != null) {
                                        mListener.onLandingForgotLoginCode();
                                    } else {
                                        Log.w(TAG, "forgotCodeDialog() - Send HTTP request...");
                                        ((OnFragmentInteractionListener) myContext).onLandingForgotLoginCode();
                                    }
                                    // The dialog closes only after a valid email has been handed
                                    // on.
                                    forgotCodeDialog.dismiss();
                                } else {
                                    email.requestFocus();
                                    email.setError("Type a valid email please");
                                }
                            }
                        });

                    }
                });
                forgotCodeDialog.show();
            }
        });

    }

    /*
    Method: checkUserData()
    Purpose: check if mobile code is correctly filled and check if email is correctly typed.
    * */
    //Check the signup form data. Errors are displayed on according EditText
    private boolean checkUserData(EditText email, EditText code) { // if any of the text boxes are empty or invalid value is entered, return false for error condition
        // Both fields are always checked so both errors can show at once; focus goes to the last
        // failing field. An empty code and a malformed email set both errors, focus the email
        // field and return false.
        boolean infoCorrect = true;
        Log.d(TAG, "checkUserData() - Email: " + email);
        View focusView = null;

        // A null code field skips the code check entirely, so only the email is validated then.
        if (code != null && code.getText().toString().isEmpty()) {
            infoCorrect = false;
            focusView = code;
            code.setError("Code cannot be empty");

        }

        // Email validity is decided by UtilityFormFieldsChecker.isEmailValid, the same check the
        // forgot-code dialog uses.
        if (!UtilityFormFieldsChecker.isEmailValid(email.getText().toString())) {
            infoCorrect = false;
            focusView = email;
            email.setError(getString(R.string.email_not_well_formed_error));
        }

        // Focus moves only when a check failed, so a correct form leaves focus where it was.
        if (focusView != null) {
            focusView.requestFocus();
        }

        return infoCorrect;
    }

    /**
     * Method: sendLoginHttpRequest()
     * Purpose: Perform a HTTP request to log in the mobile user
     * Param: String with email and login code
     */
    private void sendLoginHttpRequest(String user_email, String user_code) {
        // The two null checks below only log the fragment state; the request is built and sent
        // either way.
        Log.i(TAG, "sendLoginHttpRequest() - Email: " + user_email);
        if (getActivity() == null) {
            Log.e(TAG, "sendLoginHttpRequest() - getActivity() is NULL");
        } else {
            Log.i(TAG, "sendLoginHttpRequest() - getActivity() is OK");
        }

        if (myContext == null) {
            Log.e(TAG, "sendLoginHttpRequest() - myContext is NULL");
        } else {
            Log.i(TAG, "sendLoginHttpRequest() - myContext is OK");
        }


        // The request sends form fields named user_email and user_code, plus an optional
        // registration id and the analytics id.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_email", user_email));
        params.add(new BasicNameValuePair("user_code", user_code));
        // The push registration id is sent only when createNotificationToken or
        // onRegistrationToken has stored one in the preferences.
        if (!mPrefManager.getString("push_notification_id").isEmpty()) {
            Log.d(TAG, "onClick() - NotificationToken already exist: " + mPrefManager.getString("push_notification_id"));
            params.add(new BasicNameValuePair("user_android_registration_id", mPrefManager.getString("push_notification_id")));
        } else {
            Log.w(TAG, "onClick() - Registration id is null");
        }
        // The random user id stored in the preferences is sent under the Mixpanel distinct id key.
        String distinctId = mPrefManager.getString("random_user_id");
        Log.d(TAG, "onClick() - MixPanel-DistinctID: " + distinctId);
        params.add(new BasicNameValuePair("mixpanel_distinct_id", distinctId));

        // send the request
        HttpClient httpClient;
        try { // we first test that we have internet connection before trying to perform a HttpClient request
            // The HttpClient constructor throws NoInternetConnectionException when there is no
            // connection; otherwise the reply reaches onHttpResponse or onNoHttpResponse on this
            // listener.
            httpClient = new HttpClient(this, "https://api.landing-site.example/accounts/login_mobile_user/", (Activity) myContext);
            httpClient.execute(params);
        } catch (NoInternetConnectionException noNetEx) {
            //If internet is not present, display error to the user
            if (getActivity() != null) {
                // getActivity is null once the fragment is detached, so the toast is shown only
                // while attached, and on the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getActivity().getApplicationContext(),
                                R.string.internet_connection_error, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }


    /**
     * Method: onHttpResponse()
     * Purpose: Override method, called when response is back from a HTTP request we send. We check the response, we store pref or display error to the user
     * param: (CustomHttpResponse) httpResponse : response from the server send back by the HttpRequest execute. This one is not null all the time, there can be error.
     */
    @Override
    public void onHttpResponse(CustomHttpResponse httpResponse) {
        // we get in this method only if there was a response (no connection issue nor timeout)
        Log.i(TAG, "onHttpResponse() - StatusLine: " + httpResponse.getStatus() + " Phrase: " + httpResponse.getStatus().getReasonPhrase());

        // Three outcomes: a non-200 status reports a not-found error, a 200 reply that parses is a
        // success, and a 200 reply that fails to parse reports a no-data error.
        if (httpResponse.getStatus().getStatusCode() != HttpStatus.SC_OK) {
            Log.w(TAG, "onHttpResponse() - Not OK: " + httpResponse.getStatus().getReasonPhrase());
            if (mListener != null) {
                mListener.onLandingAccountFinished(false, myContext.getResources().getString(R.string.login_error_not_found));
            } else {
                ((OnFragmentInteractionListener) myContext).onLandingAccountFinished(false, myContext.getResources().getString(R.string.login_error_not_found));
            }
        } else if (JsonSignupHandler.parseJsonSignupLogin(mPrefManager, httpResponse)) {
            // parseJsonSignupLogin has already written the reply's fields into the preferences,
            // and the steps below read them back.
            if (loginDialog != null && loginDialog.isShowing()) {
                loginDialog.dismiss();
            }

            // Both ids come from the preferences: the first from the server reply, the second
            // generated for this install.
            String mixPanelUserId = mPrefManager.getString("mixpanel_user_id");
            String randomUserId =  mPrefManager.getString("random_user_id");
            Log.d(TAG, "onHttpResponse() - mixPanelUserId(server): " + mixPanelUserId + " RandomUserId: " + randomUserId);
            Log.d(TAG, "onHttpResponse() - mixPanelInternalID: " + mixpanelTracker.getDistinctId());

            String userId = mPrefManager.getString("user_id");
            Log.d(TAG, "onHttpResponse() - userId(secret key) received");
            // The user id read from the preferences is written to a file through
            // FileManagerHelper.
            storeUserIdInFileSystem(userId);

            // The tracker and its people profile are both identified with the id sent by the
            // server, so events and profile data refer to the same user.
            mixpanelTracker.identify(mixPanelUserId);
            mixpanelTracker.getPeople().identify(mixPanelUserId);


            if (mixpanelTracker.getPeople() != null) {
                Log.d(TAG, "onHttpResponse() - PeopleID: " + mixpanelTracker.getPeople().getDistinctId() + " DistinctID: " + mixpanelTracker.getDistinctId());
            } else {
                Log.e(TAG, "onHttpResponse() - getPeople() is NULL");
            }

            // The host is told of the success only after the dialog is closed and the user has
            // been identified.
            if (mListener != null) {
                mListener.onLandingAccountFinished(true, null);
            } else {
                ((OnFragmentInteractionListener) myContext).onLandingAccountFinished(true, null);
            }
        } else {
            if (mListener != null) {
                mListener.onLandingAccountFinished(false, myContext.getResources().getString(R.string.login_error_no_data));
            } else {
                ((OnFragmentInteractionListener) myContext).onLandingAccountFinished(false, myContext.getResources().getString(R.string.login_error_no_data));
            }
        }

    }

    /**
     * Method: storeUserIdInFileSystem()
     * Purpose: Store user_id (secret key) in the file system
     */
    private boolean storeUserIdInFileSystem(String userIdSecretKey) {
        // A null or empty id is reported to Flurry as an error but is still passed to the file
        // writer; the writer's result is returned.
        Log.i(TAG, "storeUserIdInFileSystem() - storing userId(secret key)");

        if (userIdSecretKey == null || userIdSecretKey.isEmpty()) {
            FlurryAgent.onError(TAG + ":storeUserIdInFileSystem()", "null or empty userId", "");
        }
        return FileManagerHelper.writeToFile(userIdSecretKey, myContext);
    }

    /**
     * Method: onNoHttpResponse()
     * Purpose: Override method, called when we send a HTTP request to the server but we don't get any response due to some connectivity issues or server not responding
     */
    @Override
    public void onNoHttpResponse() {
    }


    @Override
    public void onStart() {
        // onStart runs each time the fragment becomes visible, so the toolbar is hidden and the
        // push id checked on every return to this screen.
        super.onStart();

        Log.i(TAG, "onStart()");
        FlurryAgent.onPageView();
        FlurryAgent.logEvent(TAG + "onStart()");

        // Assumes the host is an AppCompatActivity; the action bar itself may still be null.
        ActionBar toolbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (toolbar != null) {
            Log.i(TAG, "onStart() - Hide Toolbar");
            if (toolbar.isShowing())
                toolbar.hide();
        } else {
            Log.e(TAG, "onStart() - Toolbar Null");
        }

        if (createNotificationToken()) {

        }
    }


    /**
     * Method: createNotificationToken()
     * Purpose: Creates a notification id that will be associated to the app; returns true when we still wait for the registration id
     */
    private boolean createNotificationToken() {
        // Returns true when no registration id is stored yet and the caller must wait; the
        // progress bar is then shown until onRegistrationToken hides it. A stored id returns false
        // and is copied into the preferences right away.
        Log.i(TAG, "createNotificationToken()");
        boolean waitRegistrationID = true;
        // The PushToken gets this fragment as its listener, so a newly created id arrives through
        // onRegistrationToken.
        PushToken pushToken = new PushToken(getActivity(), this);
        String registrationId = pushToken.getRegistrationIdIfPossible();
        Log.d(TAG, "createNotificationToken() - NotificationToken: " + registrationId);
        if (registrationId == null || registrationId.isEmpty()) { //No stored registration ID, create from Push class
            // isShown is false when the bar or any ancestor is hidden; in that case it is made
            // visible.
            if (progressBar != null && !progressBar.isShown()) {
                Log.d(TAG, "createNotificationToken() - showing progressbar");
                progressBar.setVisibility(ProgressBar.VISIBLE);
            } else {
                Log.w(TAG, "createNotificationToken() - progressbar either hide or null");
            }
        } else {
            waitRegistrationID = false;
            // Copies the already available id to the key that sendLoginHttpRequest reads.
            mPrefManager.setPref("push_notification_id", registrationId);
        }
        return waitRegistrationID;
    }

    /**
     * Method: onRegistrationToken()
     * Purpose: Returns when push notification token is created, this is an override method that will call when done
     * Param: String registrationId : registration ID to store in pref
     */
    @Override
    public void onRegistrationToken(String registrationId) {

        // Hides the bar shown by createNotificationToken, if it is still visible.
        if (progressBar != null && progressBar.isShown()) {
            progressBar.setVisibility(ProgressBar.GONE);
            Log.d(TAG, "onRegistrationToken() - hiding progressbar");
        } else {
            Log.w(TAG, "onRegistrationToken() - progressbar not visible or null");
        }

        // Stores the id under the same key createNotificationToken uses, so later login requests
        // include it.
        mPrefManager.setPref("push_notification_id", registrationId);
        Log.i(TAG, "onRegistrationToken() - RegistrationID: " + mPrefManager.getString("push_notification_id"));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener; if it does not, attaching fails
        // with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        // The host must also implement MixpanelEventsTracker, or this cast throws a
        // ClassCastException.
        mPrefManager = new PrefsManager(getActivity());
        mixpanelTracker = ((MixpanelEventsTracker) getActivity()).retreiveMixpanelTracker();
        inflater = getActivity().getLayoutInflater();
        // Kept for dialogs, the HTTP client and listener fallbacks; it is not cleared in onDetach.
        myContext = context;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops the fragment from holding on to a host it is no longer
        // attached to.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        /**
         * On success errMessage is null; on failure it holds a localized message from this
         * fragment's string resources.
         */
        void onLandingAccountFinished(boolean isSuccess, String errMessage);
        void onLandingForgotLoginCode();
        void onMobileSplashSignup();
        void onMobileSplashLogin();

    }

}
