/*
 * Robolectric tests that drive the music service through the screens and the system surfaces that
 * control it: the main track list, the playback panel on main and detail screens, playlists, VIEW
 * intents, the queue screen, the sleep timer, the equalizer entry, the home-screen widget, the
 * notification and raw action intents. Most tests start playback by tapping a row of the first tab
 * of MainActivity. They then read metadata and PlaybackStateCompat back through that activity's
 * MediaControllerCompat. After each action the main looper is idled, usually 100 ms, so session
 * callbacks and view updates land before the asserts run.
 */
package com.melsatro;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.melsatro.abstract_class.BaseActivity;
import com.melsatro.activity.AlbumDetailActivity;
import com.melsatro.activity.MainActivity;
import com.melsatro.activity.PlaylistDetailActivity;
import com.melsatro.activity.QueueActivity;
import com.melsatro.helper.ListHelper;
import com.melsatro.preferences.Preferences;
import com.melsatro.service.MusicService;
import com.melsatro.widget.StandardWidget;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics keeps real pixels in bitmaps, which the PNG encoding in redArtForAlbumFirst and
 * the getPixel read in color both depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTest extends AppTest {

    /**
     * The Robolectric application is used to start and bind the service, reach system services and
     * register activities with the package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // MainActivity with its tracks shown, then the row at index (Alpha, Beta, Gamma) tapped
    private static MainActivity playTrack(ActivityController<MainActivity> controller, int index) throws Exception {
        // Tapping a row of tab 0 starts playback of that track. The 100 ms idle gives the service
        // time to take the command before callers read the session.
        MainActivity main = startMain(controller);
        tab(main, 0).getChildAt(index).performClick();
        idleFor(100);
        return main;
    }

    /**
     * Builds a fresh controller. The overload that takes a controller lets a test keep it and
     * later pause, stop, restart or destroy the same activity.
     */
    private static MainActivity playTrack(int index) throws Exception {
        return playTrack(Robolectric.buildActivity(MainActivity.class), index);
    }

    private static int state(Activity activity) {
        // Idles first so a state change caused by the previous click has reached the controller;
        // the result is one of the PlaybackStateCompat.STATE_ constants.
        idleFor(100);
        return MediaControllerCompat.getMediaController(activity).getPlaybackState().getState();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static MaterialDialog dialog() {
        // The cast fails if the latest dialog is not a MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void clickItem(MaterialDialog dialog, int index) {
        RecyclerView list = dialog.getRecyclerView();
        // The dialog's list has not been laid out, so it has no child views. Measuring and laying
        // it out over a 480 x 2000 area creates the rows; without this, getChildAt returns null.
        // The index counts laid-out children.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.getChildAt(index).performClick();
        idleFor(100);
    }

    private static int imageRes(ImageView view) {
        // The shadow records which drawable resource the image came from, which lets tests tell
        // the play icon from the pause icon.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private void send(String action) throws Exception {
        // Starts MusicService with a bare action intent. The started service is delivered before
        // idling, so the command has been handled when the caller checks state.
        app.startService(new Intent(app, MusicService.class).setAction(action));
        Host.deliverStartedServices();
        idleFor(100);
    }

    @Test
    public void songPlaysWithMetadataAndAdvancesUntilTheLastEnds() throws Exception {
        // Track 0 is Alpha. Its metadata carries a 2016 ms duration and an album art URI in the
        // media store's albumart table.
        MainActivity main = playTrack(0);
        MediaMetadataCompat metadata = MediaControllerCompat.getMediaController(main).getMetadata();
        assertEquals("Alpha", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("Bea", metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        assertEquals(2016, metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        assertEquals("content://media/external/audio/albumart/2", metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(main));
        // Idling for exactly Alpha's 2016 ms duration lets it finish and Beta start. The following
        // 3024 ms and 1008 ms idles carry playback through Beta and then Gamma.
        idleFor(2016);
        assertEquals("Beta", playingTitle(main));
        idleFor(3024);
        assertEquals("Gamma", playingTitle(main));
        idleFor(1008);
        // After the last track ends, playback stops rather than wrapping to Alpha, and Gamma stays
        // the current item.
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state(main));
        assertEquals("Gamma", playingTitle(main));
    }

    @Test
    public void panelShowsSongAndDrivesServiceOnMainAndDetailScreens() throws Exception {
        MainActivity main = playTrack(0);
        assertEquals("Alpha", text(main, R.id.textPlaybackTitle));
        assertEquals("Bea", text(main, R.id.textPlaybackArtist));
        // The album detail screen connects its own controller to the same session. The wait
        // ensures it is connected before its panel is read.
        AlbumDetailActivity detail = Robolectric.buildActivity(AlbumDetailActivity.class, new Intent(app, AlbumDetailActivity.class)
                .putExtra(Constant.ALBUM_ID_KEY, 1L).putExtra(Constant.ALBUM_NAME_KEY, "Second")).setup().get();
        waitFor(() -> MediaControllerCompat.getMediaController(detail) != null);
        assertEquals("Alpha", text(detail, R.id.textPlaybackTitle));
        ImageView playPause = (ImageView) detail.findViewById(R.id.btnPlayPause);
        // While playing, the panel shows the pause icon. Each click flips both the session state
        // and the icon.
        assertEquals(R.drawable.ic_pause_black_48dp, imageRes(playPause));
        playPause.performClick();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state(main));
        assertEquals(R.drawable.ic_play_arrow_black_48dp, imageRes(playPause));
        playPause.performClick();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(main));
        // Next pressed on the detail screen moves the one shared session to Beta. The panels on
        // both screens follow it, including the artist text on main.
        detail.findViewById(R.id.btnNext).performClick();
        assertEquals("Beta", playingTitle(main));
        assertEquals("Beta", text(detail, R.id.textPlaybackTitle));
        assertEquals("Abe", text(main, R.id.textPlaybackArtist));
        // Previous pressed right after Beta starts returns to Alpha, and the detail screen's panel
        // updates as well.
        main.findViewById(R.id.btnPrevious).performClick();
        assertEquals("Alpha", playingTitle(main));
        assertEquals("Alpha", text(detail, R.id.textPlaybackTitle));
    }

    @Test
    public void addToPlaylistFromPanelToNewAndExistingPlaylist() throws Exception {
        MainActivity main = playTrack(0);
        main.findViewById(R.id.btnAddToPlaylist).performClick();
        // In the chooser, the neutral button leads to a name input for a new playlist. The
        // positive button creates "Fav" and adds the playing song.
        dialog().getActionButton(DialogAction.NEUTRAL).performClick();
        dialog().getInputEditText().setText("Fav");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Added to Fav", ShadowToast.getTextOfLatestToast());
        // Tab 4 lists playlists, and it fills asynchronously, hence the wait.
        RecyclerView playlists = tab(main, 4);
        waitFor(() -> titles(playlists).equals(Arrays.asList("Fav")));
        playlists.getChildAt(0).performClick();
        // Robolectric records the started activity without launching it, so the detail screen is
        // built from the captured intent.
        PlaylistDetailActivity detail = Robolectric.buildActivity(PlaylistDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView songs = (RecyclerView) detail.findViewById(R.id.songList);
        waitFor(() -> MediaControllerCompat.getMediaController(detail) != null && titles(songs).equals(Arrays.asList("Alpha")));
        detail.findViewById(R.id.btnNext).performClick();
        assertEquals("Beta", playingTitle(detail));
        // With "Fav" now the only playlist, row 0 of the chooser adds Beta to it. The open detail
        // list then refreshes to show both songs in the order they were added.
        detail.findViewById(R.id.btnAddToPlaylist).performClick();
        clickItem(dialog(), 0);
        waitFor(() -> titles(songs).equals(Arrays.asList("Alpha", "Beta")));
    }

    @Test
    public void viewIntentPlaysAFileOrContentUriOnlyWhenTheMediaStoreHoldsIt() throws Exception {
        // A file path the media store does not index plays nothing. The 1100 ms idle allows for
        // any delayed start before the check.
        MainActivity unknown = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(music, "Jazz/None.mp3")))).setup().get();
        idleFor(1100);
        assertNull(playingTitle(unknown));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(music, "Jazz/Beta.mp3")))).setup().get();
        idleFor(1100);
        assertEquals("Beta", playingTitle(main));
        // The media store id of Alpha is looked up by path. A content URI built from that id must
        // play the same song as its file path would.
        long alpha = ListHelper.getInstance().getSongFromPath(app, new File(music, "Rock/Alpha.mp3").getPath()).getId();
        MainActivity shared = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, alpha))).setup().get();
        idleFor(1100);
        assertEquals("Alpha", playingTitle(shared));
    }

    @Test
    public void queueListsTheQueueMarksThePlayingSongAndPlaysATappedRow() throws Exception {
        MainActivity main = playTrack(0);
        // The drawer item starts QueueActivity, which is then built from the captured intent.
        drawer(main, R.id.nav_play_queue);
        QueueActivity queue = Robolectric.buildActivity(QueueActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> MediaControllerCompat.getMediaController(queue) != null);
        RecyclerView list = (RecyclerView) queue.findViewById(R.id.list);
        // Starting from track 0 of the full list queues all three tracks in list order.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(list));
        // The playing row gets the panel color as its background, and the other rows get color 0.
        int mark = queue.getResources().getColor(R.color.panel);
        assertEquals(mark, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) list.getChildAt(2).getBackground()).getColor());
        list.getChildAt(2).performClick();
        assertEquals("Gamma", playingTitle(queue));
        // The returned titles are discarded; the call only comes before the backgrounds are read a
        // second time.
        titles(list);
        // After tapping row 2, the mark moves from Alpha's row to Gamma's row.
        assertEquals(0, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
        assertEquals(mark, ((ColorDrawable) list.getChildAt(2).getBackground()).getColor());
    }

    @Test
    public void sleepTimerIsSetShownTurnedOffAndStopsPlayback() throws Exception {
        MainActivity main = playTrack(0);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        drawer(main, R.id.nav_sleep_timer);
        // Option 0 of the timer dialog schedules an alarm. Its trigger time is also saved in
        // Preferences and lies about 5 minutes ahead, checked within a 1000 ms tolerance.
        clickItem(dialog(), 0);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(Preferences.getInstance().loadSleepTimer(app), alarm.getTriggerAtMs());
        assertEquals(5 * 60000L, alarm.getTriggerAtMs() - System.currentTimeMillis(), 1000);
        drawer(main, R.id.nav_sleep_timer);
        // Opening the timer while it is set shows when playback will stop. The positive button
        // turns the timer off, which cancels the alarm and stores 0.
        assertTrue(dialog().getContentView().getText().toString().startsWith("Playback stops at"));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(0, Preferences.getInstance().loadSleepTimer(app));
        drawer(main, R.id.nav_sleep_timer);
        clickItem(dialog(), 1);
        // Sends the alarm's PendingIntent at once instead of waiting for its trigger time. Idling
        // and then delivering started services lets the resulting stop run before the state is
        // read.
        alarms.getNextScheduledAlarm().operation.send();
        idleFor(100);
        Host.deliverStartedServices();
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state(main));
        // A timer that has fired is cleared back to 0, so it no longer shows as set.
        assertEquals(0, Preferences.getInstance().loadSleepTimer(app));
    }

    @Test
    public void equalizerOpensTheSystemPanelOrSaysNoneIsInstalled() throws Exception {
        MainActivity main = playTrack(0);
        // No activity yet handles the audio effect panel action, so a toast reports that none is
        // installed.
        drawer(main, R.id.nav_equalizer);
        assertEquals("No equalizer is installed", ShadowToast.getTextOfLatestToast());
        ComponentName panel = new ComponentName("fx.app", "fx.app.Panel");
        IntentFilter filter = new IntentFilter(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        // Implicit activity intents resolve only to filters that declare CATEGORY_DEFAULT, so the
        // registered panel needs it to be found.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(panel);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(panel, filter);
        drawer(main, R.id.nav_equalizer);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, started.getAction());
        // The started intent carries the audio session extra, so the panel can attach to the
        // service's playback.
        assertTrue(started.hasExtra(AudioEffect.EXTRA_AUDIO_SESSION));
    }

    // The media store holds a red cover for album First (Alpha, Gamma)
    private static void redArtForAlbumFirst() {
        // Builds an 8 x 8 red PNG and registers it as the content of the album art URI that
        // Alpha's metadata points to.
        Bitmap art = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        art.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        art.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The supplier creates a new stream on each open, because a stream can be read only once
        // and the art may be loaded more than once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                Uri.parse("content://media/external/audio/albumart/2"), () -> new ByteArrayInputStream(png.toByteArray()));
    }

    private static int color(ImageView view) {
        Drawable d = view.getDrawable();
        // Reads pixel (1, 1) of the shown bitmap. The image may hold a plain BitmapDrawable or
        // Glide's bitmap drawable; any other drawable type throws ClassCastException.
        return (d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : ((GlideBitmapDrawable) d).getBitmap()).getPixel(1, 1);
    }

    @Test
    public void widgetShowsThePlayingSongAndItsButtonsDriveTheService() throws Exception {
        redArtForAlbumFirst();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The widget instance is created before playback starts, so the service's updates reach it
        // from the first song on.
        int id = widgets.createWidget(StandardWidget.class, R.layout.widget_standard);
        MainActivity main = playTrack(0);
        View widget = widgets.getViewFor(id);
        ImageView art = (ImageView) widget.findViewById(R.id.imgArt);
        ImageView playPause = (ImageView) widget.findViewById(R.id.imgPlayPause);
        // Album art loads asynchronously, so the test waits until the art turns red.
        waitFor(() -> color(art) == Color.RED);
        assertEquals("Alpha", ((TextView) widget.findViewById(R.id.textTitle)).getText().toString());
        assertEquals("Bea", ((TextView) widget.findViewById(R.id.textArtist)).getText().toString());
        assertEquals(R.drawable.ic_pause_black_48dp, imageRes(playPause));
        playPause.performClick();
        // Widget buttons start the service through their pending intents, so those starts are
        // delivered before the state is checked.
        Host.deliverStartedServices();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state(main));
        assertEquals(R.drawable.ic_play_arrow_black_48dp, imageRes(playPause));
        widget.findViewById(R.id.imgNext).performClick();
        Host.deliverStartedServices();
        assertEquals("Beta", playingTitle(main));
        // Beta's art is not the red image, so the art changes once Beta loads.
        waitFor(() -> color(art) != Color.RED);
        assertEquals("Beta", ((TextView) widget.findViewById(R.id.textTitle)).getText().toString());
        widget.findViewById(R.id.imgPrevious).performClick();
        Host.deliverStartedServices();
        assertEquals("Alpha", playingTitle(main));
        art.performClick();
        // Tapping the art opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void widgetInflatedAgainFromItsLastUpdateKeepsSongAndIcon() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The manager re-inflates the layout for each update and applies only that update's
        // RemoteViews. This checks that every update carries the full title and icon, not just the
        // parts that changed.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int id = widgets.createWidget(StandardWidget.class, R.layout.widget_standard);
        MainActivity main = playTrack(0);
        waitFor(() -> "Alpha".equals(widgetTitle(widgets, id)));
        main.findViewById(R.id.btnNext).performClick();
        waitFor(() -> "Beta".equals(widgetTitle(widgets, id)));
        assertEquals(R.drawable.ic_pause_black_48dp, imageRes((ImageView) widgets.getViewFor(id).findViewById(R.id.imgPlayPause)));
        // Pausing from the main panel switches the widget to the play icon, and that update still
        // carries Beta's title.
        main.findViewById(R.id.btnPlayPause).performClick();
        idleFor(100);
        assertEquals(R.drawable.ic_play_arrow_black_48dp, imageRes((ImageView) widgets.getViewFor(id).findViewById(R.id.imgPlayPause)));
        assertEquals("Beta", widgetTitle(widgets, id));
    }

    private static String widgetTitle(ShadowAppWidgetManager widgets, int id) {
        return ((TextView) widgets.getViewFor(id).findViewById(R.id.textTitle)).getText().toString();
    }

    @Test
    public void navHeaderShowsThePlayingSongsArt() throws Exception {
        redArtForAlbumFirst();
        MainActivity main = playTrack(0);
        ImageView header = (ImageView) main.findViewById(R.id.imgNavHeader);
        // The drawer header shows the art of the playing song and changes when the song changes.
        waitFor(() -> color(header) == Color.RED);
        main.findViewById(R.id.btnNext).performClick();
        waitFor(() -> color(header) != Color.RED);
    }

    @Test
    public void notificationControlsPlaybackInTheBackgroundOnly() throws Exception {
        // The static field keeps its value from earlier tests in the same run, so it is reset
        // before this activity starts.
        ReflectionHelpers.setStaticField(BaseActivity.class, "sessionDepth", 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = playTrack(controller, 0);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // While the activity is in the foreground, no notification is posted.
        assertEquals(0, notifications.size());
        // The system keeps a started service alive when its clients unbind
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MusicService.class.getName(), started.getComponent().getClassName());
        // BIND_AUTO_CREATE binding with the media browser interface action keeps a client bound
        // after the activity leaves. The connection callbacks do nothing.
        app.bindService(started.setAction(MediaBrowserServiceCompat.SERVICE_INTERFACE), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Pausing and stopping the activity sends the app to the background. The service then
        // posts a foreground notification for Alpha with three actions.
        controller.pause().stop();
        idleFor(100);
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Alpha", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(3, notification.actions.length);
        assertTrue((notification.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0);
        // Action 1 pauses, and the saved state in Preferences shows it. Action 2 moves to Beta,
        // and the notification is reposted with the new title.
        notification.actions[1].actionIntent.send();
        Host.deliverStartedServices();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, Preferences.getInstance().loadState(app));
        notification.actions[2].actionIntent.send();
        Host.deliverStartedServices();
        assertEquals("Beta", notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // Restarting the activity brings the app back to the foreground, and the notification is
        // removed.
        controller.restart();
        idleFor(100);
        assertEquals(0, notifications.size());
    }

    @Test
    public void queueRulesAtBothEnds() throws Exception {
        // Starts on Gamma, the last track. Next on the last track keeps Gamma playing instead of
        // stopping.
        MainActivity main = playTrack(2);
        main.findViewById(R.id.btnNext).performClick();
        assertEquals("Gamma", playingTitle(main));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(main));
        main.findViewById(R.id.btnPrevious).performClick();
        assertEquals("Beta", playingTitle(main));
        // After two more previous presses with 1000 ms played between them, Alpha is playing from
        // under 500 ms.
        main.findViewById(R.id.btnPrevious).performClick();
        idleFor(1000);
        main.findViewById(R.id.btnPrevious).performClick();
        assertEquals("Alpha", playingTitle(main));
        assertTrue(MediaControllerCompat.getMediaController(main).getPlaybackState().getPosition() < 500);
    }

    @Test
    public void actionIntentsDriveTheServiceAndARestartedServiceResumesTheLastSong() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = playTrack(controller, 0);
        // Each action intent acts the same way as the matching button. Play/pause after STOP
        // starts playing again.
        send(Constant.ACTION_PLAY_PAUSE);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state(main));
        send(Constant.ACTION_PLAY_PAUSE);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(main));
        send(Constant.ACTION_NEXT);
        assertEquals("Beta", playingTitle(main));
        send(Constant.ACTION_PREVIOUS);
        assertEquals("Alpha", playingTitle(main));
        send(Constant.ACTION_STOP);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state(main));
        send(Constant.ACTION_PLAY_PAUSE);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(main));
        // Moves to Beta and pauses it before the activity is destroyed.
        send(Constant.ACTION_NEXT);
        send(Constant.ACTION_PLAY_PAUSE);
        controller.pause().stop().destroy();
        idleFor(100);
        // With no activity left, play/pause still resumes Beta. The saved state and song in
        // Preferences reflect this.
        send(Constant.ACTION_PLAY_PAUSE);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, Preferences.getInstance().loadState(app));
        assertEquals("Beta", Preferences.getInstance().loadSongObject(app).getTitle());
    }
}
