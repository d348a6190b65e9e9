/*
 * Shared setup for the screen and database tests. It resets the process-wide AppConstants lists,
 * points the gallery root at this test's external storage, and installs MediaStoreStandIn. It then
 * writes real JPEG and MP4 files under DCIM/<folder>, each with a chosen last-modified time, and
 * scans them into that store. setUp() must run before image() or video(), since scanning goes
 * through the static store it sets. The wait helpers let tests step the paused main looper and
 * AsyncTask's serial executor by hand.
 */
package com.garrebex.quickpicgallery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.garrebex.quickpicgallery.ModelUtils.AppConstants;

import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import host.MediaStoreStandIn;
import model.MediaItem;

/**
 * Files made for the tests: real JPEGs and minimal MP4s under external storage, scanned into the
 * media-store stand-in; and the waits on the paused main looper that every screen's test needs.
 */
public final class Fixtures {
    /**
     * Set by setUp() and kept until the next call. It is null before the first call, so scanned()
     * would throw then.
     */
    public static MediaStoreStandIn mediaStore;

    /**
     * Installs the media store and empties the process-wide lists that earlier tests filled.
     */
    public static void setUp() {
        mediaStore = MediaStoreStandIn.install(org.robolectric.RuntimeEnvironment.getApplication());
        // The gallery root sits under this test's external storage, and galleryDirPath is the same
        // path with a trailing slash.
        AppConstants.galleryRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PhotoGallery";
        AppConstants.galleryDirPath = AppConstants.galleryRootPath + "/";
        new File(AppConstants.galleryRootPath).mkdirs();
        AppConstants.albums.clear();
        AppConstants.mediaItems.clear();
        AppConstants.favoriteSelection.clear();
        AppConstants.hiddenItems.clear();
        AppConstants.moments.clear();
        // FileProvider keeps the storage folder of the first test that used it; each test has its own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    public static File folder(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        // The result of mkdirs is ignored, so calling again for a folder that already exists
        // works.
        dir.mkdirs();
        return dir;
    }

    /**
     * A width x height JPEG of one colour, dated time (ms), scanned.
     */
    public static File image(String folder, String name, long time, int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Every pixel is set to one colour, so the default 40 x 30 image takes 1200 calls.
                // TYPE_INT_RGB has no alpha channel.
                image.setRGB(x, y, color.getRGB());
            }
        }
        File file = new File(folder(folder), name);
        ImageIO.write(image, "jpg", file);
        return scanned(file, time);
    }

    public static File image(String folder, String name, long time) throws IOException {
        // 40 x 30 is the size the details dialog is expected to report in ShowImageActivityTest.
        return image(folder, name, time, 40, 30, Color.RED);
    }

    /**
     * An MP4 that holds only a movie header of the given length.
     */
    public static File video(String folder, String name, long time, long durationMs) throws IOException {
        File file = new File(folder(folder), name);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // The box length 32 covers the 8-byte head (the length and "mvhd") plus the six 4-byte
            // fields below.
            out.writeInt(32);
            out.writeBytes("mvhd");
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(0);
            // Following the ISO media file layout, after version/flags and the two times come the
            // timescale and the duration. A timescale of 1000 units per second makes the duration
            // field read directly in milliseconds.
            out.writeInt(1000);
            // The cast keeps only the low 32 bits, so a duration above Integer.MAX_VALUE ms would
            // be written wrong.
            out.writeInt((int) durationMs);
            out.writeInt(0);
        }
        return scanned(file, time);
    }

    private static File scanned(File file, long time) {
        // The time is set before the scan, so anything the scan reads from the file already
        // carries it. The tests' newest-first order depends on these times.
        file.setLastModified(time);
        mediaStore.scan(file.getAbsolutePath());
        return file;
    }

    /** Runs what the paused main looper holds. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the background tasks started so far, then runs what they posted back. */
    public static void drain() throws Exception {
        // This empty task is queued behind every task already on the serial executor, which runs
        // one task at a time. get() therefore returns only once those tasks are done, and throws
        // TimeoutException after 10 s.
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get(10, TimeUnit.SECONDS);
        // The finished tasks' results were posted to the main looper, and this runs them.
        idle();
    }

    /**
     * Runs the step with the background tasks held back, then waits for the tasks it started; what
     * they post back waits for idle().
     */
    public static void background(Runnable step) throws Exception {
        CountDownLatch held = new CountDownLatch(1);
        // This first task blocks the serial executor, so any task the step starts queues behind it
        // and cannot run while the step is running.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        try {
            step.run();
        } finally {
            // The block is released even if the step throws, so the executor is not left stuck for
            // later tests.
            held.countDown();
        }
        // Unlike drain(), this waits for the queued tasks but does not run the looper.
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get(10, TimeUnit.SECONDS);
    }

    /** The file names of AppConstants.favoriteSelection, the list a grid shows, in its order. */
    public static List<String> names() {
        List<String> names = new ArrayList<>();
        for (MediaItem item : AppConstants.favoriteSelection) {
            names.add(new File(item.getPath()).getName());
        }
        return names;
    }

    /** Runs the main looper until the condition holds (background work included), then once more; fails after 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each turn checks the condition, fails once 10 s have passed, runs the looper, then
        // sleeps 10 ms. Background threads keep working during the sleep.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
        // One more run delivers anything posted by the work that made the condition true.
        idle();
    }

    /** The media store's rows for the file. */
    public static int rows(File file) {
        try (Cursor cursor = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Files.getContentUri("external"), null, "_data=?", new String[]{file.getAbsolutePath()}, null)) {
            return cursor.getCount();
        }
    }
}
