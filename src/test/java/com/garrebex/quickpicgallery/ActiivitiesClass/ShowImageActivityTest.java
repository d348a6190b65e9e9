/*
 * Drives the full-screen viewer over four fixture files: three JPEGs in Camera and one video in
 * Clips. Each file is dated so that the shared list orders them a.jpg, b.jpg, c.jpg, v.mp4 at
 * positions 0 to 3. The shared favoriteSelection list, filled with every media item, is the list
 * the pager pages through. Each test opens the screen at a position through intent extras, then
 * acts through the bottom bar, the More popup or the toolbar overflow. It then checks the files on
 * disk, the media-store rows, GalleryDatabase, the shared list and the toolbar title. Background
 * work is awaited with waitFor or drain, and every opened screen is destroyed after the test.
 */
package com.garrebex.quickpicgallery.ActiivitiesClass;

import static com.garrebex.quickpicgallery.Fixtures.drain;
import static com.garrebex.quickpicgallery.Fixtures.idle;
import static com.garrebex.quickpicgallery.Fixtures.rows;
import static com.garrebex.quickpicgallery.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.garrebex.quickpicgallery.Fixtures;
import com.garrebex.quickpicgallery.ModelUtils.AppConstants;
import com.garrebex.quickpicgallery.ModelUtils.GalleryDatabase;
import com.garrebex.quickpicgallery.ModelUtils.GalleryUtils;
import com.garrebex.quickpicgallery.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import model.FileEntry;

