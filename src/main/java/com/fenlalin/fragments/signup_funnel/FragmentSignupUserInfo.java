/*
 * Collects a name, email and phone number for account creation, merges them with choices already
 * saved in preferences, and posts the whole set to a signup or login endpoint. The hosting
 * activity supplies the listener, the tracker and the action bar, and onAttach builds the
 * preferences manager that onCreateView uses to prefill the fields, so attachment must come first.
 * Tapping the menu action validates the fields, builds the form pairs and starts the HTTP client.
 * The client calls back into onHttpResponse, which picks an error toast, a resend-code dialog, or
 * parsing and saving before telling the listener the step is done.
 */
package com.fenlalin.fragments.signup_funnel;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fenlalin.file_system.FileManagerHelper;
import com.fenlalin.mobile.R;
import com.fenlalin.network.CustomHttpResponse;
import com.fenlalin.network.HttpClient;
import com.fenlalin.network.HttpClientListener;
import com.fenlalin.network.NoInternetConnectionException;
import com.fenlalin.preferences.PrefsManager;
import com.fenlalin.signup.JsonSignupHandler;
import com.fenlalin.tracking.MixpanelEventsTracker;
import com.fenlalin.tracking.MixpanelTracker;
import com.fenlalin.utility.UtilityFormFieldsChecker;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FragmentSignupUserInfo extends Fragment implements HttpClientListener {
    private static final String TAG = FragmentSignupUserInfo.class.getSimpleName();
    private static final String mTitle = "Create Account";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    /**
     * Packs both strings into the arguments bundle rather than constructor fields, because the
     * framework recreates fragments through the empty constructor and only restores the bundle;
     * onCreate reads them back.
     */
    public static FragmentSignupUserInfo newInstance(String param1, String param2) {
        FragmentSignupUserInfo fragment = new FragmentSignupUserInfo();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    EditText userName;
    EditText email;
    EditText phone;
    /**
     * Rebuilt from scratch on every submission, so pairs from an earlier failed attempt never leak
     * into the next request.
     */
    List<NameValuePair> pairs;
    /**
     * Kept after inflation so the resend-code dialog can find the focused field and hide the
     * keyboard from its window.
     */
    View parentView;

    ProgressBar progressBar;

    private MixpanelTracker mixpanelTracker;
    private PrefsManager mPrefManager;
    private OnFragmentInteractionListener mListener;
    private String registrationID;

    public FragmentSignupUserInfo() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the framework never calls onCreateOptionsMenu, and the next-step
        // action that triggers submission would not appear.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(TAG, "onCreateOptionsMenu() - ");
        inflater.inflate(R.menu.menu_next, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "onOptionsItemSelected() - ");
        boolean handled;
        switch (item.getItemId()) {
            // The menu action is the only way this fragment starts a submission; any other item
            // falls through to the default handling.
            case R.id.action_update:
                // Get data from input views
                Log.i(TAG, "onOptionsItemSelected() - Update menu clicked");
                sendSignupInfo();

                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void sendSignupInfo() {
        Log.i(TAG, "sendSignupInfo()");
        // Validation marks the bad fields and moves focus itself, so on failure there is nothing
        // more to do here than stop before any pair is built.
        if (!checkUserData(userName, email, phone)) {
            Log.w(TAG, "onClick() - Missing some important data");
            return;
        } else {
            pairs = new ArrayList<NameValuePair>();
            // The name is both sent and saved, so returning to this screen later prefills it
            // through onCreateView.
            pairs.add(new BasicNameValuePair("first_name", userName.getText().toString()));
            // Save current user name
            mPrefManager.setPref("user_name", userName.getText().toString());

            // The push token is optional: with an empty preference the request simply omits
            // android_registration_id rather than sending a blank value.
            if(!mPrefManager.getString("push_notification_id").isEmpty()) {
                Log.d(TAG, "onClick() - NotificationToken already exist: " + mPrefManager.getString("push_notification_id"));
                pairs.add(new BasicNameValuePair("android_registration_id", mPrefManager.getString("push_notification_id")));
            } else {
                Log.e(TAG, "onClick() - NotificationToken is EMPTY");
            }

            String wantsApparment = mPrefManager.getString("wants_apartment");
            Log.d(TAG, "onClick() - wantsApparment: " + wantsApparment);
            // Any non-empty stored value, whatever its content, is sent as the fixed flag value
            // "on"; an empty preference leaves the field out entirely.
            if(!wantsApparment.isEmpty()) {
                pairs.add(new BasicNameValuePair("wants_apartment", "on"));
            }

            String wantsRooms = mPrefManager.getString("wants_room");
            Log.d(TAG, "onClick() - wantsRooms: " + wantsRooms);
            if(!wantsRooms.isEmpty()) {
                pairs.add(new BasicNameValuePair("wants_room", "on"));
            }

            String maxRentValue = mPrefManager.getString("max_rent");
            Log.d(TAG, "onClick() - MaxRent: " + maxRentValue);
            // Unlike the flags, max rent and city are always added, even when their preferences
            // are empty.
            pairs.add(new BasicNameValuePair("max_rent", maxRentValue));

            String selectedCity =  mPrefManager.getString("city");
            Log.d(TAG, "onClick() - City: " + selectedCity);
            pairs.add(new BasicNameValuePair("city", selectedCity));

            pairs.add(new BasicNameValuePair("email", email.getText().toString()));
            Log.d(TAG, "onClick() - Email: " + email.getText().toString());
            mPrefManager.setPref("email", email.getText().toString());

            String phoneNumberValue = phone.getText().toString();
            Log.d(TAG, "onClick() - Phone: " + phone.getText().toString());
            pairs.add(new BasicNameValuePair("phone_number", phoneNumberValue));
            mPrefManager.setPref("phone_number", phoneNumberValue);

            String randomUserId = mPrefManager.getString("random_user_id");
            Log.d(TAG, "onClick() - MixPanel-DistinctID: " + randomUserId);
            pairs.add(new BasicNameValuePair("mixpanel_distinct_id", randomUserId));

            try {
                HttpClient httpClient;
                // The stored signup mode picks the endpoint: exactly "signup_mobile" posts to the
                // signup URL, and every other value, including an empty one, posts to the login
                // URL.
                if(mPrefManager.getString("signup_mode").equals("signup_mobile")) {
                    Log.d(TAG, "onClick() - Mobile Signup");
                    FlurryAgent.logEvent(TAG + "onClick() - Mobile Confirm button pressed");
                    httpClient = new HttpClient(FragmentSignupUserInfo.this, "https://api.signup.example/accounts/android/signup/", getActivity());
                }
                else {
                    FlurryAgent.logEvent(TAG + "onClick() - Web Confirm button pressed");
                    Log.d(TAG, "onClick() - Mobile Login");
                    httpClient = new HttpClient(FragmentSignupUserInfo.this, "https://api.signup.example/accounts/android/login/", getActivity());
                }

                // The bar is shown only after the client is built, so if construction throws the
                // no-connection exception the spinner never appears and nothing needs hiding.
                if (progressBar != null) {
                    if(!progressBar.isShown()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                Log.d(TAG, "onClick() - Executing httpClient...");
                httpClient.execute(pairs);
            } catch (NoInternetConnectionException e) {
                // The activity can already be gone when the exception arrives, so the toast is
                // skipped rather than posted against a null activity.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity().getApplicationContext(), R.string.internet_connection_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_signup_user_info, container, false);

        // All views are looked up here from the fresh layout, so the fields used by sendSignupInfo
        // and hideProgressBar exist only once this has run.
        progressBar = (ProgressBar) parentView.findViewById(R.id.userInfoProgressBarSign);

        userName = (EditText) parentView.findViewById(R.id.userInfoName);
        // Prefilling from preferences restores values saved by an earlier submission, since
        // sendSignupInfo writes name, email and phone back before posting.
        userName.setText(mPrefManager.getString("user_name"));

        email = (EditText) parentView.findViewById(R.id.userInfoEmail);
        email.setText(mPrefManager.getString("email"));

        phone = (EditText) parentView.findViewById(R.id.userInfoPhoneNumber);
        phone.setText(mPrefManager.getString("phone_number"));

        return parentView;
    }

    @Override
    public void onHttpResponse(final CustomHttpResponse customHttpResponse) {

        Log.i(TAG, "onHttpResponse() - StatusLine: " + customHttpResponse.getStatus() +
                " Phrase: " + customHttpResponse.getStatus().getReasonPhrase());
        Log.d(TAG, "onHttpResponse() - UserID received: " + (customHttpResponse.getUserId() != null));

        // The spinner is hidden before any branch runs, so every outcome, error or success, leaves
        // it off.
        hideProgressBar();

        if (customHttpResponse != null) {
            Log.d(TAG, "onHttpResponse() - StatusLine is OK!!!");
            // Check status code
            if (customHttpResponse.getStatus().getStatusCode() != HttpStatus.SC_OK) {
                Log.w(TAG, "onHttpResponse() - Not OK: " + customHttpResponse.getStatus().getReasonPhrase());
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.signup_error, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {

                // A 200 reply still fails when no user id came back; the special id value
                // "error_user_exists" is handled apart from real ids and opens the resend dialog.
                if(customHttpResponse.getUserId() == null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity().getApplicationContext(), R.string.signup_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (customHttpResponse.getUserId().equals("error_user_exists")) {

                    // HANDLE "error_user_exists" EXCEPTION

                    showForgotLoginCodeDialog();

                } else {

                    // Only mobile signup parses the reply and stores the user id; in login mode a
                    // valid id goes straight to the listener.
                    if (mPrefManager.getString("signup_mode").equals("signup_mobile")) {
                        boolean success = parseFilterDefaultValues(customHttpResponse);
                        // A failed parse returns early, so the listener is not told the step
                        // finished and the user stays on this screen.
                        if (!success) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity().getApplicationContext(), R.string.signup_error_no_data, Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }

                        // The id is read back from preferences rather than from the response
                        // object, then written to file storage.
                        String userId = mPrefManager.getString("user_id");
                        Log.d(TAG, "onHttpResponse() - userId(secret key) received");
                        // Replace userId in FileSystem
                        storeUserIdInFileSystem(userId);
                    }


                    // The listener is cleared in onDetach, so a reply that arrives after
                    // detachment is only logged instead of advancing the flow.
                    if (mListener != null) {
                        Log.d(TAG, "onHttpResponse() - Sending Your Account event to MixPanel");
                        mListener.onSignupUserInfoFinished();
                    } else {
                        Log.e(TAG, "onHttpResponse() - MainActivity IS NULL");
                    }

                }
            }

        } else {
            Log.e(TAG, "onHttpResponse() - Response NULL");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onNoHttpResponse() {
    }

    /**
     * A null or empty id is reported to Flurry as an error, but the write is still attempted and
     * its result returned.
     */
    private boolean storeUserIdInFileSystem(String userId) {
        Log.i(TAG, "storeUserIdInFileSystem() - ");
        if (userId == null || userId.isEmpty()) {
            FlurryAgent.onError(TAG + ":storeUserIdInFileSystem()", "null or empty userId","");
        }
        return FileManagerHelper.writeToFile(userId, getActivity());
    }


    private boolean parseFilterDefaultValues(CustomHttpResponse customHttpResponse) {
        Log.i(TAG, "parseFilterDefaultValues() - ");
        Log.v(TAG, "parseFilterDefaultValues() - HttpResponseJSON: " + customHttpResponse.getContent());
        // The handler receives the preferences manager along with the response, and its boolean
        // result decides whether onHttpResponse continues.
        return JsonSignupHandler.parseJsonSignupLogin(mPrefManager,customHttpResponse);
    }

    private void showForgotLoginCodeDialog() {
        Log.i(TAG, "showForgotLoginCodeDialog() - ");
        // The keyboard is hidden first so it does not cover the dialog; with no view or no focused
        // field this step is skipped.
        if (parentView != null) {
            View focused = parentView.findFocus();
            Log.i(TAG, "showForgotLoginCodeDialog() - parentView OK");
            if (focused != null) {
                Log.i(TAG, "showForgotLoginCodeDialog() - focused OK - hiding keyboard");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Forgot login code?")
                        .setMessage("User already exists. Would you like to receive the login code again?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Log.d(TAG, "showForgotLoginCodeDialog() - OK");
                                // Choosing yes hands the resend request to the activity through
                                // the listener; choosing no just closes the dialog and leaves the
                                // form as it is.
                                mListener.onForgotUserInfoLoginCode();
                            }})
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Log.d(TAG, "showForgotLoginCodeDialog() - NO");
                            }})
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

    }

    /**
     * Checking isShown avoids setting the visibility of a bar that is not currently displayed.
     */
    private void hideProgressBar() {
        if (progressBar != null) {
            if(progressBar.isShown()) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every field is checked even after an earlier failure, so all errors show at once. Because
     * the checks run phone, then email, then name, the last one to fail wins focus: with an empty
     * name and a bad email, focus ends on the name field.
     */
    private boolean checkUserData(EditText userName, EditText emailView, EditText phoneView) {

        boolean cancel = false;
        View focusView = null;

        if (phoneView.getText().toString().isEmpty()) {
            phoneView.setError(getString(R.string.phone_empty_error));
            focusView = phoneView;
            cancel = true;
            Log.w(TAG, "attemptLogin() - Phone empty");
        }
        // Check for a valid email address.
        if (emailView.getText().toString().isEmpty()) {
            Log.w(TAG, "checkUserData() - Email empty");
            emailView.setError(getString(R.string.email_empty_error));
            focusView = emailView;
            cancel = true;
        } else if (!UtilityFormFieldsChecker.isEmailValid(emailView.getText().toString())) {
            Log.w(TAG, "checkUserData() - Email not well formed");
            emailView.setError(getString(R.string.email_not_well_formed_error));
            focusView = emailView;
            cancel = true;
        }

        // Check if Username is empty
        if (userName.getText().toString().isEmpty()) {
            Log.w(TAG, "checkUserData() - UserName empty");
            userName.setError(getString(R.string.user_name_empty_error));
            focusView = userName;
            cancel = true;
        }

        if (cancel) {
            // There was an error; focus the first form field with an error.
            focusView.requestFocus();
        }

        return !cancel;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing fast here turns a wrong host into a clear error at attach time instead of a null
        // listener later.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        mListener = (OnFragmentInteractionListener) context;

        // Built here because onAttach runs before onCreateView, which needs the manager to prefill
        // the fields.
        mPrefManager = new PrefsManager(getActivity());

        // The cast requires the host activity to also implement MixpanelEventsTracker; otherwise
        // attaching throws a ClassCastException.
        mixpanelTracker = ((MixpanelEventsTracker) getActivity()).retreiveMixpanelTracker();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart()");
        FlurryAgent.onPageView();
        FlurryAgent.logEvent(TAG + "onStart()");
        // The host must be an AppCompatActivity for this cast; the title is set and the bar forced
        // visible each time the fragment starts.
        ActionBar toolbar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (toolbar != null) {
            Log.i(TAG, "onStart() - Set Toolbar Title");
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mTitle);
            if (!((AppCompatActivity) getActivity()).getSupportActionBar().isShowing()) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().show();
            }
        } else {
            Log.e(TAG, "onStart() - Toolbar Null");
        }

        if (mixpanelTracker != null) {
            // The tracker is logged as missing rather than assumed present, since the host may
            // return null for it.
            mixpanelTracker.track("Start signup 2");
        }  else {
            Log.w(TAG, "onCreate() - mMixpanelTracker is NULL!!!");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference drops the activity once the fragment leaves it, which is why the
        // success path checks for null.
        mListener = null;
    }

    /**
     * The host activity implements this, and onAttach enforces it, to learn when the step succeeds
     * or when the user asks for a new login code.
     */
    public interface OnFragmentInteractionListener {
        void onSignupUserInfoFinished();

        void onForgotUserInfoLoginCode();
    }

}
