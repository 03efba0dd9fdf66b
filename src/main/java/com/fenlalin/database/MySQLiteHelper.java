/*
 * Holds the schema of the offers and messages tables as column-name constants that DatabaseManager
 * reuses in its queries, and lets SQLiteOpenHelper create or migrate the database file. A fresh
 * install runs onCreate, which builds both tables directly in their version 5 shape. An older file
 * instead goes through onUpgrade, which collects the SQL for each version step after the stored
 * one and runs it in order. open hands back a writable database, or null when opening fails.
 */
package com.fenlalin.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class MySQLiteHelper extends SQLiteOpenHelper {

    public static final String TABLE_OFFERS = "offers";
    public static final String TABLE_MESSAGES = "messages";

    public static final String COLUMN_FILE_OFFER_ID = "offerID";
    public static final String COLUMN_FILE_MESSAGE_ID = "messageID";
    public static final String COLUMN_FILE_MESSAGE = "message";

    public static final String COLUMN_FILE_TITLE = "title";
    public static final String COLUMN_FILE_RENT = "price";
    public static final String COLUMN_FILE_URL = "url";
    public static final String COLUMN_FILE_ROOMS = "rooms";
    public static final String COLUMN_FILE_AREA = "area";
    public static final String COLUMN_FILE_PHOTOS = "photos";
    public static final String COLUMN_FILE_DATE = "published";
    public static final String COLUMN_FILE_STATUS = "status";
    public static final String COLUMN_FILE_SIZE = "size";
    public static final String COLUMN_FILE_APPLIED_DATE = "applied_date";
    public static final String COLUMN_FILE_CATEGORY = "category";
    public static final String COLUMN_FILE_ALERT_LOCKED = "alert_locked";


    /**
     * Passed as the projection by DatabaseManager.existFile.
     */
    public static final String[] allFilesColumns = new String[]{
            COLUMN_FILE_OFFER_ID,
            COLUMN_FILE_TITLE,
            COLUMN_FILE_RENT,
            COLUMN_FILE_URL,
            COLUMN_FILE_ROOMS,
            COLUMN_FILE_AREA,
            COLUMN_FILE_PHOTOS,
            COLUMN_FILE_DATE,
            COLUMN_FILE_STATUS,
            COLUMN_FILE_SIZE,
            COLUMN_FILE_APPLIED_DATE,
            COLUMN_FILE_MESSAGE_ID,
            COLUMN_FILE_MESSAGE,
            COLUMN_FILE_CATEGORY,
            COLUMN_FILE_ALERT_LOCKED
    };


    private static final String TAG = MySQLiteHelper.class.getSimpleName();
    /**
     * Static, so every helper instance shares, and overwrites, the last handle returned by open.
     */
    private static SQLiteDatabase mDataBase;
    // Database Version
    private static final int DATABASE_VERSION = 5;

    // Database Name
    private static final String DATABASE_NAME = "ApparmentOffers.db";

    private static final String DB_PATH = "com.fenlalin.easyrental/";

    // Database creation sql statement

    private static final String DATABASE_CREATE_OFFERS = "CREATE TABLE " + TABLE_OFFERS + " (" + COLUMN_FILE_OFFER_ID + " integer primary key autoincrement, " +
            COLUMN_FILE_TITLE + " text, " +
            COLUMN_FILE_RENT + " text, " +
            COLUMN_FILE_URL + " text, " +
            COLUMN_FILE_ROOMS + " text, " +
            COLUMN_FILE_AREA + " text, " +
            COLUMN_FILE_PHOTOS + " text, " +
            COLUMN_FILE_DATE + " text, " +
            COLUMN_FILE_STATUS + " integer, " +
            COLUMN_FILE_SIZE + " text, " +
            COLUMN_FILE_APPLIED_DATE + " text, " +
            COLUMN_FILE_CATEGORY + " text, " +
            COLUMN_FILE_ALERT_LOCKED + " text " +
            ");";

    /**
     * Matches the table that the version 3 and 4 upgrade steps build, so fresh and upgraded
     * databases end up with the same messages columns.
     */
    private static final String DATABASE_CREATE_MESSAGES = "CREATE TABLE " + TABLE_MESSAGES + " (" + COLUMN_FILE_MESSAGE_ID + " integer primary key autoincrement, " +
            COLUMN_FILE_TITLE + " text, " +
            COLUMN_FILE_MESSAGE + " text, " +
            COLUMN_FILE_URL + " text, " +
            COLUMN_FILE_STATUS + " integer " +
            ");";


    public MySQLiteHelper(Context context) {
        // A bare name keeps the database in the app's private databases folder.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }


    /**
     * Runs only when the database file has no schema yet. It creates the full current schema, so
     * none of the upgrade steps run afterwards for a new install.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        if (database == null) {
            Log.e(TAG, " onCreate() - Database: NULL");
        } else {
            Log.i(TAG, " onCreate() - Creating database: Version: " + database.getVersion());

            database.execSQL("PRAGMA foreign_keys = ON;");
            database.execSQL(DATABASE_CREATE_OFFERS);
            database.execSQL(DATABASE_CREATE_MESSAGES);


        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, " onUpgrade() - OldVersion:  " + oldVersion + " New Version: " + newVersion);
        ArrayList<String> upgrades = new ArrayList<String>();
        if (newVersion > oldVersion) {
            upgrades = upgradeDB(oldVersion, newVersion);
        }

        if (upgrades != null && !upgrades.isEmpty()) {
            for (String upgrade : upgrades) {
                Log.d(TAG, "onUpgrade() - Upgrade:  " + upgrade);
                db.execSQL(upgrade);
            }
        }

    }

    /**
     * Example: oldversion 2 and newVersion 5 visit steps 3, 4 and 5 and return four statements:
     * create messages, create messages if missing, then the two column additions.
     */
    private ArrayList<String> upgradeDB(int oldversion, int newVersion) {
        Log.i(TAG, "upgradeDB() - " + oldversion);
        ArrayList<String> upgrades = new ArrayList<String>();
        for (int i = oldversion + 1; i <= newVersion; ++i) {
            upgrades.addAll(upgradeTableColumns(i));
        }

        return upgrades;
    }

    /**
     * Returns the statements that move the schema from version minus one to version. Versions
     * without a case, such as 1 or anything above 5, give an empty list and log a warning.
     */
    private ArrayList<String> upgradeTableColumns(int version) {
        Log.d(TAG, "upgradeTableColumns() - " + version);
        String upgradeCommand = null;
        ArrayList<String> upgrades = new ArrayList<String>();
        switch (version) {
            case 2:// From 1 To 2
                upgradeCommand = "ALTER TABLE " + TABLE_OFFERS + " ADD COLUMN " + COLUMN_FILE_APPLIED_DATE + " TEXT";
                upgrades.add(upgradeCommand);
                break;
            case 3:// From 2 To 3
                upgradeCommand = "CREATE TABLE " + TABLE_MESSAGES + " (" + COLUMN_FILE_MESSAGE_ID + " integer primary key autoincrement, " +
                        COLUMN_FILE_TITLE + " text, " +
                        COLUMN_FILE_MESSAGE + " text, " +
                        COLUMN_FILE_URL + " text, " +
                        COLUMN_FILE_STATUS + " integer " +
                        ");";
                upgrades.add(upgradeCommand);
                break;
            // IF NOT EXISTS makes this step do nothing when step 3 has already made the table, as
            // in an upgrade from 2 to 5.
            case 4:
                upgradeCommand = "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGES + " (" + COLUMN_FILE_MESSAGE_ID + " integer primary key autoincrement, " +
                        COLUMN_FILE_TITLE + " text, " +
                        COLUMN_FILE_MESSAGE + " text, " +
                        COLUMN_FILE_URL + " text, " +
                        COLUMN_FILE_STATUS + " integer " +
                        ");";
                upgrades.add(upgradeCommand);
                break;
            // Each ALTER TABLE adds one column, so two statements are needed; existing rows get
            // NULL in both columns.
            case 5://From 4 to 5. We add the category and alert_locked columns
                Log.d(TAG, "upgradeTableColumns() - Adding Category column");
                upgradeCommand = "ALTER TABLE " + TABLE_OFFERS + " ADD COLUMN " + COLUMN_FILE_CATEGORY + " TEXT";
                upgrades.add(upgradeCommand);
                upgradeCommand = "ALTER TABLE " + TABLE_OFFERS + " ADD COLUMN " + COLUMN_FILE_ALERT_LOCKED + " TEXT";
                upgrades.add(upgradeCommand);
                break;
        }

        // Only the last command built in the step is logged; for step 5 that is the alert_locked
        // statement.
        if (upgradeCommand != null) {
            Log.d(TAG, "upgradeTableColumns() - Command: " + upgradeCommand);
        } else {
            Log.w(TAG, "upgradeTableColumns() - Command is NULL");
        }
        return upgrades;

    }

    /**
     * Any exception, not just SQLException, is caught and turned into a null return, which
     * DatabaseManager stores as its database handle.
     */
    public SQLiteDatabase open() throws SQLException {
        Log.d(TAG, "open() - ");
        try {

            mDataBase = this.getWritableDatabase();

        } catch (Exception ex) {
            mDataBase = null;
            ex.printStackTrace();
            FlurryAgent.onError(TAG + ":open()", ex.getMessage(), ex);
        }

        return mDataBase;

    }

}
