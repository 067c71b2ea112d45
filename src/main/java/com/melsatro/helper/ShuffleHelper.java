/*
 * Starts random-order playback of a song list from a shuffled copy, so the caller's list keeps its
 * own order; a null or empty list does nothing.
 */
package com.melsatro.helper;

import android.app.Activity;

import com.melsatro.model.Song;
import com.melsatro.utils.MusicPlayerUtils;

import java.util.ArrayList;
import java.util.Collections;

public class ShuffleHelper {

    // Plays a shuffled copy of the list from its first song
    public static void shuffleOnClick(Activity activity, ArrayList<Song> songList) {
        if (songList == null || songList.isEmpty()) return;
        ArrayList<Song> shuffledList = new ArrayList<>(songList);
        Collections.shuffle(shuffledList);
        MusicPlayerUtils.playSongList(activity, shuffledList, 0);
    }
}