@RunWith(RobolectricTestRunner.class)
public class ShowImageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built by open() is kept here, so tearDown can end each one, including the
     * second screen some tests open.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private File a, b, video;

    @Before
    public void setUp() throws Exception {
        Fixtures.setUp();
        // The times are last-modified milliseconds. They set the newest-first order that fixes
        // which file each position shows.
        a = Fixtures.image("Camera", "a.jpg", 4_000_000L);
        b = Fixtures.image("Camera", "b.jpg", 3_000_000L);
        Fixtures.image("Camera", "c.jpg", 2_000_000L);
        // 5_000 is the video's duration in ms, written into its movie header.
        video = Fixtures.video("Clips", "v.mp4", 1_000_000L, 5_000);
        GalleryUtils.loadMedia(app);
        GalleryUtils.loadAlbums(app);
        // The pager's positions index this list, which now holds all four items in the same order
        // as mediaItems.
        AppConstants.favoriteSelection.addAll(AppConstants.mediaItems);
    }

    /** Ends the screens, so that no late picture load lays out a pager over the next test's list. */
    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            // pause, stop, destroy follows the lifecycle order Android requires when tearing down
            // a resumed activity.
            controller.pause().stop().destroy();
        }
    }

    /**
     * fromFavourite is 0 for a normal open or 1 for an open from Favourites. With 1,
     * un-favouriting also takes the item out of the list.
     */
    private ShowImageActivity open(int position, int fromFavourite) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowImageActivity.class)
                .putExtra(AppConstants.positionKey, position).putExtra(AppConstants.fromFavouriteKey, fromFavourite);
        ActivityController<ShowImageActivity> controller = Robolectric.buildActivity(ShowImageActivity.class, intent);
        opened.add(controller);
        ShowImageActivity activity = controller.setup().get();
        // Running the looper lets the pager's first layout and the toolbar title settle before the
        // test reads them.
        idle();
        return activity;
    }

    private static String title(ShowImageActivity activity) {
        return ((TextView) activity.findViewById(R.id.txtToolbarTitle)).getText().toString();
    }

    private static void click(ShowImageActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Opens More and clicks one of its entries. */
    private static void more(ShowImageActivity activity, int id) {
        click(activity, R.id.llMore);
        // More opens a PopupWindow, so its entries are found in the latest window's content view,
        // not in a menu.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        idle();
    }

    /** Opens the toolbar's overflow and picks one of its items. */
    private static void overflow(ShowImageActivity activity, int id) {
        click(activity, R.id.icon_menu);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Robolectric draws no popup menu, so the item is fed straight to the listener the screen
        // registered.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
        idle();
    }

    private static Dialog confirm(int fieldId, String text) {
        // Repeated calls reach the same dialog while no newer one has been shown, so the rename
        // and new-album tests can retry on one dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(fieldId)).setText(text);
        dialog.findViewById(R.id.txtDialogConfirm).performClick();
        idle();
        return dialog;
    }

    private static void swipeLeft(View pager) {
        long time = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f, right = pager.getWidth() - 10f;
        // The drag starts 10 px from the right edge and ends at x = 10. The first steps are small
        // so the pager first sees a drag, and the large final jump gives enough distance and speed
        // for it to settle on the next page.
        float[] xs = {right, right - 40, right - 120, right - 200, 10};
        for (int i = 0; i < xs.length; i++) {
            // The first event is DOWN, the last is UP, and the ones in between are MOVE. All share
            // one down time and are 20 ms apart.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, action, xs[i], y, 0));
        }
        idle();
    }

    @Test
    public void opensOnThePositionSwipesTogglesTheBarsAndMarksVideos() {
        ShowImageActivity activity = open(2, 0);
        assertEquals("c.jpg", title(activity));
        ViewGroup pager = activity.findViewById(R.id.viewpager);
        swipeLeft(pager);
        // Position 2 shows c.jpg, and one swipe left moves to position 3, the video.
        assertEquals("v.mp4", title(activity));
        int marks = 0;
        // Only the pages the pager currently holds as children are counted. Of those, only the
        // video page shows its play mark.
        for (int i = 0; i < pager.getChildCount(); i++) {
            marks += pager.getChildAt(i).findViewById(R.id.imgvideo).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, marks);

        View page = pager.getChildAt(0).findViewById(R.id.photoView);
        View toolbar = activity.findViewById(R.id.toolbar), bar = activity.findViewById(R.id.llOperation);
        // Tapping the page flips both bars together. The checks after the second and third tap pin
        // down which state each number of taps gives.
        page.performClick();
        page.performClick();
        assertEquals(View.GONE, toolbar.getVisibility());
        assertEquals(View.GONE, bar.getVisibility());
        page.performClick();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void deleteAsksThenRemovesTheFileItsRowAndThePage() {
        ShowImageActivity activity = open(0, 0);
        click(activity, R.id.llDelete);
        assertEquals("Are you sure to delete this file?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtWarning)).getText().toString());
        assertTrue(a.exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogConfirm).performClick();
        idle();
        // Confirming deletes the file, its media-store row and its list entry (4 down to 3). The
        // pager then shows the item that moved into position 0, b.jpg.
        assertFalse(a.exists());
        assertEquals(0, rows(a));
        assertEquals(3, AppConstants.favoriteSelection.size());
        assertEquals("b.jpg", title(activity));
    }

    @Test
    public void favoriteAndUnfavoriteKeepTheRowAndButtonsInStep() {
        ShowImageActivity activity = open(0, 0);
        GalleryDatabase db = new GalleryDatabase(app);
        // This is a.jpg's id, read from the shared list before any change.
        int id = AppConstants.favoriteSelection.get(0).getId();
        click(activity, R.id.llFavorite);
        assertTrue(db.isFavorite(id));
        // While an item is a favourite, the Favourite button is hidden and Un-favourite is shown;
        // un-favouriting swaps them back.
        assertEquals(View.GONE, activity.findViewById(R.id.llFavorite).getVisibility());
        click(activity, R.id.llUnFavorite);
        assertFalse(db.isFavorite(id));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llFavorite).getVisibility());
        // Opened normally, un-favouriting leaves the list at all 4 items.
        assertEquals(4, AppConstants.favoriteSelection.size());

        // The More popup's favourite entry writes the same row and switches the buttons the same
        // way as the bottom-bar button.
        more(activity, R.id.popupFavorite);
        assertTrue(db.isFavorite(id));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llUnFavorite).getVisibility());

        // Opened from Favourites, un-favouriting also leaves the page.
        activity = open(0, 1);
        click(activity, R.id.llUnFavorite);
        assertFalse(db.isFavorite(id));
        // With fromFavourite set to 1, un-favouriting drops the item (4 down to 3), and the title
        // moves on to b.jpg.
        assertEquals(3, AppConstants.favoriteSelection.size());
        assertEquals("b.jpg", title(activity));
    }

    @Test
    public void privateHidesACopyRecordsItAndLeavesThePage() throws Exception {
        ShowImageActivity activity = open(0, 0);
        click(activity, R.id.llPrivate);
        // Making an item private finishes in the background, so the loop runs the looper until the
        // item has left the list.
        waitFor(() -> AppConstants.favoriteSelection.size() == 3);
        assertFalse(a.exists());
        FileEntry hidden = new GalleryDatabase(app).getHidden().get(0);
        // The hidden row records where the file came from, and its own path points at the copy,
        // which must exist on disk.
        assertEquals(a.getAbsolutePath(), hidden.getOriginalPath());
        assertTrue(new File(hidden.getPath()).exists());
        assertEquals("b.jpg", title(activity));
        assertEquals("Added into private", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsThePictureAndEditOpensTheEditorButNotForAVideo() {
        ShowImageActivity activity = open(0, 0);
        click(activity, R.id.llShare);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // Share always sends ACTION_SEND_MULTIPLE, even for one item, with the file's URI first in
        // EXTRA_STREAM.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        Uri uri = sent.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertTrue(uri.toString().endsWith("/a.jpg"));

        click(activity, R.id.llEdit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoEditingClass.class.getName(), edit.getComponent().getClassName());
        // The editor gets the file's absolute path, not a URI.
        assertEquals(a.getAbsolutePath(), edit.getStringExtra(editor.EditorConstants.IMAGE_PATH));

        // Position 3 is the video. Edit refuses it with a toast and starts nothing, so the new
        // screen's queue of started intents stays empty.
        activity = open(3, 0);
        click(activity, R.id.llEdit);
        assertEquals("video can not edit", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void moreRenamesRefusingAnEmptyOrTakenName() {
        ShowImageActivity activity = open(0, 0);
        more(activity, R.id.popupRename);
        Dialog dialog = confirm(R.id.txtRename, "");
        // An empty name leaves the dialog open and sets an error on the field, not a toast.
        assertEquals("Image name can not be empty!", ((EditText) dialog.findViewById(R.id.txtRename)).getError());
        // "b" would become b.jpg, which already exists in the same folder, so the rename is
        // refused and the dialog stays open.
        confirm(R.id.txtRename, "b");
        assertEquals("Try different name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        confirm(R.id.txtRename, "new");
        // Only the base name is typed: the extension is kept, so "new" becomes new.jpg in the same
        // folder.
        File renamed = new File(a.getParent(), "new.jpg");
        assertTrue(renamed.exists() && !a.exists());
        assertEquals(1, rows(renamed));
        assertEquals("new.jpg", title(activity));
        assertFalse(dialog.isShowing());
        click(activity, R.id.llShare);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // Sharing after the rename sends the new path, so the list item's path was updated along
        // with the file and its row.
        assertTrue(sent.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0).toString().endsWith("/new.jpg"));
    }

    /** Under native graphics, as the start runs, the picture's size is read too. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void moreShowsDetailsAndStartsSlideshowAndSetAs() {
        ShowImageActivity activity = open(1, 0);
        more(activity, R.id.popupDetail);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both sides format the same last-modified time, 3_000_000 ms, in the default time zone.
        // "40" and "30" are the size that Fixtures.image gives by default.
        String[] expected = {"b.jpg", new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH).format(new Date(3_000_000L)),
                GalleryUtils.formatFileSize(b.length()), b.getAbsolutePath(), "40", "30"};
        int[] ids = {R.id.txtTitle, R.id.txtTime, R.id.txtSize, R.id.txtPath, R.id.txtWidth, R.id.txtHeight};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], ((TextView) dialog.findViewById(ids[i])).getText().toString());
        }

        more(activity, R.id.popupSlide);
        Intent slideshow = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageSlideShowActivity.class.getName(), slideshow.getComponent().getClassName());
        // The slideshow starts at the position being viewed, here 1.
        assertEquals(1, slideshow.getIntExtra(AppConstants.positionKey, -1));
        more(activity, R.id.popupSetAs);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Set As starts a chooser, and the real ACTION_ATTACH_DATA intent sits inside it as
        // EXTRA_INTENT.
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("content", setAs.getData().getScheme());
        assertTrue(setAs.getData().getPath().endsWith("/b.jpg"));
        // The data is a content URI, not a file path, and carries the read grant so the receiving
        // app can open it.
        assertTrue((setAs.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    private static View pickFolder(int position) {
        ListView folders = ShadowDialog.getLatestDialog().findViewById(R.id.listViewFolder);
        // The row is built from the adapter and clicked by position, so the test needs no laid-out
        // list. It is returned so its name can be checked.
        View row = folders.getAdapter().getView(position, null, folders);
        folders.performItemClick(row, position, position);
        return row;
    }

    @Test
    public void overflowCopiesToAnAlbumAndMovesToANewFolder() throws Exception {
        ShowImageActivity activity = open(0, 0);
        // Copied or moved into its own album, the picture stays whole.
        long size = a.length();
        // Folder 0 is a.jpg's own album, Camera. Copying or moving a file onto itself must leave
        // its length unchanged and the list at 4 items.
        overflow(activity, R.id.Copy);
        pickFolder(0);
        // drain waits for the copy queued on AsyncTask's serial executor, then runs what it posted
        // back.
        drain();
        overflow(activity, R.id.move);
        pickFolder(0);
        drain();
        assertEquals(size, a.length());
        assertEquals(4, AppConstants.favoriteSelection.size());

        overflow(activity, R.id.Copy);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Copy To", ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).getText().toString());
        View row = pickFolder(1);
        // Folder 1 is Clips, the video's album.
        assertEquals("Clips", ((TextView) row.findViewById(R.id.txtFolderName)).getText().toString());
        File copy = new File(video.getParent(), "a.jpg");
        waitFor(() -> "Copy successful".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(copy.exists() && a.exists());
        // A copy keeps the original and adds one media-store row for the new file.
        assertEquals(1, rows(copy));

        overflow(activity, R.id.move);
        // Create New opens a second dialog for the album name, and confirm() then acts on that
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogCreateNew).performClick();
        assertEquals("ImageAlbum name can not be empty!", ((EditText) confirm(R.id.txtNewAlbum, "").findViewById(R.id.txtNewAlbum)).getError());
        confirm(R.id.txtNewAlbum, "Trip");
        waitFor(() -> "Move successful".equals(ShadowToast.getTextOfLatestToast()));
        // A new album is made under the gallery directory, and the file keeps its name there.
        File moved = new File(GalleryUtils.getGalleryDirectory(), "Trip/a.jpg");
        assertTrue(moved.exists() && !a.exists());
        // A move removes the original, so the list shrinks to 3 and the pager moves on to b.jpg.
        assertEquals(3, AppConstants.favoriteSelection.size());
        assertEquals("b.jpg", title(activity));
    }

    @Test
    public void overflowShowsDetailsAndStartsSlideshowSetAsAndSettings() {
        ShowImageActivity activity = open(3, 0);
        overflow(activity, R.id.Detail);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("v.mp4", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        // For a video, the details dialog hides the width row.
        assertEquals(View.GONE, dialog.findViewById(R.id.rlWidth).getVisibility());

        overflow(activity, R.id.slideshow);
        assertEquals(3, shadowOf(activity).getNextStartedActivity().getIntExtra(AppConstants.positionKey, -1));
        overflow(activity, R.id.SetAs);
        Intent setAs = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", setAs.getData().getScheme());
        assertTrue(setAs.getData().getPath().endsWith("/v.mp4"));
        overflow(activity, R.id.Setting);
        assertEquals(SettingsClass.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
