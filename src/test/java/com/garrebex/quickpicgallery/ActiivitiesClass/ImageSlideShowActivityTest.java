/*
 * Robolectric tests of the slideshow's timing and its ways out. Three pictures are loaded into the
 * shared lists, the activity is built with a start position, and the main looper's clock is moved
 * by hand to watch the pager step and the activity finish. Every controller built is kept so
 * tearDown can take it down after the test.
 */
package com.garrebex.quickpicgallery.ActiivitiesClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.garrebex.quickpicgallery.Fixtures;
import com.garrebex.quickpicgallery.ModelUtils.AppConstants;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageSlideShowActivityTest {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Fixtures.setUp();
        for (int i = 0; i < 3; i++) {
            // Three items give pages 0 to 2.
            Fixtures.image("Camera", i + ".jpg", 1_000_000L * (3 - i));
        }
        GalleryUtils.loadMedia(RuntimeEnvironment.getApplication());
        // Both shared lists are filled before any activity starts.
        AppConstants.favoriteSelection.addAll(AppConstants.mediaItems);
        // "3" is the interval the timing test sees as 3000 ms between steps.
        PrefsUtils.putPref(RuntimeEnvironment.getApplication(), "slideintervalTime", "3");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            // Takes every activity through its full end, including those a test already finished.
            controller.pause().stop().destroy();
        }
    }

    private ImageSlideShowActivity start(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSlideShowActivity.class)
                .putExtra(AppConstants.positionKey, position);
        ActivityController<ImageSlideShowActivity> controller = Robolectric.buildActivity(ImageSlideShowActivity.class, intent);
        opened.add(controller);
        return controller.setup().get();
    }

    /**
     * Moves the main looper's clock and runs whatever falls due, with no real waiting.
     */
    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void opensAtThePositionAdvancesEachIntervalAndEndsAfterTheLast() {
        ImageSlideShowActivity activity = start(0);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        // The first step comes after 1000 ms and each later one 3000 ms after the last: page 1 at
        // 1000 ms, page 2 at 4000 ms. The activity finishes at 7000 ms, one interval after the
        // last page.
        wait(1000);
        assertEquals(1, pager.getCurrentItem());
        wait(2900);
        assertEquals(1, pager.getCurrentItem());
        wait(100);
        assertEquals(2, pager.getCurrentItem());
        wait(2900);
        assertFalse(activity.isFinishing());
        wait(100);
        assertTrue(activity.isFinishing());

        // A start position of 2 opens on the last page.
        assertEquals(2, start(2).<ViewPager>findViewById(R.id.viewpager).getCurrentItem());
    }

    @Test
    public void aTouchOrBackEndsItAtAnyTime() {
        ImageSlideShowActivity touched = start(0);
        long now = SystemClock.uptimeMillis();
        // A single down event on the pager is enough to end the show, as is Back.
        touched.findViewById(R.id.viewpager).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        ImageSlideShowActivity back = start(1);
        back.onBackPressed();
        // Ten seconds later neither pager has moved, so ending the show also stops its stepping.
        wait(10_000);
        assertTrue(touched.isFinishing());
        assertTrue(back.isFinishing());
        assertEquals(0, touched.<ViewPager>findViewById(R.id.viewpager).getCurrentItem());
        assertEquals(1, back.<ViewPager>findViewById(R.id.viewpager).getCurrentItem());
    }
}
