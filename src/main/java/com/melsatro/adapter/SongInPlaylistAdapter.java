/*
 * Extends the song adapter with drag and drop. Each row gets a stable id, a drag may start from
 * any point of any row and a drop is allowed anywhere. Each move is applied to both the in-memory
 * list and the media store playlist with the same two positions.
 */
package com.melsatro.adapter;

import android.app.Activity;
import android.provider.MediaStore;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.melsatro.model.Song;

import java.util.ArrayList;

/**
 * The songs of a playlist, in its order. A dragged row also moves the member in the media store's
 * playlist, so the order stays.
 */
public class SongInPlaylistAdapter extends SongAdapter implements DraggableItemAdapter<SongAdapter.ViewHolder> {

    private final long playlistId;

    public SongInPlaylistAdapter(Activity activity, ArrayList<Song> songList, long playlistId) {
        super(activity, songList);
        this.playlistId = playlistId;
        // Drag and drop needs stable ids
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // Uses the song's stable id rather than its position, so a row keeps its id while it
        // moves.
        return songList.get(position).getStableId();
    }

    @Override
    public boolean onCheckCanStartDrag(ViewHolder holder, int position, int x, int y) {
        return true;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(ViewHolder holder, int position) {
        // Null sets no range, so a row can be dragged over the whole list.
        return null;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) return;
        // Removing and then inserting moves one song. Example: [a, b, c, d] moved from 0 to 2
        // becomes [b, c, a, d].
        songList.add(toPosition, songList.remove(fromPosition));
        MediaStore.Audio.Playlists.Members.moveItem(activity.getContentResolver(), playlistId, fromPosition, toPosition);
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }
}
