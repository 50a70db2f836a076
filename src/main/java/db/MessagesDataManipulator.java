/*
 * Keeps messages in one SQLite table keyed by online_id, through an OpenHelper that creates the
 * table when the database is first opened. open() has to run before any query or write, since
 * every method goes through the db field it sets, and close() closes the helper's database.
 * Inserts and updates both build their columns with entry(), so they write the same three values,
 * and update and delete match rows by online_id. The reads return plain strings: rows as title and
 * date maps, the largest date, or every key.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The stored messages: each with its online_id, the date it was modified (seconds since the epoch)
 * and its text. Open before use and close after.
 */
public class MessagesDataManipulator {
    private static final String DATABASE_NAME = "messages.db";
    private static final String TABLE = "messages";
    private final OpenHelper openHelper;
    /**
     * Set by open(); every query and write uses it.
     */
    private SQLiteDatabase db;

    public MessagesDataManipulator(Context context) {
        openHelper = new OpenHelper(context);
    }

    public void open() {
        db = openHelper.getWritableDatabase();
    }

    public void close() {
        openHelper.close();
    }

    /** Rows with "title" (the message) and "date" (its seconds), newest first. */
    public ArrayList<HashMap<String, String>> getMessagesInfo() {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        // date_modified has INTEGER affinity, so the numeric strings stored through entry() sort
        // as numbers: 1700000200 comes before 1700000100.
        Cursor cursor = db.query(TABLE, new String[]{"message", "date_modified"}, null, null, null, null, "date_modified DESC");
        while (cursor.moveToNext()) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("title", cursor.getString(0));
            map.put("date", cursor.getString(1));
            list.add(map);
        }
        cursor.close();
        return list;
    }

    /** The newest stored date, or null when nothing is stored. */
    public String getEntryDate() {
        Cursor cursor = db.rawQuery("SELECT MAX(date_modified) FROM " + TABLE, null);
        // On an empty table MAX still returns one row holding NULL, so moveToFirst succeeds and
        // the null comes from getString.
        String date = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return date;
    }

    public ArrayList<String> getMessagesIds() {
        ArrayList<String> ids = new ArrayList<String>();
        Cursor cursor = db.query(TABLE, new String[]{"online_id"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
        }
        cursor.close();
        return ids;
    }

    public void createEntry(String onlineId, String dateModified, String message) {
        // online_id is the primary key, so inserting an id that is already stored adds no row;
        // insert then returns -1, and that result is not used here.
        db.insert(TABLE, null, entry(onlineId, dateModified, message));
    }

    public void updateEntry(String onlineId, String dateModified, String message) {
        // online_id is also written into the values, but with the same value it is matched on;
        // when no row matches, nothing changes.
        db.update(TABLE, entry(onlineId, dateModified, message), "online_id = ?", new String[]{onlineId});
    }

    public void deleteEntry(String onlineId) {
        db.delete(TABLE, "online_id = ?", new String[]{onlineId});
    }

    private static ContentValues entry(String onlineId, String dateModified, String message) {
        ContentValues values = new ContentValues();
        values.put("online_id", onlineId);
        values.put("date_modified", dateModified);
        values.put("message", message);
        return values;
    }

    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            // Version 1; onUpgrade runs only when this number is raised.
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (online_id TEXT PRIMARY KEY, date_modified INTEGER, message TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
