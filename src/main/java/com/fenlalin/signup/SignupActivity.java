/*
 * Runs the signup funnel: on start it looks for a stored user id, first through FileManagerHelper
 * and then in the "user_id" preference. If one is found it shows a splash fragment and, after a
 * delay, starts MainActivity; otherwise it stores a random tracking id on the first open and shows
 * the landing fragment. Fragment callbacks move the user between the landing, rent info, user info
 * and application text screens through FragmentSwitcher, using fully qualified class names as
 * keys, and write the signup state into preferences. Forgot-code requests go out through
 * HttpClient with this activity as the listener, and results are shown as toasts on the UI thread.
 * One MixpanelTracker is shared with the fragments and flushed when the activity is destroyed.
 */
package com.fenlalin.signup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.fenlalin.MainActivity;
import com.fenlalin.file_system.FileManagerHelper;
import com.fenlalin.fragments.signup_funnel.FragmentApplicationText;
import com.fenlalin.fragments.signup_funnel.FragmentLanding;
import com.fenlalin.fragments.signup_funnel.FragmentSignupRentInfo;
import com.fenlalin.fragments.signup_funnel.FragmentSignupUserInfo;
import com.fenlalin.mobile.R;
import com.fenlalin.network.CustomHttpResponse;
import com.fenlalin.network.HttpClient;
import com.fenlalin.network.HttpClientListener;
import com.fenlalin.network.NoInternetConnectionException;
import com.fenlalin.preferences.PrefsManager;
import com.fenlalin.random.RandomStringGenerator;
import com.fenlalin.tracking.MixpanelEventsTracker;
import com.fenlalin.tracking.MixpanelTracker;
import com.fenlalin.utility.FragmentSwitcher;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The fragments on each screen call back into this activity through the listener interfaces it
 * implements, and HttpClient calls back through HttpClientListener.
 */
