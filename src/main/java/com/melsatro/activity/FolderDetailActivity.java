/*
 * Shows the songs of one storage folder in a list under a collapsing header, with the first song's
 * album art as the header image. onCreate joins the folder path from the intent extras and shows
 * an empty placeholder list. It then loads the songs and builds their adapter on a one-off
 * background pool, and attaches both on the main thread. The shared songList feeds search
 * filtering, the shuffle button and the sort dialog. update reloads songList after a sort choice,
 * or on resume when the global refresh flag is set, and sort choices are written to
 * SortPreferences before each reload.
 */
package com.melsatro.activity;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.melsatro.GlobalVariable;
import com.melsatro.R;
import com.melsatro.abstract_class.PlaybackActivity;
import com.melsatro.adapter.SongAdapter;
import com.melsatro.dialog.DialogManager;
import com.melsatro.helper.ListHelper;
import com.melsatro.helper.ShuffleHelper;
import com.melsatro.model.Song;
import com.melsatro.preferences.Preferences;
import com.melsatro.preferences.SortPreferences;
import com.melsatro.utils.MusicPlayerUtils;
import com.melsatro.utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static com.melsatro.Constant.ROOT_FOLDER_NAME_KEY;
import static com.melsatro.Constant.ROOT_FOLDER_PATH_KEY;

/**
 * Registers itself as the query listener of the toolbar SearchView in onCreateOptionsMenu, so
 * typed text reaches onQueryTextChange.
 */
public class FolderDetailActivity extends PlaybackActivity implements SearchView.OnQueryTextListener {
    /**
     * Stays null until the background load in onCreate finishes. The sort handler checks for null
     * before using it; the search handler checks the adapter, which that load sets afterwards.
     */
    private ArrayList<Song> songList;
    /**
     * Built on the background thread during the first load and then kept; update feeds new lists
     * into this same instance, and null means the first load has not finished.
     */
    private SongAdapter songAdapter;

    /**
     * Path extra and folder name joined with no separator added, so the path extra must already
     * end in one for the result to name the folder; both loads query with this value.
     */
    private String fullPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // getExtras() is used without a null check, so the activity must be started with an intent
        // that carries both keys.
        final String folderName = getIntent().getExtras().getString(ROOT_FOLDER_NAME_KEY);
        String folderPath = getIntent().getExtras().getString(ROOT_FOLDER_PATH_KEY);
        // For a path extra of "/music/" and a name of "Live" this gives "/music/Live".
        fullPath = folderPath + folderName;

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar must come first, or getSupportActionBar has no bar to return; this
        // shows the up arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(folderName);

