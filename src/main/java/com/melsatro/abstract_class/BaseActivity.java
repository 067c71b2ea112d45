/*
 * Connects each activity to MusicService through a MediaBrowserCompat and forwards media session
 * events to hooks that subclasses override. onCreate builds the browser and onStart connects it.
 * onConnected then builds a MediaControllerCompat from the session token, registers the callback,
 * attaches the controller to the activity and calls serviceConnected. The callback routes playback
 * state, metadata and queue changes to playbackStateChanged, metadataChanged and queueChanged,
 * which do nothing unless overridden. A static counter shared by all subclasses tracks started
 * activities, and a broadcast goes out when it first reaches 1 or returns to 0.
 */
package com.melsatro.abstract_class;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.melsatro.service.MusicService;

import java.util.List;

import static com.melsatro.Constant.BROADCAST_FOREGROUND_BACKGROUND;
import static com.melsatro.Constant.FOREGROUND_BACKGROUND_RESULT_KEY;

public class BaseActivity extends AppCompatActivity {

    private MediaBrowserCompat mediaBrowserCompat;
    /**
     * Static, so it counts started instances of every subclass together. When activity A opens B,
     * B's onStart runs before A's onStop, so the count goes 1, 2, 1 and no background broadcast
     * fires in between.
     */
    private static int sessionDepth = 0;
    private String TAG = BaseActivity.class.getSimpleName();

    private MediaBrowserCompat.ConnectionCallback connectionCallback =
            new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            super.onConnected();
            Log.d(TAG, "MediaBrowserCompat connected");
            try {
                // The session token is only available once the browser is connected, which is why
                // the controller is built here and not in onCreate.
                MediaControllerCompat mediaControllerCompat = new MediaControllerCompat(BaseActivity.this, mediaBrowserCompat.getSessionToken());
                mediaControllerCompat.registerCallback(mediaControllerCompatCallback);
                // Attaching the controller lets MediaControllerCompat.getMediaController(this)
                // return it later, and onStop relies on that to unregister the callback.
                MediaControllerCompat.setMediaController(BaseActivity.this, mediaControllerCompat);
                serviceConnected(mediaControllerCompat);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "Error when onConnected in MediaBrowserCompat.ConnectionCallback call");
            }

        }
    };

    private MediaControllerCompat.Callback mediaControllerCompatCallback =
            new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);
            playbackStateChanged(state);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);
            metadataChanged(metadata);
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            super.onQueueChanged(queue);
            queueChanged(queue);
        }
    };

    protected void serviceConnected(MediaControllerCompat mediaControllerCompat) {
        // Do nothing here. When child that need to implement need to override this method if needed
    }

    protected void playbackStateChanged(PlaybackStateCompat state) {
        // Do nothing here. When child that need to implement need to override this method if needed
    }

    protected void metadataChanged(MediaMetadataCompat metadataCompat) {
        // Do nothing here. When child that need to implement need to override this method if needed
    }

    protected void queueChanged(List<MediaSessionCompat.QueueItem> list) {
        // Do nothing here. When child that need to implement need to override this method if needed
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only built here; connecting waits for onStart. The null fourth argument passes no root
        // hints.
        mediaBrowserCompat = new MediaBrowserCompat(this,
                new ComponentName(this, MusicService.class),
                connectionCallback,
                null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mediaBrowserCompat != null) {
            mediaBrowserCompat.connect();
        }
        sessionDepth++;
        // Only the step from 0 to 1 broadcasts, so starting a second activity while one is already
        // started sends nothing.
        if (sessionDepth == 1) {
            Intent foregroundBackgroundIntent = new Intent(BROADCAST_FOREGROUND_BACKGROUND);
            foregroundBackgroundIntent.putExtra(FOREGROUND_BACKGROUND_RESULT_KEY, false);
            // Come to foreground. Broadcast foreground
            sendBroadcast(foregroundBackgroundIntent);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The controller is null if the connection never completed, so the check avoids
        // unregistering from a controller that was never attached.
        if (MediaControllerCompat.getMediaController(BaseActivity.this) != null) {
            MediaControllerCompat.getMediaController(BaseActivity.this).unregisterCallback(mediaControllerCompatCallback);
        }

        if (mediaBrowserCompat != null) {
            mediaBrowserCompat.disconnect();
        }
        // The guard keeps the count from going negative if an onStop arrives without a matching
        // onStart.
        if (sessionDepth > 0) {
            sessionDepth--;
        }
        if (sessionDepth == 0) {
            Intent foregroundBackgroundIntent = new Intent(BROADCAST_FOREGROUND_BACKGROUND);
            foregroundBackgroundIntent.putExtra(FOREGROUND_BACKGROUND_RESULT_KEY, true);
            // Going to background. Broadcast background
            sendBroadcast(foregroundBackgroundIntent);
        }
    }
}
