/*
 * Runs the app's main screen: a navigation drawer around a container that holds the tab fragment,
 * plus a full-screen ad that is shown as soon as it loads. onCreate finds the drawer views,
 * commits the tab fragment and wires the drawer menu, in that order. If the activity was opened to
 * view an audio file, it stores that file's song as a one-item queue and, a second later, asks the
 * media controller to play it. onResume reads shared flags in GlobalVariable and clears each one
 * before acting on it, so each request is handled once. Metadata changes from the base class put
 * the current album art into the drawer header.
 */
package com.melsatro.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;
import com.melsatro.GlobalVariable;
import com.melsatro.R;
import com.melsatro.abstract_class.PlaybackActivity;
import com.melsatro.dialog.SleepTimerDialog;
import com.melsatro.fragment.TabFragment;
import com.melsatro.helper.ListHelper;
import com.melsatro.helper.PermissionHelper;
import com.melsatro.helper.RateHelper;
import com.melsatro.model.Song;
import com.melsatro.preferences.Preferences;
import com.melsatro.utils.Utils;
import com.ringdroid.view.RingdroidSelectActivity;

import java.io.File;
import java.util.ArrayList;

import static com.melsatro.Constant.COMMAND_SONG_SELECTED;
import static com.melsatro.Constant.COMMAND_START_EQUALIZER;
import static com.melsatro.Constant.LIST_CHANGE_KEY;
import static com.melsatro.Constant.SONG_INDEX_KEY;

/**
 * Overrides the PlaybackActivity hooks metadataChanged and onAddSongToPlaylistInPlayback, and each
 * override calls the base version first.
 */
public class MainActivity extends PlaybackActivity {

    // Navigation drawer
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    /**
     * Looked up on first use in metadataChanged rather than in initNecessaryVariable, so it stays
     * null until the first non-null metadata arrives.
     */
    private ImageView imgNavHeader;

    // Fragment
    private FragmentManager fragmentManager;
    /**
     * A fresh transaction is begun for each fragment swap and stored here, because a committed
     * transaction cannot be committed again.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Created in onCreate, then destroyed and set to null in onDestroy; onAdLoaded checks for
     * null, so a load that finishes after teardown shows nothing.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The drawer views must be found before setUpListener, which attaches the item listener to
        // mNavigationView.
        initNecessaryVariable();
        setUpLayout();
        setUpListener();

        // Init AdMob
        MobileAds.initialize(this, getString(R.string.admob_app_id));

        // Print device
        Utils.showDeviceDetail(this);

        /******************* START FACEBOOK INTERSTITIAL AD CODE ****************************/

