/*
 * Inbox tab listing offers still NOT_OPENED; opening one in the base class's click handler moves
 * it to OPENED in the database. It subscribes to DatabaseManager for that status while started and
 * also owns the unlock dialog's lifetime: onPause dismisses a showing dialog and onStop drops the
 * reference, so the next locked-item click builds a fresh one. Its key listener only logs.
 */
package com.fenlalin.fragments.tabs;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.fenlalin.database.DatabaseManager;
import com.fenlalin.notifications.Notification;
import com.fenlalin.notifications.NotificationStatus;

import java.util.ArrayList;

public class FragmentInboxList extends FragmentLayoutList implements View.OnKeyListener {

    /**
     * Same value drives the query and the listener registration.
     */
    private final NotificationStatus status = NotificationStatus.NOT_OPENED;
    private final String TAG = FragmentInboxList.class.getSimpleName();


    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart()");
        DatabaseManager dbManager = DatabaseManager.getInstance(getActivity());
        dbManager.addListener(this, status);
    }

    @Override
    public void onResume() {
        super.onStart();
        Log.i(TAG, "onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause()");
        // Only a dialog that is still showing needs dismissing; clearing the field afterwards
        // keeps a dismissed dialog from being held across pauses.
        if(unlockDialog != null && unlockDialog.isShowing()){
            unlockDialog.dismiss();
            unlockDialog = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop()");
        DatabaseManager dbManager = DatabaseManager.getInstance(getActivity());
        dbManager.removeListener(this, status);
        unlockDialog = null;
    }

    @Override
    public ArrayList<Notification> getOffersList(Context context) {
        Log.i(TAG, "getOffersList() - ");
        DatabaseManager dbManager = DatabaseManager.getInstance(context);
        Cursor cursor = dbManager.getOfferByStatus(status);
        return super.extractDataFromCursor(cursor);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Log.i(TAG, "onKey() - KeyCode: "+keyCode);
        // False means the key is not consumed, so the event keeps going to any other handler.
        return false;
    }
}
