package my.first.marketplace;

import static my.first.marketplace.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the host part of the README's start command. It launches the app from the
 * manifest's LAUNCHER activity under Robolectric, lets the splash hand over to the main screen,
 * and prints what the home screen shows once the stub server has answered.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Intent launch = AppTestSupport.app().getPackageManager().getLaunchIntentForPackage("my.first.marketplace");
        MainIntroActivity splash = Robolectric.buildActivity(MainIntroActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View home = main.findViewById(R.id.content_frame);
        TextView caption = (TextView) home.findViewById(R.id.img_name);
        int[] grids = {R.id.gvEvent, R.id.gvBook, R.id.gvFurniture, R.id.gvElectronics, R.id.gvHousing};
        int[] titles = {R.string.txt_event, R.string.txt_book, R.string.txt_furniture, R.string.txt_electronics, R.string.txt_housing};
        waitUntil(() -> caption.getText().length() > 0);
        System.out.println("[" + main.getTitle() + "] banner: " + caption.getText());
        for (int g = 0; g < grids.length; g++) {
            GridView grid = (GridView) home.findViewById(grids[g]);
            waitUntil(() -> grid.getAdapter() != null);
            StringBuilder line = new StringBuilder(main.getString(titles[g]) + ":");
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                line.append(" | ").append(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.textViewName)).getText());
            }
            System.out.println(line);
        }
    }
}
