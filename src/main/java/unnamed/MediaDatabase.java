/*
 * SQLiteOpenHelper for one table at schema version 1. insertRecording stamps each row with the
 * current wall-clock time. queryRecordings maps every row to a HistoryItem, deriving the file name
 * from the path. renameRecording and deleteRecording select rows by exact path, so every row
 * sharing that path is changed or removed together. Each call opens the database itself through
 * getWritableDatabase or getReadableDatabase.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tw.renlano.bean.HistoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved recordings. Rows are found by file path; the files themselves are not touched here.
 */
public class MediaDatabase extends SQLiteOpenHelper {

    public static final String DB_NAME = "recordings.db";
    public static final String TABLE = "recordings";
    public static final String COL_ID = "_id";
    public static final String COL_TITLE = "title";
    public static final String COL_PATH = "path";
    /** In ms. */
    public static final String COL_DURATION = "duration";
    /** In ms since the epoch. */
    public static final String COL_DATE_ADDED = "date_added";

    public MediaDatabase(Context context) {
        // Passes a null cursor factory and version 1; onCreate runs only when the file does not
        // exist yet.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_TITLE + " TEXT, " + COL_PATH + " TEXT, " + COL_DURATION + " INTEGER, "
                + COL_DATE_ADDED + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * @return the row id, -1 on failure
     */
    public long insertRecording(String title, String path, long durationMs) {
        ContentValues cv = new ContentValues();
        cv.put(COL_TITLE, title);
        cv.put(COL_PATH, path);
        cv.put(COL_DURATION, durationMs);
        // The date comes from the clock at insert time, not from the file, and it drives the
        // newest-first order of queryRecordings.
        cv.put(COL_DATE_ADDED, System.currentTimeMillis());
        return getWritableDatabase().insert(TABLE, null, cv);
    }

    /**
     * @return all recordings, newest first
     */
    public List<HistoryItem> queryRecordings() {
        List<HistoryItem> items = new ArrayList<HistoryItem>();
        Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null,
                COL_DATE_ADDED + " DESC, " + COL_ID + " DESC");
        try {
            while (c.moveToNext()) {
                HistoryItem item = new HistoryItem();
                item.filePath = c.getString(c.getColumnIndexOrThrow(COL_PATH));
                item.displayName = c.getString(c.getColumnIndexOrThrow(COL_TITLE));
                // Stored as a long but narrowed to int, which holds up to about 24.8 days of
                // milliseconds before wrapping.
                item.duration = (int) c.getLong(c.getColumnIndexOrThrow(COL_DURATION));
                // Keeps the text after the last slash, so "/a/b/x.m4a" gives "x.m4a"; a path with
                // no slash gives lastIndexOf -1 and returns the whole path.
                item.fileName = item.filePath == null ? null
                        : item.filePath.substring(item.filePath.lastIndexOf('/') + 1);
                item.timestamp = c.getLong(c.getColumnIndexOrThrow(COL_DATE_ADDED));
                items.add(item);
            }
        } finally {
            // Closed in finally, so a missing column that makes getColumnIndexOrThrow throw still
            // frees the cursor.
            c.close();
        }
        return items;
    }

    /**
     * @return true if a row with oldPath was updated
     */
    public boolean renameRecording(String oldPath, String newTitle, String newPath) {
        ContentValues cv = new ContentValues();
        cv.put(COL_TITLE, newTitle);
        cv.put(COL_PATH, newPath);
        // Updates every row whose path equals oldPath; zero matches return false and change
        // nothing.
        return getWritableDatabase().update(TABLE, cv, COL_PATH + " = ?", new String[]{oldPath}) > 0;
    }

    /**
     * Removes the row only; deleting the file is the caller's job.
     *
     * @return true if a row was removed
     */
    public boolean deleteRecording(String path) {
        // Removes every row with exactly this path; the file on disk is left as it is.
        return getWritableDatabase().delete(TABLE, COL_PATH + " = ?", new String[]{path}) > 0;
    }
}
