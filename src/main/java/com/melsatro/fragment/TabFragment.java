/*
 * Builds the library screen from TabPreferences. It collects the tab ids whose open flag is set,
 * sorts them by stored index and makes one RecyclerView per tab, which a PagerAdapter shows in
 * that order under a TabLayout. Lists load only with storage permission, either at once or after
 * the permission request is granted. load reads each requested list from ListHelper on an
 * AsyncTask and, back on the main thread, gives each list view a fresh adapter: SongAdapter for
 * tracks and ItemAdapter for the rest. update reloads all open tabs; updatePlaylist reloads only
 * the playlist tab.
 */
package com.melsatro.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatro.R;
import com.melsatro.activity.AlbumDetailActivity;
import com.melsatro.activity.FolderDetailActivity;
import com.melsatro.activity.GenresDetailActivity;
import com.melsatro.activity.PlaylistDetailActivity;
import com.melsatro.adapter.SongAdapter;
import com.melsatro.custom_view.SimpleDividerItemDecoration;
import com.melsatro.helper.ListHelper;
import com.melsatro.helper.PermissionHelper;
import com.melsatro.model.Song;
import com.melsatro.preferences.TabPreferences;
import com.melsatro.utils.MusicPlayerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static com.melsatro.Constant.ALBUM_ID;
import static com.melsatro.Constant.ALBUM_ID_KEY;
import static com.melsatro.Constant.ALBUM_NAME_KEY;
import static com.melsatro.Constant.ARTIST_ID;
import static com.melsatro.Constant.FOLDER_ID;
import static com.melsatro.Constant.GENRES_ID_KEY;
import static com.melsatro.Constant.GENRES_NAME_KEY;
import static com.melsatro.Constant.GENRE_ID;
import static com.melsatro.Constant.PLAYLIST_ID;
import static com.melsatro.Constant.PLAYLIST_ID_KEY;
import static com.melsatro.Constant.PLAYLIST_NAME_KEY;
import static com.melsatro.Constant.ROOT_FOLDER_NAME_KEY;
import static com.melsatro.Constant.ROOT_FOLDER_PATH_KEY;
import static com.melsatro.Constant.TRACK_ID;

/**
 * The library: one tab per list that TabPreferences leaves open, in its stored order.
 */
public class TabFragment extends Fragment {

