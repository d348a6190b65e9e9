/*
 * Shows the video entries of a shared media list in a grid and lets the user open, play, select,
 * share, delete, copy, move, rename, hide or inspect them. The column count comes from the
 * "gridColumn" preference and the current orientation. LoadTask fills
 * AppConstants.favoriteSelection with the video items of AppConstants.mediaItems, then builds
 * VideoAdapter, which reads that shared list for every count and cell. Long-press multi-select
 * runs through the grid's MultiChoiceModeListener. While actionMode is set, the adapter's
 * checkedItems array marks chosen positions, and every background task walks that array by index
 * against the same list. The move, delete and hide tasks remove finished items from the list on
 * the main thread, then end the action mode.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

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
 * Its fields carry state between dialogs, the action mode and the tasks. targetPath is written by
 * the copy/move dialog before CopyTask or MoveTask starts, and copyMode picks which of the two
 * runs. selectedPosition and selectedFile name the item that the popup's rename, details and
 * set-as entries act on.
 */
public class VideoFragment extends Fragment {
    private GridView gridView;
    private VideoAdapter adapter;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode. getView shows selection
     * overlays only while it is set, and onResume does nothing while it is set.
     */
    private ActionMode actionMode;
    /**
     * Destination folder read by CopyTask and MoveTask. showCopyMoveDialog sets it just before
     * starting a task, so each task uses the most recent pick.
     */
    private String targetPath;
    /**
     * Assigned from getActivity() in onCreateView. Every method that reads preferences, builds
     * dialogs or starts tasks relies on onCreateView having run first.
     */
    private Context context;
    /**
     * True runs CopyTask and false runs MoveTask once a destination is chosen. The popup's copy
     * and move entries set it before opening the dialog, which also uses it for its title.
     */
    private boolean copyMode = true;
    PopupMenu popupMenu;
    /**
     * Menu of the popup built most recently. The select_all click handler reads this menu's title
     * back to choose between checking and clearing every position.
     */
    Menu menu;
    /**
     * File of the item at selectedPosition. The rename, details and set-as handlers reassign it
     * before use, and the rename confirm handler reads the extension from it.
     */
    File selectedFile;
    /**
     * Index into favoriteSelection of the first checked item, recomputed each time the popup
     * opens.
     */
    int selectedPosition;
    /**
     * Pattern of full month name, day, year and 12-hour time with AM/PM marker, using English
     * month names whatever the device locale.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Builds the formatter once so each details dialog reuses it instead of creating a new one.
     */
    public VideoFragment() {
        dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
    }


    /**
     * Looks up the grid in the freshly inflated view and sets its columns from the preference and
     * orientation. For example, "2 in portrait(4 in landscape)" maps to case 2 and gives 4 columns
     * in landscape. A value matching no label leaves i at 0, which matches no case, so the
     * layout's own column count stays. Multi-select is switched on here, but its real listener is
     * attached only after LoadTask builds the adapter.
     */
    private void setupGrid(View view) {
        gridView = (GridView) view.findViewById(R.id.gvVideo);
        int i = 0;
        int orientation = getResources().getConfiguration().orientation;
        String gridViewMode = PrefsUtils.getPref(context,"gridColumn");

        // These numbers differ from those in onResume and onConfigurationChanged, but each preference
        // string gives the same columns.
        switch (gridViewMode) {
            case "3 in portrait(5 in landscape)": {
                i = 1;
                break;
            }
            case "2 in portrait(4 in landscape)": {
                i = 2;
                break;
            }
            case "4 in portrait(6 in landscape)": {
                i = 3;
                break;
            }
            case "1(List)": {
                i = 4;
                break;
            }
        }
        // Orientation is read once above. Any value other than portrait, including an undefined
        // one, takes the landscape count.
        switch (i) {
            case 1:
                //portrait(3) landscape(5)
                if( orientation == Configuration.ORIENTATION_PORTRAIT ){

                    gridView.setNumColumns(3);
                } else {
                    gridView.setNumColumns(5);
                }

                break;
            case 2:
                //portrait(2) landscape(4)
                if( orientation == Configuration.ORIENTATION_PORTRAIT ){

                    gridView.setNumColumns(2);
                } else {
                    gridView.setNumColumns(4);
                }

                break;
            case 3:
                //portrait(4) landscape(6)
                if(orientation != Configuration.ORIENTATION_PORTRAIT){
                    gridView.setNumColumns(6);

                }else{
                    gridView.setNumColumns(4);

                }
                break;
            case 4:
                //portrait(1) landscape(1)
                gridView.setNumColumns(1);
                break;
        }

        // CHOICE_MODE_MULTIPLE_MODAL starts an action mode on long press. The null listener set
        // here is replaced in LoadTask.onPostExecute once there is an adapter to mirror the checks
        // into.
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(null);
        gridView.setTextFilterEnabled(true);
    }

    private void onFilesChanged() {
        AppConstants.favoriteSelection.size();
    }

