/*
 * Saves playback state to one private preferences file, one key per value: the queue, the current
 * song, the playback state and the sleep timer time. Each store commits with apply, and each load
 * returns a default when the key is absent. Songs are written as JSON objects with six fields;
 * stableId is not written, so every loaded song has a stable id of 0.
 */
package com.melsatro.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.melsatro.model.Song;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Persists the playing queue, the playing song and its state, and the sleep timer in the
 * "Preference" file. Songs are stored as JSON.
 */
public class Preferences {

    private static final String PREFERENCE_NAME = "Preference";
    private static Preferences instance;
    private SharedPreferences pref;

    public static Preferences getInstance() {

        if (instance == null)
            instance = new Preferences();

        return instance;
    }

    public void storeCurrentList(Context context, ArrayList<Song> songList) {
        JSONArray array = new JSONArray();
        for (Song song : songList) {
            array.put(toJson(song));
        }
        // The whole queue is written as a single JSON array string, replacing the previous one.
        edit(context).putString("CurrentList", array.toString()).apply();
    }

    public ArrayList<Song> loadCurrentList(Context context) {
        ArrayList<Song> songList = new ArrayList<>();
        try {
            // The "[]" default gives an empty queue before anything has been stored. On a parse
            // error the songs read so far are returned, so a bad value gives an empty or partial
            // queue.
            JSONArray array = new JSONArray(load(context).getString("CurrentList", "[]"));
            for (int i = 0; i < array.length(); i++) {
                songList.add(fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return songList;
    }

    public void storeSongObject(Context context, Song song) {
        edit(context).putString("SongObject", toJson(song).toString()).apply();
    }

    // Null until a song has been played
    public Song loadSongObject(Context context) {
        String json = load(context).getString("SongObject", null);
        try {
            return json == null ? null : fromJson(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    // A PlaybackStateCompat state: 3 is playing
    public void storeState(Context context, int state) {
        edit(context).putInt("State", state).apply();
    }

    public int loadState(Context context) {
        // The 0 default is PlaybackStateCompat's STATE_NONE.
        return load(context).getInt("State", 0);
    }

    // The time in milliseconds at which the sleep timer fires; 0 means no timer
    public void storeSleepTimer(Context context, long time) {
        edit(context).putLong("SleepTimer", time).apply();
    }

    public long loadSleepTimer(Context context) {
        return load(context).getLong("SleepTimer", 0L);
    }

    // Part of Glide's cache key for album art
    public long loadTimeModified(Context context) {
        return load(context).getLong("TimeModified", 0L);
    }

    private SharedPreferences load(Context context) {
        // The file is opened again from the given context on every call.
        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return pref;
    }

    private SharedPreferences.Editor edit(Context context) {
        return load(context).edit();
    }

    private JSONObject toJson(Song song) {
        JSONObject object = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a song with a null title or
            // artist loads back with an empty string.
            object.put("id", song.getId()).put("title", song.getTitle()).put("artist", song.getArtistName())
                    .put("albumId", song.getAlbumId()).put("duration", song.getDuration()).put("path", song.getPath());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    private Song fromJson(JSONObject object) {
        // The opt getters return 0 or an empty string for missing keys instead of throwing.
        return new Song(object.optLong("id"), object.optString("title"), object.optString("artist"),
                object.optLong("albumId"), object.optLong("duration"), object.optString("path"));
    }
}
