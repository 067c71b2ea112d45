/*
 * Builds the app's Material dialogs for sorting songs and for adding a song to a playlist. The add
 * flow either picks an existing playlist from ListHelper or asks for a new name and inserts that
 * playlist into the media store. Both paths end in addSongToPlaylist, which appends the member,
 * shows a toast and runs the caller's callback. If the new playlist cannot be created, no song is
 * added and the callback does not run.
 */
package com.melsatro.dialog;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melsatro.R;
import com.melsatro.helper.ListHelper;
import com.melsatro.model.Song;

import java.util.ArrayList;

public class DialogManager {

    /**
     * Title, artist or duration, nothing chosen at first. The first button sorts ascending, the
     * second descending; each reads the choice from dialog.getSelectedIndex().
     */
    public static void showSortSongDialog(Context context, MaterialDialog.SingleButtonCallback ascendingCallback,
                                          MaterialDialog.SingleButtonCallback descendingCallback) {
        // The button callbacks receive the dialog, so they can read the chosen row; the starting
        // selection passed here is -1.
        new MaterialDialog.Builder(context)
                .title(R.string.sort)
                .items(R.array.sort_song_options)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // Returning true lets the radio choice take effect.
                        return true;
                    }
                })
                .positiveText(R.string.ascending)
                .negativeText(R.string.descending)
                .onPositive(ascendingCallback)
                .onNegative(descendingCallback)
                .show();
    }

    /**
     * Lists the playlists, or makes a new one by name, and adds the song to the chosen one as its
     * last member. onAdded runs after the song was added.
     */
    public static void showAddToPlaylistDialog(final Activity activity, final Song song, final Runnable onAdded) {
        // The names are built in the same order as playlistList, so a row position picks the
        // matching playlist id.
        final ArrayList<ListHelper.Item> playlistList = ListHelper.getInstance().getPlaylistList(activity);
        ArrayList<String> names = new ArrayList<>();
        for (ListHelper.Item playlist : playlistList) {
            names.add(playlist.name);
        }
        new MaterialDialog.Builder(activity)
                .title(R.string.add_to_playlist)
                .items(names)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The row text is the playlist name, which the toast shows.
                        addSongToPlaylist(activity, playlistList.get(position).id, text.toString(), song, onAdded);
                    }
                })
                .neutralText(R.string.new_playlist)
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        showNewPlaylistDialog(activity, song, onAdded);
                    }
                })
                .show();
    }

    private static void showNewPlaylistDialog(final Activity activity, final Song song, final Runnable onAdded) {
        new MaterialDialog.Builder(activity)
                .title(R.string.new_playlist)
                .input(activity.getString(R.string.new_playlist), "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Audio.Playlists.NAME, input.toString());
                        Uri playlistUri = activity.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                        // insert returns null when the media store creates no row; then nothing is
                        // added and onAdded never runs.
                        if (playlistUri != null) {
                            addSongToPlaylist(activity, ContentUris.parseId(playlistUri), input.toString(), song, onAdded);
                        }
                    }
                })
                .show();
    }

    private static void addSongToPlaylist(Activity activity, long playlistId, String playlistName, Song song, Runnable onAdded) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, song.getId());
        // The play order is the current member count, so the song lands after the others. Example:
        // a playlist with three members gives the new song play order 3.
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER,
                ListHelper.getInstance().getSongInPlaylist(activity, playlistId).size());
        activity.getContentResolver().insert(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), values);
        Toast.makeText(activity, activity.getString(R.string.added_to_playlist, playlistName), Toast.LENGTH_SHORT).show();
        // Runs on both add paths, after the member insert and the toast.
        onAdded.run();
    }
}
