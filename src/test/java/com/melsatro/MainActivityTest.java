/*
 * A smoke test that MainActivity, once set up, holds the tab fragment under its class's simple
 * name and a drawer menu of seven items that include settings.
 */
package com.melsatro;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

import com.melsatro.activity.MainActivity;
import com.melsatro.fragment.TabFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class MainActivityTest extends AppTest {

    @Test
    public void opensWithTabFragmentAndDrawer() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(TabFragment.class.getSimpleName()));
        Menu menu = ((NavigationView) activity.findViewById(R.id.navView)).getMenu();
        assertEquals(7, menu.size());
        assertNotNull(menu.findItem(R.id.nav_settings));
        // waitFor idles the main looper until the view pager is found and fails after ten seconds.
        waitFor(() -> activity.findViewById(R.id.viewPager) != null);
    }
}
