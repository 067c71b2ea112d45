/*
 * Drives a home-screen music widget from saved playback data. Broadcasts reach onReceive, which
 * maps two custom actions to a value in the update field and then calls onUpdate. The framework's
 * own update broadcasts reach onUpdate through super.onReceive with that field still zero.
 * onUpdate builds one RemoteViews, wires the buttons to MusicService and the art to MainActivity,
 * and sets the play/pause icon from the stored state. It then either merges that change at once or
 * hands the views to updateMetadata, which pushes them only after Glide delivers the album-art
 * bitmap.
 */
package com.melsatro.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melsatro.R;
import com.melsatro.activity.MainActivity;
import com.melsatro.model.Song;
import com.melsatro.preferences.Preferences;
import com.melsatro.service.MusicService;
import com.melsatro.utils.MusicPlayerUtils;

import static com.melsatro.Constant.ACTION_NEXT;
import static com.melsatro.Constant.ACTION_PLAY_PAUSE;
import static com.melsatro.Constant.ACTION_PREVIOUS;
import static com.melsatro.Constant.ACTION_UPDATE_WIDGET_METADATA;
import static com.melsatro.Constant.ACTION_UPDATE_WIDGET_STATE;

public class StandardWidget extends AppWidgetProvider {

    private String TAG = "StandardWidget";
    /**
     * The two values onReceive can store in update; any other value, including the default zero,
     * takes the full path in onUpdate.
     */
    private static final short UPDATE_METADATA = 1;
    private static final short UPDATE_STATE = 2;
    /**
     * Request codes for the three service PendingIntents, one per button.
     */
    private static final short REQUEST_NEXT_ACTION = 11;
    private static final short REQUEST_PREV_ACTION = 12;
    private static final short REQUEST_PLAY_PAUSE_ACTION = 13;