public class SignupActivity extends AppCompatActivity implements
        FragmentApplicationText.OnFragmentInteractionListener,
        MixpanelEventsTracker,
        HttpClientListener,
        FragmentLanding.OnFragmentInteractionListener,
        FragmentSignupRentInfo.OnFragmentInteractionListener,
        FragmentSignupUserInfo.OnFragmentInteractionListener {


    /**
     * Delay in milliseconds before the splash hands over to MainActivity, so 1000 gives one
     * second.
     */
    private static final long SPLASH_DISPLAY_LENGTH = 1000;
    private static final String TAG = SignupActivity.class.getSimpleName();

    private Toolbar toolbar;
    private FragmentSwitcher mFragmentSwitcher;
    private MixpanelTracker mMixpanelTracker;
    private PrefsManager mPrefsManager;
    /**
     * A Handler created without a Looper binds to the thread that builds the activity, which is
     * the main thread, so its delayed Runnable runs on the UI thread.
     */
    private final Handler mSplashHandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate()");

        // Flurry Location Path
        FlurryAgent.onPageView();

        // Created before isUserRegistered(), which falls back to preferences when the file holds
        // no id.
        mPrefsManager = new PrefsManager(this);

        setContentView(R.layout.activity_singup);
        toolbar = (Toolbar) findViewById(R.id.tool_bar_signup);

        toolbar.setTitleTextColor(getResources().getColor(R.color.white_solid));

        setSupportActionBar(toolbar);
        // The toolbar is installed as the support action bar but hidden, so the funnel starts
        // without a visible bar.
        getSupportActionBar().hide();

        // Mixpanel initial tracking ---------
        mMixpanelTracker = new MixpanelTracker(getApplicationContext());

        // Must exist before any setCurrentFragment call below, and before the fragment callbacks
        // that navigate.
        mFragmentSwitcher = new FragmentSwitcher(getSupportFragmentManager(), this);

        // Check if a user id is already stored
        if (isUserRegistered()) {

            FlurryAgent.logEvent(TAG + "onCreate() - Active user");

            // show the splash if there is user logged in. timer-method below
            mFragmentSwitcher.setCurrentFragment("com.fenlalin.fragments.signup_funnel.FragmentSplash");
            // Only schedules the launch; onCreate carries on, so the Facebook SDK is still
            // initialised on this path.
            goToHome();
        } else {

            Log.i(TAG, "onCreate() - New users");

            // message mixpanel and set unique random_user_id on first open
            if (!mPrefsManager.containsPref("random_user_id")) {

                // Generate unique id for events to track and store it in the preferences
                String randomUserId = RandomStringGenerator.getRandomString();
                // Stored before tracking, so later opens skip this branch and send "First Open"
                // only once. The same key is read again in onSignupUserInfoFinished to identify
                // the Mixpanel person.
                mPrefsManager.setPref("random_user_id", randomUserId);
                Log.d(TAG, "onCreate() - New RandomID: " + randomUserId);

                if (mMixpanelTracker != null) {
                    Log.d(TAG, "onCreate() - Sending MixPanel Event: First Open");
                    mMixpanelTracker.identify(randomUserId);
                    mMixpanelTracker.trackInitial("First Open");
                } else {
                    Log.w(TAG, "onCreate() - mMixpanelTracker is NULL!!!");
                    FlurryAgent.onError(TAG + "onCreate()", "mixPanelTracker NULL", "mixPanelTracker NULL");
                }


            } else {
                // The id exists from an earlier open, so no first-open event is sent again.
                Log.d(TAG, "onCreate() - FIRST_OPEN event already reported.");
            }


            FlurryAgent.logEvent(TAG + "onCreate() - Login user");
            // Unregistered users always start the funnel at the landing screen.
            mFragmentSwitcher.setCurrentFragment("com.fenlalin.fragments.signup_funnel.FragmentLanding");
        }

        // init the facebook analytics
        FacebookSdk.sdkInitialize(getApplicationContext());
    }


    /**
     * Posts to a Handler on the main thread, so launchMainActivity() runs on the UI thread after
     * SPLASH_DISPLAY_LENGTH. onDestroy() cancels the post if the activity goes away first.
     */
    private void goToHome() {
        // show splash for 1 sec
        mSplashHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                // This method will be executed once the timer is over
                // Start main activity
                launchMainActivity(null);
            }
        }, SPLASH_DISPLAY_LENGTH);
    }



    @Override
    protected void onResumeFragments() {
        Log.i(TAG, "onResumeFragments() - ");
        super.onResumeFragments();

        // Required to log facebook events
        AppEventsLogger.activateApp(this);
    }


    /**
     * Returns true when either source holds a non-null, non-empty id. The file is checked first,
     * and preferences only when it gives null or "". For example, if the file gives "" and the
     * "user_id" preference gives "42", the result is true.
     */
    private boolean isUserRegistered() {

        boolean registered = false;

        String userIdStored = FileManagerHelper.readFromFile(this);
        if (userIdStored != null && !userIdStored.isEmpty()) {
            Log.d(TAG, "isUserRegistered() - userIdStored: " + userIdStored);
            registered = true;

        } else {
            Log.w(TAG, "isUserRegistered() - userIdStored is NULL or empty - Check Preferentes");
            // try for preferences
            String userIdStoredPreferences = mPrefsManager.getString("user_id");

            if (userIdStoredPreferences != null && !userIdStoredPreferences.isEmpty()) {
                Log.d(TAG, "isUserRegistered() - userIdStoredPreferences: " + userIdStoredPreferences);
                registered = true;
            } else {
                Log.w(TAG, "isUserRegistered() - userIdStoredPreferences is NULL or empty - Check Preferentes");
            }

        }

        return registered;
    }

    /**
     * Called with null from the splash path, or with a one-entry bundle ("signup" or "login" set
     * to "true") from the funnel. FLAG_ACTIVITY_CLEAR_TOP plus finish() means Back from
     * MainActivity does not return to this activity.
     */
    private void launchMainActivity(Bundle bundle) {
        Log.i(TAG, "launchMainActivity()");

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, MainActivity.class);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);

        //close this activity
        finish();
    }


    /**
     * Shared by the landing and user-info forgot callbacks. It returns the user to landing, then
     * posts the email kept in preferences.
     */
    public void onForgotLoginCode() {

        Log.i(TAG, "onForgotLoginCode()");

        mFragmentSwitcher.setCurrentFragment("com.fenlalin.fragments.signup_funnel.FragmentLanding");

        String email = mPrefsManager.getString("email");

        sendForgotPasswordRequest(email);
    }


    private void sendForgotPasswordRequest(String email) {
        Log.i(TAG, "sendForgotPasswordRequest() - Email: " + email);
        //params
        List<NameValuePair> requestPairs = new ArrayList<>();
        requestPairs.add(new BasicNameValuePair("email", email));

        try {
            // This activity is passed as listener, so the server's answer arrives later in
            // onHttpResponse or onNoHttpResponse, not here. The catch covers a
            // NoInternetConnectionException from either the constructor or execute.
            HttpClient httpClient = new HttpClient(this,
                    "https://signup-service.example/accounts/forgot_mobile_code/", SignupActivity.this);

            Log.d(TAG, "sendForgotPasswordRequest() - Executing httpClient...");
            httpClient.execute(requestPairs);
        } catch (NoInternetConnectionException e) {
            // Posted with runOnUiThread so the toast is shown on the main thread whichever thread
            // reaches this catch.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SignupActivity.this, R.string.internet_connection_error, Toast.LENGTH_LONG).show();
                }
            });
        }

    }


    /**
     * Any status other than 200 is treated as "user does not exist": a 404 and a 500 both show
     * user_not_exist_error. A null response shows server_error. Every branch posts its toast
     * through runOnUiThread, so the callback may arrive on any thread.
     */
    @Override
    public void onHttpResponse(CustomHttpResponse customHttpResponse) {
        if (customHttpResponse != null) {
            Log.i(TAG, "onHttpResponse() - StatusLine: " + customHttpResponse.getStatus() + " Phrase: " + customHttpResponse.getStatus().getReasonPhrase());

            if (customHttpResponse.getStatus().getStatusCode() != HttpStatus.SC_OK) {
                Log.w(TAG, "onHttpResponse() - Not OK: " + customHttpResponse.getStatus().getReasonPhrase());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), R.string.user_not_exist_error, Toast.LENGTH_LONG).show();
                    }
                });

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), R.string.signup_login_forgot_pass_sent, Toast.LENGTH_LONG).show();
                    }
                });
            }

        } else {
            Log.e(TAG, "onHttpResponse() - Response NULL");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), R.string.server_error, Toast.LENGTH_LONG).show();
                }
            });

        }
    }

    /**
     * Only logs, so the user gets no message when no response arrives at all.
     */
    @Override
    public void onNoHttpResponse() {
        Log.e(TAG, "onNoHttpResponse() - ");
    }


    /**
     * The application text step ends the funnel, and MainActivity receives "signup" set to "true"
     * as an extra.
     */
    @Override
    public void onApplicationTextUpdated() {
        Bundle bundle = new Bundle();
        bundle.putString("signup", "true");
        launchMainActivity(bundle);
    }

    @Override
    public void onApplicationTextUpdatedError(final String error) {
        // The error is reported to Flurry and then shown to the user as the toast text.
        FlurryAgent.onError(TAG + ":onApplicationTextUpdatedError()", error, "");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SignupActivity.this, error, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Finds each fragment by a tag string equal to the name passed to setCurrentFragment and steps
     * back one screen: user info goes to rent info, rent info to landing, and landing closes the
     * activity. super.onBackPressed() is never called, so on any other screen, such as splash or
     * application text, Back does nothing.
     */
    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed() - ");

        FragmentLanding landingFragment = (FragmentLanding) getSupportFragmentManager().findFragmentByTag("com.fenlalin.fragments.signup_funnel.FragmentLanding");
        FragmentSignupRentInfo rentInfoFragment = (FragmentSignupRentInfo) getSupportFragmentManager().findFragmentByTag("com.fenlalin.fragments.signup_funnel.FragmentSignupRentInfo");
        FragmentSignupUserInfo userInfoFragment = (FragmentSignupUserInfo) getSupportFragmentManager().findFragmentByTag("com.fenlalin.fragments.signup_funnel.FragmentSignupUserInfo");

        if (landingFragment != null && landingFragment.isVisible()) {

            Log.i(TAG, "onBackPressed() - landingFragment visible - exit app");
            finish();

        } else if (rentInfoFragment != null && rentInfoFragment.isVisible()) {

            Log.i(TAG, "onBackPressed() - rentInfoFragment visible - go to landing");
            mFragmentSwitcher.setCurrentFragment("com.fenlalin.fragments.signup_funnel.FragmentLanding");

        } else if (userInfoFragment != null && userInfoFragment.isVisible()) {

            Log.i(TAG, "onBackPressed() - userInfoFragment visible - go to rentInfoFragment");
            mFragmentSwitcher.setCurrentFragment("com.fenlalin.fragments.signup_funnel.FragmentSignupRentInfo");

        }
    }


    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy() - ");

        // Sends queued Mixpanel events before the activity goes away.
        mMixpanelTracker.flush();
        // Drops the pending splash Runnable so MainActivity is not started after this activity is
        // destroyed, for example when Back is pressed during the splash.
        mSplashHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }


    /**
     * Fragments get the activity's single tracker here instead of creating their own.
     */
    @Override
    public MixpanelTracker retreiveMixpanelTracker() {
        return mMixpanelTracker;
    }

    /**
     * On success the mode is recorded as "signup_web" and the signup marked complete, then
     * MainActivity starts with "login" set to "true". On failure the given reason is shown and the
     * user stays on landing.
     */
    @Override
    public void onLandingAccountFinished(boolean isSuccess, final String reason) {
        Log.i(TAG, "onLandingAccountFinished() - ");

        if (isSuccess) {
            // save new signup mode
            mPrefsManager.setPref("signup_mode", "signup_web");
            mPrefsManager.setPref("signed_up_completed", true);

            // log mix panel event
            mMixpanelTracker.track("Logged in Mobile");
            mMixpanelTracker.setPeopleProperty("Login", "Android");

            //go to next step here
            Bundle bundle = new Bundle();
            bundle.putString("login", "true");
            launchMainActivity(bundle);

        } else {
            // show toast msg
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), reason, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onLandingForgotLoginCode() {
        onForgotLoginCode();
    }


    /**
     * The "signup_mobile" mode stored here decides which event onSignupUserInfoFinished tracks.
     */
    @Override
    public void onMobileSplashSignup() {
        Log.i(TAG, "onMobileSplashSignup() - ");

        // set the current signup mode
        mPrefsManager.setPref("signup_mode", "signup_mobile");

        mFragmentSwitcher.setCurrentFragment("com.fenlalin.fragments.signup_funnel.FragmentSignupRentInfo");
    }

    /**
     * Only logs; no navigation or state change happens here.
     */
    @Override
    public void onMobileSplashLogin() {
        Log.i(TAG, "onMobileSplashLogin() - ");
    }


    /**
     * Moves from the rent info screen to the user info screen, the step that onBackPressed
     * reverses.
     */
    @Override
    public void onInputPropertyInfo() {
        Log.i(TAG, "onInputPropertyInfo() - ");
        mFragmentSwitcher.setCurrentFragment("com.fenlalin.fragments.signup_funnel.FragmentSignupUserInfo");
    }


    /**
     * Identifies the Mixpanel person with the random id from the first open and marks signup
     * complete. It then tracks by mode: a missing or empty mode only reports a Flurry error,
     * "signup_mobile" tracks "Signup", and any other value, such as "signup_web", tracks "Your
     * Account Set". In every case it moves on to the application text screen.
     */
    @Override
    public void onSignupUserInfoFinished() {
        Log.i(TAG, "onSignupUserInfoFinished() - ");

        // mark user as person on mixpanel
        String randomUserId = mPrefsManager.getString("random_user_id");
        mMixpanelTracker.getPeople().identify(randomUserId);

        // set shared user prefs
        mPrefsManager.setPref("signed_up_completed", true);

        if (mPrefsManager.getString("signup_mode") == null || mPrefsManager.getString("signup_mode").isEmpty()) {

            Log.w(TAG, "onSignupUserInfoFinished() - SignupMode not detected");
            FlurryAgent.onError(TAG + "onSignUpFinished()", "Unknow signup method", "Unknow signup method");

        } else {

            String mixpanelUserId = mPrefsManager.getString("mixpanel_user_id");
            Log.d(TAG, "onSignupUserInfoFinished() - mixpanelUserId: " + mixpanelUserId + " mixpanelLoadId: " + mMixpanelTracker.getDistinctId());

            // report the finished signup to Flurry and Mixpanel
            if (mPrefsManager.getString("signup_mode").equals("signup_mobile")) {

                FlurryAgent.logEvent(TAG + "onSignUpFinished() - Mobile Signup finished");

                mMixpanelTracker.track("Signup");
            } else {
                FlurryAgent.logEvent(TAG + "onSignUpFinished() - Web Login finished");

                mMixpanelTracker.track("Your Account Set");
                mMixpanelTracker.setPeopleProperty("Account Set", "Android");
            }
        }

        mFragmentSwitcher.setCurrentFragment("com.fenlalin.fragments.signup_funnel.FragmentApplicationText");
    }


    /**
     * Same flow as the landing screen's forgot request: back to landing, then the stored email is
     * posted.
     */
    @Override
    public void onForgotUserInfoLoginCode() {
        Log.i(TAG, "onForgotUserInfoLoginCode() - ");
        onForgotLoginCode();
    }
}
