package com.melsatro.activity;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.melsatro.GlobalVariable;
import com.melsatro.R;
import com.melsatro.abstract_class.PlaybackActivity;
import com.melsatro.adapter.SongInPlaylistAdapter;
import com.melsatro.helper.ListHelper;
import com.melsatro.helper.ShuffleHelper;
import com.melsatro.model.Song;
import com.melsatro.preferences.Preferences;
import com.melsatro.utils.MusicPlayerUtils;
import com.melsatro.utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static com.melsatro.Constant.PLAYLIST_ID_KEY;
import static com.melsatro.Constant.PLAYLIST_NAME_KEY;

/**
 * Shows the songs of one playlist, with drag-and-drop reordering, search filtering and a shuffle
 * button.
 */
public class PlaylistDetailActivity extends PlaybackActivity implements SearchView.OnQueryTextListener {

    // Constant
    private long playlistId;

    // Adapter
    private ArrayList<Song> songList;
    private SongInPlaylistAdapter songAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // Both extras are required. The id selects which songs are loaded, and the name becomes
        // the toolbar title.
        playlistId = getIntent().getExtras().getLong(PLAYLIST_ID_KEY);
        String playlistName = getIntent().getExtras().getString(PLAYLIST_NAME_KEY);

        // Setup layout
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //Add this method to show Back button

        // Collapsing toolbar
        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(playlistName);

        // Keep the toolbar below the status bar on android 5.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The cast assumes the toolbar sits in a FrameLayout. The top margin equal to the
            // status bar height keeps the toolbar below that bar.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
            params.setMargins(0, Utils.getStatusBarHeight(this), 0, 0);
        }

        // Set up list view
        final RecyclerView songListView = findViewById(R.id.songList);

        // Drag & drop manager
        final RecyclerViewDragDropManager recyclerViewDragDropManager = new RecyclerViewDragDropManager();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        songListView.setLayoutManager(layoutManager);

        // Drag & Drop
        recyclerViewDragDropManager.attachRecyclerView(songListView);

        // Just for init empty adapter
        RecyclerView.Adapter emptyAdapter = new RecyclerView.Adapter() {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            }

            @Override
            public int getItemCount() {
                return 0;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                return null;
            }
        };

        // Set initial adapter until the songs are loaded
        songListView.setAdapter(emptyAdapter);

        // Art album
        final ImageView imgAlbum = findViewById(R.id.imgArt);

        // Create thread pool to manage thread
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(80);
        // Each load builds its own pool. The pool has 60 core threads, up to 80 threads, a queue
        // of 80 tasks, and a 10 second keep-alive for threads above 60. It is shut down once the
        // task is handed over, so its thread ends with the load.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, queue);

        // Load the songs of this playlist
        PreparePlaylistData threadTask = new PreparePlaylistData() {
            // Runs on the UI thread after doInBackground has set songList and songAdapter. The
            // drag manager wraps that adapter before it replaces the empty one.
            @Override
            protected void onPostExecute(Void aVoid) {
                // Prepare the adapter
                songListView.setAdapter(recyclerViewDragDropManager.createWrappedAdapter(songAdapter));

                // Set the art of the first song in the playlist as the header
                if(songList.size() > 0) {
                    // Cover size
                    int height = (int) getResources().getDimension(R.dimen.cover_height);
                    // Load art album as background
                    Glide.with(getApplicationContext())
                            .loadFromMediaStore(MusicPlayerUtils.getAlbumArtUriFromAlbumId(songList.get(0).getAlbumId()))
                            .signature(new MediaStoreSignature(
                                    "", Preferences.getInstance().loadTimeModified(getApplicationContext()), 0))
                            .override(Resources.getSystem().getDisplayMetrics().widthPixels, height)
                            .crossFade()
                            .centerCrop()
                            .placeholder(R.drawable.default_art)
                            .into(imgAlbum);
                }
                else {
                    // An empty playlist shows the default art.
                    Glide.with(getApplicationContext())
                            .load(R.drawable.default_art)
                            .into(imgAlbum);
                }
            }
        };
        threadTask.executeOnExecutor(threadPoolExecutor);
        threadPoolExecutor.shutdown();

        // Fab shuffle on click
        FloatingActionButton fabQuickShuffleMode = findViewById(R.id.fabShuffle);
        fabQuickShuffleMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shuffles the full playlist, not the search-filtered view.
                ShuffleHelper.shuffleOnClick(PlaylistDetailActivity.this, songList);
            }
        });

        // Show rate dialog
        GlobalVariable.shouldShowRateDialog = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Need check for both
        if(GlobalVariable.isShouldRefreshAllList || GlobalVariable.isShouldRefreshPlaylist) {
            update();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);

        // Search
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;  // Return true to collapse action view
            }
        });

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // songList and the adapter stay null until the first load has run. The filter is built from
        // the full list each time, so removing a character widens the results again.
        if(songAdapter != null) {
            // Create new filter list
            songAdapter.setFilter(MusicPlayerUtils.filterSongList(songList, newText));
        }
        return true;
    }

    @Override
    protected void onAddSongToPlaylistInPlayback() {
        super.onAddSongToPlaylistInPlayback();
        // Reloads this list, then flags the playlists for a refresh when MainActivity resumes.
        update();
        GlobalVariable.isShouldRefreshPlaylist = true;
    }

    private void update() {
        Log.d("Refresh", getClass().getSimpleName());

        // Create thread pool to manage thread
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(80);
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, queue);

        // Reload the songs of this playlist into the existing adapter
        PreparePlaylistData threadTask = new PreparePlaylistData() {
            // Unlike the base task, this keeps the existing adapter and swaps in the new list on
            // the UI thread in onPostExecute. Until the first load has built the adapter, that
            // load shows the new list itself.
            @Override
            protected Void doInBackground(Void... params) {
                loadSongList();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (songAdapter != null) {
                    songAdapter.swap(songList);
                    songAdapter.notifyDataSetChanged();
                }
            }
        };
        threadTask.executeOnExecutor(threadPoolExecutor);
        threadPoolExecutor.shutdown();
    }

    // Prepare the song data for the list recycler view
    private class PreparePlaylistData extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            loadSongList();

            // Prepare the adapter
            songAdapter = new SongInPlaylistAdapter(PlaylistDetailActivity.this, songList, playlistId);
            return null;
        }

        // Set up data
        protected void loadSongList() {
            songList = ListHelper.getInstance().getSongInPlaylist(getApplicationContext(), playlistId);

            // Stable ids follow the list order at load time. For example, the first song gets 0
            // and the third gets 2, and every reload numbers them again from 0.
            if(songList != null && songList.size() > 0) {
                // Assign stableId for song in list
                for(int i=0; i<songList.size(); i++) {
                    songList.get(i).setStableId(i);
                }
            }
        }
    }
}
