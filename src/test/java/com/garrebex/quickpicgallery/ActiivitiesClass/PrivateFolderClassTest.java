/*
 * Robolectric tests of the private folder, driven from the launcher (MainActivity) down to the PIN
 * screens, the private grid, its viewer and its slideshow. Each test starts from setUp's three
 * Beach pictures and a launcher whose album grid has loaded. hideBeach moves them into the private
 * database, and unlocked reaches a loaded grid through the Private tab. Screens are started only
 * from the intents the previous screen recorded, so each test follows the app's own navigation.
 * Results are checked in the shared hiddenItems list in AppConstants, the GalleryDatabase rows,
 * the files on disk and the media store.
 */
package com.garrebex.quickpicgallery.ActiivitiesClass;

import static com.garrebex.quickpicgallery.Fixtures.idle;
import static com.garrebex.quickpicgallery.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.garrebex.quickpicgallery.Fixtures;
import com.garrebex.quickpicgallery.ModelUtils.AppConstants;
import com.garrebex.quickpicgallery.ModelUtils.GalleryDatabase;
import com.garrebex.quickpicgallery.ModelUtils.GalleryUtils;
import com.garrebex.quickpicgallery.ModelUtils.PrefsUtils;
import com.garrebex.quickpicgallery.ModelUtils.SecurityQuestions;
import com.garrebex.quickpicgallery.R;
import com.jaredrummler.materialspinner.MaterialSpinner;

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
import java.util.ArrayList;
import java.util.List;

import model.FileEntry;

