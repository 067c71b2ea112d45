// The run command: starts the app under Robolectric, with the media store stand-in filled from a
// folder (or opens one audio file with ACTION_VIEW), and prints what the main screen shows.
// mvn -B test -Dtest=RunApp -Dmusic=FOLDER_OR_FILE   (default: samples)
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.melsatro.R;
import com.melsatro.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        File music = new File(System.getProperty("music", "samples")).getAbsoluteFile();
        Host.start(music.isDirectory() ? music : music.getParentFile());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (music.isFile()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(music));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Let the background loads finish and MainActivity's delayed play start
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }

        System.out.println("==== " + activity.getClass().getSimpleName() + " ====");
        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabLayout = (TabLayout) activity.findViewById(R.id.tabLayout);
        StringBuilder tabs = new StringBuilder("Tabs:");
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tabs.append(tab.isSelected() ? " [" + tab.getText() + "]" : " " + tab.getText());
        }
        System.out.println(tabs);
        ViewPager viewPager = (ViewPager) activity.findViewById(R.id.viewPager);
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View page = viewPager.getChildAt(i);
            if (page.getLeft() != viewPager.getScrollX() || !(page instanceof RecyclerView)) continue;
            RecyclerView list = (RecyclerView) page;
            for (int row = 0; row < list.getChildCount(); row++) {
                View item = list.getChildAt(row);
                System.out.println("  " + text(item, R.id.textTitle) + " | " + text(item, R.id.textSubtitle));
            }
        }
        System.out.println("Playback panel: " + text(activity.getWindow().getDecorView(), R.id.textPlaybackTitle)
                + " | " + text(activity.getWindow().getDecorView(), R.id.textPlaybackArtist)
                + " | " + (com.melsatro.preferences.Preferences.getInstance().loadState(activity) == 3 ? "playing" : "not playing"));
    }

    private static String text(View parent, int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }
}
