/*
 * Plays a queue of songs with one MediaPlayer and publishes what it plays through a media session.
 * Session callbacks and the ACTION_* intents of onStartCommand both lead to the same private play,
 * pause, next, previous and stop methods, and these run through playAt and setState. setState
 * sends each state change to the session, Preferences, the widget and the notification. The queue
 * and the current song come from Preferences: at creation, and again whenever a song-selected
 * command says the list changed, so a caller must store the new list before sending that command.
 * isInBackground, set by a broadcast, decides with isPrepared whether a foreground notification is
 * shown.
 */
package com.melsatro.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.widget.Toast;

import com.melsatro.R;
import com.melsatro.activity.MainActivity;
import com.melsatro.model.Song;
import com.melsatro.preferences.Preferences;
import com.melsatro.utils.MusicPlayerUtils;
import com.melsatro.widget.StandardWidget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static com.melsatro.Constant.ACTION_NEXT;
import static com.melsatro.Constant.ACTION_PLAY_PAUSE;
import static com.melsatro.Constant.ACTION_PREVIOUS;
import static com.melsatro.Constant.ACTION_STOP;
import static com.melsatro.Constant.ACTION_UPDATE_WIDGET_METADATA;
import static com.melsatro.Constant.ACTION_UPDATE_WIDGET_STATE;
import static com.melsatro.Constant.BROADCAST_FOREGROUND_BACKGROUND;
import static com.melsatro.Constant.COMMAND_SONG_SELECTED;
import static com.melsatro.Constant.COMMAND_START_EQUALIZER;
import static com.melsatro.Constant.FOREGROUND_BACKGROUND_RESULT_KEY;
import static com.melsatro.Constant.LIST_CHANGE_KEY;
import static com.melsatro.Constant.SONG_INDEX_KEY;

/**
 * Plays the queue that Preferences holds. Screens drive it through the media session; the widget,
 * the notification and the sleep timer through the ACTION_* intents of onStartCommand.
 */
public class MusicService extends MediaBrowserServiceCompat implements MediaPlayer.OnCompletionListener {

    private static final String TAG = MusicService.class.getSimpleName();
    private static final String CHANNEL_ID = "playback";
    /**
     * The same id is reused, so each startForeground call replaces the one notification.
     */
    private static final int NOTIFICATION_ID = 1;

    private MediaSessionCompat mediaSession;
    private MediaPlayer mediaPlayer;
    private ArrayList<Song> songList;
    /**
     * Stays -1 until the stored last song is found in the queue or a song is played; playAt
     * ignores -1, so play does nothing in that case.
     */
    private int songIndex = -1;
    /**
     * True only after a successful prepare, and false again after stop or a load error. play uses
     * it to choose between resuming and reloading the song.
     */
    private boolean isPrepared;
    private boolean isInBackground;

