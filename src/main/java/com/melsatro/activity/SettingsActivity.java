/*
 * Lists all six library tabs in their stored order. Each row has a check box to show or hide the
 * tab and buttons to move it one place up or down. Checking writes the tab's open flag through
 * setTabOpen. Moving swaps two rows and then rewrites the index of every tab through setTabIndex,
 * so after a move the stored indices are exactly the shown order 0, 1, 2 and so on. Both kinds of
 * change set GlobalVariable.isChangeTabOnSetting.
 */
package com.melsatro.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.melsatro.GlobalVariable;
import com.melsatro.R;
import com.melsatro.abstract_class.BaseActivity;
import com.melsatro.fragment.TabFragment;
import com.melsatro.preferences.TabPreferences;

import java.util.ArrayList;
import java.util.Collections;

import static com.melsatro.Constant.ALBUM_ID;
import static com.melsatro.Constant.ARTIST_ID;
import static com.melsatro.Constant.FOLDER_ID;
import static com.melsatro.Constant.GENRE_ID;
import static com.melsatro.Constant.PLAYLIST_ID;
import static com.melsatro.Constant.TRACK_ID;

/**
 * Shows or hides each library tab and moves it up or down. Every change is stored in
 * TabPreferences and makes the main screen rebuild its tabs.
 */
public class SettingsActivity extends BaseActivity {

    // Tab ids in their stored order
    private final ArrayList<Integer> tabIdList = new ArrayList<>();
    private RecyclerView.Adapter<TabViewHolder> adapter;

    /**
     * Row holder. The up and down buttons read the adapter position at tap time, so they act on
     * the row's current place after earlier moves.
     */
    private class TabViewHolder extends RecyclerView.ViewHolder {
        private final CheckBox checkTab;

        TabViewHolder(View view) {
            super(view);
            checkTab = view.findViewById(R.id.checkTab);
            view.findViewById(R.id.btnUp).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the first row the target is -1, which move ignores. While a layout is
                    // pending the position itself can be -1, which move also ignores.
                    move(getAdapterPosition(), getAdapterPosition() - 1);
                }
            });
            view.findViewById(R.id.btnDown).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    move(getAdapterPosition(), getAdapterPosition() + 1);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Takes all six ids from TRACK_ID to FOLDER_ID, hidden ones too, so hidden tabs can be
        // switched back on.
        for (int tabId = TRACK_ID; tabId <= FOLDER_ID; tabId++) {
            tabIdList.add(tabId);
        }
        // Uses the same ordering as the main screen's tabs, so both screens show the tabs in one
        // order.
        TabFragment.sortByTabIndex(this, tabIdList);

        adapter = new RecyclerView.Adapter<TabViewHolder>() {
            @Override
            public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new TabViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_setting, parent, false));
            }

            @Override
            public void onBindViewHolder(TabViewHolder holder, int position) {
                final int tabId = tabIdList.get(position);
                // The old listener must be removed first; otherwise setChecked on a recycled
                // holder would fire it and write the previous tab's flag.
                holder.checkTab.setOnCheckedChangeListener(null);
                holder.checkTab.setText(TabFragment.TAB_TITLES[tabId]);
                holder.checkTab.setChecked(TabFragment.isTabOpen(SettingsActivity.this, tabId));
                holder.checkTab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        setTabOpen(SettingsActivity.this, tabId, isChecked);
                        GlobalVariable.isChangeTabOnSetting = true;
                    }
                });
            }

            @Override
            public int getItemCount() {
                return tabIdList.size();
            }
        };
        RecyclerView listView = findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
    }

    private void move(int from, int to) {
        // Rejects moves past either end and taps with no adapter position. Example: down on the
        // last of six rows gives to = 6, which is not below the size, so nothing changes.
        if (from < 0 || to < 0 || to >= tabIdList.size()) return;
        Collections.swap(tabIdList, from, to);
        // Rewrites every tab's index, not only the two swapped ones. Example: moving row 1 down in
        // [tracks, albums, artists, ...] gives [tracks, artists, albums, ...] and stores 0, 1, 2
        // and so on in that order.
        for (int i = 0; i < tabIdList.size(); i++) {
            setTabIndex(this, tabIdList.get(i), i);
        }
        adapter.notifyItemMoved(from, to);
        GlobalVariable.isChangeTabOnSetting = true;
    }

    /**
     * Maps a tab id to its own open flag; any id other than the first five is treated as the
     * folder tab.
     */
    private static void setTabOpen(Context context, int tabId, boolean open) {
        TabPreferences tabPreferences = TabPreferences.getInstance();
        switch (tabId) {
            case TRACK_ID: tabPreferences.setTrackOpen(context, open); break;
            case ALBUM_ID: tabPreferences.setAlbumOpen(context, open); break;
            case ARTIST_ID: tabPreferences.setArtistOpen(context, open); break;
            case GENRE_ID: tabPreferences.setGenreOpen(context, open); break;
            case PLAYLIST_ID: tabPreferences.setPlaylistOpen(context, open); break;
            default: tabPreferences.setFolderOpen(context, open);
        }
    }

    /**
     * Same mapping as setTabOpen, but for the stored position.
     */
    private static void setTabIndex(Context context, int tabId, int index) {
        TabPreferences tabPreferences = TabPreferences.getInstance();
        switch (tabId) {
            case TRACK_ID: tabPreferences.setTrackIndex(context, index); break;
            case ALBUM_ID: tabPreferences.setAlbumIndex(context, index); break;
            case ARTIST_ID: tabPreferences.setArtistIndex(context, index); break;
            case GENRE_ID: tabPreferences.setGenreIndex(context, index); break;
            case PLAYLIST_ID: tabPreferences.setPlaylistIndex(context, index); break;
            default: tabPreferences.setFolderIndex(context, index);
        }
    }
}
