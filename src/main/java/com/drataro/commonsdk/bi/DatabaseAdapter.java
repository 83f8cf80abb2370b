/*
 * Local SQLite store of the MBI events that could not be posted. Each row holds one event
 * envelope as JSON text, the key it was saved under (game id plus channel id) and the time it was
 * saved. WalleBIManager saves failed posts with addJSON, reads them back oldest first with
 * generateDataString, deletes the posted ones with cleanupEvents(lastId, key) and drops old rows
 * with cleanupEvents(time). Callers synchronize on the adapter.
 */
package com.drataro.commonsdk.bi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drataro.commonsdk.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DatabaseAdapter extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseAdapter";
    private static final String DATABASE_NAME = "walle_bi.db";
    private static final String TABLE = "events";
    private static final String KEY_DATA = "data";
    private static final String KEY_API_KEY = "api_key";
    private static final String KEY_CREATED_AT = "created_at";

    private static DatabaseAdapter sInstance;

    private DatabaseAdapter(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    public static synchronized DatabaseAdapter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseAdapter(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_DATA + " TEXT NOT NULL, " + KEY_API_KEY + " TEXT NOT NULL, "
                + KEY_CREATED_AT + " INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Saves one event under the key and returns how many events that key now holds, or -1 when
     * the row could not be written.
     */
    public int addJSON(JSONObject json, String apiKey) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_DATA, json.toString());
            values.put(KEY_API_KEY, apiKey);
            values.put(KEY_CREATED_AT, System.currentTimeMillis());
            if (db.insert(TABLE, null, values) < 0) {
                return -1;
            }
            return (int) countEvents(db, apiKey);
        } catch (Exception e) {
            LogUtils.e(TAG, "addJSON failed: " + e);
            return -1;
        }
    }

    /**
     * Reads up to limit of the key's oldest events and returns the id of the last one read, the
     * batch and the number of events in it; a batch of one is that event's envelope, a larger one
     * a JSON array of envelopes. Returns null when the key holds no events or the read fails.
     */
    public String[] generateDataString(String apiKey, int limit) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(TABLE, new String[]{"_id", KEY_DATA},
                    KEY_API_KEY + " = ?", new String[]{apiKey}, null, null, "_id ASC", String.valueOf(limit));
            JSONArray events = new JSONArray();
            String lastId = null;
            while (cursor.moveToNext()) {
                lastId = cursor.getString(0);
                events.put(new JSONObject(cursor.getString(1)));
            }
            if (lastId == null) {
                return null;
            }
            String data = events.length() == 1 ? events.getJSONObject(0).toString() : events.toString();
            return new String[]{lastId, data, String.valueOf(events.length())};
        } catch (Exception e) {
            LogUtils.e(TAG, "generateDataString failed: " + e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes the key's events up to and including lastId and returns how many it still holds, or
     * -1 when the delete fails.
     */
    public int cleanupEvents(String lastId, String apiKey) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(TABLE, "_id <= ? AND " + KEY_API_KEY + " = ?", new String[]{lastId, apiKey});
            return (int) countEvents(db, apiKey);
        } catch (Exception e) {
            LogUtils.e(TAG, "cleanupEvents failed: " + e);
            return -1;
        }
    }

    /**
     * Deletes every event saved before the given time, whatever its key.
     */
    public void cleanupEvents(long time) {
        try {
            getWritableDatabase().delete(TABLE, KEY_CREATED_AT + " < ?", new String[]{String.valueOf(time)});
        } catch (Exception e) {
            LogUtils.e(TAG, "cleanupEvents failed: " + e);
        }
    }

    private long countEvents(SQLiteDatabase db, String apiKey) {
        return DatabaseUtils.queryNumEntries(db, TABLE, KEY_API_KEY + " = ?", new String[]{apiKey});
    }
}
