/*
 * Keeps a shared playback panel in step with the media session and sends its button presses back
 * as transport controls. Views and click handlers are wired in onPostCreate. The controller
 * arrives later through serviceConnected, and until then the previous, play/pause and next buttons
 * do nothing. metadataChanged fills in the title and artist. playbackStateChanged caches whether
 * the session is playing, and the play/pause button reads that flag to choose pause or play.
 * Adding to a playlist goes through DialogManager with the song stored in Preferences, then calls
 * a hook that subclasses may override.
 */
package com.melsatro.abstract_class;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melsatro.R;
import com.melsatro.dialog.DialogManager;
import com.melsatro.model.Song;
import com.melsatro.preferences.Preferences;

/**
 * A screen with the playback panel (layout_playback): it shows the playing song and drives
 * MusicService through the media controller with previous, play/pause, next and add to playlist.
 */
public abstract class PlaybackActivity extends BaseActivity {

    /**
     * Null until serviceConnected hands over the controller; each transport button checks it
     * before sending a command.
     */
    private MediaControllerCompat mediaController;
    private TextView textPlaybackTitle, textPlaybackArtist;
    private ImageButton btnPlayPause;
    /**
     * Last known playing flag; it decides whether the next press of the play/pause button sends
     * pause or play.
     */
    private boolean isPlaying;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Subclasses have set their layout by now
        textPlaybackTitle = findViewById(R.id.textPlaybackTitle);
        textPlaybackArtist = findViewById(R.id.textPlaybackArtist);
        btnPlayPause = findViewById(R.id.btnPlayPause);

        findViewById(R.id.btnPrevious).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaController != null) mediaController.getTransportControls().skipToPrevious();
            }
        });
        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the service connects there is no controller, so the press is dropped.
                if (mediaController == null) return;
                if (isPlaying) mediaController.getTransportControls().pause();
                else mediaController.getTransportControls().play();
            }
        });
        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaController != null) mediaController.getTransportControls().skipToNext();
            }
        });
        findViewById(R.id.btnAddToPlaylist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The song that plays, or played last
                Song song = Preferences.getInstance().loadSongObject(PlaybackActivity.this);
                // If no song is stored there is nothing to add, so no dialog opens.
                if (song == null) return;
                DialogManager.showAddToPlaylistDialog(PlaybackActivity.this, song, new Runnable() {
                    @Override
                    public void run() {
                        onAddSongToPlaylistInPlayback();
                    }
                });
            }
        });
    }

    @Override
    protected void serviceConnected(MediaControllerCompat mediaControllerCompat) {
        super.serviceConnected(mediaControllerCompat);
        mediaController = mediaControllerCompat;
        // Pushing the current metadata and state at once fills the panel without waiting for the
        // next change event.
        metadataChanged(mediaControllerCompat.getMetadata());
        playbackStateChanged(mediaControllerCompat.getPlaybackState());
    }

    @Override
    protected void metadataChanged(MediaMetadataCompat metadataCompat) {
        super.metadataChanged(metadataCompat);
        // A null metadata leaves the previous title and artist on screen.
        if (metadataCompat == null) return;
        textPlaybackTitle.setText(metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        textPlaybackArtist.setText(metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
    }

    @Override
    protected void playbackStateChanged(PlaybackStateCompat state) {
        super.playbackStateChanged(state);
        // A null state counts as not playing, so the play icon shows; paused, buffering and every
        // other state also count as not playing.
        isPlaying = state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING;
        btnPlayPause.setImageResource(isPlaying ? R.drawable.ic_pause_black_48dp : R.drawable.ic_play_arrow_black_48dp);
    }

    // Runs after the playing song was added to a playlist from the panel
    protected void onAddSongToPlaylistInPlayback() {
    }
}
