/*
 * Robolectric tests for screens outside playback: the tag editor, reached from a track row's popup
 * menu or opened directly; the about and thank-you screens; the rate dialog shown on returns to
 * the main screen; and the main screen when no ad loads. The next activity is never launched by
 * Robolectric, so helpers rebuild it from the intent the shadow captured. Saved tags are checked
 * by reading the audio files back with jaudiotagger. Static GlobalVariable flags are set at the
 * start of tests because they keep their values between tests.
 */
package com.melsatro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melsatro.activity.AboutActivity;
import com.melsatro.activity.MainActivity;
import com.melsatro.activity.SongTagEditorActivity;
import com.melsatro.activity.ThankYouActivity;
import com.melsatro.utils.TypeFaceProvider;
import com.ringdroid.view.RingdroidSelectActivity;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTest {

    @Test
    public void rowMenuEditsTagsAndListsShowThemIncludingCapitalsOnlyChange() throws Exception {
        // Cleared so that any refresh of the lists comes from this test's own edit.
        GlobalVariable.isShouldRefreshAllList = false;
        ActivityController<MainActivity> main = main();
        RecyclerView tracks = tab(main.get(), 0);
        titles(tracks);
        tracks.getChildAt(0).findViewById(R.id.imgMenu).performClick();
        // The row menu opens a popup whose content is a ListView of actions, with "Edit tags"
        // first.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Edit tags", menu.getAdapter().getItem(0).toString());
        menu.performItemClick(null, 0, 0);
        // Pausing main, as opening the editor would, makes the later resume go through the refresh
        // path.
        main.pause();
        SongTagEditorActivity editor = (SongTagEditorActivity) started(main.get());
        File alpha = new File(music, "Rock/Alpha.mp3");
        assertEquals(alpha.getPath(), editor.getIntent().getStringExtra("song_path_key"));
        // Fields join in the order title, album, artist, genre, track and year.
        assertEquals("Alpha|First|Bea|Rock|1|2001", fields(editor));
        // Changing only the case of the title still counts as a change. The tag is written, a
        // toast reports one updated song, and the editor finishes.
        save(editor, R.id.editTextTitle, "ALPHA");
        assertEquals("1 song has been updated", ShadowToast.getTextOfLatestToast());
        assertEquals("ALPHA", tag(alpha, FieldKey.TITLE));
        assertTrue(editor.isFinishing());
        main.resume();
        // After resume the list reloads, so the test waits for the new title before checking
        // order.
        waitFor(() -> titles(tab(main.get(), 0)).contains("ALPHA"));
        assertEquals(asList("ALPHA", "Beta", "Gamma"), titles(tab(main.get(), 0)));
    }

    @Test
    public void tagEditorSaveBranches() throws Exception {
        GlobalVariable.isShouldRefreshAllList = false;
        File beta = new File(music, "Jazz/Beta.mp3"), gamma = new File(music, "Rock/Live/Gamma.mp3");
        byte[] bytes = Files.readAllBytes(beta.toPath());
        SongTagEditorActivity editor = editor(beta);
        // Saving with no field changed writes nothing and still finishes the editor.
        editor.findViewById(R.id.btnSave).performClick();
        assertEquals("Nothing was updated", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        editor = editor(beta);
        edit(editor, R.id.editTextTitle, "Changed");
        // Cancel after an edit leaves the file byte for byte unchanged and does not set the
        // refresh flag.
        editor.findViewById(R.id.btnCancel).performClick();
        assertTrue(editor.isFinishing());
        assertArrayEquals(bytes, Files.readAllBytes(beta.toPath()));
        assertFalse(GlobalVariable.isShouldRefreshAllList);

        // A track of "3a" and an empty track are both stored as 0. The title stays as it was.
        save(editor(beta), R.id.editTextTrack, "3a");
        save(editor(gamma), R.id.editTextTrack, "");
        assertEquals("0|0", tag(beta, FieldKey.TRACK) + "|" + tag(gamma, FieldKey.TRACK));
        assertEquals("Beta", tag(beta, FieldKey.TITLE));

        File bad = folder.newFile("bad.mp3");
        Files.write(bad.toPath(), "not audio".getBytes());
        editor = editor(bad);
        // A file that is not audio loads into six empty fields. Saving fails with a toast,
        // finishes the editor and leaves the file's content as it was.
        assertEquals("|||||", fields(editor));
        save(editor, R.id.editTextTitle, "Bad");
        assertEquals("The tags could not be written", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        assertEquals("not audio", new String(Files.readAllBytes(bad.toPath())));
    }

    @Test
    public void aboutShowsNameVersionAndTranslatorsInRobotoFont() throws Exception {
        Activity about = open(startMain(), R.id.nav_about);
        assertTrue(about instanceof AboutActivity);
        assertEquals("Music Player", text(about, R.id.textAppName));
        assertEquals("Version 1.0", text(about, R.id.textVersion));
        about.findViewById(R.id.btnThankYou).performClick();
        Activity thanks = started(about);
        assertTrue(thanks instanceof ThankYouActivity);
        RecyclerView list = (RecyclerView) thanks.findViewById(R.id.helperList);
        // The list holds the two translator names, one written in Cyrillic.
        assertEquals(asList("Deniz Aksu", "Иван Петров"), titles(list));
        Typeface font = ((TextView) list.getChildAt(1).findViewById(R.id.textTitle)).getTypeface();
        // The same Typeface instance is expected back from TypeFaceProvider for the same name, and
        // it differs from the default face.
        assertSame(TypeFaceProvider.getTypeFace(thanks, "Roboto-Regular"), font);
        assertNotEquals(Typeface.DEFAULT, font);
    }

    @Test
    public void rateDialogEveryThirdReturnUntilRatedOrRefused() throws Exception {
        GlobalVariable.shouldShowRateDialog = false;
        ActivityController<MainActivity> main = main();
        // The dialog shows on every third return. "Later" (neutral) starts the count again, so the
        // next three returns give "--+" once more.
        assertEquals("--+", returns(main, 3));
        latestDialog().getActionButton(DialogAction.NEUTRAL).performClick();
        assertEquals("--+", returns(main, 3));
        // Rate (positive) opens the store page for the package, and no dialog shows after that.
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.melsatro", store.getDataString());
        assertEquals("---", returns(main, 3));

        // Clearing the rate preferences resets the count. Refusing (negative) then also stops the
        // dialog for good.
        main.get().getSharedPreferences("RatePreference", 0).edit().clear().commit();
        assertEquals("--+", returns(main, 3));
        latestDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("---", returns(main, 3));
    }

    @Test
    public void mainWithoutAdsStaysUsableAndOpensRingtoneCutter() throws Exception {
        MainActivity main = startMain();
        // Idling 2000 ms lets ad load callbacks run. The list must still be filled and the drawer
        // must still work.
        idleFor(2000);
        assertEquals(asList("Alpha", "Beta", "Gamma"), titles(tab(main, 0)));
        assertTrue(open(main, R.id.nav_ringtone_cutter) instanceof RingdroidSelectActivity);
        SongTagEditorActivity editor = editor(new File(music, "Rock/Alpha.mp3"));
        idleFor(1000);
        // When no ad loads, the editor's ad view is GONE.
        assertEquals(View.GONE, editor.findViewById(R.id.adView).getVisibility());
    }

    private ActivityController<MainActivity> main() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        // The controller is returned, not the activity, so tests can pause and resume the same
        // activity.
        startMain(main);
        return main;
    }

    // For each return to the main screen from the tag editor: "+" when a dialog showed, else "-"
    private String returns(ActivityController<MainActivity> main, int times) throws Exception {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < times; i++) {
            // Main is paused while the editor is open, and the editor is closed with Cancel. The
            // dialog count is taken before resume, so '+' means the resume itself showed a dialog.
            main.pause();
            editor(new File(music, "Jazz/Beta.mp3")).findViewById(R.id.btnCancel).performClick();
            int before = ShadowDialog.getShownDialogs().size();
            main.resume();
            shown.append(ShadowDialog.getShownDialogs().size() > before ? '+' : '-');
        }
        return shown.toString();
    }

    private static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static Activity open(MainActivity main, int item) throws Exception {
        drawer(main, item);
        return started(main);
    }

    private static Activity started(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Builds and sets up the class named in the next started intent, using that intent. It
        // throws if no activity was started or the class cannot be found.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static SongTagEditorActivity editor(File file) {
        // The editor reads the file path from the "song_path_key" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongTagEditorActivity.class).putExtra("song_path_key", file.getPath());
        return Robolectric.buildActivity(SongTagEditorActivity.class, intent).setup().get();
    }

    private static void edit(Activity editor, int field, String value) {
        ((TextView) editor.findViewById(field)).setText(value);
    }

    private static void save(Activity editor, int field, String value) {
        edit(editor, field, value);
        // Sets the field, then taps Save; the editor's toast and finishing are left for the caller
        // to check.
        editor.findViewById(R.id.btnSave).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String fields(Activity editor) {
        // The fields are joined with "|" in the editor's field order, so "|||||" means all six are
        // empty.
        return String.join("|", text(editor, R.id.editTextTitle), text(editor, R.id.editTextAlbum), text(editor, R.id.editTextArtist),
                text(editor, R.id.editTextGenre), text(editor, R.id.editTextTrack), text(editor, R.id.editTextYear));
    }

    private static String tag(File file, FieldKey key) throws Exception {
        // Returns the first value for the key in the file's tag, read from disk. A file with no
        // tag makes getTag null.
        return AudioFileIO.read(file).getTag().getFirst(key);
    }
}
