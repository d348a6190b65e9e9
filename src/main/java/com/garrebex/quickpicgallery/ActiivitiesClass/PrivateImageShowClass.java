/*
 * Shows the shared AppConstants.hiddenItems list as a full-screen pager, opened at the index
 * passed in the intent extras. Each page loads the hidden file's path with Glide into a zoomable
 * PhotoView, shows a play button for videos, and toggles the toolbar and bottom bar on tap. The
 * bottom bar deletes the current item, opens it in the editor, or unhides it by copying it back to
 * its original path on a background task. The toolbar popup shows details, renames, sets the image
 * as something, opens settings or starts a slideshow. Every action that drops an item removes it
 * from hiddenItems and calls notifyDataSetChanged, and the activity finishes once the list is
 * empty.
 */
package com.garrebex.quickpicgallery.ActiivitiesClass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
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
import com.bumptech.glide.request.RequestOptions;
import com.garrebex.quickpicgallery.ModelUtils.AnimationPageTransformer;
import com.garrebex.quickpicgallery.ModelUtils.AppConstants;
import com.garrebex.quickpicgallery.ModelUtils.DialogUtils;
import com.garrebex.quickpicgallery.ModelUtils.GalleryDatabase;
import com.garrebex.quickpicgallery.ModelUtils.GalleryUtils;
import com.garrebex.quickpicgallery.R;
import com.garrebex.quickpicgallery.viewInternal.HackyViewPager;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import model.FileEntry;

