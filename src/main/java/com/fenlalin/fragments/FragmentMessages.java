/*
 * Lists tips stored in the local database and opens a tip's URL in a web view when it is tapped.
 * onCreateView turns DatabaseManager's cursor into Message objects and gives that list to
 * MessageListAdapter. While the fragment is started it is registered as a
 * DbManagerMessagesListener, so messageAdded and messageReaded push changes into the adapter on
 * the UI thread. Tapping an unread tip that has a URL marks it read, upserts it into the database
 * and records analytics. onAttach requires the host to implement OnFragmentInteractionListener and
 * MixpanelEventsTracker.
 */
package com.fenlalin.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenlalin.database.DatabaseManager;
import com.fenlalin.database.DbManagerMessagesListener;
import com.fenlalin.messages.Message;
import com.fenlalin.messages.MessageListAdapter;
import com.fenlalin.mobile.R;
import com.fenlalin.tracking.MixpanelEventsTracker;
import com.fenlalin.tracking.MixpanelTracker;
import com.fenlalin.webview.WebViewCreator;

import java.util.AbstractMap;
import java.util.ArrayList;

public class FragmentMessages extends Fragment implements DbManagerMessagesListener {

    private OnFragmentInteractionListener mListener;
    /**
     * Set as the action bar title in onStart.
     */
    protected String mTitle = "Tips";
    private final String TAG = FragmentMessages.class.getSimpleName();
    /**
     * The click handler looks up the tapped tip by its position in this list.
     */
    ArrayList<Message> availableMessages;
    MessageListAdapter listAdapter;
    private MixpanelTracker mixpanelTracker;

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart()");

