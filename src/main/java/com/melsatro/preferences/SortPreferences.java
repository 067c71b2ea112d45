/*
 * Persists the list-sorting choices for songs, albums, artists, and for the songs shown inside an
 * album, artist, genre or folder, as int values in one private SharedPreferences file. Each list
 * has a pair of keys: a field key holding one of the SORT_*_BY_* codes, and a matching ...SortType
 * key holding SORT_BY_ASCENDING or SORT_BY_DESCENDING. Every getter and setter reopens the file
 * through the Context it is given and stores that handle in the pref field before using it, so no
 * call depends on an earlier one. getInstance hands out one shared object.
 */
package com.melsatro.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class SortPreferences {

    /**
     * File name passed to getSharedPreferences; renaming it starts a fresh file, so every saved
     * choice falls back to its default.
     */
    private static final String PREFERENCE_NAME = "SortPreference";
    private static SortPreferences instance;
    /**
     * Overwritten by every method before it is read, so it holds only the handle from the latest
     * call and carries no state between calls.
     */
    private SharedPreferences pref;

    /**
     * Direction codes stored under the ...SortType keys; when nothing is stored, every type getter
     * returns 1, ascending.
     */
    public static final int SORT_BY_ASCENDING = 1;
    public static final int SORT_BY_DESCENDING = 2;

    /**
     * Field codes are numbered separately for each list kind and reuse the same values: 1 means
     * artist for songs and albums but number of songs for artists, so a stored int only makes
     * sense next to the key it came from.
     */
    public static final int SORT_SONG_BY_TITLE = 0;
    public static final int SORT_SONG_BY_ARTIST = 1;
    public static final int SORT_SONG_BY_DURATION = 2;

    public static final int SORT_ALBUM_BY_TITLE = 0;
    public static final int SORT_ALBUM_BY_ARTIST = 1;
    public static final int SORT_ALBUM_BY_NUMBER_OF_SONGS = 2;

    /**
     * Artists have only two field codes, 0 and 1; the song code 2 (duration) has no artist
     * counterpart here.
     */
    public static final int SORT_ARTIST_BY_TITLE = 0;
    public static final int SORT_ARTIST_BY_NUMBER_OF_SONGS = 1;

    /**
     * Creates the single instance on the first call and returns that same object afterwards; the
     * object holds no settings itself, since every value lives in the preferences file.
     */
    public static SortPreferences getInstance() {

        if (instance == null)
            instance = new SortPreferences();

        return instance;
    }


    public int getSongSort(Context context) {

        // getSharedPreferences returns the process-wide cached object for a given name, so
        // reopening it on each call still sees values already written through apply().
        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        // Returns 0, SORT_SONG_BY_TITLE, when the key was never written; if the key held a non-int
        // value, getInt would throw ClassCastException.
        return pref.getInt("SongSort", SORT_SONG_BY_TITLE);
    }

    /**
     * Stores index unchecked, so a value outside the SORT_SONG_BY_* range is saved and later
     * returned as is.
     */
    public void setSongSort(Context context, int index) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("SongSort", index);

        // apply() updates the in-memory map at once and writes to disk in the background, so an
        // immediate getSongSort already returns the new value.
        editor.apply();
    }

    public int getSongSortType(Context context) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        return pref.getInt("SongSortType", SORT_BY_ASCENDING);
    }

    /**
     * Expects SORT_BY_ASCENDING or SORT_BY_DESCENDING despite the parameter name index; 0 or any
     * other int is stored unchanged.
     */
    public void setSongSortType(Context context, int index) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("SongSortType", index);

        editor.apply();
    }

    public int getAlbumSort(Context context) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        // An absent key yields 0, SORT_ALBUM_BY_TITLE, so albums start ordered by title.
        return pref.getInt("AlbumSort", SORT_ALBUM_BY_TITLE);
    }

    public void setAlbumSort(Context context, int index) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("AlbumSort", index);

        editor.apply();
    }

    public int getAlbumSortType(Context context) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        return pref.getInt("AlbumSortType", SORT_BY_ASCENDING);
    }

    public void setAlbumSortType(Context context, int index) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("AlbumSortType", index);

        editor.apply();
    }

    public int getArtistSort(Context context) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        // An absent key yields 0, SORT_ARTIST_BY_TITLE.
        return pref.getInt("ArtistSort", SORT_ARTIST_BY_TITLE);
    }

    public void setArtistSort(Context context, int index) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("ArtistSort", index);

        editor.apply();
    }

    public int getArtistSortType(Context context) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        return pref.getInt("ArtistSortType", SORT_BY_ASCENDING);
    }

    public void setArtistSortType(Context context, int index) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("ArtistSortType", index);

        editor.apply();
    }

    /**
     * The four SongIn... pairs (album, artist, genres, folder) each have their own keys. Changing
     * the order of one inner song list therefore leaves the main song list and the other three
     * untouched, and their field values use the SORT_SONG_BY_* codes.
     */
    public int getSongInAlbumSort(Context context) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        return pref.getInt("SongInAlbumSort", SORT_SONG_BY_TITLE);
    }

    public void setSongInAlbumSort(Context context, int index) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("SongInAlbumSort", index);

        editor.apply();
    }

    public int getSongInAlbumSortType(Context context) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        return pref.getInt("SongInAlbumSortType", SORT_BY_ASCENDING);
    }

    public void setSongInAlbumSortType(Context context, int index) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("SongInAlbumSortType", index);

        editor.apply();
    }

    public int getSongInArtistSort(Context context) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        return pref.getInt("SongInArtistSort", SORT_SONG_BY_TITLE);
    }

    public void setSongInArtistSort(Context context, int index) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("SongInArtistSort", index);

        editor.apply();
    }

    public int getSongInArtistSortType(Context context) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        return pref.getInt("SongInArtistSortType", SORT_BY_ASCENDING);
    }

    public void setSongInArtistSortType(Context context, int index) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("SongInArtistSortType", index);

        editor.apply();
    }

    public int getSongInGenresSort(Context context) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        return pref.getInt("SongInGenresSort", SORT_SONG_BY_TITLE);
    }

    public void setSongInGenresSort(Context context, int index) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("SongInGenresSort", index);

        editor.apply();
    }

    public int getSongInGenresSortType(Context context) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        return pref.getInt("SongInGenresSortType", SORT_BY_ASCENDING);
    }

    public void setSongInGenresSortType(Context context, int index) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("SongInGenresSortType", index);

        editor.apply();
    }

    /**
     * Same pattern for songs inside a folder, which default to title and ascending order like the
     * other inner lists.
     */
    public int getSongInFolderSort(Context context) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        return pref.getInt("SongInFolderSort", SORT_SONG_BY_TITLE);
    }

    public void setSongInFolderSort(Context context, int index) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("SongInFolderSort", index);

        editor.apply();
    }

    public int getSongInFolderSortType(Context context) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        return pref.getInt("SongInFolderSortType", SORT_BY_ASCENDING);
    }

    public void setSongInFolderSortType(Context context, int index) {

        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("SongInFolderSortType", index);

        editor.apply();
    }
}