        // Init FacebookSDK
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        // Init test device
        AdSettings.addTestDevice(getString(R.string.fb_test_device));

        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial_home_screen));
        // Only onAdLoaded acts; display, dismissal, errors, clicks and impressions are ignored, so
        // a failed load simply shows nothing and the screen works without the ad.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Show the ad
                if(interstitialAd != null) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Loading Ad
        interstitialAd.loadAd();
        /******************* END FACEBOOK INTERSTITIAL AD CODE ****************************/

        // Play the audio file this activity was opened with
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            // Only the path of the incoming URI is used to look up the song. A content URI's path
            // names no file, so its file path is read from the provider's data column.
            String path = getIntent().getData().getPath();
            Cursor cursor = ContentResolver.SCHEME_CONTENT.equals(getIntent().getScheme()) ? getContentResolver()
                    .query(getIntent().getData(), new String[]{MediaStore.Audio.Media.DATA}, null, null, null) : null;
            if (cursor != null) {
                int column = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                // If the data column is missing or the cursor has no rows, path keeps the URI's
                // own path.
                if (column >= 0 && cursor.moveToFirst()) path = cursor.getString(column);
                cursor.close();
            }
            File originalFile = new File(path);
            // Passing the path through File normalises it, for example dropping a trailing
            // separator, before it is matched against the library's songs.
            Song currentSong = ListHelper.getInstance().getSongFromPath(this, originalFile.getPath());

            // A file that is not in the library is not queued or played; the main screen is still
            // shown as usual.
            if (currentSong == null) return;

            ArrayList<Song> playQueueList = new ArrayList<>();
            playQueueList.add(currentSong);

            final Bundle args = new Bundle();
            // The command args mark the queue as changed and select index 0, which is the only
            // song in the one-item list just built.
            args.putBoolean(LIST_CHANGE_KEY, true);
            args.putInt(SONG_INDEX_KEY, 0);

            // Set to playing queue
            Preferences.getInstance().storeCurrentList(this, playQueueList);

            // Start playing
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This runs 1000 ms after onCreate; if no media controller is attached by
                    // then, the song stays stored as the queue but no play command is sent.
                    if (MediaControllerCompat.getMediaController(MainActivity.this) != null) {
                        MediaControllerCompat.getMediaController(MainActivity.this).sendCommand(COMMAND_SONG_SELECTED, args, null);
                    }
                }
            }, 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each flag is reset before its action runs, so that a recreate or a later resume does not
        // repeat the same work.
        if(GlobalVariable.isChangeTabOnSetting) {
            GlobalVariable.isChangeTabOnSetting = false;
            // Change tab order on the tab layout
            recreate();
        }
        if(GlobalVariable.shouldShowRateDialog) {
            GlobalVariable.shouldShowRateDialog = false;
            RateHelper.showRateDialogIfNecessary(this);
        }
        // A full refresh also clears the playlist flag, so the playlist-only refresh below is
        // skipped in the same pass. The fragment is found by the tag given in setUpLayout.
        if(GlobalVariable.isShouldRefreshAllList) {
            GlobalVariable.isShouldRefreshAllList = false;
            GlobalVariable.isShouldRefreshPlaylist = false;
            ((TabFragment)getSupportFragmentManager().findFragmentByTag(TabFragment.class.getSimpleName())).update("");
        }

        if(GlobalVariable.isShouldRefreshPlaylist) {
            GlobalVariable.isShouldRefreshPlaylist = false;
            ((TabFragment)getSupportFragmentManager().findFragmentByTag(TabFragment.class.getSimpleName())).updatePlaylist();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is already closed does it fall
        // through to the default behaviour and leave the activity.
        if(mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy and then nulled, which the null check in onAdLoaded
        // relies on.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        super.onDestroy();
    }

    // Init necessary variable
    private void initNecessaryVariable() {
        mDrawerLayout = findViewById(R.id.drawerLayout);
        mNavigationView = findViewById(R.id.navView);
    }

    // Setting up layout: default fragment
    @SuppressLint("CommitTransaction")
    private void setUpLayout() {
        // Set default fragment
        fragmentManager = getSupportFragmentManager();
        // The fragment is tagged with its simple class name; onResume and
        // onAddSongToPlaylistInPlayback find it by that tag and cast it to TabFragment, so every
        // replace must use the same tag.
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.containerView, new TabFragment(), TabFragment.class.getSimpleName());
        fragmentTransaction.commit();
    }

    // Adding listener
    private void setUpListener() {
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @SuppressLint("CommitTransaction")
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The drawer starts closing at once, while each action waits 250 ms in a posted
                // runnable, so the screen change begins after the close has started.
                mDrawerLayout.closeDrawers();

                // Library replaces the container with a new TabFragment under the same tag, so
                // later lookups by tag find the new instance instead of the old one.
                if (item.getItemId() == R.id.nav_library) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Change to Main Fragment
                            fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.containerView, new TabFragment(), TabFragment.class.getSimpleName()).commit();
                        }
                    }, 250);
                }
                else if(item.getItemId() == R.id.nav_play_queue) {
                    // Check permission
                    if(!PermissionHelper.isHasWriteExternalStorage(MainActivity.this)) {
                        // Queue, sleep timer, equalizer and ringtone cutter all need write access
                        // to external storage; without it a toast is shown and nothing is
                        // scheduled.
                        Toast.makeText(MainActivity.this, getString(R.string.allow_storage_warning), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(MainActivity.this, QueueActivity.class);
                            startActivity(intent);
                        }
                    }, 250);
                }
                else if(item.getItemId() == R.id.nav_sleep_timer) {
                    // Check permission
                    if(!PermissionHelper.isHasWriteExternalStorage(MainActivity.this)) {
                        Toast.makeText(MainActivity.this, getString(R.string.allow_storage_warning), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new SleepTimerDialog().showSleepTimerDialog(MainActivity.this);
                        }
                    }, 250);
                }
                else if(item.getItemId() == R.id.nav_equalizer) {
                    // Check permission
                    if(!PermissionHelper.isHasWriteExternalStorage(MainActivity.this)) {
                        Toast.makeText(MainActivity.this, getString(R.string.allow_storage_warning), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The equalizer is started by a custom command to the media session,
                            // so it only opens when a controller is attached at the time the
                            // runnable runs.
                            if (MediaControllerCompat.getMediaController(MainActivity.this) != null) {
                                // Set up equalizer
                                MediaControllerCompat.getMediaController(MainActivity.this).sendCommand(COMMAND_START_EQUALIZER, null, null);
                            }
                        }
                    }, 250);
                }
                else if (item.getItemId() == R.id.nav_ringtone_cutter) {
                    // Check permission
                    if(!PermissionHelper.isHasWriteExternalStorage(MainActivity.this)) {
                        Toast.makeText(MainActivity.this, getString(R.string.allow_storage_warning), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(MainActivity.this, RingdroidSelectActivity.class);
                            startActivity(intent);
                        }
                    }, 250);
                }
                else if(item.getItemId() == R.id.nav_about) {
                    // About and Settings open without any permission check.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(MainActivity.this, AboutActivity.class);
                            startActivity(intent);
                        }
                    }, 250);
                }
                else if(item.getItemId() == R.id.nav_settings) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                            startActivity(intent);
                        }
                    }, 250);
                }
                // Every branch returns false, including the permission failures, so no menu item
                // is shown as selected after a tap.
                return false;
            }
        });
    }

    @Override
    protected void onAddSongToPlaylistInPlayback() {
        // After the base handling, the tab fragment found by its tag reloads its playlist data.
        super.onAddSongToPlaylistInPlayback();

        ((TabFragment)getSupportFragmentManager().findFragmentByTag(TabFragment.class.getSimpleName())).updatePlaylist();
    }

    @Override
    protected void metadataChanged(MediaMetadataCompat metadata) {
        super.metadataChanged(metadata);
        // Null metadata leaves the header image as it was.
        if (metadata == null) {
            return;
        }

        // The header view sits in the navigation drawer's header, so it is looked up on first use
        // and then cached in the field.
        if(imgNavHeader == null) imgNavHeader = findViewById(R.id.imgNavHeader);

        String albumArtUri = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);

        // The width is the view's last measured width, which is 0 if it has not been laid out yet;
        // the height comes from the nav header dimension resource.
        int width = imgNavHeader.getMeasuredWidth();
        int height = (int) getResources().getDimension(R.dimen.nav_header_height);
        Log.d(MainActivity.class.getSimpleName(), "Width: " + width);
        Log.d(MainActivity.class.getSimpleName(), "Height: " + height);

        // The signature is built from the stored modification time, so Glide's cache key changes
        // whenever that time changes and the art is loaded again; the default art shows while
        // loading.
        Glide.with(this)
            .loadFromMediaStore(Uri.parse(albumArtUri))
            .signature(new MediaStoreSignature(
                    "", Preferences.getInstance().loadTimeModified(this), 0))
            .override(width, height)
            .dontAnimate()
            .centerCrop()
            .placeholder(R.drawable.default_art)
            .into(imgNavHeader);
    }
}
