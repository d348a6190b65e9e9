/*
 * Shows the user's favourite photos and videos in a grid and lets the user act on a
 * multi-selection of them. LoadTask reads the favourites from GalleryDatabase in the background,
 * stores them in the shared AppConstants.favoriteSelection list, and then builds a fresh
 * GridAdapter, item click listener and multi-choice listener. Starting an action mode sizes the
 * adapter's checkedStates array to that list. The copy, move, share, delete and private tasks walk
 * that array by index into the same list, then finish the action mode, which clears the selection.
 * Opening another screen through this fragment's startActivity sets a static flag, so the next
 * onResume redraws from memory instead of reloading.
 */
package favourite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import app.ui.FolderAdapter;
import editor.EditorConstants;
import model.MediaItem;

import com.garrebex.quickpicgallery.ActiivitiesClass.PhotoEditingClass;
import com.garrebex.quickpicgallery.ActiivitiesClass.ShowImageActivity;
import com.garrebex.quickpicgallery.ModelUtils.AppConstants;
import com.garrebex.quickpicgallery.ModelUtils.DialogUtils;
import com.garrebex.quickpicgallery.ModelUtils.GalleryDatabase;
import com.garrebex.quickpicgallery.ModelUtils.GalleryUtils;
import com.garrebex.quickpicgallery.ModelUtils.PrefsUtils;
import com.garrebex.quickpicgallery.ModelUtils.RandomStringGenerator;
import com.garrebex.quickpicgallery.R;
import com.garrebex.quickpicgallery.viewInternal.SquareImageView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Holds the grid, the running action mode, and the fields that the popup-menu actions, the dialogs
 * and the background tasks pass between each other.
 */
public class FavouriteFragment extends Fragment {
    private GridView gridView;
    LinearLayout noMediaView;
    private View rootView;
    private Activity activity;
    /**
     * Chooses which task showCopyMoveDialog starts once a folder is picked: true runs CopyTask and
     * false runs MoveTask. The popup menu sets it just before it opens the dialog.
     */
    private boolean copyMode = true;
    private boolean actionModeActive;
    /**
     * The running selection mode, or null when there is none. GridAdapter.getView reads
     * checkedStates only while this is non-null, and each task ends the mode through it once its
     * work is done.
     */
    private ActionMode actionMode;
    private GridAdapter adapter;
    /**
     * Destination folder that CopyTask and MoveTask read in the background. showCopyMoveDialog
     * assigns it before it starts either task.
     */
    private String targetPath;
    /**
     * Static, so it is shared by every instance of this fragment. It is set by
     * startActivity(Intent) and consumed by onResume().
     */
    private static boolean fromIntent;
    /**
     * Formats the date taken in the Detail dialog. Locale.ENGLISH keeps the month names and the
     * AM/PM marker in English whatever language the device uses.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
    PopupMenu popupMenu;
    /**
     * File of the item at selectedIndex, set by the Detail, SetAs and Rename actions. The rename
     * confirm listener reads it later, when the user taps confirm, to take the original extension.
     */
    File currentFile;
    /**
     * Index into favoriteSelection that every single-item popup action works on.
     * onItemCheckedStateChanged keeps it up to date.
     */
    int selectedIndex;
    /**
     * Menu of the popup built on the last icon_menu tap. The select_all handler reads its title to
     * decide whether to check or uncheck every item.
     */
    Menu actionMenu;
    boolean longPressPending = false;

