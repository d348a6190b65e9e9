/*
 * Builds the album rows from the shared static list AppConstants.albums. Each row shows a cover
 * loaded with Glide, the name of the folder the cover sits in, an item count, and an icon picked
 * by matching that folder name. Each row also has an overflow menu with four actions: add to
 * private, delete, detail and rename. Delete and add-to-private run as AsyncTasks. Each task opens
 * a GalleryDatabase and a progress dialog on the UI thread, then walks AppConstants.mediaItems in
 * the background and changes files and database rows. Back on the UI thread it closes the
 * database, removes the album from AppConstants.albums and calls notifyDataSetChanged. Menu
 * handlers read AppConstants.albums.get(position) when they run, not when the row was bound.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrebex.quickpicgallery.ModelUtils.AppConstants;
import com.garrebex.quickpicgallery.ModelUtils.DialogUtils;
import com.garrebex.quickpicgallery.ModelUtils.GalleryUtils;
import com.garrebex.quickpicgallery.ModelUtils.RandomStringGenerator;
import com.garrebex.quickpicgallery.R;

import app.filebrowser.BroadcastSender;
import app.filebrowser.FileScanTask;
import app.filebrowser.MediaStoreHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import model.Album;

import app.popup.PopupItem;
import app.popup.PopupMenu2;

import java.io.File;

public class AlbumAdapter extends BaseAdapter {
    private Activity activity;

    /**
     * Action ids given to each PopupItem and matched by the switch in onItemClick. They must stay
     * distinct, or two menu entries would run the same case.
     */
    private static final int ID_ADD_TO_PRIVATE = 1;
    private static final int ID_DELETE = 2;
    private static final int ID_DETAIL = 3;
    private static final int ID_RENAME = 4;


    public AlbumAdapter(Activity activity) {
        this.activity = activity;

    }


    @Override
    public int getCount() {
        // The row count comes straight from the shared static list. Any code that changes
        // AppConstants.albums must call notifyDataSetChanged afterwards, as both tasks do.
        return com.garrebex.quickpicgallery.ModelUtils.AppConstants.albums.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Album. Callers index AppConstants.albums themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A new row is inflated on every call and the recycled view is ignored. Visibility
        // changes, such as hiding imgMore for Favorite, and click listeners therefore never carry
        // over to another album's row.
        view = LayoutInflater.from(activity).inflate(R.layout.layout_adapter, parent, false);
        /*
         * There are Two Image View First is Album Image And Second is Video
         *
         * 1- imgAlbum
         * 2- imgVideo
         *
         * */
        ImageView imgAlbum = (ImageView) view.findViewById(R.id.imgAlbum);
        TextView txtAlbum = (TextView) view.findViewById(R.id.txtAlbum);
        final ImageView imgVideo = (ImageView) view.findViewById(R.id.imgVideo);
        TextView txtCount = (TextView) view.findViewById(R.id.txtCount);
        ImageView imgSocial = (ImageView)view.findViewById(R.id.imgSocial);
        try {

            // The album is named after the folder holding its cover file, so "/DCIM/Camera/a.jpg"
            // gives "Camera". A path with no parent makes getParentFile return null. The resulting
            // exception lands in the outer catch, and the row is returned only partly filled.
            File file =  new File(com.garrebex.quickpicgallery.ModelUtils.AppConstants.albums.get(position).getPath()).getParentFile();

            // Favorite rows hide the overflow button, so none of the menu actions can be reached
            // for that album.
            if (file.getName().equalsIgnoreCase("Favorite")){
                view.findViewById(R.id.imgMore).setVisibility(View.GONE);
            }

            // Folder names are compared case-insensitively against a fixed set. When nothing
            // matches, imgSocial keeps whatever the layout gives it.
            if(file.getName().equalsIgnoreCase("Camera")){
                imgSocial.setImageResource(R.drawable.f_ic_camera);
            } else if (file.getName().equalsIgnoreCase("WhatsApp Images")||
                    file.getName().equalsIgnoreCase("WhatsApp Profile Photos")||
                    file.getName().equalsIgnoreCase("WhatsApp Video")||
                    file.getName().equalsIgnoreCase("WhatsApp Animated Gifs")){
                imgSocial.setImageResource(R.drawable.f_ic_whatsapp);
            } else if(file.getName().equalsIgnoreCase("ScreenShots")){
                imgSocial.setImageResource(R.drawable.f_ic_screenshot);
            } else if (file.getName().equalsIgnoreCase("Facebook")){
                imgSocial.setImageResource(R.drawable.f_ic_facebook);
            } else if(file.getName().equalsIgnoreCase("Instagram")){
                imgSocial.setImageResource(R.drawable.f_ic_instagram);
            } else if(file.getName().equalsIgnoreCase("Pinterest")){
                imgSocial.setImageResource(R.drawable.f_ic_pinterest);
            } else if(file.getName().equalsIgnoreCase("twitter")){
                imgSocial.setImageResource(R.drawable.f_ic_twitter);
            } else if(file.getName().equalsIgnoreCase("hike images")){
                imgSocial.setImageResource(R.drawable.f_ic_hike);
            } else if(file.getName().equalsIgnoreCase("Messenger")){
                imgSocial.setImageResource(R.drawable.f_ic_messenger);
            } else if(file.getName().equalsIgnoreCase("Download")){
                imgSocial.setImageResource(R.drawable.f_ic_download);
            }
            // Both branches build the same Glide request: a placeholder while loading and a
            // 250x250 size override. They differ only in whether the video overlay is shown.
            if (com.garrebex.quickpicgallery.ModelUtils.AppConstants.albums.get(position).getType()==MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO){
                // If Album Type is Video then Show Video Image
                imgVideo.setVisibility(View.VISIBLE);


                //Loading Image
                System.out.println("VIDEO=="+com.garrebex.quickpicgallery.ModelUtils.AppConstants.albums.get(position).getPath());
                RequestBuilder<Drawable> request = Glide.with(activity).load(com.garrebex.quickpicgallery.ModelUtils.AppConstants.albums.get(position).getPath());
                request.apply(new RequestOptions()
                                .placeholder(R.drawable.placeholder)
                                .override(250, 250));
                request.into(imgAlbum);

            } else {
                imgVideo.setVisibility(View.GONE);

                //Loading Image
                System.out.println("VIDEO=="+"1"+com.garrebex.quickpicgallery.ModelUtils.AppConstants.albums.get(position).getPath());
                RequestBuilder<Drawable> request = Glide.with(activity).load(com.garrebex.quickpicgallery.ModelUtils.AppConstants.albums.get(position).getPath());
                request.apply(new RequestOptions()
                                .placeholder(R.drawable.placeholder)
                                .override(250, 250));
                request.into(imgAlbum);

            }



            //Set To respected TextView
            txtAlbum.setText(file.getName());

            // The count is wrapped in parentheses, so 12 items show as "(12)".
            txtCount.setText("("+com.garrebex.quickpicgallery.ModelUtils.AppConstants.albums.get(position).getCount()+")");

            // The popup menu and its four items are rebuilt on every click of the overflow button.
            view.findViewById(R.id.imgMore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupItem itemAddToPrivate = new PopupItem(ID_ADD_TO_PRIVATE, "Add to private", null);
                    PopupItem itemDelete = new PopupItem(ID_DELETE, "Delete", null);
                    PopupItem itemDetail = new PopupItem(ID_DETAIL, "Detail", null);
                    PopupItem itemRename = new PopupItem(ID_RENAME, "Rename", null);

                    PopupMenu2 popupMenu = new PopupMenu2(activity, 1);
                    //add items
                    popupMenu.addItem(itemAddToPrivate);
                    popupMenu.addItem(itemDelete);
                    popupMenu.addItem(itemDetail);
                    popupMenu.addItem(itemRename);

                    popupMenu.show(view);
                    popupMenu.setOnItemClickListener(new PopupMenu2.OnItemClickListener() {
                        @Override
                        public void onItemClick(PopupMenu2 popupMenu, int pos, int actionId) {
                            // The switch dispatches on actionId, the id given to each PopupItem,
                            // not on pos, the item's index in the menu.
                            switch (actionId) {
                                case ID_RENAME:
                                    final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
                                    dialog.setContentView(R.layout.dialog_for_rename);
                                    final TextView txtCancel = (TextView) dialog.findViewById(R.id.txtDialogCancel);
                                    final TextView txtConfirm = (TextView) dialog.findViewById(R.id.txtDialogConfirm);
                                    final EditText text = (EditText) dialog.findViewById(R.id.txtRename);

                                    // The field is prefilled with the album's folder name.
                                    String tag = new File(com.garrebex.quickpicgallery.ModelUtils.AppConstants.albums.get(position).getPath()).getParentFile().getName();
                                    text.setText(tag);
                                    // Puts the cursor after the prefilled name.
                                    text.setSelection(tag.length());
                                    txtCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            DialogUtils.dismissDialogSafely(dialog);
                                        }
                                    });
                                    txtConfirm.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                String name = text.getText().toString();
                                                // Only an empty string is rejected, with an error
                                                // shown on the field. A name made only of spaces
                                                // passes this check.
                                                if (name.isEmpty()) {
                                                    text.requestFocus();
                                                    text.setError("ImageAlbum name can not be empty!");
                                                    return;
                                                }

                                                File oldFile = new File(com.garrebex.quickpicgallery.ModelUtils.AppConstants.albums.get(position).getPath());
                                                File folder = oldFile.getParentFile();
                                                // The new folder is a sibling of the old one.
                                                // Renaming "/DCIM/Camera" to "Trips" targets
                                                // "/DCIM/Trips".
                                                File updated = new File(folder.getParentFile(), name);

                                                // The dialog closes only when the rename succeeds.
                                                // It then starts a FileScanTask with the old and new
                                                // folder paths and a MediaStoreHelper posting to a
                                                // Handler on the main looper. On failure a toast
                                                // appears and the dialog stays open for another
                                                // name.
                                                if (BroadcastSender.rename(folder, updated, activity)) {
                                                    new FileScanTask(folder.getAbsolutePath(),
                                                            updated.getAbsolutePath(),
                                                            new MediaStoreHelper(activity, new Handler(
                                                                    activity.getMainLooper()))
                                                    ).start();
                                                    DialogUtils.dismissDialogSafely(dialog);
                                                } else {
                                                    Toast.makeText(activity, "Try different name", Toast.LENGTH_SHORT).show();

                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    dialog.show();
                                    break;

                                case ID_DELETE:
                                    final Dialog deleteDialog = new Dialog(activity, R.style.CustomDialog);
                                    deleteDialog.setContentView(R.layout.delete_dialog);
                                    final TextView txtDeleteCancel = (TextView) deleteDialog.findViewById(R.id.txtDialogCancel);
                                    final TextView txtDeleteConfirm = (TextView) deleteDialog.findViewById(R.id.txtDialogConfirm);
                                    TextView txtWarning = (TextView) deleteDialog.findViewById(R.id.txtWarning);
                                    // The warning uses the album's stored count, not a fresh count
                                    // of the folder.
                                    txtWarning.setText("Are you sure to delete " + AppConstants.albums.get(position).getCount() + " files?");
                                    txtDeleteCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            DialogUtils.dismissDialogSafely(deleteDialog);
                                        }
                                    });
                                    txtDeleteConfirm.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The confirm dialog is dismissed before the task
                                            // starts, so only the task's own progress dialog is
                                            // shown while it runs.
                                            DialogUtils.dismissDialogSafely(deleteDialog);
                                            // The Album object itself is passed. The task later
                                            // removes that object, not an index, from
                                            // AppConstants.albums.
                                            new DeleteTask().execute(AppConstants.albums.get(position));
                                        }
                                    });
                                    deleteDialog.show();
                                    break;

                                case ID_DETAIL:
                                    GalleryUtils.showAlbumDetail(activity, AppConstants.albums.get(position));
                                    break;

                                case ID_ADD_TO_PRIVATE:
                                    // Unlike delete, moving to private starts straight away, with
                                    // no confirmation dialog.
                                    new MoveToPrivateTask().execute(AppConstants.albums.get(position));
                                    break;
                            }

                        }
                    });
                    popupMenu.setOnDismissListener(new PopupMenu2.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });

                }
            });

        } catch (Exception e) {
            // Any failure while binding is logged, and the partly bound row is still returned.
            e.printStackTrace();
        }
        return view;
    }


    /**
     * Deletes every media item that shares the album's bucket id. onPreExecute runs first on the
     * UI thread and creates the database and progress dialog that the later steps use.
     */
    private class DeleteTask extends AsyncTask<Album, Void, String> {
        com.garrebex.quickpicgallery.ModelUtils.GalleryDatabase database;
        Dialog progressDialog;
        Album album;

        @Override
        protected String doInBackground(Album... params) {
            try {
                // The walk goes backwards so that remove(i) only shifts entries already visited.
                // With 5 items, removing index 3 leaves indices 0 to 2 unchanged for the rest of
                // the loop.
                for (int i = com.garrebex.quickpicgallery.ModelUtils.AppConstants.mediaItems.size()-1; i>=0; i--) {
                    if (com.garrebex.quickpicgallery.ModelUtils.AppConstants.mediaItems.get(i)
                            .getBucketId()
                            .equals(params[0].getBucketId())){
                        // An item's favorite row and list entry are removed only when
                        // deleteMediaFile returns true. Items that fail to delete stay in
                        // mediaItems.
                        if (GalleryUtils.deleteMediaFile(activity, com.garrebex.quickpicgallery.ModelUtils.AppConstants.mediaItems.get(i))){

                            // The favorite row is removed while get(i) still points to this item,
                            // and the list entry only afterwards.
                            database.removeFavorite(com.garrebex.quickpicgallery.ModelUtils.AppConstants.mediaItems.get(i)
                                    .getId());
                            com.garrebex.quickpicgallery.ModelUtils.AppConstants.mediaItems.remove(i);
                        }
                    }
                }

                // The album is removed from the list whether or not every file was deleted, on the
                // UI thread in onPostExecute.
                album = params[0];
                return "success";
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a null bucket id, returns null. onPostExecute then
                // still closes the dialog and the database but leaves the album listed.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed outside the try, so it closes even if database.close()
            // throws.
            DialogUtils.dismissDialogSafely(progressDialog);
            try {
                database.close();
                if(s != null && s.equals("success")){
                    // The album is removed by object, the same Album passed to execute.
                    AppConstants.albums.remove(album);
                    notifyDataSetChanged();
                    Toast.makeText(activity, "Delete successful", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            database = new com.garrebex.quickpicgallery.ModelUtils.GalleryDatabase(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Same lifecycle as DeleteTask. Each matching media item is copied under a new name in the
     * same folder, and the copy's path is recorded as hidden in the database.
     */
    private class MoveToPrivateTask extends AsyncTask<Album, Void, String> {
        com.garrebex.quickpicgallery.ModelUtils.GalleryDatabase database;
        Dialog progressDialog;
        Album album;

        @Override
        protected String doInBackground(Album... params) {
            try {
                for (int i = com.garrebex.quickpicgallery.ModelUtils.AppConstants.mediaItems.size()-1; i>=0; i--) {
                    if (com.garrebex.quickpicgallery.ModelUtils.AppConstants.mediaItems.get(i)
                            .getBucketId()
                            .equals(params[0].getBucketId())){

                        File oldFile = new File(com.garrebex.quickpicgallery.ModelUtils.AppConstants.mediaItems.get(i).getPath());
                        // The copy stays in the original folder under the string returned by
                        // RandomStringGenerator(30).generate(). No file extension is added.
                        File newFile = new File(oldFile.getParent() + File.separator + new RandomStringGenerator(30).generate());
                        if (GalleryUtils.copyFile(oldFile.getAbsolutePath(), newFile.getAbsolutePath())){
                            // The original is touched only when copyFile succeeds and the copy
                            // exists. Order: delete the original, record the private item with the
                            // new path, then drop the old row and the list entry. When the original
                            // cannot be deleted, the copy is deleted again and the item stays public.
                            if (newFile.exists()) {
                                if (GalleryUtils.deleteMediaFile(activity, com.garrebex.quickpicgallery.ModelUtils.AppConstants.mediaItems.get(i))) {
                                    // addHidden and removeFavorite both read get(i), so remove(i)
                                    // has to come last. Moving it earlier would act on the next
                                    // item.
                                    database.addHidden(com.garrebex.quickpicgallery.ModelUtils.AppConstants.mediaItems.get(i),
                                            newFile.getAbsolutePath());
                                    database.removeFavorite(com.garrebex.quickpicgallery.ModelUtils.AppConstants.mediaItems.get(i)
                                            .getId());
                                    com.garrebex.quickpicgallery.ModelUtils.AppConstants.mediaItems.remove(i);
                                } else {
                                    newFile.delete();
                                }
                            }
                        }
                    }
                }

                // The album leaves the list even when some files were not copied, on the UI thread
                // in onPostExecute.
                album = params[0];
                return "success";
            } catch (Exception e) {
                e.printStackTrace();
                // A null result means onPostExecute skips removing the album and shows no toast,
                // but still closes the dialog and the database.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            DialogUtils.dismissDialogSafely(progressDialog);
            try {
                database.close();
                if(s != null && s.equals("success")){
                    // The album is removed from the shared list and the grid is refreshed,
                    // whatever happened to the individual files.
                    AppConstants.albums.remove(album);
                    notifyDataSetChanged();
                    Toast.makeText(activity, "Added to private", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            database = new com.garrebex.quickpicgallery.ModelUtils.GalleryDatabase(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