    /**
     * Request code that ties the permission result back to this fragment's request.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 1;

    // Tab titles by tab id (Constant.TRACK_ID to FOLDER_ID)
    public static final int[] TAB_TITLES = {R.string.tracks, R.string.albums, R.string.artists, R.string.genres,
            R.string.playlists, R.string.folders};

    // Open tab ids in the order they are shown, and the list view of each
    private final ArrayList<Integer> tabIdList = new ArrayList<>();
    /**
     * Keyed by tab id; filled once in onCreateView and reused by the pager and by every load.
     */
    private final SparseArray<RecyclerView> listViews = new SparseArray<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab, container, false);
        final Context context = getContext();

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_more);
        // Requires the host activity to hold a DrawerLayout with id drawerLayout; the navigation
        // icon opens it from the start edge.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DrawerLayout) getActivity().findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START);
            }
        });

        // Only tabs whose open flag is set get a page.
        for (int tabId = TRACK_ID; tabId <= FOLDER_ID; tabId++) {
            if (isTabOpen(context, tabId)) tabIdList.add(tabId);
        }
        sortByTabIndex(context, tabIdList);
        for (int tabId : tabIdList) {
            // Each view is built once here; the pager adds and removes that same instance as pages
            // come and go.
            RecyclerView listView = new RecyclerView(context);
            listView.setLayoutManager(new LinearLayoutManager(context));
            listView.addItemDecoration(new SimpleDividerItemDecoration(context));
            listViews.put(tabId, listView);
        }

        ViewPager viewPager = view.findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return tabIdList.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // The page object is the RecyclerView itself, so identity is the match.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The position maps to a tab id, and the tab id maps to the cached view.
                RecyclerView listView = listViews.get(tabIdList.get(position));
                container.addView(listView);
                return listView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removing the view lets instantiateItem add the same instance again later.
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The tab id indexes TAB_TITLES, so every id in tabIdList must fall within its six
                // entries.
                return getString(TAB_TITLES[tabIdList.get(position)]);
            }
        });
        ((TabLayout) view.findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);

        // Without permission no list is loaded, and the lists stay without adapters until the
        // request is granted.
        if (PermissionHelper.isHasWriteExternalStorage(context)) {
            update("");
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result, the read permission, is checked; a denial leaves every list
        // unloaded.
        if (requestCode == REQUEST_STORAGE_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            update("");
        }
    }

    // Reloads every list; the tracks are filtered by the query ("" keeps all)
    public void update(String query) {
        // The query only affects the tracks list; every other open tab is reloaded unfiltered.
        load(query, tabIdList);
    }

    public void updatePlaylist() {
        // Does nothing when the playlist tab is hidden. The cast boxes the id as an Integer,
        // matching the list's element type.
        if (tabIdList.contains((int) PLAYLIST_ID)) load("", Collections.singletonList((int) PLAYLIST_ID));
    }

    /**
     * Any id outside the first five reads the folder flag.
     */
    public static boolean isTabOpen(Context context, int tabId) {
        TabPreferences tabPreferences = TabPreferences.getInstance();
        switch (tabId) {
            case TRACK_ID: return tabPreferences.isTrackOpen(context);
            case ALBUM_ID: return tabPreferences.isAlbumOpen(context);
            case ARTIST_ID: return tabPreferences.isArtistOpen(context);
            case GENRE_ID: return tabPreferences.isGenreOpen(context);
            case PLAYLIST_ID: return tabPreferences.isPlaylistOpen(context);
            default: return tabPreferences.isFolderOpen(context);
        }
    }

    // Puts the tab ids in their stored order
    public static void sortByTabIndex(final Context context, List<Integer> tabIds) {
        // Sorts ascending by stored index. Collections.sort is stable, so tabs with equal indices
        // keep their earlier order. Example: tracks stored at 2 and albums at 0 sort as albums,
        // then tracks.
        Collections.sort(tabIds, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Integer.compare(loadTabIndex(context, a), loadTabIndex(context, b));
            }
        });
    }

    /**
     * Same id mapping as isTabOpen, but for the stored position.
     */
    private static int loadTabIndex(Context context, int tabId) {
        TabPreferences tabPreferences = TabPreferences.getInstance();
        switch (tabId) {
            case TRACK_ID: return tabPreferences.loadTrackIndex(context);
            case ALBUM_ID: return tabPreferences.loadAlbumIndex(context);
            case ARTIST_ID: return tabPreferences.loadArtistIndex(context);
            case GENRE_ID: return tabPreferences.loadGenreIndex(context);
            case PLAYLIST_ID: return tabPreferences.loadPlaylistIndex(context);
            default: return tabPreferences.loadFolderIndex(context);
        }
    }

    private void load(final String query, final List<Integer> tabIds) {
        // If the fragment is detached or permission is missing, nothing loads.
        if (getActivity() == null || !PermissionHelper.isHasWriteExternalStorage(getActivity())) return;
        // The application context lets the background work run without holding the activity.
        final Context context = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, SparseArray<ArrayList<?>>>() {
            @Override
            protected SparseArray<ArrayList<?>> doInBackground(Void... params) {
                ListHelper listHelper = ListHelper.getInstance();
                SparseArray<ArrayList<?>> lists = new SparseArray<>();
                for (int tabId : tabIds) {
                    switch (tabId) {
                        // Only the tracks list is filtered by the query.
                        case TRACK_ID: lists.put(tabId, MusicPlayerUtils.filterSongList(listHelper.getSongList(context), query)); break;
                        case ALBUM_ID: lists.put(tabId, listHelper.getAlbumList(context)); break;
                        case ARTIST_ID: lists.put(tabId, listHelper.getArtistList(context)); break;
                        case GENRE_ID: lists.put(tabId, listHelper.getGenreList(context)); break;
                        case PLAYLIST_ID: lists.put(tabId, listHelper.getPlaylistList(context)); break;
                        default: lists.put(tabId, listHelper.getFolderList(context));
                    }
                }
                return lists;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(SparseArray<ArrayList<?>> lists) {
                // The fragment may have been detached while the lists loaded; in that case the
                // results are dropped.
                if (getActivity() == null) return;
                for (int tabId : tabIds) {
                    // A fresh adapter per reload replaces the old one. The casts are unchecked
                    // because the SparseArray holds lists of unknown element type: tracks hold
                    // Song and the other tabs hold ListHelper.Item.
                    listViews.get(tabId).setAdapter(tabId == TRACK_ID
                            ? new SongAdapter(getActivity(), (ArrayList<Song>) lists.get(tabId))
                            : new ItemAdapter(tabId, (ArrayList<ListHelper.Item>) lists.get(tabId)));
                }
            }
        }.execute();
    }

    // Rows of albums, artists, genres, playlists or folders; a tap opens its detail screen
    private class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {
        /**
         * Decides both the subtitle text and which detail screen a tap opens.
         */
        private final int tabId;
        private final ArrayList<ListHelper.Item> itemList;

        ItemAdapter(int tabId, ArrayList<ListHelper.Item> itemList) {
            this.tabId = tabId;
            this.itemList = itemList;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView textTitle, textSubtitle;

            ViewHolder(View view) {
                super(view);
                textTitle = view.findViewById(R.id.textTitle);
                textSubtitle = view.findViewById(R.id.textSubtitle);
                // Item rows have no menu, so the menu icon is hidden.
                view.findViewById(R.id.imgMenu).setVisibility(View.GONE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time, so the row's current item opens.
                        openDetail(itemList.get(getAdapterPosition()));
                    }
                });
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_one, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ListHelper.Item item = itemList.get(position);
            holder.textTitle.setText(item.name);
            // Artists show a song count in the plural form for that count; other tabs show the
            // item's info text.
            holder.textSubtitle.setText(tabId == ARTIST_ID
                    ? getResources().getQuantityString(R.plurals.numberOfSongs, item.count, item.count) : item.info);
        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }

        private void openDetail(ListHelper.Item item) {
            Intent intent;
            switch (tabId) {
                case ALBUM_ID:
                    intent = new Intent(getActivity(), AlbumDetailActivity.class).putExtra(ALBUM_ID_KEY, item.id).putExtra(ALBUM_NAME_KEY, item.name);
                    break;
                case GENRE_ID:
                    intent = new Intent(getActivity(), GenresDetailActivity.class).putExtra(GENRES_ID_KEY, item.id).putExtra(GENRES_NAME_KEY, item.name);
                    break;
                case PLAYLIST_ID:
                    intent = new Intent(getActivity(), PlaylistDetailActivity.class).putExtra(PLAYLIST_ID_KEY, item.id).putExtra(PLAYLIST_NAME_KEY, item.name);
                    break;
                case FOLDER_ID:
                    // For folders the info field carries the root path passed to the folder
                    // screen.
                    intent = new Intent(getActivity(), FolderDetailActivity.class).putExtra(ROOT_FOLDER_PATH_KEY, item.info).putExtra(ROOT_FOLDER_NAME_KEY, item.name);
                    break;
                default:
                    // No artist screen
                    return;
            }
            // Reached only for albums, genres, playlists and folders; the artist tab and any other
            // id leave through the default branch.
            startActivity(intent);
        }
    }
}