        ActionBar toolbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The support action bar can be absent, so the title is set only when one exists.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar()
                    .setTitle(mTitle);
        }

        DatabaseManager dbManager = DatabaseManager.getInstance(getActivity());
        // Paired with removeListener in onStop, so updates only reach the list while it is started.
        dbManager.addListener(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu){
        super.onPrepareOptionsMenu(menu);
        Log.i(TAG, "onPrepareOptionsMenu()");
        // Hides the settings item while this fragment is shown. This callback runs only because
        // onCreate calls setHasOptionsMenu(true).
        MenuItem settingsItem = menu.findItem(R.id.action_settings);

        if(settingsItem!= null) {
            settingsItem.setVisible(false);
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop()");
        DatabaseManager.getInstance(getActivity()).removeListener(this);
    }

    private View rootView;

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the fragment's onPrepareOptionsMenu is not invoked.
        setHasOptionsMenu(true);
        Log.i(TAG, "onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView() " + FragmentMessages.this.getTag());
        Log.i(TAG,"onCreateView() - ");

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_tips, container, false);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        // Loaded synchronously while the view is built; later changes arrive through the listener
        // callbacks.
        availableMessages = getMessagesList();

        //Set Adapter for messages list
        listAdapter = new MessageListAdapter(getActivity(), R.layout.fragment_message_item, availableMessages);

        ListView listView = (ListView) rootView.findViewById(R.id.messagesList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message message = availableMessages.get(position);

                Log.i(TAG,"onItemClick() - Position: " + position + " isRead(): " + message.isRead());

                if (message != null) {
                    Log.d(TAG,"onItemClick() - Title: " + message.getTitle() + " url: " + message.getUrl());

                    // Tips with no URL do nothing when tapped. They are not marked read or
                    // tracked. Message gives "-" for a URL stored as null.
                    if ((message.getUrl() == null) || (message.getUrl().isEmpty()) || (message.getUrl().equals("-"))){
                        return;
                    } else {
                        // Only the first open of a tip writes to the database; opening it again
                        // only logs and shows the page.
                        if (message.isRead() == false){
                            Log.d(TAG,"onItemClick() - Update status in DB");
                            message.Read();
                            // The Message is changed in memory first, so the upsert stores its
                            // read status.
                            DatabaseManager.getInstance(getActivity()).addMessageWithUpsert(message, true);
                        } else {
                            Log.d(TAG, "onItemClick() - Already Openned");
                        }
                        // Opens the page whether or not the tip was already read.
                        showWebviewInDialog(message);
                    }

                } else {
                    Log.w(TAG,"onItemClick() - Notification is NULL: ");
                }
            }
        });

        listView.setAdapter(listAdapter);

        return rootView;
    }

    /**
     * Creates a new WebViewCreator for each tap. It records the "Mobile Tip Opened" event with a
     * "Url" property and increments the people property of the same name, using the tracker set in
     * onAttach.
     */
    private void showWebviewInDialog(Message message) {
        Log.i(TAG,"showWebviewInDialog() - UrltoLoad: " + message.getUrl());
        WebViewCreator webViewCreator = new WebViewCreator(getActivity());
        webViewCreator.createSimpleWebview(message.getUrl());

        mixpanelTracker.track("Mobile Tip Opened", new AbstractMap.SimpleEntry("Url", message.getUrl()));
        mixpanelTracker.incrementPeopleProperty("Mobile Tip Opened");
    }

    /**
     * Walks the cursor from its first row until it passes the last, turning each row into a
     * Message from the messageID, title, message and url columns. A status above zero marks the
     * tip read: 0 gives unread, 1 gives read. An empty cursor is already after its last row, so it
     * yields an empty list. A null cursor also yields an empty list and logs a warning.
     */
    protected ArrayList<Message> extractDataFromCursor(Cursor cursor){

        ArrayList<Message> results = new ArrayList<>();

        if (cursor != null){
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Message message = new Message( cursor.getString(cursor.getColumnIndex("messageID")) ,
                        cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getString(cursor.getColumnIndex("message")) ,
                        cursor.getString(cursor.getColumnIndex("url")),
                        cursor.getInt(cursor.getColumnIndex("status")) > 0);
                results.add(message);

                cursor.moveToNext();
            }
            // The cursor is closed here, so callers must not use it afterwards.
            cursor.close();
        } else {
            Log.w(TAG, "extractDataFromCursor() - Cursor is NULL!!!");
        }

        Log.d(TAG, "extractDataFromCursor() - Results: " + results.size());
        return results;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i(TAG, "onAttach() " + FragmentMessages.this.getTag());

        try {
	            mListener = (OnFragmentInteractionListener) activity;
	         } catch (ClassCastException e) {
	             throw new ClassCastException(activity.toString()
	                     + " must implement OnFragmentInteractionListener");
	         }
        // Same requirement as the cast above: the host must also implement MixpanelEventsTracker.
        mixpanelTracker = ((MixpanelEventsTracker) getActivity()).retreiveMixpanelTracker();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "onDetach() " + FragmentMessages.this.getTag());
        mListener = null;
    }


    @Override
    public void messageAdded(final Message m) {
        Log.i(TAG, "messageAdded() - Title: " + m.getTitle());

        if(getActivity()== null) {
            Log.e(TAG, "getOffersList() - getActivity() is NULL!");
        } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is created in onCreateView, which runs before onStart
                        // registers this listener, so it exists when this callback arrives.
                        listAdapter.addMessageToList(m);
                        listAdapter.notifyDataSetChanged();
                    }
                });
            }
    }

    @Override
    public void messageReaded(final Message message) {
        Log.i(TAG, "offerRemoved() - Title: " + message.getTitle());

        if (getActivity() == null) {
            Log.e(TAG, "offerRemoved() - getActivity() is NULL!");
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The list is refreshed only when the adapter reports that it changed a
                    // matching item.
                    if (listAdapter.updateMessageFromList(message)) {
                        Log.d(TAG, "messageReaded() - Item updated");
                        listAdapter.notifyDataSetChanged();
                    } else {
                        Log.w(TAG, "messageReaded() - Message NOT updated");
                    }
                }
            });
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    private ArrayList<Message> getMessagesList() {
        Log.i(TAG, "getMessagesList() - ");

        // The shared DatabaseManager instance; extractDataFromCursor closes the cursor it returns.
        DatabaseManager dbManager = DatabaseManager.getInstance(getActivity());
        Cursor cursor = dbManager.getAllMessages();

        return extractDataFromCursor(cursor);
    }
}
