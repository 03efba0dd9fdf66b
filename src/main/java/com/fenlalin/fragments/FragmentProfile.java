/*
 * Runs a profile editing screen: a description field and several checkboxes are filled from stored
 * preferences, written back to preferences and posted to a profile update endpoint when the user
 * saves. On start, if no profile URL is stored, the user id is posted to a fetch endpoint instead.
 * Both requests report back through onHttpResponse, which hides the shared progress dialog; JSON
 * bodies are stored as profile data and the controls refreshed, while non-JSON 200 responses are
 * tracked as a successful update. The preferences manager is created in onAttach, so it exists
 * before onCreateView and onStart read from it.
 */
package com.fenlalin.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.fenlalin.webview.WebViewCreator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FragmentProfile.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link FragmentProfile#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentProfile extends Fragment implements HttpClientListener{

    /**
     * Set as the toolbar title in onStart whenever the activity has a support action bar.
     */
    private static final String mTitle = "Profile";
    private static final String TAG = FragmentProfile.class.getSimpleName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Compared only for non-JSON responses; JSON responses are handled whatever their status.
     */
    private static final int HTTP_OK_CODE = 200;

    /**
     * Taken from the hosting activity only when an update succeeds, not at attach time.
     */
    private MixpanelTracker mixpanelTracker;
    /**
     * One dialog shared by the fetch and update requests; created on the UI thread in
     * showProgressDialog and dropped in hideProgressDialog.
     */
    private ProgressDialog _progress;
    private String mParam1;
    private String mParam2;
    private EditText profileDescription;
    private PrefsManager mPrefManager;
    private String profileURL;
    private OnFragmentInteractionListener mListener;
    /**
     * Form values from the last save click; must be assigned before managePreferences runs,
     * because that method iterates this field.
     */
    private List<NameValuePair> pairs;
    /**
     * Bound in onCreateView; initPreferences and savePreferences read and write them, so both need
     * the view created first.
     */
    CheckBox mMakeProfilePublicCheck;
    CheckBox mPetsCheck;
    CheckBox mEmploymentCheck;
    CheckBox mReferencesCheck;
    CheckBox mSmokerCheck;
    /**
     * Kept so onHttpResponse can refresh the controls after the view was built.
     */
    private View rootView;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentProfile.
     */
    public static FragmentProfile newInstance(String param1, String param2) {
        // Parameters go into the arguments bundle, which the framework keeps and hands back when
        // it recreates the fragment through the empty constructor.
        FragmentProfile fragment = new FragmentProfile();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentProfile() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the plain constructor, in which
        // case both parameters stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.i(TAG, "onStart()");
        /** Stablish Toolbar Title **/
        ActionBar toolbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Some themes have no support action bar, so the title is only set when one is present.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mTitle);
        }

        /** Flurry Events **/
        FlurryAgent.onPageView();
        // The event name has no separator, so it is logged as "FragmentProfileonStart()".
        FlurryAgent.logEvent(TAG + "onStart()");

        /** ProfileURL handling **/
        checkProfileURL();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        /** Initialize Controls **/
        profileDescription = (EditText) rootView.findViewById(R.id.profileDescriptionText);
        // These views must be bound before initPreferences runs at the end of this method.
        mMakeProfilePublicCheck = (CheckBox) rootView.findViewById(R.id.makeProfilePublic);
        mPetsCheck = (CheckBox) rootView.findViewById(R.id.profile_additional_info_pets);
        mEmploymentCheck = (CheckBox) rootView.findViewById(R.id.profile_additional_info_employment);
        mReferencesCheck = (CheckBox) rootView.findViewById(R.id.profile_additional_info_references);
        mSmokerCheck = (CheckBox) rootView.findViewById(R.id.profile_additional_info_smoker);

        /** Load Profile **/
        Button loadProfileButton = (Button) rootView.findViewById(R.id.buttonLoadProfile);
        // Reads the URL from preferences on each click, so a URL stored by a later fetch response
        // is used without rebuilding the view.
        loadProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick() - LoadProfile");
                String profileURL = mPrefManager.getString("profile_url");
                if(profileURL!=null && !profileURL.isEmpty()){
                    Log.d(TAG, "onClick() - profileURL: " + profileURL);
                    // Opens the stored profile URL in an in-app web view built around the host
                    // activity.
                    WebViewCreator webViewCreator = new WebViewCreator(getActivity());
                    webViewCreator.createSimpleWebview(profileURL);
                } else {
                    /** Profile not yet created **/
                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Profile does not exist yet!", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        /** Update Profile **/
        Button updateProfileButton = (Button) rootView.findViewById(R.id.updateButtonProfile);
        // Saving first copies the form into preferences and only then tries the request, so local
        // values change even when nothing is sent.
        updateProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick() - Executing httpClient...");
                // Becomes true only after execute returns without throwing; otherwise the "Request
                // not sent" toast below is shown.
                boolean requestSent = false;

                /** Get needed data from UI **/
                pairs = savePreferences();

                /** Store collected values in preferences **/
                managePreferences();

                if (pairs != null) {
                    /** If data ok then lets send the request to server **/
                    if (pairs != null) {
                        /** Lets try to send the request to the server **/
                        final String userId = mPrefManager.getString("user_id");
                        Log.d(TAG, "onClick() - userId: " + userId);
                        // Without a stored user id no request is built and only an error is
                        // logged, leaving the toast below to tell the user.
                        if(!userId.isEmpty()) {
                            // The id is a path segment: an id of 42 gives
                            // ".../update/profile/42/".
                            String finalUrl = "https://backend.example/accounts/update/profile/" + userId + "/";
                            Log.d(TAG, "onClick() - finalUrl: " + finalUrl);
                            try {
                                // The fragment itself is the listener, so the update response
                                // arrives in onHttpResponse.
                                HttpClient httpClient = new HttpClient((HttpClientListener) getSelf(), finalUrl, getActivity());
                                // Shown before execute so the response handler has a dialog to
                                // dismiss.
                                showProgressDialog();
                                httpClient.execute(pairs);
                                requestSent = true;
                            } catch (NoInternetConnectionException ex) {
                                /** You can notify the user **/
                                Toast toast = Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        } else {
                            Log.e(TAG, "onClick() - userId is empty");
                        }
                    } else {
                        Log.w(TAG, "onClick() - Error on collecting user data");
                    }

                    // On a missing connection the user sees two toasts: the exception message and
                    // this one.
                    if (!requestSent){
                        /** Cant send the request **/
                        Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Request not sent", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }
        });

        /** Check if user logged in to load previous data and initialize preferences **/
        initPreferences(rootView);

        return rootView;
    }

    /**
     * Lets the anonymous click listeners pass the fragment, since this inside them refers to the
     * listener.
     */
    private Fragment getSelf() {
        return this;
    }

    /**
     * Posted to the UI thread; because the dialog is not cancelable, only hideProgressDialog
     * closes it.
     */
    private void showProgressDialog(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                /** Progress Dialog trying to open from UIThread **/
                _progress = new ProgressDialog(getActivity());
                _progress.setMessage("Updating Profile...");
                _progress.setCancelable(false);
                _progress.show();
            }
        });
    }

    /**
     * A stored "email" preference is taken as a logged-in user; without it the controls keep their
     * layout defaults.
     */
    private void initPreferences(View rootView) {
        Log.i(TAG, "initPreferences()");
        if (mPrefManager.containsPref("email")){
            Log.d(TAG, "initPreferences() - user already logged in");

            String profileDescriptionText = mPrefManager.getString("description_text");
            Log.d(TAG, "initPreferences() - Profile Description: " + profileDescriptionText);
            // The stored string "null" leaves the description field untouched rather than showing
            // that word.
            if(!"null".equals(profileDescriptionText))
                profileDescription.setText(profileDescriptionText);

            String isProfilePublic = mPrefManager.getString("is_visible");
            // Only the exact value "False" unchecks this box; any other stored value, including
            // "True" or an empty string, checks it.
            mMakeProfilePublicCheck.setChecked(isProfilePublic.equals("False")? false: true);
            // These flags are checked for any non-empty value, matching the "on" or empty encoding
            // written by savePreferences.
            mPetsCheck.setChecked(mPrefManager.getString("has_no_pets").isEmpty()? false: true);
            mEmploymentCheck.setChecked(mPrefManager.getString("has_permanent_employment").isEmpty()? false: true);
            mReferencesCheck.setChecked(mPrefManager.getString("has_references").isEmpty()? false: true);
            mSmokerCheck.setChecked(mPrefManager.getString("is_non_smoker").isEmpty()? false: true);
        } else {
            Log.w(TAG, "onCreate() - No shared preferences");
        }
    }

    /**
     * Only reads the controls into form pairs; writing them to preferences is done separately by
     * managePreferences.
     */
    private List<NameValuePair> savePreferences() {
        Log.i(TAG, "savePreferences()");
        List<NameValuePair> collectedPairs = new ArrayList<NameValuePair>();

        /** Retreive profile description from UI **/
        collectedPairs.add(new BasicNameValuePair("description_text", profileDescription.getText().toString()));
        /** checkbox fields **/
        collectedPairs.add(new BasicNameValuePair("is_visible",( mMakeProfilePublicCheck.isChecked() ? "True" : "False" )));
        // Unchecked boxes send an empty value rather than omitting the field, so every save
        // carries all six keys.
        collectedPairs.add(new BasicNameValuePair("has_no_pets",( mPetsCheck.isChecked() ? "on" : "" )));
        collectedPairs.add(new BasicNameValuePair("has_permanent_employment",( mEmploymentCheck.isChecked() ? "on" : "" )));
        collectedPairs.add(new BasicNameValuePair("has_references",( mReferencesCheck.isChecked() ? "on" : "" )));
        collectedPairs.add(new BasicNameValuePair("is_non_smoker",( mSmokerCheck.isChecked() ? "on" : "" )));

        return collectedPairs;
    }

    /**
     * Stores each pair under its own name, so the form field names double as preference keys read
     * back by initPreferences.
     */
    private void managePreferences() {
        Log.i(TAG, "managePreferences() - ");

        /** Get UserId **/
        String userID = mPrefManager.getString("user_id");
        Log.d(TAG, "managePreferences() - userId: " + userID);

        /** Iterate over preferences and stablish new values **/
        for (NameValuePair currentPair: pairs) {
            Log.d(TAG, "managePreferences() - Name: " + currentPair.getName() + " Value: " + currentPair.getValue());
            mPrefManager.setPref(currentPair.getName(), currentPair.getValue());
        }
    }


    /**
     * Puts the URL on the system clipboard under the label "profileURL" and confirms with a toast.
     */
    private void copyToClipboard(String urlToCopy) {
        Log.i(TAG, "copyToClipboard() - ProfileURL: " + urlToCopy);
        android.content.ClipboardManager clipboard =
                (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        android.content.ClipData clip = android.content.ClipData.newPlainText("profileURL",urlToCopy);
        clipboard.setPrimaryClip(clip);

        Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Profile URL copied", Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Forwards to the host activity only while attached, since onDetach clears the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created here so it exists before onCreateView and onStart, which both dereference it.
        mPrefManager = new PrefsManager(getActivity());
        try {
            // A host that does not implement the interface fails here with a message naming the
            // activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Contacts the server only when no profile URL is stored; a successful JSON response stores
     * one, so later starts skip the fetch.
     */
    private void checkProfileURL() {
        Log.i(TAG, "checkProfileURL()");
        String profileURL = mPrefManager.getString("profile_url");
        if (profileURL != null && !profileURL.isEmpty()){
            Log.d(TAG, "checkProfileURL() - ProfileURL: " + profileURL);
        } else {
            Log.d(TAG, "checkProfileURL() - We need to fetch ProfileURL");
            String userId = mPrefManager.getString("user_id");
            Log.d(TAG, "checkProfileURL() - userId: " + userId);
            if(!userId.isEmpty()) {
                // This endpoint has no user id in the path; the id travels in the form body
                // instead.
                String finalUrl = "https://backend.example/accounts/fetch_user_profile/";
                Log.d(TAG, "checkProfileURL() - finalUrl: " + finalUrl);
                try {
                    HttpClient httpClient = new HttpClient((HttpClientListener) getSelf(), finalUrl, getActivity());
                    showProgressDialog();
                    List<NameValuePair> collectedPairs = new ArrayList<NameValuePair>();
                    // The user id is sent under the "secret_key" form field name.
                    collectedPairs.add(new BasicNameValuePair("secret_key", userId));
                    httpClient.execute(collectedPairs);
                } catch (NoInternetConnectionException ex) {
                    /** You can notify the user **/
                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else {
                Log.e(TAG, "onClick() - userId is empty");
                /** User not found **/
                Toast toast = Toast.makeText(getActivity().getApplicationContext(), "User not found!", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the fragment does not keep the detached activity.
        mListener = null;
    }

    @Override
    public void onHttpResponse(CustomHttpResponse customHttpResponse) {
        Log.i(TAG, "onHttpResponse()");
        // Dismissed first so the dialog closes on every path, including a null response.
        hideProgressDialog();

        if (customHttpResponse != null){
            Log.d(TAG, "onHttpResponse() - StatusLine: " + customHttpResponse.getStatus());

            Log.v(TAG,"onHttpResponse() - Response: " + customHttpResponse.getContent());

            /** Got the response, lets Handle it **/
            String contentTypeHeader = customHttpResponse.getContentType().toString();
            if (contentTypeHeader!=null){
                // Any JSON body is treated as a full profile: its fields are stored and the
                // controls refreshed.
                if (contentTypeHeader.contains("application/json")){
                    /** We are getting profile updated **/
                    Log.d(TAG, "onHttpResponse() - Profile Received!");
                    try {
                        JSONObject obj = new JSONObject(customHttpResponse.getContent());
                        // All values are read before the call, so a missing key throws
                        // JSONException and nothing is stored.
                        mPrefManager.updateProfileInfo(obj.getString("profile_url"),
                                obj.getString("profile_key"),
                                obj.getString("profile_key"),
                                obj.getString("description_text"),
                                obj.getString("is_visible"),
                                obj.getString("is_non_smoker"),
                                obj.getString("has_permanent_employment"),
                                obj.getString("has_no_pets"),
                                obj.getString("has_references")
                        );
                        // Re-reads the stored values so the checkboxes and description show what
                        // the server returned.
                        initPreferences(rootView);
                    } catch (JSONException ex) {
                        // Parse failures are reported to Flurry and otherwise ignored.
                        FlurryAgent.onError(TAG + ":onHttpResponse()", ex.getMessage(), ex);
                        ex.printStackTrace();
                    }
                } else if (customHttpResponse.getStatus().getStatusCode()==HTTP_OK_CODE) {
                    Log.d(TAG, "onHttpResponse() - Success server response");
                    // After onDetach there is no activity to take the tracker from.
                    if (getActivity() == null) {
                        return;
                    }
                    // The host activity must implement MixpanelEventsTracker, otherwise this cast
                    // fails.
                    mixpanelTracker = ((MixpanelEventsTracker) getActivity()).retreiveMixpanelTracker();
                    // Records the event, bumps the matching people counter, then pushes the people
                    // properties.
                    mixpanelTracker.track("Updated Profile");
                    mixpanelTracker.incrementPeopleProperty("Updated Profile");
                    mixpanelTracker.updatePeopleProperties();
                } else {

                    Log.e(TAG, "onHttpResponse() - Non successfully server response: " + customHttpResponse.getStatus());
                    // The response can arrive after detach, so the toast is shown only while an
                    // activity is available.
                    if (getActivity()!=null && getActivity().getApplicationContext() != null){
                        Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Connection Error", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            } else {
                Log.w(TAG, "onHttpResponse() - No Content-Type Header");
            }
        } else {
            Log.w(TAG, "onHttpResponse() - NullResponse");
        }
    }
    @Override
    public void onNoHttpResponse() {
        Log.w(TAG, "onNoHttpResponse()");
        /** We dont have the json Object with the response **/
        hideProgressDialog();
    }

    /**
     * Checking isShowing and nulling the reference makes repeated calls harmless.
     */
    private void hideProgressDialog(){
        if(_progress != null && _progress.isShowing()){
            _progress.dismiss();
            _progress = null;
        }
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
         * Called by onButtonPressed with the given URI while the fragment is attached.
         */
        public void onFragmentInteraction(Uri uri);
    }
}
