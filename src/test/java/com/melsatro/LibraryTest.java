/*
 * Robolectric tests of the library screens, run against the sample media store: Alpha, Beta and
 * Gamma, in the folders Jazz, Rock and Rock/Live. Helpers write playlists straight into the media
 * store, tap rows of the main tabs, and build whichever screen the recorded intent names. They
 * then wait until its media controller connects and its song list fills. Tests change sort
 * preferences, refresh flags, tab settings and permissions, and they check the rows shown, the
 * stored queue and the song the service reports as playing.
 */
package com.melsatro;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.melsatro.activity.AlbumDetailActivity;
import com.melsatro.activity.FolderDetailActivity;
import com.melsatro.activity.GenresDetailActivity;
import com.melsatro.activity.MainActivity;
import com.melsatro.activity.PlaylistDetailActivity;
import com.melsatro.activity.SettingsActivity;
import com.melsatro.adapter.SongInPlaylistAdapter;
import com.melsatro.helper.ListHelper;
import com.melsatro.model.Song;
import com.melsatro.preferences.Preferences;
import com.melsatro.preferences.SortPreferences;
import com.melsatro.utils.MusicPlayerUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LibraryTest extends AppTest {

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Inserts the playlist row, then one member per id with play_order equal to its position, so
     * playlist("Mix", 3, 2) puts audio 3 first; with no ids the playlist stays empty.
     */
    private static void playlist(String name, long... audioIds) {
        ContentResolver resolver = ctx().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        // parseId reads the new playlist's id from the returned Uri, and members go under that
        // id's Members Uri.
        long id = ContentUris.parseId(resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values));
        for (int i = 0; i < audioIds.length; i++) {
            values = new ContentValues();
            values.put("audio_id", audioIds[i]);
            values.put("play_order", i);
            resolver.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", id), values);
        }
    }

    /**
     * Unlike startMain(), this returns the controller, so a test can pause and resume the same
     * activity.
     */
    private static ActivityController<MainActivity> main() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        startMain(controller);
        return controller;
    }

    private static List<String> tabTitles(Activity main) {
        List<String> list = new ArrayList<>();
        TabLayout tabLayout = (TabLayout) main.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabLayout.getTabCount(); i++) list.add(tabLayout.getTabAt(i).getText().toString());
        return list;
    }

    // Taps a row of a tab and returns the intent it sends
    private static Intent rowIntent(MainActivity main, int tab, int row) {
        RecyclerView list = tab(main, tab);
        // Laying the list out first gives it child views; without this, getChildAt(row) finds no
        // row to click.
        titles(list);
        list.getChildAt(row).performClick();
        // Robolectric only records the started intent, and this pops the next one.
        return shadowOf(main).getNextStartedActivity();
    }

    // Taps a row of a tab and starts the screen it asks for, with the intent it sends
    private static Activity open(MainActivity main, int tab, int row) throws Exception {
        return detail(rowIntent(main, tab, row));
    }

    private static Activity detail(Intent intent) throws Exception {
        // setup() runs create, start and resume; the wait needs the controller and at least one
        // song row, so a screen that stays empty fails after ten seconds.
        Activity activity = Robolectric.buildActivity(detailClass(intent), intent).setup().get();
        waitFor(() -> MediaControllerCompat.getMediaController(activity) != null && !songs(activity).isEmpty());
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> detailClass(Intent intent) throws Exception {
        // The class comes from the intent's component, so one helper opens album, genre, playlist
        // and folder screens alike.
        return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static List<String> songs(Activity activity) {
        return titles((RecyclerView) activity.findViewById(R.id.songList));
    }

    private static List<String> names(List<Song> songList) {
        List<String> list = new ArrayList<>();
        for (Song song : songList) list.add(song.getTitle());
        return list;
    }

    @Test
    public void tabsListTheMediaStoreInOrderAndSorted() throws Exception {
        SortPreferences sort = SortPreferences.getInstance();
        // Duration order gives Gamma, Alpha, Beta; album-by-artist order gives Second before
        // First; descending artists put Bea before Abe.
        sort.setSongSort(ctx(), SortPreferences.SORT_SONG_BY_DURATION);
        sort.setAlbumSort(ctx(), SortPreferences.SORT_ALBUM_BY_ARTIST);
        sort.setArtistSortType(ctx(), SortPreferences.SORT_BY_DESCENDING);
        playlist("Mix");
        MainActivity main = startMain();
        assertEquals(asList("Tracks", "Albums", "Artists", "Genres", "Playlists", "Folders"), tabTitles(main));
        assertEquals(asList("Gamma", "Alpha", "Beta"), titles(tab(main, 0)));
        assertEquals(asList("Second", "First"), titles(tab(main, 1)));
        RecyclerView artists = tab(main, 2);
        assertEquals(asList("Bea", "Abe"), titles(artists));
        // Row 1 is Abe, because Bea takes row 0 in descending order.
        assertEquals("2 songs", ((TextView) artists.getChildAt(1).findViewById(R.id.textSubtitle)).getText().toString());
        assertEquals(asList("Jazz", "Rock"), titles(tab(main, 3)));
        // The empty playlist still gets a row.
        assertEquals(asList("Mix"), titles(tab(main, 4)));
        assertEquals(asList("Jazz", "Live", "Rock"), titles(tab(main, 5)));
    }

    @Test
    public void rowsOpenTheirDetailScreens() throws Exception {
        playlist("Mix", 3, 2);
        MainActivity main = startMain();
        // Each case is {tab, row, expected screen, expected songs}. Playlist row 0 is Mix, whose
        // members 3 then 2 show as Gamma, Alpha. Folder row 2 is Rock, which holds only Alpha
        // directly, since Gamma sits in Rock/Live.
        Object[][] cases = {{1, 0, AlbumDetailActivity.class, asList("Alpha", "Gamma")},
                {3, 0, GenresDetailActivity.class, asList("Beta")},
                {4, 0, PlaylistDetailActivity.class, asList("Gamma", "Alpha")},
                {5, 2, FolderDetailActivity.class, asList("Alpha")}};
        for (Object[] c : cases) {
            Activity activity = open(main, (Integer) c[0], (Integer) c[1]);
            assertEquals(c[2], activity.getClass());
            assertEquals(c[3], songs(activity));
            ImageView art = (ImageView) activity.findViewById(R.id.imgArt);
            // Each screen's header image must come from the default_art resource.
            assertEquals(R.drawable.default_art, shadowOf(art.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void detailScreensOpenedWhileARefreshIsFlaggedLoadOnTheMainThreadAndEndTheirThreads() throws Exception {
        playlist("Mix", 3, 2);
        MainActivity main = startMain();
        List<Intent> intents = new ArrayList<>();
        // The intents are collected while no refresh is flagged, so the later builds replay the
        // same taps.
        for (int[] row : new int[][]{{1, 0}, {3, 0}, {4, 0}, {5, 2}}) intents.add(rowIntent(main, row[0], row[1]));
        GlobalVariable.isShouldRefreshAllList = true;
        // Counts threads named pool-..., the default executor naming; the wait afterwards needs
        // that count to fall back, so every load thread the screens start must end.
        long threads = poolThreads();
        for (Intent intent : intents) detail(intent);
        waitFor(() -> poolThreads() <= threads);

        // onResume's reload runs before the first load has built the adapter
        List<Runnable> tasks = new ArrayList<>();
        // From here each AsyncTask is held in tasks instead of running. setup() leaves the first
        // load at index 0 and the resume reload at index 1, so the test picks their order.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<Activity> screen = null;
        for (Intent intent : intents) {
            screen = Robolectric.buildActivity(detailClass(intent), intent).setup();
            // Removing index 1 shifts nothing before it, so remove(0) then takes the first load.
            tasks.remove(1).run();
            tasks.remove(0).run();
            Activity activity = screen.get();
            waitFor(() -> !songs(activity).isEmpty());
        }
        // Rock's only song is gone: the reload reaches the shown list only on the main thread
        File alpha = new File(music, "Rock/Alpha.mp3");
        // Deleting Alpha and rescanning it drops it from the media store, which leaves the last
        // screen built, the Rock folder, with no songs.
        alpha.delete();
        MediaScannerConnection.scanFile(main, new String[]{alpha.getPath()}, null, null);
        // The resume queues one reload; running it here, off the main looper, must leave the
        // adapter at its old count of 1 until waitFor idles the looper.
        screen.pause().resume();
        tasks.remove(0).run();
        Activity rock = screen.get();
        assertEquals(1, ((RecyclerView) rock.findViewById(R.id.songList)).getAdapter().getItemCount());
        waitFor(() -> songs(rock).isEmpty());
    }

    private static long poolThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
    }

    @Test
    public void detailSearchSortAndShuffle() throws Exception {
        Activity album = open(startMain(), 1, 0);
        Menu menu = ((Toolbar) album.findViewById(R.id.toolbar)).getMenu();
        SearchView search = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        // The screen filters on each text change; "ABE" keeps Gamma through its artist Abe and
        // drops Alpha.
        search.setQuery("ABE", false);
        assertEquals(asList("Gamma"), songs(album));
        // An empty query shows the whole album again.
        search.setQuery("", false);
        assertEquals(asList("Alpha", "Gamma"), songs(album));

        SortPreferences sort = SortPreferences.getInstance();
        // Each case is {sort key, dialog button, expected order}. Artist order with the positive
        // button puts Abe's Gamma before Bea's Alpha, and the check on the sort type expects 1 for
        // positive and 2 for negative.
        Object[][] cases = {{SortPreferences.SORT_SONG_BY_ARTIST, DialogAction.POSITIVE, asList("Gamma", "Alpha")},
                {SortPreferences.SORT_SONG_BY_DURATION, DialogAction.NEGATIVE, asList("Alpha", "Gamma")}};
        for (Object[] c : cases) {
            album.onOptionsItemSelected(menu.findItem(R.id.action_sort));
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            dialog.setSelectedIndex((Integer) c[0]);
            dialog.getActionButton((DialogAction) c[1]).performClick();
            // The test waits instead of asserting at once, since the re-sorted rows may show only
            // after the main looper runs.
            waitFor(() -> songs(album).equals(c[2]));
            assertEquals(c[0], sort.getSongInAlbumSort(album));
            assertEquals(c[1] == DialogAction.POSITIVE ? 1 : 2, sort.getSongInAlbumSortType(album));
        }

        album.findViewById(R.id.fabShuffle).performClick();
        // Shuffle may store the album in any order, so only the set of titles is checked, along
        // with the rule that the queue's first song plays.
        List<Song> queue = Preferences.getInstance().loadCurrentList(album);
        assertEquals(new HashSet<>(asList("Alpha", "Gamma")), new HashSet<>(names(queue)));
        assertEquals(queue.get(0).getTitle(), playingTitle(album));
    }

    @Test
    public void tappingASongPlaysTheShownList() throws Exception {
        playlist("Mix", 3, 2);
        MainActivity main = startMain();
        RecyclerView tracks = tab(main, 0);
        // Row 1 of Tracks is Beta, and the stored queue is the whole shown list, not just the
        // tapped song.
        tracks.getChildAt(1).performClick();
        assertEquals("Beta", playingTitle(main));
        assertEquals(asList("Alpha", "Beta", "Gamma"), names(Preferences.getInstance().loadCurrentList(main)));

        Activity mix = open(main, 4, 0);
        ((RecyclerView) mix.findViewById(R.id.songList)).getChildAt(1).performClick();
        assertEquals("Alpha", playingTitle(mix));
        assertEquals(asList("Gamma", "Alpha"), names(Preferences.getInstance().loadCurrentList(mix)));
    }

    @Test
    public void draggedPlaylistRowKeepsItsPlace() throws Exception {
        playlist("Mix", 2, 1, 3);
        MainActivity main = startMain();
        Activity mix = open(main, 4, 0);
        RecyclerView.Adapter<?> shown = ((RecyclerView) mix.findViewById(R.id.songList)).getAdapter();
        // Moves row 0 (Alpha) to the last place through the playlist adapter inside its wrapper.
        // Reopening from the same intent reloads from the media store, so Beta, Gamma, Alpha shows
        // that the move was saved.
        WrapperAdapterUtils.findWrappedAdapter(shown, SongInPlaylistAdapter.class).onMoveItem(0, 2);
        assertEquals(asList("Beta", "Gamma", "Alpha"), songs(detail(mix.getIntent())));
    }

    @Test
    public void settingsHideAndMoveTabs() throws Exception {
        ActivityController<MainActivity> controller = main();
        MainActivity main = controller.get();
        drawer(main, R.id.nav_settings);
        // The drawer only records the settings intent, so the screen is built from it here.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) settings.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // Row 1's box hides Albums, and row 5's up button moves Folders above Playlists.
        list.getChildAt(1).findViewById(R.id.checkTab).performClick();
        list.getChildAt(5).findViewById(R.id.btnUp).performClick();
        // Pausing and resuming makes MainActivity pick up the new tab settings; position 3 then
        // holds Folders.
        controller.pause().resume();
        idleFor(100);
        assertEquals(asList("Tracks", "Artists", "Genres", "Folders", "Playlists"), tabTitles(controller.get()));
        assertEquals(asList("Jazz", "Live", "Rock"), titles(tab(controller.get(), 3)));
    }

    @Test
    public void libraryAndRefreshFlagsReloadTabs() throws Exception {
        ActivityController<MainActivity> controller = main();
        MainActivity main = controller.get();
        playlist("Mix");
        // Mix is added after the tabs have loaded, so it shows only once the library item reloads
        // them.
        drawer(main, R.id.nav_library);
        RecyclerView playlists = tab(main, 4);
        waitFor(() -> titles(playlists).equals(asList("Mix")));

        playlist("Zen");
        // The flag makes the next resume reload the playlists, which brings in Zen.
        GlobalVariable.isShouldRefreshPlaylist = true;
        controller.pause().resume();
        waitFor(() -> titles(playlists).equals(asList("Mix", "Zen")));

        File alpha = new File(music, "Rock/Alpha.mp3");
        alpha.delete();
        MediaScannerConnection.scanFile(main, new String[]{alpha.getPath()}, null, null);
        // This flag reloads every tab, so Tracks loses the deleted Alpha.
        GlobalVariable.isShouldRefreshAllList = true;
        controller.pause().resume();
        waitFor(() -> titles(tab(main, 0)).equals(asList("Beta", "Gamma")));
    }

    @Test
    public void withoutStorageTheLibraryAsksAndToolsWarn() throws Exception {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Both storage permissions are denied before the activity starts, so startup must ask for
        // them together and leave Tracks empty.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(100);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(asList(storage), asList(request.requestedPermissions));
        assertEquals(asList(), titles(tab(main, 0)));
        // Clears the intent started during startup, so the null checks below see only what a tool
        // item starts.
        shadowOf(main).getNextStartedActivity();

        // Each tool item must show the storage warning and neither start a screen nor open a
        // dialog.
        for (int item : new int[]{R.id.nav_play_queue, R.id.nav_sleep_timer, R.id.nav_equalizer, R.id.nav_ringtone_cutter}) {
            ShadowToast.reset();
            drawer(main, item);
            assertEquals(main.getString(R.string.allow_storage_warning), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertNull(ShadowDialog.getLatestDialog());
        }

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // Granting both permissions and reporting the result must load the library, here in the
        // order Alpha, Beta, Gamma.
        main.onRequestPermissionsResult(request.requestCode, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> titles(tab(main, 0)).equals(asList("Alpha", "Beta", "Gamma")));
    }

    @Test
    public void listRulesSortFolderAndFilter() {
        ListHelper helper = ListHelper.getInstance();
        SortPreferences sort = SortPreferences.getInstance();
        // With the default song key, descending order gives Gamma, Beta, Alpha.
        sort.setSongSortType(ctx(), SortPreferences.SORT_BY_DESCENDING);
        assertEquals(asList("Gamma", "Beta", "Alpha"), names(helper.getSongList(ctx())));
        sort.setSongSort(ctx(), SortPreferences.SORT_SONG_BY_ARTIST);
        sort.setSongSortType(ctx(), SortPreferences.SORT_BY_ASCENDING);
        // Ascending artist order puts Abe's Beta and Gamma before Bea's Alpha.
        assertEquals(asList("Beta", "Gamma", "Alpha"), names(helper.getSongList(ctx())));
        sort.setAlbumSort(ctx(), SortPreferences.SORT_ALBUM_BY_NUMBER_OF_SONGS);
        assertEquals("Second", helper.getAlbumList(ctx()).get(0).name);
        sort.setArtistSort(ctx(), SortPreferences.SORT_ARTIST_BY_NUMBER_OF_SONGS);
        assertEquals("Bea", helper.getArtistList(ctx()).get(0).name);

        // A folder gives only its own songs: Rock gives Alpha but not Gamma from Rock/Live. A
        // trailing slash is accepted, and R_ck matches nothing, so the underscore is not a
        // one-character wildcard.
        assertEquals(asList("Alpha"), names(helper.getSongFromFolder(ctx(), music + "/Rock")));
        assertEquals(asList("Gamma"), names(helper.getSongFromFolder(ctx(), music + "/Rock/Live/")));
        assertEquals(asList(), names(helper.getSongFromFolder(ctx(), music + "/R_ck")));
        ArrayList<Song> all = helper.getSongList(ctx());
        // "lP" matches Alpha's title regardless of case, and "aBE" matches Abe's two songs through
        // the artist name.
        assertEquals(asList("Alpha"), names(MusicPlayerUtils.filterSongList(all, "lP")));
        assertEquals(2, MusicPlayerUtils.filterSongList(all, "aBE").size());
    }
}
