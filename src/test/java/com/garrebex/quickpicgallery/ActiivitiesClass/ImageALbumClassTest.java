/*
 * Robolectric tests that drive the album screen as a user would. The launcher's album grid is
 * tapped to get a real intent, ImageALbumClass is built from it, and clicks, long presses,
 * selection-bar actions, popups and dialogs are replayed through the helpers below. Each test
 * starts from the four files made in setUp and checks the outcome in several places at once: the
 * grid's order and cells, the intents started, files on disk, store rows through rows(), the
 * favourites and hide tables, and toasts.
 */
package com.garrebex.quickpicgallery.ActiivitiesClass;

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
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.garrebex.quickpicgallery.Fixtures;
import com.garrebex.quickpicgallery.ModelUtils.AppConstants;
import com.garrebex.quickpicgallery.ModelUtils.GalleryDatabase;
import com.garrebex.quickpicgallery.ModelUtils.GalleryUtils;
import com.garrebex.quickpicgallery.ModelUtils.PrefsUtils;
import com.garrebex.quickpicgallery.R;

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

import java.awt.Color;
import java.io.File;
import java.time.Duration;
import java.util.List;

import model.FileEntry;

/**
 * The qualifiers give a tall portrait screen, so the grid takes the portrait count of the stored
 * column setting, 3.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ImageALbumClassTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so open() can pause and stop it before the album starts, and so the last test can
     * restart it to see the album list again.
     */
    private ActivityController<MainActivity> launcher;
    private ImageALbumClass activity;
    private GridView grid;
    /**
     * Kept to check the files' existence after deletes, moves and renames; clip is only checked in
     * the delete-everything test.
     */
    private File b1, clip, b2;

    @Before
    public void setUp() throws Exception {
        Fixtures.setUp();
        // The dates make the newest-first order b2 (3000), v.mp4 (2000), b1 (1000), which grid
        // positions 0, 1 and 2 rely on in every test. Camera is a second album, so copy and move
        // have a target and one album survives when all of Beach is deleted.
        b1 = Fixtures.image("Beach", "b1.jpg", 1_000L);
        clip = Fixtures.video("Beach", "v.mp4", 2_000L, 5_000);
        // Only b2 has a set size, 200 by 150, and the detail dialog's width must show it.
        b2 = Fixtures.image("Beach", "b2.jpg", 3_000L, 200, 150, Color.BLUE);
        Fixtures.image("Camera", "c1.jpg", 500L);
        // Stored before any activity starts, so the first grid is already time-sorted and three
        // columns wide.
        PrefsUtils.putPref(app, "sortType", "Time desc(Z-A)");
        PrefsUtils.putPref(app, "gridColumn", "3 in portrait(5 in landscape)");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the launcher and taps the album's row; returns the intent the tap sent. */
    private Intent tapAlbum(String name) throws Exception {
        launcher = Robolectric.buildActivity(MainActivity.class).setup();
        GridView albums = launcher.get().findViewById(R.id.gridAlbums);
        // Polls until the adapter is set; before that the grid has no children to match, and
        // nothing would be started.
        waitFor(() -> albums.getAdapter() != null);
        // Only the laid-out children are searched. If no row shows the name, nothing is clicked
        // and null is returned.
        for (int i = 0; i < albums.getChildCount(); i++) {
            if (((TextView) albums.getChildAt(i).findViewById(R.id.txtAlbum)).getText().toString().equals(name)) {
                albums.performItemClick(albums.getChildAt(i), i, i);
            }
        }
        return shadowOf(launcher.get()).getNextStartedActivity();
    }

    /** Opens Beach from the launcher and waits for its grid. */
    private void open() throws Exception {
        Intent intent = tapAlbum("Beach");
        // Pausing and stopping the launcher mirrors leaving it for the album. The intent the tap
        // started is reused, so the album gets the launcher's real extras.
        launcher.pause().stop();
        activity = Robolectric.buildActivity(ImageALbumClass.class, intent).setup().get();
        grid = activity.findViewById(R.id.gvAlbumItem);
        // Waits for the album grid the way tapAlbum waits for the album list, so the helpers below
        // find children to click.
        waitFor(() -> grid.getAdapter() != null);
    }

    /**
     * Clicks the child at the position, using the position as the id too. Children and positions
     * agree only while every cell is laid out, as they are with these three items.
     */
    private void tap(int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    /**
     * Holds a down event at the cell's centre while the main looper's clock moves one second, past
     * the long-press timeout, so the grid takes the long-click path and opens the selection
     * instead of the item.
     */
    private void longPress(int position) {
        View cell = grid.getChildAt(position);
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The up event carries the same down time, so both events form one press.
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * The appcompat bar shown while a selection is open.
     */
    private ActionBarContextView modeBar() {
        return activity.findViewById(androidx.appcompat.R.id.action_mode_bar);
    }

    /** The selection title, or null when no selection is open. */
    private String modeTitle() {
        // Null both before any selection and after one ends, so a test can assert a closed
        // selection either way.
        ActionBarContextView bar = modeBar();
        return bar == null || bar.getVisibility() != View.VISIBLE ? null : bar.getTitle().toString();
    }

    /**
     * Clicks an item of the open selection bar by its id.
     */
    private void action(int id) {
        modeBar().findViewById(id).performClick();
        idle();
    }

    /** Opens the selection's Options popup and picks an item; returns the popup's menu. */
    private Menu selectionMenu(int id) {
        // The Options popup is read as the latest one Robolectric saw, so it is opened here just
        // before it is read.
        action(R.id.icon_menu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // With 0 nothing is picked, so a test can read which items the popup shows for the current
        // selection.
        if (id != 0) {
            popup.getMenu().performIdentifierAction(id, 0);
            idle();
        }
        return popup.getMenu();
    }

    /**
     * Acts through the toolbar's menu directly, without opening the overflow.
     */
    private void optionsItem(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /**
     * Robolectric hands out each started intent once, so the next call returns the following one
     * or null. Tests use null to prove a click opened nothing.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Fills the latest dialog's field and presses its confirm button. The dialog is returned so
     * the caller can check that it closed.
     */
    private Dialog confirm(int fieldId, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(fieldId)).setText(text);
        dialog.findViewById(R.id.txtDialogConfirm).performClick();
        idle();
        return dialog;
    }

    private void waitForToast(String text) throws InterruptedException {
        // Polls until the latest toast reads exactly this text; an older toast with other text
        // keeps it waiting.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tapOnAnAlbumOpensItsBucketSortedInTheStoredColumns() throws Exception {
        Intent intent = tapAlbum("Beach");
        // The position extra indexes AppConstants.albums, and that album's bucket id and cover
        // path must agree with the name sent.
        int position = intent.getIntExtra(AppConstants.albumPositionKey, -1);
        assertEquals("Beach", intent.getStringExtra(AppConstants.albumNameKey));
        assertEquals(AppConstants.albums.get(position).getBucketId(), intent.getStringExtra(AppConstants.bucketIdKey));
        assertEquals("Beach", new File(AppConstants.albums.get(position).getPath()).getParentFile().getName());

        open();
        assertEquals("Beach", ((TextView) activity.findViewById(R.id.txtToolbarTitle)).getText().toString());
        assertEquals(List.of("b2.jpg", "v.mp4", "b1.jpg"), names());
        assertEquals(3, grid.getNumColumns());
        // Cell 1 is v.mp4 in newest-first order: it shows the video badge and its 5000 ms length
        // as formatDuration writes it. Cell 0 is an image and hides the badge.
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.imgVideo).getVisibility());
        assertEquals(GalleryUtils.formatDuration(5_000), ((TextView) grid.getChildAt(1).findViewById(R.id.txtvideoduration)).getText().toString());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.imgVideo).getVisibility());
    }

    @Test
    public void tapOpensTheViewerOrPlaysAVideo() throws Exception {
        open();
        // Position 2 is b1, so the viewer is asked to open on it.
        tap(2);
        Intent viewer = started();
        assertEquals(ShowImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(2, viewer.getIntExtra(AppConstants.positionKey, -1));

        // With PlayVideoImd on, the video cell goes straight to a player through an ACTION_VIEW
        // for the file. With it off, the video opens in the viewer like a picture.
        PrefsUtils.putPref(app, "PlayVideoImd", "1");
        tap(1);
        Intent play = started();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertTrue(play.getData().toString().endsWith("/v.mp4"));

        PrefsUtils.putPref(app, "PlayVideoImd", "0");
        tap(1);
        assertEquals(1, started().getIntExtra(AppConstants.positionKey, -1));
    }

    @Test
    public void longPressSelectsTheTitleCountsAndSelectAllTogglesEverything() throws Exception {
        open();
        assertNull(modeTitle());
        // Long-pressing opens the selection with that one cell; after that, taps toggle cells and
        // start nothing.
        longPress(1);
        assertEquals("1 Selected", modeTitle());
        tap(2);
        assertEquals("2 Selected", modeTitle());
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.llSelected).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.llSelected).getVisibility());
        assertNull(started());

        // The popup is built while 2 of 3 cells are selected, so its toggle reads Select All and
        // Rename, a single-item action, is hidden. Picking the toggle selects the third cell too.
        Menu menu = selectionMenu(R.id.select_all);
        assertEquals("Select All", menu.findItem(R.id.select_all).getTitle().toString());
        assertFalse(menu.findItem(R.id.Rename).isVisible());
        assertEquals("3 Selected", modeTitle());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.llSelected).getVisibility());

        // With everything selected the same item reads DeSelect, and picking it clears the
        // selection and closes the bar.
        menu = selectionMenu(R.id.select_all);
        assertEquals("DeSelect", menu.findItem(R.id.select_all).getTitle().toString());
        assertNull(modeTitle());
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.llSelected).getVisibility());
    }

    @Test
    public void shareSendsTheSelectionAndDeleteRemovesItFromDiskStoreAndFavourites() throws Exception {
        open();
        GalleryDatabase db = new GalleryDatabase(app);
        // favoriteSelection holds the opened album's items in grid order, so index 0 is b2. It is
        // made a favourite so the test can see the delete remove it.
        db.addFavorite(AppConstants.favoriteSelection.get(0));
        int id = AppConstants.favoriteSelection.get(0).getId();
        longPress(0);
        tap(2);
        action(R.id.menu_share);
        // Sharing closes the selection; the wait covers this happening after the click returns.
        waitFor(() -> modeTitle() == null);
        Intent share = started();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        // The uris keep grid order: b2, then b1.
        assertTrue(uris.get(0).toString().endsWith("/b2.jpg") && uris.get(1).toString().endsWith("/b1.jpg"));

        // A new selection of b2 alone, for the delete.
        longPress(0);
        // The grid's list changes on the UI thread, where the grid is told.
        Fixtures.background(() -> action(R.id.menu_delete));
        assertEquals(grid.getCount(), grid.getAdapter().getCount());
        waitForToast("Delete successful");
        // The delete reaches the disk, the store's rows and the favourites table; the grid then
        // drops b2 and the selection closes.
        assertFalse(b2.exists());
        assertEquals(0, rows(b2));
        assertFalse(db.isFavorite(id));
        db.close();
        assertEquals(List.of("v.mp4", "b1.jpg"), names());
        assertEquals(2, grid.getCount());
        assertNull(modeTitle());
    }

    @Test
    public void copyGoesToAnAlbumAndMoveToANewFolder() throws Exception {
        open();
        longPress(2);
        // Only b1, cell 2, is copied.
        selectionMenu(R.id.copy_item);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Copy To", ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).getText().toString());
        ListView folders = dialog.findViewById(R.id.listViewFolder);
        // The folder list follows AppConstants.albums, whose order is known only at run time, so
        // Camera's row is looked up.
        int camera = AppConstants.albums.get(0).getTitle().equals("Camera") ? 0 : 1;
        folders.performItemClick(null, camera, camera);
        waitForToast("Copy successful");
        File copy = new File(Fixtures.folder("Camera"), "b1.jpg");
        // A copy keeps the source and adds one store row for the new file.
        assertTrue(copy.exists() && b1.exists());
        assertEquals(1, rows(copy));

        longPress(2);
        selectionMenu(R.id.Move_item);
        // Create New asks for a folder name; Trip does not exist yet, so the move creates it under
        // the gallery directory.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogCreateNew).performClick();
        Fixtures.background(() -> confirm(R.id.txtNewAlbum, "Trip"));
        assertEquals(grid.getCount(), grid.getAdapter().getCount());
        waitForToast("Move successful");
        File moved = new File(GalleryUtils.getGalleryDirectory(), "Trip/b1.jpg");
        assertTrue(moved.exists() && !b1.exists());
        assertEquals(1, rows(moved));
        // A move leaves no row at the old path and one row at the new path.
        assertEquals(0, rows(b1));
        assertEquals(List.of("b2.jpg", "v.mp4"), names());
        // Opened again, the album has no item at the old path.
        Robolectric.buildActivity(ImageALbumClass.class, activity.getIntent()).setup();
        Fixtures.drain();
        assertEquals(List.of("b2.jpg", "v.mp4"), names());
    }

    @Test
    public void addToPrivateKeepsAHiddenCopyInTheTable() throws Exception {
        open();
        longPress(0);
        Fixtures.background(() -> selectionMenu(R.id.Add_to_private));
        assertEquals(grid.getCount(), grid.getAdapter().getCount());
        waitForToast("Added to private");
        // b2 leaves its folder and the store. The hide table keeps its old path, for unhiding, and
        // a hidden copy that still exists on disk.
        assertFalse(b2.exists());
        assertEquals(0, rows(b2));
        GalleryDatabase db = new GalleryDatabase(app);
        FileEntry hidden = db.getHidden().get(0);
        db.close();
        assertEquals(b2.getAbsolutePath(), hidden.getOriginalPath());
        assertTrue(new File(hidden.getPath()).exists());
        assertEquals(List.of("v.mp4", "b1.jpg"), names());
    }

    @Test
    public void singleItemActionsActOnTheItemLeftChecked() throws Exception {
        open();
        longPress(0);
        // With two cells selected Edit is hidden. Tapping b1 again drops it and leaves b2 as the
        // single item every later action uses.
        tap(2);
        assertFalse(selectionMenu(0).findItem(R.id.Edit_item).isVisible());
        tap(2);
        assertEquals("1 Selected", modeTitle());

        selectionMenu(R.id.Detail);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("b2.jpg", ((TextView) detail.findViewById(R.id.txtTitle)).getText().toString());
        // 200 is the width b2 was made with in setUp.
        assertEquals("200", ((TextView) detail.findViewById(R.id.txtWidth)).getText().toString());
        assertEquals(GalleryUtils.formatFileSize(b2.length()), ((TextView) detail.findViewById(R.id.txtSize)).getText().toString());

        selectionMenu(R.id.SetAs);
        // Set As starts a chooser. The ATTACH_DATA intent inside carries a FileProvider uri under
        // the package's .provider authority, with a read grant.
        Intent setAs = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".provider", b2), setAs.getData());
        assertTrue((setAs.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        selectionMenu(R.id.Edit_item);
        Intent edit = started();
        assertEquals(PhotoEditingClass.class.getName(), edit.getComponent().getClassName());
        assertEquals(b2.getAbsolutePath(), edit.getStringExtra(editor.EditorConstants.IMAGE_PATH));

        selectionMenu(R.id.Rename);
        // The rename field starts with the name minus its extension, and the extension is kept on
        // the new name, so sea becomes sea.jpg.
        assertEquals("b2", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtRename)).getText().toString());
        assertFalse(confirm(R.id.txtRename, "sea").isShowing());
        File renamed = new File(b2.getParent(), "sea.jpg");
        assertTrue(renamed.exists() && !b2.exists());
        assertEquals(1, rows(renamed));
        // The in-memory list is updated too, so its first item points at the new path.
        assertEquals(renamed.getAbsolutePath(), AppConstants.favoriteSelection.get(0).getPath());
    }

    @Test
    public void optionsMenuEditSlideShowSettingAndSort() throws Exception {
        open();
        // Edit opens an empty selection and starts nothing, so the next tap selects a cell instead
        // of opening it.
        optionsItem(R.id.menu_edit);
        assertNull(started());
        tap(1);
        assertEquals("1 Selected", modeTitle());
        assertNull(started());
        // The bar's close button ends that selection before the other items are tried.
        modeBar().findViewById(androidx.appcompat.R.id.action_mode_close_button).performClick();
        idle();

        optionsItem(R.id.menu_slide_show);
        Intent slideshow = started();
        assertEquals(ImageSlideShowActivity.class.getName(), slideshow.getComponent().getClassName());
        // The slideshow starts from the first item.
        assertEquals(0, slideshow.getIntExtra(AppConstants.positionKey, -1));
        optionsItem(R.id.menu_setting);
        assertEquals(SettingsClass.class.getName(), started().getComponent().getClassName());

        // The toolbar's icon_menu opens a popup window, not a PopupMenu; its Setting row leads
        // where the menu's Setting item does.
        activity.findViewById(R.id.icon_menu).performClick();
        idle();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.Setting).performClick();
        assertEquals(SettingsClass.class.getName(), started().getComponent().getClassName());
        activity.findViewById(R.id.icon_menu).performClick();
        idle();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.Sort).performClick();
        idle();
        View sort = shadowOf(app).getLatestPopupWindow().getContentView();
        // The sort popup shows the stored order as checked. A new choice is stored, re-sorts the
        // grid at once and closes the popup.
        assertEquals(R.id.rbTimedesc, ((RadioGroup) sort.findViewById(R.id.rgSortType)).getCheckedRadioButtonId());
        sort.findViewById(R.id.rbsizeasc).performClick();
        idle();
        assertEquals("Size asc (A-Z)", PrefsUtils.getPref(app, "sortType"));
        // By size, the video file is the smallest here and b2 the largest.
        assertEquals(List.of("v.mp4", "b1.jpg", "b2.jpg"), names());
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void whenEveryItemIsGoneTheAlbumLeavesTheLauncher() throws Exception {
        open();
        longPress(0);
        selectionMenu(R.id.select_all);
        action(R.id.menu_delete);
        // With nothing left, the album screen finishes on its own, and the shared album list keeps
        // only Camera.
        waitFor(() -> activity.isFinishing());
        assertFalse(b1.exists() || b2.exists() || clip.exists());
        assertEquals(1, AppConstants.albums.size());
        assertEquals("Camera", AppConstants.albums.get(0).getTitle());

        // Coming back to the launcher shows the shorter list.
        launcher.restart().resume();
        GridView albums = launcher.get().findViewById(R.id.gridAlbums);
        waitFor(() -> albums.getAdapter() != null);
        assertEquals(1, albums.getChildCount());
        assertEquals("Camera", ((TextView) albums.getChildAt(0).findViewById(R.id.txtAlbum)).getText().toString());
    }
}
