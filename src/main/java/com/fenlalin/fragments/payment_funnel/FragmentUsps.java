/*
 * Shows the subscription pitch screen and sends the user's "get subscription" choice to the
 * hosting activity through OnFragmentInteractionListener. Both the layout button and the
 * action-bar menu item lead to the same onGetSubscriptionClicked call. onAttach requires the host
 * to implement the listener, and onDetach clears it again. Each onStart sets the action-bar title
 * and logs a page view to Flurry. It also asks the host, which must implement
 * MixpanelEventsTracker, for its tracker and records a "Visit Usps" event with it.
 */
package com.fenlalin.fragments.payment_funnel;

import android.app.Activity;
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
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.fenlalin.mobile.R;
import com.fenlalin.tracking.MixpanelEventsTracker;
import com.fenlalin.tracking.MixpanelTracker;

public class FragmentUsps extends Fragment {
    private static final String TAG = FragmentUsps.class.getSimpleName();
    private static final String mTitle = "Easy Rental";
    private Activity activity;


    private MixpanelTracker mixpanelTracker;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * The framework re-creates fragments through this public no-argument constructor, so any setup
     * must go through arguments and lifecycle methods.
     */
    public FragmentUsps() {
    }

    /**
     * The two strings go into the arguments Bundle so they survive re-creation, and onCreate
     * copies them back into mParam1 and mParam2.
     */
    public static FragmentUsps newInstance(String param1, String param2) {
        FragmentUsps fragment = new FragmentUsps();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the framework would not call onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(TAG, "onCreateOptionsMenu() - ");
        // Clearing first drops items that the activity or other fragments already added, so only
        // the subscription menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_get_subscription, menu);
    }

    @Override
    public void onPrepareOptionsMenu (Menu menu){
        super.onPrepareOptionsMenu(menu);
        // findItem returns null when the inflated menu has no settings item, so it is hidden only
        // when present.
        MenuItem settingsItem= menu.findItem(R.id.action_settings);
        if(settingsItem!=null){
            settingsItem.setVisible(false);
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "onOptionsItemSelected() - ");
        switch (item.getItemId()) {
            case R.id.action_get_subscription:
                Log.i(TAG, "onOptionsItemSelected() - action_get_subscription");
                // This is the same host callback the layout button triggers.
                mListener.onGetSubscriptionClicked();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_usps, container, false);

        Button getButton = (Button) rootView.findViewById(R.id.get_er_button);
        getButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mListener is null once onDetach has run, so a late click is only logged.
                        if (mListener!=null) {
                            Log.i(TAG, "OnClickListener() - Button clicked");
                            mListener.onGetSubscriptionClicked();
                        } else {
                            Log.e(TAG, "OnClickListener() - Button NULL");
                        }
                    }
                }
        );



        return rootView;

    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart() - ");
        super.onStart();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(mTitle);
        FlurryAgent.onPageView();
        FlurryAgent.logEvent(TAG + "onStart()");
        if (getActivity() != null) {
            // The cast throws ClassCastException if the host does not implement
            // MixpanelEventsTracker, and the event is tracked only when the returned tracker is
            // not null.
            mixpanelTracker = ((MixpanelEventsTracker) getActivity()).retreiveMixpanelTracker();
            if (mixpanelTracker == null) {
                Log.e(TAG, "onStart() - mixpanelTracker is NULL");
                FlurryAgent.onError(TAG + ":onCreate()", "onCreate()", "mixpanelTracker=null");
            } else {
                Log.e(TAG, "onStart() - mixpanelTracker is OK");
                mixpanelTracker.track("Visit Usps");
            }
        } else {
            Log.e(TAG, "onStart() - getActivity is NULL");
            FlurryAgent.onError(TAG + ":onCreate()", "onCreate()", "getActivity()=null");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener is rejected at attach time instead of failing later on a
        // click.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops the detached fragment from keeping the activity reachable.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onGetSubscriptionClicked();
    }

}
