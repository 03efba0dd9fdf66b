/*
 * Shows the offers whose status is APPLIED in the shared list screen of FragmentLayoutList, using
 * one status value both to query the rows and to subscribe to DatabaseManager changes. The
 * subscription is added in onStart and removed in onStop, so listener callbacks only reach this
 * tab while it is started.
 */
package com.fenlalin.fragments.tabs;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fenlalin.database.DatabaseManager;
import com.fenlalin.notifications.Notification;
import com.fenlalin.notifications.NotificationStatus;

import java.util.ArrayList;

public class FragmentAppliedList extends FragmentLayoutList {

    /**
     * Query key and listener key in one field, so the rows loaded and the change events received
     * always concern the same status.
     */
    private final NotificationStatus status = NotificationStatus.APPLIED;
    private final String TAG = FragmentAppliedList.class.getSimpleName();


    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart()");
        DatabaseManager dbManager = DatabaseManager.getInstance( getActivity() );
        dbManager.addListener(this, status);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop()");
        DatabaseManager dbManager = DatabaseManager.getInstance( getActivity() );
        dbManager.removeListener(this, status );
    }

    @Override
    public ArrayList<Notification> getOffersList( Context context ) {
        Log.i(TAG, "getOffersList() - ");
        DatabaseManager dbManager = DatabaseManager.getInstance( context );
        // extractDataFromCursor closes this cursor; a null cursor turns into an empty list, not
        // null.
        Cursor  cursor = dbManager.getOfferByStatus( status );
        return super.extractDataFromCursor(cursor);
    }

}
