/*
 * Full-screen slideshow over AppConstants.favoriteSelection that starts at the page given by the
 * positionKey extra. A Handler posts a Runnable that advances the pager by one page per interval,
 * reading the interval in seconds from the slideintervalTime preference. The show ends after the
 * last page, on any touch, or on back; each of these goes through onBackPressed, which removes the
 * pending Runnable before closing.
 */
package com.garrebex.quickpicgallery.ActiivitiesClass;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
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

public class ImageSlideShowActivity extends AppCompatActivity {

    private CustomViewPager viewPager;
    private Activity activity = this;
    /**
     * Index of the page on screen; only the Runnable advances it.
     */
    private int currentIndex = 0;
    private Runnable slideRunnable;
    private Handler handler;

    @Override
    public void onBackPressed() {
       // Removing the pending Runnable stops it from moving the pager after the screen closes.
       // Nulling the handler makes repeat calls, such as several touch events, skip this step.
       if (handler != null){
           handler.removeCallbacks(slideRunnable);
           handler = null;
       }
        super.onBackPressed();
        System.gc();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.image_slide_show_layout);

        // Requires an extras bundle; a missing position defaults to the first page.
        currentIndex = getIntent().getExtras().getInt(AppConstants.positionKey, 0);

        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new SlidePagerAdapter());
        viewPager.setCurrentItem(currentIndex);
        viewPager.setPageTransformer(true, new ScalePageTransformer());

        handler = new Handler();
         // The preference holds whole seconds as text, so "2" gives 2000 ms. A value that is not a
         // number makes parseInt throw.
         int slideInterval = Integer.parseInt(PrefsUtils.getPref(activity,"slideintervalTime")) * 1000;

        // The first advance comes after 1 s and later ones after slideInterval. The runnable is
        // stored before it is posted so onBackPressed can cancel it from the start.
        slideRunnable = new Runnable() {
            @Override
            public void run() {
                slideRunnable = this;
                // With 3 items, the slides advance until currentIndex reaches 2, the last page, and
                // the next run ends the show.
                if (currentIndex + 1 < AppConstants.favoriteSelection.size()) {
                    viewPager.setCurrentItem(++currentIndex, true);
                    handler.postDelayed(slideRunnable, slideInterval);
                } else {
                    onBackPressed();
                }
            }
        };
        handler.postDelayed(slideRunnable, 1000);

        // Any touch ends the show. Returning false still lets the pager handle the event.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                onBackPressed();
                return false;
            }
        });
    }

   public class SlidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return AppConstants.favoriteSelection.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return AppConstants.favoriteSelection.contains(object) ? AppConstants.favoriteSelection.indexOf(object) : PagerAdapter.POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own PhotoView, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            RequestBuilder<Drawable> glideRequest;
            glideRequest = Glide.with(container.getContext()).load(AppConstants.favoriteSelection.get(position).getPath());
            // Caps the decode size at 800 by 800 so that large originals load at screen scale.
            RequestOptions options = new RequestOptions().override(800,800);
            glideRequest.apply(options);
            glideRequest.into(photoView);
            container.addView(photoView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Drops the PhotoView that instantiateItem added for this page.
            container.removeView((View) object);
        }
    }
}