/**
 * The private folder as the launcher's Private tab opens it, on pictures hidden through the
 * Albums tab's "Add to private".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PrivateFolderClassTest {
    /**
     * The application shared with Fixtures and the database helpers, so prefs, permissions and
     * popups are all read from one place.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so albumsOnReturn can pause and resume the launcher and make it reload.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity launcher;
    /**
     * The Beach originals, kept so tests can check whether each file is on disk after hiding,
     * unhiding, renaming or deleting.
     */
    private File a, b, c;

    @Before
    public void setUp() throws Exception {
        // Runs first so that the images below are written into state Fixtures has just reset.
        Fixtures.setUp();
        // The third arguments 3_000, 2_000 and 1_000 put b, a, c in the order the grid's default
        // newest-first sort shows, as theGridIsSortedByPrefAndTheSortPopupChangesIt asserts.
        a = Fixtures.image("Beach", "a.jpg", 2_000L, 40, 30, Color.RED);
        b = Fixtures.image("Beach", "b.jpg", 3_000L, 60, 50, Color.GREEN);
        c = Fixtures.image("Beach", "c.jpg", 1_000L, 20, 10, Color.BLUE);
        // Granted before the launcher is built, so the launcher can read the pictures when it
        // first loads.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        launcher = controller.get();
        // Album rows exist only once the adapter is set, and hideBeach and albumsOnReturn both
        // read those rows.
        waitFor(() -> ((GridView) launcher.findViewById(R.id.gridAlbums)).getAdapter() != null);
    }

    /** Hides the Beach album through the launcher's row menu. */
    private void hideBeach() throws Exception {
        hiddenRows(); // creates the tables here, before the hiding task opens the database
        GridView albums = launcher.findViewById(R.id.gridAlbums);
        // Beach is the only album here, so child 0 is its row and imgMore opens that row's menu.
        albums.getChildAt(0).findViewById(R.id.imgMore).performClick();
        idle();
        ViewGroup items = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        // The first entry of the row's popup is the one that hides the whole album.
        items.getChildAt(0).performClick();
        // The album has three pictures, so three rows means the hiding task has finished for all
        // of them.
        waitFor(() -> hiddenRows() == 3);
    }

    /**
     * Opens a fresh helper on each call, so it counts what has been committed rather than anything
     * cached; a null list counts as zero.
     */
    private int hiddenRows() {
        GalleryDatabase database = new GalleryDatabase(app);
        ArrayList<FileEntry> rows = database.getHidden();
        database.close();
        return rows == null ? 0 : rows.size();
    }

    /** Taps the launcher's Private tab and starts the screen it asks for. */
    private <T extends Activity> T tab(Class<T> type) {
        // Whether this tab starts the PIN setup or the folder depends on the prefs set beforehand,
        // and callers pass the class they expect.
        launcher.findViewById(R.id.txtPrivate).performClick();
        return started(launcher, type);
    }

    private static <T extends Activity> T started(Activity from, Class<T> type) {
        // Asserting the component class makes a test fail at the wrong screen instead of later
        // with a confusing lookup.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent carries its extras, such as frompinlock or a position,
        // into the new activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Clicks every key first and idles once at the end, so a four-digit PIN is checked only after
     * all its digits are in.
     */
    private static void press(Activity activity, int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
        idle();
    }

    /**
     * The keys for 1, 2, 3, 4, which match the "1234" PIN that unlocked stores and
     * firstVisitSetsThePinThenTheQuestionAndOpensTheGrid enters.
     */
    private static final int[] PIN = {R.id.rel1, R.id.rel2, R.id.rel3, R.id.rel4};

    /** A later visit, unlocked with the right PIN, its grid loaded. */
    private PrivateFolderClass unlocked() throws Exception {
        // These two prefs make the tab open PrivateFolderClass itself rather than the first-visit
        // PinLockAppyClass.
        PrefsUtils.putPref(app, "oneTime", "1");
        PrefsUtils.putPref(app, AppConstants.firstTimeKey, "1");
        PrefsUtils.putPref(app, "pinLock", "1234");
        PrivateFolderClass folder = tab(PrivateFolderClass.class);
        press(folder, PIN);
        // The adapter is set only after the correct PIN, so this wait also confirms that the
        // unlock worked.
        waitFor(() -> grid(folder).getAdapter() != null);
        return folder;
    }

    private static GridView grid(Activity folder) {
        return folder.findViewById(R.id.gvPrivate);
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The hidden items' original names, in the order the grid shows them. */
    private static List<String> names() {
        // Reads the list the folder fills while it loads, so this only makes sense after the grid
        // adapter is set.
        List<String> names = new ArrayList<>();
        for (FileEntry entry : AppConstants.hiddenItems) {
            // Uses the original path rather than the hidden copy's path, because the grid's titles
            // and sort-by-name use the original name.
            names.add(new File(entry.getOriginalPath()).getName());
        }
        return names;
    }

    private int storeRows(File file) {
        // Queries by the file's absolute path in the external files table; one row means the media
        // store knows the file again.
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Files.getContentUri("external"), null,
                "_data = ?", new String[]{file.getPath()}, null)) {
            return cursor.getCount();
        }
    }

    /** Taps Options (in the selection bar while there is one, else in the toolbar) and picks the item. */
    private static void options(Activity folder, int item) {
        // The selection bar exists only while items are checked, and both it and the toolbar carry
        // an icon_menu, so the bar is searched first.
        View bar = folder.findViewById(R.id.action_mode_bar);
        (bar == null ? folder.findViewById(R.id.toolbar) : bar).findViewById(R.id.icon_menu).performClick();
        idle();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The shadow's listener is called directly with the menu item, instead of clicking inside
        // the popup's views.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    @Test
    public void firstVisitSetsThePinThenTheQuestionAndOpensTheGrid() throws Exception {
        hideBeach();
        PinLockAppyClass pinLock = tab(PinLockAppyClass.class);
        // Three digits are not enough, so the security-question section stays hidden.
        press(pinLock, R.id.rel1, R.id.rel2, R.id.rel3);
        assertEquals(View.GONE, visibility(pinLock, R.id.bottomLayout));
        press(pinLock, R.id.rel4);
        assertEquals("1234", PrefsUtils.getPref(app, "pinLock"));
        assertEquals(View.VISIBLE, visibility(pinLock, R.id.bottomLayout));
        assertEquals(View.GONE, visibility(pinLock, R.id.topLayout));

        // A Done with no answer only shows a toast and leaves the screen open, so the question has
        // not been saved.
        press(pinLock, R.id.btnDone);
        assertEquals("Please write your answer", ShadowToast.getTextOfLatestToast());
        assertFalse(pinLock.isFinishing());
        ((MaterialSpinner) pinLock.findViewById(R.id.spinner)).setSelectedIndex(1);
        ((EditText) pinLock.findViewById(R.id.editText)).setText("Rex");
        press(pinLock, R.id.btnDone);
        // Index 1 of the spinner is stored as the question's text, not as its index.
        assertEquals(SecurityQuestions.getQuestions().get(1), PrefsUtils.getPref(app, "securityQue"));
        assertEquals("Rex", PrefsUtils.getPref(app, "securityAns"));
        assertTrue(pinLock.isFinishing());

        PrivateFolderClass folder = started(pinLock, PrivateFolderClass.class);
        // Coming from the PIN setup, the folder skips its own PIN overlay and loads the grid
        // straight away.
        assertEquals(View.GONE, visibility(folder, R.id.rlPin));
        waitFor(() -> grid(folder).getAdapter() != null);
        assertEquals(3, grid(folder).getCount());
        assertEquals(View.GONE, visibility(folder, R.id.rlNoMedia));

        // From now on the tab opens the folder itself, which asks for the PIN.
        launcher.findViewById(R.id.txtPrivate).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PrivateFolderClass.class.getName(), next.getComponent().getClassName());
        // A default of true makes the check meaningful: the extra must be present and false for
        // this assertion to pass.
        assertFalse(next.getBooleanExtra("frompinlock", true));
        assertEquals(View.VISIBLE, visibility(Robolectric.buildActivity(PrivateFolderClass.class, next).setup().get(), R.id.rlPin));
    }

    @Test
    public void laterVisitsAskThePinAndForgotPasswordShowsIt() throws Exception {
        PrefsUtils.putPref(app, "oneTime", "1");
        PrefsUtils.putPref(app, AppConstants.firstTimeKey, "1");
        PrefsUtils.putPref(app, "pinLock", "1234");
        PrefsUtils.putPref(app, "securityQue", "Pet?");
        PrefsUtils.putPref(app, "securityAns", "Rex");
        PrivateFolderClass folder = tab(PrivateFolderClass.class);
        assertEquals(View.VISIBLE, visibility(folder, R.id.rlPin));
        // Each round enters 9999, a wrong PIN: the overlay stays up and the forgot link stays
        // hidden until the third failure.
        for (int i = 1; i <= 3; i++) {
            assertEquals(View.GONE, visibility(folder, R.id.txtForgetPass));
            press(folder, R.id.rel9, R.id.rel9, R.id.rel9, R.id.rel9);
            assertEquals(View.VISIBLE, visibility(folder, R.id.rlPin));
        }
        assertEquals(View.VISIBLE, visibility(folder, R.id.txtForgetPass));

        press(folder, R.id.txtForgetPass);
        assertEquals(View.VISIBLE, visibility(folder, R.id.layoutForgotPass));
        assertEquals(View.GONE, visibility(folder, R.id.layoutLock));
        assertEquals("Pet?", text(folder, R.id.edtQue));
        EditText answer = folder.findViewById(R.id.edtPass);
        answer.setText("Max");
        press(folder, R.id.btnDone);
        // A wrong answer clears the field and shows nothing, so the PIN is never given away.
        assertEquals("", answer.getText().toString());
        assertEquals("", text(folder, R.id.txtPass));
        answer.setText("Rex");
        press(folder, R.id.btnDone);
        assertEquals("Your password is :- 1234", text(folder, R.id.txtPass));

        press(folder, R.id.btnBack);
        assertEquals(View.VISIBLE, visibility(folder, R.id.layoutLock));
        // Kept by identity, because the unlock swaps in a new list rather than changing this one.
        List<FileEntry> before = AppConstants.hiddenItems;
        press(folder, PIN);
        assertEquals(View.GONE, visibility(folder, R.id.rlPin));
        waitFor(() -> AppConstants.hiddenItems != before && AppConstants.hiddenItems != null);
        // Nothing was hidden in this test, so the empty-folder view is shown once loading ends.
        assertEquals(View.VISIBLE, visibility(folder, R.id.rlNoMedia));
    }

    @Test
    public void theGridIsSortedByPrefAndTheSortPopupChangesIt() throws Exception {
        hideBeach();
        PrivateFolderClass folder = unlocked();
        // The default newest-first order gives b (3_000), a (2_000), c (1_000).
        assertEquals(List.of("b.jpg", "a.jpg", "c.jpg"), names());
        folder.findViewById(R.id.icon_menu).performClick();
        idle();
        PopupWindow settings = shadowOf(app).getLatestPopupWindow();
        settings.getContentView().findViewById(R.id.Sort).performClick();
        idle();
        PopupWindow sort = shadowOf(app).getLatestPopupWindow();
        // Picking Sort closes the settings popup before the sort popup opens.
        assertFalse(settings.isShowing());
        RadioGroup group = sort.getContentView().findViewById(R.id.rgSortType);
        assertEquals(R.id.rbTimedesc, group.getCheckedRadioButtonId());
        group.findViewById(R.id.rbTitleasc).performClick();
        idle();
        // The choice is saved under privatesortType as its label text, and the list is then
        // re-sorted by name: a, b, c.
        assertEquals("Name asc (A-Z)", PrefsUtils.getPref(app, "privatesortType"));
        assertEquals(List.of("a.jpg", "b.jpg", "c.jpg"), names());
        assertFalse(sort.isShowing());
    }

    /** Brings the launcher back to the front; its albums, "name (count)", once it has read the media store again. */
    private List<String> albumsOnReturn() throws Exception {
        // Pausing and resuming makes the launcher query the media store again, so its rows reflect
        // hides and unhides done elsewhere.
        controller.pause().resume();
        GridView albums = launcher.findViewById(R.id.gridAlbums);
        waitFor(() -> albums.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        // Reads only the child views laid out so far, which covers every album here given the
        // configured screen height.
        for (int i = 0; i < albums.getChildCount(); i++) {
            View row = albums.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.txtAlbum)).getText() + " " + ((TextView) row.findViewById(R.id.txtCount)).getText());
        }
        return rows;
    }

    @Test
    public void theAlbumsTabFollowsAHideFromTheViewerAndAnUnhide() throws Exception {
        // p.jpg has the highest value, 4_000, so Pets comes before Beach in the list below.
        Fixtures.image("Pets", "p.jpg", 4_000L);
        assertEquals(List.of("Pets (1)", "Beach (3)"), albumsOnReturn());
        GridView albums = launcher.findViewById(R.id.gridAlbums);
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        // Paused the way a real launch would do, so that albumsOnReturn's resume later triggers a
        // reload.
        controller.pause();
        ImageALbumClass album = started(launcher, ImageALbumClass.class);
        GridView items = album.findViewById(R.id.gvAlbumItem);
        waitFor(() -> items.getChildCount() == 1);
        items.performItemClick(items.getChildAt(0), 0, 0);
        ShowImageActivity viewer = started(album, ShowImageActivity.class);
        press(viewer, R.id.llPrivate);
        // Hiding from the viewer closes it, and waiting for that means the hide has finished.
        waitFor(viewer::isFinishing);
        album.finish();
        // Pets lost its only picture, so the album disappears and Beach is untouched.
        assertEquals(List.of("Beach (3)"), albumsOnReturn());

        PrivateFolderClass folder = unlocked();
        // Only p.jpg is hidden here, so position 0 is that picture.
        grid(folder).setItemChecked(0, true);
        idle();
        press(folder, R.id.menu_public);
        waitFor(() -> grid(folder).getCount() == 0);
        // Unhiding puts p.jpg back where the media store sees it, so Pets returns with its count.
        assertEquals(List.of("Pets (1)", "Beach (3)"), albumsOnReturn());
    }

    @Test
    public void unhideRestoresTheOriginalAndDeleteAsksFirst() throws Exception {
        hideBeach();
        PrivateFolderClass folder = unlocked();
        // The first grid item is b.jpg, the newest of the three.
        FileEntry first = AppConstants.hiddenItems.get(0);
        grid(folder).setItemChecked(0, true);
        idle();
        press(folder, R.id.menu_public);
        waitFor(() -> grid(folder).getCount() == 2);
        assertTrue(b.isFile());
        // Unhiding moves the copy back, so the hidden copy no longer exists once the original is
        // in place.
        assertFalse(new File(first.getPath()).exists());
        assertEquals(2, hiddenRows());
        // Polled, because the media store entry for the restored file arrives after the grid
        // updates.
        waitFor(() -> storeRows(b) == 1);
        assertEquals("Remove from private", ShadowToast.getTextOfLatestToast());

        FileEntry next = AppConstants.hiddenItems.get(0);
        grid(folder).setItemChecked(0, true);
        grid(folder).setItemChecked(1, true);
        idle();
        press(folder, R.id.menu_delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to delete 2 files?", ((TextView) dialog.findViewById(R.id.txtWarning)).getText().toString());
        // Cancelling deletes nothing, and the database still has both rows.
        dialog.findViewById(R.id.txtDialogCancel).performClick();
        assertEquals(2, hiddenRows());
        press(folder, R.id.menu_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogConfirm).performClick();
        waitFor(() -> grid(folder).getCount() == 0);
        assertEquals(0, hiddenRows());
        // Deleting from the private folder removes the hidden copies, and a and c are also absent
        // afterwards.
        assertFalse(new File(next.getPath()).exists() || a.exists() || c.exists());
        assertEquals(View.VISIBLE, visibility(folder, R.id.rlNoMedia));
    }

    @Test
    public void selectionRenamesEditsShowsDetailsSetsAsAndSelectsAll() throws Exception {
        hideBeach();
        PrivateFolderClass folder = unlocked();
        GridView grid = grid(folder);
        // Unchecking the later item leaves the single-item actions on the one still checked.
        grid.setItemChecked(1, true);
        // With the default order b, a, c, position 1 is a.jpg and position 2 is c.jpg.
        grid.setItemChecked(2, true);
        grid.setItemChecked(2, false);
        idle();
        options(folder, R.id.Detail);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("a.jpg", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        // Shows the original's width as given to Fixtures (40), while the path is the hidden
        // copy's.
        assertEquals("40", ((TextView) dialog.findViewById(R.id.txtWidth)).getText().toString());
        assertEquals(AppConstants.hiddenItems.get(1).getPath(), ((TextView) dialog.findViewById(R.id.txtPath)).getText().toString());

        options(folder, R.id.Edit_item);
        Intent edit = shadowOf(folder).getNextStartedActivity();
        assertEquals(PhotoEditingClass.class.getName(), edit.getComponent().getClassName());
        // The editor gets the hidden copy's path, not the original's.
        assertEquals(AppConstants.hiddenItems.get(1).getPath(), edit.getStringExtra(editor.EditorConstants.IMAGE_PATH));

        options(folder, R.id.SetAs);
        assertSetAsGrantsAContentUri(shadowOf(folder).getNextStartedActivity());

        options(folder, R.id.Rename);
        dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.txtRename);
        // The rename field holds the name without its extension, and the extension is added back
        // on confirm.
        assertEquals("a", name.getText().toString());
        // Creating this file makes "taken" collide with an existing file, so the rename is refused
        // and the dialog stays open.
        assertTrue(new File(a.getParent(), "taken.jpg").createNewFile());
        name.setText("taken");
        dialog.findViewById(R.id.txtDialogConfirm).performClick();
        assertEquals("Try different name", ShadowToast.getTextOfLatestToast());
        name.setText("sea");
        dialog.findViewById(R.id.txtDialogConfirm).performClick();
        assertFalse(dialog.isShowing());
        File renamed = new File(a.getParent(), "sea.jpg");
        assertTrue(renamed.isFile());
        // The rename applies to the original path kept in the entry, so unhiding later restores
        // the new name.
        assertEquals(renamed.getPath(), AppConstants.hiddenItems.get(1).getOriginalPath());

        options(folder, R.id.select_all);
        assertEquals(3, grid.getCheckedItemCount());
        folder.findViewById(R.id.action_mode_bar).findViewById(R.id.icon_menu).performClick();
        idle();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // With every item checked, select_all turns into a deselect item, and Rename is hidden
        // because it acts on one item only.
        assertEquals("DeSelect", popup.getMenu().findItem(R.id.select_all).getTitle().toString());
        assertFalse(popup.getMenu().findItem(R.id.Rename).isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.select_all));
        idle();
        assertEquals(0, grid.getCheckedItemCount());
    }

    /** A file Uri would be refused on Android 7 and later: the chooser's intent shares a readable content Uri. */
    private static void assertSetAsGrantsAContentUri(Intent chooser) {
        // The actual ACTION_ATTACH_DATA intent is wrapped inside the chooser's EXTRA_INTENT.
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("content", setAs.getData().getScheme());
        assertTrue((setAs.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** Taps the grid's item and starts the private viewer it asks for. */
    private PrivateImageShowClass viewer(int position) throws Exception {
        PrivateFolderClass folder = unlocked();
        // Passes position as both the position and the id, which is what the grid's item click
        // receives.
        grid(folder).performItemClick(grid(folder).getChildAt(position), position, position);
        return started(folder, PrivateImageShowClass.class);
    }

    @Test
    public void theViewerSwipesWithTitlesAndActsOnTheShownItem() throws Exception {
        hideBeach();
        PrivateImageShowClass viewer = viewer(1);
        assertEquals("a.jpg", text(viewer, R.id.txtToolbarTitle));
        ((ViewPager) viewer.findViewById(R.id.viewpager)).setCurrentItem(2);
        idle();
        assertEquals("c.jpg", text(viewer, R.id.txtToolbarTitle));
        // c's hidden copy, used later to check the edit target and the delete.
        String copy = AppConstants.hiddenItems.get(2).getPath();

        options(viewer, R.id.Detail);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("c.jpg", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("20", ((TextView) dialog.findViewById(R.id.txtWidth)).getText().toString());
        // The size shown is that of the hidden copy, formatted with the same helper.
        assertEquals(GalleryUtils.formatFileSize(new File(copy).length()), ((TextView) dialog.findViewById(R.id.txtSize)).getText().toString());

        options(viewer, R.id.Rename);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtRename)).setText("sun");
        dialog.findViewById(R.id.txtDialogConfirm).performClick();
        // Renaming updates the title and the original's name, both now sun.jpg.
        assertEquals("sun.jpg", text(viewer, R.id.txtToolbarTitle));
        assertTrue(new File(c.getParent(), "sun.jpg").isFile());

        options(viewer, R.id.SetAs);
        assertSetAsGrantsAContentUri(shadowOf(viewer).getNextStartedActivity());
        options(viewer, R.id.Setting);
        started(viewer, SettingsClass.class);
        options(viewer, R.id.slideshow);
        // The slideshow starts at the item on screen, position 2.
        assertEquals(2, shadowOf(viewer).getNextStartedActivity().getIntExtra(AppConstants.positionKey, -1));
        press(viewer, R.id.llEdit);
        assertEquals(copy, shadowOf(viewer).getNextStartedActivity().getStringExtra(editor.EditorConstants.IMAGE_PATH));

        press(viewer, R.id.llDelete);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogConfirm).performClick();
        idle();
        assertFalse(new File(copy).exists());
        assertEquals(2, hiddenRows());
        // After c is deleted the viewer falls back to the previous item, a.jpg.
        assertEquals("a.jpg", text(viewer, R.id.txtToolbarTitle));

        press(viewer, R.id.llPublic);
        // Both are polled, because the database row and the shared list are updated at different
        // moments.
        waitFor(() -> hiddenRows() == 1 && AppConstants.hiddenItems.size() == 1);
        assertTrue(a.isFile());
        // a is unhidden, so b is the only item left and it is the one shown.
        assertEquals("b.jpg", text(viewer, R.id.txtToolbarTitle));
    }

    @Test
    public void thePrivateSlideshowAdvancesAndStops() throws Exception {
        hideBeach();
        PrivateImageShowClass viewer = viewer(0);
        options(viewer, R.id.slideshow);
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        SlideShowPrivateImageActivity show = Robolectric.buildActivity(SlideShowPrivateImageActivity.class, intent).setup().get();
        ViewPager pager = show.findViewById(R.id.viewpager);
        // After 1 s the pager is on item 1, and by 3 s it is on item 2.
        advance(1000);
        assertEquals(1, pager.getCurrentItem());
        advance(2000);
        assertEquals(2, pager.getCurrentItem());
        // At 4.9 s the show is still open, and it finishes exactly at 5 s, after the last picture.
        advance(1900);
        assertFalse(show.isFinishing());
        advance(100);
        assertTrue(show.isFinishing());

        SlideShowPrivateImageActivity touched = Robolectric.buildActivity(SlideShowPrivateImageActivity.class, intent).setup().get();
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN on the pager stops the show; the other instance is stopped with
        // Back instead.
        touched.findViewById(R.id.viewpager).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        SlideShowPrivateImageActivity back = Robolectric.buildActivity(SlideShowPrivateImageActivity.class, intent).setup().get();
        back.onBackPressed();
        advance(10_000);
        // Both have finished and neither moved on, since back's pager is still on item 0 after 10
        // s.
        assertTrue(touched.isFinishing() && back.isFinishing());
        assertEquals(0, back.<ViewPager>findViewById(R.id.viewpager).getCurrentItem());
    }

    private static void advance(int millis) {
        // Runs the main looper's delayed messages up to the given time, which is what the
        // slideshow's timer uses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
