package com.garrebex.quickpicgallery.ActiivitiesClass;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrebex.quickpicgallery.ModelUtils.AppConstants;
import com.garrebex.quickpicgallery.ModelUtils.GalleryUtils;
import com.garrebex.quickpicgallery.ModelUtils.PrefsUtils;
import com.garrebex.quickpicgallery.R;

import java.io.File;

import app.ui.AlbumAdapter;
import app.ui.MomentAdapter;
import favourite.FavouriteFragment;
import favourite.ImageGridFragment;
import favourite.VideoFragment;

/**
 * The launcher: a toolbar with Select and Setting, a row of tabs, the Albums grid and a container
 * for the Photos, Videos and Favourites fragments. Nothing is read before the storage
 * permissions are granted; then the media store is loaded off the main thread and the albums shown.
 */
public class MainActivity extends AppCompatActivity {
    private static final int STORAGE_REQUEST = 1;
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private GridView gridAlbums;
    private ActionMode selection;
    private RecyclerView recyclerMoments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        gridAlbums = (GridView) findViewById(R.id.gridAlbums);
        gridAlbums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, ImageALbumClass.class);
                intent.putExtra(AppConstants.albumPositionKey, position);
                intent.putExtra(AppConstants.albumNameKey, new File(AppConstants.albums.get(position).getPath()).getParentFile().getName());
                intent.putExtra(AppConstants.bucketIdKey, AppConstants.albums.get(position).getBucketId());
                startActivity(intent);
            }
        });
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

    /**
     * An album screen may have dropped an emptied album from AppConstants.albums; a moment or the
     * viewer may have changed the lists the Moments tab is built from.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (gridAlbums.getAdapter() != null) {
            ((BaseAdapter) gridAlbums.getAdapter()).notifyDataSetChanged();
        }
        if (recyclerMoments.getVisibility() == View.VISIBLE) {
            showMoments();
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
        hideFragment();
        gridAlbums.setVisibility(View.VISIBLE);
        recyclerMoments.setVisibility(View.GONE);
    }

    /**
     * The Moments tab: all media in loadMedia's order (AppConstants.favoriteSelection), one
     * section per moment of AppConstants.timestampItems; a tap on a moment's header opens it.
     */
    private void showMoments() {
        selectTab(findViewById(R.id.txtMoments));
        hideFragment();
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
     * The Private tab (android:onClick): the PIN set-up until it has been done once ("oneTime"),
     * then the private folder behind its PIN pad.
     */
    public void openPrivate(View tab) {
        if (PrefsUtils.getPref(this, "oneTime").equals("1")) {
            startActivity(new Intent(this, PrivateFolderClass.class).putExtra("frompinlock", false));
        } else {
            startActivity(new Intent(this, PinLockAppyClass.class));
        }
    }

    /**
     * The Photos tab (android:onClick): every picture, in ImageGridFragment.
     */
    public void showPhotos(View tab) {
        showFragment(tab, new ImageGridFragment());
    }

    /**
     * The Videos tab (android:onClick): every video, in VideoFragment.
     */
    public void showVideos(View tab) {
        showFragment(tab, new VideoFragment());
    }

    /**
     * The Favourites tab (android:onClick): the favourite table, in FavouriteFragment.
     */
    public void showFavourites(View tab) {
        showFragment(tab, new FavouriteFragment());
    }

    /**
     * Puts the tab's fragment in the container in place of the Albums grid or Moments. The three fragments
     * share AppConstants.favoriteSelection, so only one lives at a time.
     */
    private void showFragment(View tab, Fragment fragment) {
        selectTab(tab);
        hideFragment();
        gridAlbums.setVisibility(View.GONE);
        recyclerMoments.setVisibility(View.GONE);
        findViewById(R.id.flFragment).setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.flFragment, fragment).commitNow();
    }

    /**
     * Ends a grid's selection and takes the fragment away, so that neither acts on the shared list
     * once another tab has filled it.
     */
    private void hideFragment() {
        if (selection != null) {
            selection.finish();
        }
        findViewById(R.id.flFragment).setVisibility(View.GONE);
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.flFragment);
        if (shown != null) {
            getSupportFragmentManager().beginTransaction().remove(shown).commitNow();
        }
    }

    @Override
    public void onSupportActionModeStarted(@NonNull ActionMode mode) {
        super.onSupportActionModeStarted(mode);
        selection = mode;
    }

    @Override
    public void onSupportActionModeFinished(@NonNull ActionMode mode) {
        super.onSupportActionModeFinished(mode);
        selection = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_options, menu);
        return true;
    }

    /**
     * Select: the next tap in a Photos, Videos or Favourites grid starts selection (pref "flag").
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_select) {
            PrefsUtils.putPref(this, "flag", "1");
        } else if (item.getItemId() == R.id.menu_setting) {
            startActivity(new Intent(this, SettingsClass.class));
        }
        return super.onOptionsItemSelected(item);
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
