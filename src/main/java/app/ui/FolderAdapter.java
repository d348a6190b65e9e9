/*
 * Lists the albums of a supplied list by folder name, in a plain BaseAdapter. The adapter keeps
 * the caller's list reference.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrebex.quickpicgallery.R;

import java.io.File;
import java.util.ArrayList;

import model.Album;

public class FolderAdapter extends BaseAdapter {
    private Context context;
    /**
     * The empty list is replaced by the constructor's argument, which may itself be null.
     */
    private ArrayList<Album> folders = new ArrayList<>();

    public FolderAdapter(Context context, ArrayList<Album> folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public int getCount() {
        return this.folders.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Album, so callers must index their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated on every call. The label is the cover file's folder, so a cover
        // "/DCIM/Camera/a.jpg" shows "Camera".
        View row = LayoutInflater.from(this.context).inflate(R.layout.folder_adapter, parent, false);
        ((TextView) row.findViewById(R.id.txtFolderName)).setText(new File(this.folders.get(position).getPath()).getParentFile().getName());
        return row;
    }
}
