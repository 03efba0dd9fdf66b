/*
 * Shows a form of rental filter preferences and lets the user save them to the account on a
 * server. onCreateView fills the checkboxes and number fields from PrefsManager. The update menu
 * item calls updateUserFilters, which validates the form, builds name/value pairs in the shared
 * pairs field and posts them through HttpClient while a blocking progress dialog is shown. When
 * the server answers 200, onHttpResponse writes those same pairs and the returned daily_alerts
 * back into PrefsManager, records Mixpanel events and tells the host activity. onAttach must run
 * before onCreateView because it creates mPrefManager.
 */
package com.fenlalin.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activities that contain this fragment must implement the
 * {@link FragmentUserPreferences.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link FragmentUserPreferences#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class FragmentUserPreferences extends Fragment implements
        HttpClientListener {
    /**
     * Used as the log tag and as the prefix of the Flurry event name logged in onStart.
     */
    private static final String TAG = FragmentUserPreferences.class
            .getSimpleName();
    /**
     * Holds the parameters of the latest update request. managePreferences reads this field when a
     * response arrives, so it holds whatever updateUserFilters last stored, including null when
     * the rent range check failed.
     */
    List<NameValuePair> pairs;
    /**
     * Set in onAttach and cleared in onDetach; onHttpResponse calls it after a successful update.
     */
    private OnFragmentInteractionListener mListener;
    // our preference manager
    private PrefsManager mPrefManager;

    // user settings on apartment preferences
    CheckBox mApartmentCheck;
    /**
     * These view fields stay null until onCreateView binds them, so any method that reads them
     * needs the view to exist.
     */
    CheckBox mRoomCheck;
    CheckBox mCottageCheck;
    CheckBox mMixedCheck;
    CheckBox mInCityCheck;
    CheckBox mCloseCityCheck;
    CheckBox mFarCityCheck;
    CheckBox mVeryFarCityCheck;
    CheckBox mShortTemCheck;

    CheckBox mOptOutNoRentInformationCheck;
    CheckBox mOptOutNoPhotosCheck;

    EditText mMaxRent;
    EditText mMinRent;
    EditText mMinSize;
    EditText mMinRooms;

    /**
     * Set as the action bar title each time onStart runs.
     */
    private static final String mTitle = "Filters";

    private static boolean vibrationEnabled = true;
    private static boolean soundEnabled = true;

    private MixpanelTracker mixpanelTracker;

    private View rootView;

    /**
     * Created on the UI thread by showProgressDialog and dismissed and cleared by
     * hideProgressDialog.
     */
    private ProgressDialog _progress;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Stores both strings in the argument bundle under ARG_PARAM1 and ARG_PARAM2, so they are kept
     * when Android recreates the fragment.
     */
    public static FragmentUserPreferences newInstance(String param1,
                                                      String param2) {
        FragmentUserPreferences fragment = new FragmentUserPreferences();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate()");
        // Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called for this
        // fragment.
        setHasOptionsMenu(true); // allow to have a menu on this fragment
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart() - ");
        super.onStart();
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setTitle(mTitle);
        // Logs a Flurry page view and an event named TAG followed by "onStart()" each time the
        // fragment becomes visible.
        FlurryAgent.onPageView();
        FlurryAgent.logEvent(TAG + "onStart()");
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop() - ");
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(TAG, "onCreateOptionsMenu() - ");
        // Clearing first removes items that were added earlier, so only the items from menu_update
        // remain.
        menu.clear();
        inflater.inflate(R.menu.menu_update, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "onOptionsItemSelected() - ");
        switch (item.getItemId()) {
            case R.id.action_update:
                Log.i(TAG, "onOptionsItemSelected() - Update menu clicked");
                // Validation, the request and all error messages happen inside this call, so the
                // click always counts as handled.
                updateUserFilters();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Has three outcomes. If savePreferences returns null, the error is already shown on the max
     * rent field. If checkPreferences fails, the error is also on that field. Otherwise the
     * keyboard is hidden and a request is attempted, and the toast below appears whenever no
     * request went out.
     */
    private void updateUserFilters() {
        Log.i(TAG, "updateUserFilters()");
        pairs = savePreferences();
        String userId = null;
        boolean requestSent = false; // flag to check if the method send a request to server
        if (pairs == null) {
            Log.e(TAG, "updateUserFilters() - Error with Pairs");
        } else if (!checkPreferences(mMaxRent, mRoomCheck.isChecked(), mApartmentCheck.isChecked(), mCottageCheck.isChecked(), mMixedCheck.isChecked())) {
            Log.e(TAG, "updateUserFilters() - Error with Preferences values");
        } else {
            new KeyboardHider().hideKeyboard(rootView, getActivity());

            if (pairs != null) {
                userId = mPrefManager.getString("user_id");
                Log.d(TAG, "updateUserFilters() - userId: " + userId);
                // An empty user id means there is no account URL to post to, so requestSent stays
                // false and the generic toast is shown.
                if (!userId.isEmpty()) {
                    // The user id becomes the last path segment with a trailing slash; for
                    // example, user id 42 gives .../accounts/update/42/.
                    String finalUrl = "https://backend.example/accounts/update/" + userId + "/";
                    Log.d(TAG, "updateUserFilters() - finalUrl: " + finalUrl);
                    try {
                        // Passing this fragment as the listener sends the result to onHttpResponse
                        // or onNoHttpResponse.
                        HttpClient httpClient = new HttpClient(
                                (HttpClientListener) getSelf(), finalUrl,
                                getActivity());
                        // The dialog cannot be cancelled and is removed only by
                        // hideProgressDialog, which both response callbacks call.
                        showProgressDialog();
                        httpClient.execute(pairs);
                        // Set only after execute returns without throwing
                        // NoInternetConnectionException.
                        requestSent = true;
                    } catch (NoInternetConnectionException e) {
                        // After this toast requestSent is still false, so the generic "Could not
                        // update preferences" toast follows it and the user sees two messages.
                        Toast.makeText(
                                getActivity().getApplicationContext(),
                                e.getMessage(), Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Log.e(TAG, "updateUserFilters() - userId is empty");
                }
            } else {
                Log.w(TAG, "updateUserFilters() - Error on collecting user data");
            }
            if (!requestSent) {
                // request to server was not sent for some reason
                // notify user about the error
                Toast.makeText(
                        getActivity().getApplicationContext(),
                        "Could not update preferences :-( Try later, please!",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only the max rent field is checked. The four type checkbox states are passed to
     * isMaxRentValid, so the allowed rent range may depend on which types are selected. Returning
     * false stops updateUserFilters from sending anything.
     */
    private boolean checkPreferences(EditText maxRentView, boolean checkedRoom, boolean checkedApartment, boolean checkedCottage, boolean checkedMixed) {
        Log.i(TAG, "checkPreferences()");
        View focusView = null;
        boolean isInfoValid = true;

        // Check MAX RENT
        // An empty max rent field reads as 0. It is then rejected by the emptiness test below and
        // gets the minimum-value message. A number too long for an int counts as too high.
        int rent = UtilityFormFieldsChecker.parseRent(maxRentView.getText().toString());
        if (maxRentView.getText().toString().isEmpty() ||
                !UtilityFormFieldsChecker.isMaxRentValid(rent, checkedRoom, checkedApartment, checkedCottage, checkedMixed)) {
            // Only a rent above MAX_RENT_MAX_VALUE gets the too-high message. Any other invalid
            // value, including an empty field, gets the minimum-value message.
            if (rent > UtilityFormFieldsChecker.MAX_RENT_MAX_VALUE) {
                maxRentView.setError(getString(R.string.max_rent_max_value_error));
            } else {
                maxRentView.setError(getString(R.string.max_rent_min_value_error));
            }
            focusView = maxRentView;
            isInfoValid = false;
        }

        // focusView is set whenever isInfoValid becomes false, so the first invalid field gets
        // focus.
        if (!isInfoValid && focusView != null) {
            // There was an error; focus the first form field with an error.
            focusView.requestFocus();
        }
        return isInfoValid;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The item is found only if one of the inflated menus defines it; when it is absent,
        // nothing changes.
        MenuItem settingsItem = menu.findItem(R.id.action_settings);
        if (settingsItem != null) {
            // hide the settings item on this screen
            settingsItem.setVisible(false);
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Inflates the layout, binds each widget to its field, shows a summary built from the stored
     * daily_alerts value, and then loads the saved filters into the widgets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_user_preferences,
                container, false);

        // Set up UI components
        mApartmentCheck = (CheckBox) rootView
                .findViewById(R.id.profile_additional_info_pets);
        mRoomCheck = (CheckBox) rootView
                .findViewById(R.id.profile_additional_info_references);
        mCottageCheck = (CheckBox) rootView
                .findViewById(R.id.profile_additional_info_smoker);
        mMixedCheck = (CheckBox) rootView
                .findViewById(R.id.profile_additional_info_employment);
        mInCityCheck = (CheckBox) rootView
                .findViewById(R.id.inCityCheckboxPref);
        mCloseCityCheck = (CheckBox) rootView
                .findViewById(R.id.closeCityCheckboxPref);
        mFarCityCheck = (CheckBox) rootView
                .findViewById(R.id.farCityCheckboxPref);
        mVeryFarCityCheck = (CheckBox) rootView
                .findViewById(R.id.veryFarCityCheckboxPref);
        mShortTemCheck = (CheckBox) rootView
                .findViewById(R.id.shortTermCheckboxPref);

        mOptOutNoRentInformationCheck = (CheckBox) rootView
                .findViewById(R.id.optOutNoRentInformationCheckboxPref);
        mOptOutNoPhotosCheck = (CheckBox) rootView
                .findViewById(R.id.optOutNoPhotosCheckboxPref);

        mMaxRent = (EditText) rootView
                .findViewById(R.id.input_maxrent);
        mMinRent = (EditText) rootView
                .findViewById(R.id.input_minrent);
        mMinSize = (EditText) rootView
                .findViewById(R.id.input_min_size);
        mMinRooms = (EditText) rootView
                .findViewById(R.id.input_min_rooms);

        // update control text about preferences
        TextView currentPreferences = (TextView) rootView.findViewById(R.id.currentPreferences);
        // The currentPreferences format string receives the stored daily_alerts value.
        // onHttpResponse refreshes that value after each successful update.
        currentPreferences.setText(String.format(getActivity().getString(R.string.currentPreferences), mPrefManager.getString("daily_alerts")));

        // Must come after all the findViewById calls, because initPreferences sets the state of
        // these bound widgets.
        initPreferences(rootView);
        return rootView;
    }

    private void showProgressDialog() {
        // Running on the UI thread lets the dialog be built there whichever thread calls this.
        // Each call replaces the _progress reference with a new dialog.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                _progress = new ProgressDialog(getActivity());
                _progress.setMessage("Updating Preferences...");
                _progress.setCancelable(false);
                _progress.show();
            }
        });
    }

    private Fragment getSelf() {
        return this;
    }

    /**
     * Collects the preferences entered in the form as request parameters.
     * @return the collected pairs, or null if max rent is lower than min rent
     */
    private List<NameValuePair> savePreferences() {
        Log.i(TAG, "savePreferences()");
        // The comparison uses BigInteger so digit strings of any length compare without int
        // overflow. For example, max "500" and min "800" compare to -1, the error is shown, and
        // null is returned. The check runs only when both fields are filled.
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();

        // check if MAX rent is lower than MIN rent
        // return null if the case
        if (!mMinRent.getText().toString().isEmpty()
                && !mMaxRent.getText().toString().isEmpty()
                && (new BigInteger(mMaxRent.getText().toString()).compareTo(
                new BigInteger(mMinRent.getText().toString())) < 0)) {
            mMaxRent.setError(getString(R.string.max_rent_lower_min_rent));
            mMaxRent.requestFocus();
            pairs = null;
        } else {

            // The alert flags and the email and phone values come from stored preferences, not
            // from the form, so they are sent unchanged.
            pairs.add(new BasicNameValuePair("receive_push_alerts", mPrefManager
                    .getString("receive_push_alerts")));
            pairs.add(new BasicNameValuePair("receive_emails", mPrefManager
                    .getString("receive_emails")));

            // A checked box is sent as "on" and an unchecked one as an empty string.
            // initPreferences reads them back by testing for emptiness, so any non-empty stored
            // value shows as checked.
            pairs.add(new BasicNameValuePair("wants_apartment",
                    mApartmentCheck.isChecked() ? "on" : ""));
            pairs.add(new BasicNameValuePair("wants_room", mRoomCheck
                    .isChecked() ? "on" : ""));
            pairs.add(new BasicNameValuePair("wants_cottage", mCottageCheck
                    .isChecked() ? "on" : ""));
            pairs.add(new BasicNameValuePair("wants_mixed", mMixedCheck
                    .isChecked() ? "on" : ""));

            pairs.add(new BasicNameValuePair("wants_zone_1", mInCityCheck
                    .isChecked() ? "on" : ""));
            pairs.add(new BasicNameValuePair("wants_zone_2", mCloseCityCheck
                    .isChecked() ? "on" : ""));
            pairs.add(new BasicNameValuePair("wants_zone_3", mFarCityCheck
                    .isChecked() ? "on" : ""));
            pairs.add(new BasicNameValuePair("wants_zone_4",
                    mVeryFarCityCheck.isChecked() ? "on" : ""));

            pairs.add(new BasicNameValuePair("wants_short_term",
                    mShortTemCheck.isChecked() ? "on" : ""));

            pairs.add(new BasicNameValuePair("wants_only_with_photos",
                    mOptOutNoPhotosCheck.isChecked() ? "on" : ""));
            pairs.add(new BasicNameValuePair("wants_only_with_rent_info",
                    mOptOutNoRentInformationCheck.isChecked() ? "on" : ""));

            // An empty number field is sent as "ALL". initPreferences leaves a field blank when
            // its stored value is "ALL", so an empty field stays empty after saving and reloading.
            pairs.add(new BasicNameValuePair("max_rent", mMaxRent.getText().toString().isEmpty() ? "ALL" : mMaxRent.getText().toString()));
            pairs.add(new BasicNameValuePair("min_rent", mMinRent.getText().toString().isEmpty() ? "ALL" : mMinRent.getText().toString()));
            pairs.add(new BasicNameValuePair("min_size", mMinSize.getText().toString().isEmpty() ? "ALL" : mMinSize.getText().toString()));
            pairs.add(new BasicNameValuePair("min_rooms", mMinRooms.getText().toString().isEmpty() ? "ALL" : mMinRooms.getText().toString()));

            pairs.add(new BasicNameValuePair("email", mPrefManager
                    .getString("email")));

            pairs.add(new BasicNameValuePair("phone_number",
                    mPrefManager.getString("phone_number")));

            // tag to indicate which version we are currently using
            pairs.add(new BasicNameValuePair("app_version_greater_than_1_6", "on"));
        }
        return pairs;
    }

    /**
     * Method checks if the E-mail provided is valid (is in "xyz@abc.xxx" format)
     *
     * @param email String containing an E-mail
     * @return true if the E-mail is in the correct format
     */
    public static boolean isEmailValid(String email) {
        // Delegates the format check to UtilityFormFieldsChecker.
        return UtilityFormFieldsChecker.isEmailValid(email);
    }

    /**
     * Fills the widgets only when an "email" preference exists. Otherwise every box and field
     * keeps its layout default.
     */
    private void initPreferences(View rootView) {
        Log.i(TAG, "initPreferences()");
        Log.i(TAG, "initPreferences() - wantsapartment: " + mPrefManager.getString("wants_apartment").isEmpty());
        if (mPrefManager.containsPref("email")) {
            Log.d(TAG, "initPreferences() - user already logged in");

            // check if we need to initially set "receive_push_alerts" value
            if (!mPrefManager.containsPref("receive_push_alerts")) {
                // property does not exist yet: if the user has "receive_emails" on,
                // turn "receive_push_alerts" on as well
                Log.d(TAG, "initPreferences() - PUSH NOTIFICATIONS PROPERTY DID NOT EXIST");
                // If receive_emails is empty, receive_push_alerts stays absent and this check runs
                // again the next time the view is created. Once it is set to "on", the check is
                // skipped.
                if (!mPrefManager.getString("receive_emails").isEmpty()) {
                    Log.d(TAG, "initPreferences() - EMAIL NOTIFICATIONS ON - Set push notifications ON");
                    mPrefManager.setPref("receive_push_alerts", "on");
                }
            }

            mApartmentCheck.setChecked(!mPrefManager
                    .getString("wants_apartment").isEmpty());
            mRoomCheck.setChecked(!mPrefManager.getString("wants_room")
                    .isEmpty());
            mCottageCheck.setChecked(!mPrefManager.getString("wants_cottage")
                    .isEmpty());
            mMixedCheck.setChecked(!mPrefManager.getString("wants_mixed")
                    .isEmpty());

            mInCityCheck.setChecked(!mPrefManager.getString("wants_zone_1")
                    .isEmpty());
            mCloseCityCheck.setChecked(!mPrefManager.getString("wants_zone_2")
                    .isEmpty());
            mFarCityCheck.setChecked(!mPrefManager.getString("wants_zone_3")
                    .isEmpty());
            mVeryFarCityCheck.setChecked(!mPrefManager
                    .getString("wants_zone_4").isEmpty());

            mShortTemCheck.setChecked(!mPrefManager
                    .getString("wants_short_term").isEmpty());

            mOptOutNoRentInformationCheck.setChecked(!mPrefManager
                    .getString("wants_only_with_rent_info").isEmpty());
            mOptOutNoPhotosCheck.setChecked(!mPrefManager
                    .getString("wants_only_with_photos").isEmpty());

            // "ALL" marks an unset limit and leaves the field empty; any other stored string is
            // shown as it is.
            if (!mPrefManager.getString("max_rent").equals("ALL")) {
                mMaxRent.setText(mPrefManager.getString("max_rent"));
            }
            if (!mPrefManager.getString("min_rent").equals("ALL")) {
                mMinRent.setText(mPrefManager.getString("min_rent"));
            }
            if (!mPrefManager.getString("min_size").equals("ALL")) {
                mMinSize.setText(mPrefManager.getString("min_size"));
            }
            if (!mPrefManager.getString("min_rooms").equals("ALL")) {
                mMinRooms.setText(mPrefManager.getString("min_rooms"));
            }
        } else {
            Log.w(TAG, "onCreate() - No shared preferences");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created here so the preferences are ready before onCreateView runs.
        mPrefManager = new PrefsManager(getActivity());
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the activity, so a host that does not implement the
            // interface fails as soon as the fragment attaches.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment does not keep a reference to the activity after it detaches.
        mListener = null;
    }

    @Override
    public void onHttpResponse(CustomHttpResponse customHttpResponse) {
        Log.i(TAG, "onHttpResponse()");
        hideProgressDialog();
        if (customHttpResponse != null) {
            Log.d(TAG,
                    "onHttpResponse() - StatusLine: "
                            + customHttpResponse.getStatus());
            Log.d(TAG,
                    "onHttpResponse() - Response: "
                            + customHttpResponse.getContent());
            if (customHttpResponse.getStatus().getStatusCode() == HttpStatus.SC_OK) {
                // update successful
                try {
                    JSONObject obj = new JSONObject(customHttpResponse.getContent());
                    mPrefManager.setPref("daily_alerts", obj.getString("daily_alerts"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Persists the submitted pairs. None of them is named daily_alerts, so the value
                // just stored is not overwritten.
                managePreferences();
                // track event Updated Preferences on Mixpanel
                mixpanelTracker = ((MixpanelEventsTracker) (getActivity())).retreiveMixpanelTracker();
                mixpanelTracker.track("Updated Preferences");
                mixpanelTracker.incrementPeopleProperty("Updated Preferences");
                mixpanelTracker.updatePeopleProperties();

                mListener.onUserPreferencesUpdated(mPrefManager.getString("daily_alerts"));

            } else {
                // error with the update
                Log.w(TAG,
                        "onHttpResponse() - Not OK: "
                                + customHttpResponse.getStatus()
                                .getReasonPhrase());
                Toast.makeText(
                        getActivity().getApplicationContext(),
                        customHttpResponse.getStatus().getReasonPhrase(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The reference is cleared only when the dialog was showing; a dialog that is not showing
     * keeps its reference until it is replaced.
     */
    private void hideProgressDialog() {
        if (_progress != null) {
            if (_progress.isShowing()) {
                _progress.dismiss();
                _progress = null;
            }
        }
    }

    @Override
    public void onNoHttpResponse() {
        // Hides the dialog only. No toast is shown and nothing is saved.
        hideProgressDialog();
    }

    /**
     * Writes each submitted pair under its own name, so the stored keys match the ones
     * initPreferences reads, with values "on", an empty string, "ALL" or the typed number. The
     * user id is only logged.
     */
    private void managePreferences() {
        Log.i(TAG, "managePreferences() - ");
        String userID = mPrefManager.getString("user_id");
        Log.d(TAG, "managePreferences() - userId: " + userID);
        for (NameValuePair currentPair : pairs) {
            Log.d(TAG,
                    "managePreferences() - Name: " + currentPair.getName()
                            + " Value: " + currentPair.getValue());
            mPrefManager.setPref(currentPair.getName(), currentPair.getValue());
        }
    }

    /**
     * This interface must be implemented by activities that contain this fragment to allow an
     * interaction in this fragment to be communicated to the activity and potentially other fragments
     * contained in that activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the stored daily_alerts string after a successful update. onFragmentInteraction
         * is not called by this fragment.
         */
        public void onUserPreferencesUpdated(String daily_status);
        public void onFragmentInteraction(Uri uri);
    }

}