public class PrivateImageShowClass extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    private HackyViewPager viewPager;
    private Toolbar toolbar;
    private LinearLayout operationLayout;
    private TextView toolbarTitle;
    /**
     * Index into hiddenItems of the page being shown. It is updated on page selection and after
     * removals, and the rename, set-as, edit and slideshow actions read it.
     */
    private int position = 0;
    private File currentFile;
    /**
     * Used only for the date line in the details dialog; the English locale keeps month names and
     * AM/PM from following the device language.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
    private Activity activity = this;
    private GalleryDatabase dbHelper;
    private ImagePagerAdapter pagerAdapter;
    /**
     * Tracks whether the toolbar and bottom bar are shown. It starts false while onCreate makes
     * both visible, so the first photo tap sets them visible again and the second tap hides them.
     */
    private boolean isVisible = false;
    PopupMenu popupMenu;
    /**
     * Reads hiddenItems directly rather than a copy, so every change to that list must be followed
     * by notifyDataSetChanged before the pager draws again.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return AppConstants.hiddenItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Each page is keyed by its own root view, which instantiateItem returns.
            return view == obj;
        }

        @Override
        public int getItemPosition(Object obj) {
            // The pager calls this with the page views from instantiateItem. Any key not found in
            // hiddenItems returns POSITION_NONE, which makes the pager drop and rebuild that page;
            // that is how a notifyDataSetChanged after a removal refreshes the pages on screen.
            return AppConstants.hiddenItems.contains(obj) ? AppConstants.hiddenItems.indexOf(obj) : POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without a parent and attached to the container further down, which is why
            // destroyItem must remove it again.
            View itemView = LayoutInflater.from(activity).inflate(R.layout.layout_show_image_item, null);
            PhotoView photoView = (PhotoView) itemView.findViewById(R.id.photoView);
            ImageView ivPlay = (ImageView) itemView.findViewById(R.id.imgvideo);
            // media type 3 marks a video
            if (AppConstants.hiddenItems.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                ivPlay.setVisibility(View.VISIBLE);
                // The click reads hiddenItems at the captured position when tapped, not when the
                // page was built.
                ivPlay.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        GalleryUtils.playVideo(activity, AppConstants.hiddenItems.get(position).getPath());
                    }
                });
            } else {
                ivPlay.setVisibility(View.GONE);
            }
            RequestBuilder<Drawable> requestBuilder = Glide.with(container.getContext()).load(AppConstants.hiddenItems.get(position).getPath());
            // Sets an 800 by 800 target size, so large images are not decoded at full resolution
            // for every page.
            requestBuilder.apply(new RequestOptions().override(800, 800));
            requestBuilder.into(photoView);

            // All pages share the one isVisible flag, so a tap on any page flips the same bar
            // state.
            photoView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (isVisible) {
                        toolbar.setVisibility(View.GONE);
                        operationLayout.setVisibility(View.GONE);
                        isVisible = false;
                        return;
                    }
                    toolbar.setVisibility(View.VISIBLE);
                    operationLayout.setVisibility(View.VISIBLE);
                    isVisible = true;
                }
            });
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            // Pairs with the addView in instantiateItem; obj is the root view returned there.
            container.removeView((View) obj);
        }
    }

    private void initViews() {
        viewPager = findViewById(R.id.viewpager);
        operationLayout = findViewById(R.id.llOperation);
        // All three bottom actions are routed to this activity's onClick, which switches on the
        // view id.
        findViewById(R.id.llPublic).setOnClickListener(this);
        findViewById(R.id.llEdit).setOnClickListener(this);
        findViewById(R.id.llDelete).setOnClickListener(this);
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbarTitle = toolbar.findViewById(R.id.txtToolbarTitle);
        toolbarTitle.setText("Private Image");
    }

    /**
     * Expects setupToolbar and initViews to have run, since it uses viewPager and writes
     * toolbarTitle.
     */
    private void setupViewPager() {
        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Called after setAdapter, so the start index from the intent is checked against the
        // adapter's count.
        viewPager.setCurrentItem(position);
        viewPager.setPageTransformer(true, new AnimationPageTransformer(AnimationPageTransformer.Animation.DEPTH));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int selected) {
                // Keeps the position field in step with swipes. The title shows the name from the
                // original path, not from the hidden file's path.
                position = selected;
                toolbarTitle.setText(new File(AppConstants.hiddenItems.get(position).getOriginalPath()).getName());
            }
        });
        // The listener is attached after setCurrentItem, so the start page never triggers
        // onPageSelected and its title is set here directly.
        toolbarTitle.setText(new File(AppConstants.hiddenItems.get(position).getOriginalPath()).getName());
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_private_image_layout);
        Window window = activity.getWindow();
        // Lets the window draw its own status bar background and drops translucency, so the black
        // colour below takes effect. setStatusBarColor exists only from API 21, hence the version
        // check.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.black));
        }
        dbHelper = new GalleryDatabase(activity);
        // Needs extras on the intent, and hiddenItems must already hold an item at this index
        // because the next line reads it at once. A missing key falls back to 0.
        position =  getIntent().getExtras().getInt(AppConstants.positionKey, 0);
        currentFile = new File(AppConstants.hiddenItems.get(position).getPath());
        setupToolbar();
        // Order matters: setupToolbar fills toolbarTitle and initViews finds viewPager before
        // setupViewPager uses both.
        initViews();
        setupViewPager();
        // Both bars start shown, whatever isVisible says.
        toolbar.setVisibility(View.VISIBLE);
        operationLayout.setVisibility(View.VISIBLE);
    }
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llDelete:
                final Dialog deleteDialog = new Dialog(activity, R.style.CustomDialog);
                deleteDialog.setContentView(R.layout.delete_dialog);
                TextView txtDelete = (TextView) deleteDialog.findViewById(R.id.txtDialogConfirm);
                ((TextView) deleteDialog.findViewById(R.id.txtDialogCancel)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        DialogUtils.dismissDialogSafely(deleteDialog);
                    }
                });
                txtDelete.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // Reads the current page at confirm time instead of trusting the
                            // position field.
                            position = viewPager.getCurrentItem();
                            // The database row and the list entry are removed only when deleteFile
                            // reports success, and the id is read before the entry leaves the
                            // list. For example, with items A, B and C and B showing, the list
                            // becomes A and C, the pager rebuilds, and the title follows whichever
                            // page it now shows.
                            if (GalleryUtils.deleteFile(activity, AppConstants.hiddenItems.get(position))) {
                                dbHelper.removeHidden(AppConstants.hiddenItems.get(position).getId());
                                AppConstants.hiddenItems.remove(position);
                                pagerAdapter.notifyDataSetChanged();
                                Toast.makeText(activity, "Delete successful", Toast.LENGTH_SHORT).show();
                                // Deleting the last item closes the screen, since the pager has
                                // nothing left to show.
                                if (AppConstants.hiddenItems.size() <= 0) {
                                    finish();
                                } else {
                                    position = viewPager.getCurrentItem();
                                    toolbarTitle.setText(new File(AppConstants.hiddenItems.get(position).getOriginalPath()).getName());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The dialog closes whether the delete succeeded, failed or threw.
                        DialogUtils.dismissDialogSafely(deleteDialog);
                    }
                });
                deleteDialog.show();
                return;
            case R.id.llEdit:
                // The video check uses the pager's current page, while the path sent to
                // PhotoEditingClass comes from the position field, which onPageSelected keeps in
                // step.
                if (AppConstants.hiddenItems.get(viewPager.getCurrentItem()).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    Toast.makeText(activity, "video can not edit", Toast.LENGTH_SHORT).show();
                    return;
                }
                final Intent intent = new Intent(activity, PhotoEditingClass.class);
                intent.putExtra(editor.EditorConstants.IMAGE_PATH, AppConstants.hiddenItems.get(position).getPath());
                startActivity(intent);
                return;
            case R.id.llPublic:
                // The current FileEntry is handed to the task; it leaves the list later, in
                // onPostExecute on the UI thread.
                new UnhideImageTask().execute(AppConstants.hiddenItems.get(viewPager.getCurrentItem()));
                return;
            default:
                return;
        }
    }

    /**
     * Unhides one item in three stages: copy back in the background, then on the UI thread delete
     * the hidden copy and drop it from the list. The task opens its own GalleryDatabase in
     * onPreExecute and closes it in onPostExecute.
     */
    public class UnhideImageTask extends AsyncTask<FileEntry, Void, String> {
        Dialog progressDialog;
        GalleryDatabase dbHelper;

        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new GalleryDatabase(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            // The progress dialog cannot be cancelled, which blocks the pager while the copy runs.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected String doInBackground(FileEntry... params) {
            try {
                File targetFile = new File(params[0].getPath());
                File newFile = new File(params[0].getOriginalPath());

                // Success needs copyFile to return true and the destination to exist afterwards.
                // Only then is the hidden-database row removed and the restored file handed to
                // scanMediaFile.
                if (GalleryUtils.copyFile(targetFile.getAbsolutePath(), newFile.getAbsolutePath())) {
                    if (newFile.exists()) {
                        dbHelper.removeHidden(params[0].getId());
                        GalleryUtils.scanMediaFile(activity, newFile);
                        // onPostExecute acts only on this string; every failure or exception path
                        // returns null.
                        return "success";
                    }
                }
                DialogUtils.dismissDialogSafely(progressDialog);
                if (AppConstants.hiddenItems.size() > 0) {
                    return null;
                }
                finish();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            DialogUtils.dismissDialogSafely(progressDialog);
            dbHelper.close();
            // Comparing on the literal also copes with a null result without throwing.
            if ("success".equalsIgnoreCase(res)) {
                try {
                    // The entry to delete is looked up from the pager's current page when the task
                    // finishes.
                    position = viewPager.getCurrentItem();
                    // The hidden copy leaves the list and pager only when its file delete
                    // succeeds. The empty check below runs either way.
                    if (GalleryUtils.deleteFile(activity, AppConstants.hiddenItems.get(position))) {
                        AppConstants.hiddenItems.remove(position);
                        pagerAdapter.notifyDataSetChanged();
                        Toast.makeText(activity, "Remove from private", Toast.LENGTH_LONG).show();
                    }
                    if (AppConstants.hiddenItems.size() <= 0) {
                        finish();
                    } else {
                        position = viewPager.getCurrentItem();
                        toolbarTitle.setText(new File(AppConstants.hiddenItems.get(position).getOriginalPath()).getName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the toolbar menu, whose icon_menu item opens the popup in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_options, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles the popup items; every branch returns false.
     */
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.Detail:
                final Dialog detailDialog = new Dialog(activity, R.style.CustomDialog);
                detailDialog.setContentView(R.layout.image_detail_dialog);
                try {
                    // Details come from the current page: the title from the original path, the
                    // time from getDateTaken through sdf, and the size and path from the hidden
                    // file itself.
                    currentFile = new File(AppConstants.hiddenItems.get(viewPager.getCurrentItem()).getPath());
                    ((TextView) detailDialog.findViewById(R.id.txtTitle)).setText(new File(AppConstants.hiddenItems.get(viewPager.getCurrentItem()).getOriginalPath()).getName());
                    ((TextView) detailDialog.findViewById(R.id.txtTime)).setText(sdf.format(new Date(AppConstants.hiddenItems.get(viewPager.getCurrentItem()).getDateTaken())));
                    ((TextView) detailDialog.findViewById(R.id.txtSize)).setText(GalleryUtils.formatFileSize(currentFile.length()));
                    ((TextView) detailDialog.findViewById(R.id.txtPath)).setText(currentFile.getAbsolutePath());
                    // For videos the width and height rows are hidden; for images only the bounds
                    // are decoded.
                    if (AppConstants.hiddenItems.get(viewPager.getCurrentItem()).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        detailDialog.findViewById(R.id.rlWidth).setVisibility(View.GONE);
                        detailDialog.findViewById(R.id.rlHeight).setVisibility(View.GONE);
                    } else {
                        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                        // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight
                        // without allocating pixel memory.
                        bitmapOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(AppConstants.hiddenItems.get(viewPager.getCurrentItem()).getPath(), bitmapOptions);
                        ((TextView) detailDialog.findViewById(R.id.txtWidth)).setText("" + bitmapOptions.outWidth);
                        ((TextView) detailDialog.findViewById(R.id.txtHeight)).setText("" + bitmapOptions.outHeight);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                detailDialog.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        DialogUtils.dismissDialogSafely(detailDialog);
                    }
                });
                detailDialog.show();
                return false;
            case R.id.Rename:
                final Dialog renameDialog = new Dialog(activity, R.style.CustomDialog);
                renameDialog.setContentView(R.layout.dialog_for_rename);
                TextView txtDialogCancel = (TextView) renameDialog.findViewById(R.id.txtDialogCancel);
                TextView txtDialogConfirm = (TextView) renameDialog.findViewById(R.id.txtDialogConfirm);
                final EditText txtRename = (EditText) renameDialog.findViewById(R.id.txtRename);
                try {
                    currentFile = new File(AppConstants.hiddenItems.get(position).getOriginalPath());
                    // Shows the name without its last extension, so trip.beach.jpg becomes
                    // trip.beach; a name with no dot is shown whole.
                    String fileName = currentFile.getName().lastIndexOf(".") >= 0 ? currentFile.getName().substring(0, currentFile.getName().lastIndexOf(".")) : currentFile.getName();
                    txtRename.setText(fileName);
                    txtRename.setSelection(fileName.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                txtDialogCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        DialogUtils.dismissDialogSafely(renameDialog);
                    }
                });
                txtDialogConfirm.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            String newName = txtRename.getText().toString();
                            if (!newName.isEmpty()) {
                                // The old extension is added back from currentFile, so typing
                                // holiday for trip.jpg asks copyMediaFile for holiday.jpg. A null
                                // result means the name was refused, and the dialog stays open.
                                String fullPath = GalleryUtils.copyMediaFile(activity, AppConstants.hiddenItems.get(position), newName + (currentFile.getName().lastIndexOf(".") >= 0 ? currentFile.getName().substring(currentFile.getName().lastIndexOf("."), currentFile.getName().length()) : ""));
                                if (fullPath != null) {
                                    // Only the entry's original path changes. That is the path
                                    // unhide copies to and the name the title shows.
                                    AppConstants.hiddenItems.get(position).setOriginalPath(fullPath);
                                    toolbarTitle.setText(new File(fullPath).getName());
                                    DialogUtils.dismissDialogSafely(renameDialog);
                                } else {
                                    Toast.makeText(activity, "Try different name", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // An empty name keeps the dialog open and puts an error on the
                                // field.
                                txtRename.requestFocus();
                                txtRename.setError("Image name can not be empty!");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                renameDialog.show();
                return false;
            case R.id.SetAs:
                try {
                    currentFile = new File(AppConstants.hiddenItems.get(position).getPath());
                    // Sends ATTACH_DATA with a FileProvider content URI and read permission, so
                    // the chosen app can open the hidden file. The authority is the package name
                    // plus .provider and must match a provider declared for the app.
                    Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", currentFile), "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("mimeType", "image/*");
                    activity.startActivity(Intent.createChooser(intent, "Set as"));
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            case R.id.Setting:
                startActivity(new Intent(activity, SettingsClass.class));
                return false;
            case R.id.slideshow:
                Intent slideshowIntent = new Intent(activity, SlideShowPrivateImageActivity.class);
                // The slideshow starts from the position field.
                slideshowIntent.putExtra(AppConstants.positionKey, position);
                startActivity(slideshowIntent);
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts like back. icon_menu builds the popup and falls through to default, and every
        // case still reaches the superclass call.
        switch (item.getItemId()){

            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.icon_menu:
                // The popup is anchored to the toolbar item's view, which exists only once the
                // options menu has been laid out.
                popupMenu = new PopupMenu(activity,findViewById(R.id.icon_menu));
                popupMenu.setOnMenuItemClickListener(this);

                popupMenu.inflate(R.menu.private_show_image_menu);
                popupMenu.getMenu();
                popupMenu.show();
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
