/*
 * Drives MainActivity under Robolectric against a prepared folder tree and checks the album grid
 * the launcher builds from it. It also checks the row menu actions Delete, Detail, Add to private
 * and Rename. setUp resets Fixtures and creates Beach with two images and Camera with one, and
 * open() builds the activity and waits for the grid's adapter. The helpers read the grid back as
 * visible rows, find a row by album name, drive a row's popup menu and return the dialog it shows.
 * storeRows() counts MediaStore rows, so every file change is checked in the store as well as on
 * disk.
 */
package com.garrebex.quickpicgallery.ActiivitiesClass;

import static com.garrebex.quickpicgallery.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.quickpicgallery.Fixtures;
import com.garrebex.quickpicgallery.ModelUtils.AppConstants;
import com.garrebex.quickpicgallery.ModelUtils.GalleryDatabase;
import com.garrebex.quickpicgallery.ModelUtils.GalleryUtils;
import com.garrebex.quickpicgallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import model.FileEntry;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MainActivityTest {
    /**
     * Shared by the permission grants in open(), the content resolver queries and the
     * GalleryDatabase opened in the private test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private File beach1, beach2;
    private MainActivity activity;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        Fixtures.setUp();
        // The third argument orders the albums. With the default newest-first sort, Camera (3000)
        // comes before Beach (newest 2000), as the expected lists show.
        beach1 = Fixtures.image("Beach", "b1.jpg", 1_000L);
        beach2 = Fixtures.image("Beach", "b2.jpg", 2_000L);
        Fixtures.image("Camera", "c1.jpg", 3_000L);
    }

    private void open(boolean granted) throws Exception {
        // Permissions are granted before the activity is built, so its first start can already
        // read the store. With granted false nothing is granted and nothing is awaited, because
        // the adapter then stays null.
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid = (GridView) activity.findViewById(R.id.gridAlbums);
        if (granted) {
            // The media are read off the main thread, and the grid gets an adapter only once they
            // are loaded, so waiting on it marks the end of the load.
            waitFor(() -> grid.getAdapter() != null);
        }
    }

    /** The rows as the screen shows them: "name (count)". */
    private List<String> shown() {
        List<String> rows = new ArrayList<>();
        // Only laid-out children are read, so an album must be on screen to appear in the list.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.txtAlbum)).getText() + " " + ((TextView) row.findViewById(R.id.txtCount)).getText());
        }
        return rows;
    }

    /**
     * Returns the first grid child whose album name equals album exactly, or null when none is
     * laid out. Tests wait on null to see an album leave the grid.
     */
    private View row(String album) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i).findViewById(R.id.txtAlbum)).getText().toString().equals(album)) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the album's row menu and taps the item; returns the dialog that shows then. */
    private Dialog menu(String album, String item) {
        row(album).findViewById(R.id.imgMore).performClick();
        // Idling the main looper runs the click's posted work, so the popup window exists before
        // it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup items = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        // Items are matched by their shown text, so an item whose label differs is never clicked.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(item)) {
                items.getChildAt(i).performClick();
            }
        }
        // The second idle lets the item's handler show its dialog before the latest dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts MediaStore files rows whose _data path contains "/folder/". For "Beach" that matches
     * ".../Beach/b1.jpg" but not a file merely named Beach.
     */
    private int storeRows(String folder) {
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Files.getContentUri("external"), null,
                "_data LIKE ?", new String[]{"%/" + folder + "/%"}, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Gives the resource id that Robolectric records the drawable was created from, or 0 when the
     * view has no drawable, so an unmarked row compares to 0.
     */
    private int icon(View row, int id) {
        ImageView view = (ImageView) row.findViewById(id);
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsOneAlbumPerFolderWithItsMarks() throws Exception {
        // Clips gets the newest time (4000), and Favorite and Pinterest the oldest, so the
        // expected order runs Clips, Camera, Beach, Pinterest, Favorite.
        Fixtures.video("Clips", "v1.mp4", 4_000L, 5_000);
        Fixtures.image("Favorite", "f1.jpg", 500L);
        Fixtures.image("Pinterest", "p1.jpg", 600L);
        // The gallery root is removed first so the later isDirectory check shows that the launch
        // recreates it.
        new File(AppConstants.galleryRootPath).delete();
        open(true);

        assertEquals(List.of("Clips (1)", "Camera (1)", "Beach (2)", "Pinterest (1)", "Favorite (1)"), shown());
        assertTrue(new File(AppConstants.galleryRootPath).isDirectory());
        // Six files give five moments because Beach's b1 and b2 follow each other in time and
        // share one. Sorted by time the groups are Favorite, Pinterest, Beach, Camera, Clips.
        assertEquals(5, AppConstants.moments.size());
        // Camera and Pinterest rows carry their own mark while Beach gets none. Clips shows the
        // video mark, and the Favorite row hides its more button, so it has no row menu.
        assertEquals(R.drawable.f_ic_camera, icon(row("Camera"), R.id.imgSocial));
        assertEquals(R.drawable.f_ic_pinterest, icon(row("Pinterest"), R.id.imgSocial));
        assertEquals(0, icon(row("Beach"), R.id.imgSocial));
        assertEquals(View.VISIBLE, row("Clips").findViewById(R.id.imgVideo).getVisibility());
        assertEquals(View.GONE, row("Beach").findViewById(R.id.imgVideo).getVisibility());
        assertEquals(View.GONE, row("Favorite").findViewById(R.id.imgMore).getVisibility());
        assertEquals(View.VISIBLE, row("Beach").findViewById(R.id.imgMore).getVisibility());
    }

    @Test
    public void withoutPermissionNothingIsReadUntilItIsGranted() throws Exception {
        open(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Opened without permission, nothing is loaded: no adapter, and the shared mediaItems and
        // albums lists stay empty.
        assertNull(grid.getAdapter());
        assertTrue(AppConstants.mediaItems.isEmpty());
        assertTrue(AppConstants.albums.isEmpty());

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(List.of(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Grant results of -1 are PERMISSION_DENIED, and a denial leaves the grid without an
        // adapter.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(grid.getAdapter());

        // The shadow grants first, then results of 0 (PERMISSION_GRANTED) are passed. Only this
        // second answer starts the load, and the grid then lists the two setUp albums.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(List.of("Camera (1)", "Beach (2)"), shown());
    }

    @Test
    public void deleteAsksThenDeletesTheWholeBucket() throws Exception {
        open(true);
        Dialog dialog = menu("Beach", "Delete");
        // The warning counts the bucket's files, 2 for Beach.
        assertEquals("Are you sure to delete 2 files?", ((TextView) dialog.findViewById(R.id.txtWarning)).getText().toString());
        // Cancel closes the dialog without touching any file.
        click(dialog, R.id.txtDialogCancel);
        assertFalse(dialog.isShowing());
        assertTrue(beach1.exists());

        // The grid's list changes on the UI thread, where the grid is told.
        Fixtures.background(() -> click(menu("Beach", "Delete"), R.id.txtDialogConfirm));
        // Checked straight after the background click: the grid's count already matches its
        // adapter, so the grid was notified of the change.
        assertEquals(grid.getCount(), grid.getAdapter().getCount());
        waitFor(() -> row("Beach") == null);
        assertEquals(List.of("Camera (1)"), shown());
        // Both files are gone from disk and from the store, and mediaItems keeps only c1.
        assertFalse(beach1.exists() || beach2.exists());
        assertEquals(0, storeRows("Beach"));
        assertEquals(1, AppConstants.mediaItems.size());
    }

    @Test
    public void detailShowsTitleSizeCountAndFolder() throws Exception {
        open(true);
        Dialog dialog = menu("Beach", "Detail");
        assertEquals("Beach", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        // The size is the two files' lengths summed and formatted by GalleryUtils.formatFileSize.
        // The path shown is the folder, not a file.
        assertEquals(GalleryUtils.formatFileSize(beach1.length() + beach2.length()), ((TextView) dialog.findViewById(R.id.txtSize)).getText().toString());
        assertEquals("2", ((TextView) dialog.findViewById(R.id.txtCount)).getText().toString());
        assertEquals(beach1.getParent(), ((TextView) dialog.findViewById(R.id.txtPath)).getText().toString());
    }

    @Test
    public void addToPrivateMovesEveryFileToAHiddenCopy() throws Exception {
        open(true);
        // No dialog follows this item; the move starts straight from the menu click.
        Fixtures.background(() -> menu("Beach", "Add to private"));
        assertEquals(grid.getCount(), grid.getAdapter().getCount());
        waitFor(() -> row("Beach") == null);
        assertEquals(List.of("Camera (1)"), shown());
        assertFalse(beach1.exists() || beach2.exists());
        assertEquals(0, storeRows("Beach"));

        GalleryDatabase database = new GalleryDatabase(app);
        List<String> originals = new ArrayList<>();
        // Each hidden entry keeps its original path and points to a new file in the same Beach
        // folder whose name is 30 characters long.
        for (FileEntry entry : database.getHidden()) {
            originals.add(entry.getOriginalPath());
            File copy = new File(entry.getPath());
            assertTrue(copy.isFile());
            assertEquals(beach1.getParent(), copy.getParent());
            assertEquals(30, copy.getName().length());
        }
        database.close();
        // Sorted, so the order in which the table returns entries is not relied on.
        assertEquals(List.of(beach1.getPath(), beach2.getPath()), originals.stream().sorted().toList());
    }

    @Test
    public void renameChecksTheNameThenRenamesTheFolderAndRescans() throws Exception {
        open(true);
        Dialog dialog = menu("Beach", "Rename");
        EditText name = (EditText) dialog.findViewById(R.id.txtRename);
        assertEquals("Beach", name.getText().toString());

        // An empty name is refused with an error on the field, and an existing album name, Camera,
        // is refused with a toast. In both cases the dialog stays open and nothing moves.
        name.setText("");
        click(dialog, R.id.txtDialogConfirm);
        assertEquals("ImageAlbum name can not be empty!", name.getError().toString());
        name.setText("Camera");
        click(dialog, R.id.txtDialogConfirm);
        assertEquals("Try different name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing() && beach1.exists());

        name.setText("Holiday");
        // A valid name renames the folder itself, so Beach no longer exists and b1.jpg sits under
        // Holiday.
        click(dialog, R.id.txtDialogConfirm);
        assertFalse(dialog.isShowing() || beach1.getParentFile().exists());
        assertTrue(new File(beach1.getParentFile().getParentFile(), "Holiday/b1.jpg").isFile());
        waitFor(() -> storeRows("Holiday") == 2 && storeRows("Beach") == 0);

        // The scan's end is broadcast: the launcher shows the new name, and a tap opens the album with its items.
        waitFor(() -> row("Holiday") != null);
        assertEquals(List.of("Camera (1)", "Holiday (2)"), shown());
        // Position 1 because Holiday's files keep their older times and so sort after Camera
        // (3000).
        grid.performItemClick(row("Holiday"), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Holiday", intent.getStringExtra(AppConstants.albumNameKey));
        // The intent is handed to ImageALbumClass to show that it loads both files under the new
        // name.
        GridView items = Robolectric.buildActivity(ImageALbumClass.class, intent).setup().get().findViewById(R.id.gvAlbumItem);
        waitFor(() -> items.getAdapter() != null);
        assertEquals(2, items.getCount());
    }
}