    /**
     * Reapplies the column setting on return to the fragment, so a preference changed while paused
     * takes effect. It runs only after an adapter exists and never during multi-select.
     */
    @Override
    public void onResume() {
        super.onResume();
        // While the user is selecting, neither the columns nor the cells are touched.
        if (actionMode != null) {
            //we are in action mode, so not reloading data...
        } else {
            // The adapter is null both before the first load finishes and while LoadTask runs, so
            // both cases are skipped.
            if (adapter != null) {
                // -1 matches no case below, so an unrecognised preference value leaves the current
                // column count.
                int i=-1;
                int orientation = getResources().getConfiguration().orientation;
                String gridViewMode = PrefsUtils.getPref(context,"gridColumn");
                switch (gridViewMode) {
                    case "3 in portrait(5 in landscape)": {
                        i = 2;
                        break;
                    }
                    case "2 in portrait(4 in landscape)": {
                        i = 1;
                        break;
                    }
                    case "4 in portrait(6 in landscape)": {
                        i = 3;
                        break;
                    }
                    case "1(List)": {
                        i = 0;
                        break;
                    }
                }
                // Example: "4 in portrait(6 in landscape)" sets i to 3, which gives 6 columns in
                // landscape and 4 in portrait.
                switch (i) {
                    case 0:
                        gridView.setNumColumns(1);
                        break;
                    case 1:
                        //portrait(2) landscape(4)
                        if( orientation == Configuration.ORIENTATION_PORTRAIT ){
                            gridView.setNumColumns(2);
                        } else {
                            gridView.setNumColumns(4);
                        }
                        break;
                    case 2:
                        //portrait(3) landscape(5)
                        if( orientation == Configuration.ORIENTATION_PORTRAIT ){
                            gridView.setNumColumns(3);
                        } else {
                            gridView.setNumColumns(5);
                        }
                        break;
                    case 3:
                        //portrait(4) landscape(6)
                        if(orientation != Configuration.ORIENTATION_PORTRAIT){
                            gridView.setNumColumns(6);
                        }else{
                            gridView.setNumColumns(4);
                        }
                        break;
                }
                // Redraws every cell from the current contents of the shared list. Nothing is
                // redrawn when the list is empty.
                if (AppConstants.favoriteSelection.size() > 0) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Inflates the layout, keeps the activity as the context for the rest of the fragment,
     * configures the grid and starts LoadTask. The grid has no adapter until the task's
     * onPostExecute runs on the main thread.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_video_fragment, container, false);

        // Must run before setupGrid, which reads the column preference through context.
        context = getActivity();

        setupGrid(view);
        // Each new view reloads favoriteSelection from mediaItems.
        LoadTask task = new LoadTask();
        task.execute();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Opens the destination picker for the checked items. Picking an album sets targetPath to the
     * parent of the path that album reports; creating a new folder sets it to that folder. Either
     * choice dismisses the picker and starts CopyTask or MoveTask according to copyMode. The
     * dialog is not cancelable, so only its cancel button or a choice closes it.
     */
    public void showCopyMoveDialog() {
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.layout_copy_move);
        dialog.setCancelable(false);
        // Only the title differs between the two modes here; the task chosen later also depends on
        // copyMode.
        if(copyMode)
        {
            TextView textView=(TextView)dialog.findViewById(R.id.txtTitleBottomSheet);
            textView.setText("Copy To");
        }
        else{
            TextView textView=(TextView)dialog.findViewById(R.id.txtTitleBottomSheet);
            textView.setText("Move To");
        }

        View txtDialogCancel = dialog.findViewById(R.id.txtDialogCancel);
        txtDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismissDialogSafely(dialog);
            }
        });
        ListView listView = (ListView) dialog.findViewById(R.id.listViewFolder);
        // Albums are loaded on demand when the shared album list is empty, so the picker has
        // entries even if no album screen filled it before.
        if (AppConstants.albums.size() <= 0) {
            GalleryUtils.loadAlbums(getActivity());
        }
        // This local FolderAdapter shadows the fragment's adapter field only inside this method;
        // the VideoAdapter field is untouched.
        FolderAdapter adapter = new FolderAdapter(context, AppConstants.albums);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picker is dismissed before the task starts, so the task's progress dialog is
                // the only one showing.
                DialogUtils.dismissDialogSafely(dialog);
                String path = AppConstants.albums.get(position).getPath();
                File dest = new File(path);
                // The parent of the album entry's path becomes the destination. For example, a
                // reported path "/x/Album/a.mp4" gives "/x/Album".
                targetPath = dest.getParent();
                if (copyMode) {
                    CopyTask task = new CopyTask();
                    task.execute();
                } else {
                    MoveTask task = new MoveTask();
                    task.execute();
                }
            }
        });
        // Replaces the picker with a name dialog. On confirm, the folder is created under
        // GalleryUtils.getGalleryDirectory() and used as targetPath; if a folder with that name
        // already exists, it is reused as it is.
        View txtDialogCreateNew = dialog.findViewById(R.id.txtDialogCreateNew);
        txtDialogCreateNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismissDialogSafely(dialog);
                final Dialog dialog1 = new Dialog(context, R.style.CustomDialog);
                dialog1.setContentView(R.layout.create_new_folder_dialog);
                final EditText editText = (EditText) dialog1.findViewById(R.id.txtNewAlbum);
                View txtDialogCancel = dialog1.findViewById(R.id.txtDialogCancel);
                txtDialogCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissDialogSafely(dialog1);
                    }
                });
                View txtDialogConfirm = dialog1.findViewById(R.id.txtDialogConfirm);
                txtDialogConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String albumName = editText.getText().toString();
                        // An empty name keeps the dialog open with an error. A name made only of
                        // spaces is not empty, so it passes this check.
                        if (albumName.isEmpty()) {
                            editText.requestFocus();
                            editText.setError("ImageAlbum name can not be empty!");
                        } else {
                            File gallery = new File(GalleryUtils.getGalleryDirectory(), albumName);
                            if (!gallery.exists()) {
                                gallery.mkdir();
                            }
                            targetPath = gallery.getAbsolutePath();
                            DialogUtils.dismissDialogSafely(dialog1);
                            if (copyMode) {
                                CopyTask task = new CopyTask();
                                task.execute();
                            } else {
                                MoveTask task = new MoveTask();
                                task.execute();
                            }
                        }
                    }
                });
                dialog1.show();
            }
        });
        dialog.show();
    }


    /**
     * Off the main thread, rebuilds the shared list from the video entries of
     * AppConstants.mediaItems. Then, on the main thread, it creates the adapter and wires tap
     * handling and the multi-select listener. If no videos are found, no adapter is created, the
     * field stays null, and a toast is shown instead.
     */
    private class LoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The shared list is emptied and the adapter dropped before refilling, so onResume skips its
            // work (adapter == null) while loading is in progress.
            AppConstants.favoriteSelection.clear();
            adapter = null;

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // media type 3 is a video
            for (MediaItem model : AppConstants.mediaItems) {
                if (model.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    AppConstants.favoriteSelection.add(model);
                }
            }
            // Called after the list is filled and before onPostExecute builds the adapter, still
            // on the background thread.
            GalleryUtils.sortGeneral(getActivity());

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Only a non-empty result gets an adapter and listeners; otherwise the toast at the
            // end is shown.
            if (AppConstants.favoriteSelection.size() > 0) {
                adapter = null;
                adapter = new VideoAdapter(getActivity());
                gridView.setAdapter(adapter);
                // A tap does one of three things. If the "flag" preference is "1", it enters
                // multi-select on this cell and resets the flag to "0", so only the next tap is
                // affected. Otherwise, if "PlayVideoImd" is "1", the file plays directly.
                // Otherwise ShowImageActivity opens at this position.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (PrefsUtils.getPref(context, "flag").equalsIgnoreCase("1")) {
                            // simulate a long press to enter the multi-select mode
                            try {
                                // Reaches private AbsListView members by name; any lookup or call
                                // failure is caught and only printed. mTouchMode is left at rest (-1),
                                // as after a long press.
                                Method performLongPress = AbsListView.class.getDeclaredMethod("performLongPress", View.class, int.class, long.class);
                                performLongPress.setAccessible(true);
                                performLongPress.invoke(gridView, view, position, adapter.getItem(position));
                                Field mTouchMode = AbsListView.class.getDeclaredField("mTouchMode");
                                mTouchMode.setAccessible(true);
                                mTouchMode.setInt(gridView, -1);
                                // Clears the pressed highlight that the forced long press leaves
                                // on both the grid and the tapped cell.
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
                            // The flag is reset even when the reflective calls failed, so a failed
                            // attempt does not repeat on later taps.
                            PrefsUtils.putPref(context, "flag", "0");
                        }else if (PrefsUtils.getPref(context, "PlayVideoImd").equals("1")) {
                            // Plays by the path of the item at this position in the shared list.
                            GalleryUtils.playVideo(context, AppConstants.favoriteSelection.get(position).getPath());

                        } else {

                            // Only the position is passed to the viewer, as an index; no path is
                            // sent with the intent.
                            Intent intent = new Intent(getActivity(), ShowImageActivity.class);
                            intent.putExtra(AppConstants.positionKey, position);
                            startActivity(intent);

                        }
                    }
                });
                gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                    @Override
                    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                        // The title shows checked items over total, such as "2 / 10". The grid's
                        // checked count already includes the change being reported.
                        mode.setTitle("" + gridView.getCheckedItemCount() + " / " + gridView.getCount());
                        // Mirrors the grid's check state into checkedItems, which getView and
                        // every task read, and into selectedStates, whose size the popup uses as
                        // the checked count.
                        adapter.setSelected(position, checked);
                    }

                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        // actionMode is set before initSelection so getView and onResume see selection
                        // mode from the first redraw.
                        actionMode = mode;
                        // Sizes checkedItems to the list at this moment, all unchecked; for
                        // example, 12 videos give 12 false entries.
                        adapter.initSelection();
                        MenuInflater inflater = mode.getMenuInflater();
                        inflater.inflate(R.menu.select_options, menu);
                        return true;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        // Returning false tells the framework the menu inflated at creation needs
                        // no update.
                        return false;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        // Delete and share start at once. The overflow entry builds a popup with
                        // the remaining actions. The final false leaves the action mode open; the
                        // tasks finish it when they are done.
                        switch (item.getItemId()) {

                            case R.id.menu_delete:
                                DeleteTask deleteTask = new DeleteTask();
                                deleteTask.execute();
                                break;
                            case R.id.menu_share:
                                ShareTask shareTask = new ShareTask();
                                shareTask.execute();
                                break;
                            case R.id.icon_menu:

                                // The popup is anchored to the view with this id found in the
                                // activity's view hierarchy.
                                View menuItemView = getActivity().findViewById(R.id.icon_menu);
                                popupMenu = new PopupMenu(getActivity(), menuItemView);
                                popupMenu.inflate(R.menu.list_selection_menu);

                                menu = popupMenu.getMenu();

                                int count = adapter.getCount();
                                // selectedStates holds only checked positions, so its size is the
                                // number of checked items.
                                int checkedCount = adapter.selectedStates.size();
                                // Edit and Set As are hidden here for every popup. The block below
                                // hides them again, together with Details and Rename, when more
                                // than one item is checked.
                                menu.findItem(R.id.Edit_item).setVisible(false);
                                menu.findItem(R.id.SetAs).setVisible(false);
                                menu = popupMenu.getMenu();
                                // The select-all entry toggles. With 3 of 10 checked it reads
                                // "Select All"; with 10 of 10 it reads "DeSelect".
                                if(checkedCount < count)
                                {
                                    menu.findItem(R.id.select_all).setTitle("Select All");
                                }
                                else
                                    if(checkedCount == count)
                                    {
                                        menu.findItem(R.id.select_all).setTitle("DeSelect");
                                    }
                                if (gridView.getCheckedItemCount() > 1) {
                                    menu.findItem(R.id.Edit_item).setVisible(false);
                                    menu.findItem(R.id.Detail).setVisible(false);
                                    menu.findItem(R.id.Rename).setVisible(false);
                                    menu.findItem(R.id.SetAs).setVisible(false);
                                }
                                // Rename and Details act on the first checked video.
                                for (int i = 0; i < adapter.checkedItems.length; i++) {
                                    if (adapter.checkedItems[i]) {
                                        // If nothing is checked, the loop finds no match and
                                        // selectedPosition keeps its previous value.
                                        selectedPosition = i;
                                        break;
                                    }
                                }
                                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {

                                        switch (item.getItemId()) {
                                            case R.id.Rename:
                                                // Opens with the current base name filled in and the
                                                // cursor at its end. The confirm handler closes the
                                                // dialog only when renameMediaFile returns a path.
                                                final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
                                                dialog.setContentView(R.layout.dialog_for_rename);
                                                TextView textViewCancel = (TextView) dialog.findViewById(R.id.txtDialogCancel);
                                                TextView textviewRename = (TextView) dialog.findViewById(R.id.txtDialogConfirm);
                                                final EditText editText = (EditText) dialog.findViewById(R.id.txtRename);
                                                try {
                                                    selectedFile = new File(AppConstants.favoriteSelection.get(selectedPosition).getPath());
                                                    // Shows the name without its extension, e.g.
                                                    // "clip.mp4" gives "clip". A name with no dot is
                                                    // shown whole.
                                                    int dot = selectedFile.getName().lastIndexOf(".");
                                                    String name = selectedFile.getName().substring(0, dot >= 0 ? dot : selectedFile.getName().length());
                                                    editText.setText(name);
                                                    editText.setSelection(name.length());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                textViewCancel.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        DialogUtils.dismissDialogSafely(dialog);
                                                    }
                                                });
                                                textviewRename.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        try {
                                                            String newName = editText.getText().toString();
                                                            if (newName.isEmpty()) {
                                                                editText.requestFocus();
                                                                editText.setError("Image name can not be empty!");
                                                            } else {
                                                                // The original extension is re-attached: "trip" with
                                                                // "clip.mp4" gives "trip.mp4"; a name with no dot gets
                                                                // none. A null path means the rename did not happen
                                                                // and the dialog stays open.
                                                                int dot = selectedFile.getName().lastIndexOf(".");
                                                                String path = GalleryUtils.renameMediaFile(getActivity(), AppConstants.favoriteSelection.get(selectedPosition), newName + selectedFile.getName().substring(dot >= 0 ? dot : selectedFile.getName().length(), selectedFile.getName().length()));
                                                                if (path != null) {
                                                                    // Updates the item in the shared list so later
                                                                    // actions and the details dialog use the new path.
                                                                    AppConstants.favoriteSelection.get(selectedPosition).setPath(path);
                                                                    DialogUtils.dismissDialogSafely(dialog);

                                                                } else {
                                                                    Toast.makeText(getActivity(), "Try different name", Toast.LENGTH_SHORT).show();
                                                                }
                                                            }

                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                                dialog.show();
                                                break;
                                            case R.id.Detail:
                                                // Shows the name, date taken, size and absolute path
                                                // of the item at selectedPosition. Any exception
                                                // while filling the dialog is printed, and the
                                                // dialog still opens with whatever was set.
                                                final Dialog dialog1 = new Dialog(getActivity(), R.style.CustomDialog);
                                                dialog1.setContentView(R.layout.image_detail_dialog);
                                                try {
                                                    selectedFile = new File(AppConstants.favoriteSelection.get(selectedPosition).getPath());
                                                    ((TextView) dialog1.findViewById(R.id.txtTitle)).setText(selectedFile.getName());
                                                    ((TextView) dialog1.findViewById(R.id.txtTime)).setText(dateFormat.format(new Date(AppConstants.favoriteSelection.get(selectedPosition).getDateTaken())));
                                                    ((TextView) dialog1.findViewById(R.id.txtSize)).setText(GalleryUtils.formatFileSize(selectedFile.length()));
                                                    ((TextView) dialog1.findViewById(R.id.txtPath)).setText(selectedFile.getAbsolutePath());
                                                    // Width and height rows are hidden for videos. Other
                                                    // media types get their size from a bounds-only
                                                    // decode.
                                                    if (AppConstants.favoriteSelection.get(selectedPosition).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                                                        dialog1.findViewById(R.id.rlWidth).setVisibility(View.GONE);
                                                        dialog1.findViewById(R.id.rlHeight).setVisibility(View.GONE);
                                                    } else {
                                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                                        // inJustDecodeBounds makes decodeFile fill outWidth
                                                        // and outHeight from the file header without
                                                        // building a bitmap.
                                                        options.inJustDecodeBounds = true;
                                                        BitmapFactory.decodeFile(AppConstants.favoriteSelection.get(selectedPosition).getPath(), options);
                                                        ((TextView) dialog1.findViewById(R.id.txtWidth)).setText("" + options.outWidth);
                                                        ((TextView) dialog1.findViewById(R.id.txtHeight)).setText("" + options.outHeight);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                dialog1.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        DialogUtils.dismissDialogSafely(dialog1);
                                                    }
                                                });
                                                dialog1.show();
                                                break;
                                            case R.id.Move_item:
                                                // copyMode must be set before the dialog opens,
                                                // because the dialog's title and the task it later
                                                // starts both read it.
                                                copyMode = false;
                                                showCopyMoveDialog();
                                                break;
                                            case R.id.copy_item:
                                                copyMode = true;
                                                showCopyMoveDialog();
                                                break;
                                            case R.id.Edit_item:
                                                // Non-video items open in the editor with their
                                                // path; videos only get a toast.
                                                if (AppConstants.favoriteSelection.get(selectedPosition).getMediaType() != MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                                                    Intent intent = new Intent(context, PhotoEditingClass.class);
                                                    intent.putExtra(EditorConstants.IMAGE_PATH, AppConstants.favoriteSelection.get(selectedPosition).getPath());
                                                    startActivity(intent);
                                                } else {
                                                    Toast.makeText(context, "video can not edit", Toast.LENGTH_SHORT).show();
                                                }
                                                break;
                                            case R.id.SetAs:
                                                try {
                                                    selectedFile = new File(AppConstants.favoriteSelection.get(selectedPosition).getPath());
                                                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                    // Offers the file through the FileProvider authority
                                                    // formed from the package name plus ".provider",
                                                    // with an image MIME type and a read grant, through
                                                    // a chooser titled "Set as".
                                                    intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", selectedFile), "image/*");
                                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    intent.putExtra("mimeType", "image/*");
                                                    context.startActivity(Intent.createChooser(intent, "Set as"));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                break;


                                            // The choice follows the title set when the popup
                                            // opened: "DeSelect" unchecks every position, and any
                                            // other title checks every position. Each
                                            // setItemChecked call on the modal grid also reports
                                            // the change to onItemCheckedStateChanged, which
                                            // updates the title count and selectedStates.
                                            case R.id.select_all:

                                                if (menu.findItem(R.id.select_all).getTitle() !="Select All"
                                                        && menu.findItem(R.id.select_all).getTitle()=="DeSelect"){
                                                    for( int i=0;i<adapter.checkedItems.length;i++) {
                                                        // Both checkedItems and the grid's own check state
                                                        // are changed, so the tasks and the grid agree.
                                                        adapter.checkedItems[i]=false;
                                                        gridView.setItemChecked(i,false);

                                                    }
                                                }else {
                                                    for( int i=0;i<adapter.checkedItems.length;i++) {

                                                        adapter.checkedItems[i]=true;
                                                        gridView.setItemChecked(i,true);
                                                    }
                                                }
                                                break;
                                            case R.id.Add_to_private:
                                                // Runs the hide task on the checked items; see
                                                // PrivateTask for how each item is handled.
                                                PrivateTask privateTask = new PrivateTask();
                                                privateTask.execute();
                                                break;

                                        }
                                        // Returning false reports the click as unhandled to
                                        // PopupMenu; the chosen action has already run or started.
                                        return false;
                                    }
                                });
                                popupMenu.show();
                                break;
                        }
                        return false;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        // checkedItems is reset here because clearSelection only empties
                        // selectedStates. Setting actionMode to null hides the overlays in getView
                        // and lets onResume react again.
                        for( int i=0;i<adapter.checkedItems.length;i++){

                            adapter.checkedItems[i]=false;
                        }

                        adapter.clearSelection();
                        actionMode = null;
                    }
                });

            } else {
                // Shown when the load finds no videos. The adapter field stays null, so onResume
                // and refreshAdapter find no adapter to use.
                Toast.makeText(getActivity(), "No Image", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Moves each checked item to targetPath by copying it and then deleting the source, walking
     * positions from last to first. A failed copy or delete, or an exception that stops the loop,
     * sets failed, which picks the toast text. Items handled before an exception stay moved.
     */
    private class MoveTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        GalleryDatabase database;
        /**
         * Filled on the background thread and applied to the shared list only in onPostExecute, so
         * the list the grid reads is not changed from the worker thread.
         */
        ArrayList<MediaItem> removed = new ArrayList<>();
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opened on the main thread before the work begins and closed in onPostExecute.
            database = new GalleryDatabase(context);
            progressDialog = new Dialog(context, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            // Not cancelable, so the list cannot be acted on while files are being moved.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The same index i addresses both favoriteSelection and checkedItems. Their
                // positions still line up because nothing is removed from the list until
                // onPostExecute.
                for (int i = adapter.checkedItems.length - 1; i >= 0; i--) {
                    if (adapter.checkedItems[i]) {
                        File source = new File(AppConstants.favoriteSelection.get(i).getPath());
                        // Keeps the source file name. For example, "clip.mp4" is copied to
                        // targetPath/clip.mp4.
                        File destination = new File(targetPath, source.getName());
                        // The original is deleted only after the copy reports success and the
                        // destination exists. The favorite record is removed only when that
                        // deletion succeeds, and the item leaves the list in onPostExecute.
                        if (GalleryUtils.copyFile(source.getAbsolutePath(), destination.getAbsolutePath())) {
                            if (destination.exists()) {
                                // The new file is registered with the media scanner before the
                                // source is deleted.
                                GalleryUtils.scanMediaFile(context, destination);
                                boolean deleted = GalleryUtils.deleteMediaFile(context, AppConstants.favoriteSelection.get(i));
                                if (deleted) {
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Removes exactly the item instances collected in doInBackground.
            AppConstants.favoriteSelection.removeAll(removed);
            database.close();
            DialogUtils.dismissDialogSafely(progressDialog);
            if (actionMode != null) {
                // Finishing the action mode runs onDestroyActionMode, which clears checkedItems
                // and selectedStates and sets actionMode to null.
                actionMode.finish();
            }
            Toast.makeText(context, failed ? "Move failed" : "Move successful", Toast.LENGTH_SHORT).show();
            onFilesChanged();
        }
    }

    /**
     * Copies each checked item into targetPath under its own file name and asks the media scanner
     * to index each copy. The source files and the shared list stay unchanged. A copy that reports
     * failure, or an exception that ends the loop early, makes the toast report failure.
     */
    private class CopyTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        boolean failed;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown before the background work starts and dismissed in onPostExecute; it is not
            // cancelable.
            progressDialog = new Dialog(context, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Walks from the highest index down, like the other tasks, reading checkedItems as
                // it was when the task started.
                for (int i = adapter.checkedItems.length - 1; i >= 0; i--) {
                    if (adapter.checkedItems[i]) {
                        File source = new File(AppConstants.favoriteSelection.get(i).getPath());
                        File destination = new File(targetPath, source.getName());
                        if (GalleryUtils.copyFile(source.getAbsolutePath(), destination.getAbsolutePath())) {
                            // A copy is scanned only when the destination file exists after
                            // copyFile reports success.
                            if (destination.exists()) {
                                GalleryUtils.scanMediaFile(context, destination);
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
            // Ending the action mode clears the selection, so a later action starts from nothing
            // checked.
            if (actionMode != null) {
                actionMode.finish();
            }
            Toast.makeText(context, failed ? "Copy failed" : "Copy successful", Toast.LENGTH_SHORT).show();
        }
    }


    // Deleting video

    private class DeleteTask extends AsyncTask<Void, Void, Void> {
        /**
         * Deletes each checked item through GalleryUtils.deleteMediaFile and, when that succeeds,
         * removes its favorite record and collects the item for removal. A failed delete sets
         * failed, and the loop continues with the remaining items. An exception stops the loop,
         * and items deleted before it stay deleted.
         */
        Dialog progressDialog;
        GalleryDatabase database;
        ArrayList<MediaItem> removed = new ArrayList<>();
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The database is opened before the work and closed in onPostExecute after the list
            // has been updated.
            database = new GalleryDatabase(context);
            progressDialog = new Dialog(context, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The deleted items leave the list in onPostExecute, on the thread the grid reads
                // it on.
                for (int i = adapter.checkedItems.length - 1; i >= 0; i--) {
                    if (adapter.checkedItems[i]) {
                        boolean success = GalleryUtils.deleteMediaFile(context, AppConstants.favoriteSelection.get(i));
                        if (success) {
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            AppConstants.favoriteSelection.removeAll(removed);
            database.close();
            DialogUtils.dismissDialogSafely(progressDialog);
            if (actionMode != null) {
                actionMode.finish();
            }
            Toast.makeText(context, failed ? "Delete failed" : "Delete successful", Toast.LENGTH_SHORT).show();
            // Redraws with the shortened list; getCount now returns the smaller size.
            adapter.notifyDataSetChanged();
            onFilesChanged();
        }
    }


    // sharing video

    private class ShareTask extends AsyncTask<Void, Void, Void> {
        /**
         * Collects a content URI for each checked item in ascending position order on the worker
         * thread, ends the action mode, then passes the list to GalleryUtils.shareImages. When
         * FileProvider cannot map a file, a file URI from Uri.fromFile is used instead. Any other
         * error skips that item only.
         */
        Dialog progressDialog;
        /**
         * Raw list of Uri values, emptied in onPreExecute so each run starts with no entries.
         */
        ArrayList sharedUris = new ArrayList();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(context, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
            sharedUris.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Forward order keeps the shared files in grid order. Nothing is removed here, so the
            // direction does not affect any index.
            for (int i = 0; i < adapter.checkedItems.length; i++) {
                try {
                    if (adapter.checkedItems[i]) {
                        final File file = new File(AppConstants.favoriteSelection.get(i).getPath());
                        try {
                            sharedUris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file));
                        } catch (Exception e) {
                            e.printStackTrace();
                            sharedUris.add(Uri.fromFile(file));
                        }
                    }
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
            if (actionMode != null) {
                // The action mode ends after doInBackground has already read checkedItems, so
                // clearing the selection here does not change sharedUris.
                actionMode.finish();
            }
            GalleryUtils.shareImages(context, sharedUris);
        }
    }


    /**
     * Adapter over the shared list that keeps no copy of its own, so every count and cell reflects
     * AppConstants.favoriteSelection at draw time. checkedItems and selectedStates exist only
     * after initSelection, which onCreateActionMode calls. The tasks and the popup index
     * checkedItems by the same positions as the list.
     */
    private class VideoAdapter extends BaseAdapter {
        /**
         * Sized to the list when selection starts. After the action mode ends it stays allocated,
         * with every entry set to false by onDestroyActionMode.
         */
        public boolean[] checkedItems;
        Context context;
        /**
         * Holds only checked positions, each mapped to true, so its size is the checked count.
         */
        private SparseBooleanArray selectedStates;


        public VideoAdapter(Context context) {
            this.context = context;
        }

        /**
         * Empties selectedStates and redraws; the caller resets checkedItems separately.
         */
        public void clearSelection() {
            selectedStates.clear();
            notifyDataSetChanged();
        }

        /**
         * Requires initSelection to have run, and position must be below the list size at that
         * time. A check is stored in both structures; an uncheck removes the key from the sparse
         * array.
         */
        public void setSelected(int position, boolean isSelected) {
            checkedItems[position] = isSelected;

            if (isSelected) {
                selectedStates.put(position, isSelected);
            } else {
                selectedStates.delete(position);
            }
            notifyDataSetChanged();
        }

        /**
         * Allocates both selection stores with every position unchecked. Calling it again discards
         * any earlier selection.
         */
        public void initSelection() {
            checkedItems = new boolean[AppConstants.favoriteSelection.size()];
            selectedStates = new SparseBooleanArray();
        }

        @Override
        public int getCount() {
            return AppConstants.favoriteSelection.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, boxed, not the MediaItem at that position.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses the ViewHolder of a recycled cell when there is one, sets the selection overlay,
         * then loads the thumbnail with Glide. Video items also show the video icon and the
         * formatted duration; other items hide the icon.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.album_item_adapter_video, null);
                holder = new ViewHolder();
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.imgView);
                holder.videoIcon = (ImageView) convertView.findViewById(R.id.imgVideo);
                holder.selectedOverlay = (RelativeLayout) convertView.findViewById(R.id.llSelected);
                holder.durationText = (TextView) convertView.findViewById(R.id.txtvideoduration);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Nothing is bound when the list is empty; the view is returned as it is.
            if (AppConstants.favoriteSelection.size() > 0) {
                if (actionMode != null) {
                    // checkedItems is allocated in the same callback that sets actionMode, so it
                    // exists whenever this branch runs.
                    if (checkedItems[position]) {
                        holder.selectedOverlay.setVisibility(View.VISIBLE);
                    } else {
                        holder.selectedOverlay.setVisibility(View.GONE);
                    }
                } else {
                    holder.selectedOverlay.setVisibility(View.GONE);
                }

                if (AppConstants.favoriteSelection.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    holder.videoIcon.setVisibility(View.VISIBLE);
                    RequestBuilder<Drawable> request = Glide.with(context).load(AppConstants.favoriteSelection.get(position).getPath());
                    // override(250, 250) makes Glide decode at that pixel size instead of full
                    // resolution. The placeholder shows until the load completes.
                    request.apply(new RequestOptions().placeholder(R.drawable.placeholder).override(250, 250));
                    request.into(holder.thumbnail);
                    System.out.println("DUR=="+GalleryUtils.formatDuration(AppConstants.favoriteSelection.get(position).getDuration()));
                    // Formats the item's duration with GalleryUtils.formatDuration; the line above
                    // prints the same text to standard output.
                    holder.durationText.setText(GalleryUtils.formatDuration(AppConstants.favoriteSelection.get(position).getDuration()));
                } else {
                    holder.videoIcon.setVisibility(View.GONE);
                    RequestBuilder<Drawable> request = Glide.with(context).load(AppConstants.favoriteSelection.get(position).getPath());
                    request.apply(new RequestOptions().placeholder(R.drawable.placeholder).override(250, 250));
                    request.into(holder.thumbnail);
                }
            }
            return convertView;
        }

        /**
         * Caches a cell's four child views in its tag, so recycled cells skip the findViewById
         * lookups.
         */
        public class ViewHolder {
            ImageView thumbnail, videoIcon;
            RelativeLayout selectedOverlay;
            TextView durationText;
        }
    }

    /**
     * Hides each checked item. It copies the item into the same folder under a name from
     * RandomStringGenerator, deletes the original, records the copy and its path in the database
     * as hidden, and drops the favorite record. If the original cannot be deleted, the copy is
     * deleted so no duplicate remains; that item stays in the list and failed is set.
     */
    private class PrivateTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        GalleryDatabase database;
        ArrayList<MediaItem> removed = new ArrayList<>();
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opened before the work and closed in onPostExecute, after the hidden and favorite
            // records are written.
            database = new GalleryDatabase(context);
            progressDialog = new Dialog(context, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The hidden items leave the list in onPostExecute, as in DeleteTask.
                for (int i = adapter.checkedItems.length - 1; i >= 0; i--) {
                    if (adapter.checkedItems[i]) {
                        File source = new File(AppConstants.favoriteSelection.get(i).getPath());
                        RandomStringGenerator stringGenerator = new RandomStringGenerator(30);
                        String name = stringGenerator.generate();

                        // The generated name is joined to the source's own folder with
                        // File.separator, so the copy never leaves that folder.
                        String hiddenPath = source.getParent() + File.separator + name;
                        File destination = new File(hiddenPath);
                        if (GalleryUtils.copyFile(source.getAbsolutePath(), destination.getAbsolutePath())) {
                            if (destination.exists()) {
                                // Once the original is deleted, the hidden entry records the new
                                // path, then the item leaves favorites and the shown list;
                                // otherwise the copy is deleted again.
                                if (GalleryUtils.deleteMediaFile(context, AppConstants.favoriteSelection.get(i))) {
                                    database.addHidden(AppConstants.favoriteSelection.get(i), destination.getAbsolutePath());
                                    database.removeFavorite(AppConstants.favoriteSelection.get(i).getId());
                                    removed.add(AppConstants.favoriteSelection.get(i));
                                } else {
                                    destination.delete();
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
            // Removes only the items whose originals were deleted and whose hidden copies were
            // recorded.
            AppConstants.favoriteSelection.removeAll(removed);
            DialogUtils.dismissDialogSafely(progressDialog);
            database.close();
            if (actionMode != null) {
                actionMode.finish();
            }
            Toast.makeText(context, failed ? "Adding to private failed" : "Added to private", Toast.LENGTH_SHORT).show();
            // Redraws with the shortened list after the action mode has cleared the selection.
            adapter.notifyDataSetChanged();
            onFilesChanged();
        }
    }


    /**
     * Re-sorts through GalleryUtils.sortGeneral and redraws the grid. Requires LoadTask to have
     * created the adapter; after a load with no videos, the field is still null.
     */
    public void refreshAdapter() {
        GalleryUtils.sortGeneral(getActivity());
        adapter.notifyDataSetChanged();
    }

    /**
     * Recomputes the column count when the fragment receives a configuration change, using the
     * same preference mapping as onResume. Unlike onResume, it runs even during multi-select and
     * before an adapter exists. The value -1 keeps the current count for an unrecognised
     * preference.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int i=-1;
        super.onConfigurationChanged(newConfig);
        int orientation = getResources().getConfiguration().orientation;
        String gridViewMode = PrefsUtils.getPref(context,"gridColumn");
        switch (gridViewMode) {
            case "3 in portrait(5 in landscape)": {
                i = 2;
                break;
            }
            case "2 in portrait(4 in landscape)": {
                i = 1;
                break;
            }
            case "4 in portrait(6 in landscape)": {
                i = 3;
                break;
            }
            case "1(List)": {
                i = 0;
                break;
            }
        }
        // Example: "3 in portrait(5 in landscape)" sets i to 2, so turning the device to landscape
        // gives 5 columns and back to portrait gives 3.
        switch (i) {
            case 0:
                gridView.setNumColumns(1);
                break;
            case 1:
                //portrait(2) landscape(4)
                if( orientation == Configuration.ORIENTATION_PORTRAIT ){
                    gridView.setNumColumns(2);
                } else {
                    gridView.setNumColumns(4);
                }
                break;
            case 2:
                //portrait(3) landscape(5)
                if( orientation == Configuration.ORIENTATION_PORTRAIT ){
                    gridView.setNumColumns(3);
                } else {
                    gridView.setNumColumns(5);
                }
                break;
            case 3:
                //portrait(4) landscape(6)
                if(orientation != Configuration.ORIENTATION_PORTRAIT){
                    gridView.setNumColumns(6);
                }else{
                    gridView.setNumColumns(4);
                }
                break;
        }

    }

}
