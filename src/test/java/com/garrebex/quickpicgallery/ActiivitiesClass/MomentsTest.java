/*
 * Drives the Moments tab of MainActivity and the MomentImageClass screen it opens, and checks the
 * listed rows, taps and menu actions. It also checks the file, MediaStore and table changes those
 * actions cause. setUp creates five files at set times and grants storage access, and start()
 * builds each activity and records its controller so tearDown can close it. moments() and moment()
 * bring up the tab or a moment screen, and select() and act() drive the moment screen's selection
 * mode. Several helpers read AppConstants.favoriteSelection, which whichever screen last loaded
 * fills, so their results depend on that screen.
 */
package com.garrebex.quickpicgallery.ActiivitiesClass;

import static com.garrebex.quickpicgallery.Fixtures.drain;
import static com.garrebex.quickpicgallery.Fixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import editor.EditorConstants;
import model.FileEntry;

/**
 * The Moments tab of the launcher and the moment screen it opens. Beach and Camera make three
 * moments, newest first: Beach (b3), Camera (v1, c1), Beach (b2, b1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MomentsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built through start(), in build order, so opened.get(0) is the launcher
     * whenever moments() ran first.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private File b1, b2, b3, c1, v1;
    private MainActivity launcher;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        Fixtures.setUp();
        // The third argument sets each file's place in time: b1 1000, b2 2000, c1 3000, v1 3500,
        // b3 4000. These times form the three moments and order every list below.
        b1 = Fixtures.image("Beach", "b1.jpg", 1_000L);
        b2 = Fixtures.image("Beach", "b2.jpg", 2_000L);
        c1 = Fixtures.image("Camera", "c1.jpg", 3_000L);
        v1 = Fixtures.video("Camera", "v1.mp4", 3_500L, 5_000);
        b3 = Fixtures.image("Beach", "b3.jpg", 4_000L);
        // Granted before any activity is built, so the launcher reads the store on its first
        // start.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            // Closes every activity built through start(), in build order.
            controller.pause().stop().destroy();
        }
    }


    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        T activity = controller.setup().get();
        // Idling runs the main looper's pending work, so the first layout and posted tasks are
        // done before the activity is returned.
        idle();
        return activity;
    }

    /** The launcher on its Moments tab, once the media store is read. */
    private RecyclerView moments() throws Exception {
        launcher = start(MainActivity.class, new Intent(app, MainActivity.class));
        // drain() is called after the launch and again after the tab tap, before the list is read.
        drain();
        launcher.findViewById(R.id.txtMoments).performClick();
        drain();
        return launcher.findViewById(R.id.recyclerMoments);
    }

    /** The rows as shown: a header's bucket name, or the file name of a picture. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A picture row's index in favoriteSelection is its adapter position minus the headers
            // at or before it. For example, c1.jpg at position 4 has two headers (0 and 2) before
            // it, so it is entry 2, after b3 and v1.
            int position = list.getChildAdapterPosition(row);
            rows.add(row instanceof TextView ? "# " + ((TextView) row).getText()
                    : new File(AppConstants.favoriteSelection.get(position - sectionsUpTo(list, position)).getPath()).getName()
                    + (row.findViewById(R.id.imgVideo).getVisibility() == View.VISIBLE ? " video" : ""));
        }
        return rows;
    }

    /**
     * Counts positions 0 to position inclusive whose view type is -2, the type header rows have
     * here. It reads the adapter, so rows off screen still count.
     */
    private static int sectionsUpTo(RecyclerView list, int position) {
        int headers = 0;
        for (int i = 0; i <= position; i++) {
            headers += list.getAdapter().getItemViewType(i) == -2 ? 1 : 0;
        }
        return headers;
    }

    /** The moment screen, opened from the launcher's header of the given moment. */
    private MomentImageClass moment(int header) throws Exception {
        RecyclerView list = moments();
        // Starts at -1 so the first header found makes it 0. Header 1 is therefore Camera, the
        // second header shown.
        int headers = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            headers += list.getChildAt(i) instanceof TextView ? 1 : 0;
            if (headers == header) {
                list.getChildAt(i).performClick();
                break;
            }
        }
        // The header tap only records an intent on the launcher's shadow, and the moment screen is
        // then built from it by hand.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        MomentImageClass moment = start(MomentImageClass.class, intent);
        // Kept for tap(), select() and the checked-state assertions.
        grid = moment.findViewById(R.id.gvMomentItem);
        drain();
        return moment;
    }

    /**
     * Counts MediaStore rows with exactly this absolute path: 1 while the store knows the file and
     * 0 once it is removed.
     */
    private int storeRows(File file) {
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Files.getContentUri("external"), null,
                "_data=?", new String[]{file.getAbsolutePath()}, null)) {
            return cursor.getCount();
        }
    }

    private static String name(int position) {
        // Reads favoriteSelection, which holds the open moment screen's items in shown order.
        return new File(AppConstants.favoriteSelection.get(position).getPath()).getName();
    }

    private void tap(int position) {
        // The position is passed as the item id as well.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    /** Edit, then a tap on the first position starts the selection; taps on the others add them. */
    private void select(MomentImageClass moment, int... positions) {
        // menu_edit switches the grid into selection mode. The first tap then starts the selection
        // and later taps toggle items, so a repeated position clears it again.
        shadowOf(moment).clickMenuItem(R.id.menu_edit);
        for (int position : positions) {
            tap(position);
        }
    }

    /** The selection's own menu item, or one of its Options popup. */
    private void act(MomentImageClass moment, int id) {
        View bar = moment.findViewById(androidx.appcompat.R.id.action_mode_bar);
        // Delete and Share sit directly on the action mode bar. Every other action is reached
        // through the Options popup, whose listener is called with the item found by id.
        if (id == R.id.menu_delete || id == R.id.menu_share) {
            bar.findViewById(id).performClick();
        } else {
            bar.findViewById(R.id.icon_menu).performClick();
            idle();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
        }
        idle();
    }

    @Test
    public void momentsTabShowsEachMomentUnderItsBucketAndOpensTheViewerAtAPicture() throws Exception {
        RecyclerView list = moments();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, launcher.findViewById(R.id.gridAlbums).getVisibility());
        // The five files are grouped into moments, newest first, each under its bucket's name, and
        // v1 shows its video mark.
        assertEquals(List.of("# Beach", "b3.jpg", "# Camera", "v1.mp4 video", "c1.jpg", "# Beach", "b2.jpg", "b1.jpg"), rows(list));

        // Child 4 is c1.jpg. Tapping its image opens ShowImageActivity, whose toolbar then shows
        // that file's name.
        list.getChildAt(4).findViewById(R.id.imageView).performClick();
        Intent viewer = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), viewer.getComponent().getClassName());
        ShowImageActivity shown = start(ShowImageActivity.class, viewer);
        assertEquals("c1.jpg", ((TextView) shown.findViewById(R.id.txtToolbarTitle)).getText().toString());
    }

    @Test
    public void aHeaderOpensItsBucketSortedBySortType() throws Exception {
        // Name ascending is set before launch, so the moment screen sorts by name instead of the
        // default newest first.
        PrefsUtils.putPref(app, "sortType", "Name asc (A-Z)");
        RecyclerView list = moments();
        // Child 5 is the second Beach header, yet the screen lists all three Beach files, so a
        // header opens its whole bucket and not only its moment.
        list.getChildAt(5).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals("Beach", intent.getStringExtra(AppConstants.momentNameKey));
        MomentImageClass moment = start(MomentImageClass.class, intent);
        drain();
        assertEquals(3, ((GridView) moment.findViewById(R.id.gvMomentItem)).getChildCount());
        assertEquals("Moment", ((TextView) moment.findViewById(R.id.txtToolbarTitle)).getText().toString());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            names.add(new File(AppConstants.favoriteSelection.get(i).getPath()).getName());
        }
        assertEquals(List.of("b1.jpg", "b2.jpg", "b3.jpg"), names);

        // Back on the launcher, the tab shows all media in its moments again.
        opened.get(0).pause().stop().restart().start().resume();
        drain();
        assertEquals(List.of("# Beach", "b3.jpg", "# Camera", "v1.mp4 video", "c1.jpg", "# Beach", "b2.jpg", "b1.jpg"), rows(list));
    }

    @Test
    public void tapViewsOrPlaysAndTheMenuStartsSlideShowSettingAndSort() throws Exception {
        // Moment 1 is Camera, and newest first gives v1 (3500) then c1 (3000).
        MomentImageClass moment = moment(1);
        assertEquals(List.of("v1.mp4", "c1.jpg"), List.of(name(0), name(1)));
        tap(1);
        Intent viewer = shadowOf(moment).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra(AppConstants.positionKey, -1));
        tap(0);
        Intent play = shadowOf(moment).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertTrue(play.getData().toString().endsWith("/v1.mp4"));

        // The slide show starts at position 0.
        shadowOf(moment).clickMenuItem(R.id.menu_slide_show);
        Intent slides = shadowOf(moment).getNextStartedActivity();
        assertEquals(ImageSlideShowActivity.class.getName(), slides.getComponent().getClassName());
        assertEquals(0, slides.getIntExtra(AppConstants.positionKey, -1));

        shadowOf(moment).clickMenuItem(R.id.icon_menu);
        idle();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.Setting).performClick();
        assertEquals(SettingsClass.class.getName(), shadowOf(moment).getNextStartedActivity().getComponent().getClassName());
        shadowOf(moment).clickMenuItem(R.id.icon_menu);
        idle();
        // The Sort popup opens with Time desc checked by default. Picking Time asc saves the
        // preference and at once reorders the grid to c1, v1.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.Sort).performClick();
        idle();
        View sorts = shadowOf(app).getLatestPopupWindow().getContentView();
        assertTrue(((RadioButton) sorts.findViewById(R.id.rbTimedesc)).isChecked());
        sorts.findViewById(R.id.rbTimeasc).performClick();
        assertEquals("Time asc (A-Z)", PrefsUtils.getPref(app, "sortType"));
        assertEquals(List.of("c1.jpg", "v1.mp4"), List.of(name(0), name(1)));
    }

    @Test
    public void deleteAndAddToPrivateActOnTheFilesTheStoreAndTheTables() throws Exception {
        MomentImageClass moment = moment(0);
        GalleryDatabase db = new GalleryDatabase(app);
        // b3 is added to the favorites table first, to show that deleting it also removes its row
        // there.
        db.addFavorite(AppConstants.favoriteSelection.get(0));
        int b3Id = AppConstants.favoriteSelection.get(0).getId();
        select(moment, 0);
        assertTrue(grid.isItemChecked(0));
        // The grid's list changes on the UI thread, where the grid is told.
        Fixtures.background(() -> act(moment, R.id.menu_delete));
        assertEquals(grid.getCount(), grid.getAdapter().getCount());
        drain();
        assertFalse(b3.exists());
        assertEquals(0, storeRows(b3));
        assertFalse(db.isFavorite(b3Id));
        assertEquals(List.of("b2.jpg", "b1.jpg"), List.of(name(0), name(1)));
        // Five media less the deleted b3 leave four in mediaItems.
        assertEquals(4, AppConstants.mediaItems.size());

        // After the delete, position 1 is b1, which goes to private. It leaves disk and store, a
        // hidden entry records its old path, and only b2 remains.
        select(moment, 1);
        Fixtures.background(() -> act(moment, R.id.Add_to_private));
        assertEquals(grid.getCount(), grid.getAdapter().getCount());
        drain();
        assertFalse(b1.exists());
        assertEquals(0, storeRows(b1));
        FileEntry hidden = db.getHidden().get(0);
        assertEquals(b1.getAbsolutePath(), hidden.getOriginalPath());
        assertTrue(new File(hidden.getPath()).isFile());
        assertEquals(List.of("b2.jpg"), List.of(name(0)));
        assertEquals(1, grid.getChildCount());
        db.close();
    }

    @Test
    public void copyToAnAlbumAndMoveToANewFolder() throws Exception {
        MomentImageClass moment = moment(0);
        select(moment, 0);
        act(moment, R.id.copy_item);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Copy To", ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).getText().toString());
        ListView folders = dialog.findViewById(R.id.listViewFolder);
        // The folder list follows AppConstants.albums, so the Camera index is looked up rather
        // than fixed.
        int camera = AppConstants.albums.get(0).getPath().contains("/Camera/") ? 0 : 1;
        folders.performItemClick(null, camera, camera);
        drain();
        // The copy lands in Camera under the same name while b3 stays, and the selection is
        // cleared afterwards.
        File copy = new File(c1.getParent(), "b3.jpg");
        assertTrue(copy.isFile() && b3.isFile());
        assertEquals(1, storeRows(copy));
        assertEquals(0, grid.getCheckedItemCount());

        // The copy lives in Camera, so the Beach moment still lists b3, b2, b1 and position 1 is
        // b2.
        select(moment, 1);
        act(moment, R.id.Move_item);
        // Create new opens a second dialog for the folder name. Trip is made under the gallery
        // directory and b2 moves there, leaving the store with only the new path.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogCreateNew).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtNewAlbum)).setText("Trip");
        Fixtures.background(dialog.findViewById(R.id.txtDialogConfirm)::performClick);
        assertEquals(grid.getCount(), grid.getAdapter().getCount());
        drain();
        File moved = new File(GalleryUtils.getGalleryDirectory(), "Trip/b2.jpg");
        assertTrue(moved.isFile());
        assertFalse(b2.exists());
        assertEquals(1, storeRows(moved));
        assertEquals(0, storeRows(b2));
        assertEquals(List.of("b3.jpg", "b1.jpg"), List.of(name(0), name(1)));
        // Opened again, the moment has no item at the old path.
        start(MomentImageClass.class, moment.getIntent());
        drain();
        assertEquals(List.of("b3.jpg", "b1.jpg"), Fixtures.names());
    }

    @Test
    public void oneSelectedIsRenamedShownSetAsAndEditedThenAllAreSelectedAndShared() throws Exception {
        MomentImageClass moment = moment(0);
        // Taps 0, 1, 1: the second tap on 1 clears it, leaving only b3 selected for the
        // single-item actions.
        select(moment, 0, 1, 1);
        act(moment, R.id.Rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.txtRename);
        // The rename field shows the name without its extension, and the extension is kept, so sea
        // becomes sea.jpg.
        assertEquals("b3", field.getText().toString());
        field.setText("sea");
        dialog.findViewById(R.id.txtDialogConfirm).performClick();
        File sea = new File(b3.getParent(), "sea.jpg");
        assertTrue(sea.isFile());
        assertFalse(b3.exists() || dialog.isShowing());
        assertEquals(1, storeRows(sea));
        assertEquals(0, storeRows(b3));

        act(moment, R.id.Detail);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("sea.jpg", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(sea.getAbsolutePath(), ((TextView) dialog.findViewById(R.id.txtPath)).getText().toString());
        assertEquals("40", ((TextView) dialog.findViewById(R.id.txtWidth)).getText().toString());
        act(moment, R.id.SetAs);
        // Set as starts an intent carrying the ATTACH_DATA intent in EXTRA_INTENT. Its data is a
        // FileProvider uri whose authority is the package name plus ".provider", with read
        // permission granted.
        Intent setAs = shadowOf(moment).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".provider", sea), setAs.getData());
        assertTrue((setAs.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Edit starts PhotoEditingClass with the renamed file's path.
        act(moment, R.id.Edit_item);
        Intent edit = shadowOf(moment).getNextStartedActivity();
        assertEquals(PhotoEditingClass.class.getName(), edit.getComponent().getClassName());
        assertEquals(sea.getAbsolutePath(), edit.getStringExtra(EditorConstants.IMAGE_PATH));

        // Select all checks all three items. Share then sends one stream per item with
        // ACTION_SEND_MULTIPLE and clears the selection.
        act(moment, R.id.select_all);
        assertEquals(3, grid.getCheckedItemCount());
        act(moment, R.id.menu_share);
        drain();
        Intent share = shadowOf(moment).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(3, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals(0, grid.getCheckedItemCount());
    }
}
