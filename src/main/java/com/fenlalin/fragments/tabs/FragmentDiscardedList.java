/*
 * Shows the offers whose status is DISCARDED through FragmentLayoutList's list, loading rows and
 * receiving DatabaseManager change events for that single status. Registration in onStart and
 * removal in onStop must stay paired so the manager does not keep calling a stopped fragment.
 */
package com.fenlalin.fragments.tabs;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fenlalin.database.DatabaseManager;
import com.fenlalin.notifications.Notification;
import com.fenlalin.notifications.NotificationStatus;

import java.util.ArrayList;

public class FragmentDiscardedList extends FragmentLayoutList{

    /**
     * Used by getOffersList and by addListener/removeListener alike, so a change here moves both
     * the query and the subscription.
     */
    private final NotificationStatus status = NotificationStatus.DISCARDED;
    private final String TAG = FragmentDiscardedList.class.getSimpleName();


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
        // The cursor is consumed and closed by extractDataFromCursor.
        Cursor cursor = dbManager.getOfferByStatus( status );
        return super.extractDataFromCursor(cursor);
    }

}
