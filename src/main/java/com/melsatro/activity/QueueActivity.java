/*
 * Lists the stored current song list and shades the row whose id matches the playing song. The
 * playing id comes first from the song saved in Preferences. It is then replaced on each metadata
 * change, which rebinds every row so the shade moves.
 */
package com.melsatro.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.graphics.Color;

import com.melsatro.R;
import com.melsatro.abstract_class.BaseActivity;
import com.melsatro.adapter.SongAdapter;
import com.melsatro.custom_view.SimpleDividerItemDecoration;
import com.melsatro.model.Song;
import com.melsatro.preferences.Preferences;

import java.util.ArrayList;

/**
 * The playing queue. The playing song's row is marked; a tap plays that song.
 */
public class QueueActivity extends BaseActivity {

    /**
     * Stays -1 until a playing song is known.
     */
    private long playingSongId = -1;
    private SongAdapter songAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.play_queue);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ArrayList<Song> songList = Preferences.getInstance().loadCurrentList(this);
        Song playingSong = Preferences.getInstance().loadSongObject(this);
        if (playingSong != null) playingSongId = playingSong.getId();

        // Read once and kept final so the anonymous adapter can use it.
        final int markColor = ContextCompat.getColor(this, R.color.panel);
        songAdapter = new SongAdapter(this, songList) {
            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                // Both branches set the color because holders are recycled: a row that was shaded
                // must be cleared when it is bound to another song.
                holder.itemView.setBackgroundColor(songList.get(position).getId() == playingSongId ? markColor : Color.TRANSPARENT);
            }
        };
        RecyclerView listView = findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.addItemDecoration(new SimpleDividerItemDecoration(this));
        listView.setAdapter(songAdapter);
    }

    @Override
    protected void metadataChanged(MediaMetadataCompat metadataCompat) {
        super.metadataChanged(metadataCompat);
        if (metadataCompat == null) return;
        // The media id holds the song id as decimal text; it is parsed so each bind can compare it
        // with Song.getId.
        playingSongId = Long.parseLong(metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
        // Rebinding all rows clears the old shade and draws the new one.
        songAdapter.notifyDataSetChanged();
    }
}
