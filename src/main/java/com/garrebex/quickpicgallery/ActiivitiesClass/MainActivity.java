package com.garrebex.quickpicgallery.ActiivitiesClass;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrebex.quickpicgallery.ModelUtils.AppConstants;
import com.garrebex.quickpicgallery.ModelUtils.GalleryUtils;
import com.garrebex.quickpicgallery.R;

import java.io.File;

import app.ui.AlbumAdapter;
import app.ui.MomentAdapter;

/**
 * The launcher: a toolbar, a row of tabs, the Albums grid and the Moments list. Nothing is read before the storage
 * permissions are granted; then the media store is loaded off the main thread and the albums shown.
 */
public class MainActivity extends AppCompatActivity {
    private static final int STORAGE_REQUEST = 1;
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private GridView gridAlbums;
    private RecyclerView recyclerMoments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        gridAlbums = (GridView) findViewById(R.id.gridAlbums);
        findViewById(R.id.txtAlbums).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlbums();
            }
        });
        recyclerMoments = (RecyclerView) findViewById(R.id.recyclerMoments);
        findViewById(R.id.txtMoments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoments();
            }
        });
        showAlbums();
        if (hasStoragePermission()) {
            new LoadTask().execute();
        } else {
            ActivityCompat.requestPermissions(this, STORAGE, STORAGE_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_REQUEST && hasStoragePermission()) {
            new LoadTask().execute();
        }
    }

    private boolean hasStoragePermission() {
        for (String permission : STORAGE) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The Albums tab: the grid of AppConstants.albums.
     */
    private void showAlbums() {
        selectTab(findViewById(R.id.txtAlbums));
        gridAlbums.setVisibility(View.VISIBLE);
        recyclerMoments.setVisibility(View.GONE);
    }

    /**
     * Back from a moment or the viewer, which change the shared lists, the Moments tab is built
     * again from them.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (recyclerMoments.getVisibility() == View.VISIBLE) {
            showMoments();
        }
    }

    /**
     * The Moments tab: all media in loadMedia's order (AppConstants.favoriteSelection), one
     * section per moment of AppConstants.timestampItems; a tap on a moment's header opens it.
     */
    private void showMoments() {
        selectTab(findViewById(R.id.txtMoments));
        gridAlbums.setVisibility(View.GONE);
        recyclerMoments.setVisibility(View.VISIBLE);
        AppConstants.favoriteSelection.clear();
        AppConstants.favoriteSelection.addAll(AppConstants.favoriteItems);
        if (!AppConstants.favoriteItems.isEmpty()) {
            GalleryUtils.loadMoments(this);
        }
        final MomentAdapter adapter = new MomentAdapter(this) {
            @Override
            public void onBindHeaderViewHolder(MomentViewHolder holder, final int section, boolean isExpanded) {
                super.onBindHeaderViewHolder(holder, section, isExpanded);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(MainActivity.this, MomentImageClass.class);
                        intent.putExtra(AppConstants.timestampKey, AppConstants.timestampItems.get(section).getBucketName());
                        startActivity(intent);
                    }
                });
            }
        };
        final GridLayoutManager layout = new GridLayoutManager(this, 3);
        layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == MomentAdapter.VIEW_TYPE_HEADER ? layout.getSpanCount() : 1;
            }
        });
        recyclerMoments.setLayoutManager(layout);
        recyclerMoments.setAdapter(adapter);
    }

    /**
     * Marks the chosen tab and unmarks the others in the row.
     */
    private void selectTab(View tab) {
        ViewGroup tabs = (ViewGroup) findViewById(R.id.llTabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(ContextCompat.getColor(this,
                    tabs.getChildAt(i) == tab ? R.color.tabSelected : R.color.tabDefault));
        }
    }

    /**
     * Reads the media store into the shared lists; the grid gets its adapter only afterwards, so
     * it never sees the lists change under it.
     */
    private class LoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            new File(AppConstants.galleryRootPath).mkdirs();
            GalleryUtils.loadMedia(MainActivity.this);
            GalleryUtils.loadAlbums(MainActivity.this);
            GalleryUtils.sortAlbums(MainActivity.this);
            if (!AppConstants.favoriteItems.isEmpty()) {
                GalleryUtils.loadMoments(MainActivity.this);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            gridAlbums.setAdapter(new AlbumAdapter(MainActivity.this));
        }
    }
}
