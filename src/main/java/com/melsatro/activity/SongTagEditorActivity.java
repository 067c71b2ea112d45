/*
 * Loads the tag of the audio file named by the incoming path in onCreate, copies six of its fields
 * into edit boxes, and keeps both the values it read and the tag object in fields. saveClick
 * compares the boxes against those values, writes changed text into the same tag, commits it to
 * disk and asks the media scanner to index the path again before closing. Saving only works if
 * onCreate read the file; otherwise tag and audioFile stay null and saveClick only reports an
 * error. The ad banner is shown only once an ad has loaded.
 */
package com.melsatro.activity;

import android.app.ProgressDialog;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melsatro.GlobalVariable;
import com.melsatro.R;
import com.melsatro.abstract_class.BaseActivity;
import com.melsatro.utils.StringUtils;

import java.io.File;
import java.io.IOException;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.id3.ID3v23Tag;

import static com.melsatro.Constant.SONG_PATH_KEY;

/**
 * Edits the title, album, artist, genre, track and year of one audio file, whose path comes in the
 * SONG_PATH_KEY extra, and writes them back with jaudiotagger.
 */
public class SongTagEditorActivity extends BaseActivity {

    /**
     * Values as read from the tag in onCreate; saveClick compares the boxes against them to detect
     * edits. They stay null if the read failed.
     */
    private String title,album,artist,genre,track,year;
    private EditText editTextTitle,editTextAlbum,editTextArtist,editTextGenre,editTextTrack,editTextYear;
    /**
     * Both stay null when AudioFileIO.read throws, which is the case saveClick checks before it
     * writes anything.
     */
    private AudioFile audioFile;
    private Tag tag;
    /**
     * Kept for the media scan after saving, which takes path strings rather than a File.
     */
    private String songPath;
    private AdView adView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_tag_editor);
        editTextTitle = findViewById(R.id.editTextTitle);
        editTextAlbum = findViewById(R.id.editTextAlbum);
        editTextArtist = findViewById(R.id.editTextArtist);
        editTextGenre = findViewById(R.id.editTextGenre);
        editTextTrack = findViewById(R.id.editTextTrack);
        editTextYear = findViewById(R.id.editTextYear);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The File built from this path is only used for the read below.
        songPath = getIntent().getStringExtra(SONG_PATH_KEY);
        File file = new File(songPath);

        try {
            audioFile = AudioFileIO.read(file);
            tag = audioFile.getTag();
            // Files without a tag get an empty ID3v2.3 tag
            if (tag == null) {
                audioFile.setTag(new ID3v23Tag());
                tag = audioFile.getTag();
            }

            title = tag.getFirst(FieldKey.TITLE);
            album = tag.getFirst(FieldKey.ALBUM);
            artist = tag.getFirst(FieldKey.ARTIST);
            genre = tag.getFirst(FieldKey.GENRE);
            track = tag.getFirst(FieldKey.TRACK);
            year = tag.getFirst(FieldKey.YEAR);

        } catch (CannotReadException | IOException | ReadOnlyFileException | TagException | InvalidAudioFrameException e) {
            // A failed read is only logged, so the screen still opens, and a later save takes the
            // error branch.
            e.printStackTrace();
        }

        // These run after the try, so the boxes are set even when the read failed; the values are
        // then null and TextView shows null as empty text.
        editTextTitle.setText(title);
        editTextAlbum.setText(album);
        editTextArtist.setText(artist);
        editTextGenre.setText(genre);
        editTextTrack.setText(track);
        editTextYear.setText(year);

        adView = findViewById(R.id.adView);
        // The request marks the device id from the test_device string, so that device receives
        // test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device)).build();
        adView.loadAd(adRequest);
        // Hidden until the listener below reports a loaded ad, so no empty banner space shows
        // while an ad loads or after one fails.
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adView.setVisibility(View.GONE);
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        // Raises a shared app-wide flag each time this screen is created.
        GlobalVariable.shouldShowRateDialog = true;
    }

    @Override
    protected void onDestroy() {
        // Releases the ad view; the null check covers a creation that stopped before the view was
        // found.
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in onCreate, closes the screen without saving, like
            // cancel.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Discards the edits: nothing is written to the tag or the file.
     */
    public void cancelClick(View view ) {
        finish();
    }

    /**
     * Shows a progress dialog the user cannot cancel. Every path below dismisses it and finishes
     * the activity.
     */
    public void saveClick( View view ) {
        // On the success path this dialog is dismissed only later, from the UI-thread runnable
        // after the scan, not before this method returns.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.saving_progress));
        pd.setCancelable(false);
        pd.show();

        if (tag != null && audioFile != null) {

            // The comparison is exact, so changing only capitalisation, such as "abba" to
            // "ABBA", counts as a change and is written.
            if (editTextTitle.getText().toString().equals(title) &&
                editTextAlbum.getText().toString().equals(album) &&
                editTextArtist.getText().toString().equals(artist) &&
                editTextGenre.getText().toString().equals(genre) &&
                editTextYear.getText().toString().equals(year) &&
                editTextTrack.getText().toString().equals(track) ) {
                // All six boxes are unchanged, so the file is left untouched.
                Toast.makeText( this, getString(R.string.no_song_update ), Toast.LENGTH_LONG ).show();
                pd.dismiss();
                finish();
                return;
            }

            try {
                // Fields are set on the in-memory tag first, and nothing reaches disk until commit
                // below, so a failure here leaves the file as it was.
                tag.setField( FieldKey.TITLE , editTextTitle.getText().toString());
                tag.setField( FieldKey.ALBUM , editTextAlbum.getText().toString());
                tag.setField( FieldKey.ARTIST , editTextArtist.getText().toString());
                tag.setField( FieldKey.GENRE, editTextGenre.getText().toString());
                tag.setField( FieldKey.YEAR , editTextYear.getText().toString());
                // Track is never stored blank or as text that StringUtils.isNumber rejects; either
                // case becomes "0", so "3a" is saved as "0". jaudiotagger keeps an existing track
                // number when given 0, so the old track is removed first.
                if ( !StringUtils.isEmptyString( editTextTrack.getText().toString() ) ) {
                    if ( !StringUtils.isNumber( editTextTrack.getText().toString() ) ) {
                        tag.deleteField( FieldKey.TRACK );
                        tag.setField( FieldKey.TRACK , "0" );
                    } else {
                        tag.setField( FieldKey.TRACK , editTextTrack.getText().toString() );
                    }
                } else {
                    tag.deleteField( FieldKey.TRACK );
                    tag.setField( FieldKey.TRACK , "0" );
                }
            } catch (FieldDataInvalidException e) {
                // Any rejected field aborts the whole save before commit.
                e.printStackTrace();
                Toast.makeText( this,getString( R.string.write_tag_error ), Toast.LENGTH_LONG ).show();
                pd.dismiss();
                finish();
                return;
            }

            try {
                // Writes the edited tag into the audio file at its own path.
                audioFile.commit();
            } catch (CannotWriteException e) {
                e.printStackTrace();
                Toast.makeText( this,getString( R.string.write_tag_error ), Toast.LENGTH_LONG ).show();
                pd.dismiss();
                finish();
                return;
            }

            // Scans only the edited path so the media store picks up the new tag values; no MIME
            // types are passed.
            MediaScannerConnection.scanFile(this, new String[] { songPath }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.d("Scan","Finished scanning " + path );
                            // The scan callback may arrive off the main thread, so the toast and
                            // dismiss are posted to the UI thread.
                            runOnUiThread( new Runnable() {
                                @Override
                                public void run() {
                                    // Quantity 1 selects the singular plural form and fills its
                                    // number with 1, giving the label placed before the
                                    // has_been_updated text.
                                    String songName = getResources().getQuantityString(R.plurals.numberOfSongs, 1, 1);
                                    // Uses the application context because finish() below runs at
                                    // once and may end the activity before this runnable executes.
                                    Toast.makeText( getApplicationContext() , songName + " " + getString( R.string.has_been_updated ) ,Toast.LENGTH_LONG ).show();
                                    pd.dismiss();
                                }
                            });
                            // Set only after a successful commit and scan, so it marks that stored
                            // song data changed.
                            GlobalVariable.isShouldRefreshAllList = true;
                            finish();
                        }
                    }
            );
        } else {
            // Reached when the file could not be read in onCreate, so the edits cannot be written.
            Toast.makeText( this, getString( R.string.write_tag_error ), Toast.LENGTH_LONG ).show();
            pd.dismiss();
            finish();
        }
    }

}
