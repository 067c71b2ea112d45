/*
 * Shows a read-only list of contributor credits. onCreate builds a fixed list of Helper entries,
 * each a name and a translation language, and hands it to HelperAdapter. HelperAdapter binds each
 * entry's name and language into the title and subtitle of a reused list row. Rows hide their menu
 * icon, so tapping them does nothing. The RecyclerView gets its vertical layout and divider
 * decoration before any adapter is set.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatro.R;
import com.melsatro.abstract_class.BaseActivity;
import com.melsatro.custom_view.SimpleDividerItemDecoration;
import com.melsatro.utils.TypeFaceProvider;

import java.util.ArrayList;

public class ThankYouActivity extends BaseActivity {

    /**
     * Plain name-and-language pair shown by one list row; values are held exactly as given.
     */
    private class Helper {
        private String name,language;

        public Helper(String name, String language) {
            this.name = name;
            this.language = language;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getLanguage() {
            return language;
        }
    }

    /**
     * Holds the caller's list itself rather than a copy, so the row count and every bound row read
     * straight from that list.
     */
    private class HelperAdapter extends RecyclerView.Adapter<HelperAdapter.ViewHolder> {

        private ArrayList<Helper> helperArrayList;
        /**
         * Used only to load the typeface for each new row.
         */
        private Context context;

        public HelperAdapter( Context context , ArrayList<Helper> helperArrayList ) {
            this.context = context;
            this.helperArrayList = helperArrayList;
        }

        @Override
        public int getItemCount() {
            return helperArrayList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView textTitle,textSubTitle;
            private ImageView imgMenu;

            /**
             * Setup that does not depend on the item is done once per holder here rather than on
             * each bind: the menu icon is hidden and both text views get the Roboto-Regular
             * typeface.
             */
            ViewHolder(final View view ) {
                super(view);
                textTitle = view.findViewById(R.id.textTitle);
                textSubTitle = view.findViewById(R.id.textSubtitle);
                imgMenu = view.findViewById(R.id.imgMenu);
                imgMenu.setVisibility(View.GONE);
                textTitle.setTypeface(TypeFaceProvider.getTypeFace( context, "Roboto-Regular" ) );
                textSubTitle.setTypeface(TypeFaceProvider.getTypeFace( context, "Roboto-Regular" ) );
            }

            /**
             * Runs on every bind, so it overwrites both texts left over from the row's previous
             * item.
             */
            void setData(final Helper helper){
                textTitle.setText( helper.getName() );
                textSubTitle.setText( helper.getLanguage() );
            }

        }

        @Override
        public HelperAdapter.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
            // attachToRoot is false because RecyclerView adds the row to its parent itself; the
            // parent is still passed so the row's layout params are applied.
            View viewItem = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_one, viewGroup, false);
            return new HelperAdapter.ViewHolder(viewItem);
        }

        @Override
        public void onBindViewHolder(final HelperAdapter.ViewHolder holder, final int position) {
            // RecyclerView supplies a position from 0 to getItemCount() - 1, so the list lookup
            // stays in range.
            holder.setData( helperArrayList.get( position ) );
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final RecyclerView recyclerView = findViewById( R.id.helperList );
        // A LinearLayoutManager built from a context alone lays rows out vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        // Empty placeholder adapter, replaced by the helper list below
        recyclerView.setAdapter( new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                return 0;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }
        });

        // Two fixed entries; their order here is the order in which they are shown.
        ArrayList<Helper> helperArrayList = new ArrayList<>();
        helperArrayList.add( new Helper( "Deniz Aksu" , "Translate to Turkish" ) );
        helperArrayList.add( new Helper( "Иван Петров" , "Translate to Russian" ) );
        // Set only after the list is complete, so the first layout already shows both entries.
        recyclerView.setAdapter( new HelperAdapter( this , helperArrayList ) );
    }
}
