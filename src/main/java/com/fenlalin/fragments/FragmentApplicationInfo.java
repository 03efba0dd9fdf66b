/*
 * Edits the user's name, email, phone number and application text. It loads them from PrefsManager
 * into the form when the view is built and sends them to an account-update URL when the update
 * menu item is picked. updateUserInfo validates the form with checkUserData, builds the request
 * pairs with collectAppInfo into the shared pairs field, and starts an HttpClient while a progress
 * dialog is shown. onHttpResponse then hides the dialog. On a 200 reply that is not rejected, it
 * writes those same pairs back to the preferences through managePreferences and tells the host
 * activity. The host activity must implement both OnFragmentInteractionListener and
 * MixpanelEventsTracker, since onAttach casts it to each.
 */
package com.fenlalin.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fenlalin.mobile.R;
import com.fenlalin.network.CustomHttpResponse;
import com.fenlalin.network.HttpClient;
import com.fenlalin.network.HttpClientListener;
import com.fenlalin.network.NoInternetConnectionException;
import com.fenlalin.preferences.PrefsManager;
import com.fenlalin.tracking.MixpanelEventsTracker;
import com.fenlalin.tracking.MixpanelTracker;
import com.fenlalin.utility.KeyboardHider;
import com.fenlalin.utility.UtilityFormFieldsChecker;
import com.fenlalin.utility.UtilityHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FragmentApplicationInfo.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class FragmentApplicationInfo extends Fragment implements HttpClientListener {
    private static final String TAG = FragmentApplicationInfo.class.getSimpleName();

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Shown as the action bar title in onStart.
     */
    private static final String mTitle = "Application Info";

    /**
     * Created in onCreate, so it is ready before onCreateView reads it to fill the form.
     */
    private PrefsManager mPrefsManager;
    /**
     * Taken from the host activity in onAttach and used only after a successful update.
     */
    private MixpanelTracker mixpanelTracker;
    private String mParam1;
    private String mParam2;
    private View rootView;
    private ProgressDialog _progress;
    private TextView textCounter;
    /**
     * The counter's original colours, captured in onCreateView before the watcher is attached, so
     * the counter can return to them after being shown in red.
     */
    private ColorStateList counterColors;
    /**
     * Upper limit of application text characters; both the live counter and checkUserData measure
     * against it.
     */
    private final int MAX_CHARACTERS = 2500;
    /**
     * JSON key whose presence in a 200 reply marks the update as rejected.
     */
    private final String JSON_ERROR = "error";

    /**
     * Set by updateUserInfo just before the request and read back by managePreferences when the
     * reply arrives, so the values saved are exactly the ones sent, even if the user edits the
     * form meanwhile.
     */
    List<NameValuePair> pairs;

    /**
     * Host activity callback; null before onAttach and after onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public FragmentApplicationInfo() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentApplicationInfo.
     */
    public static FragmentApplicationInfo newInstance(String param1, String param2) {
        // Arguments go in a Bundle so the framework can rebuild the fragment with them through the
        // empty constructor.
        FragmentApplicationInfo fragment = new FragmentApplicationInfo();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called, so the update item would not appear.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        mPrefsManager = new PrefsManager(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        Log.i(TAG, "onCreateOptionsMenu() - ");
        // Clearing first drops whatever items the activity added, leaving only the items of
        // menu_update.
        menu.clear();
        inflater.inflate(R.menu.menu_update, menu);
    }

    /**
     * Prepare the Screen's standard options menu to be displayed.This is called
     * right before the menu is shown, every time it is shown.You can use this
     * method to efficiently enable/disable items or otherwise dynamically
     * modify the contents.
     * Hides the settings item of the options menu
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem settingsItem = menu.findItem(R.id.action_settings);

        if (settingsItem != null) {
            settingsItem.setVisible(false);
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "onOptionsItemSelected() - ");

        switch (item.getItemId()) {
            case R.id.action_update: {
                Log.i(TAG, "onOptionsItemSelected() - Update menu clicked");
                updateUserInfo();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Nothing is sent when checkUserData fails. Otherwise the form is packed into pairs, the
     * keyboard hidden, and a request posted to a URL ending with the stored user_id.
     */
    private void updateUserInfo() {
        Log.i(TAG, "updateUserInfo() - ");

        EditText appText = (EditText) rootView.findViewById(R.id.applicatontext_app);
        EditText userEmail = (EditText) rootView.findViewById(R.id.input_email_application);
        EditText userPhone = (EditText) rootView.findViewById(R.id.input_phone_number_application);

        if (!checkUserData(userEmail, userPhone, appText)){
            Log.w(TAG, "updateUserInfo() - Missing some important data");
        }else {
            pairs = collectAppInfo(appText.getText().toString());
            if (pairs != null) {
                boolean requestSent = false;
                String user_id = mPrefsManager.getString("user_id");
                Log.d(TAG, "updateUserInfo() - userId: " + user_id);
                KeyboardHider keyboardHider = new KeyboardHider();
                keyboardHider.hideKeyboard(rootView, getActivity());

                // An empty stored user_id means there is no account to update, so no request is
                // made and only the generic send error is shown.
                if (!user_id.isEmpty()){
                    String finalUrl = "https://accounts-api.example/accounts/update/account_info/" + user_id + "/";
                    Log.d(TAG, "updateUserInfo() - finalUrl: " + finalUrl);
                    try {
                        // The fragment itself is passed as the listener, and the dialog is shown
                        // only once the client has been built.
                        HttpClient httpClient = new HttpClient(getSelf(), finalUrl, getActivity());
                        showProgressDialog();
                        httpClient.execute(pairs);
                        // Reached only when execute returned without throwing.
                        requestSent = true;
                    } catch (NoInternetConnectionException ex) {
                        // getActivity() is null once the fragment is detached, so the toast is
                        // skipped then.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity().getApplicationContext(), R.string.internet_connection_error, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }else{
                    Log.e(TAG, "updateUserInfo() - userID null");
                }

                // Covers both the empty user_id case and the no-connection case. With no
                // connection the user therefore sees two toasts: the connection one and then this
                // one.
                if (!requestSent) {
                    // There was an error
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity().getApplicationContext(), R.string.request_send_error, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_application_info, container, false);
        textCounter = (TextView) rootView.findViewById(R.id.counterResult_app);
        counterColors = textCounter.getTextColors();
        // The watcher is added before setPreferencesToGUI fills the text, so the counter already
        // shows the characters left for the stored text, e.g. 2400 for a 100-character text.
        EditText appText = (EditText) rootView.findViewById(R.id.applicatontext_app);
        appText.addTextChangedListener(mTextEditorWatcher);

        setPreferencesToGUI(appText);

        return rootView;
    }

    /**
     * setPreferencesToGUI()
     * @param applicatontext_app - text field which contains the application text
     */
    private void setPreferencesToGUI(EditText applicatontext_app){
        Log.d(TAG, "setPreferencesToGUI() - setPreferencesToGUI - FirstName: " + mPrefsManager.getString("first_name") + " UserName: " + mPrefsManager.getString("user_name"));

        EditText name_app = (EditText) rootView.findViewById(R.id.input_name_application);
        EditText email_app = (EditText) rootView.findViewById(R.id.input_email_application);
        EditText phone_number_app = (EditText) rootView.findViewById(R.id.input_phone_number_application);

        // GUI setup
        name_app.setText(mPrefsManager.getString("user_name"));
        email_app.setText(mPrefsManager.getString("email"));
        phone_number_app.setText(mPrefsManager.getString("phone_number"));
        applicatontext_app.setText(mPrefsManager.getString("application_text"));
    }

    /**
     * collectAppInfo()
     * @param appText - user's application text
     */
    private List<NameValuePair> collectAppInfo(String appText){
        Log.d(TAG, "collectAppInfo() - Text: " + appText);

        EditText name_app = (EditText) rootView.findViewById(R.id.input_name_application);
        EditText email_app = (EditText) rootView.findViewById(R.id.input_email_application);
        EditText phone_number_app = (EditText) rootView.findViewById(R.id.input_phone_number_application);

        List<NameValuePair> pairs = new ArrayList<NameValuePair>();

        pairs.add(new BasicNameValuePair("first_name", name_app.getText().toString()));
        pairs.add(new BasicNameValuePair("email", email_app.getText().toString()));
        pairs.add(new BasicNameValuePair("phone_number", phone_number_app.getText().toString()));
        // remove possible icons as emoticons
        String appTextNoEmoti = UtilityHelper.removeEmoticonFromText(appText);
        pairs.add(new BasicNameValuePair("application_text", appTextNoEmoti));

        return pairs;
    }

    /**
     * Checks every field rather than stopping at the first problem, so each bad field gets its own
     * error mark; returns true only if all checks pass.
     */
    private boolean checkUserData(EditText email, EditText phoneNumber, EditText appText) {
        boolean infoCorrect = true;
        // Ends up holding the last failing field in the order email, phone, text, which is the one
        // that gets focus; e.g. an empty email and a 2600-character text put the focus on the
        // text.
        View focusView = null;

        if (email.getText().toString().isEmpty()) {
            Log.w(TAG, "checkUserData() - Email empty");
            email.setError(getString(R.string.email_empty_error));
            focusView = email;
            infoCorrect = false;
        } else if (!UtilityFormFieldsChecker.isEmailValid(email.getText().toString())) {
            Log.w(TAG, "checkUserData() - Email not well formed");
            email.setError(getString(R.string.email_not_well_formed_error));
            focusView = email;
            infoCorrect = false;
        }
        if (phoneNumber.getText().toString().isEmpty()) {
            phoneNumber.setError(getString(R.string.phone_empty_error));
            focusView = phoneNumber;
            infoCorrect = false;
            Log.w(TAG, "attemptLogin() - Phone empty");
        }
        // A length of exactly 2500 still passes; 2501 fails.
        if (appText.getText().length() > MAX_CHARACTERS){
            focusView = appText;
            appText.setError("Too long application text!");
            infoCorrect = false;
        }

        // focusView is non-null here because each branch that clears infoCorrect also sets it.
        if (!infoCorrect) {
            focusView.requestFocus();
        }

        return infoCorrect;
    }

    @Override
    public void onHttpResponse(CustomHttpResponse customHttpResponse) {
        Log.i(TAG, "onHttpResponse() - StatusLine: " + customHttpResponse.getStatus() + " Phrase: " + customHttpResponse.getStatus().getReasonPhrase());
        Log.i(TAG, "onHttpResponse() - JSON_CONTENT: " + customHttpResponse.getContent());
        // Hidden before any branch, so the dialog closes on both success and failure replies.
        hideProgressDialog();

        boolean error = false;

        if (customHttpResponse.getStatus().getStatusCode() == HttpStatus.SC_OK) {
            // Success
            // Check for errors
            if (!customHttpResponse.getContent().isEmpty()) {

                try {
                    JSONObject obj = new JSONObject(customHttpResponse.getContent());
                    Log.i(TAG, "onHttpResponse() - JSON Content: " + obj.toString());

                    // With org.json, getString throws JSONException when the key is missing. A 200
                    // body without "error" therefore lands in the catch below with error still
                    // false and is treated as success; any value under the key counts as a
                    // rejection.
                    if (obj != null && obj.getString(JSON_ERROR) != null) {
                        // Error
                        Log.e(TAG, "onHttpResponse() - Email already exist");
                        EditText userEmail = (EditText) rootView.findViewById(R.id.input_email_application);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), R.string.personalAppEmailInfoUpdatedError, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        userEmail.setError("Change the email please");
                        userEmail.requestFocus();
                        error = true;
                    }
                } catch (JSONException ex) {
                    Log.e(TAG, "onHttpResponse() - JSONException: " + ex.getMessage());
                    ex.printStackTrace();
                }
            }

            // Also reached for a 200 reply with an empty body or a body that failed to parse.
            if (!error) {
                managePreferences();
                // The Mixpanel property reflects the text field as it is now, not the stored
                // pairs.
                EditText appText = (EditText) rootView.findViewById(R.id.applicatontext_app);

                // Mixpanel track
                if (!appText.getText().toString().isEmpty()){
                    mixpanelTracker.setPeopleProperty("Application text filled", "True");
                }else {
                    mixpanelTracker.setPeopleProperty("Application text filled", "False");
                }

                // mListener is cleared in onDetach, when the user left before the reply came.
                if (mListener != null) {
                    mListener.onFragmentUserApplicationInfo();
                }
            }
        } else if (customHttpResponse.getStatus().getStatusCode() != HttpStatus.SC_OK) {
            // Any status other than 200 gives the generic error toast and leaves the preferences
            // untouched.
            Log.w(TAG, "onHttpResponse() - Not OK: " + customHttpResponse.getStatus().getReasonPhrase());
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), R.string.personalAppInfoUpdatedError, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Copies the sent pairs into preferences. first_name is saved under user_name, the key
     * setPreferencesToGUI reads for the name field, and the other pairs keep their own names.
     * Depends on updateUserInfo having set pairs before the request.
     */
    private void managePreferences() {
        Log.i(TAG, "managePreferences() - ");

        for (NameValuePair currentPair : pairs) {
            Log.d(TAG, "managePreferences() - Name: " + currentPair.getName() + " Value: " + currentPair.getValue());
            if (currentPair.getName().equals("first_name")) {
                Log.i(TAG, "managePreferences() - Changing first_name and user_name");
                mPrefsManager.setPref("user_name", currentPair.getValue());
                Log.i(TAG, "managePreferences() - UserName Value: " + mPrefsManager.getString("user_name"));
            } else {
                mPrefsManager.setPref(currentPair.getName(), currentPair.getValue());
            }
        }
    }

    @Override
    public void onNoHttpResponse() {

    }

    /**
     * Built on the UI thread and not cancelable, so it stays until hideProgressDialog dismisses
     * it. _progress is assigned inside the runnable, so hideProgressDialog finds it only after
     * that runnable has run.
     */
    private void showProgressDialog() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _progress = new ProgressDialog(getActivity());
                _progress.setMessage("Updating Personal Info");
                _progress.setCancelable(false);
                _progress.show();
            }
        });
    }

    private void hideProgressDialog() {
        // _progress is cleared after dismissing, so a second call does nothing.
        if (_progress != null && _progress.isShowing()) {
            _progress.dismiss();
            _progress = null;
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws a RuntimeException if the host does not implement the callback; the Mixpanel line
        // below likewise assumes the host implements MixpanelEventsTracker.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        // From Activity. Initialize Mixpanel tracker
        mixpanelTracker = ((MixpanelEventsTracker) getActivity()).retreiveMixpanelTracker();
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart() - ");
        super.onStart();

        // Set up the action bar.
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mTitle);

        FlurryAgent.onPageView();
        FlurryAgent.logEvent(TAG+"onStart()");
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentUserApplicationInfo();
    }

    /**
     * application text watcher
     */
    private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.i(TAG, "beforeTextChanged() ");
        }

        // Runs on every edit, including the setText in setPreferencesToGUI. For example, 2510
        // characters give -10, and deleting back to 2500 gives 0.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.i(TAG, "onTextChanged() - CharactersTyped: " + String.valueOf(s.length()));
            if (textCounter != null) {

                int charactersLeft = MAX_CHARACTERS - s.length();

                Log.d(TAG, "onTextChanged() - CharactersLeft: " + String.valueOf(charactersLeft));

                textCounter.setText(String.valueOf(charactersLeft));

                // Red while over the limit, its own colours again once back under it.
                if(charactersLeft < 0){
                    textCounter.setTextColor(Color.RED);
                }else{
                    textCounter.setTextColor(counterColors);
                }
            }else{
                Log.w(TAG, "onTextChanged() - textCounter is NULL");
            }
        }

        public void afterTextChanged(Editable s) {
            Log.i(TAG, "afterTextChanged() ");
        }
    };

    /**
     * Returns this fragment for use as the HttpClient listener.
     */
    private FragmentApplicationInfo getSelf() {
        return this;
    }
}
