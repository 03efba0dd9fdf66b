/*
 * Shows notification, vibration and sound switches filled from stored preferences. When the update
 * menu action is chosen, it posts the switch states and the user's stored search filters to a
 * per-user account-update endpoint. onAttach creates the PrefsManager and binds the host as
 * listener before onCreateView reads preferences into the switches. updateUserFilters keeps the
 * sent list in the shared pairs field, and onHttpResponse writes that same list back into
 * preferences after a 200 reply, so the field must hold it until the reply arrives. Vibration and
 * sound are only saved locally on each click.
 */
package com.fenlalin.fragments.signup_funnel;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Switch;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSettings extends Fragment implements HttpClientListener
{
    /**
     * Used both as the log tag and as the prefix of the Flurry event name logged in onStart.
     */
    private static final String TAG = FragmentSettings.class.getSimpleName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Set as the action bar title in onStart each time the fragment starts.
     */
    private static final String mTitle = "Settings";

    private PrefsManager mPrefManager;
    /**
     * Created on the UI thread by showProgressDialog, then dismissed and cleared by
     * hideProgressDialog when a response arrives.
     */
    private ProgressDialog _progress;
    private MixpanelTracker mixpanelTracker;

    private View rootView;
    private String mParam1;
    private String mParam2;

    /**
     * Bound in onCreateView; savePreferences reads the push and email switches into the request,
     * while vibration and sound are stored only on the device.
     */
    Switch mPushNotificationsSwitch, mEmailNotificationsSwitch, mVibrationSwitch, mSoundSwitch;

    /**
     * Holds the list last built by updateUserFilters; managePreferences iterates it after a
     * successful reply.
     */
    List<NameValuePair> pairs;

    /**
     * Set in onAttach and cleared in onDetach, so null means the fragment has left its activity.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Arguments go through the Bundle so they survive fragment re-creation; onCreate reads them
     * back.
     */
    public static FragmentSettings newInstance(String param1, String param2)
    {
        FragmentSettings fragment = new FragmentSettings();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        Log.i(TAG, "onCreateOptionsMenu() - ");
        // Clearing first drops items the activity already added, so only the update menu shows on
        // this screen.
        menu.clear();
        inflater.inflate(R.menu.menu_update, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // The settings item may not be in the current menu, so it is hidden only when found.
        MenuItem settingsItem = menu.findItem(R.id.action_settings);

        if(settingsItem != null)
        {
            settingsItem.setVisible(false);
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Log.i(TAG, "onOptionsItemSelected() - ");
        switch(item.getItemId())
        {
            // The only item handled here; the update's result is reported later through
            // onHttpResponse.
            case R.id.action_update:
            {
                Log.i(TAG, "onOptionsItemSelected() - Update menu clicked");
                updateUserFilters();
                return true;
            }

            default:
            {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(getArguments() != null)
        {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Without this call, the framework does not invoke this fragment's menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        mPushNotificationsSwitch = (Switch)rootView.findViewById(R.id.receivePushNotifications);
        mEmailNotificationsSwitch = (Switch)rootView.findViewById(R.id.receiveEmailNotifications);

        mVibrationSwitch = (Switch)rootView.findViewById(R.id.vibrationSwitch);
        // Depends on mPrefManager, which onAttach creates before onCreateView runs.
        boolean vibrationActivated = mPrefManager.isVibrationActivated();
        mVibrationSwitch.setChecked(vibrationActivated);
        mVibrationSwitch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Log.d(TAG, "onSwitchClicked() - vibrationSwitch");
                Switch vibrationSwitch = (Switch)view;
                // Read inside the click handler, isChecked already holds the toggled state, so the
                // stored value matches what the user sees.
                mPrefManager.setVibrationMode(vibrationSwitch.isChecked());
            }
        });

        mSoundSwitch = (Switch)rootView.findViewById(R.id.soundSwitch);
        boolean soundActivated = mPrefManager.isSoundActivated();
        mSoundSwitch.setChecked(soundActivated);
        mSoundSwitch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Log.d(TAG, "onSwitchClicked() - soundSwitch");
                Switch soundSwitch = (Switch)view;
                mPrefManager.setSoundMode(soundSwitch.isChecked());
            }
        });

        // Must run after the push and email switches are found above, since it sets their checked
        // state.
        initPreferences(rootView);

        return rootView;
    }

    private void initPreferences(View viewParent)
    {
        Log.i(TAG, "initPreferences() - MaxRent: " + mPrefManager.getString("max_rent"));

        // A stored email marks a signed-up user; without it the push and email switches keep their
        // layout defaults.
        if(mPrefManager.containsPref("email"))
        {
            Log.d(TAG, "initPreferences() - user already logged in");
            // Push follows email when no push value is stored. For example, receive_emails "True"
            // and no push key stores "on", so the push switch starts checked; an empty email value
            // leaves push unset.
            if(!mPrefManager.containsPref("receive_push_alerts"))
            {
                Log.d(TAG, "initPreferences() - PUSH NOTIFICATIONS PROPERTY DID NOT EXIST");
                if(!mPrefManager.getString("receive_emails").isEmpty())
                {
                    Log.d(TAG, "initPreferences() - EMAIL NOTIFICATIONS ON - Set push notifications ON");
                    mPrefManager.setPref("receive_push_alerts", "on");
                }
            }

            // Booleans are stored as strings where any non-empty value means on, matching
            // savePreferences, which sends "True" or "".
            mPushNotificationsSwitch.setChecked(!mPrefManager.getString("receive_push_alerts").isEmpty());
            mEmailNotificationsSwitch.setChecked(!mPrefManager.getString("receive_emails").isEmpty());
        }
        else
            Log.w(TAG, "onCreate() - No shared preferences");
    }

    private void updateUserFilters()
    {
        Log.i(TAG, "updateUserFilters()");

        // Assigned to the field rather than a local because managePreferences reads the same list
        // when the reply comes back.
        pairs = savePreferences();

        if(pairs == null)
        {
            Log.e(TAG, "updateUserFilters() - Error with Pairs");
            return;
        }

        // Any path that does not reach execute leaves this false and ends in the generic failure
        // toast. For example, an empty user_id logs an error and then shows that toast.
        boolean requestSent = false;

        if(pairs != null)
        {
            String userId = mPrefManager.getString("user_id");
            Log.d(TAG, "updateUserFilters() - userId: " + userId);

            // The user id is appended as a path segment, so an empty id stops the request here.
            if(!userId.isEmpty())
            {
                String finalUrl = "https://api.housing-app.example/accounts/update/" + userId + "/";
                Log.d(TAG, "updateUserFilters() - finalUrl: " + finalUrl);

                try
                {
                    HttpClient httpClient = new HttpClient((HttpClientListener)getSelf(), finalUrl, getActivity());
                    // Shown before execute so hideProgressDialog in onHttpResponse has a dialog to
                    // close; it is built via runOnUiThread.
                    showProgressDialog();
                    httpClient.execute(pairs);
                    requestSent = true;
                }
                catch (NoInternetConnectionException connectionException)
                {
                    // After this toast requestSent is still false, so the generic failure toast
                    // follows it.
                    Toast.makeText(getActivity().getApplicationContext(), connectionException.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            else
                Log.e(TAG, "updateUserFilters() - userId is empty");
        }
        else
            Log.w(TAG, "updateUserFilters() - Error on collecting user data");

        if(!requestSent)
        {
            Toast.makeText(getActivity().getApplicationContext(), "Could not update settings :-( Try later, please!",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns this as a Fragment; updateUserFilters casts it to HttpClientListener for the
     * HttpClient constructor.
     */
    private Fragment getSelf()
    {
        return this;
    }

    /**
     * Builds the request body: the two switch states, then stored profile and filter values copied
     * unchanged from preferences. Nothing is written to preferences here; managePreferences stores
     * these pairs only after a successful reply. It returns a new, non-null list on each call.
     */
    private List<NameValuePair> savePreferences()
    {
        Log.i(TAG, "savePreferences()");

        List<NameValuePair> collectedPairs = new ArrayList<>();

        // A checked switch sends "True" and an unchecked one sends an empty string, the same
        // non-empty-means-on encoding that initPreferences reads.
        collectedPairs.add(new BasicNameValuePair("receive_push_alerts", mPushNotificationsSwitch.isChecked() == true ? "True" : ""));
        collectedPairs.add(new BasicNameValuePair("receive_emails", mEmailNotificationsSwitch.isChecked() == true ? "True" : ""));

        /**
         * Email
         */
        collectedPairs.add(new BasicNameValuePair("email", mPrefManager.getString("email")));

        /**
         * Phone number
         */
        collectedPairs.add(new BasicNameValuePair("phone_number", mPrefManager.getString("phone_number")));
        // A fixed flag sent with each update, whatever the preferences hold.
        collectedPairs.add(new BasicNameValuePair("app_version_greater_than_1_6", "on"));

        /**
         * Housing categories
         */
        collectedPairs.add(new BasicNameValuePair("wants_apartment", mPrefManager.getString("wants_apartment")));
        collectedPairs.add(new BasicNameValuePair("wants_room", mPrefManager.getString("wants_room")));
        collectedPairs.add(new BasicNameValuePair("wants_cottage", mPrefManager.getString("wants_cottage")));
        collectedPairs.add(new BasicNameValuePair("wants_mixed", mPrefManager.getString("wants_mixed")));

        /**
         * Wants zones 1-4
         */
        collectedPairs.add(new BasicNameValuePair("wants_zone_1", mPrefManager.getString("wants_zone_1")));
        collectedPairs.add(new BasicNameValuePair("wants_zone_2", mPrefManager.getString("wants_zone_2")));
        collectedPairs.add(new BasicNameValuePair("wants_zone_3", mPrefManager.getString("wants_zone_3")));
        collectedPairs.add(new BasicNameValuePair("wants_zone_4", mPrefManager.getString("wants_zone_4")));

        /**
         * Wants short term
         */
        collectedPairs.add(new BasicNameValuePair("wants_short_term", mPrefManager.getString("wants_short_term")));

        /**
         * Wants only with photos
         */
        collectedPairs.add(new BasicNameValuePair("wants_only_with_photos", mPrefManager.getString("wants_only_with_photos")));

        /**
         * Wants only with rent info
         */
        collectedPairs.add(new BasicNameValuePair("wants_only_with_rent_info", mPrefManager.getString("wants_only_with_rent_info")));

        /**
         * User filters for rent, size and rooms
         */
        collectedPairs.add(new BasicNameValuePair("max_rent", mPrefManager.getString("max_rent")));
        collectedPairs.add(new BasicNameValuePair("min_rent", mPrefManager.getString("min_rent")));
        collectedPairs.add(new BasicNameValuePair("min_size", mPrefManager.getString("min_size")));
        collectedPairs.add(new BasicNameValuePair("min_rooms", mPrefManager.getString("min_rooms")));

        // Logs every name and value, including email and phone number.
        for(NameValuePair currentPair : collectedPairs)
            Log.i(TAG, "savePreferences() - Name: " + currentPair.getName() + " Value: " + currentPair.getValue());

        return collectedPairs;
    }

    @Override
    public void onHttpResponse(final CustomHttpResponse customHttpResponse)
    {
        Log.i(TAG, "onHttpResponse()");
        // Dismissed before the status check, so the dialog closes on success and on error alike;
        // for a null response this is the only effect.
        hideProgressDialog();
        if (customHttpResponse != null)
        {
            Log.d(TAG, "onHttpResponse() - StatusLine: " + customHttpResponse.getStatus());
            Log.d(TAG, "onHttpResponse() - Response: " + customHttpResponse.getContent());

            // Any status other than 200 counts as failure. For example, 201 or 204 shows the
            // reason phrase and skips saving.
            if(customHttpResponse.getStatus().getStatusCode() != HttpStatus.SC_OK)
            {
                Log.w(TAG, "onHttpResponse() - Not OK: " + customHttpResponse.getStatus().getReasonPhrase());
                // The reply can arrive after the fragment detached, so the activity is checked
                // before the toast is shown.
                if (getActivity() != null)
                    Toast.makeText(getActivity().getApplicationContext(), customHttpResponse.getStatus().getReasonPhrase(),
                            Toast.LENGTH_SHORT).show();
            }
            else
            {
                // Grab the daily_alerts value and save it in the user's prefs
                try
                {
                    final JSONObject obj = new JSONObject(customHttpResponse.getContent());
                    // Stored before the pairs. If the body is not JSON or lacks the key, the stack
                    // trace is printed and the pairs are still saved.
                    mPrefManager.setPref("daily_alerts", obj.getString("daily_alerts"));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // The sent values are saved only after a 200 reply, so a failed update leaves the
                // previous preferences in place.
                managePreferences();

                // mListener is cleared in onDetach: a reply that arrives after the fragment left
                // its activity only stores the settings.
                if (mListener == null) {
                    return;
                }

                // The host activity must also implement MixpanelEventsTracker, or this cast
                // throws.
                mixpanelTracker = ((MixpanelEventsTracker) getActivity()).retreiveMixpanelTracker();
                mixpanelTracker.track("Updated Preferences");
                mixpanelTracker.incrementPeopleProperty("Updated Preferences");
                mixpanelTracker.updatePeopleProperties();

                mListener.onUserSettingsUpdated(getString(R.string.settingsUpdated));
            }
        }
    }

    /**
     * Overwrites each stored key with the value just sent. For example, receive_push_alerts
     * becomes "True" or "", which initPreferences reads the next time the view is created.
     */
    private void managePreferences()
    {
        Log.i(TAG, "managePreferences() - ");

        String userID = mPrefManager.getString("user_id");
        Log.d(TAG, "managePreferences() - userId: " + userID);

        for(NameValuePair currentPair : pairs)
        {
            Log.d(TAG, "managePreferences() - Name: " + currentPair.getName() + " Value: " + currentPair.getValue());
            mPrefManager.setPref(currentPair.getName(), currentPair.getValue());
        }
    }

    /**
     * Nothing is done when the client reports that no response came.
     */
    @Override
    public void onNoHttpResponse()
    {}

    private void showProgressDialog()
    {
        // The dialog is built and shown on the UI thread, so callers may be on any thread;
        // _progress is set only once the runnable runs.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                _progress = new ProgressDialog(FragmentSettings.this.getActivity());
                _progress.setMessage("Updating Filters...");
                _progress.setCancelable(false);
                _progress.show();
            }
        });
    }

    private void hideProgressDialog()
    {
        // Does nothing when no dialog exists or it is already closed; clearing the field lets the
        // next update create a new one.
        if(_progress != null && _progress.isShowing())
        {
            _progress.dismiss();
            _progress = null;
        }
    }

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);

        // Created here because onAttach runs before onCreateView and initPreferences, which both
        // read it.
        mPrefManager = new PrefsManager(getActivity());

        // A host without the interface fails at attach, before any request can be sent.
        if(context instanceof OnFragmentInteractionListener)
            mListener = (OnFragmentInteractionListener)context;
        else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onStart()
    {
        Log.i(TAG, "onStart() - ");
        super.onStart();

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(mTitle);

        // Each start counts as a page view and logs an event named from TAG followed by
        // "onStart()".
        FlurryAgent.onPageView();
        FlurryAgent.logEvent(TAG + "onStart()");
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Clearing the reference lets onHttpResponse detect a late reply and skip analytics and
        // the host callback.
        mListener = null;
    }

    public interface OnFragmentInteractionListener
    {
        /**
         * Called once per successful update with the localized settingsUpdated string.
         */
        void onUserSettingsUpdated(final String title);
    }
}
