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

import static com.melsatro.Constant.ALBUM_ID_KEY;
import static com.melsatro.Constant.ALBUM_NAME_KEY;

/**
 * Lists the songs of one album, with search, sorting and a shuffle button.
 */
public class AlbumDetailActivity extends PlaybackActivity implements SearchView.OnQueryTextListener {

    private long albumId;

    private ArrayList<Song> songList;
    private SongAdapter songAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // This requires the launching intent to carry extras. getLong returns 0 when the key is
        // absent.
        albumId = getIntent().getExtras().getLong(ALBUM_ID_KEY);
        String albumTitle = getIntent().getExtras().getString(ALBUM_NAME_KEY);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(albumTitle);

        // Push the toolbar below the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The cast assumes the toolbar sits inside a FrameLayout, otherwise it throws
            // ClassCastException.
            FrameLayout.LayoutParams params =
                    (FrameLayout.LayoutParams) toolbar.getLayoutParams();
            params.setMargins(0, Utils.getStatusBarHeight(this), 0, 0);
        }

        RecyclerView songListView = findViewById(R.id.songList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(songListView.getContext());
        songListView.setLayoutManager(layoutManager);
        // A placeholder with no items, replaced by the SongAdapter once loading finishes.
        RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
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
        };
        songListView.setAdapter(adapter);

        final ImageView imgAlbum = findViewById(R.id.imgArt);
        BlockingQueue<Runnable> queue =  new LinkedBlockingQueue<>(80);
        // A new pool is created on each call. Up to 60 core threads run first, and further tasks
        // wait in the queue of 80. Extra threads up to 80 start only when the queue is full. 80
        // running plus 80 queued means the 161st task is rejected. The pool is shut down once the
        // task is handed over, so its thread ends with the load.
        ThreadPoolExecutor threadPoolExecutor =  new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, queue);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the main thread. songList stays null until this assignment, which the
                // null check in sorting relies on; search waits for the adapter set after it.
                songList = ListHelper.getInstance().getSongInAlbum(AlbumDetailActivity.this, albumId);
                songAdapter = new SongAdapter(AlbumDetailActivity.this, songList);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // onPostExecute runs on the main thread, so the adapter is attached here and not
                // in doInBackground.
                songListView.setAdapter(songAdapter);
                // The art is decoded at full screen width and cover height to match the header
                // size.
                int size = (int) getResources().getDimension(R.dimen.cover_height);
                // Signature uses the stored modification time so Glide reloads changed album art from MediaStore
                Glide.with(getApplicationContext()).loadFromMediaStore(MusicPlayerUtils.getAlbumArtUriFromAlbumId(albumId)).signature(new MediaStoreSignature("", Preferences.getInstance().loadTimeModified(getApplicationContext()), 0)).override(Resources.getSystem().getDisplayMetrics().widthPixels, size).crossFade().centerCrop().placeholder(R.drawable.default_art).into(imgAlbum);
            }
        }.executeOnExecutor(threadPoolExecutor);
        threadPoolExecutor.shutdown();


        FloatingActionButton fab = findViewById(R.id.fabShuffle);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShuffleHelper.shuffleOnClick(AlbumDetailActivity.this, songList);
            }
        });

        // Opening this screen marks the rate dialog to be shown.
        GlobalVariable.shouldShowRateDialog = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is only read here and never cleared, so every resume reloads while it stays
        // true.
        if( GlobalVariable.isShouldRefreshAllList){
            update();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_sort_menu, menu);

        final MenuItem itemSearch = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(itemSearch);
        searchView.setOnQueryTextListener(this);
        MenuItemCompat.setOnActionExpandListener(itemSearch, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;  // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;  // Return true to collapse action view
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.action_sort:
                //Sort menu pressed
                showSortDialog();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Filtering is skipped until the background load has filled the list and built the adapter.
        if(songAdapter != null){
            songAdapter.setFilter(MusicPlayerUtils.filterSongList(songList, query));
        }
        return true;
    }

    @Override
    protected void onAddSongToPlaylistInPlayback() {
        super.onAddSongToPlaylistInPlayback();
        // Marks the playlists to be refreshed after a song has been added to one.
        GlobalVariable.isShouldRefreshPlaylist = true;
    }

    /**
     * Reloads the album's songs in the background and redraws the list afterwards.
     */
    private void update() {
        Log.d("Refresh", this.getClass().getSimpleName());
        BlockingQueue<Runnable> queue =  new LinkedBlockingQueue<>(80);
        ThreadPoolExecutor threadPoolExecutor =  new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, queue);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                songList = ListHelper.getInstance().getSongInAlbum(AlbumDetailActivity.this, albumId);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The adapter data is swapped on the main thread, just before the redraw. Until the
                // first load has built the adapter, that load shows the new list itself.
                if (songAdapter != null) {
                    songAdapter.swap(songList);
                    songAdapter.notifyDataSetChanged();
                }
            }

        }.executeOnExecutor(threadPoolExecutor);
        threadPoolExecutor.shutdown();
    }

    private void showSortDialog(){
        DialogManager.showSortSongDialog(this, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Nothing happens when the list is empty or not yet loaded, or when no option is
                // selected (-1).
                if(songList != null && songList.size() > 0){
                    if(dialog.getSelectedIndex() != -1){
                        // The first button stores ascending order and the second descending. Each
                        // then saves the selected index and reloads the list.
                        SortPreferences.getInstance().setSongInAlbumSortType(AlbumDetailActivity.this, SortPreferences.SORT_BY_ASCENDING);
                        SortPreferences.getInstance().setSongInAlbumSort(AlbumDetailActivity.this, dialog.getSelectedIndex());
                        update();
                    }
                }
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if(songList != null && songList.size() > 0){
                    if(dialog.getSelectedIndex() != -1){
                        SortPreferences.getInstance().setSongInAlbumSortType(AlbumDetailActivity.this, SortPreferences.SORT_BY_DESCENDING);
                        SortPreferences.getInstance().setSongInAlbumSort(AlbumDetailActivity.this, dialog.getSelectedIndex());
                        update();
                    }
                }
            }
        });
    }
}
