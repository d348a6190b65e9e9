/*
 * Shows the shared list AppConstants.favoriteSelection in a swipeable full-screen pager, starting
 * at the index passed in the intent, and applies actions to the item on screen. These actions are
 * edit, share, delete, favourite or unfavourite, hide as private, rename, set as, details,
 * slideshow, copy and move. The activity, its listeners and the inner tasks share currentPosition,
 * currentFile, targetFolder, isCopy and the static list. Any action that removes an item takes it
 * out of the list first, then calls notifyDataSetChanged and then showCurrentItem, so the pager
 * count, the page shown and the title stay in step. The screen finishes once a removal empties the
 * list. The actions run as either UI-thread dialogs or AsyncTasks that show a non-cancelable
 * progress dialog until onPostExecute.
 */
package com.garrebex.quickpicgallery.ActiivitiesClass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.garrebex.quickpicgallery.ModelUtils.AnimationPageTransformer;
import com.garrebex.quickpicgallery.ModelUtils.AppConstants;
import com.garrebex.quickpicgallery.ModelUtils.DialogUtils;
import com.garrebex.quickpicgallery.ModelUtils.GalleryDatabase;
import com.garrebex.quickpicgallery.ModelUtils.GalleryUtils;
import com.garrebex.quickpicgallery.ModelUtils.PrefsUtils;
import com.garrebex.quickpicgallery.ModelUtils.RandomStringGenerator;
import com.garrebex.quickpicgallery.R;
import com.garrebex.quickpicgallery.viewInternal.HackyViewPager;
import com.github.chrisbanes.photoview.PhotoView;

import app.ui.FolderAdapter;
import model.MediaItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Serves as the click listener for the operation-bar buttons and for the items of the More popup.
 * It also handles the toolbar's overflow PopupMenu, so both onClick and onMenuItemClick switch on
 * view or item ids from the layouts.
 */