    /**
     * Written in onReceive just before it calls onUpdate on the same instance, and read only by
     * onUpdate.
     */
    private short update;


    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        Log.d(TAG, "onUpdate");
        // Addresses every instance of this provider; updateMetadata pushes to it once an image is
        // ready.
        final ComponentName myWidget = new ComponentName(context, StandardWidget.class);
        // Passed to setClickListener so each button intent names MusicService as its explicit
        // target.
        final ComponentName componentName = new ComponentName(context, MusicService.class);
        final AppWidgetManager manager = AppWidgetManager.getInstance(context);

        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_standard);
        // Listeners are set on every fresh RemoteViews, since a full push replaces the views and
        // would otherwise drop the click handlers.
        setClickListener(context, remoteViews, componentName);

        // Every branch builds a fresh RemoteViews. A full push replaces what the widget shows, so
        // it carries the icon and the metadata; the state alone is merged into what is shown.
        if (update == UPDATE_METADATA) {
            updateState(context, remoteViews);
            updateMetadata(context, remoteViews, manager, myWidget);
        } else if (update == UPDATE_STATE) {
            updateState(context, remoteViews);
            // Only the icon changes, so the views are merged at once without waiting for any image
            // load.
            manager.partiallyUpdateAppWidget(appWidgetIds, remoteViews);
        } else {
            // Reached when update is zero, as on a framework update broadcast; it does the same
            // work as the metadata branch.
            updateState(context, remoteViews);
            updateMetadata(context, remoteViews, manager, myWidget);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        String action = intent.getAction();

        if (action != null) {
            // Built from the runtime class name, so it matches this provider's own registration.
            ComponentName componentName = new ComponentName(context.getPackageName(), getClass().getName());
            // These ids are passed on for the state update, which is merged into each instance. The
            // full pushes in onUpdate address every instance through the ComponentName instead.
            int[] ids = appWidgetManager.getAppWidgetIds(componentName);

            if (action.equalsIgnoreCase(ACTION_UPDATE_WIDGET_METADATA)) {
                update = UPDATE_METADATA;
                onUpdate(context, appWidgetManager, ids);
            } else if (action.equalsIgnoreCase(ACTION_UPDATE_WIDGET_STATE)) {
                update = UPDATE_STATE;
                onUpdate(context, appWidgetManager, ids);
            }
        } else {
            Log.d(TAG, "onReceive: no action");
        }
        // Runs after the custom handling and passes the standard widget broadcasts on to the usual
        // callbacks.
        super.onReceive(context, intent);
        Log.d(TAG, "onReceive");
    }


    private void updateState(Context context, RemoteViews remoteViews) {
        Log.d(TAG, "update widget state");
        // Only STATE_PLAYING shows the pause icon; paused, stopped, buffering or any unknown
        // stored value shows play.
        int state = Preferences.getInstance().loadState(context);
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            remoteViews.setImageViewResource(R.id.imgPlayPause, R.drawable.ic_pause_black_48dp);
        } else {
            remoteViews.setImageViewResource(R.id.imgPlayPause, R.drawable.ic_play_arrow_black_48dp);
        }
    }


    private void updateMetadata(final Context context, final RemoteViews remoteViews, final AppWidgetManager manager, final ComponentName myWidget) {

        Log.d(TAG, "update widget metadata");
        Song currentSong = Preferences.getInstance().loadSongObject(context);
        // getDimension returns pixels as a float, and the cast truncates it, so 72.75 becomes 72.
        // The same value serves as width and height, so the art is cropped to a square.
        final int dimen = (int) context.getResources().getDimension(R.dimen.widget_image_size);

        // A null song means nothing is saved, so placeholder strings and the bundled default art
        // are shown instead.
        if (currentSong == null) {
            remoteViews.setTextViewText(R.id.textTitle, context.getString(R.string.title));
            remoteViews.setTextViewText(R.id.textArtist, context.getString(R.string.artist));

            Glide.with(context)
                    .load(R.drawable.default_art)
                    .asBitmap()
                    .override(dimen, dimen)
                    .centerCrop()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            remoteViews.setImageViewBitmap(R.id.imgArt, bitmap);
                            // This is the only push on this path, and no failure handler is
                            // attached, so a failed load sends no update from this call.
                            manager.updateAppWidget(myWidget, remoteViews);
                        }
                    });
        } else {
            remoteViews.setTextViewText(R.id.textTitle, currentSong.getTitle());
            remoteViews.setTextViewText(R.id.textArtist, currentSong.getArtistName());

            Glide.with(context)
                    .loadFromMediaStore(MusicPlayerUtils.getAlbumArtUriFromAlbumId(currentSong.getAlbumId()))
                    .asBitmap()
                    .override(dimen, dimen)
                    .centerCrop()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            remoteViews.setImageViewBitmap(R.id.imgArt, bitmap);
                            manager.updateAppWidget(myWidget, remoteViews);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);

                            Glide.with(context)
                                    .load(R.drawable.default_art)
                                    .asBitmap()
                                    .override(dimen, dimen)
                                    .centerCrop()
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                            remoteViews.setImageViewBitmap(R.id.imgArt, bitmap);
                                            manager.updateAppWidget(myWidget, remoteViews);
                                        }
                                    });
                        }
                    });
        }
    }

    private void setClickListener(Context context, RemoteViews remoteViews, ComponentName componentName) {
        // Each button starts MusicService with its own action; the service tells previous,
        // play/pause and next apart by that action.
        remoteViews.setOnClickPendingIntent(R.id.imgPrevious, PendingIntent.getService(context,
                REQUEST_PREV_ACTION,
                new Intent(context, MusicService.class)
                        .setAction(ACTION_PREVIOUS)
                        .setComponent(componentName),
                0));
        remoteViews.setOnClickPendingIntent(R.id.imgPlayPause, PendingIntent.getService(context,
                REQUEST_PLAY_PAUSE_ACTION,
                new Intent(context, MusicService.class)
                        .setAction(ACTION_PLAY_PAUSE)
                        .setComponent(componentName),
                0));
        remoteViews.setOnClickPendingIntent(R.id.imgNext, PendingIntent.getService(context,
                REQUEST_NEXT_ACTION,
                new Intent(context, MusicService.class)
                        .setAction(ACTION_NEXT)
                        .setComponent(componentName),
                0));
        // Tapping the art opens MainActivity rather than sending a command to the service.
        remoteViews.setOnClickPendingIntent(R.id.imgArt, PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class),
                0));
    }

}
