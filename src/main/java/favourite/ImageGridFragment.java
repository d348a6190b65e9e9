/*
 * Shows the image entries of the shared media list in a grid and lets the user select several of
 * them to delete, share, copy, move, hide, rename, edit, inspect or set as. LoadImagesTask fills
 * AppConstants.favoriteSelection off the UI thread, then builds ImageAdapter and installs the tap
 * and multi-choice listeners. onCreateActionMode must run initSelection before any selection
 * change writes the adapter's flag array. Each background task walks that flag array, works on the
 * favoriteSelection entries at the same indexes, and then, back on the UI thread, removes what it
 * finished, ends the action mode and shows a toast. The column count comes from the "gridColumn"
 * preference and the orientation, and is set in three places.
 */
package favourite;

import android.app.Dialog;
import android.content.Context;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.ui.FolderAdapter;

import com.garrebex.quickpicgallery.ActiivitiesClass.PhotoEditingClass;
import com.garrebex.quickpicgallery.ActiivitiesClass.ShowImageActivity;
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
 * Grid of the images. Every adapter position is an index into
 * AppConstants.favoriteSelection, and the adapter's checkedStates array uses the same indexes.
 * Anything that reorders or shrinks that list must keep the two in step.
 */
public class ImageGridFragment extends Fragment {

    /**
     * The one grid on this screen. Its checked positions are mirrored into
     * imageAdapter.checkedStates by onItemCheckedStateChanged, so the grid and the flag array
     * agree while an action mode runs.
     */
    private GridView gridView;
    /**
     * Stays null until LoadImagesTask's onPostExecute finds at least one image. onResume skips its
     * refresh while this is null, but the tasks and refreshGallery dereference it directly.
     */
    private ImageGridFragment.ImageAdapter imageAdapter;
    /**
     * The host activity, taken in onCreateView before anything else reads preferences, builds
     * dialogs or opens the database.
     */
    private Context context;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode. getView draws the
     * selection overlay only while it is set, and each task finishes it once its work is done.
     */
    private ActionMode actionMode;
    private boolean inActionMode;
    /**
     * Index of the first checked item, found when the popup menu is built. Edit, Rename, Detail
     * and SetAs all act on this one entry.
     */
    int selectedPosition;
    /**
     * File of the entry at selectedPosition, set by Rename, Detail and SetAs. The rename confirm
     * handler reads its extension from this field.
     */
    File selectedFile;
    /**
     * English month name, two-digit day, four-digit year and 12-hour time with an AM/PM marker;
     * used only for the date taken in the Detail dialog.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
    /**
     * Chooses what a folder picked in showCopyMoveDialog starts: CopyImagesTask when true,
     * MoveImagesTask when false. The popup's copy and move items set it just before opening the
     * dialog.
     */
    private boolean copyMode = true;
    /**
     * Destination directory for copy and move. It is set on the UI thread before the task starts,
     * and the background loop reads it.
     */
    private String targetFolder;
    PopupMenu popupMenu;
    /**
     * Holds the popup's menu so the popup's click listener can read back the select_all title
     * chosen when the popup was built.
     */
    Menu menu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold a GridView with id gvImage, which setupGridView looks up.
        final View view = inflater.inflate(R.layout.layout_fragment_image, container, false);
        // Must be set before setupGridView, which reads the column preference through this
        // context.
        context = getActivity();

        // The grid is configured first. The adapter and listeners are attached later, when loading
        // finishes.
        setupGridView(view);

