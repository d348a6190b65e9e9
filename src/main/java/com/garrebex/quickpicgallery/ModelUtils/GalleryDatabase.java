/*
 * Keeps two SQLite tables in a database file named gallery under the gallery directory. The
 * favorite table holds one row per favourite media item. The hide table pairs each hidden item's
 * original path with the path it now lives at. Readers walk rows newest-first by autoincrement id,
 * build a model object from each, and delete any row whose file has disappeared. Writers insert
 * one row per item; the UNIQUE columns from onCreate make repeated inserts fail, and insert
 * reports that by returning -1 rather than throwing.
 */
package com.garrebex.quickpicgallery.ModelUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;

import model.FileEntry;
import model.MediaItem;

public class GalleryDatabase extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_HIDE = "hide", TABLE_FAVORITE = "favorite";
    private static final String NEW_DATA_KEY = "new_data";
    private static final String MEDIA_ID_KEY = "media_id";
    private static final String MEDIA_TYPE_KEY = "media_type";
    private static final String DATE_TAKEN_KEY = "datetaken";
    private static final String BUCKET_ID_KEY = "bucket_id";
    private static final String BUCKET_DISPLAY_NAME_KEY = "bucket_display_name";
    private static final String DATA_KEY = "_data";


    public GalleryDatabase(Context context) {

        // The name is built on galleryDirPath, so the database file sits in that external gallery
        // directory rather than the app's private database folder.
        super(context, AppConstants.galleryDirPath + "gallery", null, DATABASE_VERSION);

    }

    /**
     * Returns null both when the table is empty and on any error, but an empty list when rows
     * existed and every one was pruned, so callers must handle both.
     */
    public ArrayList<MediaItem> getFavorites() {
        ArrayList<MediaItem> mediaItems = new ArrayList<>();
        try {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_FAVORITE + " ORDER BY _id DESC", null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Rows whose file no longer exists are deleted on the spot through
                    // removeFavorite, so each read also cleans the table.
                    if (new File(cursor.getString(cursor.getColumnIndex(DATA_KEY))).exists()) {
                        MediaItem mediaItem = new MediaItem();
                        mediaItem.setMediaId(cursor.getInt(cursor.getColumnIndex(MEDIA_ID_KEY)));
                        mediaItem.setMediaType(cursor.getInt(cursor.getColumnIndex(MEDIA_TYPE_KEY)));
                        // The stored bucket display name is not read back: title is blank and
                        // every favourite reports the bucket name Favorite, while the bucket id
                        // comes from the row.
                        mediaItem.setTitle("");
                        mediaItem.setDateTaken(cursor.getLong(cursor.getColumnIndex(DATE_TAKEN_KEY)));
                        mediaItem.setBucketId(cursor.getString(cursor.getColumnIndex(BUCKET_ID_KEY)));
                        mediaItem.setBucketDisplayName("Favorite");
                        mediaItem.setPath(cursor.getString(cursor.getColumnIndex(DATA_KEY)));
                        mediaItems.add(mediaItem);
                    } else {
                        removeFavorite(cursor.getInt(cursor.getColumnIndex(MEDIA_ID_KEY)));
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            } else {
                cursor.close();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return mediaItems;
    }

    /**
     * The path is written into the _data column, not new_data, for every row with this media_id.
     */
    public void updateHiddenData(int mediaID, String path) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(DATA_KEY, path);
        // mediaID is an int, so the WHERE text holds only a number; because _data is UNIQUE
        // COLLATE NOCASE, moving a row to a path another row holds, even one differing only in
        // case, fails with a constraint exception.
        writableDatabase.update(TABLE_HIDE, contentValues, MEDIA_ID_KEY + "=" + mediaID, null);
    }

    public void addFavorite(MediaItem mediaItem) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MEDIA_ID_KEY, mediaItem.getId());
        contentValues.put(MEDIA_TYPE_KEY, mediaItem.getMediaType());
        contentValues.put(DATE_TAKEN_KEY, mediaItem.getDateTaken());
        contentValues.put(BUCKET_ID_KEY, mediaItem.getBucketId());
        contentValues.put(BUCKET_DISPLAY_NAME_KEY, mediaItem.getBucketName());
        contentValues.put(DATA_KEY, mediaItem.getPath());
        writableDatabase.insert(TABLE_FAVORITE, null, contentValues);
        // Closing here means the next getWritableDatabase or getReadableDatabase call reopens the
        // database.
        writableDatabase.close();
    }

    public void addHidden(MediaItem mediaItem, String hiddenPath) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MEDIA_ID_KEY, mediaItem.getId());
        contentValues.put(MEDIA_TYPE_KEY, mediaItem.getMediaType());
        contentValues.put(DATE_TAKEN_KEY, mediaItem.getDateTaken());
        contentValues.put(BUCKET_ID_KEY, mediaItem.getBucketId());
        contentValues.put(BUCKET_DISPLAY_NAME_KEY, mediaItem.getBucketName());
        contentValues.put(DATA_KEY, mediaItem.getPath());
        // The original path goes to _data and the hidden location to new_data; getHidden tests the
        // new_data file and reports _data as the original path.
        contentValues.put(NEW_DATA_KEY, hiddenPath);
        writableDatabase.insert(TABLE_HIDE, null, contentValues);
        writableDatabase.close();
    }

    public boolean isFavorite(int mediaID) {
        try {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_FAVORITE + " WHERE " + MEDIA_ID_KEY + "=" + mediaID, null);
            // True when at least one row matches; favorite's UNIQUE media_id allows at most one.
            boolean found = cursor.moveToFirst();
            cursor.close();
            return found;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public ArrayList<FileEntry> getHidden() {
        ArrayList<FileEntry> fileEntries = new ArrayList<>();

        try {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_HIDE + " ORDER BY _id DESC", null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Existence is checked on the hidden copy in new_data, not the original path;
                    // rows whose hidden file is gone are removed.
                    if (new File(cursor.getString(cursor.getColumnIndex(NEW_DATA_KEY))).exists()) {
                        FileEntry fileEntry = new FileEntry();
                        fileEntry.setMediaId(cursor.getInt(cursor.getColumnIndex(MEDIA_ID_KEY)));
                        fileEntry.setMediaType(cursor.getInt(cursor.getColumnIndex(MEDIA_TYPE_KEY)));
                        fileEntry.setDateTaken(cursor.getLong(cursor.getColumnIndex(DATE_TAKEN_KEY)));
                        fileEntry.setTitle("");
                        fileEntry.setBucketId(cursor.getString(cursor.getColumnIndex(BUCKET_ID_KEY)));
                        fileEntry.setBucketDisplayName(cursor.getString(cursor.getColumnIndex(BUCKET_DISPLAY_NAME_KEY)));
                        fileEntry.setOriginalPath(cursor.getString(cursor.getColumnIndex(DATA_KEY)));
                        fileEntry.setPath(cursor.getString(cursor.getColumnIndex(NEW_DATA_KEY)));
                        fileEntries.add(fileEntry);
                    } else {
                        removeHidden(cursor.getInt(cursor.getColumnIndex(MEDIA_ID_KEY)));
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            } else {
                cursor.close();
                // Same null-versus-empty-list behaviour as getFavorites.
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return fileEntries;
    }

    public void removeFavorite(int mediaID) {
        getWritableDatabase().delete(TABLE_FAVORITE, MEDIA_ID_KEY + "=" + mediaID, null);
    }

    public void removeHidden(int mediaID) {
        getWritableDatabase().delete(TABLE_HIDE, MEDIA_ID_KEY + "=" + mediaID, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _data is unique ignoring case, so one original path can be hidden only once; favorite
        // instead enforces a unique media_id.
        db.execSQL("CREATE TABLE hide(_id INTEGER PRIMARY KEY AUTOINCREMENT," + MEDIA_ID_KEY + " INTEGER," + MEDIA_TYPE_KEY + " INTEGER," + DATE_TAKEN_KEY + " INTEGER," + BUCKET_ID_KEY + " TEXT," + BUCKET_DISPLAY_NAME_KEY + " TEXT," + DATA_KEY + " TEXT UNIQUE COLLATE NOCASE," + NEW_DATA_KEY + " TEXT)");
        db.execSQL("CREATE TABLE favorite(_id INTEGER PRIMARY KEY AUTOINCREMENT," + MEDIA_ID_KEY + " INTEGER UNIQUE," + MEDIA_TYPE_KEY + " INTEGER," + DATE_TAKEN_KEY + " INTEGER," + BUCKET_ID_KEY + " TEXT," + BUCKET_DISPLAY_NAME_KEY + " TEXT," + DATA_KEY + " TEXT)");
    }

    /**
     * No migration steps run here, so the tables stay as onCreate built them if DATABASE_VERSION
     * is raised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
