/*
 * Exercises GalleryUtils against a Robolectric media store filled by Fixtures. setUp writes three
 * images in two buckets and one video, then loads them into AppConstants.mediaItems. Later steps
 * do three things: build albums and moments from that list, sort each shared AppConstants list by
 * the preference key its sorter reads, and change files both on disk and in the media store.
 * Albums and moments are built from the static mediaItems list, so loadMedia must run before
 * loadAlbums and loadMoments.
 */
package com.garrebex.quickpicgallery.ModelUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.garrebex.quickpicgallery.Fixtures;
import com.mopub.mobileads.MoPubView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import model.Album;
import model.FileEntry;
import model.MediaItem;
import model.Moment;

@RunWith(RobolectricTestRunner.class)
public class GalleryUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File a1, a2, b1, v1;

    @Before
    public void setUp() throws Exception {
        Fixtures.setUp();
        // Write order (a1, b1, a2) differs from date order (a1, b1, a2 at 1, 3 and 2 million
        // reversed), and the sizes 10, 80 and 40 let the size sorts later expect v1, a1, a2, b1
        // from smallest.
        a1 = Fixtures.image("Alpha", "a1.jpg", 1_000_000L, 10, 10, java.awt.Color.RED);
        b1 = Fixtures.image("Beta", "b1.jpg", 2_000_000L, 80, 80, java.awt.Color.BLUE);
        a2 = Fixtures.image("Alpha", "a2.jpg", 3_000_000L, 40, 40, java.awt.Color.GREEN);
        v1 = Fixtures.video("Clips", "v1.mp4", 4_000_000L, 65_000);
        GalleryUtils.loadMedia(app);
    }

    /**
     * Reduces items to bare file names so order assertions don't depend on the temporary
     * directory.
     */
    private static List<String> names(List<MediaItem> items) {
        List<String> names = new ArrayList<>();
        for (MediaItem item : items) {
            names.add(new File(item.getPath()).getName());
        }
        return names;
    }

    /**
     * Space-joined titles in list order; trim drops the trailing space, so an empty list gives an
     * empty string.
     */
    private static String albumTitles() {
        StringBuilder titles = new StringBuilder();
        for (Album album : AppConstants.albums) {
            titles.append(album.getTitle()).append(' ');
        }
        return titles.toString().trim();
    }

    @Test
    public void loadsMediaAlbumsAndMoments() {
        // Newest date first: v1 (4 000 000), a2, b1, a1, which is not the order the files were
        // written.
        assertEquals(List.of("v1.mp4", "a2.jpg", "b1.jpg", "a1.jpg"), names(AppConstants.mediaItems));
        MediaItem video = AppConstants.mediaItems.get(0);
        // Media type 3 is MediaStore's value for video; the item also keeps the fixture's duration
        // in milliseconds and its folder name.
        assertEquals(3, video.getMediaType());
        assertEquals(65_000, video.getDuration());
        assertEquals("Clips", video.getBucketName());

        GalleryUtils.loadAlbums(app);
        // One album per bucket, here in title order.
        assertEquals("Alpha Beta Clips", albumTitles());
        Album alpha = AppConstants.albums.get(0);
        // Alpha counts both images and takes its cover path and date from its newest item, a2 at 3
        // 000 000.
        assertEquals(2, alpha.getCount());
        assertEquals(a2.getAbsolutePath(), alpha.getPath());
        assertEquals(3_000_000L, alpha.getDateTaken());
        // The image album carries type 1, and the video album Clips carries type 3 like its video.
        assertEquals(1, alpha.getType());
        assertEquals(3, AppConstants.albums.get(2).getType());

        GalleryUtils.loadMoments(app);
        List<String> moments = new ArrayList<>();
        for (Moment moment : AppConstants.moments) {
            moments.add(moment.getBucketName() + moment.getCount());
        }
        // Four one-item moments in media order; the third is b1's and takes its date, 2 000 000.
        assertEquals(List.of("Clips1", "Alpha1", "Beta1", "Alpha1"), moments);
        assertEquals(2_000_000L, AppConstants.moments.get(2).getDate());
    }

    @Test
    public void aRowWhoseFileIsGoneIsSkipped() {
        // Only the file is deleted, so loadMedia must check the disk to drop b1 while keeping the
        // others in order.
        assertTrue(b1.delete());
        GalleryUtils.loadMedia(app);
        assertEquals(List.of("v1.mp4", "a2.jpg", "a1.jpg"), names(AppConstants.mediaItems));
    }

    @Test
    public void sortsEachListByEachPrefAndLeavesItOnAnUnknownOne() throws Exception {
        // sortGeneral sorts AppConstants.favoriteSelection, so it is filled with all four items.
        AppConstants.favoriteSelection.addAll(AppConstants.mediaItems);
        // Rows run in sequence, so the last, unknown value must leave the size-descending order of
        // the row before it; Time asc follows the dates 1, 2, 3, 4 million: a1, b1, a2, v1.
        String[][] general = {
                {"Name asc (A-Z)", "a1.jpg a2.jpg b1.jpg v1.mp4"},
                {"Name desc (Z-A)", "v1.mp4 b1.jpg a2.jpg a1.jpg"},
                {"Time asc (A-Z)", "a1.jpg b1.jpg a2.jpg v1.mp4"},
                {"Time desc(Z-A)", "v1.mp4 a2.jpg b1.jpg a1.jpg"},
                {"Size asc (A-Z)", "v1.mp4 a1.jpg a2.jpg b1.jpg"},
                {"Size desc (Z-A)", "b1.jpg a2.jpg a1.jpg v1.mp4"},
                {"unknown", "b1.jpg a2.jpg a1.jpg v1.mp4"}};
        for (String[] c : general) {
            PrefsUtils.putPref(app, "sortType", c[0]);
            GalleryUtils.sortGeneral(app);
            assertEquals(c[0], c[1], String.join(" ", names(AppConstants.favoriteSelection)));
        }

        // Two older images make Beta the largest album with three items, while its newest item, b1
        // at 2 000 000, stays older than Alpha's and Clips'.
        Fixtures.image("Beta", "b2.jpg", 500_000L);
        Fixtures.image("Beta", "b3.jpg", 600_000L);
        GalleryUtils.loadMedia(app);
        GalleryUtils.loadAlbums(app);
        // Time sorts follow each album's newest date (Clips 4M, Alpha 3M, Beta 2M), size sorts
        // match the counts 3, 2, 1, and the empty value keeps the size-ascending order.
        String[][] albums = {
                {"Name desc (Z-A)", "Clips Beta Alpha"},
                {"Name asc (A-Z)", "Alpha Beta Clips"},
                {"Time desc(Z-A)", "Clips Alpha Beta"},
                {"Time asc (A-Z)", "Beta Alpha Clips"},
                {"Size desc (Z-A)", "Beta Alpha Clips"},
                {"Size asc (A-Z)", "Clips Alpha Beta"},
                {"", "Clips Alpha Beta"}};
        for (String[] c : albums) {
            PrefsUtils.putPref(app, "albumsortType", c[0]);
            GalleryUtils.sortAlbums(app);
            assertEquals(c[0], c[1], albumTitles());
        }

        GalleryUtils.loadMoments(app);
        // The six items give five moments (v1, a2, b1, a1, and b3 with b2); Time ascending starts
        // with that Beta pair, dated 500 000 and 600 000.
        String[][] moments = {
                {"Title", "Descending", "Clips Beta Beta Alpha Alpha"},
                {"Title", "Ascending", "Alpha Alpha Beta Beta Clips"},
                {"Size", "Descending", "Beta Beta Alpha Alpha Clips"},
                {"Size", "Ascending", "Clips Alpha Alpha Beta Beta"},
                {"Time", "Ascending", "Beta Alpha Beta Alpha Clips"},
                {"Time", "Descending", "Clips Alpha Beta Alpha Beta"}};
        for (String[] c : moments) {
            PrefsUtils.putPref(app, " momentsortType", c[0]);
            PrefsUtils.putPref(app, " momentsortOrder", c[1]);
            GalleryUtils.sortMoments(app);
            StringBuilder order = new StringBuilder();
            for (Moment moment : AppConstants.moments) {
                order.append(moment.getBucketName()).append(' ');
            }
            assertEquals(c[0] + c[1], c[2], order.toString().trim());
        }

        // Each entry's real copy gives it a size, but it gets its own date, so the orders differ:
        // names w, x, y; dates x 5, w 7, y 9; copy sizes y (a1) < x (a2) < w (b1).
        AppConstants.hiddenItems.add(hidden("x.jpg", a2, 5));
        AppConstants.hiddenItems.add(hidden("y.jpg", a1, 9));
        AppConstants.hiddenItems.add(hidden("w.jpg", b1, 7));
        // The unknown value "0" leaves the size-descending order of the row before it.
        String[][] hidden = {
                {"Name asc (A-Z)", "w.jpg x.jpg y.jpg"},
                {"Name desc (Z-A)", "y.jpg x.jpg w.jpg"},
                {"Time asc (A-Z)", "x.jpg w.jpg y.jpg"},
                {"Time desc(Z-A)", "y.jpg w.jpg x.jpg"},
                {"Size asc (A-Z)", "y.jpg x.jpg w.jpg"},
                {"Size desc (Z-A)", "w.jpg x.jpg y.jpg"},
                {"0", "w.jpg x.jpg y.jpg"}};
        for (String[] c : hidden) {
            PrefsUtils.putPref(app, "privatesortType", c[0]);
            GalleryUtils.sortPrivate(app);
            StringBuilder order = new StringBuilder();
            for (FileEntry entry : AppConstants.hiddenItems) {
                order.append(new File(entry.getOriginalPath()).getName()).append(' ');
            }
            assertEquals(c[0], c[1], order.toString().trim());
        }
    }

    private static FileEntry hidden(String originalName, File copy, long date) {
        FileEntry entry = new FileEntry();
        // Only the file name of the original path is used by the name order and the assertions.
        entry.setOriginalPath("/somewhere/" + originalName);
        entry.setPath(copy.getAbsolutePath());
        entry.setDateTaken(date);
        return entry;
    }

    /**
     * Finds the loaded item by absolute path, failing the test at once rather than returning null.
     */
    private MediaItem item(File file) {
        for (MediaItem item : AppConstants.mediaItems) {
            if (item.getPath().equals(file.getAbsolutePath())) {
                return item;
            }
        }
        throw new AssertionError(file + " not loaded");
    }

    private int rows(String path) {
        // Counts media-store rows whose _data column equals the path; 0 means the row was removed
        // or moved.
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Files.getContentUri("external"), null, "_data=?", new String[]{path}, null)) {
            return cursor.getCount();
        }
    }

    private static byte[] bytes(File file) throws Exception {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    @Test
    public void renamesDeletesAndCopiesOnDiskAndInTheMediaStore() throws Exception {
        MediaItem first = item(a1);
        // Renaming keeps the folder, moves the file and repoints its media-store row.
        String renamed = GalleryUtils.renameMediaFile(app, first, "first.jpg");
        assertEquals(new File(a1.getParent(), "first.jpg").getAbsolutePath(), renamed);
        assertFalse(a1.exists());
        assertEquals(1, rows(renamed));
        assertEquals(0, rows(a1.getAbsolutePath()));
        first.setPath(renamed);
        // a2.jpg already exists in the same folder, so rename returns null and leaves the file in
        // place.
        assertNull(GalleryUtils.renameMediaFile(app, first, "a2.jpg"));
        assertTrue(new File(renamed).exists());

        // Delete removes both file and row; a second delete of the same item returns false.
        assertTrue(GalleryUtils.deleteMediaFile(app, item(a2)));
        assertFalse(a2.exists());
        assertEquals(0, rows(a2.getAbsolutePath()));
        assertFalse(GalleryUtils.deleteMediaFile(app, item(a2)));

        File copy = new File(GalleryUtils.getGalleryDirectory(), "copy.jpg");
        assertTrue(GalleryUtils.copyFile(b1.getPath(), copy.getPath()));
        assertArrayEquals(bytes(b1), bytes(copy));
        // copyFile returns false for a missing source rather than throwing.
        assertFalse(GalleryUtils.copyFile(new File(copy.getParent(), "missing.jpg").getPath(), copy.getPath() + "2"));

        FileEntry entry = new FileEntry();
        entry.setOriginalPath(renamed);
        entry.setPath(copy.getAbsolutePath());
        // The entry's copy is written into the folder of its original path under the new name,
        // here Alpha's folder; a second call to a name that now exists returns null.
        String restored = GalleryUtils.copyMediaFile(app, entry, "back.jpg");
        assertEquals(new File(a1.getParent(), "back.jpg").getAbsolutePath(), restored);
        assertArrayEquals(bytes(b1), bytes(new File(restored)));
        assertNull(GalleryUtils.copyMediaFile(app, entry, "back.jpg"));

        // deleteFile removes the entry's copy at its path, not the original.
        assertTrue(GalleryUtils.deleteFile(app, entry));
        assertFalse(copy.exists());
        assertFalse(GalleryUtils.deleteFile(app, entry));
    }

    @Test
    public void theBannerGoesIntoItsLayoutAndAPopupBelowATopAnchorFitsTheScreen() {
        LinearLayout banner = new LinearLayout(app);
        GalleryUtils.loadBannerAd(app, banner);
        assertTrue(banner.getChildAt(0) instanceof MoPubView);

        Display display = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        View popup = new View(app);
        popup.setMinimumWidth(100);
        // Taller than the portrait screen is wide, yet it fits below an anchor at the top.
        popup.setMinimumHeight((display.getWidth() + display.getHeight()) / 2);
        // The unattached anchor sits at 0,0 with no height and the popup is 100 wide, so x =
        // display width − 100 puts its right edge at the screen edge and y = 0.
        assertArrayEquals(new int[]{display.getWidth() - 100, 0}, GalleryUtils.calculatePopupPosition(new View(app), popup));
    }

    @Test
    public void looksUpBucketsAndFormats() {
        // Alpha's bucket id returns both images in media order, a2 before a1.
        assertEquals(List.of("a2.jpg", "a1.jpg"), names(GalleryUtils.getItemsByBucket(item(a1).getBucketId())));
        assertEquals(List.of("v1.mp4"), names(GalleryUtils.getItemsByBucketName("Clips")));
        // Bucket names match case-sensitively.
        assertTrue(GalleryUtils.getItemsByBucketName("clips").isEmpty());
        assertTrue(GalleryUtils.getItemsByBucket("none").isEmpty());

        // Zero prints a bare "0"; 1536 / 1024 gives "1.5 KB"; 2 × 1024 × 1024 prints as a whole "2
        // MB".
        assertEquals("0", GalleryUtils.formatFileSize(0));
        assertEquals("500 B", GalleryUtils.formatFileSize(500));
        assertEquals("1.5 KB", GalleryUtils.formatFileSize(1536));
        assertEquals("2 MB", GalleryUtils.formatFileSize(2 * 1024 * 1024));
        // 3 725 000 ms is 1 h 2 min 5 s, so hours are unpadded and minutes padded; under an hour
        // gives minutes and seconds, such as 65 000 as 01:05.
        assertEquals("1:02:05", GalleryUtils.formatDuration(3_725_000));
        assertEquals("01:05", GalleryUtils.formatDuration(65_000));
        assertEquals("10:00", GalleryUtils.formatDuration(600_000));
        assertTrue(GalleryUtils.getTimestampName().matches("\\d{8}_\\d{6}"));

        File dir = GalleryUtils.getGalleryDirectory();
        assertTrue(dir.isDirectory());
        // The gallery directory is Pictures/PhotoGallery on external storage and exists once
        // returned.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/PhotoGallery"), dir);
    }
}