    /**
     * Finds the grid and the empty view, sets the column count from the "gridColumn" preference
     * and the current orientation, and turns on modal multi-choice. The adapter created at the end
     * is not attached to the grid; LoadTask and refreshGrid attach adapters of their own.
     */
    private void initViews(View rootView) {
        gridView = rootView.findViewById(R.id.gvFavourite);
        noMediaView = rootView.findViewById(R.id.rlNoMedia);
        int currentOrientation = getResources().getConfiguration().orientation;
        int i = 0;
        // Maps the stored option text to an internal code: 4 for the list, and 2, 1 and 3 for the
        // two-, three- and four-column choices. Any other text leaves i at 0, so the grid keeps
        // the column count set in its layout.
        String gridViewMode = PrefsUtils.getPref(getActivity(), "gridColumn");
        switch (gridViewMode) {
            case "1(List)":
                i=4;
                break;
            case "2 in portrait(4 in landscape)":
                i=2 ;
                break;
            case "3 in portrait(5 in landscape)":
                i= 1;
                break;
            case "4 in portrait(6 in landscape)":
                i= 3;
                break;
        }
       if (i!=0) {

           // For example, "3 in portrait(5 in landscape)" gives i = 1, which means 3 columns in
           // portrait and 5 in landscape. The list option gives one column in both orientations.
           switch (i) {
               case 1:
                   if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                       gridView.setNumColumns(3);
                   } else {
                       gridView.setNumColumns(5);
                   }
                   break;
               case 2:
                   if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                       gridView.setNumColumns(2);
                   } else {
                       gridView.setNumColumns(4);
                   }
                   break;
               case 3:
                   if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                       gridView.setNumColumns(4);
                   } else {
                       gridView.setNumColumns(6);
                   }
                   break;
               case 4:
                   gridView.setNumColumns(1);
                   break;
           }

       }



        // Modal multi-choice lets a long press start an action mode with checkable cells. No
        // listener is set here; LoadTask installs the real one after the data has loaded.
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(null);
        gridView.setTextFilterEnabled(true);

        adapter = new GridAdapter(activity);
    }


    private void onFilesChanged() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // After startActivity(Intent) has set fromIntent, the next onResume() reuses the in-memory favoriteSelection
        // instead of reloading it from the database. It only shows the empty view or refreshes the
        // grid. The flag is then cleared, so any later onResume() reloads.
        if (!fromIntent) {
            new LoadTask().execute();
        } else {
            if (AppConstants.favoriteSelection.size() <= 0) {
                noMediaView.setVisibility(View.VISIBLE);
            } else {
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
        fromIntent = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView has to be assigned first, because initViews and loadNativeAd both look up their
        // views in it.
        rootView = inflater.inflate(R.layout.layout_fragment_favourite, container, false);
        activity = getActivity();
        new GalleryDatabase(activity);

        initViews(rootView);
        loadNativeAd();
        // Starts the first load. The lifecycle then calls onResume, which starts another LoadTask
        // unless fromIntent is set.
        new LoadTask().execute();
        return rootView;
    }



    /**
     * Sets fromIntent before passing the intent on, so the following onResume() skips the database
     * reload.
     */
    @Override
    public void startActivity(Intent intent) {
        Log.i("Gallery", "Fire Intent");
        fromIntent = true;
        super.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * call for copy/move dialog
     */
    public void showCopyMoveDialog() {

        // Builds a non-cancelable dialog that lists AppConstants.albums. Picking an album or
        // creating a folder sets targetPath and then starts CopyTask or MoveTask according to
        // copyMode. Those tasks act on whatever checkedStates holds at the moment they run.
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.layout_copy_move);
        dialog.setCancelable(false);

        if (copyMode)
            ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Copy To");
        else
            ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Move To");

        (dialog.findViewById(R.id.txtDialogCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismissDialogSafely(dialog);
            }
        });

        ListView listView = dialog.findViewById(R.id.listViewFolder);
        listView.setAdapter(new FolderAdapter(activity, AppConstants.albums));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogUtils.dismissDialogSafely(dialog);
                // The destination is the folder that contains the album's stored path: a stored
                // path a/b/c sends the files into a/b.
                targetPath = new File(AppConstants.albums.get(position).getPath()).getParent();

                if (copyMode)
                    new CopyTask().execute();
                else new MoveTask().execute();

            }
        });

        dialog.findViewById(R.id.txtDialogCreateNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismissDialogSafely(dialog);
                final Dialog createFolderDialog = new Dialog(activity, R.style.CustomDialog);
                createFolderDialog.setContentView(R.layout.create_new_folder_dialog);
                final EditText editText = createFolderDialog.findViewById(R.id.txtNewAlbum);
                createFolderDialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissDialogSafely(createFolderDialog);
                    }
                });

                createFolderDialog.findViewById(R.id.txtDialogConfirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String newAlbumName = editText.getText().toString();
                        // An empty name keeps the dialog open, focuses the field and shows an
                        // error on it; no folder is created.
                        if (newAlbumName.isEmpty()) {
                            editText.requestFocus();
                            editText.setError("ImageAlbum name can not be empty!");
                        } else {
                            // The folder is made directly under
                            // GalleryUtils.getGalleryDirectory(). An existing folder with the same
                            // name is reused as the target, not replaced.
                            File newAlbumDir = new File(GalleryUtils.getGalleryDirectory(), newAlbumName);
                            if (!newAlbumDir.exists()) {
                                newAlbumDir.mkdir();
                            }
                            targetPath = newAlbumDir.getAbsolutePath();
                            DialogUtils.dismissDialogSafely(createFolderDialog);
                            if (copyMode)
                                new CopyTask().execute();
                            else new MoveTask().execute();
                        }
                    }
                });
                createFolderDialog.show();

            }
        });

        dialog.show();
    }

    public void loadNativeAd() {
        // Looks up native_ad_container in rootView, so it can only be called after onCreateView
        // has inflated the layout.
        GalleryUtils.loadBannerAd(getActivity(),((LinearLayout)rootView.findViewById(R.id.native_ad_container)));
    }






    public void refreshGrid() {
        // Calls GalleryUtils.sortGeneral, then swaps in a new adapter so the grid rebuilds every
        // cell from AppConstants.favoriteSelection. The new adapter has no checkedStates until an
        // action mode starts.
        GalleryUtils.sortGeneral(getActivity());
        adapter = new GridAdapter(getActivity());
        gridView.setAdapter(adapter);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            gridView.invalidateViews();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Repeats the column choice from initViews for the new orientation, here using codes 0 to
        // 3 in option order. Unknown text leaves i at -1, which matches no case, so the column
        // count stays as it was.
        int currentOrientation = getResources().getConfiguration().orientation;
        int i = -1;
        String gridViewMode = PrefsUtils.getPref(getActivity(), "gridColumn");
        switch (gridViewMode) {
            case "1(List)":
                i=0;
                break;
            case "2 in portrait(4 in landscape)":
                i=1 ;
                break;
            case "3 in portrait(5 in landscape)":
                i= 2;
                break;
            case "4 in portrait(6 in landscape)":
                i= 3;
                break;
        }


        // For example, with "4 in portrait(6 in landscape)" a turn to landscape gives 6 columns
        // and a turn back to portrait gives 4. The list option stays at one column either way.
        switch (i) {
            case 0:
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(1);
                } else {
                    gridView.setNumColumns(1);
                }
                break;
            case 1:
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(2);
                } else {
                    gridView.setNumColumns(4);
                }
                break;
            case 2:
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(3);
                } else {
                    gridView.setNumColumns(5);
                }
                break;
            case 3:
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(4);
                } else {
                    gridView.setNumColumns(6);
                }
                break;

        }
    }

    /**
     * Copies each checked favourite into targetPath under its own file name and asks the media
     * scanner to index the copy. The favourites list and the database are not changed. failed is
     * set by any copy that reports failure or by an exception, and it picks the toast text.
     */
    private class CopyTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is shown on the main thread before the background work starts
            // and cannot be cancelled, so the selection cannot change while the files are copied.
            // onPostExecute dismisses it.
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // checkedStates lines up with favoriteSelection by index because initSelection
                // sized the array from that list when the action mode began.
                for (int i = adapter.checkedStates.length - 1; i >= 0; i--) {
                    if (adapter.checkedStates[i]) {
                        File currentFile = new File(AppConstants.favoriteSelection.get(i).getPath());
                        File targetFile = new File(targetPath, currentFile.getName());
                        boolean copied = GalleryUtils.copyFile(currentFile.getAbsolutePath(), targetFile.getAbsolutePath());
                        if (copied) {
                            if (targetFile.exists()) {
                                // Only a copy that exists on disk is scanned, so that it shows up
                                // in media queries.
                                GalleryUtils.scanMediaFile(activity, targetFile);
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogUtils.dismissDialogSafely(progressDialog);
            // Finishing the action mode runs onDestroyActionMode, which clears checkedStates and
            // the selection. This happens only after the background loop has finished reading
            // them.
            if (actionMode != null) {
                actionMode.finish();
            }
            Toast.makeText(activity, failed ? "Copy failed" : "Copy successful", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves checked favourites into targetPath by copying, scanning, deleting the source and
     * dropping its favourite record. Moved items are collected in removed, so the shared list
     * changes only on the main thread. helper is opened in onPreExecute, used in the background
     * and closed in onPostExecute.
     */
    private class MoveTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        GalleryDatabase helper;
        ArrayList<MediaItem> removed = new ArrayList<>();
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            helper = new GalleryDatabase(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The source is deleted only after copyFile reports success and the target file
                // exists. The favourite record and the list entry (in onPostExecute, as in
                // DeleteTask) are dropped only if that delete succeeds, so a failed delete leaves
                // both files and the favourite in place.
                for (int i = adapter.checkedStates.length - 1; i >= 0; i--) {
                    if (adapter.checkedStates[i]) {
                        File currentFile = new File(AppConstants.favoriteSelection.get(i).getPath());
                        File targetFile = new File(targetPath, currentFile.getName());
                        boolean copied = GalleryUtils.copyFile(currentFile.getAbsolutePath(), targetFile.getAbsolutePath());
                        if (copied) {
                            if (targetFile.exists()) {
                                GalleryUtils.scanMediaFile(activity, targetFile);
                                boolean deleted = GalleryUtils.deleteMediaFile(activity, AppConstants.favoriteSelection.get(i));
                                if (deleted) {
                                    helper.removeFavorite(AppConstants.favoriteSelection.get(i).getId());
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The list is shortened before the action mode ends, so onDestroyActionMode then
            // clears an array that is still sized to the old list.
            AppConstants.favoriteSelection.removeAll(removed);
            helper.close();
            DialogUtils.dismissDialogSafely(progressDialog);
            if (actionMode != null) {
                actionMode.finish();
            }
            Toast.makeText(activity, failed ? "Move failed" : "Move successful", Toast.LENGTH_SHORT).show();
            onFilesChanged();
        }
    }

    /**
     * Builds a URI for each checked favourite and hands the whole list to
     * GalleryUtils.shareImages. An item whose lookup throws is skipped; nothing counts as a
     * failure here, and no toast is shown.
     */
    private class ShareTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        ArrayList uris = new ArrayList();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
            uris.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            int i = 0;
            while (i < adapter.checkedStates.length) {
                try {
                    if (adapter.checkedStates[i]) {
                        File file = new File(AppConstants.favoriteSelection.get(i).getPath());
                        try {
                            // The authority is the package name plus ".provider". When that
                            // provider cannot map the file, getUriForFile throws and a plain file
                            // URI is used instead.
                            uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file));
                        } catch (Exception e) {
                            e.printStackTrace();
                            uris.add(Uri.fromFile(file));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i++;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogUtils.dismissDialogSafely(progressDialog);
            if (actionMode != null) {
                actionMode.finish();
            }
            // Sharing starts on the main thread, after the action mode has been finished and the
            // progress dialog closed.
            GalleryUtils.shareImages(activity, uris);
        }
    }

    /**
     * Deletes each checked favourite's file through GalleryUtils.deleteMediaFile and, for each
     * success, removes its favourite record. failed is set by any delete that returns false and by
     * any exception.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        GalleryDatabase helper;
        ArrayList<MediaItem> removed = new ArrayList<>();
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            helper = new GalleryDatabase(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The deleted items are taken out of favoriteSelection in onPostExecute, on the
                // main thread that the grid reads it on, so every index still matches
                // checkedStates here.
                for (int i = adapter.checkedStates.length - 1; i >= 0; i--) {
                    if (adapter.checkedStates[i]) {
                        boolean deleted = GalleryUtils.deleteMediaFile(activity, AppConstants.favoriteSelection.get(i));
                        if (deleted) {
                            helper.removeFavorite(AppConstants.favoriteSelection.get(i).getId());
                            removed.add(AppConstants.favoriteSelection.get(i));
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
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            AppConstants.favoriteSelection.removeAll(removed);
            helper.close();
            DialogUtils.dismissDialogSafely(progressDialog);
            if (actionMode != null) {
                actionMode.finish();
            }
            try {
                DialogUtils.dismissDialogSafely(progressDialog);
                // If the shortened list is empty, the no-media view is shown; otherwise the
                // existing adapter redraws the grid from it.
                if (AppConstants.favoriteSelection.size() <= 0) {
                    noMediaView.setVisibility(View.VISIBLE);
                } else {
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                Toast.makeText(getActivity(), failed ? "Delete failed" : "Delete successful", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns checked favourites into hidden items. Each one is copied beside the original under a
     * random name, the original is deleted, and the copy is recorded through helper.addHidden. The
     * list is updated and the grid redrawn in onPostExecute.
     */
    private class PrivateTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        GalleryDatabase helper;
        ArrayList<MediaItem> removed = new ArrayList<>();
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            helper = new GalleryDatabase(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The copy goes into the same folder under a 30-character random name. Once that
                // copy exists and the original is deleted, the item is recorded as hidden with the
                // new path before its favourite record is removed (and, in onPostExecute, its list
                // entry); if the original stays, the copy is deleted again.
                for (int i = adapter.checkedStates.length - 1; i >= 0; i--) {
                    if (adapter.checkedStates[i]) {
                        File imageFile = new File(AppConstants.favoriteSelection.get(i).getPath());
                        // The new name has no extension; it is only the 30 random characters from
                        // RandomStringGenerator.
                        File newFile = new File(imageFile.getParent() + File.separator +
                                new RandomStringGenerator(30).generate());
                        boolean copied = GalleryUtils.copyFile(imageFile.getAbsolutePath(), newFile.getAbsolutePath());
                        if (copied) {
                            if (newFile.exists()) {
                                if (GalleryUtils.deleteMediaFile(activity, AppConstants.favoriteSelection.get(i))) {
                                    helper.addHidden(AppConstants.favoriteSelection.get(i), newFile.getAbsolutePath());
                                    helper.removeFavorite(AppConstants.favoriteSelection.get(i).getId());
                                    removed.add(AppConstants.favoriteSelection.get(i));
                                } else {
                                    newFile.delete();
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            AppConstants.favoriteSelection.removeAll(removed);
            DialogUtils.dismissDialogSafely(progressDialog);
            helper.close();
            if (actionMode != null) {
                actionMode.finish();
            }

            Toast.makeText(activity, failed ? "Adding to private failed" : "Added to private", Toast.LENGTH_SHORT).show();
            // Redraws the grid from the shortened list once the action mode has ended and the
            // overlays are cleared.
            adapter.notifyDataSetChanged();
            onFilesChanged();
        }
    }

    /**
     * Reloads the favourites from GalleryDatabase and rebuilds the grid's adapter and listeners.
     * It runs from onCreateView, and from onResume unless fromIntent is set.
     */
    private class LoadTask extends AsyncTask<Void, Void, Void> {

        GalleryDatabase helper;
        ArrayList<MediaItem> favorites;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The helper is created on the main thread before the background read and closed in
            // onPostExecute after it.
            helper = new GalleryDatabase(activity);


        }


        @Override
        protected Void doInBackground(Void... params) {
            // The favourites are read off the main thread. The shared list is replaced and sorted
            // in onPostExecute, on the main thread that the grid reads it on, just before the grid
            // adapter is rebuilt.
            favorites = helper.getFavorites();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            helper.close();
            // The shared list is replaced, not merged, so any earlier selection indices no longer
            // apply. A null result falls through to the else branch, which installs an empty list.
            AppConstants.favoriteSelection = favorites;


            if (AppConstants.favoriteSelection != null) {
                GalleryUtils.sortGeneral(activity);
            }
            if (AppConstants.favoriteSelection != null) {
                noMediaView.setVisibility(AppConstants.favoriteSelection.isEmpty() ? View.VISIBLE : View.GONE);
                // Each load starts with a new adapter that has no checkedStates. getView reads
                // them only while actionMode is non-null, and onCreateActionMode allocates them.
                adapter = null;
                adapter = new GridAdapter(activity);
                adapter.notifyDataSetChanged();
                gridView.setAdapter(adapter);
                // A tap opens the item, unless the "flag" preference is "1"; in that case the tap
                // is turned into a long press.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
if (PrefsUtils.getPref(activity, "flag").equals("1")) {
    // trigger the grid's hidden long-press handling to start selection mode; the touch mode is
    // left at rest (-1), as after a long press
    try {
        Method method = AbsListView.class.getDeclaredMethod("performLongPress", View.class, int.class, long.class);
        method.setAccessible(true);
        // adapter.getItem returns the position, so the position is passed both as the position and
        // as the id argument.
        method.invoke(gridView, view, position, adapter.getItem(position));
        Field mTouchMode = AbsListView.class.getDeclaredField("mTouchMode");
        mTouchMode.setAccessible(true);
        mTouchMode.setInt(gridView, -1);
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
    // The preference goes back to "0" whether the reflective call worked or not, so only one tap
    // is converted.
    PrefsUtils.putPref(activity, "flag", "0");
} else
{
                        // Images open ShowImageActivity with the position and fromFavouriteKey set
                        // to 1. Videos play at once when "PlayVideoImd" is "1"; otherwise they
                        // open ShowImageActivity with only the position.
                        // FavouriteFragment.this.startActivity sets fromIntent, so returning does
                        // not reload.
                        if (AppConstants.favoriteSelection.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                            Intent next = new Intent(activity, ShowImageActivity.class);
                            next.putExtra(AppConstants.positionKey, position);
                            next.putExtra(AppConstants.fromFavouriteKey, 1);
                            FavouriteFragment.this.startActivity(next);
                        } else if (AppConstants.favoriteSelection.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                            if (PrefsUtils.getPref(activity, "PlayVideoImd").equals("1")) {
                                GalleryUtils.playVideo(activity, AppConstants.favoriteSelection.get(position).getPath());
                            } else {
                                Intent next = new Intent(activity, ShowImageActivity.class);
                                next.putExtra(AppConstants.positionKey, position);
                                FavouriteFragment.this.startActivity(next);
                            }
                        }
                    }
}

                });

                gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                    @Override
                    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                        // The title counts the grid's own checked items, giving for example "3
                        // Selected".
                        mode.setTitle("" + gridView.getCheckedItemCount() + " Selected");
                        // Copies the grid's state into checkedStates and selectedItems. For
                        // example, checking 2 and then 5 gives selectedIndex 5; unchecking 5 then
                        // gives selectedItems.keyAt(0), which is 2.
                        adapter.setItemChecked(position, checked);
                        // Records the position checked last, or on uncheck one still checked.
                        // Detail, SetAs, Edit_item and Rename all act on this one index.
                        selectedIndex = checked || adapter.selectedItems.size() == 0 ? position : adapter.selectedItems.keyAt(0);

                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        // icon_menu opens a popup with further actions. menu_delete and menu_share
                        // start their tasks straight away on the current checked set.
                        switch (item.getItemId()) {
                            case R.id.icon_menu:
                                // The popup is anchored to the action mode's icon_menu view, which
                                // is looked up in the activity's window.
                                View menuItemView = activity.findViewById(R.id.icon_menu);
                                popupMenu = new PopupMenu(getActivity(), menuItemView);
popupMenu.inflate(R.menu.list_selection_menu);
                                actionMenu = popupMenu.getMenu();
                                int count =adapter.getCount();
                                int selected =adapter.selectedItems.size();
                                actionMenu = popupMenu.getMenu();
                                // select_all's title shows what the next tap will do. With 3 of 5
                                // items checked it reads "Select All"; with 5 of 5 it reads
                                // "DeSelect".
                                if (selected<count)
                                {actionMenu.findItem(R.id.select_all).setTitle("Select All");
                                }else if (selected==count)
                                {
                                    actionMenu.findItem(R.id.select_all).setTitle("DeSelect");
                                }

                                // Detail, SetAs, Edit and Rename all act on a single index, so
                                // they are hidden once more than one item is checked.
                                if (gridView.getCheckedItemCount() > 1){
                                    actionMenu.findItem(R.id.Edit_item).setVisible(false);
                                    actionMenu.findItem(R.id.Detail).setVisible(false);
                                    actionMenu.findItem(R.id.Rename).setVisible(false);
                                    actionMenu.findItem(R.id.SetAs).setVisible(false);
                                }
                                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item)
                                    {
                                        switch (item.getItemId())
                                    {
                                        case R.id.select_all:
                                            if (actionMenu.findItem(R.id.select_all).getTitle() != "DeSelect") {
                                                // Each grid.setItemChecked call makes the grid run
                                                // onItemCheckedStateChanged, which keeps
                                                // selectedItems, the title and selectedIndex in step
                                                // with the array set here.
                                                for (int i = 0; i < adapter.checkedStates.length; i++) {
                                                    adapter.checkedStates[i] = true;
                                                    gridView.setItemChecked(i, true);
                                                }
                                            } else {
                                                for (int i = 0; i < adapter.checkedStates.length; i++) {
                                                    adapter.checkedStates[i] = false;
                                                    gridView.setItemChecked(i, false);
                                                }
                                            }
                                            break;
                                        case R.id.Add_to_private:
                                            new PrivateTask().execute();
                                            break;
                                        case R.id.Detail:

                                            final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
                                            dialog.setContentView(R.layout.image_detail_dialog);
                                            try {

                                                // Fills the dialog from the item at selectedIndex.
                                                // getDateTaken is passed to Date as milliseconds
                                                // since the epoch. If reading fails, the error is
                                                // printed and the dialog still opens with whatever
                                                // was filled in.
                                                currentFile = new File(AppConstants.favoriteSelection.get(selectedIndex).getPath());

                                                ((TextView) dialog.findViewById(R.id.txtTitle)).setText(currentFile.getName());
                                                ((TextView) dialog.findViewById(R.id.txtTime)).setText(dateFormat.format(new Date(AppConstants.favoriteSelection.get(selectedIndex).getDateTaken())));
                                                ((TextView) dialog.findViewById(R.id.txtSize)).setText(GalleryUtils.formatFileSize(currentFile.length()));
                                                ((TextView) dialog.findViewById(R.id.txtPath)).setText(currentFile.getAbsolutePath());

                                                // Videos hide the width and height rows. For images,
                                                // inJustDecodeBounds reads only the file header, so
                                                // outWidth and outHeight are filled without decoding
                                                // any pixels.
                                                if (AppConstants.favoriteSelection.get(selectedIndex).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                                                    dialog.findViewById(R.id.rlWidth).setVisibility(View.GONE);
                                                    dialog.findViewById(R.id.rlHeight).setVisibility(View.GONE);
                                                } else {
                                                    BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                                                    bmpFactoryOptions.inJustDecodeBounds = true;
                                                    BitmapFactory.decodeFile(AppConstants.favoriteSelection.get(selectedIndex).getPath(), bmpFactoryOptions);
                                                    ((TextView) dialog.findViewById(R.id.txtWidth)).setText("" + bmpFactoryOptions.outWidth);
                                                    ((TextView) dialog.findViewById(R.id.txtHeight)).setText("" + bmpFactoryOptions.outHeight);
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
                                            break;
                                        case R.id.SetAs:

                                            try {
                                                currentFile = new File(AppConstants.favoriteSelection.get(selectedIndex).getPath());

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
                                        case R.id.Edit_item:
                                            // Only non-video items open PhotoEditingClass, which
                                            // gets the file path under EditorConstants.IMAGE_PATH;
                                            // a video gets a toast instead.
                                            if (AppConstants.favoriteSelection.get(selectedIndex).getMediaType() != MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ) {

                                                Intent intent1 = new Intent(getActivity(), PhotoEditingClass.class);
                                                intent1.putExtra(EditorConstants.IMAGE_PATH, AppConstants.favoriteSelection.get(selectedIndex).getPath());
                                                FavouriteFragment.this.startActivity(intent1);
                                            } else {
                                                Toast.makeText(getActivity(),"video can not edit",Toast.LENGTH_SHORT).show();
                                            }

                                            break;
                                        case R.id.copy_item:
                                            // copyMode is set before showCopyMoveDialog because
                                            // the dialog's listeners read it only later, when a
                                            // folder is chosen.
                                            copyMode = true;
                                            showCopyMoveDialog();
                                            break;
                                        case R.id.Move_item:
                                            copyMode = false;
                                            showCopyMoveDialog();
                                            break;
                                        case R.id.Rename:
                                            final Dialog d = new Dialog(getActivity(), R.style.CustomDialog);
                                            d.setContentView(R.layout.dialog_for_rename);

                                            final TextView txtDialogCancel = (TextView) d.findViewById(R.id.txtDialogCancel);
                                            final TextView txtDialogConfirm = (TextView) d.findViewById(R.id.txtDialogConfirm);
                                            final EditText txtRename = (EditText) d.findViewById(R.id.txtRename);
                                            try {
                                                currentFile = new File(AppConstants.favoriteSelection.get(selectedIndex).getPath());
                                                // Shows the name without its extension. For
                                                // "photo.jpg" the field shows "photo". A name with
                                                // no dot is shown whole.
                                                int dot = currentFile.getName().lastIndexOf(".");
                                                String text = currentFile.getName().substring(0, dot >= 0 ? dot : currentFile.getName().length());
                                                txtRename.setText(text);
                                                txtRename.setSelection(text.length());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            txtDialogCancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    DialogUtils.dismissDialogSafely(d);
                                                }
                                            });
                                            txtDialogConfirm.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {

                                                        String newName = txtRename.getText().toString();
                                                        if (newName.isEmpty()) {
                                                            txtRename.requestFocus();
                                                            txtRename.setError("Image name can not be empty!");
                                                        } else {
                                                            // The original extension, taken from the last dot,
                                                            // is appended to what the user typed. Typing "trip"
                                                            // for "photo.jpg" asks for "trip.jpg"; a name with no
                                                            // dot gets none. A null result leaves the dialog open
                                                            // with a toast. Otherwise the returned path is stored
                                                            // as the item's key.
                                                            int dot = currentFile.getName().lastIndexOf(".");
                                                            String path = GalleryUtils.renameMediaFile(getActivity(), AppConstants.favoriteSelection.get(selectedIndex), newName +
                                                                    currentFile.getName().substring(dot >= 0 ? dot : currentFile.getName().length(), currentFile.getName().length()));
                                                            if (path != null) {
                                                                AppConstants.favoriteSelection.get(selectedIndex).setPath(path);
                                                                DialogUtils.dismissDialogSafely(d);
                                                            } else
                                                                Toast.makeText(getActivity(), "Try different name", Toast.LENGTH_SHORT).show();

                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });

                                            d.show();
                                            break;
                                    }

                                        // Returning false reports that this listener did not
                                        // consume the popup click.
                                        return false;
                                    }
                                });
                                popupMenu.show();

                                break;
                            case R.id.menu_delete:
                                new DeleteTask().execute();
                                break;
                            case R.id.menu_share:
                                new ShareTask().execute();
                                break;
                        }
                        // The action mode is not finished here; the tasks end it in their
                        // onPostExecute.
                        return false;
                    }

                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        // Saving the mode lets the tasks finish it and lets getView show the
                        // selection overlays. initSelection sizes checkedStates to the list as it
                        // is now, so positions match that list until it changes.
                        actionMode = mode;
                        actionModeActive = true;
                        adapter.initSelection();
                        mode.getMenuInflater().inflate(R.menu.select_options, menu);
                        return true;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        // Resets every flag and the sparse selection so the overlays disappear.
                        // actionMode then becomes null, after which getView stops reading
                        // checkedStates.
                        for (int i = 0; i < adapter.checkedStates.length; i++) {
                            adapter.checkedStates[i] = false;
                        }adapter.clearSelection();

                        actionMode = null;

                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        // Returning false tells the framework that the menu was not changed.
                        return false;
                    }
                });
            } else {
                noMediaView.setVisibility(View.VISIBLE);
                AppConstants.favoriteSelection = new ArrayList<>();
                AppConstants.favoriteSelection.clear();
            }
        }
    }

    /**
     * Supplies one cell for each entry in AppConstants.favoriteSelection and tracks the selection
     * twice: checkedStates by position for the tasks, and selectedItems for counts and for the
     * first checked index. Both are allocated by initSelection when an action mode starts, so they
     * are null before the first selection.
     */
    private class GridAdapter extends BaseAdapter {
        private SparseBooleanArray selectedItems;
        public boolean[] checkedStates;
        Activity context;

        public GridAdapter(Activity context) {

            this.context = context;
        }

        public void clearSelection() {
            selectedItems.clear();
            notifyDataSetChanged();
        }


        /**
         * Called from onItemCheckedStateChanged. position must be below checkedStates.length,
         * which holds while the list has the size it had at initSelection.
         */
        public void setItemChecked(int position, boolean isChecked) {
            checkedStates[position] = isChecked;
            if (isChecked)
                selectedItems.put(position, isChecked);
            else
                selectedItems.delete(position);
            notifyDataSetChanged();
        }

        public void initSelection() {
            checkedStates = new boolean[AppConstants.favoriteSelection.size()];
            selectedItems = new SparseBooleanArray();
        }


        @Override
        public int getCount() {
            return AppConstants.favoriteSelection.size();
        }

        @Override
        public Object getItem(int i) {
            // getItem and getItemId both return the position itself, not a MediaItem.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder viewHolder;
            // Reuses a recycled cell and its ViewHolder when one is given, and inflates the layout
            // only for new cells.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.album_item_image_adapter, null);
                viewHolder = new ViewHolder();
                viewHolder.thumbnail = (SquareImageView) view.findViewById(R.id.imgView);
                viewHolder.videoIcon = (ImageView) view.findViewById(R.id.imgVideo);
                viewHolder.selectedOverlay = (RelativeLayout) view.findViewById(R.id.llSelected);
                viewHolder.durationText = (TextView) view.findViewById(R.id.txtvideoduration);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            if (AppConstants.favoriteSelection.size() > 0) {

                // The overlay shows only during an action mode. actionMode is tested first so that
                // checkedStates is not read while it may still be null.
                if (actionMode != null && checkedStates[i])
                    viewHolder.selectedOverlay.setVisibility(View.VISIBLE);
                else
                    viewHolder.selectedOverlay.setVisibility(View.GONE);

                if (AppConstants.favoriteSelection.get(i).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    viewHolder.videoIcon.setVisibility(View.VISIBLE);
                    viewHolder.durationText.setVisibility(View.VISIBLE);
                    // Glide loads a frame from the video path as the thumbnail. override(250, 250)
                    // limits the decoded size, and the placeholder shows until the image arrives.
                    RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(AppConstants.favoriteSelection.get(i).getPath());
                    requestBuilder.apply(new RequestOptions().placeholder(R.drawable.placeholder).override(250, 250));
                    requestBuilder.into(viewHolder.thumbnail);
                    viewHolder.durationText.setText(GalleryUtils.formatDuration(AppConstants.favoriteSelection.get(i).getDuration()));
                } else {
                    viewHolder.videoIcon.setVisibility(View.GONE);
                    viewHolder.durationText.setVisibility(View.GONE);
                    RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(AppConstants.favoriteSelection.get(i).getPath());
                    requestBuilder.apply(new RequestOptions().placeholder(R.drawable.placeholder).override(250, 250));
                    requestBuilder.into(viewHolder.thumbnail);
                }
            }
            return view;
        }

        /**
         * Keeps a cell's child views so that getView looks them up only once for each inflated
         * cell.
         */
        public class ViewHolder {
            SquareImageView thumbnail;
            ImageView videoIcon;
            RelativeLayout selectedOverlay;
            TextView durationText;

        }

    }
}
