/*
 * The start (host part, not a test: surefire runs it only when named): runs the app's launcher in
 * Robolectric on a folder of pictures and videos, one album per sub-folder, each copied under
 * external storage as DCIM/<sub-folder> and scanned into the media-store stand-in. Storage
 * permission is granted; it prints each album as the screen shows it and writes target/start.png.
 *     mvn -q test -Dtest=Start -Dmedia=<folder>
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.garrebex.quickpicgallery.ActiivitiesClass.MainActivity;
import com.garrebex.quickpicgallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/**
 * Copies and scans the files and grants permission before it builds the activity, so the activity
 * starts with them in place, then alternates idling the main looper with 20 ms sleeps until the
 * grid has an adapter and no row's thumbnail holds a running Glide request, or until 30 seconds
 * pass. Only the rows the grid has laid out as children are printed, and the rest are counted from
 * the adapter.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreStandIn mediaStore = MediaStoreStandIn.install(app);
        File[] folders = new File(System.getProperty("media", "")).listFiles(File::isDirectory);
        if (folders == null) {
            throw new IllegalArgumentException("give a folder of sub-folders of pictures: -Dmedia=<folder>");
        }
        Arrays.sort(folders);
        for (File folder : folders) {
            File album = new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder.getName());
            album.mkdirs();
            File[] files = folder.listFiles(File::isFile);
            Arrays.sort(files);
            for (File file : files) {
                File copy = new File(album, file.getName());
                Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
                mediaStore.scan(copy.getAbsolutePath());
            }
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridAlbums);
        // The albums load on a background thread, the thumbnails after them on Glide's.
        for (long end = System.currentTimeMillis() + 30_000; loading(grid) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        System.out.println("Albums on screen:");
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.txtAlbum)).getText()
                    + " " + ((TextView) row.findViewById(R.id.txtCount)).getText()
                    + (row.findViewById(R.id.imgVideo).getVisibility() == View.VISIBLE ? " video" : ""));
        }
        if (grid.getAdapter() != null && grid.getAdapter().getCount() > grid.getChildCount()) {
            System.out.println("  and " + (grid.getAdapter().getCount() - grid.getChildCount()) + " more below");
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png");
    }

    private static boolean loading(GridView grid) {
        if (grid.getAdapter() == null) {
            return true;
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            Request request = (Request) grid.getChildAt(i).findViewById(R.id.imgAlbum)
                    .getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
            if (request != null && request.isRunning()) {
                return true;
            }
        }
        return false;
    }
}
