/*
 * Holds the fixed values that components share: short codes for playlist ids, repeat modes and tab
 * positions, and string names for commands, intent extra keys and broadcast actions. Nothing is
 * computed; each field is a compile-time constant, so code using it gets the value built in and
 * must be rebuilt if a value changes. Within each group the values must stay distinct, since
 * callers tell cases apart by them. The foreground/background action and its result key work as a
 * pair in BaseActivity, and the album id and name keys carry the extras AlbumDetailActivity reads
 * in onCreate.
 */
package com.melsatro;

public class Constant {
    /**
     * A fixed negative id, outside the 0 to 5 range used by the tab indices below.
     */
    public static final short RECENTLY_ADDED_PLAYLIST_ID = -1;

    // Repeat modes: no repeat, repeat all and repeat this song
    public static final short NO_REPEAT = 0;
    /**
     * The three modes take the consecutive values 0, 1 and 2, so cycling through them means
     * stepping by one and wrapping after REPEAT_THIS_SONG.
     */
    public static final short REPEAT_ALL_SONG = 1;
    public static final short REPEAT_THIS_SONG = 2;

    // ==========================LIST TYPE SECTION================================
    // TAB LIST INDEX
    public static final short TRACK_ID = 0;
    /**
     * Declared out of numeric order; by value the tabs run track 0, album 1, artist 2, genre 3,
     * playlist 4, folder 5, and each value must stay unique.
     */
    public static final short ARTIST_ID = 2;
    public static final short GENRE_ID = 3;
    public static final short ALBUM_ID = 1;
    public static final short FOLDER_ID = 5;
    public static final short PLAYLIST_ID = 4;

    // Send command to service that a song pressed
    public static final String COMMAND_SONG_SELECTED = "command_song_selected";
    public static final String COMMAND_START_EQUALIZER = "command_start_equalizer";

    // SONG ID KEY
    public static final String SONG_ID_KEY = "song_id_key";

    // ==========================SHUFFLE SECTION===============================
    public static final String SHUFFLE_KEY = "shuffle_key";
    public static final String COMMAND_SHUFFLE_OFF = "command_shuffle_off";
    public static final String COMMAND_SHUFFLE_ON = "command_shuffle_on";

    // ==========================MOVE SONG SECTION===============================
    public static final String MOVE_FROM_POSITION_KEY = "move_from_position_key";
    public static final String MOVE_TO_POSITION_KEY = "move_to_position_key";
    public static final String COMMAND_MOVE_SONG = "command_move_song";

    // ==========================DELETE SONG SECTION===============================
    public static final String SONG_INDEX_KEY = "song_index_key";
    public static final String COMMAND_DELETE_SONG = "command_delete_song";

    // ==========================PLAYLIST SECTION===============================
    public static final String PLAYLIST_ID_KEY = "playlist_id_key";
    public static final String PLAYLIST_NAME_KEY = "playlist_name_key";
    // ======================DELETE LIST SECTION================
    public static final String SONG_LIST_KEY = "song_list_key";
    public static final String COMMAND_DELETE_SONG_LIST = "command_delete_song_list";

    // ======================ALBUM SECTION===================
    public static final String ALBUM_NAME_KEY = "album_name_key";
    /**
     * AlbumDetailActivity reads ALBUM_ID_KEY as a long and ALBUM_NAME_KEY as a String from its
     * starting intent's extras.
     */
    public static final String ALBUM_ID_KEY = "album_id_key";
    public static final String ARTIST_NAME_KEY = "artist_name_key";
    public static final String ARTIST_ID_KEY = "artist_id_key";
    public static final String GENRES_NAME_KEY = "genres_name_key";
    public static final String GENRES_ID_KEY = "genres_id_key";
    public static final String SONG_PATH_KEY = "song_path_key";
    public static final String FULL_FOLDER_PATH_KEY = "full_folder_path_key";
    public static final String ROOT_FOLDER_PATH_KEY = "root_folder_path_key";
    public static final String ROOT_FOLDER_NAME_KEY = "root_folder_name_key";

    // ==============ADD FILE SECTION =============
    public static final String COMMAND_ADD_LIST_TO_PLAY_NEXT = "command_add_list_to_play_next";
    public static final String COMMAND_PLAY_NEXT = "command_play_next";
    public static final String COMMAND_ADD_LIST_TO_QUEUE = "command_add_list_to_queue";
    public static final String COMMAND_ADD_TO_QUEUE = "command_add_to_queue";

    // =============CONTROL SONG BY NOTIFY SECTION ===========
    public static final String ACTION_PLAY_PAUSE = "com.music.darkplayer.ACTION_PLAY_PAUSE";
    public static final String ACTION_STOP = "com.music.darkplayer.ACTION_STOP";
    public static final String ACTION_NEXT = "com.music.darkplayer.ACTION_NEXT";
    public static final String ACTION_PREVIOUS = "com.music.darkplayer.ACTION_PREVIOUS";

    public static final String LIST_CHANGE_KEY = "list_change_key";
    public static final String LIST_TYPE_KEY = "list_type_key";
    public static final String COMMAND_REMOVE_FROM_QUEUE = "command_remove_from_queue";
    public static final String SONG_OBJECT_KEY = "song_object_key";

    /**
     * BaseActivity sends this action when its shared started-activity count first reaches 1 or
     * drops back to 0.
     */
    public static final String BROADCAST_FOREGROUND_BACKGROUND = "com.music.darkplayer.broadcast_foreground_background";

    /**
     * Boolean extra of that broadcast: true when the count falls to 0 (going to background), false
     * when it rises to 1 (coming to foreground).
     */
    public static final String FOREGROUND_BACKGROUND_RESULT_KEY = "foreground_background_result_key";

    public static final String ACTION_UPDATE_WIDGET_STATE = "com.music.darkplayer.update.state";
    public static final String ACTION_UPDATE_WIDGET_METADATA = "com.music.darkplayer.update.metadata";

    public static final String AUDIO_SESSION_ID_KEY = "audio_session_id_key";

}
