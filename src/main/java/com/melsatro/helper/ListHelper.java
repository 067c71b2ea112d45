/*
 * Loads songs and library lists from the Android media store through one shared instance, then
 * orders them by the sort field and direction read from SortPreferences. Song queries go through
 * querySongs, which reads a fixed six-column projection into Song objects; library queries go
 * through queryItems, which reads id, name and optional info and count columns into Item objects.
 * Sorting is always an ascending stable sort, reversed afterwards for descending order, so equal
 * items also come out in reverse query order. Folders have no media store table, so getFolderList
 * derives them from the paths of all music songs.
 */
package com.melsatro.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.melsatro.model.Song;
import com.melsatro.preferences.SortPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * Reads the song lists and the library lists (albums, artists, genres, playlists, folders) from
 * the media store, sorted as SortPreferences says.
 */
public class ListHelper {

    private static ListHelper instance;

    /**
     * One entry of a library list. For an album, info is its artist; for a folder, the parent path
     * ending in a separator. count is the number of songs where known.
     */
    public static class Item {
        /**
         * 0 for folder items, which are built from song paths and have no media store id.
         */
        public final long id;
        public final String name;
        public final String info;
        public final int count;

        Item(long id, String name, String info, int count) {
            this.id = id;
            this.name = name;
            this.info = info;
            this.count = count;
        }
    }

    /**
     * Keeps only rows the media store flags as music; joined with AND to other filters.
     * getSongFromPath does not use it, so a non-music file at an exact path is still found.
     */
    private static final String MUSIC_ONLY = MediaStore.Audio.Media.IS_MUSIC + " != 0";

    public static ListHelper getInstance() {

        if (instance == null)
            instance = new ListHelper();

        return instance;
    }