public class ShowImageActivity extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * English month names and a 12-hour clock with an AM/PM marker. Both details dialogs pass
     * getDateTaken() to new Date, so that value is treated as milliseconds since the epoch.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
    /**
     * Read from the fromFavouriteKey extra, default 0. Only value 1 makes unfavoriting remove the
     * item from the list.
     */
    int mode = 0;
    /**
     * Set by the Copy and move menu items just before showCopyMoveDialog. That dialog reads it for
     * its title and to choose between CopyImageTask and MoveImageTask.
     */
    private boolean isCopy = true;
    private Toolbar toolbar;
    private LinearLayout operationBar;
    /**
     * Records whether the last tap on a page showed or hid the toolbar and operation bar. Each tap
     * flips it, and both bars change together.
     */
    private boolean controlsShown = false;
    /**
     * File of the item on screen. Share reads it as is. Rename, set as and details first rebuild
     * it from the list at currentPosition or at the pager's current item.
     */
    private File currentFile;
    /**
     * Index into favoriteSelection. It starts from the intent and is updated on page selection,
     * before deletes and moves, and by showCurrentItem. Rename, the popup details and the popup
     * set-as read it directly rather than asking the pager.
     */
    private int currentPosition = 0;
    private HackyViewPager viewPager;
    private GalleryDatabase favoriteDb;
    private ImagePagerAdapter pagerAdapter;
    private PopupWindow popupWindow;
    /**
     * Context used for dialogs, toasts, intents and database instances, including from the
     * anonymous listeners and inner task classes.
     */
    private Activity hostActivity = this;
    private TextView titleView;
    /**
     * Destination directory for CopyImageTask and MoveImageTask. It is written on the UI thread
     * just before the task starts, and the task reads it in doInBackground.
     */
    public String targetFolder;
    /**
     * Rebuilt and shown each time the icon_menu toolbar item is selected, with this activity as
     * its item listener.
     */
    PopupMenu optionsMenu;
    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        setContentView(R.layout.show_image_layout);
        // When the stored preference is "1", window brightness is forced to full (1F). This
        // changes only this window, not the system setting.
        String brightness = PrefsUtils.getPref(hostActivity, "brightness");
        if (brightness.equals("1")) {
            WindowManager.LayoutParams layout = getWindow().getAttributes();
            layout.screenBrightness = 1F;
            getWindow().setAttributes(layout);
        }
        // Drawing the system bar backgrounds and clearing the translucent status flag are both
        // needed before setStatusBarColor can paint the bar. The colour call exists only from API
        // 21, hence the version check.
        Window window = hostActivity.getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(hostActivity, R.color.black));
        }
        // Opened for the whole life of the activity and closed in onDestroy. The favourite checks
        // in the page listener and the click handlers all query this instance.
        favoriteDb = new GalleryDatabase(hostActivity);
        // getExtras() is used directly, so the activity must be started with an extras bundle. A
        // missing position key falls back to index 0.
        currentPosition = getIntent().getExtras().getInt(AppConstants.positionKey, 0);
        mode = getIntent().getExtras().getInt(AppConstants.fromFavouriteKey,0);
        // The order matters: setupToolbar supplies titleView, bindViews supplies viewPager and
        // operationBar, and setupPager uses all three.
        setupToolbar();
        bindViews();
        setupPager();
    }

    // Method for binding views and onClickListener
    private void bindViews() {
        // Each of the seven operation-bar buttons is routed to this activity's onClick, which
        // tells them apart by view id.
        viewPager = findViewById(R.id.viewpager);
        operationBar = findViewById(R.id.llOperation);
        findViewById(R.id.llPrivate).setOnClickListener(this);
        findViewById(R.id.llShare).setOnClickListener(this);
        findViewById(R.id.llEdit).setOnClickListener(this);
        findViewById(R.id.llDelete).setOnClickListener(this);
        findViewById(R.id.llFavorite).setOnClickListener(this);
        findViewById(R.id.llUnFavorite).setOnClickListener(this);
        findViewById(R.id.llMore).setOnClickListener(this);
    }

    // Method for layout toolbar
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        // Making the toolbar the support action bar is what delivers the back arrow to
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        titleView = toolbar.findViewById(R.id.txtToolbarTitle);
        // Placeholder text only; setupPager replaces it with the file name of the starting item.
        titleView.setText("Image");

    }

    //--------- Method for initialize viewpager ------------
    private void setupPager() {
        // currentFile is set before any page event, so share works on the first page. A position
        // outside the list throws here, before the adapter is attached.
        currentFile = new File(AppConstants.favoriteSelection.get(currentPosition).getPath());
        pagerAdapter = new ImagePagerAdapter();
        // The adapter must be attached before setCurrentItem, otherwise there are no pages to jump
        // to and the pager stays at index 0.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
        //--- Set page transformation effects--
        viewPager.setPageTransformer(true, new AnimationPageTransformer(AnimationPageTransformer.Animation.DEPTH));
        //--- Set listener to update toolbar title---
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs repeatedly during a swipe, with position being the leftmost visible page.
                // Each call queries the database for that item and shows exactly one of the
                // Favorite and UnFavorite buttons to match.
                if (favoriteDb.isFavorite(AppConstants.favoriteSelection.get(position).getId())){
                    findViewById(R.id.llFavorite).setVisibility(View.GONE);
                    findViewById(R.id.llUnFavorite).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.llFavorite).setVisibility(View.VISIBLE);
                    findViewById(R.id.llUnFavorite).setVisibility(View.GONE);
                }
            }
            @Override
            public void onPageSelected(int position) {
                // Keeps currentPosition and currentFile in step with the settled page. The title
                // shows just the file name, for example "a.jpg" for "/x/Album/a.jpg".
                currentPosition = position;
                currentFile = new File(AppConstants.favoriteSelection.get(position).getPath());
                titleView.setText(currentFile.getName());

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Sets the starting state of the favourite buttons for the first page, before any scroll
        // callback has run.
        if (favoriteDb.isFavorite(AppConstants.favoriteSelection.get(currentPosition).getId())){
            findViewById(R.id.llFavorite).setVisibility(View.GONE);
            findViewById(R.id.llUnFavorite).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.llFavorite).setVisibility(View.VISIBLE);
            findViewById(R.id.llUnFavorite).setVisibility(View.GONE);
        }
        // After setCurrentItem with an in-range index, getCurrentItem equals currentPosition, so
        // this names the same item as currentFile.
        titleView.setText(new File(AppConstants.favoriteSelection.get(viewPager.getCurrentItem()).getPath()).getName());


    }

    // After a page is removed the pager can keep its index without calling onPageSelected, so the
    // title and the shared file are set here for the item now shown.
    private void showCurrentItem() {
        // With an empty list there is nothing to show, so the fields are left untouched. Callers
        // that empty the list call finish themselves.
        if (AppConstants.favoriteSelection.size() > 0) {
            currentPosition = viewPager.getCurrentItem();
            currentFile = new File(AppConstants.favoriteSelection.get(currentPosition).getPath());
            titleView.setText(currentFile.getName());
        }
    }

    //--------- Custom ViewPager adapter for images viewing ---------
    public class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return AppConstants.favoriteSelection.size();
        }

        //---Method for reloading views---
        @Override
        public int getItemPosition(Object object) {
            // The object passed in is the View returned by instantiateItem, which is looked up in
            // the media list. When it is not found, POSITION_NONE makes notifyDataSetChanged
            // destroy that page and inflate it again from the list, so pages match the shifted
            // indexes after a removal.
            if (AppConstants.favoriteSelection.contains(object))
                return AppConstants.favoriteSelection.indexOf(object);
            else
                return POSITION_NONE;
        }

        //--- Method for creation layout for current view---
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without a parent because container.addView below attaches it. The returned
            // View itself is the page key checked in isViewFromObject.
            View view = LayoutInflater.from(hostActivity).inflate(R.layout.layout_show_image_item, null);
            PhotoView imageView = view.findViewById(R.id.photoView);
            ImageView videoIcon = view.findViewById(R.id.imgvideo);
            // For videos, a play icon is shown and zoom is turned off. Tapping the icon passes the
            // path at this page's captured position to GalleryUtils.playVideo.
            if (AppConstants.favoriteSelection.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                videoIcon.setVisibility(View.VISIBLE);
                imageView.setZoomable(false);
                videoIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GalleryUtils.playVideo(hostActivity, AppConstants.favoriteSelection.get(position).getPath());
                    }
                });
            } else {
                videoIcon.setVisibility(View.GONE);
            }
            // The Glide request is tied to the container's context. override(800, 800) asks Glide
            // for that target size instead of the view's measured size, which bounds the decoded
            // image for large files.
            RequestManager requestManager = Glide.with(container.getContext());
            RequestBuilder<Drawable> builder = requestManager
                    .load(AppConstants.favoriteSelection.get(position).getPath());
            builder.apply(new RequestOptions().override(800, 800));
            builder.into(imageView);
            // Tapping the photo toggles both bars together. controlsShown tracks the state, so the
            // first tap makes them visible.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!controlsShown) {
                        toolbar.setVisibility(View.VISIBLE);
                        operationBar.setVisibility(View.VISIBLE);
                        controlsShown = true;
                    } else {
                        toolbar.setVisibility(View.GONE);
                        operationBar.setVisibility(View.GONE);
                        controlsShown = false;
                    }
                }
            });
            // The page must be added to the container here; ViewPager does not add it itself.
            container.addView(view);
            return view;
        }

        // Method for destroy layout
        @Override
        public void destroyItem(ViewGroup aContainer, int position, Object object) {
            // Reverses instantiateItem. The object is the page View, so it can be removed
            // directly.
            aContainer.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View aView, Object aObject) {
            // Identity comparison works because instantiateItem returns the inflated View as the
            // page key.
            return aView == aObject;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only the viewer finishes, so the user returns to the screen that opened it.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database is closed however the viewer ends.
        favoriteDb.close();
    }

    @Override
    public void onClick(View v) {
        // Each case ends in return, so there is no fall-through. The popup cases arrive here
        // because the More popup registers this activity on its items.
        switch (v.getId()) {

            case R.id.llEdit:
              // Uses the pager's current item. Videos are refused with a toast; images are handed
              // to the editor by path under editor.EditorConstants.IMAGE_PATH.
              if(AppConstants.favoriteSelection.get(viewPager.getCurrentItem()).getMediaType()==MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO){
                  Toast.makeText(hostActivity,"video can not edit", Toast.LENGTH_SHORT).show();
              }else {
                  Intent intent = new Intent(hostActivity, PhotoEditingClass.class);
                  intent.putExtra(editor.EditorConstants.IMAGE_PATH, AppConstants.favoriteSelection.get(viewPager.getCurrentItem()).getPath());
                  startActivity(intent);
              }
                return;

            case R.id.llShare:
                // Prefers a content Uri from the FileProvider with authority packageName +
                // ".provider". If that throws, for example for a file outside the provider's
                // configured paths, it falls back to a plain file Uri. The list always holds one
                // entry.
                ArrayList<Uri> shareUris = new ArrayList<>();
                try {
                    shareUris.add(FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", currentFile));
                } catch (Exception e) {
                    e.printStackTrace();
                    shareUris.add(Uri.fromFile(currentFile));
                }
                GalleryUtils.shareImages(this, shareUris);
                return;

            case R.id.llPrivate:
              // The task receives the MediaItem at the pager's current index. The task itself
              // works out which list entry to remove, in onPostExecute.
              new PrivateMoveTask().execute(AppConstants.favoriteSelection.get(viewPager.getCurrentItem()));
                return;

            case R.id.llDelete: {
                // Confirmation dialog; nothing is deleted unless Confirm is tapped.
                final Dialog dialog = new Dialog(hostActivity, R.style.CustomDialog);
                dialog.setContentView(R.layout.delete_dialog);
                // btnConfirm holds the confirm view, and its listener performs
                // the delete.
                TextView btnConfirm = dialog.findViewById(R.id.txtDialogConfirm);
                TextView btnCancel = dialog.findViewById(R.id.txtDialogCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissDialogSafely(dialog);
                    }
                });
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Re-read from the pager at confirm time so that the item deleted,
                            // unfavourited and removed is the one on screen.
                            currentPosition = viewPager.getCurrentItem();
                            // Only a successful delete changes state. The order is: database row,
                            // then list entry, then notify, then title. The list must shrink
                            // before notifyDataSetChanged so getCount matches, and showCurrentItem
                            // runs after so the title names the item that moved into this index.
                            if (GalleryUtils.deleteMediaFile(hostActivity, AppConstants.favoriteSelection.get(currentPosition))) {
                                favoriteDb.removeFavorite(AppConstants.favoriteSelection.get(currentPosition).getId());
                                AppConstants.favoriteSelection.remove(currentPosition);
                                pagerAdapter.notifyDataSetChanged();
                                showCurrentItem();
                                Toast.makeText(hostActivity, "Delete successful", Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                      // The dialog closes whether the delete succeeded, returned false or threw. A
                      // list that is now empty ends the screen.
                      DialogUtils.dismissDialogSafely(dialog);
                        if(AppConstants.favoriteSelection.size()<=0){
                            finish();
                        }

                    }
                });
                dialog.show();
                return;
            }

            case R.id.llFavorite:
                // Adding current image to favorite DB
                try {

                    // The existence check keeps a duplicate row from being inserted, and
                    // reloadNeeded is raised only when a row is actually added. A constraint
                    // failure is printed, and the buttons still switch to UnFavorite.
                    if (!favoriteDb.isFavorite(AppConstants.favoriteSelection.get(viewPager.getCurrentItem()).getId())){
                        favoriteDb.addFavorite(AppConstants.favoriteSelection.get(viewPager.getCurrentItem()));
                        AppConstants.reloadNeeded = true;
                }
                }catch( SQLiteConstraintException e){
                    e.printStackTrace();
                }
                findViewById(R.id.llFavorite).setVisibility(View.GONE);
                findViewById(R.id.llUnFavorite).setVisibility(View.VISIBLE);
                return;

            case R.id.llUnFavorite:
                try {
                    // With mode 1, unfavouriting also drops the entry from the list. For example,
                    // removing index 2 of 3 leaves 2 entries; the pager clamps to index 1, and
                    // showCurrentItem titles that item.
                    if(mode == 1){
                        if (favoriteDb.isFavorite(AppConstants.favoriteSelection.get(viewPager.getCurrentItem()).getId())) {
                            favoriteDb.removeFavorite(AppConstants.favoriteSelection.get(viewPager.getCurrentItem()).getId());
                            findViewById(R.id.llFavorite).setVisibility(View.VISIBLE);
                            findViewById(R.id.llUnFavorite).setVisibility(View.GONE);

                            // finish only schedules the close, so the notify and showCurrentItem
                            // below still run. showCurrentItem does nothing on an empty list.
                            AppConstants.favoriteSelection.remove(currentPosition);
                            if(AppConstants.favoriteSelection.size()<=0){
                                finish();
                            }
                            pagerAdapter.notifyDataSetChanged();
                            showCurrentItem();
                        }
                    }else {
                        // In any other mode only the database row is removed and the buttons are
                        // swapped. The item stays in the list and the pager keeps showing it.
                        if (favoriteDb.isFavorite(AppConstants.favoriteSelection.get(viewPager.getCurrentItem()).getId())) {
                            favoriteDb.removeFavorite(AppConstants.favoriteSelection.get(viewPager.getCurrentItem()).getId());
                            findViewById(R.id.llFavorite).setVisibility(View.VISIBLE);
                            findViewById(R.id.llUnFavorite).setVisibility(View.GONE);
                            if(AppConstants.favoriteSelection.size()<=0){
                                finish();
                            }
                            pagerAdapter.notifyDataSetChanged();
                        }
                    }

                }catch(SQLiteConstraintException e) {
                    e.printStackTrace();
                }
                return;

            case R.id.llMore:
                // Showing popup menu for more functions
                View popupView = LayoutInflater.from(hostActivity).inflate(R.layout.popup_menu_image, null);
                popupView.findViewById(R.id.popupSlide).setOnClickListener(this);
                popupView.findViewById(R.id.popupRename).setOnClickListener(this);
                popupView.findViewById(R.id.popupSetAs).setOnClickListener(this);
                popupView.findViewById(R.id.popupDetail).setOnClickListener(this);
                if(AppConstants.sessionFlag){
                    popupView.findViewById(R.id.popupFavorite).setVisibility(View.GONE);
                }else {
                    popupView.findViewById(R.id.popupFavorite).setOnClickListener(this);
                }

                // The activity window is dimmed to alpha 0.7 while the popup is open. The dismiss
                // listener restores 1f however the popup closes.
                final Window window = hostActivity.getWindow();
                // Focusable plus outside-touchable lets a touch outside close the popup. The
                // transparent background drawable is set because some platform versions only
                // dismiss on outside touch when one is present.
                popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.alpha = 1f;
                        window.setAttributes(lp);
                    }
                });

                // The returned pair is used as x and y offsets from the window's top-left corner,
                // matching the START | TOP gravity passed to showAtLocation.
                int[] location = GalleryUtils.calculatePopupPosition(findViewById(R.id.llMore), popupView);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 0.7f;
                window.setAttributes(lp);
                popupWindow.showAtLocation(popupView, Gravity.START | Gravity.TOP, location[0], location[1]);

                return;
            // Same steps as llFavorite, except the popup is closed first.
            case R.id.popupFavorite:
                // Adding current image to favorite DB
                DialogUtils.dismissPopupSafely(popupWindow);
                try {

                    if (!favoriteDb.isFavorite(AppConstants.favoriteSelection.get(viewPager.getCurrentItem()).getId())){
                        favoriteDb.addFavorite(AppConstants.favoriteSelection.get(viewPager.getCurrentItem()));
                        AppConstants.reloadNeeded = true;
                    }
                }catch( SQLiteConstraintException e){
                    e.printStackTrace();
                }
                findViewById(R.id.llFavorite).setVisibility(View.GONE);
                findViewById(R.id.llUnFavorite).setVisibility(View.VISIBLE);
                return;
            // The slideshow starts from the pager's current item, passed under the same
            // positionKey this activity reads.
            case R.id.popupSlide:
                DialogUtils.dismissPopupSafely(popupWindow);
                Intent intent = new Intent(hostActivity, ImageSlideShowActivity.class);
                intent.putExtra(AppConstants.positionKey, viewPager.getCurrentItem());
                startActivity(intent);
                return;

            case R.id.popupRename: {

                DialogUtils.dismissPopupSafely(popupWindow);
                // Rename dialog: the field is prefilled with the base name, and Confirm rebuilds
                // the full name with the old extension.
                final Dialog renameDialog = new Dialog(hostActivity, R.style.CustomDialog);
                renameDialog.setContentView(R.layout.dialog_for_rename);
                final TextView btnCancel = renameDialog.findViewById(R.id.txtDialogCancel);
                final TextView btnConfirm = renameDialog.findViewById(R.id.txtDialogConfirm);
                final EditText editText = renameDialog.findViewById(R.id.txtRename);
                try {
                    // Reads the item at currentPosition, not the pager's current item.
                    currentFile = new File(AppConstants.favoriteSelection.get(currentPosition).getPath());
                    // The base name stops at the last dot, so "IMG_01.jpg" shows "IMG_01". A name
                    // with no dot is shown whole.
                    String name = currentFile.getName().lastIndexOf(".") >= 0 ? currentFile.getName().substring(0, currentFile.getName().lastIndexOf(".")) : currentFile.getName();
                    editText.setText(name);
                    // Puts the cursor after the prefilled text so typing appends to it.
                    editText.setSelection(name.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissDialogSafely(renameDialog);
                    }
                });
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // An empty name shows an error on the field and keeps the dialog open.
                            // Any other text is passed on as typed.
                            String name = editText.getText().toString();
                            if (name.isEmpty()) {
                                editText.requestFocus();
                                editText.setError("Image name can not be empty!");
                            } else {
                                // The old extension is put back on the typed name: "holiday" plus
                                // ".jpg" gives "holiday.jpg". A name with no dot has none to add.
                                String newPath = GalleryUtils.renameMediaFile(hostActivity,
                                        AppConstants.favoriteSelection.get(currentPosition),
                                        name + (currentFile.getName().lastIndexOf(".") >= 0 ? currentFile.getName().substring(currentFile.getName().lastIndexOf("."), currentFile.getName().length()) : ""));
                                // A null path means the rename did not happen, and the dialog
                                // stays open with a toast. On success, the list item's path,
                                // currentFile and the title are updated, so later actions use the
                                // new path.
                                if (newPath != null) {
                                    AppConstants.favoriteSelection.get(currentPosition).setPath(newPath);
                                    currentFile = new File(newPath);
                                    titleView.setText(currentFile.getName());
                                    DialogUtils.dismissDialogSafely(renameDialog);
                                } else {
                                    Toast.makeText(hostActivity, "Try different name", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                renameDialog.show();
                return;
            }

            case R.id.popupSetAs:

                DialogUtils.dismissPopupSafely(popupWindow);
                try {
                    currentFile = new File(AppConstants.favoriteSelection.get(currentPosition).getPath());
                    Intent intent1 = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent1.addCategory(Intent.CATEGORY_DEFAULT);
                    intent1.setDataAndType(FileProvider.getUriForFile(hostActivity, hostActivity.getPackageName() + ".provider", currentFile), "image/*");
                    intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent1.putExtra("mimeType", "image/*");
                    hostActivity.startActivity(Intent.createChooser(intent1, "Set as"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;

            case R.id.popupDetail: {
                DialogUtils.dismissPopupSafely(popupWindow);
                // Details dialog for the item at currentPosition: name, date taken, size from
                // File.length() formatted by GalleryUtils, and absolute path. Any exception leaves
                // the remaining fields unset but still shows the dialog.
                final Dialog dialog = new Dialog(hostActivity, R.style.CustomDialog);
                dialog.setContentView(R.layout.image_detail_dialog);
                try {
                    currentFile = new File(AppConstants.favoriteSelection.get(currentPosition).getPath());
                    TextView title = dialog.findViewById(R.id.txtTitle),
                            time = dialog.findViewById(R.id.txtTime),
                            size = dialog.findViewById(R.id.txtSize),
                            path = dialog.findViewById(R.id.txtPath),
                            width = dialog.findViewById(R.id.txtWidth),
                            height = dialog.findViewById(R.id.txtHeight);
                    title.setText(currentFile.getName());
                    time.setText(dateFormat.format(new Date(AppConstants.favoriteSelection.get(currentPosition).getDateTaken())));
                    size.setText(GalleryUtils.formatFileSize(currentFile.length()));
                    path.setText(currentFile.getAbsolutePath());

                    if (AppConstants.favoriteSelection.get(currentPosition).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        dialog.findViewById(R.id.rlWidth).setVisibility(View.GONE);
                        dialog.findViewById(R.id.rlHeight).setVisibility(View.GONE);
                    } else {
                        // inJustDecodeBounds reads only the image header, so no bitmap is
                        // allocated. If decoding fails, BitmapFactory sets outWidth and outHeight
                        // to -1, and that is what is shown.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(AppConstants.favoriteSelection.get(currentPosition).getPath(), options);
                        width.setText(options.outWidth + "");
                        height.setText(options.outHeight + "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog has its own Close button, and dismissal goes through DialogUtils.
                dialog.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissDialogSafely(dialog);
                    }
                });
                dialog.show();

                return;
            }
        }
    }


    //----Async task that copies the media file under a random name, records it as hidden in the database and deletes the original----
    public class PrivateMoveTask extends AsyncTask<MediaItem, Void, String> {
        Dialog progressDialog;
        GalleryDatabase favoriteDb;

        @Override
        protected String doInBackground(MediaItem... params) {
            try {
                File sourceFile = new File(params[0].getPath());
                // The target sits in the same parent directory as the source. Its name comes from
                // RandomStringGenerator with no extension added.
                File targetFile = new File(sourceFile.getParent() + File.separator + new RandomStringGenerator(30).generate());
                // Success needs both a true return from copyFile and an existing target. Only then
                // is the hidden row written and "success" returned; any other outcome returns
                // null.
                if (GalleryUtils.copyFile(sourceFile.getAbsolutePath(), targetFile.getAbsolutePath()) && targetFile.exists()) {
                    favoriteDb.addHidden(params[0], targetFile.getAbsolutePath());
                    return "success";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The background work is finished, so the task's own database is closed before the UI
            // updates. The activity's instance stays open.
            favoriteDb.close();
            // deleting the current media
            if ("success".equalsIgnoreCase(response)) {
                try {
                    // The index is re-read from the pager here, so the item removed is the one now
                    // on screen. The list changes only if deleteMediaFile returns true.
                    currentPosition = viewPager.getCurrentItem();
                    if (GalleryUtils.deleteMediaFile(hostActivity, AppConstants.favoriteSelection.get(currentPosition))) {
                        AppConstants.favoriteSelection.remove(currentPosition);
                        pagerAdapter.notifyDataSetChanged();
                        showCurrentItem();
                        Toast.makeText(hostActivity, "Added into private", Toast.LENGTH_SHORT).show();
                    }
                    // The progress dialog closes before the empty-list check, so finishing does
                    // not leave it showing.
                    DialogUtils.dismissDialogSafely(progressDialog);
                    if(AppConstants.favoriteSelection.size()<=0){
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                DialogUtils.dismissDialogSafely(progressDialog);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the database is open by
            // the time addHidden is called.
            favoriteDb = new GalleryDatabase(hostActivity);
            // Initialize and show progresss dialog
            progressDialog = new Dialog(hostActivity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            // Not cancelable, so the user cannot dismiss it while the copy runs. Both paths of
            // onPostExecute dismiss it.
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_options into the toolbar. The icon_menu item handled in
        // onOptionsItemSelected opens the second-level popup.
        getMenuInflater().inflate(R.menu.menu_options,menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Handles the items of show_image_menu shown from icon_menu. Every path returns false.
        Intent intent = null;
        switch (item.getItemId()){
            case R.id.Copy:
                // isCopy must be set before showCopyMoveDialog, which reads it for the title and
                // the task choice.
                isCopy = true;
                showCopyMoveDialog();
                break;

            case R.id.move:
                isCopy = false;
                showCopyMoveDialog();
                break;

            case R.id.slideshow:
                intent = new Intent(hostActivity, ImageSlideShowActivity.class);
                // Unlike the popup slideshow, this passes currentPosition rather than asking the
                // pager.
                intent.putExtra(AppConstants.positionKey, currentPosition);
                startActivity(intent);
                return false;

            case R.id.Detail:
                // Same details dialog as popupDetail, but every lookup uses the pager's current
                // item instead of currentPosition.
                final Dialog dialog = new Dialog(hostActivity, R.style.CustomDialog);
                dialog.setContentView(R.layout.image_detail_dialog);
                try {
                    currentFile = new File(AppConstants.favoriteSelection.get(viewPager.getCurrentItem()).getPath());
                    TextView title = dialog.findViewById(R.id.txtTitle),
                            time = dialog.findViewById(R.id.txtTime),
                            size = dialog.findViewById(R.id.txtSize),
                            path = dialog.findViewById(R.id.txtPath),
                            width = dialog.findViewById(R.id.txtWidth),
                            height = dialog.findViewById(R.id.txtHeight);
                    title.setText(currentFile.getName());
                    time.setText(dateFormat.format(new Date(AppConstants.favoriteSelection.get(viewPager.getCurrentItem()).getDateTaken())));
                    size.setText(GalleryUtils.formatFileSize(currentFile.length()));
                    path.setText(currentFile.getAbsolutePath());

                    if (AppConstants.favoriteSelection.get(viewPager.getCurrentItem()).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        dialog.findViewById(R.id.rlWidth).setVisibility(View.GONE);
                        dialog.findViewById(R.id.rlHeight).setVisibility(View.GONE);
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(AppConstants.favoriteSelection.get(viewPager.getCurrentItem()).getPath(), options);
                        width.setText(options.outWidth + "");
                        height.setText(options.outHeight + "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissDialogSafely(dialog);
                    }
                });
                dialog.show();

                return false;

            // Same as popupSetAs, but it resolves the item from the pager's current index.
            case R.id.SetAs:
                try {
                    currentFile = new File(AppConstants.favoriteSelection.get(viewPager.getCurrentItem()).getPath());
                    Intent intent1 = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent1.addCategory(Intent.CATEGORY_DEFAULT);
                    intent1.setDataAndType(FileProvider.getUriForFile(hostActivity, hostActivity.getPackageName() + ".provider", currentFile), "image/*");
                    intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent1.putExtra("mimeType", "image/*");
                    hostActivity.startActivity(Intent.createChooser(intent1, "Set as"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;

            case R.id.Setting:
                 // Opens the settings screen; nothing here depends on its result.
                 intent = new Intent(hostActivity,SettingsClass.class);
                 startActivity(intent);
                 return false;


        }
        return false;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home calls onBackPressed. icon_menu builds a new PopupMenu anchored on that toolbar view
        // each time. Both cases fall through to the superclass result.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.icon_menu:
                optionsMenu = new PopupMenu(hostActivity,findViewById(R.id.icon_menu));
                optionsMenu.setOnMenuItemClickListener(this);
                optionsMenu.inflate(R.menu.show_image_menu);
                optionsMenu.getMenu();
                optionsMenu.show();

        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Non-cancelable chooser listing AppConstants.albums, plus a create-new option. Either choice
     * sets targetFolder and then starts CopyImageTask or MoveImageTask according to isCopy.
     */
    public void showCopyMoveDialog() {
        final Dialog dialog = new Dialog(hostActivity, R.style.CustomDialog);
        dialog.setContentView(R.layout.layout_copy_move);
        dialog.setCancelable(false);
        // Dialog title
        if (isCopy) {
            ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Copy To");
        } else {
            ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Move To");
        }

        TextView btnCancel = dialog.findViewById(R.id.txtDialogCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismissDialogSafely(dialog);
            }
        });

        ListView listView = (ListView) dialog.findViewById(R.id.listViewFolder);
        // The adapter and the click handler both index AppConstants.albums, so list positions map
        // directly to albums.
        listView.setAdapter(new FolderAdapter(hostActivity, AppConstants.albums));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // targetFolder is the parent of the album's stored path; for example
                // "/x/Camera/a.jpg" gives "/x/Camera". It is set before the task starts because
                // the task reads it.
                DialogUtils.dismissDialogSafely(dialog);
                File file = new File(AppConstants.albums.get(position).getPath());
                targetFolder = file.getParent();
                if (isCopy) {
                    new CopyImageTask().execute();
                } else {
                    new MoveImageTask().execute();
                }
            }
        });

        // Closes the album list first, then asks for a folder name in a separate dialog.
        dialog.findViewById(R.id.txtDialogCreateNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismissDialogSafely(dialog);
                final Dialog newFolderDialog = new Dialog(hostActivity, R.style.CustomDialog);
                newFolderDialog.setContentView(R.layout.create_new_folder_dialog);
                final EditText folderName;
                folderName = newFolderDialog.findViewById(R.id.txtNewAlbum);
                newFolderDialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissDialogSafely(newFolderDialog);
                    }
                });

                newFolderDialog.findViewById(R.id.txtDialogConfirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String newName = folderName.getText().toString();
                        if (newName.isEmpty()) {
                            folderName.requestFocus();
                            folderName.setError("ImageAlbum name can not be empty!");
                        } else {
                            // The folder is created under GalleryUtils.getGalleryDirectory(). An
                            // existing folder of that name is reused. mkdir creates only the last
                            // level, and its result is not checked before the task starts.
                            File folder = new File(GalleryUtils.getGalleryDirectory(), newName);
                            if (!folder.exists()) {
                                folder.mkdir();
                            }
                            targetFolder = folder.getAbsolutePath();
                            DialogUtils.dismissDialogSafely(newFolderDialog);
                            if (isCopy) {
                                new CopyImageTask().execute();
                            } else {
                                new MoveImageTask().execute();
                            }
                        }
                    }
                });
                newFolderDialog.show();

            }
        });
        dialog.show();

    }
    // ------ Async Task for copying current media item to other location ------ //
    private class CopyImageTask extends AsyncTask<Void, Void, Void> {

        Dialog progressDialog;
        boolean copied;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                File sourceFile = new File(AppConstants.favoriteSelection.get(viewPager.getCurrentItem()).getPath());
                // For targetFolder "/x/Album" and source "a.jpg", the target is "/x/Album/a.jpg".
                File targetFile = new File(targetFolder, sourceFile.getName());
                if (GalleryUtils.copyFile(sourceFile.getAbsolutePath(), targetFile.getAbsolutePath()) && targetFile.exists()) {
                    // Scanning target media
                    GalleryUtils.scanMediaFile(hostActivity, targetFile);
                    copied = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            DialogUtils.dismissDialogSafely(progressDialog);
            // copied stays false on any failure or exception, so the toast reports failure.
            Toast.makeText(hostActivity, copied ? "Copy successful" : "Copy failed", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Show progress dialog
            progressDialog = new Dialog(hostActivity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    // ------ Async Task for copying and deleting current media item to other location ------ //
    private class MoveImageTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        GalleryDatabase favoriteDb;
        boolean moved;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The index is captured here and used again in onPostExecute, so the entry removed
                // is the one that was copied and deleted.
                currentPosition = viewPager.getCurrentItem();
                File sourceFile = new File(AppConstants.favoriteSelection.get(viewPager.getCurrentItem()).getPath());
                // The file keeps its name, so "/x/A/a.jpg" moved to "/x/B" becomes "/x/B/a.jpg".
                File targetFile = new File(targetFolder, sourceFile.getName());
                if (GalleryUtils.copyFile(sourceFile.getAbsolutePath(), targetFile.getAbsolutePath()) && targetFile.exists()) {
                    // Scanning target media
                    GalleryUtils.scanMediaFile(hostActivity, targetFile);
                    // The original is deleted only after the copy exists. It leaves the list, on
                    // the UI thread, only if that delete returns true.
                    if (GalleryUtils.deleteMediaFile(hostActivity, AppConstants.favoriteSelection.get(currentPosition))) {
                        moved = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Closes the task's own database instance; the activity's favoriteDb is not affected.
            favoriteDb.close();
            // The moved item leaves the list here, on the UI thread, and the adapter is notified.
            if (moved) {
                AppConstants.favoriteSelection.remove(currentPosition);
            }
            // notifyDataSetChanged and showCurrentItem run even when the move failed; with an
            // unchanged list they only rebuild the pages and reset the title.
            pagerAdapter.notifyDataSetChanged();
            showCurrentItem();
            DialogUtils.dismissDialogSafely(progressDialog);
            Toast.makeText(hostActivity, moved ? "Move successful" : "Move failed", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opened here on the UI thread before the background work starts, and closed in
            // onPostExecute.
            favoriteDb = new GalleryDatabase(hostActivity);
            // Showing progress dialog
            progressDialog = new Dialog(hostActivity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            // Not cancelable, so the progress dialog stays until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
