/*
 * Stores, in a private SharedPreferences file, whether each of six library tabs (tracks, albums,
 * artists, genres, playlists, folders) is shown and which position each one takes. Each tab has a
 * boolean ...Open key that defaults to true and an int ...Index key whose default follows that
 * order from 0 to 5, so an empty file yields all six tabs in that sequence. As with the sort
 * settings, each method reopens the file through the Context passed in, so one shared instance
 * serves every caller.
 */
package com.melsatro.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class TabPreferences {

    /**
     * A separate file from the sort settings, so key names in the two classes cannot collide.
     */
    private static final String PREFERENCE_NAME = "TabPreference";
    private static TabPreferences instance;
    /**
     * Reassigned at the start of every method; it keeps no value between calls.
     */
    private SharedPreferences pref;

    /**
     * Lazily builds the single instance on the first call; callers then share it.
     */
    public static TabPreferences getInstance() {

        if (instance == null)
            instance = new TabPreferences();

        return instance;
    }

    public boolean isTrackOpen(Context context) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        // A tab counts as open until false is saved, so clearing the file makes every tab visible
        // again.
        return pref.getBoolean("TrackOpen", true);

    }

    /**
     * Writes through apply(), so the in-memory value changes at once while the disk write runs in
     * the background.
     */
    public void setTrackOpen(Context context, boolean value) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("TrackOpen", value);
        editor.apply();
    }

    public boolean isAlbumOpen(Context context) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        return pref.getBoolean("AlbumOpen", true);

    }

    public void setAlbumOpen(Context context, boolean value) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("AlbumOpen", value);
        editor.apply();
    }

    public boolean isArtistOpen(Context context) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        return pref.getBoolean("ArtistOpen", true);

    }

    public void setArtistOpen(Context context, boolean value) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("ArtistOpen", value);
        editor.apply();
    }

    public boolean isGenreOpen(Context context) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        return pref.getBoolean("GenreOpen", true);

    }

    public void setGenreOpen(Context context, boolean value) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("GenreOpen", value);
        editor.apply();
    }

    public boolean isPlaylistOpen(Context context) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        return pref.getBoolean("PlaylistOpen", true);

    }

    public void setPlaylistOpen(Context context, boolean value) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("PlaylistOpen", value);
        editor.apply();
    }

    public boolean isFolderOpen(Context context) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        // The folder tab is visible by default as well.
        return pref.getBoolean("FolderOpen", true);

    }

    public void setFolderOpen(Context context, boolean value) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("FolderOpen", value);
        editor.apply();
    }

    /**
     * Readers for positions are named load... while the writers are named set...; the default 0
     * puts the track tab first.
     */
    public int loadTrackIndex(Context context) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        return pref.getInt("TrackIndex", 0);

    }

    /**
     * Stores any int as given; nothing here keeps the six positions distinct or within 0 to 5, so
     * two tabs can end up with the same stored position unless the caller rewrites both.
     */
    public void setTrackIndex(Context context, int index) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("TrackIndex", index);

        editor.apply();
    }

    public int loadAlbumIndex(Context context) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        // A default of 1 places albums second when nothing is stored.
        return pref.getInt("AlbumIndex", 1);

    }

    public void setAlbumIndex(Context context, int index) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("AlbumIndex", index);

        editor.apply();
    }

    public int loadArtistIndex(Context context) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        return pref.getInt("ArtistIndex", 2);

    }

    public void setArtistIndex(Context context, int index) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("ArtistIndex", index);

        editor.apply();
    }

    public int loadGenreIndex(Context context) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        return pref.getInt("GenreIndex", 3);

    }

    public void setGenreIndex(Context context, int index) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("GenreIndex", index);

        editor.apply();
    }

    public int loadPlaylistIndex(Context context) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        return pref.getInt("PlaylistIndex", 4);

    }

    public void setPlaylistIndex(Context context, int index) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("PlaylistIndex", index);

        editor.apply();
    }

    public int loadFolderIndex(Context context) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        // A default of 5, the last of the six default positions.
        return pref.getInt("FolderIndex", 5);

    }

    /**
     * Like the other index setters, it stores the value without checking it.
     */
    public void setFolderIndex(Context context, int index) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("FolderIndex", index);

        editor.apply();
    }
}
