/*
 * Static helpers for the player screens: one builds an album-art content Uri from an album id, one
 * narrows a song list to a case-insensitive substring query, and one makes a list the new queue
 * and asks the media session to play one of its songs.
 */
package com.melsatro.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;

import com.melsatro.model.Song;
import com.melsatro.preferences.Preferences;

import java.util.ArrayList;
import java.util.Locale;

import static com.melsatro.Constant.COMMAND_SONG_SELECTED;
import static com.melsatro.Constant.LIST_CHANGE_KEY;
import static com.melsatro.Constant.SONG_INDEX_KEY;

public class MusicPlayerUtils {

    public static Uri getAlbumArtUriFromAlbumId(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    // The songs whose title or artist contains the query, ignoring case
    public static ArrayList<Song> filterSongList(ArrayList<Song> songList, String query) {
        // Title, artist and query are all lowercased with the same default locale, so "aBE"
        // matches an artist "Abe"; a null query throws here.
        String lowerQuery = query.toLowerCase(Locale.getDefault());
        ArrayList<Song> filteredList = new ArrayList<>();
        for (Song song : songList) {
            if (song.getTitle().toLowerCase(Locale.getDefault()).contains(lowerQuery)
                    || song.getArtistName().toLowerCase(Locale.getDefault()).contains(lowerQuery)) {
                filteredList.add(song);
            }
        }
        return filteredList;
    }

    // Makes the list the playing queue and plays the song at index
    public static void playSongList(Activity activity, ArrayList<Song> songList, int index) {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
        // With no controller yet, nothing is stored and no command is sent.
        if (controller == null) return;
        // The command carries only a list-changed flag and the index, not the songs, so the list
        // is stored before the command is sent.
        Preferences.getInstance().storeCurrentList(activity, songList);
        Bundle args = new Bundle();
        args.putBoolean(LIST_CHANGE_KEY, true);
        args.putInt(SONG_INDEX_KEY, index);
        controller.sendCommand(COMMAND_SONG_SELECTED, args, null);
    }
}
