// Stand-in for the device's MediaStore provider ("media" authority): audio, albums, artists,
// genres and playlists, kept in an in-memory SQLite database under MediaStore's column names.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    /** The provider of the running test, for the scanner shadow. */
    static MediaStoreProvider current;

    /**
     * Only these five extensions count as audio in this stub, while the device's media scanner
     * also indexes other audio formats such as AAC or MIDI; a file with any other extension loses
     * its row when it is scanned.
     */
    private static final List<String> AUDIO_TYPES = Arrays.asList("mp3", "m4a", "ogg", "flac", "wav");
    private static final String SONG_COLUMNS = "a.title AS title, a.artist AS artist, a.artist_id AS artist_id,"
            + " a.album AS album, a.album_id AS album_id, a.duration AS duration, a._data AS _data,"
            + " a.date_added AS date_added, a.is_music AS is_music";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
        db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, title TEXT,"
                + " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, genre_id INTEGER,"
                + " duration INTEGER, date_added INTEGER, is_music INTEGER)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, date_added INTEGER)");
        db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
        // Albums, artists and genres are listed only while some song has them.
        db.execSQL("CREATE VIEW album_info AS SELECT album_id AS _id, album,"
                + " (SELECT b.artist FROM audio b WHERE b.album_id = audio.album_id ORDER BY b._id LIMIT 1) AS artist,"
                + " COUNT(*) AS numsongs FROM audio GROUP BY album_id");
        db.execSQL("CREATE VIEW artist_info AS SELECT artist_id AS _id, artist, COUNT(*) AS number_of_tracks,"
                + " COUNT(DISTINCT album_id) AS number_of_albums FROM audio GROUP BY artist_id");
        db.execSQL("CREATE VIEW genre_info AS SELECT _id, name FROM genres"
                + " WHERE _id IN (SELECT genre_id FROM audio)");
        db.execSQL("CREATE VIEW genre_members AS SELECT a._id AS _id, a._id AS audio_id, a.genre_id AS genre_id, "
                + SONG_COLUMNS + " FROM audio a WHERE a.genre_id IS NOT NULL");
        db.execSQL("CREATE VIEW playlist_member_info AS SELECT m._id AS _id, m.audio_id AS audio_id,"
                + " m.playlist_id AS playlist_id, m.play_order AS play_order, " + SONG_COLUMNS
                + " FROM playlist_members m JOIN audio a ON a._id = m.audio_id");
        current = this;
        return true;
    }

    /** Scans one audio file, or a folder and all below it, as the device's media scanner does. */
    public void scan(File fileOrFolder) {
        if (fileOrFolder.isDirectory()) {
            String[] names = fileOrFolder.list();
            Arrays.sort(names);
            for (String name : names) {
                scan(new File(fileOrFolder, name));
            }
        } else {
            scanFile(fileOrFolder);
        }
    }

    /** Scans one file and returns its row's uri; a file that is gone loses its row (null). */
    synchronized Uri scanFile(File file) {
        String path = file.getAbsolutePath();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        if (!file.isFile() || !AUDIO_TYPES.contains(extension)) {
            db.delete("audio", "_data = ?", new String[] {path});
            db.delete("playlist_members", "audio_id NOT IN (SELECT _id FROM audio)", null);
            return null;
        }
        String title = "";
        String artist = "";
        String album = "";
        String genre = "";
        long duration = 0;
        try {
            AudioFile audio = AudioFileIO.read(file);
            Tag tag = audio.getTag();
            if (tag != null) {
                title = tag.getFirst(FieldKey.TITLE);
                artist = tag.getFirst(FieldKey.ARTIST);
                album = tag.getFirst(FieldKey.ALBUM);
                genre = tag.getFirst(FieldKey.GENRE);
            }
            duration = Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000);
        } catch (Exception e) {
            // Unreadable tags: the row gets the defaults, as on a device.
        }
        title = title.isEmpty() ? (dot < 0 ? name : name.substring(0, dot)) : title;
        artist = artist.isEmpty() ? MediaStore.UNKNOWN_STRING : artist;
        album = album.isEmpty() ? MediaStore.UNKNOWN_STRING : album;

        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("title", title);
        values.put("artist", artist);
        values.put("artist_id", idOf("artists", artist));
        values.put("album", album);
        values.put("album_id", idOf("albums", album));
        if (genre.isEmpty()) {
            values.putNull("genre_id");
        } else {
            values.put("genre_id", idOf("genres", genre));
        }
        values.put("duration", duration);
        // Every scanned file is marked as music here, while the device's scanner sets is_music per
        // file and leaves it 0 for sounds it files as ringtones, alarms or notifications.
        values.put("is_music", 1);
        long id = idOf("audio", "_data", path);
        if (id < 0) {
            values.put("date_added", System.currentTimeMillis() / 1000);
            id = db.insertOrThrow("audio", null, values);
        } else {
            db.update("audio", values, "_id = ?", new String[] {String.valueOf(id)});
        }
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) duration, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
        return uri;
    }

    private long idOf(String table, String name) {
        long id = idOf(table, "name", name);
        if (id < 0) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            id = db.insertOrThrow(table, null, values);
        }
        return id;
    }

    private long idOf(String table, String column, String value) {
        Cursor c = db.query(table, new String[] {"_id"}, column + " = ?", new String[] {value}, null, null, null);
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    /** Which table a uri means: for queries (views) or for changes (tables), with its own condition. */
    private static final class Target {
        String table;
        String where;
        String arg;
    }

    private static Target target(Uri uri, boolean forQuery) {
        List<String> s = uri.getPathSegments();
        if (!"media".equals(uri.getAuthority()) || s.size() < 3 || s.size() > 6 || !"audio".equals(s.get(1))) {
            return null;
        }
        Target t = new Target();
        String kind = s.get(2);
        boolean members = s.size() >= 5 && "members".equals(s.get(4));
        if (members && "genres".equals(kind) && forQuery) {
            t.table = "genre_members";
            t.where = "genre_id = ?";
        } else if (members && "playlists".equals(kind)) {
            t.table = forQuery ? "playlist_member_info" : "playlist_members";
            t.where = "playlist_id = ?";
        } else if (s.size() > 4) {
            return null;
        } else if ("media".equals(kind)) {
            t.table = "audio";
        } else if ("playlists".equals(kind)) {
            t.table = "playlists";
        } else if ("albums".equals(kind) && forQuery) {
            t.table = "album_info";
        } else if ("artists".equals(kind) && forQuery) {
            t.table = "artist_info";
        } else if ("genres".equals(kind) && forQuery) {
            t.table = "genre_info";
        } else {
            return null;
        }
        if (s.size() == 4 || s.size() == 6) {
            t.where = t.where == null ? "_id = ?" : t.where + " AND _id = ?";
        }
        if (s.size() >= 4) {
            t.arg = s.get(3);
        }
        return t;
    }

    /** The target's condition (its id parameter first) and the caller's selection, both applied. */
    private static String where(Target t, String selection) {
        if (t.where == null) {
            return selection;
        }
        return selection == null || selection.isEmpty() ? t.where : t.where + " AND (" + selection + ")";
    }

    private static String[] args(Target t, Uri uri, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        List<String> s = uri.getPathSegments();
        if (t.arg != null) {
            args.add(t.arg);
        }
        if (s.size() == 6) {
            args.add(s.get(5));
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target t = target(uri, true);
        if (t == null) {
            return null;
        }
        return db.query(t.table, projection, where(t, selection), args(t, uri, selectionArgs), null, null, sortOrder);
    }

    /**
     * This stub gives null for every uri, unlike the media provider, which reports a MIME type for
     * each uri it serves, such as a directory type for the audio list.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Target t = target(uri, false);
        if (t == null || uri.getPathSegments().size() != (t.arg == null ? 3 : 5)) {
            return null;
        }
        ContentValues row = new ContentValues(values);
        if ("playlists".equals(t.table) && !row.containsKey("date_added")) {
            row.put("date_added", System.currentTimeMillis() / 1000);
        }
        if ("playlist_members".equals(t.table)) {
            row.put("playlist_id", Long.parseLong(t.arg));
            if (!row.containsKey("play_order")) {
                Cursor c = db.rawQuery("SELECT COALESCE(MAX(play_order) + 1, 1) FROM playlist_members"
                        + " WHERE playlist_id = ?", new String[] {t.arg});
                c.moveToFirst();
                row.put("play_order", c.getLong(0));
                c.close();
            }
        }
        return ContentUris.withAppendedId(uri, db.insertOrThrow(t.table, null, row));
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri, false);
        if (t == null) {
            return 0;
        }
        List<String> s = uri.getPathSegments();
        if ("playlist_members".equals(t.table) && s.size() == 6 && "true".equals(uri.getQueryParameter("move"))) {
            // MediaStore.Audio.Playlists.Members.moveItem: .../members/FROM?move=true with {play_order: TO}.
            return move(t.arg, Integer.parseInt(s.get(5)), values.getAsInteger("play_order"));
        }
        return db.update(t.table, values, where(t, selection), args(t, uri, selectionArgs));
    }

    /** Moves the member at position from (0-based, by play_order) to position to; returns the rows changed. */
    private int move(String playlistId, int from, int to) {
        List<Long> ids = new ArrayList<>();
        List<Long> orders = new ArrayList<>();
        Cursor c = db.query("playlist_members", new String[] {"_id", "play_order"}, "playlist_id = ?",
                new String[] {playlistId}, null, null, "play_order, _id");
        while (c.moveToNext()) {
            ids.add(c.getLong(0));
            orders.add(c.getLong(1));
        }
        c.close();
        if (from < 0 || to < 0 || from >= ids.size() || to >= ids.size() || from == to) {
            return 0;
        }
        List<Long> moved = new ArrayList<>(ids);
        moved.add(to, moved.remove(from));
        int count = 0;
        long order = Long.MIN_VALUE;
        db.beginTransaction();
        try {
            for (int i = 0; i < moved.size(); i++) {
                // Each position keeps its play_order value; equal values are pushed apart.
                order = i == 0 ? orders.get(0) : Math.max(orders.get(i), order + 1);
                long id = moved.get(i);
                if (order != orders.get(ids.indexOf(id))) {
                    ContentValues values = new ContentValues();
                    values.put("play_order", order);
                    count += db.update("playlist_members", values, "_id = ?", new String[] {String.valueOf(id)});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * This stub removes nothing and always answers 0, unlike the media provider, which deletes the
     * rows the uri and selection match and returns their count. Rows here go only when a rescan
     * finds their file gone or no longer audio.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
