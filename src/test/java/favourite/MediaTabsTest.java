/*
 * Drives MainActivity under Robolectric through its media tabs, with two Beach images, one Camera
 * image and two Clips videos written by Fixtures before the activity starts. Helpers click a tab
 * and wait until its grid has laid out every item, start selection from the options menu, pick
 * entries from the selection popup and its dialogs, and read started intents. Each test then
 * checks files on disk, media-store rows, GalleryDatabase favourites and hidden entries, and the
 * grid's list. Work runs on background tasks, so each such check first waits for a toast, a row
 * count or the grid.
 */
package favourite;

import static com.garrebex.quickpicgallery.Fixtures.idle;
import static com.garrebex.quickpicgallery.Fixtures.names;
import static com.garrebex.quickpicgallery.Fixtures.rows;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.garrebex.quickpicgallery.ActiivitiesClass.MainActivity;
import com.garrebex.quickpicgallery.ActiivitiesClass.PhotoEditingClass;
import com.garrebex.quickpicgallery.ActiivitiesClass.SettingsClass;
import com.garrebex.quickpicgallery.ActiivitiesClass.ShowImageActivity;
import com.garrebex.quickpicgallery.Fixtures;
import com.garrebex.quickpicgallery.ModelUtils.AppConstants;
import com.garrebex.quickpicgallery.ModelUtils.GalleryDatabase;
import com.garrebex.quickpicgallery.ModelUtils.GalleryUtils;
import com.garrebex.quickpicgallery.ModelUtils.PrefsUtils;
import com.garrebex.quickpicgallery.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import editor.EditorConstants;
import model.FileEntry;
import model.MediaItem;

