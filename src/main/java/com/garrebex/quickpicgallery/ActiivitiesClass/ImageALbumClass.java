/*
 * Shows the items of one album as a grid backed by the static AppConstants.favoriteSelection list,
 * which LoadImagesTask fills either from database favorites or from cached media items whose
 * bucket id matches the album's. A tap opens an image or video, possibly after an interstitial ad.
 * A long press, real or simulated through reflection, starts a multi-choice action mode, and
 * ImageGridAdapter tracks its checks in a boolean array indexed like the shared list. Delete,
 * share, copy, move and add to private run in background tasks that read checked indices as list
 * positions and remove handled items from the list only afterwards, on the UI thread. The column
 * count comes from a stored preference and is re-applied on creation, rotation and resume, and the
 * screen closes once the list becomes empty.
 */
package com.garrebex.quickpicgallery.ActiivitiesClass;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.garrebex.quickpicgallery.R;
import com.garrebex.quickpicgallery.ModelUtils.AppConstants;
import com.garrebex.quickpicgallery.ModelUtils.DialogUtils;
import com.garrebex.quickpicgallery.ModelUtils.GalleryDatabase;
import com.garrebex.quickpicgallery.ModelUtils.GalleryUtils;
import com.garrebex.quickpicgallery.ModelUtils.PrefsUtils;
import com.garrebex.quickpicgallery.ModelUtils.RandomStringGenerator;
import com.garrebex.quickpicgallery.viewInternal.SquareImageView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.ui.FolderAdapter;
import editor.EditorConstants;
import model.MediaItem;

