/*
 * Base list screen for offer notifications: onCreateView inflates a ListView, fills it through
 * getOffersList, which subclasses override to query one status, and wires item clicks. A click on
 * a locked item opens an unlock dialog whose button calls the host activity; a click on an item
 * with a URL marks a not-opened item as opened in the database, then shows it in an in-app web
 * view or an external browser. As a DbManagerOffersListener it receives added, removed, status and
 * unlock events and applies them to the adapter on the UI thread. onAttach must run first, since
 * it stores the activity, host callback and tracker the later steps use.
 */
package com.fenlalin.fragments.tabs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenlalin.MainActivity;
import com.fenlalin.database.DatabaseManager;
import com.fenlalin.database.DbManagerOffersListener;
import com.fenlalin.mobile.R;
import com.fenlalin.notifications.Notification;
import com.fenlalin.notifications.NotificationListAdapter;
import com.fenlalin.notifications.NotificationStatus;
import com.fenlalin.tracking.MixpanelEventsTracker;
import com.fenlalin.tracking.MixpanelTracker;
import com.fenlalin.utility.MixpanelHelper;
import com.fenlalin.utility.UtilityHelper;
import com.fenlalin.webview.WebViewCreator;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FragmentLayoutList#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentLayoutList extends Fragment  implements DbManagerOffersListener{

    /**
     * Host activity cast in onAttach and cleared in onDetach; the unlock dialog's button calls it,
     * so it is only usable while attached.
     */
    protected OnFragmentInteractionListener mListener;
    /**
     * Set in onAttach; every listener callback checks it for null before posting work to the UI
     * thread.
     */
    protected Activity activity;
    protected String mTitle = "Notifications";
    /**
     * Loaded in onCreateView and replaced in unlockAlerts; item clicks read the tapped row from
     * this list by position, not from the adapter.
     */
    ArrayList<Notification> availableNotifications;
    private View rootView;
    NotificationListAdapter listAdapter;
    /**
     * Created by showUnlockMenu; protected so a subclass can dismiss and clear it.
     */
    protected AlertDialog unlockDialog;

    /**
     * Fetched from the host in onAttach and handed to WebViewCreator.
     */
    private MixpanelTracker mixpanelTracker;



    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private final String TAG = FragmentLayoutList.class.getSimpleName();

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentLayoutList.
     */
    public static FragmentLayoutList newInstance(String param1, String param2) {
        FragmentLayoutList fragment = new FragmentLayoutList();
        // Arguments go in a Bundle because the system recreates fragments with the empty
        // constructor and restores only the arguments.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentLayoutList() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was built with the plain constructor, as the tab pager does for
        // every page.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart()");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop()");
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView() "+ getTag());
        Log.i(TAG, "onCreateView() - ");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

        // Lets the root view take focus in touch mode so it can receive key events.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        // Dispatches to the subclass's query for its own status; the base implementation returns
        // null.
        availableNotifications = getOffersList( getActivity() );

        //populate adapter
        listAdapter = new NotificationListAdapter(getActivity(),
                R.layout.fragment_notification_item, R.layout.fragment_notification_item_locked,
                availableNotifications);

        //Set as ListView in this Tab
        ListView listView = (ListView) rootView.findViewById(R.id.notificationsList);
        // Checks run in order: locked first, so a locked item never opens its URL; then items with
        // a non-empty URL; an item with neither does nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Get the offer for the position clicked
                Notification n = availableNotifications.get(position);
                Log.i(TAG, "onItemClick() - Position: "+position+" status: "+n.getStatus());


                if(n != null) {
                    Log.d(TAG, "onItemClick() - Title: "+n.getTitle()+" url: "+n.getUrl());

                    // Locked only when alert_locked is exactly the text "True", case included;
                    // null or any other value falls through to the URL branch.
                    if(n!=null && n.getAlert_locked()!=null && n.getAlert_locked().equals("True")){
                        Log.w(TAG, "onItemClick() - ALERT LOCKED");
                        showUnlockMenu();
                    }
                    else if (n.getUrl() != null && !n.getUrl().isEmpty()) {
                        //update status
                        if(n.getStatus() == NotificationStatus.NOT_OPENED) {
                            Log.d(TAG, "onItemClick() - Update status in DB");
                            NotificationStatus oldStatus = n.getStatus();
                            n.setStatus(NotificationStatus.OPENED);
                            DatabaseManager dbManager = DatabaseManager.getInstance(getActivity());
                            dbManager.addNotificationWithUpsert(n,oldStatus);

                        }
                        else{
                            Log.d(TAG, "onItemClick() - Already Openned");
                        }
                        //make "view" url call
                        showWebviewInDialog(n);

                    }
                }
                else{
                    Log.w(TAG, "onItemClick() - Notification is NULL: ");
                }
            }
        });
        listView.setAdapter(listAdapter);
        return rootView;
    }

    /**
     * Builds and shows the dialog on the UI thread through the stored activity, so it works even
     * if called off that thread; its single button forwards to the host's onUnlockClicked.
     */
    private void showUnlockMenu(){

        Log.i(TAG, "showUnlockMenu() - ");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // FragmentInboxList dismisses it when the tab pauses.
                unlockDialog =  new AlertDialog.Builder(activity)
                        .setTitle(R.string.unlock_title)
                        .setMessage(R.string.unlock_message)
                        .setPositiveButton(R.string.unlock_ok_button, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("FragmentInboxList", "showUnlockMenu() - Learn More clicked");
                                //connect with fragment notifications
                                mListener.onUnlockClicked();
                            }

                        })

                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });


    }

    /**
     * The viewer depends on the URL: UtilityHelper.isStandardAlertUrl picks the in-app
     * WebViewCreator, whose cast needs the host to be a MainActivity, otherwise the system
     * browser.
     */
    private void showWebviewInDialog(Notification notification) {
        Log.i(TAG, "showWebviewInDialog() - UrltoLoad: "+notification.getUrl());
        if( UtilityHelper.isStandardAlertUrl( notification.getUrl() ) ) {
            Log.d(TAG, "showWebviewInDialog() - AlertType supported by Webview");
            new WebViewCreator((MainActivity)getActivity(), notification,mixpanelTracker).create();
        }
        else{
            Log.d(TAG, "showWebviewInDialog() - AlertType NOT supported, launch browser");
            launchBrowser(notification.getUrl());
        }
    }

    /**
     * Reports the view to Mixpanel through a new MixpanelTracker built for this call, then hands
     * the URL to whatever app handles ACTION_VIEW.
     */
    private void launchBrowser(String url){
        Log.i(TAG, "launchBrowser() - UrltoLoad: "+url);
        //Mixpanel
        MixpanelHelper.reportSeePropertyToMixPanel(url,new MixpanelTracker(getActivity()));
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    /**
     * Builds one Notification per row, in cursor order, reading columns by name, then closes the
     * cursor; a null cursor gives an empty list. Example: a cursor with 3 rows yields a list of 3
     * with the first row at index 0.
     */
    protected ArrayList<Notification> extractDataFromCursor( Cursor cursor) {

        ArrayList<Notification> result = new ArrayList<Notification>();

        //cursor result
        if (cursor != null ) {
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
            // body is skipped and an empty list returned.
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {

                // Status is stored as an int and mapped with NotificationStatus.from; every other
                // field, alert_locked included, is read as a string.
                Notification notification = new Notification(cursor.getString(cursor.getColumnIndex("offerID")),
                        cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getString(cursor.getColumnIndex("url")),
                        cursor.getString(cursor.getColumnIndex("price")),
                        cursor.getString(cursor.getColumnIndex("area")),
                        cursor.getString(cursor.getColumnIndex("rooms")),
                        cursor.getString(cursor.getColumnIndex("photos")),
                        NotificationStatus.from(cursor.getInt(cursor.getColumnIndex("status"))),
                        cursor.getString(cursor.getColumnIndex("published")),
                        cursor.getString(cursor.getColumnIndex("size")),
                        cursor.getString(cursor.getColumnIndex("applied_date")),
                        cursor.getString(cursor.getColumnIndex("category")),
                        cursor.getString(cursor.getColumnIndex("alert_locked"))
                );
                Log.i(TAG, "extractDataFromCursor() - Notification: "+notification.getTitle()+" ALERT_LOCKED: "+notification.getAlert_locked() );

                result.add(notification);
                cursor.moveToNext();
            }
            // Closed here, so callers must not use the cursor after passing it in.
            cursor.close();
        }
        else{
            Log.w(TAG, "extractDataFromCursor() - Cursor is NULL!!!" );
        }

        Log.d(TAG, "extractDataFromCursor() - Results: " + result.size());
        return result;

    }

    // overridden by subclasses
    public ArrayList<Notification> getOffersList( Context c){
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i(TAG, "onAttach() "+ getTag());
        this.activity = activity;
        // Fails at attach time with a message naming the host if it lacks the callback interface.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        // The host must also implement MixpanelEventsTracker, or this cast throws.
        mixpanelTracker = ((MixpanelEventsTracker)getActivity()).retreiveMixpanelTracker();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "onDetach() "+ getTag());
        // Released so the detached fragment holds no reference to the host's callback.
        mListener = null;
    }

    @Override
    public void offerAdded(final Notification n) {
        Log.i(TAG, "offerAdded() - Title: "+n.getTitle()+" locked?: "+n.getAlert_locked());
        // Without a stored activity the event is only logged and the list is left as is.
        if(activity == null){
            Log.e(TAG, "offerAdded() - getActivity() is NULL!");
        }
        else {
            // Adapter changes are posted with runOnUiThread because list views may only be changed
            // on the UI thread; it runs at once when already on that thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //update from list
                    listAdapter.addOfferToList(n);
                    listAdapter.notifyDataSetChanged();
                }
            });
        }
    }


    @Override
    public void offerRemoved(final Notification n) {
        Log.i(TAG, "offerRemoved() - Title: "+n.getTitle());
        if(activity == null){
            Log.e(TAG, "offerRemoved() - getActivity() is NULL!");
        }
        else{
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The list is redrawn only when the adapter reports that it actually removed
                    // the item.
                    if(listAdapter.removeOfferFromList(n)) {
                        Log.d(TAG, "offerRemoved() - Item removed");
                        listAdapter.notifyDataSetChanged();
                    }
                    else{
                        Log.w(TAG, "offerRemoved() - Offer NOT removed");
                    }
                }
             });
        }
    }

    @Override
    public void offerStatusUpdate(final Notification n) {
        Log.i(TAG, "offerStatusUpdate() - Title: "+n.getTitle()+" status: "+n.getStatus());
        Log.d(TAG, "offerStatusUpdate() - availableNotifications: "+availableNotifications);
        if(activity == null){
            Log.e(TAG, "offerStatusUpdate() - getActivity() is NULL!");
        }
        else{
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only redraws: nothing is added or removed here, so a status change is shown
                    // only if this list already holds the item, as judged by Notification.equals.
                    if(availableNotifications.contains(n)) {
                        Log.d(TAG, "offerStatusUpdate() - Item is available");
                        listAdapter.notifyDataSetChanged();
                    }
                    else{
                        Log.e(TAG, "offerStatusUpdate() - SYNC ERROR" );
                    }
                }
            });
        }
    }

    @Override
    public void unlockAlerts() {
        Log.i(TAG, "unlockAlerts() ");
        if(activity == null){
            Log.e(TAG, "unlockAlerts() - getActivity() is NULL!");
        }
        else{
            //refresh list
            availableNotifications = getOffersList( activity );
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listAdapter.updateAllData(availableNotifications);
                    listAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onUnlockClicked();
    }
}