        // Loading runs asynchronously, so this view returns with an empty grid that LoadImagesTask
        // fills in.
        new LoadImagesTask().execute();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Maps the "gridColumn" preference text to a code, then to a column count. These codes differ
     * from the ones in onResume() and onConfigurationChanged, but each label gets the same columns: "3 in
     * portrait(5 in landscape)" gives 3 or 5. An unknown label leaves the code at 0, so the
     * layout's own column count stays.
     */
    private void setupGridView(View view) {
        gridView = (GridView) view.findViewById(R.id.gvImage);

        int orientation = getResources().getConfiguration().orientation;
        String gridViewMode = PrefsUtils.getPref(context, "gridColumn");
        // 0 matches no case in the next switch. For example, a label not in this list leaves
        // setNumColumns uncalled.
        int columnCode = 0;
        switch (gridViewMode) {
            case "3 in portrait(5 in landscape)":
                columnCode = 1;
                break;
            case "2 in portrait(4 in landscape)":
                columnCode = 2;
                break;
            case "4 in portrait(6 in landscape)":
                columnCode = 3;
                break;
            case "1(List)":
                columnCode = 4;
                break;
        }

        switch (columnCode) {
            case 4:
                gridView.setNumColumns(1);
                break;
            case 3:
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(4);
                } else {
                    gridView.setNumColumns(6);
                }
                break;
            case 2:
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(2);
                } else {
                    gridView.setNumColumns(4);
                }
                break;
            case 1:
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(3);
                } else {
                    gridView.setNumColumns(5);
                }
                break;
        }
        // In this mode a long press starts an action mode and later taps toggle items. The real
        // listener replaces the null one only after images are loaded.
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(null);
        // Text filtering is switched on for the grid, but ImageAdapter does not implement
        // Filterable.
        gridView.setTextFilterEnabled(true);
    }

    /**
     * Used after delete, move and hide. Closes the host screen once no image is left to
     * show.
     */
    private void finishIfNoImages() {
        // For example, deleting the last remaining image leaves size 0, and the host activity
        // closes instead of showing an empty grid.
        if (AppConstants.favoriteSelection.size() <= 0) {
            getActivity().finish();
        }
    }

    /**
     * Reapplies the column preference, which may have changed while this screen was hidden, and
     * redraws the grid. It does this only when no selection is active and the adapter exists, so a
     * running action mode keeps its layout.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (actionMode == null) {
            if (imageAdapter != null) {
                int orientation = getResources().getConfiguration().orientation;
                String gridViewMode = PrefsUtils.getPref(context, "gridColumn");
                // -1 matches no case below, so an unknown label keeps the current column count.
                int columnCode = -1;
                switch (gridViewMode) {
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
                }
                switch (columnCode) {
                    case 0:
                        gridView.setNumColumns(1);
                        break;
                    case 1:
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            gridView.setNumColumns(2);
                        } else {
                            gridView.setNumColumns(4);
                        }
                        break;
                    case 2:
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            gridView.setNumColumns(3);
                        } else {
                            gridView.setNumColumns(5);
                        }
                        break;
                    case 3:
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            gridView.setNumColumns(4);
                        } else {
                            gridView.setNumColumns(6);
                        }
                        break;
                }
                // Redraws the rows from the shared list. This is skipped when the list is empty.
                if (AppConstants.favoriteSelection.size() > 0)
                    imageAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Lets the user pick a destination for the checked items. Picking an album or creating a new
     * folder sets targetFolder and then starts the copy or move task that copyMode selects. The
     * dialog is not cancelable, so only Cancel or a choice closes it.
     */
    public void showCopyMoveDialog() {
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.layout_copy_move);
        dialog.setCancelable(false);

        // The title reflects copyMode as set by the popup item that opened this dialog.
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

        ListView listView = (ListView) dialog.findViewById(R.id.listViewFolder);
        // Albums are loaded on demand when the shared album list is still empty, so the list below
        // has entries to show.
        if (AppConstants.albums.size() <= 0)
            GalleryUtils.loadAlbums(getActivity());
        FolderAdapter folderAdapter = new FolderAdapter(context, AppConstants.albums);
        listView.setAdapter(folderAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogUtils.dismissDialogSafely(dialog);
                // The destination is the parent directory of the album's stored path. For a path
                // "/x/Album/pic.jpg" that is "/x/Album".
                targetFolder = new File(AppConstants.albums.get(position).getPath()).getParent();
                // The dialog is dismissed first, so the task's own progress dialog is the only one
                // on screen.
                if (copyMode)
                    new CopyImagesTask().execute();
                else
                    new MoveImagesTask().execute();
            }
        });

        (dialog.findViewById(R.id.txtDialogCreateNew)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is dismissed before the name dialog opens. The inner dialog variable
                // below shadows this one.
                DialogUtils.dismissDialogSafely(dialog);

                // A second dialog asks for the new folder's name. Cancelling it abandons the whole
                // copy or move.
                final Dialog dialog = new Dialog(context, R.style.CustomDialog);
                dialog.setContentView(R.layout.create_new_folder_dialog);

                final EditText editText = ((EditText) dialog.findViewById(R.id.txtNewAlbum));

                dialog.findViewById(R.id.txtDialogCancel)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtils.dismissDialogSafely(dialog);
                            }
                        });

                dialog.findViewById(R.id.txtDialogConfirm)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String newFolderName = editText.getText().toString();
                                // Only an empty name is rejected. The dialog stays open with an
                                // error on the field.
                                if (newFolderName.isEmpty()) {
                                    editText.requestFocus();
                                    editText.setError("ImageAlbum name can not be empty!");
                                } else {
                                    // The folder is created under the gallery directory. A folder
                                    // that already exists with that name is reused as the target.
                                    File newFile = new File(GalleryUtils.getGalleryDirectory(), newFolderName);
                                    if (!newFile.exists()) {
                                        newFile.mkdir();
                                    }
                                    // An absolute path, unlike the album branch, which takes a
                                    // parent directory.
                                    targetFolder = newFile.getAbsolutePath();
                                    DialogUtils.dismissDialogSafely(dialog);
                                    if (copyMode)
                                        new CopyImagesTask().execute();
                                    else
                                        new MoveImagesTask().execute();
                                }
                            }
                        });
                dialog.show();
            }
        });
        dialog.show();
    }

    /**
     * Re-sorts the shared lists and redraws the grid. imageAdapter must already exist, so this is
     * only usable after LoadImagesTask has found images.
     */
    public void refreshGallery() {
        GalleryUtils.sortGeneral(getActivity());
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Recomputes the column count for the new orientation from the same preference. For example,
     * "2 in portrait(4 in landscape)" after turning to landscape gives 4 columns. Unlike onResume,
     * this runs even while a selection is active.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation is read from the fragment's resources rather than from newConfig.
        int orientation = getResources().getConfiguration().orientation;
        String gridViewMode = PrefsUtils.getPref(context, "gridColumn");
        int columnCode = -1;
        switch (gridViewMode) {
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
        }
        switch (columnCode) {
            case 0:
                gridView.setNumColumns(1);
                break;
            case 1:
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(2);
                } else {
                    gridView.setNumColumns(4);
                }
                break;
            case 2:
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(3);
                } else {
                    gridView.setNumColumns(5);
                }
                break;
            case 3:
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridView.setNumColumns(4);
                } else {
                    gridView.setNumColumns(6);
                }
                break;
        }
    }

    /**
     * Each row reads AppConstants.favoriteSelection directly, so the item count follows that list.
     * Selection is kept twice: checkedStates, an index array read by getView and the tasks, and
     * checkedItems, a sparse set whose size counts checked items. Both are created only by
     * initSelection, so setItemSelected and clearSelection need it to run first, as
     * onCreateActionMode does.
     */
    public class ImageAdapter extends BaseAdapter {
        Context context;
        private SparseBooleanArray checkedItems;
        /**
         * Its length is fixed at the list's size when initSelection runs. If the list shrinks
         * afterwards, the array keeps its old length until the next action mode starts.
         */
        public boolean[] checkedStates;

        public ImageAdapter(Context c) {
            context = c;
        }

        /**
         * Empties only the sparse set. onDestroyActionMode clears the flag array itself just
         * before calling this.
         */
        public void clearSelection() {
            checkedItems.clear();
            notifyDataSetChanged();
        }

        /**
         * Writes both structures, then redraws. For example, checking position 4 sets
         * checkedStates[4] and adds key 4; unchecking it removes the key, so checkedItems.size()
         * counts only checked items.
         */
        public void setItemSelected(int position, boolean state) {
            checkedStates[position] = state;
            if (state) {
                checkedItems.put(position, state);
            } else {
                checkedItems.delete(position);
            }
            notifyDataSetChanged();
        }

        /**
         * Called at the start of every action mode, so any earlier selection is dropped. The array
         * is sized to the list as it is at that moment.
         */
        public void initSelection() {
            checkedStates = new boolean[AppConstants.favoriteSelection.size()];
            checkedItems = new SparseBooleanArray();
        }

        @Override
        public int getCount() {
            return AppConstants.favoriteSelection.size();
        }


        @Override
        public Object getItem(int position) {
            // The item is its own position, boxed. The tap handler passes this value where
            // performLongPress takes an id.
            return position;
        }


        @Override
        public long getItemId(int position) {
            // Ids equal positions, so an id says nothing once the list is reordered.
            return position;
        }

        /**
         * Reuses recycled views through a ViewHolder stored in the view's tag, then fills the row
         * from the entry at this position. It also sets the selection overlay, the video marker
         * and the thumbnail.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                // A new row is inflated only when there is no recycled view. The holder keeps the
                // child views so recycled rows skip the lookups.
                convertView = LayoutInflater.from(context).inflate(R.layout.album_item_image_adapter, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.imgView);
                holder.videoIcon = (ImageView) convertView.findViewById(R.id.imgVideo);
                holder.selectionOverlay = (RelativeLayout) convertView.findViewById(R.id.llSelected);
                holder.durationText = (TextView) convertView.findViewById(R.id.txtvideoduration);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // With an empty list the row is returned unfilled.
            if (AppConstants.favoriteSelection.size() > 0) {
                // checkedStates is read only while actionMode is set, because the array exists
                // only after initSelection.
                if (actionMode != null && checkedStates[position]) {
                    holder.selectionOverlay.setVisibility(View.VISIBLE);
                } else
                    holder.selectionOverlay.setVisibility(View.GONE);
                // Media type 3 is a video
                if (AppConstants.favoriteSelection.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    holder.videoIcon.setVisibility(View.VISIBLE);
                    // Glide loads from the file path. The placeholder shows until the image
                    // arrives, and the 250 by 250 override caps the decoded size.
                    RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(AppConstants.favoriteSelection.get(position).getPath());
                    requestBuilder.apply(new RequestOptions().placeholder(R.drawable.placeholder).override(250, 250));
                    requestBuilder.into(holder.thumbnail);
                    // Video rows also get their duration, formatted by GalleryUtils.
                    holder.durationText.setText(GalleryUtils.formatDuration(AppConstants.favoriteSelection.get(position).getDuration()));
                } else {
                    // A recycled view may have shown a video before, so the image branch hides the
                    // video icon and duration text again.
                    holder.videoIcon.setVisibility(View.GONE);
                    holder.durationText.setVisibility(View.GONE);
                    RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(AppConstants.favoriteSelection.get(position).getPath());
                    requestBuilder.apply(new RequestOptions().placeholder(R.drawable.placeholder).override(250, 250));
                    requestBuilder.into(holder.thumbnail);
                }

            }
            return convertView;
        }

        public class ViewHolder {
            ImageView videoIcon;
            ImageView thumbnail;
            RelativeLayout selectionOverlay;
            TextView durationText;
        }
    }

    /**
     * Clears the list and drops the adapter on the UI thread. It then fills the list in the
     * background from AppConstants.mediaItems, keeping only media type 1, and sorts it.
     */
    private class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is rebuilt from scratch, so running the task again does not add duplicate
            // entries.
            AppConstants.favoriteSelection.clear();
            // Dropping the adapter makes onResume skip its refresh while loading runs.
            imageAdapter = null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // An exception is logged, and the list keeps whatever was added before it.
            try {

                // Media type 1 is an image
                for (MediaItem image : AppConstants.mediaItems) {
                    if (image.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
                        AppConstants.favoriteSelection.add(image);
                }
                // Sorting happens in the background, before the grid ever reads the list.
                GalleryUtils.sortGeneral(getActivity());
            } catch (Exception ex) {
                Log.e("mesage", String.valueOf(ex.getMessage()));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // An empty list only shows a toast. The grid then gets no adapter, no tap handler and
            // no selection listener.
            if (AppConstants.favoriteSelection != null) {
                if (AppConstants.favoriteSelection.size() > 0) {
                    imageAdapter = null;
                    // A fresh adapter is built over the filled list; its selection arrays are not
                    // created until an action mode starts.
                    imageAdapter = new ImageGridFragment.ImageAdapter(getActivity());
                    gridView.setAdapter(imageAdapter);

                    // A tap either starts selection mode or opens the viewer, depending on the
                    // "flag" preference.
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // When the "flag" preference is "1", a plain tap is turned into a long
                            // press so it starts selection mode. performLongPress and mTouchMode
                            // are private AbsListView members reached by reflection; mTouchMode is
                            // left at rest (-1), as after a long press. A failure is only printed,
                            // and the tap then does nothing.
                            if (PrefsUtils.getPref(context, "flag").equalsIgnoreCase("1")) {

                                // Turn the tap into a long press to start selection mode
                                try {
                                    Method method = AbsListView.class.getDeclaredMethod("performLongPress", View.class, int.class, long.class);
                                    method.setAccessible(true);
                                    method.invoke(gridView, view, position, imageAdapter.getItem(position));
                                    Field field = AbsListView.class.getDeclaredField("mTouchMode");
                                    field.setAccessible(true);
                                    field.setInt(gridView, -1);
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
                                // The flag is reset after the attempt, success or not. Only the
                                // first tap after it is set becomes a long press; later taps open
                                // the viewer.
                                PrefsUtils.putPref(context, "flag", "0");

                            } else {

                                // The viewer receives the tapped position, which is an index into
                                // favoriteSelection.
                                Intent intent = new Intent(getActivity(), ShowImageActivity.class);
                                intent.putExtra(AppConstants.positionKey, position);
                                startActivity(intent);
                            }
                        }
                    });

                    // Drives selection: it creates the selection arrays, keeps them in step with
                    // the grid's checked items, runs the chosen action and clears everything when
                    // the mode ends.
                    gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                        @Override
                        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                            // The title shows checked over total. For example, "3 / 20" after
                            // checking three of twenty.
                            mode.setTitle(gridView.getCheckedItemCount() + " / " + gridView.getCount());
                            // This is only safe after onCreateActionMode, which creates the arrays
                            // this call writes.
                            imageAdapter.setItemSelected(position, checked);
                        }

                        @Override
                        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                            // Setting actionMode lets getView draw overlays and lets onResume see
                            // that a selection is active.
                            actionMode = mode;
                            inActionMode = true;
                            // The arrays must exist before the first onItemCheckedStateChanged,
                            // which the framework sends after this method.
                            imageAdapter.initSelection();

                            MenuInflater menuInflater = mode.getMenuInflater();
                            menuInflater.inflate(R.menu.select_options, menu);
                            return true;
                        }

                        @Override
                        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                            // Returning false means the menu was not changed on prepare.
                            return false;
                        }

                        @Override
                        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                            // Delete and share run at once on the checked items. icon_menu opens a
                            // popup with the remaining actions.
                            switch (item.getItemId()) {
                                case R.id.menu_delete:
                                    new DeleteImagesTask().execute();
                                    break;
                                case R.id.menu_share:
                                    new ShareImagesTask().execute();
                                    break;
                                case R.id.icon_menu:
                                    // The popup is anchored to the action item's view, found in
                                    // the host activity by its id.
                                    View menuItemView = getActivity().findViewById(R.id.icon_menu);
                                    popupMenu = new PopupMenu(getActivity(), menuItemView);
                                    popupMenu.inflate(R.menu.list_selection_menu);
                                    menu = popupMenu.getMenu();
                                    // Compares the sparse set's size with the list size. For
                                    // example, 5 of 5 checked gives "DeSelect" and 4 of 5 gives
                                    // "Select All".
                                    int count = imageAdapter.getCount();
                                    int checkedCount = imageAdapter.checkedItems.size();
                                    // Set title
                                    menu = popupMenu.getMenu();
                                    if (checkedCount < count) {
                                        menu.findItem(R.id.select_all).setTitle("Select All");
                                    } else if (checkedCount == count) {
                                        menu.findItem(R.id.select_all).setTitle("DeSelect");
                                    }
                                    // With more than one item checked, the single-item actions are
                                    // hidden, since they would act only on selectedPosition.
                                    if (gridView.getCheckedItemCount() > 1) {

                                        menu.findItem(R.id.Edit_item).setVisible(false);
                                        menu.findItem(R.id.Detail).setVisible(false);
                                        menu.findItem(R.id.Rename).setVisible(false);
                                        menu.findItem(R.id.SetAs).setVisible(false);
                                    }
                                    // Single-item actions work on the checked item
                                    for (int i = 0; i < imageAdapter.checkedStates.length; i++) {
                                        // If no flag is set, selectedPosition keeps its previous
                                        // value.
                                        if (imageAdapter.checkedStates[i]) {
                                            selectedPosition = i;
                                            break;
                                        }
                                    }
                                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem item) {
                                            switch (item.getItemId()) {
                                                case R.id.copy_item:

                                                    // The flag is set before the dialog opens, because
                                                    // the dialog reads it both for its title and when a
                                                    // folder is picked.
                                                    copyMode = true;
                                                    showCopyMoveDialog();
                                                    break;
                                                case R.id.Move_item:
                                                    copyMode = false;
                                                    showCopyMoveDialog();
                                                    break;
                                                case R.id.select_all:
                                                    // The title set when the popup was built decides the
                                                    // direction: "DeSelect" unchecks everything, and
                                                    // anything else checks everything. Both the flag
                                                    // array and the grid's own checked state are written
                                                    // for each index.
                                                    if (menu.findItem(R.id.select_all).getTitle() != "Select All"
                                                            && menu.findItem(R.id.select_all).getTitle() == "DeSelect") {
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
                                                    break;
                                                case R.id.Add_to_private:

                                                    // Hides the checked items; see PrivateMoveTask.
                                                    new PrivateMoveTask().execute();
                                                    break;

                                                case R.id.Edit_item:
                                                    // Videos are refused with a toast; images open in
                                                    // the editor with their path.
                                                    if (AppConstants.favoriteSelection.get(selectedPosition).getMediaType() != MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                                                        Intent intent = new Intent(context, PhotoEditingClass.class);
                                                        intent.putExtra(EditorConstants.IMAGE_PATH, AppConstants.favoriteSelection.get(selectedPosition).getPath());
                                                        startActivity(intent);
                                                    } else {
                                                        Toast.makeText(context, "video can not edit", Toast.LENGTH_SHORT).show();
                                                    }
                                                    break;
                                                case R.id.Rename:
                                                    // Shows the current name without its extension, then
                                                    // renames the file keeping that extension.
                                                    final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
                                                    dialog.setContentView(R.layout.dialog_for_rename);

                                                    final TextView cancel = (TextView) dialog.findViewById(R.id.txtDialogCancel);
                                                    TextView confirm = (TextView) dialog.findViewById(R.id.txtDialogConfirm);
                                                    final EditText txtRename = (EditText) dialog.findViewById(R.id.txtRename);

                                                    try {
                                                        selectedFile = new File(AppConstants.favoriteSelection.get(selectedPosition).getPath());
                                                        // Shows the name without its extension; a name
                                                        // without a dot is shown whole.
                                                        int dot = selectedFile.getName().lastIndexOf(".");
                                                        String filename = selectedFile.getName().substring(0, dot >= 0 ? dot : selectedFile.getName().length());
                                                        txtRename.setText(filename);
                                                        txtRename.setSelection(filename.length());
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    cancel.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            DialogUtils.dismissDialogSafely(dialog);
                                                        }
                                                    });
                                                    confirm.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            try {

                                                                // An empty name keeps the dialog open with an error
                                                                // on the field.
                                                                String newFilename = txtRename.getText().toString();
                                                                if (newFilename.isEmpty()) {
                                                                    txtRename.requestFocus();
                                                                    txtRename.setError("Image name can not be empty!");
                                                                } else {
                                                                    // The original extension, dot included, is appended
                                                                    // again. For example, "photo.jpg" renamed to "trip"
                                                                    // becomes "trip.jpg"; a name without a dot gets none.
                                                                    int dot = selectedFile.getName().lastIndexOf(".");
                                                                    newFilename += selectedFile.getName().substring(dot >= 0 ? dot : selectedFile.getName().length(), selectedFile.getName().length());
                                                                    // GalleryUtils returns the new path, or null when
                                                                    // the rename fails. On success the entry's path is
                                                                    // replaced in place, so the grid and later actions
                                                                    // use the new name; on failure the dialog stays
                                                                    // open.
                                                                    String resultPath = GalleryUtils.renameMediaFile(getActivity(), AppConstants.favoriteSelection.get(selectedPosition), newFilename);
                                                                    if (resultPath != null) {
                                                                        AppConstants.favoriteSelection.get(selectedPosition).setPath(resultPath);
                                                                        DialogUtils.dismissDialogSafely(dialog);
                                                                    } else
                                                                        Toast.makeText(getActivity(), "Try different name", Toast.LENGTH_SHORT).show();
                                                                }
                                                            } catch (Exception e) {
                                                                // A thrown exception is only printed and the dialog
                                                                // stays open.
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                    dialog.show();
                                                    break;

                                                case R.id.Detail:
                                                    // Shows the selected entry's name, date taken, size
                                                    // and path, plus pixel size for images.
                                                    final Dialog dialogDetail = new Dialog(getActivity(), R.style.CustomDialog);
                                                    dialogDetail.setContentView(R.layout.image_detail_dialog);

                                                    final View cancelDetail = dialogDetail.findViewById(R.id.txtDialogClose);

                                                    try {
                                                        // The date taken is passed to Date as milliseconds
                                                        // since the epoch.
                                                        selectedFile = new File(AppConstants.favoriteSelection.get(selectedPosition).getPath());
                                                        ((TextView) dialogDetail.findViewById(R.id.txtTitle)).setText(selectedFile.getName());
                                                        ((TextView) dialogDetail.findViewById(R.id.txtTime)).setText(dateFormat.format(new Date(AppConstants.favoriteSelection.get(selectedPosition).getDateTaken())));
                                                        ((TextView) dialogDetail.findViewById(R.id.txtSize)).setText(GalleryUtils.formatFileSize(selectedFile.length()));
                                                        ((TextView) dialogDetail.findViewById(R.id.txtPath)).setText(selectedFile.getAbsolutePath());

                                                        if (AppConstants.favoriteSelection.get(selectedPosition).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                                                            // Videos hide the width and height rows instead of
                                                            // decoding anything.
                                                            dialogDetail.findViewById(R.id.rlWidth).setVisibility(View.GONE);
                                                            dialogDetail.findViewById(R.id.rlHeight).setVisibility(View.GONE);
                                                        } else {
                                                            BitmapFactory.Options dimensions = new BitmapFactory.Options();
                                                            // Only the image header is read for its size, with
                                                            // no pixels decoded. If the file cannot be decoded,
                                                            // outWidth and outHeight are -1.
                                                            dimensions.inJustDecodeBounds = true;
                                                            BitmapFactory.decodeFile(AppConstants.favoriteSelection.get(selectedPosition).getPath(), dimensions);
                                                            ((TextView) dialogDetail.findViewById(R.id.txtWidth)).setText(dimensions.outWidth + "");
                                                            ((TextView) dialogDetail.findViewById(R.id.txtHeight)).setText(dimensions.outHeight + "");
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    cancelDetail.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            DialogUtils.dismissDialogSafely(dialogDetail);
                                                        }
                                                    });

                                                    dialogDetail.show();
                                                    break;
                                                case R.id.SetAs:
                                                    // Offers the image to apps that accept
                                                    // ACTION_ATTACH_DATA through a chooser. A content
                                                    // URI with read permission is used so the receiving
                                                    // app can open the file.
                                                    try {
                                                        selectedFile = new File(AppConstants.favoriteSelection.get(selectedPosition).getPath());
                                                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                        // getUriForFile throws if no provider with this
                                                        // authority covers the file; the catch then only
                                                        // prints the error and no chooser appears.
                                                        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", selectedFile), "image/*");
                                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                        intent.putExtra("mimeType", "image/*");
                                                        context.startActivity(Intent.createChooser(intent, "Set as"));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    break;
                                            }
                                            // Returning false from each popup item leaves further
                                            // handling to the framework.
                                            return false;
                                        }
                                    });
                                    popupMenu.show();
                                    break;

                            }
                            // The action mode is not finished here; each task finishes it in its
                            // onPostExecute.
                            return false;
                        }

                        @Override
                        public void onDestroyActionMode(ActionMode mode) {
                            // Clears every flag before the sparse set, so getView shows no
                            // overlay. Setting actionMode to null also lets onResume() reapply the column
                            // count.
                            for (int i = 0; i < imageAdapter.checkedStates.length; i++) {
                                imageAdapter.checkedStates[i] = false;
                            }
                            imageAdapter.clearSelection();
                            actionMode = null;
                        }
                    });
                } else
                    Toast.makeText(getActivity(), "No Image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Deletes the checked files off the UI thread behind a non-cancelable progress dialog. The
     * database is opened in onPreExecute and closed in onPostExecute.
     */
    private class DeleteImagesTask extends AsyncTask<Void, Void, Void> {
        GalleryDatabase database;
        Dialog progressDialog;
        /**
         * Deleted entries are collected here. The list is not changed during the loop, so every
         * index i still matches checkedStates.
         */
        ArrayList<MediaItem> removed = new ArrayList<>();
        /**
         * Set when any delete fails or an exception stops the loop; the toast reports only this
         * overall result.
         */
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            database = new GalleryDatabase(context);
            progressDialog = new Dialog(context, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // An item whose file cannot be deleted stays in the list and in the favourites table.
            // The deleted ones leave the list in onPostExecute, on the thread the grid reads it on.
            try {
                for (int i = imageAdapter.checkedStates.length - 1; i >= 0; i--) {
                    if (imageAdapter.checkedStates[i]) {
                        // Only after the file is deleted is the favourite row removed by the
                        // entry's id.
                        if (GalleryUtils.deleteMediaFile(context, AppConstants.favoriteSelection.get(i))) {
                            database.removeFavorite(AppConstants.favoriteSelection.get(i).getId());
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
            // Removed on the UI thread; entries are matched by MediaItem equality.
            AppConstants.favoriteSelection.removeAll(removed);
            database.close();
            DialogUtils.dismissDialogSafely(progressDialog);

            if (actionMode != null) {
                // Finishing the mode runs onDestroyActionMode, which clears the flags and the
                // overlays.
                actionMode.finish();
            }
            Toast.makeText(context, failed ? "Delete failed" : "Delete successful", Toast.LENGTH_SHORT).show();

            imageAdapter.notifyDataSetChanged();
            // Runs after the list has shrunk, so deleting the last image closes the screen.
            finishIfNoImages();
        }
    }

    /**
     * Collects a URI for each checked item in the background, then hands the list to
     * GalleryUtils.shareImages on the UI thread.
     */
    private class ShareImagesTask extends AsyncTask<Void, Void, Void> {
        ArrayList uris = new ArrayList();
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(context, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
            uris.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Items are visited in index order, so the shared URIs keep the grid's order.
            int i = 0;
            while (i < imageAdapter.checkedStates.length) {
                try {
                    if (imageAdapter.checkedStates[i]) {
                        File file = new File(AppConstants.favoriteSelection.get(i).getPath());
                        try {
                            // A content URI through the app's provider is preferred; if building
                            // it throws, the plain file URI is used instead.
                            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                            uris.add(uri);
                        } catch (Exception e) {
                            e.printStackTrace();
                            uris.add(Uri.fromFile(file));
                        }
                    }
                } catch (Exception e) {
                    // Each item has its own try, so one bad entry does not stop the rest from
                    // being shared.
                    e.printStackTrace();
                }
                i++;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            DialogUtils.dismissDialogSafely(progressDialog);

            // The selection ends before the share sheet opens.
            if (actionMode != null) {
                actionMode.finish();
            }
            GalleryUtils.shareImages(context, uris);
        }
    }

    /**
     * Copies each checked file into targetFolder under the same name, behind a progress dialog.
     * The originals stay, so the list and the grid are left unchanged.
     */
    private class CopyImagesTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(context, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                for (int i = imageAdapter.checkedStates.length - 1; i >= 0; i--) {
                    if (imageAdapter.checkedStates[i]) {
                        File file = new File(AppConstants.favoriteSelection.get(i).getPath());
                        File newFile = new File(targetFolder, file.getName());
                        // The copy keeps the source file name. When copyFile returns false, the
                        // item is marked as failed.
                        if (GalleryUtils.copyFile(file.getAbsolutePath(), newFile.getAbsolutePath())) {
                            if (newFile.exists()) {
                                // The new file is scanned so the media store lists it.
                                GalleryUtils.scanMediaFile(context, newFile);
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
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            DialogUtils.dismissDialogSafely(progressDialog);
            if (actionMode != null) {
                actionMode.finish();
            }
            // The toast reports failure if any single copy failed.
            Toast.makeText(context, failed ? "Copy failed" : "Copy successful", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies each checked file to targetFolder, scans the copy, then deletes the original. The
     * favourite row and the list entry are removed only when that delete succeeds, the entry in
     * onPostExecute.
     */
    private class MoveImagesTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        GalleryDatabase database;
        ArrayList<MediaItem> removed = new ArrayList<>();
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            database = new GalleryDatabase(context);
            progressDialog = new Dialog(context, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                for (int i = imageAdapter.checkedStates.length - 1; i >= 0; i--) {
                    if (imageAdapter.checkedStates[i]) {
                        File file = new File(AppConstants.favoriteSelection.get(i).getPath());
                        // The moved file keeps its name inside targetFolder.
                        File newFile = new File(targetFolder, file.getName());
                        if (GalleryUtils.copyFile(file.getAbsolutePath(), newFile.getAbsolutePath())) {
                            // If copyFile reports success but the new file is absent, the item is
                            // skipped: the original stays, and failed is not set.
                            if (newFile.exists()) {
                                GalleryUtils.scanMediaFile(context, newFile);
                                // The original is deleted only after its copy exists and has been
                                // scanned.
                                if (GalleryUtils.deleteMediaFile(context, AppConstants.favoriteSelection.get(i))) {
                                    database.removeFavorite(AppConstants.favoriteSelection.get(i).getId());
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
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The list shrinks only on the UI thread, after the loop, so indexes stayed valid
            // throughout.
            AppConstants.favoriteSelection.removeAll(removed);
            database.close();
            DialogUtils.dismissDialogSafely(progressDialog);

            if (actionMode != null) {
                actionMode.finish();
            }
            Toast.makeText(context, failed ? "Move failed" : "Move successful", Toast.LENGTH_SHORT).show();

            // Closes the screen when moving left nothing to show.
            finishIfNoImages();
        }
    }

    /**
     * Hides each checked item. It copies the item to a random 30-character name in the same
     * folder, deletes the original and records the hidden copy. It then drops the item from
     * favourites and, in onPostExecute, from the list.
     */
    private class PrivateMoveTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        GalleryDatabase database;
        ArrayList<MediaItem> removed = new ArrayList<>();
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            database = new GalleryDatabase(context);
            progressDialog = new Dialog(context, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Only checked entries are hidden; the loop reads the flag array filled during the
                // action mode.
                for (int i = imageAdapter.checkedStates.length - 1; i >= 0; i--) {
                    if (imageAdapter.checkedStates[i]) {
                        File file = new File(AppConstants.favoriteSelection.get(i).getPath());
                        // Hidden copy gets a random name in the same folder
                        File newFile = new File(file.getParent() + File.separator + new RandomStringGenerator(30).generate());
                        if (GalleryUtils.copyFile(file.getAbsolutePath(), newFile.getAbsolutePath())) {
                            if (newFile.exists()) {
                                // The hidden record is added only once the original is deleted;
                                // otherwise the copy is deleted again.
                                if (GalleryUtils.deleteMediaFile(context, AppConstants.favoriteSelection.get(i))) {
                                    // The record uses the original MediaItem with the new path.
                                    database.addHidden(AppConstants.favoriteSelection.get(i), newFile.getAbsolutePath());
                                    database.removeFavorite(AppConstants.favoriteSelection.get(i).getId());
                                    removed.add(AppConstants.favoriteSelection.get(i));
                                } else {
                                    // The copy is deleted so the file does not exist twice; the
                                    // entry stays visible and failed is set.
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
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Hidden entries leave the list here, on the thread the grid reads it on.
            AppConstants.favoriteSelection.removeAll(removed);

            DialogUtils.dismissDialogSafely(progressDialog);
            // Closed only after all background writes, since doInBackground has returned.
            database.close();
            if (actionMode != null) {
                actionMode.finish();
            }
            Toast.makeText(context, failed ? "Adding to private failed" : "Added to private", Toast.LENGTH_SHORT).show();

            // The grid is redrawn before the empty check, which may close the screen.
            imageAdapter.notifyDataSetChanged();
            finishIfNoImages();
        }
    }

}
