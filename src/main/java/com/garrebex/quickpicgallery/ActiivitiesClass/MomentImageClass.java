/*
 * Shows the media of one moment in a grid and runs bulk actions on the items the user checks.
 * onCreate reads albumName from the intent, builds the grid and adapter, prepares an interstitial
 * ad and starts LoadAlbumTask, which fills the shared AppConstants.favoriteSelection list with the
 * mediaItems entries whose bucket name matches. The grid cells, the adapter's checked array and
 * every task index into favoriteSelection by position, so that list is the state all views and
 * actions share. Multi-choice mode creates the checked array. The delete, share, move, copy and
 * hide tasks read it in the background, then update favoriteSelection, end the action mode and
 * toast on the UI thread. A tap opens ShowImageActivity or a video player, or starts selection
 * when edit mode is armed, and may show an ad first.
 */
package com.garrebex.quickpicgallery.ActiivitiesClass;

import android.app.Activity;
import android.app.Dialog;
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
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import com.garrebex.quickpicgallery.ModelUtils.AppConstants;
import com.garrebex.quickpicgallery.ModelUtils.DialogUtils;
import com.garrebex.quickpicgallery.ModelUtils.GalleryDatabase;
import com.garrebex.quickpicgallery.ModelUtils.GalleryUtils;
import com.garrebex.quickpicgallery.ModelUtils.PrefsUtils;
import com.garrebex.quickpicgallery.ModelUtils.RandomStringGenerator;
import com.garrebex.quickpicgallery.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import app.ui.FolderAdapter;

import editor.EditorConstants;

import model.MediaItem;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Implements OnClickListener for the Sort and Setting entries of the settings popup, and
 * OnMenuItemClickListener for the selection popup that is built during multi-choice mode.
 */
