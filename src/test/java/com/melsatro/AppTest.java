package com.melsatro;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melsatro.activity.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import host.Host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device for every test: the media store filled from a copy of samples/ (Alpha, Beta, Gamma),
 * storage granted; and helpers to wait for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected File music;

    @Before
    public void startHost() {
        music = Host.copySamples(folder.getRoot());
        Host.start(music);
    }

    // Idles the main looper until the condition holds: background loads post their results there
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // Lets the main looper's clock run, for delayed posts and playback
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    // MainActivity with its tracks loaded and MusicService connected
    protected static MainActivity startMain() throws Exception {
        return startMain(Robolectric.buildActivity(MainActivity.class));
    }

    protected static MainActivity startMain(ActivityController<MainActivity> controller) throws Exception {
        final MainActivity activity = controller.setup().get();
        waitFor(() -> MediaControllerCompat.getMediaController(activity) != null && !titles(tab(activity, 0)).isEmpty());
        return activity;
    }

    // Selects a drawer item; its action runs 250 ms later
    protected static void drawer(MainActivity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.navView)).getMenu().performIdentifierAction(itemId, 0);
        idleFor(300);
    }

    // Shows the tab at position and returns its list
    protected static RecyclerView tab(MainActivity activity, int position) {
        ViewPager viewPager = (ViewPager) activity.findViewById(R.id.viewPager);
        viewPager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            if (viewPager.getChildAt(i).getLeft() == viewPager.getScrollX()) return (RecyclerView) viewPager.getChildAt(i);
        }
        throw new AssertionError("no page at " + position);
    }

    // The titles (textTitle) of the rows a list shows
    protected static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        list.measure(0, 0);
        list.layout(list.getLeft(), 0, list.getLeft() + 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.textTitle)).getText().toString());
        }
        return titles;
    }

    // The title of the song the service plays, as the activity's controller sees it
    protected static String playingTitle(Activity activity) throws Exception {
        idleFor(100);
        MediaMetadataCompat metadata = MediaControllerCompat.getMediaController(activity).getMetadata();
        return metadata == null ? null : metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
    }
}
