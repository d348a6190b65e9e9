/*
 * Runs a full-screen slideshow over the shared AppConstants.hiddenItems list, starting at the
 * position passed in the intent extras. A ViewPager backed by the inner adapter builds one
 * PhotoView per page and loads its image with Glide, while a Handler advances one page per tick at
 * the interval read from preferences. The slideshow ends after the last item or on any touch of
 * the pager, both through onBackPressed, which first cancels the pending tick.
 */
package com.garrebex.quickpicgallery.ActiivitiesClass;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.garrebex.quickpicgallery.ModelUtils.AppConstants;
import com.garrebex.quickpicgallery.ModelUtils.PrefsUtils;
import com.garrebex.quickpicgallery.ModelUtils.ScalePageTransformer;
import com.garrebex.quickpicgallery.R;
import com.garrebex.quickpicgallery.viewInternal.CustomViewPager;
import com.github.chrisbanes.photoview.PhotoView;

public class SlideShowPrivateImageActivity extends AppCompatActivity {
    /**
     * Index of the page on screen; it starts at the intent's position and is advanced only by
     * slideRunnable.
     */
    private int currentPosition = 0;
    private Activity activity = this;
    private CustomViewPager viewPager;
    private Handler handler;
    private Runnable slideRunnable;

    @Override
    public void onBackPressed() {
        // Removes the pending tick before finishing so a scheduled advance cannot run on the
        // closing screen. Clearing the handler makes any later call skip this step.
        if (handler != null) {
            handler.removeCallbacks(slideRunnable);
            handler = null;
        }
        super.onBackPressed();
        System.gc();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slide_show_private_image_layout);
        // Draws a black status bar behind the slides; setStatusBarColor exists only from Lollipop,
        // hence the version check.
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.black));
        }

        // With no position key in the extras, the slideshow starts at item 0.
        currentPosition = getIntent().getExtras().getInt(AppConstants.positionKey, 0);
        viewPager = findViewById(R.id.viewpager);
        PhotoPagerAdapter adapter = new PhotoPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPosition);
        // The first argument reverses the page drawing order, while ScalePageTransformer animates
        // each page change.
        viewPager.setPageTransformer(true, new ScalePageTransformer());

        handler = new Handler();
        // The stored interval is whole seconds, e.g. "3" gives 3000 ms. parseInt throws
        // NumberFormatException unless the value is a plain integer.
        final int delayMillis = Integer.parseInt(PrefsUtils.getPref(activity, "slideintervalTime")) * 1000;
        // The first advance comes after a fixed 1000 ms, and later ones after delayMillis. The
        // runnable is stored before it is posted so back navigation can cancel it from the start.
        slideRunnable = new Runnable() {
            @Override
            public void run() {
                slideRunnable = this;
                // With 5 items starting at 0, it advances until currentPosition reaches 4, the last
                // item, and the following tick closes the screen.
                if (currentPosition + 1 < AppConstants.hiddenItems.size()) {
                    viewPager.setCurrentItem(++currentPosition, true);
                    handler.postDelayed(slideRunnable, delayMillis);
                } else {
                    onBackPressed();
                }
            }
        };
        handler.postDelayed(slideRunnable, 1000);
        // Any touch on the pager ends the slideshow; returning false still lets the pager handle
        // the event itself.
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                event.getAction();
                onBackPressed();
                return false;
            }
        });

    }

    /**
     * Pages map one-to-one to hiddenItems entries. Each page is a newly built PhotoView, which is
     * also the key object the pager tracks.
     */
    public class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return AppConstants.hiddenItems.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports an object's index in hiddenItems, or POSITION_NONE, which makes the pager
            // drop and rebuild that page when the adapter is notified of a change.
            if (AppConstants.hiddenItems.contains(object)) {
                return AppConstants.hiddenItems.indexOf(object);
            } else {
                return POSITION_NONE;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Loads the item's file path and sizes the image to at most 800 by 800 pixels,
            // limiting the decoded bitmap.
            RequestBuilder<Drawable> requestBuilder = Glide.with(container.getContext()).load(AppConstants.hiddenItems.get(position).getPath());
            requestBuilder.apply(new RequestOptions().override(800, 800));
            requestBuilder.into(photoView);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the PhotoView returned by instantiateItem, so removing it detaches
            // exactly that page.
            container.removeView((View) object);
            return;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // The pager pairs a page view with its key object by identity, which holds because
            // instantiateItem returns the view itself.
            return view == object;
        }
    }


}
