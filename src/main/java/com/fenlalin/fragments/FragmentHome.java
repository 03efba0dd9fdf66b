/*
 * Shows the home screen, with four action buttons that pass taps to the host activity through
 * OnHomeListener and a subscription status area whose contents depend on PrefsManager's expiry
 * state. onAttach casts the host to OnHomeListener and MixpanelEventsTracker and creates the
 * PrefsManager, so it must run before onCreateView reads preferences. Tapping renew sends the
 * stored user id through HttpClient with this fragment as listener. onHttpResponse stores the
 * returned expiry date, and the private two-argument onRenewSubscription reports the outcome,
 * rebuilding the status views on success.
 */
package com.fenlalin.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHome extends Fragment implements HttpClientListener{
    /**
     * Set as the action bar title each time the fragment starts.
     */
    private static final String mTitle = "Easy Rental";
    private static final String TAG = FragmentHome.class.getSimpleName();
    /**
     * Assigned in onAttach and cleared in onDetach; every button handler calls through it.
     */
    OnHomeListener mCallback;
    View mChangeRentalApplicationButton;
    View mChangePreferencesButton;
    View mShowTipsButton;
    View mChangeProfileButton;
    View mChangePersonalInfoButton;
    private PrefsManager mPrefManager;
    View mRenewSubscriptionButton;
    private MixpanelTracker mixpanelTracker;
    /**
     * The inflated root is kept so setSubscriptionStatusComponents can look up its views again
     * after a renewal.
     */
    private View view;

    // Container Activity must implement this interface
    public interface OnHomeListener {
        public void onChangeRentalApplicationClick();
        public void onChangePreferencesClick();
        public void onChangeProfileClick();
        public void onShowTipsClick();
        public void onChangeNotificationsClick();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.fragment_home, container, false);
        Log.i(TAG,"onCreate() - ");

        // Each click listener's parameter is also named view and hides the field, so the root is
        // captured under a separate final name for the keyboard hider.
        final View rootView = view;

        mChangeRentalApplicationButton = view.findViewById(R.id.changeRentalApplication);
        mChangeRentalApplicationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                (new KeyboardHider()).hideKeyboard(rootView, getActivity());
                mCallback.onChangeRentalApplicationClick();
            }
        });

        mChangePreferencesButton = view.findViewById(R.id.changePreferences);
        mChangePreferencesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.onChangePreferencesClick();
            }
        });
        mShowTipsButton = view.findViewById(R.id.showTips);
        mShowTipsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.onShowTipsClick();
            }
        });
        // This field holds the notifications button and dispatches onChangeNotificationsClick.
        mChangePersonalInfoButton = view.findViewById(R.id.changeNotifications);
        mChangePersonalInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.onChangeNotificationsClick();
            }
        });

        // Must come after all four buttons are looked up, because the method sets their
        // visibility.
        setSubscriptionStatusComponents();

        return view;
    }

    /**
     * Asks PrefsManager for the expiry state on every call, so calling it again after a renewal
     * swaps which controls are visible.
     */
    private void setSubscriptionStatusComponents(){
        TextView subscriptionStatusTextView = (TextView) view.findViewById(R.id.subscriptionStatusTextView);

        mRenewSubscriptionButton = view.findViewById(R.id.renewSubscription);
        mRenewSubscriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRenewSubscription();
            }
        });

        // Example: expired gives the text "Account disabled" with only the renew button shown; not
        // expired hides renew and shows the four action buttons.
        boolean isSubscriptionExpired = mPrefManager.isSubscriptionExpired();
        if (isSubscriptionExpired){

            subscriptionStatusTextView.setText("Account disabled");
            mRenewSubscriptionButton.setVisibility(View.VISIBLE);
            mChangePreferencesButton.setVisibility(View.GONE);
            mChangeRentalApplicationButton.setVisibility(View.GONE);
            mShowTipsButton.setVisibility(View.GONE);
            mChangePersonalInfoButton.setVisibility(View.GONE);
        } else {
            subscriptionStatusTextView.setText(R.string.subscription_active);
            mRenewSubscriptionButton.setVisibility(View.GONE);
            mChangePreferencesButton.setVisibility(View.VISIBLE);
            mChangeRentalApplicationButton.setVisibility(View.VISIBLE);
            mShowTipsButton.setVisibility(View.VISIBLE);
            mChangePersonalInfoButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created here so it exists before onCreateView calls setSubscriptionStatusComponents.
        mPrefManager = new PrefsManager(getActivity());

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnHomeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHomeListener");
        }
        // The host must also implement MixpanelEventsTracker; unlike the cast above, a failure
        // here is not rewrapped with a message.
        mixpanelTracker = ((MixpanelEventsTracker) getActivity()).retreiveMixpanelTracker();
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart() - ");
        super.onStart();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mTitle);
        FlurryAgent.onPageView();
        // The event name is the class tag joined directly to the text, giving
        // "FragmentHomeonStart()".
        FlurryAgent.logEvent(TAG + "onStart()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity once the fragment is detached.
        mCallback = null;
    }

    /**
     * Sends a single user_id pair to a URL that also carries the id as its last path segment
     * followed by a slash. The reply arrives later through onHttpResponse. If a
     * NoInternetConnectionException is thrown, the failure branch shows that exception's message
     * as a toast.
     */
    public void onRenewSubscription() {
        try {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            String userBackendId = mPrefManager.getString("user_id");

            pairs.add(new BasicNameValuePair("user_id", userBackendId));

            String renewRequestUrl = "https://backend.example/accounts/extend_subscription/" +
                    userBackendId + "/";

            HttpClient httpClient = new HttpClient((HttpClientListener) this, renewRequestUrl,
                    getActivity());

            httpClient.execute(pairs);
        } catch (NoInternetConnectionException ex) {
            onRenewSubscription(false, ex.getMessage());
        }
    }

    @Override
    public void onHttpResponse(CustomHttpResponse httpResponse) {
        Log.i(TAG, "onHttpResponse() - StatusLine: " + httpResponse.getStatus() + " Phrase: "
                    + httpResponse.getStatus().getReasonPhrase());

        try {
            // The status code is not checked: any body that parses as JSON and has a
            // subscription_expires_date string counts as success. A non-JSON body or a missing key
            // throws JSONException and leads to the failure toast.
            JSONObject obj = new JSONObject(httpResponse.getContent());
            // The date string is stored exactly as the server sent it.
            mPrefManager.setPref("subscription_expires_date", obj.getString("subscription_expires_date"));
            onRenewSubscription(true, "Account activated!");

        } catch (JSONException ex) {
            ex.printStackTrace();
            FlurryAgent.onError(TAG + ":onHttpResponse()", ex.getMessage(), ex);
            onRenewSubscription(false, "Could not activate account.");
        }
    }

    @Override
    public void onNoHttpResponse() {
    }

    /**
     * Both outcomes show the given message as a short toast. Only success records the "Renew"
     * event, increments the "Renewed" people property and updates the expiry flag and views.
     */
    private void onRenewSubscription(boolean isSuccess, String message) {
        if (isSuccess) {
            mixpanelTracker.track("Renew");
            mixpanelTracker.incrementPeopleProperty("Renewed");
            mRenewSubscriptionButton.setVisibility(View.GONE);
            Toast.makeText(getActivity().getApplicationContext(), message,
                    Toast.LENGTH_SHORT).show();
            // Written before the refresh below, which asks PrefsManager again for the expiry state
            // that decides which buttons to show.
            mPrefManager.setPref("is_subscription_expired", "False");

            setSubscriptionStatusComponents();
            // MainActivity offers no menu while expired; have it built again now.
            getActivity().invalidateOptionsMenu();

        } else {
            Toast.makeText(getActivity().getApplicationContext(), message,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
