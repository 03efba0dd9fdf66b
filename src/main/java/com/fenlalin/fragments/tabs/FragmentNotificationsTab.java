/*
 * Hosts the three status lists, inbox, applied and discarded, as swipeable pages under a sliding
 * tab strip. onCreateView only inflates the layout; onStart sets the action bar title and builds a
 * new pager adapter and tab strip each time, so rootView must exist before onStart. Page fragments
 * are created by AppSectionsPagerAdapter through the child fragment manager and so live inside
 * this fragment. onCreate reports a visit to Mixpanel when the host supplies a tracker and reports
 * to Flurry when the tracker or activity is missing. While shown, the options menu is cleared and
 * the settings item hidden.
 */
package com.fenlalin.fragments.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.fenlalin.mobile.R;
import com.fenlalin.tracking.MixpanelEventsTracker;
import com.fenlalin.tracking.MixpanelTracker;
import com.fenlalin.view.SlidingTabLayout;

public class FragmentNotificationsTab extends Fragment implements ActionBar.TabListener{


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private final String TAG = FragmentNotificationsTab.class.getSimpleName();
    private AppSectionsPagerAdapter mAppSectionsPagerAdapter;
    /**
     * Also tells first start from later ones: null before the first setupActionBarAndTabs, so the
     * pager begins on page 0.
     */
    private ViewPager mViewPager;
    private FragmentTabHost mTabHost;
    /**
     * Rebuilt on every onStart; the pager and tab strip are bound to this instance.
     */
    private AppSectionsPagerAdapter adapter;
    private SlidingTabLayout tabs;
    protected String mTitle;

    private View rootView;

    private MixpanelTracker mixpanelTracker;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentNotificationsTab.
     */
    public static FragmentNotificationsTab newInstance(String param1, String param2) {
        FragmentNotificationsTab fragment = new FragmentNotificationsTab();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(TAG, "onCreateOptionsMenu() - ");
        // Removes every item already in the menu and adds none back.
        menu.clear();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.i(TAG, "onPrepareOptionsMenu()");
        // Null when the menu holds no settings item, for example after onCreateOptionsMenu cleared
        // it.
        MenuItem settingsItem = menu.findItem(R.id.action_settings);
        if (settingsItem != null) {
            settingsItem.setVisible(false);
            getActivity().invalidateOptionsMenu();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop()");
    }

    public FragmentNotificationsTab() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate()");
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Attach comes before create, so the activity is normally present here; when it is not,
        // the visit is reported to Flurry instead of tracked.
        if (getActivity() != null) {
            // The host must implement MixpanelEventsTracker or this cast throws
            // ClassCastException.
            mixpanelTracker = ((MixpanelEventsTracker) getActivity()).retreiveMixpanelTracker();
            if (mixpanelTracker==null) {
                Log.e(TAG, "onCreate() - mixpanelTracker is NULL");
                FlurryAgent.onError(TAG + ":" + "onCreate()", "onCreate()", "mixpanelTracker=null");
            } else {
                Log.e(TAG, "onCreate() - mixpanelTracker is OK");
                // Tracks the event and increments a people property of the same name once per
                // onCreate, so a recreated fragment counts another visit.
                mixpanelTracker.track("Visit Notifications");
                mixpanelTracker.incrementPeopleProperty("Visit Notifications");
            }
        }
        else{
            Log.e(TAG, "onCreate() - getActivity is NULL");
            FlurryAgent.onError(TAG + ":" + "onCreate()", "onCreate()", "getActivity()=null");
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart()");
        // Title is read from resources and applied on each start, not only on first creation.
        mTitle = getResources().getString(R.string.fragment_title_notifications);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mTitle);

        // setup tabs
        setupActionBarAndTabs();
    }

    /**
     * Order matters: the pager needs its adapter before setCurrentItem, and the tab strip is bound
     * last with setViewPager, after the adapter that supplies page titles is in place.
     */
    private void setupActionBarAndTabs(){
        Log.i(TAG, "setupActionBarAndTabs()");
        // Runs on every start: the tab chosen before a stop is chosen again on the new adapter.
        int selectedTab = mViewPager != null ? mViewPager.getCurrentItem() : 0;
        // FragmentPagerAdapter asks the child fragment manager for an existing page by tag before
        // calling getItem, so a fresh adapter can reuse pages that manager still holds.
        adapter = new AppSectionsPagerAdapter(getChildFragmentManager());

        Log.d(TAG, "setupActionBarAndTabs() - Setting adapter");
        mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
        mViewPager.setAdapter(adapter);
        // Example: if page 1, Applied, was showing before onStop, the rebuilt pager opens on page
        // 1 again.
        mViewPager.setCurrentItem(selectedTab);

        Log.d(TAG, "setupActionBarAndTabs() - Setting SlidingTab");
        tabs = (SlidingTabLayout) rootView.findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);

        Log.d(TAG, "setupActionBarAndTabs() - Setting Custom Color");
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Same white indicator for every position.
                return getResources().getColor(R.color.white_solid);
            }
        });

        Log.d(TAG, "setupActionBarAndTabs() - Setting ViewPager");
        tabs.setViewPager(mViewPager);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        rootView = inflater.inflate(R.layout.fragment_notifications_tab, container, false);

        return rootView;
    }



    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "onDetach()");
    }

    /**
     * Maps page indices 0 to 2 to the Inbox, Applied and Discarded lists; getCount, getItem and
     * getPageTitle must agree on those three indices.
     */
    public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {


        private static final CharSequence INBOX = "Inbox";
        private static final CharSequence APPLIED = "Applied";
        private static final CharSequence DISCARDED = "Discarded";

        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 2 return null; the pager only asks for positions below
            // getCount, which is 3.
            Fragment fragment = null;

            switch (position){
                case 0:
                    Log.i("FragmentNotificationTab", "creating FragmentInboxList");
                    // Each page gets a new instance with no arguments; the status it lists comes
                    // from the subclass itself.
                    fragment = new FragmentInboxList();
                    break;
                case 1:
                    Log.i("FragmentNotificationTab", "creating FragmentAppliedList");
                    fragment = new FragmentAppliedList();
                    break;
                case 2:
                    Log.i("FragmentNotificationTab", "creating FragmentDiscardedList");
                    fragment = new FragmentDiscardedList();
                    break;
            }
            return fragment;
        }
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0 to 2 get an empty title.
            CharSequence tabTitle = "";
            switch (position){
                case 0:
                    tabTitle =  INBOX;
                    break;
                case 1:
                    tabTitle =  APPLIED;
                    break;
                case 2:
                    tabTitle =  DISCARDED;
                    break;

            }

            return tabTitle;
        }

    }

    /**
     * Action bar tab callback: moves the pager to the chosen tab's position; the unselect and
     * reselect callbacks do nothing.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }
}
