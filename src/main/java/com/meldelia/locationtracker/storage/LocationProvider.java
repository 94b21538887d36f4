/*
 * Exposes one SQLite table of tracked locations through a content provider, addressing the whole
 * table at .../location or one row at .../location/<id>. onCreate opens the database through
 * DatabaseHelper, which creates the table and its indexes on first use and drops and rebuilds them
 * when the version changes. The synchronized insert, query, update and delete methods share that
 * single connection and notify observers of the URI they touched. Static helpers build insert
 * values and read columns from cursors, caching column positions in static fields shared by all
 * callers.
 */
package com.meldelia.locationtracker.storage;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * ContentProvider to store the locations in DB and retrieve when needed
 */
public class LocationProvider extends ContentProvider {

    //content provider
    static final String PROVIDER_NAME = "com.meldelia.provider.Location";
    static final String URL = "content://" + PROVIDER_NAME + "/location";
    public static final Uri CONTENT_URI = Uri.parse(URL);

    //columns
    public static final String _ID = "_id";
    public static final String ADDRESS = "address";
    public static final String LATITUDE = "lat";
    public static final String LONGITUDE = "lng";
    public static final String TIME = "time";

    //local database
    static final String DATABASE_NAME = "Location";
    static final String TABLE_NAME = "location";
    static final int DATABASE_VERSION = 1;

    static final UriMatcher uriMatcher;
    private static HashMap<String, String> PROJECTION_MAP = new LinkedHashMap<>();
    private SQLiteDatabase db;

    //querying more efficiently
    private static int indexId = -1;
    /**
     * Each index starts at -1 and is set from the first cursor passed to its getter, then never
     * reset, so every later cursor must hold that column at the same position.
     */
    private static int indexAddress = -1;
    private static int indexLat = -1;
    private static int indexLng = -1;
    private static int indexTime = -1;

