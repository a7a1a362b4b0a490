/*
 * Keeps a local SQLite table of bookmarked video entries, mapping each ModelVideoList field to a
 * TEXT column keyed by an integer id. SQLiteOpenHelper opens the database on the first
 * getReadableDatabase or getWritableDatabase call, and builds the table through onCreate or
 * rebuilds it through onUpgrade. Saving, checking, listing and deleting bookmarks all go through
 * that helper, so callers need only a Context to build an instance.
 */
package com.lanvedor.video.status.downloader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanvedor.video.status.downloader.model.ModelVideoList;

import java.util.ArrayList;

public class Database extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 8;

    // Database Name
    private static final String DATABASE_NAME = "VideoStatusDb";

    /**
     * Single table; onUpgrade drops it by this name, so any version change wipes every saved
     * bookmark.
     */
    private static final String TABLE_BOOKMARK = "bookmark";

    // Common column names
    private static final String KEY_ID = "id";

    // Table Bookmark column names
    private static final String KEY_NAME = "name";
    private static final String KEY_IMAGE_URL = "imgurl";
    private static final String KEY_VIDEO_URL = "videourl";
    private static final String KEY_TAG = "tag";
    private static final String KEY_DOWNLOAD = "downloads";
    private static final String KEY_VIEW = "view";
    private static final String KEY_SHARE = "share";
    private static final String KEY_STATUS = "status";
    /**
     * Written as "1" on every insert, and checkFavourite filters on it.
     */
    private static final String KEY_IS_FAVOURITE = "is_fav";
    private static final String KEY_DATE_TIME = "datetime";


    // Creating Tables
    private static final String CREATE_TABLE_BOOKMARK = "CREATE TABLE "
            + TABLE_BOOKMARK + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_NAME + " TEXT,"+ KEY_IMAGE_URL + " TEXT,"
            + KEY_VIDEO_URL + " TEXT," + KEY_TAG + " TEXT,"
            + KEY_DOWNLOAD + " TEXT," + KEY_VIEW + " TEXT," + KEY_SHARE + " TEXT,"
            + KEY_STATUS + " TEXT," + KEY_DATE_TIME + " TEXT,"
            + KEY_IS_FAVOURITE + " TEXT)";


    /**
     * The helper compares version 8 with the version stored in the file. It calls onCreate for a
     * new file and onUpgrade when the stored version is lower.
     */
    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // id is INTEGER PRIMARY KEY, so it aliases the rowid and no two rows can share an id.
        db.execSQL(CREATE_TABLE_BOOKMARK);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKMARK);
        // Create tables again
        onCreate(db);
    }

    public void addFavouriteStatus(ModelVideoList statusData) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The id is stored as given, and INTEGER affinity turns numeric text into an integer.
        // Inserting an id that is already present breaks the primary key, so insert returns -1 and
        // the existing row is kept.
        values.put(KEY_ID, statusData.getId());
        values.put(KEY_NAME, statusData.getName());
        values.put(KEY_IMAGE_URL, statusData.getImgurl());
        values.put(KEY_VIDEO_URL, statusData.getVideourl());
        values.put(KEY_TAG, statusData.getTag());
        values.put(KEY_DOWNLOAD, statusData.getDownloads());
        values.put(KEY_VIEW, statusData.getView());
        values.put(KEY_SHARE, statusData.getShare());
        values.put(KEY_STATUS, statusData.getStatus());
        values.put(KEY_DATE_TIME, statusData.getDatetime());
        values.put(KEY_IS_FAVOURITE, "1");

        // Inserting Row
        db.insert(TABLE_BOOKMARK, null, values);
        db.close(); // Closing database connection
    }

    public Boolean checkFavourite(String mWID)
    {
        // The literal 1 is compared as text '1' against the TEXT column, which matches what
        // addFavouriteStatus writes. The id is bound as a query argument instead of being joined
        // into the SQL.
        String selectQuery = "SELECT  * FROM " + TABLE_BOOKMARK + " where " + KEY_ID + "=? and " + KEY_IS_FAVOURITE + "=1";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(mWID)});

        try {
            // Any matching row counts, and the primary key allows at most one.
            if (c.getCount() > 0)
                return true;
            else
                return false;
        } finally {
            // The finally block closes the cursor on both return paths.
            c.close();
        }
    }

    public ArrayList<ModelVideoList> getAllFavouriteStatus() {
        ArrayList<ModelVideoList> categoryList = new ArrayList<>();

        // This query has no is_fav filter, so every row in the table is returned. The is_fav
        // column is not copied into the model.
        String selectQuery = "SELECT  * FROM " + TABLE_BOOKMARK;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            // moveToFirst is false on an empty table, so the loop is skipped and an empty list is
            // returned.
            do {
                ModelVideoList structure = new ModelVideoList();
                // Column indexes are looked up by name on each row. Every column exists from
                // CREATE_TABLE_BOOKMARK, so none resolves to -1.
                structure.setId(c.getString(c.getColumnIndex(KEY_ID)));
                structure.setName(c.getString(c.getColumnIndex(KEY_NAME)));
                structure.setImgurl(c.getString(c.getColumnIndex(KEY_IMAGE_URL)));
                structure.setVideourl(c.getString(c.getColumnIndex(KEY_VIDEO_URL)));
                structure.setTag(c.getString(c.getColumnIndex(KEY_TAG)));
                structure.setDownloads(c.getString(c.getColumnIndex(KEY_DOWNLOAD)));
                structure.setView(c.getString(c.getColumnIndex(KEY_VIEW)));
                structure.setShare(c.getString(c.getColumnIndex(KEY_SHARE)));
                structure.setStatus(c.getString(c.getColumnIndex(KEY_STATUS)));
                structure.setDatetime(c.getString(c.getColumnIndex(KEY_DATE_TIME)));

                categoryList.add(structure);
            } while (c.moveToNext());
        }
        c.close();
        return categoryList;
    }

    public void deleteFavouriteStatus(String id) {
        // Delete the row with the given id
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "id = ?";
        // Deletes the row whose id equals the argument; an unknown id matches nothing and leaves
        // the table unchanged.
        db.delete(TABLE_BOOKMARK, selectQuery, new String[]{String.valueOf(id)});
    }
}
