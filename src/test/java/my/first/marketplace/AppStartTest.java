/*
 * Checks, under Robolectric, the app's two ways in. The manifest's launch intent must reach the
 * splash and then hand over to MainActivity with FragmentHome in the content frame. A search
 * intent must put FragmentGoods there, with one row for each goods the stub server returns for the
 * query. The expected goods are read straight from the server, and waitUntil turns the main looper
 * until the rows arrive.
 */
package my.first.marketplace;

import static my.first.marketplace.AppTestSupport.goods;
import static my.first.marketplace.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsTheSplashThenTheHomeScreen() {
        Intent launch = AppTestSupport.app().getPackageManager().getLaunchIntentForPackage("my.first.marketplace");
        MainIntroActivity intro = Robolectric.buildActivity(MainIntroActivity.class, launch).setup().get();
        // Moves the main looper's clock on by 2 s so that whatever the splash has scheduled within
        // that time runs; the two assertions below need it to be finishing and to have started the
        // next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(intro.isFinishing());
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentHome);
    }

    @Test
    public void searchListsTheGoodsThatMatch() throws Exception {
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "campus");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, search).setup().get();
        FragmentGoods list = (FragmentGoods) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ListView rows = (ListView) list.getView().findViewById(R.id.lv_picasa);
        // Asks the server for brands_idx 0, start-index 1 and the search word; each row's title
        // must equal the matching goods_name in upper case.
        JSONArray expected = goods("brands_idx=0&start-index=1&query_string=campus");

        waitUntil(() -> rows.getAdapter().getCount() > 0);
        assertEquals(expected.length(), rows.getAdapter().getCount());
        for (int i = 0; i < expected.length(); i++) {
            assertEquals(expected.getJSONObject(i).getString("goods_name").toUpperCase(),
                    ((my.first.marketplace.misc.GoodsEntry) rows.getAdapter().getItem(i)).getTitle());
        }
    }
}