    // BaseActivity tells when the app goes to the background and comes back
    private final BroadcastReceiver foregroundBackgroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // true means the app went to the background; missing extras count as foreground.
            isInBackground = intent.getBooleanExtra(FOREGROUND_BACKGROUND_RESULT_KEY, false);
            updateNotification();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);

        mediaSession = new MediaSessionCompat(this, TAG);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onCommand(String command, Bundle extras, ResultReceiver cb) {
                if (COMMAND_SONG_SELECTED.equals(command)) {
                    // When the flag is false, the current queue is kept and only the index moves,
                    // so the index must refer to the list the service already holds.
                    if (extras.getBoolean(LIST_CHANGE_KEY)) {
                        songList = Preferences.getInstance().loadCurrentList(MusicService.this);
                    }
                    playAt(extras.getInt(SONG_INDEX_KEY));
                } else if (COMMAND_START_EQUALIZER.equals(command)) {
                    startEqualizer();
                }
            }

            @Override
            public void onPlay() {
                play();
            }

            @Override
            public void onPause() {
                pause();
            }

            @Override
            public void onSkipToNext() {
                next();
            }

            @Override
            public void onSkipToPrevious() {
                previous();
            }

            @Override
            public void onStop() {
                stop();
            }
        });
        mediaSession.setActive(true);
        // Publishes the session token so media browser clients can reach the transport controls.
        setSessionToken(mediaSession.getSessionToken());

        // The last queue and song, so that play works after a restart
        songList = Preferences.getInstance().loadCurrentList(this);
        Song lastSong = Preferences.getInstance().loadSongObject(this);
        // If several queue entries share the id, the last one wins. If the last song is missing or
        // no longer in the queue, songIndex stays -1.
        for (int i = 0; lastSong != null && i < songList.size(); i++) {
            if (songList.get(i).getId() == lastSong.getId()) songIndex = i;
        }

        // Unregistered in onDestroy; the receiver must be registered for its whole life.
        registerReceiver(foregroundBackgroundReceiver, new IntentFilter(BROADCAST_FOREGROUND_BACKGROUND));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The startService call in playAt carries no action, so it matches nothing here and only
        // keeps the service started.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_PLAY_PAUSE.equals(action)) {
            if (mediaPlayer.isPlaying()) pause();
            else play();
        } else if (ACTION_NEXT.equals(action)) {
            next();
        } else if (ACTION_PREVIOUS.equals(action)) {
            previous();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        }
        // The service is not recreated with a null intent after its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(foregroundBackgroundReceiver);
        mediaSession.release();
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client is accepted, and onLoadChildren sends an empty list, so clients connect for
        // the session and not to browse.
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
    }

    // At a song's end the next one plays; after the last, playback stops
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Example: with 3 songs and index 2, 3 is not below 3, so playback stops.
        if (songIndex + 1 < songList.size()) playAt(songIndex + 1);
        else stop();
    }

    private void playAt(int index) {
        // Out-of-range indexes, including -1 after a fresh start, are ignored and leave the player
        // as it was.
        if (index < 0 || index >= songList.size()) return;
        songIndex = index;
        Song song = songList.get(index);
        try {
            // reset returns the player to its idle state, which setDataSource requires whatever
            // state the previous song left it in.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(song.getPath());
            // prepare is synchronous and blocks the calling thread until the file is ready.
            mediaPlayer.prepare();
        } catch (IOException e) {
            Log.e(TAG, "Cannot play " + song.getPath(), e);
            isPrepared = false;
            // isPrepared stays false, so the next play calls playAt again on the same index.
            setState(PlaybackStateCompat.STATE_ERROR);
            return;
        }
        isPrepared = true;
        mediaPlayer.start();
        // Started, not only bound: the system keeps it playing when every screen has unbound
        startService(new Intent(this, MusicService.class));
        setMetadata(song);
        setState(PlaybackStateCompat.STATE_PLAYING);
    }

    private void play() {
        // After a fresh start, a stop or a load error, play reloads the current song from its
        // beginning.
        if (!isPrepared) {
            playAt(songIndex);
            return;
        }
        mediaPlayer.start();
        setState(PlaybackStateCompat.STATE_PLAYING);
    }

    private void pause() {
        // Nothing changes when the player is not playing, so no paused state is published for a
        // stopped player.
        if (!mediaPlayer.isPlaying()) return;
        mediaPlayer.pause();
        setState(PlaybackStateCompat.STATE_PAUSED);
    }

    private void next() {
        // At the last song, next does nothing; onCompletion handles the end of the queue.
        if (songIndex + 1 < songList.size()) playAt(songIndex + 1);
    }

    // The first song starts again
    private void previous() {
        // Example: at index 0 this plays index 0 again; at index -1 it plays index 0.
        playAt(Math.max(songIndex - 1, 0));
    }

    // No longer started: the system ends the service once no screen is bound either
    private void stop() {
        // MediaPlayer.stop is only valid in its prepared states, so it is skipped when nothing is
        // loaded.
        if (isPrepared) mediaPlayer.stop();
        isPrepared = false;
        setState(PlaybackStateCompat.STATE_STOPPED);
        stopSelf();
    }

    /**
     * Also stores the song, which lets onCreate find its index in the saved queue after a restart,
     * and tells the widget to refresh its metadata.
     */
    private void setMetadata(Song song) {
        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(song.getId()))
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, song.getArtistName())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, song.getDuration())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                        MusicPlayerUtils.getAlbumArtUriFromAlbumId(song.getAlbumId()).toString())
                .build());
        Preferences.getInstance().storeSongObject(this, song);
        sendBroadcast(new Intent(this, StandardWidget.class).setAction(ACTION_UPDATE_WIDGET_METADATA));
    }

    private void setState(int state) {
        // The same five actions are always advertised. The position comes from the player only
        // when a song is loaded, and the speed is always 1.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackStateCompat.ACTION_STOP)
                .setState(state, isPrepared ? mediaPlayer.getCurrentPosition() : 0, 1f)
                .build());
        Preferences.getInstance().storeState(this, state);
        sendBroadcast(new Intent(this, StandardWidget.class).setAction(ACTION_UPDATE_WIDGET_STATE));
        updateNotification();
    }

    // Shown only while the app is in the background with a song loaded
    private void updateNotification() {
        // stopForeground(true) also removes any notification shown earlier.
        if (!isInBackground || !isPrepared) {
            stopForeground(true);
            return;
        }
        // Android 8 and later require a channel; creating an existing channel again leaves it as
        // it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // songIndex is in range here, because isPrepared is only true after playAt accepted that
        // index.
        Song song = songList.get(songIndex);
        int playPauseIcon = mediaPlayer.isPlaying() ? R.drawable.ic_pause_black_48dp : R.drawable.ic_play_arrow_black_48dp;
        // In the foreground state, so that the system does not stop it in the background
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(playPauseIcon)
                .setContentTitle(song.getTitle())
                .setContentText(song.getArtistName())
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0))
                .addAction(0, getString(R.string.previous), getActionIntent(ACTION_PREVIOUS))
                .addAction(playPauseIcon, getString(R.string.play_pause), getActionIntent(ACTION_PLAY_PAUSE))
                .addAction(0, getString(R.string.next), getActionIntent(ACTION_NEXT))
                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken())
                        .setShowActionsInCompactView(0, 1, 2))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .build());
    }

    private PendingIntent getActionIntent(String action) {
        // Each action gets its own request code from its hash, and the intent is delivered to
        // onStartCommand.
        return PendingIntent.getService(this, action.hashCode(), new Intent(this, MusicService.class).setAction(action), 0);
    }

    // The system's audio effect panel for this player's session
    private void startEqualizer() {
        // The session id ties the system panel to this player's audio output.
        Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL)
                .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, mediaPlayer.getAudioSessionId())
                .putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no installed app can show the panel, a toast is shown instead of starting an
        // activity that would fail.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.no_equalizer, Toast.LENGTH_SHORT).show();
        }
    }
}