        // From Lollipop on, the toolbar gets a top margin equal to the status bar height; the cast
        // requires the toolbar's parent to be a FrameLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((FrameLayout.LayoutParams) toolbar.getLayoutParams())
                    .setMargins(0, Utils.getStatusBarHeight(this), 0, 0);
        }

        final RecyclerView songListView = findViewById(R.id.songList);
        songListView.setLayoutManager(new LinearLayoutManager(songListView.getContext()));
        // Placeholder adapter with no items, so the list can lay out before the songs arrive; with
        // a count of zero its view holder methods are never called, and onPostExecute replaces it.
        songListView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            }

            @Override
            public int getItemCount() {
                return 0;
            }
        });

        final ImageView imgAlbum = findViewById(R.id.imgArt);

        // A new pool is built for this single load: 60 core and 80 maximum threads, an 80-slot
        // queue, and a 10 second keep-alive for threads above the core count. It is shut down once
        // the task is handed over, so its thread ends with the load.
        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(80);
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, queue);
        // doInBackground fills both fields off the main thread; onPostExecute reads them
        // afterwards on the main thread, so the adapter exists before it is attached.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                songList = ListHelper.getInstance().getSongFromFolder(getApplicationContext(), fullPath);
                songAdapter = new SongAdapter(FolderDetailActivity.this, songList);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                songListView.setAdapter(songAdapter);

                // With at least one song, the header shows the first song's album art; an empty
                // folder gets the default drawable instead.
                if (songList.size() > 0) {
                    int coverHeight = (int) getResources().getDimension(R.dimen.cover_height);
                    // The MediaStoreSignature takes the stored modification time as its date, so
                    // Glide reuses its cached image until that stored value changes. The image is
                    // sized to the full screen width by the cover height dimension,
                    // center-cropped, and the default art shows while it loads.
                    Glide.with(getApplicationContext())
                            .loadFromMediaStore(MusicPlayerUtils.getAlbumArtUriFromAlbumId(songList.get(0).getAlbumId()))
                            .signature(new MediaStoreSignature("", Preferences.getInstance().loadTimeModified(getApplicationContext()), 0))
                            .override(Resources.getSystem().getDisplayMetrics().widthPixels, coverHeight)
                            .crossFade()
                            .centerCrop()
                            .placeholder(R.drawable.default_art)
                            .into(imgAlbum);
                } else {
                    Glide.with(getApplicationContext())
                            .load(R.drawable.default_art)
                            .into(imgAlbum);
                }
            }
        }.executeOnExecutor(threadPoolExecutor);
        threadPoolExecutor.shutdown();

        // The click reads songList at tap time, so after update runs the reloaded list is the one
        // shuffled.
        FloatingActionButton fabShuffle = findViewById(R.id.fabShuffle);
        fabShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShuffleHelper.shuffleOnClick(FolderDetailActivity.this, songList);
            }
        });

        // Sets the shared rate-dialog flag each time this screen is created.
        GlobalVariable.shouldShowRateDialog = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the shared refresh flag is set, each resume starts a reload, including the first
        // resume right after onCreate.
        if (GlobalVariable.isShouldRefreshAllList) {
            update();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies both the search action used here and the sort action handled
        // in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.toolbar_sort_menu, menu);
        MenuItem searchMenu = menu.findItem(R.id.action_search);
        // The action view is cast to the support SearchView, so the menu item must declare that
        // class as its action view.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenu);
        searchView.setOnQueryTextListener(this);
        // Both callbacks return true, which lets the search view expand and collapse; returning
        // false from either would block that change.
        MenuItemCompat.setOnActionExpandListener(searchMenu, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the sort item is handled here; any other item returns false and is left to other
        // handling.
        if (item.getItemId() == R.id.action_sort) {
            showSortDialog();
            return true;
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each change filters the full songList, so deleting text brings hidden songs back. Typing
        // does nothing until the list has loaded and the adapter is built.
        if (songAdapter != null) {
            songAdapter.setFilter(MusicPlayerUtils.filterSongList(songList, newText));
        }
        return true;
    }

    @Override
    protected void onAddSongToPlaylistInPlayback() {
        super.onAddSongToPlaylistInPlayback();
        // After the base class adds the song, this flag marks playlist lists for reload.
        GlobalVariable.isShouldRefreshPlaylist = true;
    }

    /**
     * Reloads the folder after a sort change or a flagged global refresh. The adapter gets the new
     * list on the main thread, just before it is told to redraw. Until the first load has built
     * the adapter, that load shows the new list itself.
     */
    private void update() {
        // Logs the concrete class name under the "Refresh" tag each time a reload starts.
        Log.d("Refresh", getClass().getSimpleName());

        BlockingQueue<Runnable> poolWorkQueue = new LinkedBlockingQueue<>(80);
        // A new pool is built for every call and shut down once the task is handed over. Two
        // reloads started close together each get their own pool, and whichever finishes last
        // leaves its list in songList.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, poolWorkQueue);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Only songList is replaced here; the adapter built by the first load is kept and
                // given the new list in onPostExecute.
                songList = ListHelper.getInstance().getSongFromFolder(FolderDetailActivity.this, fullPath);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (songAdapter != null) {
                    songAdapter.swap(songList);
                    songAdapter.notifyDataSetChanged();
                }
            }
        }.executeOnExecutor(executor);
        executor.shutdown();
    }

    /**
     * Both buttons save the chosen sort index and reload; the first button sorts ascending and
     * the second descending. Nothing is saved while the list is empty or not loaded, or when no option
     * is selected (index -1).
     */
    private void showSortDialog() {
        DialogManager.showSortSongDialog(FolderDetailActivity.this, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (songList != null && songList.size() > 0) {
                    if (dialog.getSelectedIndex() != -1) {
                        // The direction is stored before the index, and update runs only after
                        // both are saved, so the reload starts with the new settings in place.
                        SortPreferences.getInstance().setSongInFolderSortType(FolderDetailActivity.this, SortPreferences.SORT_BY_ASCENDING);
                        SortPreferences.getInstance().setSongInFolderSort(FolderDetailActivity.this, dialog.getSelectedIndex());
                        update();
                    }
                }
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (songList != null && songList.size() > 0) {
                    if (dialog.getSelectedIndex() != -1) {
                        // Same order as the first button, with the descending type stored instead.
                        SortPreferences.getInstance().setSongInFolderSortType(FolderDetailActivity.this, SortPreferences.SORT_BY_DESCENDING);
                        SortPreferences.getInstance().setSongInFolderSort(FolderDetailActivity.this, dialog.getSelectedIndex());
                        update();
                    }
                }
            }
        });
    }
}
