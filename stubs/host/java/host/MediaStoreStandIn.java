/*
 * Stand-in for Android's media store and media scanner (host parts, used by the start and the tests
 * only; Robolectric has no media provider). A ContentProvider for the authority "media" that keeps
 * the "files" table in SQLite and answers query, insert, update and delete on
 * MediaStore.Files.getContentUri("external"). The scanner's part: a file broadcast with
 * ACTION_MEDIA_SCANNER_SCAN_FILE, or a path given to MediaScannerConnection.scanFile (through
 * MediaScannerStandIn), gets its row, with the type from the file name and the bucket from its
 * folder; a scanned path that is gone loses its row.
 */
package host;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

public class MediaStoreStandIn extends ContentProvider {
    private static final String FILES = "files";
    private SQLiteDatabase db;

    /**
     * Registers the provider for the authority "media" and the scanner's broadcast receiver.
     */
    public static MediaStoreStandIn install(Context context) {
        final MediaStoreStandIn provider = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                provider.scan(intent.getData().getPath());
            }
        }, filter);
        return provider;
    }

    @Override
    public boolean onCreate() {
        // A null name keeps the database in memory, so rows last only while this provider lives;
        // Android's media store keeps them on disk.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, media_type INTEGER,"
                        + " datetaken INTEGER, bucket_id TEXT, bucket_display_name TEXT, duration INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /**
     * Adds, refreshes or drops the row of one path as the media scanner does; the row's uri, or
     * null when it has none.
     */
    public Uri scan(String path) {
        File file = new File(path);
        int type = mediaType(file.getName());
        if (!file.isFile() || type == MediaStore.Files.FileColumns.MEDIA_TYPE_NONE) {
            db.delete(FILES, "_data=?", new String[]{file.getAbsolutePath()});
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("media_type", type);
        values.put("datetaken", file.lastModified());
        values.put("bucket_id", String.valueOf(file.getParentFile().getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
        values.put("bucket_display_name", file.getParentFile().getName());
        values.put("duration", type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? videoDuration(file) : 0);
        if (db.update(FILES, values, "_data=?", new String[]{file.getAbsolutePath()}) == 0) {
            db.insert(FILES, null, values);
        }
        return ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"),
                DatabaseUtils.longForQuery(db, "SELECT _id FROM files WHERE _data=?", new String[]{file.getAbsolutePath()}));
    }

    private static int mediaType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (ext.matches("jpe?g|png|gif|webp|bmp")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        }
        if (ext.matches("mp4|m4v|3gp|mov")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        }
        return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
    }

    /**
     * Reads the length in ms from the movie header ("mvhd") of an MP4/3GP/QuickTime file; 0 when
     * there is none.
     */
    private static long videoDuration(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // Only the first MiB is searched for the movie header, so a file whose header lies
            // further in gets a duration of 0; Android's scanner reads the duration from the whole
            // file.
            byte[] data = new byte[(int) Math.min(in.length(), 1 << 20)];
            in.readFully(data);
            for (int i = 0; i + 8 < data.length; i++) {
                if (data[i] == 'm' && data[i + 1] == 'v' && data[i + 2] == 'h' && data[i + 3] == 'd') {
                    boolean v1 = data[i + 4] == 1;
                    int at = i + 8 + (v1 ? 16 : 8);
                    if (at + (v1 ? 12 : 8) > data.length) {
                        return 0;
                    }
                    long timescale = readUnsigned(data, at, 4);
                    long duration = readUnsigned(data, at + 4, v1 ? 8 : 4);
                    return timescale == 0 ? 0 : duration * 1000 / timescale;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static long readUnsigned(byte[] data, int at, int length) {
        long value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (data[at + i] & 0xff);
        }
        return value;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is ignored here and in insert, update and delete: every call works on the one
        // files table, where Android's provider routes each uri to its own collection.
        return db.query(FILES, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(FILES, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(FILES, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(FILES, selection, selectionArgs);
    }

    /**
     * Gives null for every uri; Android's media provider answers with the MIME type of the
     * collection or item.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }
}
