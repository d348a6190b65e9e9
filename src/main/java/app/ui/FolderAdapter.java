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
    public Object getItem(int i) {
        // Both the item and the id are just the position, not the Album.
        return Integer.valueOf(i);
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call. The label is the cover file's folder, so a cover
        // "/DCIM/Camera/a.jpg" shows "Camera".
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.folder_adapter, viewGroup, false);
        ((TextView) inflate.findViewById(R.id.txtFolderName)).setText(new File(this.folders.get(i).getPath()).getParentFile().getName());
        return inflate;
    }
}
