/*
 * Checks GalleryDatabase's favourite and hidden records using two scanned images in Alpha, loaded
 * newest first into mediaItems. It shows that both lists come back as null, not empty, when
 * nothing is stored. Adding a favourite twice keeps one row. Listing drops entries whose file is
 * missing on disk. Hidden records keep the original path and the path of the hidden copy, both
 * keyed by the item id.
 */
package com.garrebex.quickpicgallery.ModelUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrebex.quickpicgallery.Fixtures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import model.FileEntry;
import model.MediaItem;

@RunWith(RobolectricTestRunner.class)
public class GalleryDatabaseTest {
    private GalleryDatabase db;
    private MediaItem older, newer;
    private File olderFile;

    @Before
    public void setUp() throws Exception {
        Fixtures.setUp();
        olderFile = Fixtures.image("Alpha", "a1.jpg", 1_000L);
        Fixtures.image("Alpha", "a2.jpg", 2_000L);
        GalleryUtils.loadMedia(RuntimeEnvironment.getApplication());
        // a2.jpg (time 2_000) is newer than a1.jpg (1_000), so it comes first in mediaItems.
        newer = AppConstants.mediaItems.get(0);
        older = AppConstants.mediaItems.get(1);
        db = new GalleryDatabase(RuntimeEnvironment.getApplication());
    }

    @Test
    public void favouritesAreAddedListedCheckedPurgedAndRemoved() {
        assertNull(db.getFavorites());
        db.addFavorite(older);
        db.addFavorite(newer);
        // The second add of the same item does not make a second row: the list below has 2
        // entries, not 3.
        db.addFavorite(newer);
        ArrayList<MediaItem> favorites = db.getFavorites();
        assertEquals(2, favorites.size());
        assertEquals(newer.getPath(), favorites.get(0).getPath());
        assertEquals(newer.getId(), favorites.get(0).getId());
        // Listed favourites come back newest first, with the bucket name "Favorite" in place of
        // the real album.
        assertEquals("Favorite", favorites.get(0).getBucketName());
        assertTrue(db.isFavorite(older.getId()));

        db.removeFavorite(newer.getId());
        assertFalse(db.isFavorite(newer.getId()));
        assertTrue(olderFile.delete());
        // The first listing after a1.jpg is deleted returns an empty list, and the next returns
        // null. The missing file's row is therefore removed during that first listing, after which
        // isFavorite is false too.
        assertTrue(db.getFavorites().isEmpty());
        assertNull(db.getFavorites());
        assertFalse(db.isFavorite(older.getId()));
    }

    @Test
    public void hiddenItemsKeepBothPathsAndAreUpdatedAndRemoved() throws Exception {
        assertNull(db.getHidden());
        // The hidden copy must exist on disk. ".gone" is never created, so that second record is
        // left out of the list.
        File copy = new File(AppConstants.galleryDirPath, ".hidden1");
        assertTrue(copy.createNewFile());
        db.addHidden(older, copy.getAbsolutePath());
        db.addHidden(newer, new File(AppConstants.galleryDirPath, ".gone").getAbsolutePath());

        ArrayList<FileEntry> hidden = db.getHidden();
        assertEquals(1, hidden.size());
        FileEntry entry = hidden.get(0);
        assertEquals(older.getPath(), entry.getOriginalPath());
        assertEquals(copy.getAbsolutePath(), entry.getPath());
        assertEquals(older.getId(), entry.getId());

        // The update finds the record by the item's id and changes only its original path.
        db.updateHiddenData(older.getId(), "/moved/a1.jpg");
        assertEquals("/moved/a1.jpg", db.getHidden().get(0).getOriginalPath());
        db.removeHidden(older.getId());
        assertNull(db.getHidden());
    }
}