/**
 * The launcher's Photos, Videos and Favourites tabs (ImageGridFragment, VideoFragment,
 * FavouriteFragment). The three are near copies: the selection tests cover each one's own branches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MediaTabsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private GridView grid;
    /**
     * Dates 1 000 to 5 000 rise in declaration order, so newest-first lists start with c1 among
     * photos and v2 among videos.
     */
    private File b1, b2, c1, v1, v2;

    @Before
    public void setUp() throws Exception {
        Fixtures.setUp();
        b1 = Fixtures.image("Beach", "b1.jpg", 1_000L);
        b2 = Fixtures.image("Beach", "b2.jpg", 2_000L);
        c1 = Fixtures.image("Camera", "c1.jpg", 3_000L);
        v1 = Fixtures.video("Clips", "v1.mp4", 4_000L, 65_000);
        v2 = Fixtures.video("Clips", "v2.mp4", 5_000L, 5_000);
        // Both storage permissions are granted before the activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class);
        activity = controller.setup().get();
        // Three albums (Beach, Camera, Clips) mean the first media load has finished.
        waitFor(() -> AppConstants.albums.size() == 3);
    }

    /** Ends the screen once every task it started has come back, so none acts on the next test's lists. */
    @After
    public void tearDown() throws Exception {
        Fixtures.drain();
        controller.pause().stop().destroy();
    }

    /** Opens a tab and waits until its grid shows count items. */
    private void tab(int tabId, int gridId, int count) throws InterruptedException {
        activity.findViewById(tabId).performClick();
        shows(gridId, count);
    }

    /** Waits until the launcher, having read the media store again, shows the tab's grid with count items. */
    private void shows(int gridId, int count) throws InterruptedException {
        // getCount is the adapter's size and getChildCount the views laid out; both must match so
        // a tap on any position finds a child.
        waitFor(() -> (grid = activity.findViewById(gridId)) != null && grid.getCount() == count && grid.getChildCount() == count);
    }

    private void tap(int position) {
        // The laid-out child is passed as the clicked view, so the adapter's listener sees a real
        // item view.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    /** Select in the options menu, then a tap on the first position, then taps on the others. */
    private void select(int... positions) {
        shadowOf(activity).clickMenuItem(R.id.menu_select);
        for (int position : positions) {
            tap(position);
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Opens the selection's Options popup and picks the item; returns the popup's menu. */
    private Menu options(int id) {
        click(R.id.icon_menu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly instead of clicking popup views; the returned menu keeps
        // the visibility and titles set when the popup opened.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        idle();
        return popup.getMenu();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void confirm(int fieldId, String value) {
        // Fills the field of the latest dialog, then presses its confirm button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(fieldId)).setText(value);
        dialog.findViewById(R.id.txtDialogConfirm).performClick();
        idle();
    }

    /** Picks a folder of the Copy To / Move To dialog by its name. */
    private static void folder(String name) {
        ListView folders = ShadowDialog.getLatestDialog().findViewById(R.id.listViewFolder);
        for (int i = 0; i < folders.getCount(); i++) {
            // Rows are built from the adapter rather than read from the list's children, and every
            // row whose name matches is clicked.
            View row = folders.getAdapter().getView(i, null, folders);
            if (((TextView) row.findViewById(R.id.txtFolderName)).getText().toString().equals(name)) {
                folders.performItemClick(row, i, i);
            }
        }
        idle();
    }

    private void toast(String text) throws InterruptedException {
        // Waits until the latest toast has exactly this text.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Adds the loaded item to the database favourites and returns it, or returns null without
     * adding when the file was not loaded; a tab shows it only once it reads favourites again.
     */
    private MediaItem favourite(File file) {
        for (MediaItem item : AppConstants.mediaItems) {
            if (item.getPath().equals(file.getAbsolutePath())) {
                new GalleryDatabase(app).addFavorite(item);
                return item;
            }
        }
        return null;
    }

    private Intent started() {
        // Consumes the next started intent, so each call returns a later one, or null if none.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the background tasks started so far, without running what they posted back. */
    private static void background() throws Exception {
        // AsyncTask.SERIAL_EXECUTOR runs tasks one at a time in order, so this no-op completes
        // only after every task queued before it; get gives up after ten seconds.
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void eachTabListsItsItemsInTheColumnsAndOrderOfThePrefs() throws Exception {
        // "4 in portrait(6 in landscape)" gives four columns under this portrait qualifier, and
        // Name asc orders each tab by file name.
        PrefsUtils.putPref(app, "gridColumn", "4 in portrait(6 in landscape)");
        PrefsUtils.putPref(app, "sortType", "Name asc (A-Z)");
        tab(R.id.txtPhotos, R.id.gvImage, 3);
        assertEquals(List.of("b1.jpg", "b2.jpg", "c1.jpg"), names());
        assertEquals(4, grid.getNumColumns());

        tab(R.id.txtVideos, R.id.gvVideo, 2);
        assertEquals(List.of("v1.mp4", "v2.mp4"), names());
        assertEquals(4, grid.getNumColumns());
        // 65 000 ms shows as 01:05.
        assertEquals("01:05", ((TextView) grid.getChildAt(0).findViewById(R.id.txtvideoduration)).getText().toString());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.txtvideoduration).getVisibility());

        tab(R.id.txtFavourites, R.id.gvFavourite, 0);
        View noMedia = activity.findViewById(R.id.rlNoMedia);
        // The empty Favourites tab shows the no-media view.
        waitFor(() -> noMedia.getVisibility() == View.VISIBLE);
        favourite(v1);
        favourite(b2);
        // Pause and resume make the tab read favourites again, now two, in name order b2 before
        // v1.
        controller.pause().resume();
        shows(R.id.gvFavourite, 2);
        assertEquals(View.GONE, activity.findViewById(R.id.rlNoMedia).getVisibility());
        assertEquals(List.of("b2.jpg", "v1.mp4"), names());
        assertEquals(4, grid.getNumColumns());
    }

    @Test
    public void aTapOpensTheViewerAtTheItemOrPlaysAVideo() throws Exception {
        tab(R.id.txtPhotos, R.id.gvImage, 3);
        // Photos list newest first (c1, b2, b1); the viewer gets the tapped position and no
        // favourite flag.
        tap(1);
        Intent viewer = started();
        assertEquals(ShowImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra(AppConstants.positionKey, -1));
        assertFalse(viewer.hasExtra(AppConstants.fromFavouriteKey));

        tab(R.id.txtVideos, R.id.gvVideo, 2);
        tap(1);
        Intent play = started();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertTrue(play.getData().toString().endsWith("/v1.mp4"));
        PrefsUtils.putPref(app, "PlayVideoImd", "0");
        tap(1);
        assertEquals(ShowImageActivity.class.getName(), started().getComponent().getClassName());

        favourite(b1);
        favourite(v2);
        tab(R.id.txtFavourites, R.id.gvFavourite, 2);
        // Favourites list newest first (v2, b1); tapping b1 at 1 passes fromFavouriteKey 1.
        tap(1);
        viewer = started();
        assertEquals(1, viewer.getIntExtra(AppConstants.positionKey, -1));
        assertEquals(1, viewer.getIntExtra(AppConstants.fromFavouriteKey, 0));
        controller.pause().resume();
        shows(R.id.gvFavourite, 2);
        PrefsUtils.putPref(app, "PlayVideoImd", "1");
        // With PlayVideoImd "1" the video at 0 plays again.
        tap(0);
        assertTrue(started().getData().toString().endsWith("/v2.mp4"));
    }

    @Test
    public void selectThenATapStartsSelectionAndSettingOpensTheSettings() throws Exception {
        tab(R.id.txtPhotos, R.id.gvImage, 3);
        // The first tap after Select checks its item, opens nothing and leaves the flag preference
        // at "0".
        select(2);
        assertEquals(1, grid.getCheckedItemCount());
        assertTrue(grid.isItemChecked(2));
        assertEquals("0", PrefsUtils.getPref(app, "flag"));
        assertNull(started());
        // A later tap adds to the selection and shows the item's selected overlay.
        tap(0);
        assertEquals(2, grid.getCheckedItemCount());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.llSelected).getVisibility());

        // Another tab ends the selection.
        tab(R.id.txtVideos, R.id.gvVideo, 2);
        // With no selection the delete view is gone from the layout.
        assertNull(activity.findViewById(R.id.menu_delete));

        shadowOf(activity).clickMenuItem(R.id.menu_setting);
        assertEquals(SettingsClass.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void photosSelectionAddsToPrivateSharesAndDeletes() throws Exception {
        tab(R.id.txtPhotos, R.id.gvImage, 3);
        select(0);
        // c1 is first; adding it to private deletes the file and its row and records a hidden
        // entry whose copy exists and whose original path is c1's.
        options(R.id.Add_to_private);
        toast("Added to private");
        assertEquals(List.of("b2.jpg", "b1.jpg"), names());
        assertFalse(c1.exists());
        assertEquals(0, rows(c1));
        FileEntry hidden = new GalleryDatabase(app).getHidden().get(0);
        assertEquals(c1.getAbsolutePath(), hidden.getOriginalPath());
        assertTrue(new File(hidden.getPath()).isFile());

        // Both checked items go out in grid order as one SEND_MULTIPLE intent, which may start
        // only after background work, hence the wait.
        select(0, 1);
        click(R.id.menu_share);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = started();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(uris.get(0).toString().endsWith("/b2.jpg") && uris.get(1).toString().endsWith("/b1.jpg"));

        // b1 is made a favourite so that its delete must also clear it; getFavorites then returns
        // null.
        favourite(b1);
        select(1);
        activity.findViewById(R.id.menu_delete).performClick();
        // The grid's list shrinks only on the main thread, once the files are gone.
        background();
        // Right after the tasks finish the file is gone but the list still holds b1; the toast
        // marks the main-thread update.
        assertFalse(b1.exists());
        assertEquals(List.of("b2.jpg", "b1.jpg"), names());
        toast("Delete successful");
        assertEquals(List.of("b2.jpg"), names());
        assertEquals(1, grid.getCount());
        assertFalse(b1.exists());
        assertEquals(0, rows(b1));
        assertNull(new GalleryDatabase(app).getFavorites());

        // Another tab and back: the hidden and the deleted picture stay gone.
        tab(R.id.txtVideos, R.id.gvVideo, 2);
        // Returning to Photos reads the media store again and shows one item.
        tab(R.id.txtPhotos, R.id.gvImage, 1);
        assertEquals(List.of("b2.jpg"), names());
    }

    @Test
    public void photosSelectionCopiesToAnAlbumAndMovesToANewFolder() throws Exception {
        tab(R.id.txtPhotos, R.id.gvImage, 3);
        select(0);
        // Copying into Beach keeps c1 in Camera and adds a copy whose media-store row appears
        // later.
        options(R.id.copy_item);
        assertEquals("Copy To", text(ShadowDialog.getLatestDialog(), R.id.txtTitleBottomSheet));
        folder("Beach");
        toast("Copy successful");
        File copy = new File(b1.getParent(), "c1.jpg");
        assertTrue(copy.isFile() && c1.isFile());
        waitFor(() -> rows(copy) == 1);

        favourite(c1);
        // The grid still lists c1, b2, b1, so positions 0 and 2 are c1 and b1.
        select(0, 2);
        options(R.id.Move_item);
        // Create New asks for a name and moves into that folder under the gallery directory.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogCreateNew).performClick();
        confirm(R.id.txtNewAlbum, "Trip");
        toast("Move successful");
        File trip = new File(GalleryUtils.getGalleryDirectory(), "Trip");
        assertTrue(new File(trip, "c1.jpg").isFile() && new File(trip, "b1.jpg").isFile());
        assertFalse(c1.exists() || b1.exists());
        assertEquals(List.of("b2.jpg"), names());
        assertEquals(1, grid.getCount());
        assertEquals(0, rows(c1));
        waitFor(() -> rows(new File(trip, "b1.jpg")) == 1);
        // Moving c1 also drops its favourite.
        assertNull(new GalleryDatabase(app).getFavorites());
    }

    @Test
    public void photosSelectionRenamesShowsDetailsSetsAsEditsTheCheckedItemAndSelectsAll() throws Exception {
        tab(R.id.txtPhotos, R.id.gvImage, 3);
        // Position 1 is b2; the rename field shows the name without extension, and the extension
        // is kept, giving sea.jpg.
        select(1);
        options(R.id.Rename);
        assertEquals("b2", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtRename)).getText().toString());
        confirm(R.id.txtRename, "sea");
        File sea = new File(b2.getParent(), "sea.jpg");
        assertTrue(sea.isFile() && !b2.exists());
        assertEquals(1, rows(sea));
        // The renamed item keeps its place in the list.
        assertEquals(List.of("c1.jpg", "sea.jpg", "b1.jpg"), names());

        options(R.id.Detail);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("sea.jpg", text(detail, R.id.txtTitle));
        assertEquals(sea.getAbsolutePath(), text(detail, R.id.txtPath));
        assertEquals("40", text(detail, R.id.txtWidth));

        options(R.id.SetAs);
        // Set As starts an intent whose EXTRA_INTENT is ATTACH_DATA on a FileProvider URI with
        // read permission granted.
        Intent setAs = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".provider", sea), setAs.getData());
        assertTrue((setAs.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        options(R.id.Edit_item);
        Intent edit = started();
        assertEquals(PhotoEditingClass.class.getName(), edit.getComponent().getClassName());
        assertEquals(sea.getAbsolutePath(), edit.getStringExtra(EditorConstants.IMAGE_PATH));

        options(R.id.select_all);
        assertEquals(3, grid.getCheckedItemCount());
        // This popup opened with all three checked, so it offered DeSelect and hid Rename; picking
        // it clears the selection.
        Menu menu = options(R.id.select_all);
        assertEquals("DeSelect", menu.findItem(R.id.select_all).getTitle().toString());
        assertFalse(menu.findItem(R.id.Rename).isVisible());
        assertEquals(0, grid.getCheckedItemCount());
    }

    @Test
    public void videosSelectionActsOnTheCheckedVideoAndMovesItOut() throws Exception {
        tab(R.id.txtVideos, R.id.gvVideo, 2);
        select(1);
        // For a video the popup hides Edit and Set As, and the details hide the width row.
        Menu menu = options(R.id.Detail);
        assertFalse(menu.findItem(R.id.Edit_item).isVisible() || menu.findItem(R.id.SetAs).isVisible());
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("v1.mp4", text(detail, R.id.txtTitle));
        assertEquals(View.GONE, detail.findViewById(R.id.rlWidth).getVisibility());

        options(R.id.Rename);
        // Rename keeps the .mp4 extension.
        confirm(R.id.txtRename, "clip");
        File clip = new File(v1.getParent(), "clip.mp4");
        assertTrue(clip.isFile() && v2.isFile() && !v1.exists());

        options(R.id.Move_item);
        // Moving to Beach removes the clip from Clips, from the media store under its old path and
        // from the grid.
        folder("Beach");
        toast("Move successful");
        assertTrue(new File(b1.getParent(), "clip.mp4").isFile());
        assertFalse(clip.exists());
        assertEquals(List.of("v2.mp4"), names());
        assertEquals(1, grid.getCount());
        assertEquals(0, rows(clip));
    }

    @Test
    public void favouritesSelectionActsOnTheRemainingCheckedItemAndEmptiesToNoMedia() throws Exception {
        favourite(b1);
        favourite(b2);
        MediaItem video = favourite(v1);
        tab(R.id.txtFavourites, R.id.gvFavourite, 3);
        // Favourites list newest first: v1, b2, b1.
        assertEquals(List.of("v1.mp4", "b2.jpg", "b1.jpg"), names());
        // Select plus a tap checks b2; two taps on b1 check and uncheck it, leaving one checked.
        select(1, 2, 2);
        assertEquals(1, grid.getCheckedItemCount());
        options(R.id.Detail);
        assertEquals("b2.jpg", text(ShadowDialog.getLatestDialog(), R.id.txtTitle));
        options(R.id.SetAs);
        // Set As here also passes a content URI.
        assertEquals("content", ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getData().getScheme());
        options(R.id.Edit_item);
        assertEquals(b2.getAbsolutePath(), started().getStringExtra(EditorConstants.IMAGE_PATH));
        // Back from the editor the tab is made again, without the selection.
        controller.pause().resume();
        shows(R.id.gvFavourite, 3);
        select(1);

        // Moving b2 to Camera removes it from the grid and from favourites, leaving two.
        options(R.id.Move_item);
        folder("Camera");
        toast("Move successful");
        assertTrue(new File(c1.getParent(), "b2.jpg").isFile());
        assertEquals(List.of("v1.mp4", "b1.jpg"), names());
        assertEquals(2, grid.getCount());
        assertEquals(2, new GalleryDatabase(app).getFavorites().size());

        // Selection restarts on v1, then select all and delete empty the tab to the no-media view
        // and remove v1's favourite.
        select(0);
        options(R.id.select_all);
        click(R.id.menu_delete);
        toast("Delete successful");
        assertFalse(v1.exists() || b1.exists());
        assertEquals(0, rows(v1));
        assertFalse(new GalleryDatabase(app).isFavorite(video.getId()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlNoMedia).getVisibility());
    }
}