public class MomentImageClass extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    /**
     * Kept as a field so the inner tasks, adapters and anonymous listeners can pass the activity
     * as a Context without writing MomentImageClass.this each time.
     */
    private Activity activity = this;
    private Toolbar toolbar;
    private String albumName;
    private GridView gridView;
    /**
     * Both popups are created anew each time they open. onClick reads settingPopup, which always
     * exists by then, because the Sort and Setting views that call onClick belong to that popup.
     */
    private PopupWindow settingPopup,sortPopup;
    /**
     * Formats the date taken in the Detail dialog as the full month name, two-digit day,
     * four-digit year and 12-hour time with AM/PM. The English locale fixes month names whatever
     * the device language is.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
    /**
     * Set by Detail, Rename and SetAs from selectedPosition. The rename confirm listener reads it
     * later to recover the original extension, so it must still point at that file when OK is
     * tapped.
     */
    File currentFile;

    /**
     * Builds a Uri for every checked item in the background, then ends the selection and hands the
     * whole list to GalleryUtils.shareImages on the UI thread.
     */
    private class ShareTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        ArrayList uriList = new ArrayList();

        @Override
        protected Void doInBackground(Void... params) {
            int i = 0;
            // checked[i] lines up with favoriteSelection position i, because initSelection sizes
            // the array from that list. Indexes only hold while the list is unchanged.
            while (i < adapter.checked.length) {
                try {
                    if (adapter.checked[i]) {
                        File imageFile = new File(AppConstants.favoriteSelection.get(i).getPath());
                        try {
                            // The authority is the package name plus ".provider". If FileProvider
                            // cannot map the path, the plain file Uri is added instead, so the
                            // item is still shared.
                            uriList.add(FileProvider.getUriForFile(activity,
                                    getApplicationContext().getPackageName() + ".provider", imageFile));
                        } catch (Exception e) {
                            e.printStackTrace();
                            uriList.add(Uri.fromFile(imageFile));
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
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);
            DialogUtils.dismissDialogSafely(progressDialog);
            // actionMode is set to null in onDestroyActionMode, so this check skips finish when
            // the mode has already ended.
            if (actionMode != null)
                actionMode.finish();
            GalleryUtils.shareImages(activity, uriList);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Empties the list on the UI thread before doInBackground starts adding to it.
            uriList.clear();
        }
    }

    /**
     * Moves each checked item into targetFolder in four steps: copy the file, media-scan the copy,
     * delete the original, then drop the item from favorites and mediaItems. Only items whose
     * original was deleted are collected for removal from favoriteSelection.
     */
    private class MoveTask extends AsyncTask<Void, Void, Void> {
        /**
         * Opened in onPreExecute and closed in onPostExecute, so each run owns its own database
         * handle.
         */
        GalleryDatabase privateStore;
        Dialog progressDialog;
        /**
         * Collected here and removed from favoriteSelection in a single removeAll on the UI
         * thread.
         */
        ArrayList<MediaItem> removed = new ArrayList<>();
        /**
         * Set by a failed copy, a failed delete or any exception. One failure makes the toast say
         * "Move failed" even when other items were moved.
         */
        boolean failed;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The moved items leave favoriteSelection in onPostExecute, on the UI thread that
                // the grid reads it from.
                for (int i = adapter.checked.length - 1; i >= 0; i--) {
                    if (adapter.checked[i]) {
                        File from = new File(AppConstants.favoriteSelection.get(i).getPath());
                        // Keeps the original file name. With targetFolder "dir/Trips" and a source
                        // "other/a.jpg", the copy becomes "dir/Trips/a.jpg".
                        File to = new File(targetFolder, from.getName());
                        if (GalleryUtils.copyFile(from.getAbsolutePath(), to.getAbsolutePath())) {
                            // If copyFile reports success but the target is missing, the item is
                            // skipped without marking a failure, and the original stays where it
                            // was.
                            if (to.exists()) {
                                // The copy is registered with the media store before the original
                                // is deleted, so at least one version stays visible.
                                GalleryUtils.scanMediaFile(activity, to);
                                if (GalleryUtils.deleteMediaFile(activity, AppConstants.favoriteSelection.get(i))) {
                                    privateStore.removeFavorite(AppConstants.favoriteSelection.get(i).getId());
                                    AppConstants.mediaItems.remove(AppConstants.favoriteSelection.get(i));
                                    removed.add(AppConstants.favoriteSelection.get(i));
                                } else {
                                    failed = true;
                                }
                            }
                        } else {
                            failed = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);
            // Runs before the action mode is finished. clearSelection, reached through finish and
            // onDestroyActionMode, then redraws the grid from the reduced list, which is why no
            // explicit notifyDataSetChanged is needed here.
            AppConstants.favoriteSelection.removeAll(removed);
            privateStore.close();
            DialogUtils.dismissDialogSafely(progressDialog);
            if (actionMode != null)
                actionMode.finish();
            Toast.makeText(activity, failed ? "Move failed" : "Move successful", Toast.LENGTH_LONG).show();
            // Leaves the screen once every item has moved away.
            closeIfNoImages();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The handle is opened on the UI thread and used from doInBackground.
            privateStore = new GalleryDatabase(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * An empty list, including one that is empty from the start, sends the user back, because the
     * grid would have nothing to show.
     */
    private void closeIfNoImages() {
        if (AppConstants.favoriteSelection.size() <= 0)
            onBackPressed();
    }

    /**
     * Copies each checked item into targetFolder under its own name and scans the copy.
     * favoriteSelection and mediaItems stay unchanged, so the only refresh needed is the one that
     * ends the action mode.
     */
    private class CopyTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        boolean failed;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The walk is descending like in the other tasks. Here the order only decides
                // which copies are made first.
                for (int i = adapter.checked.length - 1; i >= 0; i--) {
                    if (adapter.checked[i]) {
                        File from = new File(AppConstants.favoriteSelection.get(i).getPath());
                        File to = new File(targetFolder, from.getName());
                        if (GalleryUtils.copyFile(from.getAbsolutePath(), to.getAbsolutePath())) {
                            if (to.exists()) {
                                GalleryUtils.scanMediaFile(activity, to);
                            }
                        } else {
                            // A failed copy marks the run as failed, but later items are still
                            // tried.
                            failed = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);
            DialogUtils.dismissDialogSafely(progressDialog);
            if (actionMode != null)
                actionMode.finish();
            Toast.makeText(activity, failed ? "Copy failed" : "Copy successful", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Deletes each checked item from storage. Only on success is it also removed from the
     * favorites table, mediaItems and favoriteSelection.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Void> {
        /**
         * Owned by this run: it is opened in onPreExecute and closed in onPostExecute.
         */
        GalleryDatabase privateStore;
        Dialog progressDialog;
        ArrayList<MediaItem> deleted = new ArrayList<>();
        boolean failed;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The deleted items leave favoriteSelection in onPostExecute, on the UI thread that
                // the grid reads it from.
                for (int i = adapter.checked.length - 1; i >= 0; i--) {
                    if (adapter.checked[i]) {
                        // The boolean from deleteMediaFile decides. On false the item stays in the
                        // database, in mediaItems and in favoriteSelection, and the run is marked
                        // as failed.
                        if (GalleryUtils.deleteMediaFile(activity, AppConstants.favoriteSelection.get(i))) {
                            privateStore.removeFavorite(AppConstants.favoriteSelection.get(i).getId());
                            AppConstants.mediaItems.remove(AppConstants.favoriteSelection.get(i));
                            deleted.add(AppConstants.favoriteSelection.get(i));
                        } else {
                            failed = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);
            privateStore.close();
            DialogUtils.dismissDialogSafely(progressDialog);
            if (actionMode != null)
                actionMode.finish();
            Toast.makeText(activity, failed ? "Delete failed" : "Delete successful", Toast.LENGTH_SHORT).show();
            // This removal comes after actionMode.finish, whose clearSelection has already redrawn
            // the old list. The notifyDataSetChanged below is what makes the deleted cells
            // disappear.
            AppConstants.favoriteSelection.removeAll(deleted);
            adapter.notifyDataSetChanged();
            closeIfNoImages();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            privateStore = new GalleryDatabase(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Rebuilds favoriteSelection from mediaItems, keeping only the entries whose bucket name
     * equals albumName.
     */
    private class LoadAlbumTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs off the UI thread and rewrites the shared favoriteSelection. The adapter is told
         * about the new contents only in onPostExecute.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Clearing first means a second run rebuilds the same list instead of adding
            // duplicates.
            AppConstants.favoriteSelection.clear();
            for (MediaItem mediaItem : AppConstants.mediaItems) {
                // albumName comes from the momentNameKey extra, so bucket names are matched against
                // that value.
                if (mediaItem.getBucketName().equals(albumName)) {
                    AppConstants.favoriteSelection.add(mediaItem);
                }
            }
            // The same GalleryUtils.sortGeneral call that the sort popup makes after it saves a
            // new sortType.
            GalleryUtils.sortGeneral(activity);
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);
            // Redraws the grid with the rebuilt list. The check skips the redraw if no adapter is
            // set.
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Supplies grid cells straight from favoriteSelection by position. Selection is kept in two
     * parallel stores: the checked array, which tasks and getView read, and checkedPositions,
     * whose size gives the selected count and whose keys feed selectedPosition.
     */
    private class ImageAdapter extends BaseAdapter {
        /**
         * Stays null until the first action mode calls initSelection. Every reader runs during or
         * after such a mode.
         */
        public boolean[] checked;
        Context context;
        /**
         * Holds only true entries, so size() is the number of checked items and keyAt(0) is the
         * lowest checked position.
         */
        private SparseBooleanArray checkedPositions;

        public class ViewHolder {
            ImageView thumbnail, videoIcon;
            RelativeLayout selectedOverlay;
            TextView durationText;
        }

        public ImageAdapter(Context ctx) {
            context = ctx;
        }

        /**
         * Leaves the checked array as it is. onDestroyActionMode sets every entry to false before
         * it calls this method.
         */
        public void clearSelection() {
            checkedPositions.clear();
            notifyDataSetChanged();
        }

        /**
         * Keeps both stores in step: checking adds the position to checkedPositions and unchecking
         * deletes it, so the sparse array never holds false values.
         */
        public void setItemChecked(int position, boolean value) {
            checked[position] = value;
            if (value) {
                checkedPositions.put(position, value);
            } else {
                checkedPositions.delete(position);
            }
            notifyDataSetChanged();
        }

        /**
         * Called from onCreateActionMode. A fresh array sized to the current list drops any
         * selection from an earlier mode.
         */
        public void initSelection() {
            checked = new boolean[AppConstants.favoriteSelection.size()];
            checkedPositions = new SparseBooleanArray();
        }

        @Override
        public int getCount() {
            return AppConstants.favoriteSelection.size();
        }

        /**
         * Returns the position itself. The reflective long press in onItemClick passes this value
         * as the item id.
         */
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
            ViewHolder holder;
            // ViewHolder pattern: a newly inflated cell stores its child views in its tag, so
            // reused cells skip the findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.album_item_image_adapter, null);
                holder = new ViewHolder();
                holder.thumbnail = convertView.findViewById(R.id.imgView);
                holder.videoIcon = convertView.findViewById(R.id.imgVideo);
                holder.selectedOverlay = convertView.findViewById(R.id.llSelected);
                holder.durationText = convertView.findViewById(R.id.txtvideoduration);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                // No binding happens once the list has been emptied.
                if (AppConstants.favoriteSelection.size() > 0) {
                    // With no action mode the overlay is always hidden. During a mode it follows
                    // checked[position].
                    if (actionMode == null) {
                        holder.selectedOverlay.setVisibility(View.GONE);
                    } else if (checked[position]) {
                        holder.selectedOverlay.setVisibility(View.VISIBLE);
                    } else {
                        holder.selectedOverlay.setVisibility(View.GONE);
                    }
                    // Videos show the play icon and the duration from GalleryUtils.formatDuration.
                    // Both kinds load their thumbnail through Glide from the item's path.
                    if (AppConstants.favoriteSelection.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        holder.videoIcon.setVisibility(View.VISIBLE);
                        holder.durationText.setVisibility(View.VISIBLE);
                        RequestBuilder<Drawable> requestBuilder = Glide.with(context).
                                load(AppConstants.favoriteSelection.get(position).getPath());
                        // The placeholder shows until the load finishes. override(250, 250)
                        // requests a 250 by 250 image whatever size the cell has.
                        requestBuilder.apply(new RequestOptions().placeholder(R.drawable.placeholder).override(250, 250));
                        requestBuilder.into(holder.thumbnail);
                        holder.durationText.setText(GalleryUtils.formatDuration(AppConstants.favoriteSelection.get(position).getDuration()));
                    } else {
                        holder.videoIcon.setVisibility(View.GONE);
                        holder.durationText.setVisibility(View.GONE);
                        RequestBuilder<Drawable> requestBuilder = Glide.with(context).
                                load(AppConstants.favoriteSelection.get(position).getPath());
                        requestBuilder.apply(new RequestOptions().placeholder(R.drawable.placeholder).override(250, 250));
                        requestBuilder.into(holder.thumbnail);
                    }
                }
            } catch (Exception e) {
                // A binding error is only logged, and a reused cell keeps whatever it showed
                // before.
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Menu of the most recent selection popup. onMenuItemClick reads its select_all item when that
     * entry is tapped.
     */
    Menu menu;

    /**
     * true for Copy and false for Move. It is set just before showCopyMoveDialog and read again
     * when a folder is chosen, which decides between CopyTask and MoveTask.
     */
    boolean copyMode = true;
    private ActionMode actionMode;
    private ImageAdapter adapter;
    /**
     * itemCount and selectedCount are filled when the selection popup opens. selectedPosition is
     * the item that Detail, Rename, Edit_item and SetAs act on.
     */
    int itemCount, selectedPosition, selectedCount;
    PopupMenu selectionPopupMenu;
    private void initGridView() {
        gridView = findViewById(R.id.gvMomentItem);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((TextView) toolbar.findViewById(R.id.txtToolbarTitle)).setText("Moment");
    }
    /**
     * Creates the adapter, applies the stored column preference, and wires tap handling and
     * multi-choice handling. The preference text is first mapped to a code, and the code then
     * decides the column count for the current orientation.
     */
    private void setupGrid() {
        Log.i("Gallery","DefaultAlbumFragment Loading");
        adapter = new ImageAdapter(activity);
        gridView.setAdapter(adapter);
        int columnCode;

        int orientation = getResources().getConfiguration().orientation;
       String columnNumber = PrefsUtils.getPref(activity,"gridColumn");

        // Example: "3 in portrait(5 in landscape)" gives code 1, which sets 3 columns in portrait
        // and 5 in landscape. Any other text gives 0, which matches no case below and leaves the
        // layout's own column count.
        switch (columnNumber){
            case "1(List)":
                columnCode = 4;
                break;
            case "2 in portrait(4 in landscape)":
                columnCode = 2;
                break;
            case "3 in portrait(5 in landscape)":
                columnCode = 1;
                break;
            case "4 in portrait(6 in landscape)":
                columnCode = 3;
                break;
            default:
                columnCode = 0;
        }

        switch (columnCode){
            case 1:
                if (orientation == Configuration.ORIENTATION_PORTRAIT){
                    gridView.setNumColumns(3);
                }else{
                    gridView.setNumColumns(5);
                }
                break;

            case 2:
                if (orientation == Configuration.ORIENTATION_PORTRAIT){
                    gridView.setNumColumns(2);
                }else{
                    gridView.setNumColumns(4);
                }
                break;
            case 3:
                if (orientation == Configuration.ORIENTATION_PORTRAIT){
                    gridView.setNumColumns(4);
                }else{
                    gridView.setNumColumns(6);
                }
                break;
            case 4:
                // List mode is one column in both orientations.
                gridView.setNumColumns(1);
                break;
        }

        // CHOICE_MODE_MULTIPLE_MODAL starts an action mode on a long press and sends each check
        // change to the listener set below.
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(null);
        gridView.setTextFilterEnabled(true);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // Saved so that, when an ad is shown first, onInterstitialDismissed can finish
               // handling the same view and position.
               selectedView = view;
               clickedPosition = position;
                // A ready ad takes over. The tap is then completed from onInterstitialDismissed
                // instead of here.
                if (interstitialAd != null && interstitialAd.isReady()) {

                showAdThenOpenItem();
            }else {
                    // editMode is armed by the menu_edit option and lasts for one tap.
                    if (editMode) {
                        // Start multi-choice mode on the tapped item by simulating a long press
                        try {
                            // performLongPress is not public on AbsListView, so it is looked up
                            // and opened through reflection. Any lookup or call failure is only
                            // logged, and edit mode ends in either case.
                            Method method = AbsListView.class.getDeclaredMethod("performLongPress", View.class, int.class, long.class);
                            method.setAccessible(true);
                            method.invoke(gridView, view, position, adapter.getItem(position));
                            Field touchMode = AbsListView.class.getDeclaredField("mTouchMode");
                            touchMode.setAccessible(true);
                            // Back to rest (-1, AbsListView's TOUCH_MODE_REST), as after a real long
                            // press.
                            touchMode.setInt(gridView, -1);
                            // Clears the pressed highlight that the synthetic long press leaves on
                            // the grid and on the cell.
                            gridView.setPressed(false);
                            view.setPressed(false);

                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e2) {
                            e2.printStackTrace();
                        } catch (IllegalAccessException e3) {
                            e3.printStackTrace();
                        } catch (NoSuchFieldException e4) {
                            e4.printStackTrace();
                        }
                        editMode = false;
                        return;
                    }

                    Intent intent;
                    // Images always open ShowImageActivity. Videos play directly when PlayVideoImd
                    // is "1" and otherwise open the same viewer. Any other media type does
                    // nothing.
                    if (AppConstants.favoriteSelection.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                        intent = new Intent(activity, ShowImageActivity.class);
                    } else if (AppConstants.favoriteSelection.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        if (PrefsUtils.getPref(activity, "PlayVideoImd").equals("1")) {
                            GalleryUtils.playVideo(activity, AppConstants.favoriteSelection.get(position).getPath());
                            return;
                        }
                        intent = new Intent(activity, ShowImageActivity.class);
                    } else {
                        return;
                    }
                    // Only the favoriteSelection index is passed to the viewer.
                    intent.putExtra(AppConstants.positionKey, position);
                    startActivity(intent);
                }
            }
        });
        gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // The count already includes this change. With 3 of 20 items checked, the title
                // reads "3 / 20".
                final int checkedCount = gridView.getCheckedItemCount();
                mode.setTitle(checkedCount + " / " +gridView.getCount());
                // The adapter is updated first, so checkedPositions reflects this change before
                // selectedPosition is picked. Example: unchecking 5 while 2 and 9 stay checked
                // picks keyAt(0), which is 2.
                adapter.setItemChecked(position, checked);
              // Remembers the last checked position, or on uncheck one still checked, for the
              // single-item actions.
              selectedPosition = checked || adapter.checkedPositions.size() == 0 ? position : adapter.checkedPositions.keyAt(0);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Saved so the tasks can finish the mode and getView can tell whether overlays
                // should show.
                actionMode = mode;
                // The checked array is created here, so it exists whenever a mode is active.
                adapter.initSelection();
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.select_options, menu);
              return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returns false because the menu inflated in onCreateActionMode needs no update.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        // Delete and share start at once on the current selection, with no
                        // confirmation step.
                        new DeleteTask().execute();
                        break;
                    case R.id.menu_share:
                        new ShareTask().execute();
                        break;
                    case R.id.icon_menu:

                        // The popup is anchored to the action bar view with this id.
                        View iconMenu = findViewById(R.id.icon_menu);

                        selectionPopupMenu = new PopupMenu(activity, iconMenu);
                        selectionPopupMenu.setOnMenuItemClickListener(MomentImageClass.this);
                        selectionPopupMenu.inflate(R.menu.list_selection_menu);

                        itemCount = adapter.getCount();
                        selectedCount = adapter.checkedPositions.size();

                        menu =selectionPopupMenu.getMenu();
                        // The first entry toggles. With fewer items checked than shown it reads
                        // Select All, and with every item checked it reads DeSelect.
                        if (selectedCount < itemCount) {
                            menu.findItem(R.id.select_all).setTitle("Select All");

                        } else if (selectedCount == itemCount) {
                            menu.findItem(R.id.select_all).setTitle("DeSelect");
                        }

                        // Detail, Rename, Edit_item and SetAs work on the single selectedPosition,
                        // so they are hidden once two or more items are checked.
                        if (gridView.getCheckedItemCount() > 1) {
                            menu.findItem(R.id.Edit_item).setVisible(false);
                            menu.findItem(R.id.Detail).setVisible(false);
                            menu.findItem(R.id.Rename).setVisible(false);
                            menu.findItem(R.id.SetAs).setVisible(false);
                        }

                        selectionPopupMenu.show();
                        break;
                }
                // Returning false leaves the mode open. The started tasks finish it themselves in
                // onPostExecute.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Every entry is set to false before clearSelection redraws the grid, so no
                // overlay outlives the mode.
                for (int i = 0; i < adapter.checked.length; ++i) {
                    adapter.checked[i] = false;
                }
                adapter.clearSelection();
                // Null tells getView and onResume that no selection is active.
                actionMode = null;
            }
        });
    }
    /**
     * Stays null if construction throws in setupInterstitialAd, which is why callers check for
     * null.
     */
    private MoPubInterstitial interstitialAd;

    /**
     * The tapped cell and index saved in onItemClick, for use after the ad closes.
     */
    View selectedView;
    int clickedPosition;
    /**
     * Creates the interstitial. The listener is set and the ad loaded only when the stored keyOne
     * value equals constants.AppConstants.keyOne itself.
     */
    private void setupInterstitialAd() {

        try {

            // The ad unit id comes from the mopub_interestial string resource.
            interstitialAd = new MoPubInterstitial(this, getString(R.string.mopub_interestial));

            // constants.AppConstants is a separate class from the imported ModelUtils
            // AppConstants. prefs and prefsEditor are shared with showAdThenOpenItem, which
            // reopens them the same way.
            prefs = getSharedPreferences(constants.AppConstants.prefsFileName, 0);
            prefsEditor = prefs.edit();

            // An absent key yields the empty default.
            String retrievedData = prefs.getString(constants.AppConstants.keyOne, "");

            boolean isPlease = retrievedData.equals(constants.AppConstants.keyOne);

            if (isPlease) {

                // Of these callbacks only onInterstitialDismissed does any work. It repeats the
                // tap handling of onItemClick using selectedView and clickedPosition.
                interstitialAd.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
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
                    public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {

                        // Same one-shot entry into selection as in onItemClick, applied to the
                        // saved cell.
                        if (editMode) {
                            // Start multi-choice mode on the tapped item by simulating a long press
                            try {
                                Method method = AbsListView.class.getDeclaredMethod("performLongPress", View.class, int.class, long.class);
                                method.setAccessible(true);
                                method.invoke(gridView, selectedView, clickedPosition, adapter.getItem(clickedPosition));
                                Field touchMode = AbsListView.class.getDeclaredField("mTouchMode");
                                touchMode.setAccessible(true);
                                // -1 is the rest touch mode, as in onItemClick.
                                touchMode.setInt(gridView, -1);
                                gridView.setPressed(false);
                                selectedView.setPressed(false);

                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e2) {
                                e2.printStackTrace();
                            } catch (IllegalAccessException e3) {
                                e3.printStackTrace();
                            } catch (NoSuchFieldException e4) {
                                e4.printStackTrace();
                            }
                            editMode = false;
                            return;
                        }

                        Intent intent;
                        // Same image and video routing as in onItemClick, using clickedPosition.
                        if (AppConstants.favoriteSelection.get(clickedPosition).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                            intent = new Intent(activity, ShowImageActivity.class);
                        } else if (AppConstants.favoriteSelection.get(clickedPosition).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                            if (PrefsUtils.getPref(activity, "PlayVideoImd").equals("1")) {
                                GalleryUtils.playVideo(activity, AppConstants.favoriteSelection.get(clickedPosition).getPath());
                                return;
                            }
                            intent = new Intent(activity, ShowImageActivity.class);
                        } else {
                            return;
                        }
                        intent.putExtra(AppConstants.positionKey, clickedPosition);
                        startActivity(intent);
                    }
                });
                // Loading starts only in this branch.
                interstitialAd.load();
            }

        }catch (Exception e){
            // Any error while creating or setting up the ad is logged, and the screen carries on.
            e.printStackTrace();
        }

    }
    /**
     * Hides each checked item in four steps: copy it under a random 30-character name in the same
     * folder, record the copy in the hidden table, delete the original, and drop the favorite.
     */
    private class AddToPrivateTask extends AsyncTask<Void, Void, Void> {
        GalleryDatabase privateStore;
        Dialog progressDialog;
        ArrayList<MediaItem> removed = new ArrayList<>();
        boolean failed;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The hidden items leave favoriteSelection in onPostExecute, on the UI thread that
                // the grid reads it from.
                for (int i = adapter.checked.length - 1; i >= 0; i--) {
                    if (adapter.checked[i]) {
                        File from = new File(AppConstants.favoriteSelection.get(i).getPath());
                        // The new name has no extension and stays in the original directory.
                        File to = new File(from.getParent() + File.separator +
                                new RandomStringGenerator(30).generate());
                        if (GalleryUtils.copyFile(from.getAbsolutePath(), to.getAbsolutePath())) {
                            if (to.exists()) {
                                // The item is hidden and removed from the lists only once the
                                // original is deleted; otherwise the copy is deleted again.
                                if (GalleryUtils.deleteMediaFile(activity, AppConstants.favoriteSelection.get(i))) {
                                    // The hidden record stores the item together with the new
                                    // path. The favorite entry is removed by the item's id.
                                    privateStore.addHidden(AppConstants.favoriteSelection.get(i), to.getAbsolutePath());
                                    privateStore.removeFavorite(AppConstants.favoriteSelection.get(i).getId());
                                    AppConstants.mediaItems.remove(AppConstants.favoriteSelection.get(i));
                                    removed.add(AppConstants.favoriteSelection.get(i));
                                } else {
                                    to.delete();
                                    failed = true;
                                }
                            }
                        } else {
                            failed = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);
            // Removed before the mode is finished. Both the redraw from clearSelection and the
            // explicit one below then show the reduced list.
            AppConstants.favoriteSelection.removeAll(removed);
            DialogUtils.dismissDialogSafely(progressDialog);
            privateStore.close();
            if (actionMode != null)
                actionMode.finish();
            Toast.makeText(activity, failed ? "Adding to private failed" : "Added to private", Toast.LENGTH_SHORT).show();
            adapter.notifyDataSetChanged();
            closeIfNoImages();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            privateStore = new GalleryDatabase(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
    /**
     * Destination directory for CopyTask and MoveTask. It is set by the album list or the
     * new-folder dialog just before the task starts.
     */
    private String targetFolder;

    @Override
    public void onBackPressed() {
        // Also reached from closeIfNoImages and from the home button in onOptionsItemSelected.
        super.onBackPressed();
    }


    @Override
    public void onClick(View view) {
        // Handles the two entries of settingPopup, which onOptionsItemSelected wires to this
        // listener.
        switch (view.getId()){
            case R.id.Setting :
                Intent setting = new Intent(activity,SettingsClass.class);
                startActivity(setting);
                // Column changes made in SettingsClass are applied again in onResume when the user
                // comes back.
                if (settingPopup.isShowing())
                    settingPopup.dismiss();
                break;
            case R.id.Sort :
                View iconMenu = activity.findViewById(R.id.icon_menu);
                View popupView = LayoutInflater.from(activity).inflate(R.layout.menu_sorting_popup_dialog, null);

                if (settingPopup.isShowing())
                    settingPopup.dismiss();
                final Window window = activity.getWindow();
                sortPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                sortPopup.setFocusable(true);
                sortPopup.setOutsideTouchable(true);
                sortPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // -5 shifts the popup 5 pixels to the left of the overflow icon.
                sortPopup.showAsDropDown(iconMenu, -5, 0);
                // The window is dimmed to 0.7 below while the popup shows, and dismissing the
                // popup restores full opacity.
                sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        final WindowManager.LayoutParams attr = window.getAttributes();
                        attr.alpha = 1f;
                        window.setAttributes(attr);
                    }
                });
                final WindowManager.LayoutParams attr = window.getAttributes();
                attr.alpha = 0.7f;
                window.setAttributes(attr);
                RadioGroup rgSortType = popupView.findViewById(R.id.rgSortType);
                String sortType = PrefsUtils.getPref(activity, "sortType");

                // Checks the button that matches the stored sortType, ignoring case. If nothing
                // matches, no button is checked.
                if (sortType.equalsIgnoreCase("Name asc (A-Z)"))
                    rgSortType.check(R.id.rbTitleasc);
                else if (sortType.equalsIgnoreCase("Name desc (Z-A)"))
                    rgSortType.check(R.id.rbTitledesc);
                else if (sortType.equalsIgnoreCase("Time asc (A-Z)"))
                    rgSortType.check(R.id.rbTimeasc);
                else if (sortType.equalsIgnoreCase("Time desc(Z-A)"))
                    rgSortType.check(R.id.rbTimedesc);
                else if (sortType.equalsIgnoreCase("Size asc (A-Z)"))
                    rgSortType.check(R.id.rbsizeasc);
                else if (sortType.equalsIgnoreCase("Size desc (Z-A)"))
                    rgSortType.check(R.id.rbsizedesc);
                final RadioButton rbTitleasc = (RadioButton) popupView.findViewById(R.id.rbTitleasc);
                final RadioButton rbTitledesc = (RadioButton) popupView.findViewById(R.id.rbTitledesc);
                final RadioButton rbTimeasc = (RadioButton) popupView.findViewById(R.id.rbTimeasc);
                final RadioButton rbTimedesc = (RadioButton) popupView.findViewById(R.id.rbTimedesc);
                final RadioButton rbsizeasc = popupView.findViewById(R.id.rbsizeasc);
                final RadioButton rbsizedesc = popupView.findViewById(R.id.rbsizedesc);
                // Each of the six buttons repeats the same steps: store its label as sortType,
                // re-sort, close the popup and redraw the grid.
                rbTitleasc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The label text becomes the stored value. The labels in the layout must
                        // equal the strings compared above, or the popup reopens with no button
                        // checked.
                        PrefsUtils.putPref(activity, "sortType", String.valueOf(rbTitleasc.getText()));
                        GalleryUtils.sortGeneral(activity);
                        sortPopup.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                });
                rbTitledesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PrefsUtils.putPref(activity, "sortType", String.valueOf(rbTitledesc.getText()));
                        GalleryUtils.sortGeneral(activity);
                        sortPopup.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                });
                rbTimeasc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PrefsUtils.putPref(activity, "sortType", String.valueOf(rbTimeasc.getText()));
                        GalleryUtils.sortGeneral(activity);
                        sortPopup.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                });
                rbTimedesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PrefsUtils.putPref(activity, "sortType", String.valueOf(rbTimedesc.getText()));
                        GalleryUtils.sortGeneral(activity);
                        sortPopup.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                });
                rbsizeasc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PrefsUtils.putPref(activity, "sortType", String.valueOf(rbsizeasc.getText()));
                        GalleryUtils.sortGeneral(activity);
                        sortPopup.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                });
                rbsizedesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PrefsUtils.putPref(activity, "sortType", String.valueOf(rbsizedesc.getText()));
                        GalleryUtils.sortGeneral(activity);
                        sortPopup.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                });
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The items in sort_options are handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.sort_options,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){

            case android.R.id.home :
                onBackPressed();
                break;

            // Builds a new settings popup each time. It is placed with
            // GalleryUtils.calculatePopupPosition relative to the icon and dims the window to 0.7
            // until it is dismissed.
            case R.id.icon_menu :
                View iconMenu = activity.findViewById(R.id.icon_menu);
                View popupView = LayoutInflater.from(activity).inflate(R.layout.menu_setting_dialog, null);
                popupView.findViewById(R.id.Sort).setOnClickListener(this);
                popupView.findViewById(R.id.Setting).setOnClickListener(this);
                final Window window = activity.getWindow();
                settingPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                settingPopup.setFocusable(true);
                settingPopup.setOutsideTouchable(true);

                settingPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                settingPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        final WindowManager.LayoutParams attributes = window.getAttributes();
                        attributes.alpha = 1f;
                        window.setAttributes(attributes);
                    }
                });
                int[] location = GalleryUtils.calculatePopupPosition(iconMenu.findViewById(R.id.icon_menu),popupView);
                final WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.alpha = 0.7f;
                window.setAttributes(layoutParams);
                // location[0] and location[1] are used as x and y offsets from the top-start
                // corner.
                settingPopup.showAtLocation(popupView, Gravity.TOP| Gravity.START,location[0],location[1]);
                break;

            case R.id.menu_slide_show :
                Intent intent = new Intent(activity, ImageSlideShowActivity.class);
                // The slide show always starts at index 0.
                intent.putExtra(AppConstants.positionKey,0);
                startActivity(intent);
                break;
            case R.id.menu_edit :
                // Arms edit mode: the next grid tap starts selection on that item instead of
                // opening it.
                editMode = true;
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    boolean editMode = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int columnCode;

        int orientation = getResources().getConfiguration().orientation;
        String columnNumber = PrefsUtils.getPref(activity,"gridColumn");

        switch (columnNumber){
            case "1(List)":
                columnCode = 0;
                break;
            case "2 in portrait(4 in landscape)":
                columnCode = 1;
                break;
            case "3 in portrait(5 in landscape)":
                columnCode = 2;
                break;
            case "4 in portrait(6 in landscape)":
                columnCode = 3;
                break;
            default:
                // -1 matches no case, so unknown text keeps the current column count.
                columnCode = -1;
        }

        switch (columnCode){
            case 0:
                gridView.setNumColumns(1);
                break;

            case 1:
                if (orientation == Configuration.ORIENTATION_PORTRAIT){
                    gridView.setNumColumns(2);
                }else{
                    gridView.setNumColumns(4);
                }
                break;
            case 2:
                if (orientation == Configuration.ORIENTATION_PORTRAIT){
                    gridView.setNumColumns(3);
                }else{
                    gridView.setNumColumns(5);
                }
                break;
            case 3:
                if (orientation == Configuration.ORIENTATION_PORTRAIT){
                    gridView.setNumColumns(4);
                }else{
                    gridView.setNumColumns(6);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped during a selection so the grid is not reset under an action mode. adapter is
        // null only before setupGrid has run.
        if (actionMode == null && adapter != null) {
            int columnCode;

            int orientation = getResources().getConfiguration().orientation;
            String columnNumber = PrefsUtils.getPref(activity,"gridColumn");

            switch (columnNumber){
                case "1(List)":
                    columnCode = 0;
                    break;
                case "2 in portrait(4 in landscape)":
                    columnCode = 1;
                    break;
                case "3 in portrait(5 in landscape)":
                    columnCode = 2;
                    break;
                case "4 in portrait(6 in landscape)":
                    columnCode = 3;
                    break;
                default:
                    columnCode = -1;
            }

            switch (columnCode){
                case 0:
                    gridView.setNumColumns(1);
                    break;

                case 1:
                    if (orientation == Configuration.ORIENTATION_PORTRAIT){
                        gridView.setNumColumns(2);
                    }else{
                        gridView.setNumColumns(4);
                    }
                    break;
                case 2:
                    if (orientation == Configuration.ORIENTATION_PORTRAIT){
                        gridView.setNumColumns(3);
                    }else{
                        gridView.setNumColumns(5);
                    }
                    break;
                case 3:
                    if (orientation == Configuration.ORIENTATION_PORTRAIT){
                        gridView.setNumColumns(4);
                    }else{
                        gridView.setNumColumns(6);
                    }
                    break;
            }
            // Redraws the cells from the current favoriteSelection, but only when it has items.
            if (AppConstants.favoriteSelection.size() > 0)
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moment_item2_layout);
        // getExtras must be non-null and carry momentNameKey. LoadAlbumTask compares bucket names
        // against this value.
        albumName = getIntent().getExtras().getString(AppConstants.momentNameKey);
        initToolbar();
        initGridView();
        // setupGrid needs gridView from initGridView. It must run before LoadAlbumTask so that the
        // adapter exists when the task's onPostExecute redraws.
        setupGrid();
        setupInterstitialAd();
        new LoadAlbumTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Only Detail and Rename assign a dialog. It is shown once, after the switch.
        Dialog dialog = null;
        switch (menuItem.getItemId()){
            case R.id.Add_to_private :
                new AddToPrivateTask().execute();
                break;
            case R.id.Detail :
                dialog = new Dialog(activity, R.style.CustomDialog);
                dialog.setContentView(R.layout.image_detail_dialog);
                try {
                    // selectedPosition is set by onItemCheckedStateChanged.
                    currentFile = new File(AppConstants.favoriteSelection.get(selectedPosition).getPath());
                    ((TextView)dialog.findViewById(R.id.txtTitle)).setText(currentFile.getName());
                    ((TextView)dialog.findViewById(R.id.txtTime)).setText(dateFormat.format(new Date(AppConstants.favoriteSelection.get(selectedPosition).getDateTaken())));
                    ((TextView)dialog.findViewById(R.id.txtSize)).setText(GalleryUtils.formatFileSize(currentFile.length()));
                    ((TextView)dialog.findViewById(R.id.txtPath)).setText(currentFile.getAbsolutePath());
                    // Videos hide the width and height rows.
                    if (AppConstants.favoriteSelection.get(selectedPosition).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO){
                        dialog.findViewById(R.id.rlWidth).setVisibility(View.GONE);
                        dialog.findViewById(R.id.rlHeight).setVisibility(View.GONE);
                    }else {
                        // inJustDecodeBounds fills outWidth and outHeight without loading the
                        // pixels.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(AppConstants.favoriteSelection.get(selectedPosition).getPath(), options);
                        ((TextView)dialog.findViewById(R.id.txtWidth)).setText(""+options.outWidth);
                        ((TextView)dialog.findViewById(R.id.txtHeight)).setText(""+options.outHeight);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A final copy, so the close listener can capture the dialog.
                final Dialog detailDialog = dialog;
                dialog.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissDialogSafely(detailDialog);
                    }
                });break;
            case R.id.Edit_item :
                // Items that are not videos open PhotoEditingClass with their path under
                // EditorConstants.IMAGE_PATH.
                if (AppConstants.favoriteSelection.get(selectedPosition).getMediaType()!= MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    Intent intent = new Intent(activity, PhotoEditingClass.class);
                    intent.putExtra(EditorConstants.IMAGE_PATH, AppConstants.favoriteSelection.get(selectedPosition).getPath());
                    startActivity(intent);
                }
                else {
                    Toast.makeText(activity,"video can not edit",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.Move_item :
                copyMode = false;
                showCopyMoveDialog();
                break;
            case R.id.Rename :
                dialog = new Dialog(activity, R.style.CustomDialog);
                dialog.setContentView(R.layout.dialog_for_rename);
                final TextView btnCancel = dialog.findViewById(R.id.txtDialogCancel);
                final TextView btnOk = dialog.findViewById(R.id.txtDialogConfirm);
                final EditText inputName = dialog.findViewById(R.id.txtRename);
                try {
                    currentFile = new File(AppConstants.favoriteSelection.get(selectedPosition).getPath());
                    // Prefills the name without its extension. A name without a dot is shown whole.
                    int dot = currentFile.getName().lastIndexOf(".");
                    String name = currentFile.getName().substring(0, dot >= 0 ? dot : currentFile.getName().length());
                    inputName.setText(name);
                    // Puts the cursor at the end of the prefilled name.
                    inputName.setSelection(name.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Dialog renameDialog = dialog;
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissDialogSafely(renameDialog);
                    }
                });
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String newName = inputName.getText().toString();
                            // An empty name keeps the dialog open and shows an error on the field.
                            if (newName.isEmpty()) {
                                inputName.requestFocus();
                                inputName.setError("Image name can not be empty!");
                                return;
                            } else {
                                // The original extension is kept: typing "beach" for "img.jpg"
                                // renames it to "beach.jpg"; a name without a dot gets none.
                                int dot = currentFile.getName().lastIndexOf(".");
                                String result = GalleryUtils.renameMediaFile(activity, AppConstants.favoriteSelection.get(selectedPosition), newName +
                                        currentFile.getName().substring(dot >= 0 ? dot : currentFile.getName().length(), currentFile.getName().length()));
                                // On success the returned path replaces the item's path and the
                                // dialog closes. On null the dialog stays open for another name.
                                if (result != null) {
                                    AppConstants.favoriteSelection.get(selectedPosition).setPath(result);
                                    DialogUtils.dismissDialogSafely(renameDialog);
                                } else {
                                    Toast.makeText(activity, "Try different name", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                break;

            case R.id.SetAs :
                try {
                    currentFile = new File(AppConstants.favoriteSelection.get(selectedPosition).getPath());
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", currentFile), "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("mimeType", "image/*");
                    activity.startActivity(Intent.createChooser(intent, "Set as"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.copy_item :
                copyMode = true;
                showCopyMoveDialog();
                break;

            case R.id.select_all :


                if (menu.findItem(R.id.select_all).getTitle() != "Select All"
                        && menu.findItem(R.id.select_all).getTitle() == "DeSelect") {
                    // Unchecks every position when the title is "DeSelect"; the else branch checks
                    // every position.
                    for (int i = 0; i < adapter.checked.length; i++) {
                        adapter.checked[i] = false;
                        // While the mode is active, gridView.setItemChecked also calls
                        // onItemCheckedStateChanged, which updates the title, checkedPositions and
                        // selectedPosition.
                        gridView.setItemChecked(i, false);
                    }
                } else {
                    for (int i = 0; i < adapter.checked.length; i++) {
                        adapter.checked[i] = true;
                        gridView.setItemChecked(i, true);
                    }

                }

        }
        if (dialog!=null)
        dialog.show();
        return false;
    }

    /**
     * Shows a folder list for the copy or move that copyMode selects. Picking an album or creating
     * a new folder sets targetFolder and starts the matching task.
     */
    public void showCopyMoveDialog() {
        final Dialog folderDialog = new Dialog(activity, R.style.CustomDialog);
        folderDialog.setContentView(R.layout.layout_copy_move);
        folderDialog.setCancelable(false);
        if (copyMode) {
            ((TextView)folderDialog.findViewById(R.id.txtTitleBottomSheet)).setText("Copy To");
        } else {
            ((TextView)folderDialog.findViewById(R.id.txtTitleBottomSheet)).setText("Move To");
        }
        folderDialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismissDialogSafely(folderDialog);
            }
        });
        ListView listView = folderDialog.findViewById(R.id.listViewFolder);
        // Albums are loaded on demand when the shared list is still empty.
        if (AppConstants.albums.size() <= 0) {
            GalleryUtils.loadAlbums(activity);
        }
        listView.setAdapter(new FolderAdapter(activity, AppConstants.albums));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int idx, long l) {
                DialogUtils.dismissDialogSafely(folderDialog);
                // The destination is the parent directory of the album entry's path.
                targetFolder = new File(AppConstants.albums.get(idx).getPath()).getParent();
                if (copyMode) {
                    new CopyTask().execute();
                } else {
                    new MoveTask().execute();
                }
            }
        });

        folderDialog.findViewById(R.id.txtDialogCreateNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismissDialogSafely(folderDialog);
                final Dialog newFolderDialog = new Dialog(activity, R.style.CustomDialog);
                newFolderDialog.setContentView(R.layout.create_new_folder_dialog);
                final EditText nameBox = newFolderDialog.findViewById(R.id.txtNewAlbum);
                newFolderDialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissDialogSafely(newFolderDialog);
                    }
                });
                newFolderDialog.findViewById(R.id.txtDialogConfirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String folderName = nameBox.getText().toString();
                        // An empty name keeps the dialog open and shows an error on the field.
                        if (folderName.isEmpty()) {
                            nameBox.requestFocus();
                            nameBox.setError("ImageAlbum name can not be empty!");
                            return;
                        } else {
                            // A new folder is placed under GalleryUtils.getGalleryDirectory(). If
                            // a folder of that name already exists, it is reused.
                            File folder = new File(GalleryUtils.getGalleryDirectory(), folderName);
                            if (!folder.exists())
                                folder.mkdir();

                            targetFolder = folder.getAbsolutePath();
                            DialogUtils.dismissDialogSafely(newFolderDialog);
                            if (copyMode) {
                                new CopyTask().execute();
                            } else {
                                new MoveTask().execute();
                            }
                        }
                    }
                });
                newFolderDialog.show();
            }
        });
        folderDialog.show();
    }
    /**
     * Shared by setupInterstitialAd and showAdThenOpenItem. Each of them reassigns both fields
     * before use.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

     /**
      * Shows a full-screen "Loading Ads" dialog for one second, then shows the interstitial if it
      * is still ready and records that in preferences. The tapped item itself is opened later from
      * onInterstitialDismissed.
      */
     public void showAdThenOpenItem() {
        try {
            final android.app.ProgressDialog progressDialog = new android.app.ProgressDialog(this);
            progressDialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            progressDialog.setMessage("Loading Ads");
            progressDialog.setCancelable(false);
            progressDialog.show();


            // A Handler created this way binds to the calling thread's looper, here the UI thread,
            // so the runnable runs there after 1000 ms.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    DialogUtils.dismissDialogSafely(progressDialog);
                    if (interstitialAd != null && interstitialAd.isReady()) {
                        interstitialAd.show();

                        prefs = getSharedPreferences(constants.AppConstants.prefsFileName, 0);
                        prefsEditor = prefs.edit();
                        // Stores "ads12" under keyOne after an ad is shown. setupInterstitialAd
                        // reads this key to decide whether to load an ad.
                        prefsEditor.putString(constants.AppConstants.keyOne, "ads12");
                        // commit writes synchronously, before the runnable returns.
                        prefsEditor.commit();

                    }

                }
            }, 1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
