/*
 * Checks what FileScanTask does after a folder rename, given the folder's old and new paths. It
 * must drop the store rows under the old path and add rows for the files now under the new one.
 * The task is started and joined like a thread, so its work is done before the store is queried.
 */
package app.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.garrebex.quickpicgallery.Fixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileScanTaskTest {
    @Test
    public void afterAFolderRenameTheOldRowsGoAndTheNewFilesAreScanned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Fixtures.setUp();
        File a1 = Fixtures.image("Trip", "a1.jpg", 1_000L);
        Fixtures.image("Trip", "a2.jpg", 2_000L);
        File folder = a1.getParentFile();
        File renamed = new File(folder.getParentFile(), "Holiday");
        // The folder is renamed on disk before the task runs, so the files exist only at the new
        // path.
        assertTrue(BroadcastSender.rename(folder, renamed, app));

        FileScanTask task = new FileScanTask(folder.getAbsolutePath(), renamed.getAbsolutePath(),
                new MediaStoreHelper(app, new Handler(Looper.getMainLooper())));
        task.start();
        task.join();

        try (Cursor cursor = app.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"_data", "bucket_display_name"}, null, null, "_data")) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(new File(renamed, "a1.jpg").getAbsolutePath(), cursor.getString(0));
            // The bucket name follows the new folder name.
            assertEquals("Holiday", cursor.getString(1));
        }
    }
}
