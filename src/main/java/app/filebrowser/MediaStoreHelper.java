/*
 * Keeps MediaStore rows in step with files on external storage: removes rows whose data column
 * matches given paths, singly or in batches, and hands paths to MediaScannerConnection for
 * indexing. Each completed scan broadcasts FileBrowser_scanner_finished through BroadcastSender. A
 * null context makes the delete and scan methods do nothing, and provider errors are printed
 * rather than thrown.
 */
package app.filebrowser;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

/**
 * 辅助类，用于将File类型的文件在媒体数据库注册和删除
 */
public final class MediaStoreHelper {
    private final Context context;
    /**
     * May be null; it is only used to drop a pending scanFinishedTask.
     */
    private Handler handler;
    /**
     * Creates a new MediaStore helper.
     * @param context context
     * @param handler handler
     */
    public MediaStoreHelper(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }
    /**
     * Deletes the entry for the specified path from the MediaStore.
     * @param path path to the file
     */
    public void deleteFromMediaStore(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        final Uri uriBase = MediaStore.Files.getContentUri("external");
        // Matches only rows whose stored path equals the argument exactly, so rows for files
        // inside a directory are not removed with it.
        String sel = MediaStore.Files.FileColumns.DATA + "=?";
        String[] selArgs = new String[]{path};
        try {
            if (context != null) {
                context.getContentResolver().delete(uriBase, sel, selArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void deleteAllFromMediaStore(List<String> pathList) {
        if (pathList == null || pathList.size() <= 0) {
            return;
        }
        // SQLite takes at most 999 bound values on many devices: the paths past that go in
        // further deletes.
        if (pathList.size() > 999) {
            deleteAllFromMediaStore(pathList.subList(999, pathList.size()));
            pathList = pathList.subList(0, 999);
        }
        final Uri uriBase = MediaStore.Files.getContentUri("external");
        StringBuilder placeholders = new StringBuilder("?");
        // Builds one marker per path: three paths give "?,?,?".
        for (int i = 0, sz = pathList.size() - 1; i < sz; i++) {
            placeholders.append(",?");
        }
        String sel = MediaStore.Files.FileColumns.DATA + " IN(" + placeholders.toString() + ")";
        try {
            if (context != null && !pathList.isEmpty()) {
                ContentResolver resolver = context.getContentResolver();
                String[] selArgs = new String[pathList.size()];
                pathList.toArray(selArgs ); // fill the array
                Log.i("FileBrowser", "deleteFileInMediaStore,delete.");
                resolver.delete(uriBase, sel, selArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Scans the specified file objects in the MediaStore.
     *
     * @param target files to scan
     */
    public void scanFiles(List<String> target) {
        if (context != null && !target.isEmpty() && target.size() > 0){
            String[] filePaths = new String[target.size()];
            target.toArray(filePaths); // fill the array
            // The listener is called once for each path as it finishes, not once for the whole
            // batch.
            MediaScannerConnection.scanFile(context, filePaths, null, scanListener);
        }
    }
    private MediaScannerConnection.OnScanCompletedListener scanListener = new
            ScanCompletedListener();
    private Runnable scanFinishedTask = new ScanFinishedTask();
    class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String s, Uri uri) {
            if (handler != null) {
                // Drops any queued scanFinishedTask so it does not send a second finished
                // broadcast after this one.
                handler.removeCallbacks(scanFinishedTask);
            }
            BroadcastSender.send(context, new Intent("FileBrowser_scanner_finished"));
            Log.i("FileBrowser", "msOnScanCompletedListener out");
        }
    }
    /**
     * Sends the same finished broadcast as the listener when it is run from the handler.
     */
    class ScanFinishedTask implements Runnable {
        @Override
        public void run() {
            if (context != null) {
                BroadcastSender.send(context, new Intent("FileBrowser_scanner_finished"));
            }
        }
    }
}