    /**
     * uriMatcher returns ELEMENTS for .../location and ELEMENT_ID for .../location/<digits>, since
     * # matches only numbers.
     */
    static final int ELEMENTS = 1;
    static final int ELEMENT_ID = 2;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PROVIDER_NAME, "location", ELEMENTS);
        uriMatcher.addURI(PROVIDER_NAME, "location/#", ELEMENT_ID);
        // Each column maps to itself, in table order, so a query without a projection keeps the
        // columns of "*".
        for (String column : new String[]{_ID, ADDRESS, LATITUDE, LONGITUDE, TIME}) {
            PROJECTION_MAP.put(column, column);
        }
    }

    //insert a new location
    public static Uri insert(ContentResolver resolver, String address, double latitude, double longitude, long time){
        // _id is left out so SQLite assigns it through AUTOINCREMENT.
        ContentValues values = new ContentValues();
        values.put(LocationProvider.ADDRESS, address);
        values.put(LocationProvider.LATITUDE, latitude);
        values.put(LocationProvider.LONGITUDE, longitude);
        values.put(LocationProvider.TIME, time);

        // Returns the row URI built by insert(Uri, ContentValues), for example .../location/42 for
        // row id 42.
        return resolver.insert(LocationProvider.CONTENT_URI, values);
    }

    //column's addressing functions
    public static long getID(Cursor c) {
        if(indexId < 0)
            indexId = c.getColumnIndexOrThrow(_ID);
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column,
        // such as a projection that leaves it out.
        return c.getLong(indexId);
    }

    public static String getAddress(Cursor c) {
        if(indexAddress < 0)
            indexAddress = c.getColumnIndexOrThrow(ADDRESS);
        return c.getString(indexAddress);
    }

    public static double getLatitude(Cursor c) {
        if(indexLat < 0)
            indexLat = c.getColumnIndexOrThrow(LATITUDE);
        return c.getDouble(indexLat);
    }

    public static double getLongitude(Cursor c) {
        if(indexLng < 0)
            indexLng = c.getColumnIndexOrThrow(LONGITUDE);
        return c.getDouble(indexLng);
    }

    public static long getTime(Cursor c) {
        if(indexTime < 0)
            indexTime = c.getColumnIndexOrThrow(TIME);
        return c.getLong(indexTime);
    }


    @Override
    public boolean onCreate() {
        Context context = getContext();
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        // The first getWritableDatabase call creates or upgrades the database. A true result tells
        // the system the provider loaded.
        db = dbHelper.getWritableDatabase();
        return (db != null);
    }

    @Override
    synchronized
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow raises SQLException on a constraint failure such as a missing lat.
        // AUTOINCREMENT ids start at 1, so the rowID > 0 test passes for each stored row.
        long rowID = db.insertOrThrow(TABLE_NAME, "", values);

        if (rowID > 0) {
            Uri _uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
            getContext().getContentResolver().notifyChange(_uri, null);
            return _uri;
        }

        throw new SQLException("Failed to add a record into " + uri);
    }

    @Override
    synchronized
    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE_NAME);

        switch (uriMatcher.match(uri)) {
            case ELEMENTS:
                // Only whole-table queries map projection names through PROJECTION_MAP; single-row
                // queries pass the projection unmapped.
                qb.setProjectionMap(PROJECTION_MAP);
                break;
            case ELEMENT_ID:
                // Path segments are "location" and the id, so index 1 is the id, already limited
                // to digits by the matcher; .../location/7 adds _id=7.
                qb.appendWhere(_ID + "=" + uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (sortOrder == null || sortOrder.equals("")){
            // Without a caller order, rows come oldest first, which the time index supports.
            sortOrder = TIME + " ASC";
        }
        Cursor c = qb.query(db, projection, selection, selectionArgs,
                null, null, sortOrder);

        // Watching the query URI lets the cursor hear notifyChange calls on it and its
        // descendants, so a whole-table cursor learns of an insert at .../location/42.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    synchronized
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;

        switch (uriMatcher.match(uri)) {
            case ELEMENTS:
                // A null selection deletes every row.
                count = db.delete(TABLE_NAME, selection, selectionArgs);
                break;
            case ELEMENT_ID:
                String id = uri.getPathSegments().get(1);
                // The caller's selection is wrapped in parentheses so an OR inside it stays bound
                // to the id test: id 7 with "time < ?" gives "_id = 7 AND (time < ?)".
                count = db.delete(TABLE_NAME, _ID + " = " + id +
                        (!TextUtils.isEmpty(selection) ? " AND (" +
                                selection + ')' : ""), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers are notified even when no row matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    synchronized
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int count = 0;

        switch (uriMatcher.match(uri)) {
            case ELEMENTS:
                count = db.update(TABLE_NAME, values,
                        selection, selectionArgs);
                break;
            case ELEMENT_ID:
                // Builds the same id-and-selection clause as delete.
                count = db.update(TABLE_NAME, values, _ID +
                        " = " + uri.getPathSegments().get(1) +
                        (!TextUtils.isEmpty(selection) ? " AND (" +
                                selection + ')' : ""), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri );
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String result;
        switch (uriMatcher.match(uri)) {
            // Get all location records
            case ELEMENTS:
                // getType returns these type strings exactly as written.
                result = "com.meldelia.android.cursor.dir/location";
                break;
            // Get a particular location
            case ELEMENT_ID:
                result = "com.meldelia.android.cursor.cursor.item/location";
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return result;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context){
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_DB_TABLE);
            // One index serves ordering by time; the other serves lookups on latitude and
            // longitude together.
            db.execSQL("CREATE INDEX indextime ON location (time);");
            db.execSQL("CREATE INDEX indexlocation ON location (lat, lng);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            // Upgrading drops the table, so all stored locations are lost before it is rebuilt.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * lat, lng and time are NOT NULL, so an insert missing any of them fails in insertOrThrow.
     */
    static final String CREATE_DB_TABLE =
            " CREATE TABLE " + TABLE_NAME +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "address TEXT, "+
                    "lat REAL NOT NULL, " +
                    "lng REAL NOT NULL, " +
                    "time INTEGER NOT NULL);";
}