public class ImageALbumClass extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    /**
     * Preferences file and its editor holding the stored ad state; loadInterstitial and
     * showAdThenOpen reassign both each time they read or write that state.
     */
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    Menu optionsMenu;
    PopupMenu selectionPopupMenu;
    /**
     * Counts taken when the selection popup opens; comparing them decides whether the popup offers
     * Select All or DeSelect.
     */
    int totalCount, selectedCount;
    /**
     * clickedPosition is the last tapped cell, read later by the interstitial dismiss listener;
     * selectedPosition is the item that the single-item popup actions (rename, detail, set as,
     * edit) act on, and onItemCheckedStateChanged keeps it current.
     */
    int clickedPosition, selectedPosition;
    /**
     * View of the last tapped cell, needed to replay a simulated long press after an ad closes.
     */
    View clickedView;
    private MoPubInterstitial interstitial;
    /**
     * Activity alias used as the Context inside anonymous listeners and inner tasks, where this
     * refers to the inner object.
     */
    private Activity activity = this;
    private GridView gridView;
    private ImageGridAdapter imageAdapter;
    /**
     * Formats the date taken in the detail dialog; the English locale keeps month names and AM/PM
     * the same whatever the device language is.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
    private Toolbar toolbar;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode. getView shows selection
     * overlays and reads checkedStates only while it is set, and onResume skips its refresh while
     * it is set so the selection is not disturbed.
     */
    private ActionMode actionMode;
    private String albumTitle;
    private String bucketId;
    /**
     * Index of this album in AppConstants.albums; onBackPressed removes that entry when the
     * adapter has no items left.
     */
    private int albumIndex;
    /**
     * Set when the rename dialog opens and read again by its confirm button, so both steps use the
     * same name and extension.
     */
    private File selectedFile;
    /**
     * Destination directory for CopyImagesTask and MoveImagesTask; it must be assigned before
     * either task is started.
     */
    private String targetFolder;
    private PopupWindow settingsPopup, sortPopup;
    /**
     * Armed by the menu_edit option. The next tap then starts selection mode through a simulated
     * long press instead of opening the item, and the flag is cleared again.
     */
    boolean longPressMode = false;
    /**
     * Chooses which task showCopyMoveDialog starts and which title it shows; onMenuItemClick sets
     * it just before opening the dialog.
     */
    private boolean copyMode = true;

    //fetch grid column from sharedpref and adjust or set it
    private void setupGridColumns() {
        // The stored gridColumn text picks the column count for each orientation; for "3 in
        // portrait(5 in landscape)" a landscape screen gets 5 columns. A value matching no case
        // leaves the count the layout gave.
        gridView = (GridView) findViewById(R.id.gvAlbumItem);
        int orientation = getResources().getConfiguration().orientation;
        switch (PrefsUtils.getPref(activity, "gridColumn")) {
            case "2 in portrait(4 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(2);
                } else {
                    gridView.setNumColumns(4);
                }
                break;
            case "3 in portrait(5 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(3);
                } else {
                    gridView.setNumColumns(5);
                }
                break;
            case "4 in portrait(6 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(4);
                } else {
                    gridView.setNumColumns(6);
                }
                break;

            case "1(List)":
                gridView.setNumColumns(1);
                break;
        }
        // Modal multiple choice lets a long press start an action mode. No listener is attached
        // yet; LoadImagesTask attaches the real one once the list and the adapter exist.
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(null);
        gridView.setTextFilterEnabled(true);
    }

    private void setupToolbar() {
        // Installs the toolbar as the action bar with a back arrow and the album title; albumTitle
        // must be read from the intent before this runs.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.txtToolbarTitle);
        txtTitle.setText(albumTitle);
    }

    private void finishIfEmpty() {
        // Leaves through onBackPressed when a task has emptied the shared list, which also removes
        // this album from the album list when the adapter count is zero.
        if (AppConstants.favoriteSelection.size() <= 0) onBackPressed();

    }

    private void loadInterstitial() {
        try {
            // Builds the interstitial and loads it only when the string stored under keyOne equals
            // keyOne itself; any other stored value skips loading, so the ad never becomes ready
            // and taps open items directly. Exceptions are logged and leave the screen working
            // without an ad.
            interstitial = new MoPubInterstitial(this, getString(R.string.mopub_interestial));
            preferences = getSharedPreferences(constants.AppConstants.prefsFileName, MODE_PRIVATE);
            editor = preferences.edit();
            // The same constant serves as the preference key and as the value it is compared with.
            if (preferences.getString(constants.AppConstants.keyOne, "").equals(constants.AppConstants.keyOne)) {
                interstitial.load();
                interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                    @Override
                    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    }

                    @Override
                    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                    }

                    @Override
                    public void onInterstitialShown(MoPubInterstitial interstitial) {
                    }

                    @Override
                    public void onInterstitialClicked(MoPubInterstitial interstitial) {
                    }

                    @Override
                    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                        // Runs after the ad shown by showAdThenOpen closes and carries out the tap
                        // that was held back, using the clickedView and clickedPosition saved by
                        // the grid click listener.
                        if (longPressMode) {
                            // simulate a long press on the grid item to start the selection mode
                            try {
                                // performLongPress is a non-public AbsListView method reached
                                // through reflection; invoking it makes the grid enter modal
                                // multi-choice mode and check the tapped cell as if it had been
                                // long-pressed. The id argument is getItem's value, which is the
                                // position.
                                Method m = AbsListView.class.getDeclaredMethod("performLongPress", View.class, int.class, long.class);
                                m.setAccessible(true);
                                m.invoke(gridView, clickedView, clickedPosition, imageAdapter.getItem(clickedPosition));
                                Field touchMode = AbsListView.class.getDeclaredField("mTouchMode");
                                touchMode.setAccessible(true);
                                // This puts the grid's private touch-mode field back to rest (-1,
                                // AbsListView's TOUCH_MODE_REST), then clears the pressed state so
                                // the tapped cell does not stay highlighted.
                                touchMode.setInt(gridView, -1);
                                gridView.setPressed(false);
                                clickedView.setPressed(false);
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (NoSuchFieldException e) {
                                e.printStackTrace();
                            }
                            // Cleared even when the reflection failed, so only one tap is turned
                            // into a long press.
                            longPressMode = false;
                        } else {
                            Intent intent;
                            // Images open in ShowImageActivity at the tapped position. Videos play
                            // at once through GalleryUtils.playVideo when PlayVideoImd is "1" and
                            // otherwise open in the same viewer; any other media type does
                            // nothing.
                            if (AppConstants.favoriteSelection.get(clickedPosition).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                                intent = new Intent(activity, ShowImageActivity.class);
                            } else if (AppConstants.favoriteSelection.get(clickedPosition).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                                if (PrefsUtils.getPref(activity, "PlayVideoImd").equals("1")) {
                                    GalleryUtils.playVideo(activity, AppConstants.favoriteSelection.get(clickedPosition).getPath());
                                    return;
                                } else
                                    intent = new Intent(activity, ShowImageActivity.class);
                            } else
                                return;
                            // The viewer is given only the list position, under
                            // AppConstants.positionKey.
                            intent.putExtra(AppConstants.positionKey, clickedPosition);
                            startActivity(intent);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Drops this album from AppConstants.albums only when the adapter exists and holds no
        // items. When loading found nothing, the adapter was never created, so the album entry
        // stays.
        if (imageAdapter != null && imageAdapter.getCount() == 0) {
            AppConstants.albums.remove(albumIndex);
            imageAdapter.notifyDataSetChanged();
        }
        // The activity finishes after the check on every path.
        finish();
    }

    @Override
    public void onClick(View v) {
        // Handles the two entries of the popup built in onOptionsItemSelected. That is the only
        // place these listeners are attached, so settingsPopup is already set whenever this runs.
        switch (v.getId()) {
            case R.id.Setting:
                // Opens settings and closes the popup; onResume applies a changed column count
                // when the user returns.
                Intent intent = new Intent(activity, SettingsClass.class);
                activity.startActivity(intent);
                if (settingsPopup.isShowing()) {
                    settingsPopup.dismiss();
                }
                break;
            case R.id.Sort:
                // Replaces the settings popup with the sort popup anchored below the menu icon.
                // The window is dimmed to 0.7 alpha while it shows, and its dismiss listener
                // restores 1.0.
                View rootView = activity.findViewById(R.id.icon_menu);
                LayoutInflater inflater = LayoutInflater.from(activity);
                View popupView = inflater.inflate(R.layout.menu_sorting_popup_dialog, null);
                if (settingsPopup.isShowing()) {
                    settingsPopup.dismiss();
                }
                final Window window = activity.getWindow();
                sortPopup = new PopupWindow(popupView, RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                sortPopup.setFocusable(true);
                sortPopup.setOutsideTouchable(true);
                sortPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                sortPopup.showAsDropDown(rootView, -5, 0);
                sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = window.getAttributes();
                        params.alpha = 1.0f;
                        window.setAttributes(params);
                    }
                });
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 0.7f;
                window.setAttributes(params);

                RadioGroup rgSortType = (RadioGroup) popupView.findViewById(R.id.rgSortType);
                // Pre-checks the radio button whose label matches the stored sortType, ignoring
                // case. These strings must match the button labels, because the listeners below
                // store the label text. No match leaves nothing checked.
                String sortType = PrefsUtils.getPref(activity, "sortType");
                if (sortType.equalsIgnoreCase("Name asc (A-Z)")) {
                    rgSortType.check(R.id.rbTitleasc);
                } else if (sortType.equalsIgnoreCase("Name desc (Z-A)")) {
                    rgSortType.check(R.id.rbTitledesc);
                } else if (sortType.equalsIgnoreCase("Time asc (A-Z)")) {
                    rgSortType.check(R.id.rbTimeasc);
                } else if (sortType.equalsIgnoreCase("Time desc(Z-A)")) {
                    rgSortType.check(R.id.rbTimedesc);
                } else if (sortType.equalsIgnoreCase("Size asc (A-Z)")) {
                    rgSortType.check(R.id.rbsizeasc);
                } else if (sortType.equalsIgnoreCase("Size desc (Z-A)")) {
                    rgSortType.check(R.id.rbsizedesc);
                }
                RadioButton titleAscendingRadioButton = (RadioButton) popupView.findViewById(R.id.rbTitleasc);
                RadioButton titleDescendingRadioButton = (RadioButton) popupView.findViewById(R.id.rbTitledesc);
                RadioButton timeAscendingRadioButton = (RadioButton) popupView.findViewById(R.id.rbTimeasc);
                RadioButton timeDescendingRadioButton = (RadioButton) popupView.findViewById(R.id.rbTimedesc);
                RadioButton sizeAscendingRadioButton = (RadioButton) popupView.findViewById(R.id.rbsizeasc);
                RadioButton sizeDescendingRadioButton = (RadioButton) popupView.findViewById(R.id.rbsizedesc);

                // Each button stores its own label as the new sortType, has
                // GalleryUtils.sortGeneral re-sort, closes the popup and redraws the grid so the
                // cells follow the new order.
                titleAscendingRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PrefsUtils.putPref(activity, "sortType", String.valueOf(titleAscendingRadioButton.getText()));
                        GalleryUtils.sortGeneral(activity);
                        sortPopup.dismiss();
                        imageAdapter.notifyDataSetChanged();
                    }
                });
                titleDescendingRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PrefsUtils.putPref(activity, "sortType", String.valueOf(titleDescendingRadioButton.getText()));
                        GalleryUtils.sortGeneral(activity);
                        sortPopup.dismiss();
                        imageAdapter.notifyDataSetChanged();
                    }
                });
                timeAscendingRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PrefsUtils.putPref(activity, "sortType", String.valueOf(timeAscendingRadioButton.getText()));
                        GalleryUtils.sortGeneral(activity);
                        sortPopup.dismiss();
                        imageAdapter.notifyDataSetChanged();
                    }
                });

                timeDescendingRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PrefsUtils.putPref(activity, "sortType", String.valueOf(timeDescendingRadioButton.getText()));
                        GalleryUtils.sortGeneral(activity);
                        sortPopup.dismiss();
                        imageAdapter.notifyDataSetChanged();
                    }
                });

                sizeAscendingRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PrefsUtils.putPref(activity, "sortType", String.valueOf(sizeAscendingRadioButton.getText()));
                        GalleryUtils.sortGeneral(activity);
                        sortPopup.dismiss();
                        imageAdapter.notifyDataSetChanged();
                    }
                });

                sizeDescendingRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PrefsUtils.putPref(activity, "sortType", String.valueOf(sizeDescendingRadioButton.getText()));
                        GalleryUtils.sortGeneral(activity);
                        sortPopup.dismiss();
                        imageAdapter.notifyDataSetChanged();
                    }
                });
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the same mapping as setupGridColumns to the new orientation, so turning a "2 in
        // portrait(4 in landscape)" grid sideways changes it from 2 columns to 4. The list mode
        // keeps one column in both orientations.
        final int orientation = getResources().getConfiguration().orientation;
        switch (PrefsUtils.getPref(activity, "gridColumn")) {
            case "2 in portrait(4 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(2);
                } else {
                    gridView.setNumColumns(4);
                }
                break;
            case "3 in portrait(5 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(3);
                } else {
                    gridView.setNumColumns(5);
                }
                break;
            case "4 in portrait(6 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(4);
                } else {
                    gridView.setNumColumns(6);
                }
                break;

            case "1(List)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(1);
                } else {
                    gridView.setNumColumns(1);
                }
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must exist before views are looked up, albumTitle must be read
        // before setupToolbar, and gridView must be found before the load task attaches its
        // adapter. The launching intent must carry all three extras.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_layout_layout);

        // The album position, name and bucket id come from the launching intent. The bucket id
        // is used to filter the favorites.
        albumIndex = getIntent().getExtras().getInt(AppConstants.albumPositionKey);
        albumTitle = getIntent().getExtras().getString(AppConstants.albumNameKey);
        bucketId = getIntent().getExtras().getString(AppConstants.bucketIdKey);
        setupToolbar();
        setupGridColumns();
        loadInterstitial();
        // Loads the items off the UI thread; the grid has no adapter and no listeners until
        // onPostExecute runs.
        new LoadImagesTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the sort_options menu, whose items onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.sort_options, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests a garbage collection as the screen goes away; the runtime may ignore the
        // request.
        System.gc();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Dialog dialog;
        switch (item.getItemId()) {
            case R.id.copy_item:
                // Copy and Move share one dialog; copyMode tells it and the chosen task which
                // operation to run.
                copyMode = true;
                showCopyMoveDialog();
                return false;
            case R.id.Rename:
                // The rename dialog acts on selectedPosition only; the popup hides Rename when
                // more than one item is checked.
                dialog = new Dialog(activity, R.style.CustomDialog);
                dialog.setContentView(R.layout.dialog_for_rename);
                final Dialog renameDialog = dialog;
                TextView txtCancel = (TextView) dialog.findViewById(R.id.txtDialogCancel);
                TextView txtConfirm = (TextView) dialog.findViewById(R.id.txtDialogConfirm);
                final EditText txtRename = (EditText) dialog.findViewById(R.id.txtRename);
                try {
                    selectedFile = new File(AppConstants.favoriteSelection.get(selectedPosition).getPath());
                    // The editable name is cut at the last dot. For "IMG_01.jpg" the field shows
                    // "IMG_01". A name without a dot is shown whole.
                    int dot = selectedFile.getName().lastIndexOf(".");
                    String strName = selectedFile.getName().substring(0, dot >= 0 ? dot : selectedFile.getName().length());
                    txtRename.setText(strName);
                    txtRename.setSelection(strName.length());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                txtCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissDialogSafely(renameDialog);
                    }
                });

                txtConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String strName = txtRename.getText().toString();
                            // An empty name marks the field with an error and keeps the dialog
                            // open.
                            if (strName.isEmpty()) {
                                txtRename.requestFocus();
                                txtRename.setError("Image name can not be empty!");
                            } else {
                                // The original extension is appended again. Typing "trip" for
                                // "IMG_01.jpg" requests "trip.jpg"; a name without a dot gets none.
                                // A null result from the rename keeps the dialog open and asks for
                                // another name.
                                int dot = selectedFile.getName().lastIndexOf(".");
                                String newPath = GalleryUtils.renameMediaFile(activity, AppConstants.favoriteSelection.get(selectedPosition), strName + selectedFile.getName().substring(dot >= 0 ? dot : selectedFile.getName().length(), selectedFile.getName().length()));
                                if (newPath != null) {
                                    // The shared item takes the returned path, so the grid and
                                    // later actions use the renamed file.
                                    AppConstants.favoriteSelection.get(selectedPosition).setPath(newPath);
                                    DialogUtils.dismissDialogSafely(renameDialog);
                                } else
                                    Toast.makeText(activity, "Try different name", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                break;
            case R.id.Move_item:
                copyMode = false;
                showCopyMoveDialog();
                return false;
            case R.id.Add_to_private:
                // Hiding runs over all checked items in the background; see AddToPrivateTask.
                new AddToPrivateTask().execute();
                return false;
            case R.id.Detail:
                // Shows the name, formatted date taken, size and absolute path of the item at
                // selectedPosition. The width and height rows are hidden for videos.
                dialog = new Dialog(activity, R.style.CustomDialog);
                dialog.setContentView(R.layout.image_detail_dialog);
                final Dialog detailDialog = dialog;
                try {
                    selectedFile = new File(AppConstants.favoriteSelection.get(selectedPosition).getPath());
                    ((TextView) detailDialog.findViewById(R.id.txtTitle)).setText(selectedFile.getName());
                    ((TextView) detailDialog.findViewById(R.id.txtTime)).setText(dateFormat.format(new Date(AppConstants.favoriteSelection.get(selectedPosition).getDateTaken())));
                    ((TextView) detailDialog.findViewById(R.id.txtSize)).setText(GalleryUtils.formatFileSize(selectedFile.length()));
                    ((TextView) detailDialog.findViewById(R.id.txtPath)).setText(selectedFile.getAbsolutePath());
                    if (AppConstants.favoriteSelection.get(selectedPosition).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        detailDialog.findViewById(R.id.rlWidth).setVisibility(View.GONE);
                        detailDialog.findViewById(R.id.rlHeight).setVisibility(View.GONE);
                    } else {
                        // With inJustDecodeBounds set, decodeFile allocates no pixels and only
                        // fills outWidth and outHeight, so reading the size of a large image stays
                        // cheap.
                        BitmapFactory.Options dimensions = new BitmapFactory.Options();
                        dimensions.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(AppConstants.favoriteSelection.get(selectedPosition).getPath(), dimensions);
                        ((TextView) detailDialog.findViewById(R.id.txtWidth)).setText("" + dimensions.outWidth);
                        ((TextView) detailDialog.findViewById(R.id.txtHeight)).setText("" + dimensions.outHeight);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                detailDialog.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissDialogSafely(detailDialog);
                    }
                });
                break;
            case R.id.SetAs:
                try {
                    selectedFile = new File(AppConstants.favoriteSelection.get(selectedPosition).getPath());
                    // Offers the file to apps that accept ACTION_ATTACH_DATA, through a chooser
                    // titled "Set as".
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The file is passed as a FileProvider content Uri, readable by the receiver,
                    // with an image MIME type to whatever app handles ACTION_ATTACH_DATA.
                    intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", selectedFile), "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("mimeType", "image/*");
                    // getUriForFile throws when the file lies outside the paths the provider is
                    // configured for; the exception is logged and no chooser appears.
                    activity.startActivity(Intent.createChooser(intent, "Set as"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            case R.id.Edit_item:
                // Only non-video items reach the editor, which receives the file path under
                // EditorConstants.IMAGE_PATH; videos get a toast instead.
                if (AppConstants.favoriteSelection.get(selectedPosition).getMediaType() != MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    Intent editIntent = new Intent(activity, PhotoEditingClass.class);
                    editIntent.putExtra(EditorConstants.IMAGE_PATH, AppConstants.favoriteSelection.get(selectedPosition).getPath());
                    startActivity(editIntent);
                } else {
                    Toast.makeText(activity, "video can not edit", Toast.LENGTH_SHORT).show();
                }
                return false;
            case R.id.select_all:
                // The title was set when the popup opened: with every item checked it reads
                // DeSelect and this clears all checks, otherwise it checks all. The adapter's
                // checkedStates and the grid's own checked state are both updated item by item.
                if (optionsMenu.findItem(R.id.select_all).getTitle() != "Select All"
                        && optionsMenu.findItem(R.id.select_all).getTitle() == "DeSelect") {
                    for (int i = 0; i < imageAdapter.checkedStates.length; i++) {
                        imageAdapter.checkedStates[i] = false;
                        gridView.setItemChecked(i, false);
                    }
                } else {
                    for (int i = 0; i < imageAdapter.checkedStates.length; i++) {
                        imageAdapter.checkedStates[i] = true;
                        gridView.setItemChecked(i, true);
                    }
                }
                return false;
            default:
                return false;
        }
        // Reached only by Rename and Detail, which break out of the switch after building their
        // dialog.
        dialog.show();
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Options menu outside selection mode: back, the settings popup, arming long-press mode, a
        // slideshow from position 0, and the settings screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.icon_menu:
                // Builds the settings popup with Sort and Setting routed to onClick.
                // calculatePopupPosition gives the x and y used with TOP|START gravity, and the
                // window is dimmed to 0.7 alpha until the popup closes.
                View rootView = activity.findViewById(R.id.icon_menu);
                LayoutInflater inflater = LayoutInflater.from(activity);
                View popupView = inflater.inflate(R.layout.menu_setting_dialog, null);
                popupView.findViewById(R.id.Sort).setOnClickListener(this);
                popupView.findViewById(R.id.Setting).setOnClickListener(this);
                final Window window = activity.getWindow();
                settingsPopup = new PopupWindow(popupView, RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                settingsPopup.setFocusable(true);
                settingsPopup.setOutsideTouchable(true);
                settingsPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                settingsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = window.getAttributes();
                        params.alpha = 1.0f;
                        window.setAttributes(params);
                    }
                });
                int[] location = GalleryUtils.calculatePopupPosition(rootView.findViewById(R.id.icon_menu), popupView);
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 0.7f;
                window.setAttributes(params);
                settingsPopup.showAtLocation(popupView, Gravity.TOP | Gravity.START, location[0], location[1]);
                break;
            case R.id.menu_edit:
                // Only sets the flag; the next tap on a cell starts selection mode.
                longPressMode = true;
                break;
            case R.id.menu_slide_show:
                // The slideshow is started with position 0 as its only extra.
                intent = new Intent(activity, ImageSlideShowActivity.class);
                intent.putExtra(AppConstants.positionKey, 0);
                startActivity(intent);
                break;
            case R.id.menu_setting:
                intent = new Intent(activity, SettingsClass.class);
                startActivity(intent);
                break;
        }
        // Returns the superclass result for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while selecting and before the adapter exists. Otherwise it re-applies the
        // column setting, which may have changed in the settings screen, and then redraws the
        // grid, or leaves the screen when the shared list has become empty.
        if (actionMode == null && imageAdapter != null) {
            final int orientation = getResources().getConfiguration().orientation;
            switch (PrefsUtils.getPref(activity, "gridColumn")) {
                case "2 in portrait(4 in landscape)":
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        gridView.setNumColumns(2);
                    } else {
                        gridView.setNumColumns(4);
                    }
                    break;
                case "3 in portrait(5 in landscape)":
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        gridView.setNumColumns(3);
                    } else {
                        gridView.setNumColumns(5);
                    }
                    break;
                case "4 in portrait(6 in landscape)":
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        gridView.setNumColumns(4);
                    } else {
                        gridView.setNumColumns(6);
                    }
                    break;

                case "1(List)":
                    gridView.setNumColumns(1);
                    break;
            }
            if (AppConstants.favoriteSelection.size() > 0)
                imageAdapter.notifyDataSetChanged();
            else
                onBackPressed();
        }
    }


    public void showAdThenOpen() {
        // Shows a non-cancelable "Loading Ads" dialog for 1000 ms, then shows the interstitial if
        // it is ready. The tapped item is opened later by onInterstitialDismissed, not here.
        try {
            final ProgressDialog progressDialog = new ProgressDialog(ImageALbumClass.this);
            progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            progressDialog.setMessage("Loading Ads");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The Handler is created on the UI thread, so the delayed Runnable also runs there and
            // may touch dialogs and the ad.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.dismissDialogSafely(progressDialog);
                    {
                        if (interstitial != null && interstitial.isReady()) {
                            interstitial.show();
                            preferences = getSharedPreferences(constants.AppConstants.prefsFileName, MODE_PRIVATE);
                            editor = preferences.edit();
                            // Overwrites the stored ad state. loadInterstitial loads only when
                            // that value equals constants.AppConstants.keyOne, so this affects whether
                            // later visits load an ad.
                            editor.putString(constants.AppConstants.keyOne, "ads12");
                            editor.commit();
                        }
                    }
                }
            }, 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showCopyMoveDialog() {
        // Non-cancelable chooser titled according to copyMode. It lists AppConstants.albums or
        // lets the user create a folder, and both routes set targetFolder before starting the copy
        // or move task.
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.layout_copy_move);
        dialog.setCancelable(false);
        if (copyMode)
            ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Copy To");
        else
            ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Move To");

        dialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismissDialogSafely(dialog);
            }
        });

        ListView folderListView = (ListView) dialog.findViewById(R.id.listViewFolder);
        final FolderAdapter folderAdapter = new FolderAdapter(activity, AppConstants.albums);
        folderListView.setAdapter(folderAdapter);
        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogUtils.dismissDialogSafely(dialog);
                // The target is the parent directory of the album's stored path, not that path
                // itself.
                targetFolder = new File(AppConstants.albums.get(position).getPath()).getParent();
                if (copyMode)
                    new CopyImagesTask().execute();
                else
                    new MoveImagesTask().execute();
            }
        });

        dialog.findViewById(R.id.txtDialogCreateNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismissDialogSafely(dialog);
                final Dialog innerDialog = new Dialog(activity, R.style.CustomDialog);
                innerDialog.setContentView(R.layout.create_new_folder_dialog);
                final EditText txtFolderName = (EditText) innerDialog.findViewById(R.id.txtNewAlbum);
                innerDialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissDialogSafely(innerDialog);
                    }
                });

                innerDialog.findViewById(R.id.txtDialogConfirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String strName = txtFolderName.getText().toString();
                        // An empty name keeps the inner dialog open with an error on the field.
                        if (strName.isEmpty()) {
                            txtFolderName.requestFocus();
                            txtFolderName.setError("ImageAlbum name can not be empty!");
                        } else {
                            // The new folder sits under GalleryUtils.getGalleryDirectory(); an
                            // existing folder of that name is reused rather than created again.
                            File folder = new File(GalleryUtils.getGalleryDirectory(), strName);
                            if (!folder.exists()) //if folder does not exist, create new
                                folder.mkdir();
                            targetFolder = folder.getAbsolutePath();
                            DialogUtils.dismissDialogSafely(innerDialog);
                            if (copyMode)
                                new CopyImagesTask().execute();
                            else
                                new MoveImagesTask().execute();
                        }
                    }
                });
                innerDialog.show();
            }
        });
        dialog.show();
    }

    /**
     * Rebuilds favoriteSelection for this screen. In a session it loads all favorites from the
     * database; otherwise it takes the cached favorite items whose bucket id matches bucketId,
     * then sorts them.
     */
    private class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        /**
         * Opened on the UI thread in onPreExecute and closed in onPostExecute.
         */
        GalleryDatabase vault;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The shared list is cleared and the adapter dropped before the background work
            // starts, so no old adapter keeps reading a list that is being refilled.
            AppConstants.favoriteSelection.clear();
            imageAdapter = null;
            vault = new GalleryDatabase(activity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (AppConstants.sessionFlag) {
                // In a session the list reference is replaced by the database result, with no
                // bucket filter; a null result ends the screen in onPostExecute.
                AppConstants.favoriteSelection = vault.getFavorites();
            } else {
                // Otherwise the cached items whose bucket id equals bucketId are added to the
                // cleared list, which GalleryUtils.sortGeneral then sorts.
                for (MediaItem item : AppConstants.mediaItems) {
                    if (item.getBucketId().equals(bucketId))
                        AppConstants.favoriteSelection.add(item);
                }
                GalleryUtils.sortGeneral(activity);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            vault.close();
            // A null list ends the screen. An empty one shows "No Image" and creates no adapter,
            // so onResume and onBackPressed treat the screen as not loaded.
            if (AppConstants.favoriteSelection == null) {
                finish();
            } else if (AppConstants.favoriteSelection.size() > 0) {
                // The adapter and both grid listeners are attached only here, because all of them
                // index into the freshly loaded list.
                imageAdapter = new ImageGridAdapter(activity);
                gridView.setAdapter(imageAdapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Saves the cell for onInterstitialDismissed. A ready ad takes priority
                        // over long-press mode and over opening the item.
                        clickedView = view;
                        clickedPosition = position;
                        if (interstitial != null && interstitial.isReady()) {
                            showAdThenOpen();
                        } else if (longPressMode) {
                            // simulate a long press on the grid item to start the selection mode
                            try {
                                // The same simulated long press as in the interstitial dismiss
                                // listener, using the tapped view directly.
                                Method m = AbsListView.class.getDeclaredMethod("performLongPress", View.class, int.class, long.class);
                                m.setAccessible(true);
                                m.invoke(gridView, view, position, imageAdapter.getItem(position));
                                Field touchMode = AbsListView.class.getDeclaredField("mTouchMode");
                                touchMode.setAccessible(true);
                                touchMode.setInt(gridView, -1);
                                gridView.setPressed(false);
                                view.setPressed(false);
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (NoSuchFieldException e) {
                                e.printStackTrace();
                            }
                            longPressMode = false;
                        } else {
                            Intent intent;
                            // The same opening rule as after an ad: images go to the viewer,
                            // videos are played or viewed depending on PlayVideoImd, and other
                            // types are ignored.
                            if (AppConstants.favoriteSelection.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                                intent = new Intent(activity, ShowImageActivity.class);
                            } else if (AppConstants.favoriteSelection.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                                if (PrefsUtils.getPref(activity, "PlayVideoImd").equals("1")) {
                                    GalleryUtils.playVideo(activity, AppConstants.favoriteSelection.get(position).getPath());
                                    return;
                                } else
                                    intent = new Intent(activity, ShowImageActivity.class);
                            } else
                                return;
                            intent.putExtra(AppConstants.positionKey, position);
                            startActivity(intent);
                        }
                    }
                });
                gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                    @Override
                    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                        // Updates the title count and the adapter's state, then picks
                        // selectedPosition: the newly checked position, or on uncheck the lowest
                        // one still checked. Checking 2, then 5, then unchecking 5 leaves
                        // selectedPosition at 2; unchecking the last checked item keeps that
                        // item's position.
                        mode.setTitle(gridView.getCheckedItemCount() + " Selected");
                        imageAdapter.setChecked(position, checked);
                        selectedPosition = checked || imageAdapter.checkedPositions.size() == 0 ? position : imageAdapter.checkedPositions.keyAt(0);
                    }

                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        // Runs before the first check reaches onItemCheckedStateChanged, so
                        // resetSelection sizes checkedStates to the current list before setChecked
                        // writes into it.
                        actionMode = mode;
                        imageAdapter.resetSelection();
                        mode.getMenuInflater().inflate(R.menu.select_options, menu);
                        return true;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        // Returning false tells the framework the menu was not changed.
                        return false;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        // Delete and share start their tasks at once. The menu icon opens the
                        // selection popup, whose choices arrive in onMenuItemClick.
                        switch (item.getItemId()) {
                            case R.id.menu_delete:
                                new DeleteImagesTask().execute();
                                break;
                            case R.id.menu_share:
                                new ShareImagesTask().execute();
                                break;
                            case R.id.icon_menu:
                                View rootView = activity.findViewById(R.id.icon_menu);
                                selectionPopupMenu = new PopupMenu(activity, rootView);
                                selectionPopupMenu.setOnMenuItemClickListener(ImageALbumClass.this);
                                selectionPopupMenu.inflate(R.menu.list_selection_menu);
                                // With 10 items and 10 checked the entry reads DeSelect; with 3
                                // checked it reads Select All.
                                totalCount = imageAdapter.getCount();
                                selectedCount = imageAdapter.checkedPositions.size();
                                optionsMenu = selectionPopupMenu.getMenu();
                                if (selectedCount < totalCount) {
                                    optionsMenu.findItem(R.id.select_all).setTitle("Select All");
                                } else if (selectedCount == totalCount) {
                                    optionsMenu.findItem(R.id.select_all).setTitle("DeSelect");
                                }
                                // Single-item actions are hidden when more than one cell is
                                // checked, since each of them uses selectedPosition alone.
                                if (gridView.getCheckedItemCount() > 1) {
                                    optionsMenu.findItem(R.id.Edit_item).setVisible(false);
                                    optionsMenu.findItem(R.id.Detail).setVisible(false);
                                    optionsMenu.findItem(R.id.Rename).setVisible(false);
                                    optionsMenu.findItem(R.id.SetAs).setVisible(false);
                                }
                                selectionPopupMenu.show();
                                break;
                        }
                        return false;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        // Clears every per-item flag and the checked set, redrawing to hide the
                        // overlays. Setting actionMode to null re-enables the onResume refresh.
                        // The tasks call finish only in onPostExecute, so checkedStates stays
                        // intact while they run.
                        for (int i = 0; i < imageAdapter.checkedStates.length; i++) {
                            imageAdapter.checkedStates[i] = false;
                        }
                        imageAdapter.clearSelection();
                        actionMode = null;
                    }
                });
            } else {
                Toast.makeText(activity, "No Image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Copies each checked item into targetFolder under its own file name and asks the media
     * scanner to index the copy. The shared list is not changed.
     */
    private class CopyImagesTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        /**
         * One failed item is enough for the toast to report failure, even when other items were
         * copied.
         */
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Index i of checkedStates names the same item as index i of favoriteSelection;
                // this holds because the list is not changed between resetSelection and the end of
                // the task.
                for (int i = imageAdapter.checkedStates.length - 1; i >= 0; i--) {
                    if (imageAdapter.checkedStates[i]) {
                        File mSrcFile = new File(AppConstants.favoriteSelection.get(i).getPath());
                        File mDestFile = new File(targetFolder, mSrcFile.getName());
                        if (GalleryUtils.copyFile(mSrcFile.getAbsolutePath(), mDestFile.getAbsolutePath())) {
                            if (mDestFile.exists()) GalleryUtils.scanMediaFile(activity, mDestFile);
                        } else
                            failed = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogUtils.dismissDialogSafely(progressDialog);
            // Ending the action mode clears the selection through onDestroyActionMode.
            if (actionMode != null) actionMode.finish();
            Toast.makeText(activity, failed ? "Copy failed" : "Copy successful", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves by copying into targetFolder and then deleting the original. Only after the delete
     * succeeds is the favorite record removed and the item dropped from AppConstants.mediaItems
     * and queued for removal from the shared list.
     */
    private class MoveImagesTask extends AsyncTask<Void, Void, Void> {
        GalleryDatabase vault;
        Dialog progressDialog;
        ArrayList<MediaItem> removed = new ArrayList<>();
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            vault = new GalleryDatabase(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The moved items leave favoriteSelection in onPostExecute, on the UI thread that
                // the grid reads it from.
                for (int i = imageAdapter.checkedStates.length - 1; i >= 0; i--) {
                    if (imageAdapter.checkedStates[i]) {
                        File mSrcFile = new File(AppConstants.favoriteSelection.get(i).getPath());
                        File mDestFile = new File(targetFolder, mSrcFile.getName());
                        if (GalleryUtils.copyFile(mSrcFile.getAbsolutePath(), mDestFile.getAbsolutePath())) {
                            if (mDestFile.exists()) {
                                GalleryUtils.scanMediaFile(activity, mDestFile);
                                if (GalleryUtils.deleteMediaFile(activity, AppConstants.favoriteSelection.get(i))) {
                                    vault.removeFavorite(AppConstants.favoriteSelection.get(i).getId());
                                    AppConstants.mediaItems.remove(AppConstants.favoriteSelection.get(i));
                                    removed.add(AppConstants.favoriteSelection.get(i));
                                } else
                                    failed = true;
                            }
                        } else
                            failed = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Removing the items here, after the loop, keeps the indices stable for the whole
            // background pass. The grid is redrawn through actionMode.finish, whose
            // onDestroyActionMode calls clearSelection, before finishIfEmpty may close the screen.
            AppConstants.favoriteSelection.removeAll(removed);
            vault.close();
            DialogUtils.dismissDialogSafely(progressDialog);
            if (actionMode != null) actionMode.finish();
            Toast.makeText(activity, failed ? "Move failed" : "Move successful", Toast.LENGTH_SHORT).show();
            finishIfEmpty();
        }
    }

    /**
     * Deletes each checked file through GalleryUtils.deleteMediaFile and, on success, its favorite
     * record; items that fail to delete stay in the list and set the failed flag.
     */
    private class DeleteImagesTask extends AsyncTask<Void, Void, Void> {
        GalleryDatabase vault;
        Dialog progressDialog;
        ArrayList<MediaItem> deleted = new ArrayList<>();
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            vault = new GalleryDatabase(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The deleted items leave the shared list in onPostExecute, on the UI thread that
                // the grid reads it from.
                for (int i = imageAdapter.checkedStates.length - 1; i >= 0; i--) {
                    if (imageAdapter.checkedStates[i]) {
                        if (GalleryUtils.deleteMediaFile(activity, AppConstants.favoriteSelection.get(i))) {
                            vault.removeFavorite(AppConstants.favoriteSelection.get(i).getId());
                            deleted.add(AppConstants.favoriteSelection.get(i));
                        } else
                            failed = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            vault.close();
            DialogUtils.dismissDialogSafely(progressDialog);
            if (actionMode != null) actionMode.finish();
            Toast.makeText(activity, failed ? "Delete failed" : "Delete successful", Toast.LENGTH_SHORT).show();
            // Items are removed after the action mode has finished. The explicit redraw then shows
            // the shortened list, and finishIfEmpty leaves when nothing remains.
            AppConstants.favoriteSelection.removeAll(deleted);
            imageAdapter.notifyDataSetChanged();
            finishIfEmpty();
        }
    }

    /**
     * Collects a Uri for each checked item and hands the list to GalleryUtils.shareImages once the
     * selection has ended.
     */
    private class ShareImagesTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        /**
         * Raw list of Uri objects passed to the share helper.
         */
        ArrayList sharedUris = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
            sharedUris.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            int i = 0;
            while (i < imageAdapter.checkedStates.length) {
                try {
                    if (imageAdapter.checkedStates[i]) {
                        File selectedFile = new File(AppConstants.favoriteSelection.get(i).getPath());
                        try {
                            // A FileProvider content Uri is preferred; if the provider rejects the
                            // file, a plain file Uri is used instead.
                            sharedUris.add(FileProvider.getUriForFile(activity, getApplicationContext().getPackageName() + ".provider", selectedFile));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            sharedUris.add(Uri.fromFile(selectedFile));
                        }
                    }
                    i++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogUtils.dismissDialogSafely(progressDialog);
            if (actionMode != null) actionMode.finish();
            // The action mode ends before sharing, so the grid is back to normal when the share
            // sheet returns.
            GalleryUtils.shareImages(activity, sharedUris);
        }
    }

    /**
     * Moves each checked item into the private set. The item is copied beside itself under a
     * generated name and the original is deleted, and then the database gains a hidden record for
     * the copy and loses the favorite.
     */
    private class AddToPrivateTask extends AsyncTask<Void, Void, Void> {
        GalleryDatabase vault;
        Dialog progressDialog;
        ArrayList<MediaItem> removed = new ArrayList<>();
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            vault = new GalleryDatabase(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The hidden items leave favoriteSelection in onPostExecute, on the UI thread that
                // the grid reads it from.
                for (int i = imageAdapter.checkedStates.length - 1; i >= 0; i--) {
                    if (imageAdapter.checkedStates[i]) {
                        File imageFile = new File(AppConstants.favoriteSelection.get(i).getPath());
                        // The copy stays in the same directory, and its name is only the string
                        // from RandomStringGenerator, so neither the original name nor its
                        // extension remains on the file.
                        File dest = new File(imageFile.getParent() + File.separator + new RandomStringGenerator(30).generate());
                        if (GalleryUtils.copyFile(imageFile.getAbsolutePath(), dest.getAbsolutePath())) {
                            if (dest.exists()) {
                                // The hidden record stores the new random path, which replaces the
                                // favorite entry removed next. It is added only once the original
                                // is deleted; otherwise the copy is deleted again.
                                if (GalleryUtils.deleteMediaFile(activity, AppConstants.favoriteSelection.get(i))) {
                                    vault.addHidden(AppConstants.favoriteSelection.get(i), dest.getAbsolutePath());
                                    vault.removeFavorite(AppConstants.favoriteSelection.get(i).getId());
                                    removed.add(AppConstants.favoriteSelection.get(i));
                                } else {
                                    dest.delete();
                                    failed = true;
                                }
                            }
                        } else
                            failed = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The shared list is updated on the UI thread before the action mode ends, so the
            // redraws that follow show only the items that stayed.
            AppConstants.favoriteSelection.removeAll(removed);
            DialogUtils.dismissDialogSafely(progressDialog);
            vault.close();
            if (actionMode != null) actionMode.finish();
            Toast.makeText(activity, failed ? "Adding to private failed" : "Added to private", Toast.LENGTH_LONG).show();
            imageAdapter.notifyDataSetChanged();
            finishIfEmpty();
        }
    }

    /**
     * Draws favoriteSelection directly: the count and the cells follow the shared list, and
     * getItem and getItemId both return the position. Selection is kept in two parallel structures
     * that stay null until resetSelection runs at the start of an action mode.
     */
    private class ImageGridAdapter extends BaseAdapter {

        Context context;

        /**
         * One flag per list position, read by the tasks to find checked items and by getView to
         * show overlays.
         */
        public boolean[] checkedStates;
        /**
         * Holds only the checked positions, giving the checked count and, through keyAt(0), the
         * lowest checked position.
         */
        public SparseBooleanArray checkedPositions;

        /**
         * Empties only checkedPositions; onDestroyActionMode clears checkedStates itself just
         * before calling this.
         */
        public void clearSelection() {
            checkedPositions.clear();
            notifyDataSetChanged();
        }

        /**
         * Keeps both structures in step, then redraws so the overlay of that cell follows.
         */
        public void setChecked(int position, boolean isChecked) {
            checkedStates[position] = isChecked;
            if (isChecked)
                checkedPositions.put(position, isChecked);
            else
                checkedPositions.delete(position);
            notifyDataSetChanged();
        }

        public void resetSelection() {
            // Sized to the list at this moment; a position beyond that size would throw in
            // setChecked, so this must run after loading and before any check.
            checkedStates = new boolean[AppConstants.favoriteSelection.size()];
            checkedPositions = new SparseBooleanArray();
        }

        //Constructor to initialize values
        public ImageGridAdapter(Context context) {

            this.context = context;
        }

        @Override
        public int getCount() {

            // Because the count follows the shared list, removals there show up once
            // notifyDataSetChanged is called.
            return AppConstants.favoriteSelection.size();
        }

        @Override
        public Object getItem(int position) {

            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            // Inflates a cell and caches its child views in a ViewHolder only when no recycled
            // view is offered; reused cells take the holder from their tag.
            if (convertView == null) {

                convertView = LayoutInflater.from(activity).inflate(R.layout.album_item_image_adapter, null);
                holder = new ViewHolder();
                holder.thumbnail = (SquareImageView) convertView.findViewById(R.id.imgView);
                holder.videoIcon = (ImageView) convertView.findViewById(R.id.imgVideo);
                holder.selectedOverlay = (RelativeLayout) convertView.findViewById(R.id.llSelected);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.grid_item_checkbox);
                holder.durationText = (TextView) convertView.findViewById(R.id.txtvideoduration);
                holder.checkBox.setTag(selectedPosition);
                convertView.setTag(holder);

            } else {

                //Get holder from tag
                holder = (ViewHolder) convertView.getTag();
            }

            // Each visibility is set in both branches, so a recycled cell never keeps the overlay
            // or the video badge of the item it showed before.
            if (AppConstants.favoriteSelection.size() > 0) {
                if (actionMode != null && checkedStates[position])
                    holder.selectedOverlay.setVisibility(View.VISIBLE);
                else
                    holder.selectedOverlay.setVisibility(View.GONE);

                if (AppConstants.favoriteSelection.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    holder.videoIcon.setVisibility(View.VISIBLE);
                    holder.durationText.setVisibility(View.VISIBLE);
                    RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(AppConstants.favoriteSelection.get(position).getPath());
                    // Glide shows the placeholder while loading and decodes at 250 by 250 pixels
                    // instead of full size, keeping memory low across many cells.
                    requestBuilder.apply(new RequestOptions().placeholder(R.drawable.placeholder).override(250, 250));
                    requestBuilder.into(holder.thumbnail);
                    // Videos also show a duration label formatted by GalleryUtils.formatDuration.
                    holder.durationText.setText(GalleryUtils.formatDuration(AppConstants.favoriteSelection.get(position).getDuration()));
                } else {
                    holder.videoIcon.setVisibility(View.GONE);
                    holder.durationText.setVisibility(View.GONE);
                    RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(AppConstants.favoriteSelection.get(position).getPath());
                    requestBuilder.apply(new RequestOptions().placeholder(R.drawable.placeholder).override(250, 250));
                    requestBuilder.into(holder.thumbnail);
                }
            }
            return convertView;
        }

        //This will hold references to all views in the single cell
        public class ViewHolder {

            SquareImageView thumbnail;
            ImageView videoIcon;
            RelativeLayout selectedOverlay;
            TextView durationText;
            CheckBox checkBox;
        }

    }
}