    public ArrayList<Song> getSongList(Context context) {
        SortPreferences sort = SortPreferences.getInstance();
        // No extra filter beyond music only, so this is every music song on external storage in
        // the chosen song order.
        return sortSongs(querySongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MUSIC_ONLY, null, null), sort.getSongSort(context), sort.getSongSortType(context));
    }

    // Null when the media store holds no song at that path
    public Song getSongFromPath(Context context, String path) {
        // Exact match on the stored file path; if several rows match, the first one returned wins.
        ArrayList<Song> songList = querySongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA + " = ?", new String[]{path}, null);
        return songList.isEmpty() ? null : songList.get(0);
    }

    public ArrayList<Song> getSongInAlbum(Context context, long albumId) {
        SortPreferences sort = SortPreferences.getInstance();
        return sortSongs(querySongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MUSIC_ONLY + " AND " + MediaStore.Audio.Media.ALBUM_ID + " = ?", new String[]{String.valueOf(albumId)}, null),
                sort.getSongInAlbumSort(context), sort.getSongInAlbumSortType(context));
    }

    public ArrayList<Song> getSongInGenres(Context context, long genresId) {
        SortPreferences sort = SortPreferences.getInstance();
        // The genre members table is queried with its audio id column, so each Song id is the
        // audio file's own id rather than the member row id.
        return sortSongs(querySongs(context, MediaStore.Audio.Genres.Members.getContentUri("external", genresId),
                MediaStore.Audio.Genres.Members.AUDIO_ID, MUSIC_ONLY, null, null),
                sort.getSongInGenresSort(context), sort.getSongInGenresSortType(context));
    }

    // Only the songs directly in the folder, not in its sub folders
    public ArrayList<Song> getSongFromFolder(Context context, String folderPath) {
        SortPreferences sort = SortPreferences.getInstance();
        // LIKE's wildcards (% and _) in the path are escaped, so they match only themselves
        String folder = (folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator).replaceAll("[\\\\%_]", "\\\\$0");
        return sortSongs(querySongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MUSIC_ONLY + " AND " + MediaStore.Audio.Media.DATA + " LIKE ? ESCAPE '\\' AND " + MediaStore.Audio.Media.DATA + " NOT LIKE ? ESCAPE '\\'",
                new String[]{folder + "%", folder + "%" + File.separator + "%"}, null),
                sort.getSongInFolderSort(context), sort.getSongInFolderSortType(context));
    }

    // In the playlist's own order
    public ArrayList<Song> getSongInPlaylist(Context context, long playlistId) {
        // No sort is applied afterwards, and no music-only filter is used, so every member of the
        // playlist is returned.
        return querySongs(context, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                MediaStore.Audio.Playlists.Members.AUDIO_ID, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
    }

    public ArrayList<Item> getAlbumList(Context context) {
        ArrayList<Item> albumList = queryItems(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS});
        // Artist maps to the info column, number of songs to the count, and any other value falls
        // back to the album name.
        int field = SortPreferences.getInstance().getAlbumSort(context);
        return sortItems(albumList, field == SortPreferences.SORT_ALBUM_BY_ARTIST ? BY_INFO
                        : field == SortPreferences.SORT_ALBUM_BY_NUMBER_OF_SONGS ? BY_COUNT : BY_NAME,
                SortPreferences.getInstance().getAlbumSortType(context));
    }

    public ArrayList<Item> getArtistList(Context context) {
        ArrayList<Item> artistList = queryItems(context, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST, null,
                MediaStore.Audio.Artists.NUMBER_OF_TRACKS});
        int field = SortPreferences.getInstance().getArtistSort(context);
        // Any value other than number of songs sorts by artist name.
        return sortItems(artistList, field == SortPreferences.SORT_ARTIST_BY_NUMBER_OF_SONGS ? BY_COUNT : BY_NAME,
                SortPreferences.getInstance().getArtistSortType(context));
    }

    public ArrayList<Item> getGenreList(Context context) {
        // Genres and playlists ignore SortPreferences and are always listed by name, A to Z,
        // case-insensitively.
        return sortItems(queryItems(context, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME, null, null}), BY_NAME, SortPreferences.SORT_BY_ASCENDING);
    }

    public ArrayList<Item> getPlaylistList(Context context) {
        return sortItems(queryItems(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME, null, null}), BY_NAME, SortPreferences.SORT_BY_ASCENDING);
    }

    // Every folder that holds songs directly, with its number of songs
    public ArrayList<Item> getFolderList(Context context) {
        // A LinkedHashMap keeps folders in first-seen order, so the stable name sort leaves
        // same-named folders under different parents in query order.
        LinkedHashMap<String, Integer> counts = new LinkedHashMap<>();
        for (Song song : querySongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID, MUSIC_ONLY, null, null)) {
            // Example: "/m/a/1.mp3", "/m/a/2.mp3" and "/m/b/3.mp3" give "/m/a" with count 2 and
            // "/m/b" with count 1.
            String folder = new File(song.getPath()).getParent();
            counts.put(folder, counts.containsKey(folder) ? counts.get(folder) + 1 : 1);
        }
        ArrayList<Item> folderList = new ArrayList<>();
        for (String folder : counts.keySet()) {
            File file = new File(folder);
            // For "/m/a" the item's name is "a" and its info is "/m/".
            folderList.add(new Item(0, file.getName(), file.getParent() + File.separator, counts.get(folder)));
        }
        return sortItems(folderList, BY_NAME, SortPreferences.SORT_BY_ASCENDING);
    }

    private ArrayList<Song> querySongs(Context context, Uri uri, String idColumn, String selection, String[] selectionArgs, String sortOrder) {
        ArrayList<Song> songList = new ArrayList<>();
        // The column order must match the Song constructor arguments read below: id, title,
        // artist, album id, duration and path.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{idColumn, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA}, selection, selectionArgs, sortOrder);
        // A null cursor gives an empty list rather than an error.
        if (cursor == null) return songList;
        while (cursor.moveToNext()) {
            songList.add(new Song(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3),
                    cursor.getLong(4), cursor.getString(5)));
        }
        cursor.close();
        return songList;
    }

    // columns: id, name, info or null, count or null
    private ArrayList<Item> queryItems(Context context, Uri uri, String[] columns) {
        ArrayList<Item> itemList = new ArrayList<>();
        ArrayList<String> projection = new ArrayList<>();
        for (String column : columns) {
            if (column != null) projection.add(column);
        }
        Cursor cursor = context.getContentResolver().query(uri, projection.toArray(new String[0]), null, null, null);
        if (cursor == null) return itemList;
        while (cursor.moveToNext()) {
            itemList.add(new Item(cursor.getLong(0), cursor.getString(1),
                    columns[2] == null ? null : cursor.getString(cursor.getColumnIndex(columns[2])),
                    columns[3] == null ? 0 : cursor.getInt(cursor.getColumnIndex(columns[3]))));
        }
        cursor.close();
        return itemList;
    }

    /**
     * Any field other than artist or duration sorts by title; text compares ignore case, and
     * duration compares as numbers.
     */
    private ArrayList<Song> sortSongs(ArrayList<Song> songList, final int field, int type) {
        Collections.sort(songList, new Comparator<Song>() {
            @Override
            public int compare(Song a, Song b) {
                if (field == SortPreferences.SORT_SONG_BY_ARTIST)
                    return String.CASE_INSENSITIVE_ORDER.compare(a.getArtistName(), b.getArtistName());
                if (field == SortPreferences.SORT_SONG_BY_DURATION)
                    return Long.compare(a.getDuration(), b.getDuration());
                return String.CASE_INSENSITIVE_ORDER.compare(a.getTitle(), b.getTitle());
            }
        });
        // Descending order is produced by reversing the ascending result.
        if (type == SortPreferences.SORT_BY_DESCENDING) Collections.reverse(songList);
        return songList;
    }

    private static final Comparator<Item> BY_NAME = new Comparator<Item>() {
        @Override
        public int compare(Item a, Item b) {
            return String.CASE_INSENSITIVE_ORDER.compare(a.name, b.name);
        }
    };

    private static final Comparator<Item> BY_INFO = new Comparator<Item>() {
        @Override
        public int compare(Item a, Item b) {
            return String.CASE_INSENSITIVE_ORDER.compare(a.info, b.info);
        }
    };

    private static final Comparator<Item> BY_COUNT = new Comparator<Item>() {
        @Override
        public int compare(Item a, Item b) {
            // Integer.compare is used instead of subtraction, so the comparison cannot overflow.
            return Integer.compare(a.count, b.count);
        }
    };

    private ArrayList<Item> sortItems(ArrayList<Item> itemList, Comparator<Item> comparator, int type) {
        Collections.sort(itemList, comparator);
        if (type == SortPreferences.SORT_BY_DESCENDING) Collections.reverse(itemList);
        return itemList;
    }
}
