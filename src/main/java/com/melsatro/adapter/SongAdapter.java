/*
 * A RecyclerView adapter over a replaceable song list that binds each song's title and artist name
 * into list_item_one rows. A row tap passes the whole current list and the row's position to
 * MusicPlayerUtils.playSongList. The row's menu icon opens a one-item popup whose choice starts
 * SongTagEditorActivity with the song's file path. Subclasses reuse the holder and the protected
 * fields.
 */
package com.melsatro.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.melsatro.R;
import com.melsatro.activity.SongTagEditorActivity;
import com.melsatro.model.Song;
import com.melsatro.utils.MusicPlayerUtils;

import java.util.ArrayList;

import static com.melsatro.Constant.SONG_PATH_KEY;

/**
 * Song rows (title, artist). A tap plays the shown list from that song; the row menu opens the tag
 * editor.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.ViewHolder> {

    protected final Activity activity;
    /**
     * Not final, since setFilter and swap replace it. The click handlers read this field at tap
     * time, so they see whichever list is current.
     */
    protected ArrayList<Song> songList;

    public SongAdapter(Activity activity, ArrayList<Song> songList) {
        this.activity = activity;
        this.songList = songList;
    }

    // The holder can be dragged, for SongInPlaylistAdapter
    public class ViewHolder extends AbstractDraggableItemViewHolder {
        private final TextView textTitle, textSubtitle;

        ViewHolder(View view) {
            super(view);
            textTitle = view.findViewById(R.id.textTitle);
            textSubtitle = view.findViewById(R.id.textSubtitle);
            ImageView imgMenu = view.findViewById(R.id.imgMenu);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped position indexes the list as it is now, so playback starts from
                    // the song in that row.
                    MusicPlayerUtils.playSongList(activity, songList, getAdapterPosition());
                }
            });
            imgMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu(v, songList.get(getAdapterPosition()));
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_one, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The row layout list_item_one is shared with TabFragment's item rows.
        Song song = songList.get(position);
        holder.textTitle.setText(song.getTitle());
        holder.textSubtitle.setText(song.getArtistName());
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return songList == null ? 0 : songList.size();
    }

    // Shows the given list and redraws
    public void setFilter(ArrayList<Song> filteredList) {
        songList = filteredList;
        notifyDataSetChanged();
    }

    // Replaces the data only; the caller redraws on the main thread
    public void swap(ArrayList<Song> newList) {
        songList = newList;
    }

    /**
     * The popup has a single item, so any click on it opens the tag editor without checking which
     * item was chosen. Returning true marks the click as handled.
     */
    private void showMenu(View anchor, final Song song) {
        PopupMenu popupMenu = new PopupMenu(activity, anchor);
        popupMenu.getMenu().add(R.string.edit_tags);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                activity.startActivity(new Intent(activity, SongTagEditorActivity.class).putExtra(SONG_PATH_KEY, song.getPath()));
                return true;
            }
        });
        popupMenu.show();
    }
}
