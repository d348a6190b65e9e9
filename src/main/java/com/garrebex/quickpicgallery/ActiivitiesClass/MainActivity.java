package com.garrebex.quickpicgallery.ActiivitiesClass;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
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
 * It is read again whenever the launcher comes back to the front, a tab is chosen or a scan
 * finishes, so that each tab shows the media as it is now.
 */
public class MainActivity extends AppCompatActivity {
    private static final int STORAGE_REQUEST = 1;
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private GridView gridAlbums;
    private ActionMode selection;
    private RecyclerView recyclerMoments;
    private View tab;
    private LoadTask loading;
    private boolean loaded, again;
    private final BroadcastReceiver scanFinished = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // In the back, the launcher reads it on its return, so that no other screen sees the lists change under it.
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                refresh();
            }
        }
    };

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
        recyclerMoments = (RecyclerView) findViewById(R.id.recyclerMoments);
        tab = findViewById(R.id.txtAlbums);
        selectTab(tab);
        registerReceiver(scanFinished, new IntentFilter("FileBrowser_scanner_finished"));
        if (hasStoragePermission()) {
            reload();
        } else {
            ActivityCompat.requestPermissions(this, STORAGE, STORAGE_REQUEST);
        }
    }

    /**
     * The other screens move, copy, hide and delete files and leave the shared lists as they were.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(scanFinished);
        if (loading != null) {
            loading.cancel(false);
        }
        super.onDestroy();
    }

    /**
     * Reads the media store again once it has been read.
     */
    private void refresh() {
        if (loaded) {
            reload();
        }
    }

    /**
     * A tab (android:onClick): the media store is read again and the tab then shows; one chosen
     * during a load shows when the load is done.
     */
    public void chooseTab(View chosen) {
        tab = chosen;
        selectTab(tab);
        if (loading == null) {
            refresh();
        }
    }

    /**
     * Takes away what shows the shared lists and refills them off the main thread; asked for during
     * a load, it runs again after it.
     */
    private void reload() {
        if (loading != null) {
            again = true;
            return;
        }
        hideFragment();
        gridAlbums.setAdapter(null);
        recyclerMoments.setAdapter(null);
        loading = new LoadTask();
        loading.execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_REQUEST && hasStoragePermission()) {
            reload();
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
        gridAlbums.setAdapter(new AlbumAdapter(this));
    }

    /**
     * The Moments tab: all media in loadMedia's order (AppConstants.favoriteSelection), one
     * section per moment of AppConstants.moments; a tap on a moment's header opens it.
     */
    private void showMoments() {
        selectTab(findViewById(R.id.txtMoments));
        hideFragment();
        gridAlbums.setVisibility(View.GONE);
        recyclerMoments.setVisibility(View.VISIBLE);
        AppConstants.favoriteSelection.clear();
        AppConstants.favoriteSelection.addAll(AppConstants.mediaItems);
        final MomentAdapter adapter = new MomentAdapter(this) {
            @Override
            public void onBindHeaderViewHolder(MomentViewHolder holder, final int section, boolean isExpanded) {
                super.onBindHeaderViewHolder(holder, section, isExpanded);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(MainActivity.this, MomentImageClass.class);
                        intent.putExtra(AppConstants.momentNameKey, AppConstants.moments.get(section).getBucketName());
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
     * The chosen tab, from the lists as just loaded: Photos shows every picture (ImageGridFragment),
     * Videos every video (VideoFragment), Favourites the favourite table (FavouriteFragment).
     */
    private void show() {
        if (tab.getId() == R.id.txtAlbums) {
            showAlbums();
        } else if (tab.getId() == R.id.txtMoments) {
            showMoments();
        } else {
            showFragment(tab, tab.getId() == R.id.txtPhotos ? new ImageGridFragment()
                    : tab.getId() == R.id.txtVideos ? new VideoFragment() : new FavouriteFragment());
        }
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
     * Reads the media store into the shared lists; the chosen tab shows them only afterwards, so
     * it never sees the lists change under it.
     */
    private class LoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            new File(AppConstants.galleryRootPath).mkdirs();
            GalleryUtils.loadMedia(MainActivity.this);
            GalleryUtils.loadAlbums(MainActivity.this);
            GalleryUtils.sortAlbums(MainActivity.this);
            if (!AppConstants.mediaItems.isEmpty()) {
                GalleryUtils.loadMoments(MainActivity.this);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            loading = null;
            loaded = true;
            if (again) {
                again = false;
                reload();
            } else {
                show();
            }
        }
    }
}
