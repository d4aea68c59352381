/*
 * Drives the browsing screens under Robolectric against the stub server: the home banners and
 * brand grids, the brand and search lists with their paging, the goods detail with call, message,
 * bookmark and photo slider, and the wish list. Each test builds its screen, reads what it should
 * show straight from the server through AppTestSupport, and then waits with waitUntil, which turns
 * the main looper and its clock until the views hold data. Tests that need goods of their own post
 * them first with postGoods, under a name made unique by System.nanoTime so that only this run's
 * goods match.
 */
package my.first.marketplace;

import static my.first.marketplace.AppTestSupport.app;
import static my.first.marketplace.AppTestSupport.goods;
import static my.first.marketplace.AppTestSupport.logIn;
import static my.first.marketplace.AppTestSupport.openRequests;
import static my.first.marketplace.AppTestSupport.postGoods;
import static my.first.marketplace.AppTestSupport.server;
import static my.first.marketplace.AppTestSupport.shows;
import static my.first.marketplace.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import my.first.marketplace.misc.GoodsEntry;
import my.first.marketplace.misc.MainImageAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

    private static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Grid ids in a fixed order; the test of the grids pairs them by position with brands_idx 1,
     * 2, 3, 4 and 6.
     */
    private static final int[] GRIDS = {R.id.gvEvent, R.id.gvBook, R.id.gvFurniture, R.id.gvElectronics, R.id.gvHousing};

    /** The home screen once all its grids have their goods. */
    private static MainActivity loadedHome() throws Exception {
        MainActivity main = home();
        // Waits on one grid after another and treats an adapter that has been set as loaded.
        for (int id : GRIDS) {
            GridView grid = (GridView) content(main).findViewById(id);
            waitUntil(() -> grid.getAdapter() != null);
        }
        return main;
    }

    private static View content(MainActivity main) {
        // Reads whichever fragment fills content_frame right now, so after a fragment change
        // callers see the new screen's views.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    private static GoodsDetailActivity detail(String idx) {
        // The goods is passed as the goods_idx string extra, which is the same key the grids,
        // banners and lists are checked to send.
        return Robolectric.buildActivity(GoodsDetailActivity.class, new Intent().putExtra("goods_idx", idx)).setup().get();
    }

    private static ListView listOf(MainActivity main) {
        return (ListView) content(main).findViewById(R.id.lv_picasa);
    }

    @Test
    public void bannersShowTheNewestGoodsAndTheCaptionFollowsThePage() throws Exception {
        JSONArray banners = server("/rest/itemBanner.php").getJSONArray("goods");
        MainActivity main = home();
        View home = content(main);
        ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
        TextView caption = (TextView) home.findViewById(R.id.img_name);

        // Until the banner answer arrives the pager has no adapter.
        waitUntil(() -> pager.getAdapter() != null);
        assertEquals(banners.length(), pager.getAdapter().getCount());
        assertEquals(banners.getJSONObject(0).getString("goods_name").toUpperCase(), caption.getText().toString());
        // Clicking the first page must start an activity carrying the first banner's goods_idx.
        pager.getChildAt(0).performClick();
        assertEquals(banners.getJSONObject(0).getString("goods_idx"), shadowOf(main).getNextStartedActivity().getStringExtra("goods_idx"));

        // Five seconds of looper time with no touch must move the pager on by exactly one page on
        // its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, pager.getCurrentItem());
        // the indicator is the pager's listener and hands the settled page on to the caption
        ((ViewPager.OnPageChangeListener) home.findViewById(R.id.indicator)).onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertEquals(banners.getJSONObject(1).getString("goods_name").toUpperCase(), caption.getText().toString());
    }

    @Test
    public void afterASwipeTheNextSlideWaitsTenSeconds() throws Exception {
        // Waits for the banners first, because a pager with no adapter has no pages to swipe.
        ViewPager pager = (ViewPager) content(home()).findViewById(R.id.view_pager);
        waitUntil(() -> pager.getAdapter() != null);
        long now = SystemClock.uptimeMillis();
        // A drag from x 200 to x 100 over 20 ms is a right-to-left swipe; one second of looper
        // time then lets the page settle.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 100, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int page = pager.getCurrentItem();

        // Measured from the swipe, the page has not moved after 1 + 8 = 9 s but has moved one page
        // after 11 s, so the auto-slide after a swipe waits between 9 and 11 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(page, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(page + 1, pager.getCurrentItem());
    }

    @Test
    public void withoutNetworkTheHomeScreenSaysSoAndCloses() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, building the home screen must show the
        // no_internet_connection dialog; yes taps its positive button and runs the looper, after
        // which the activity must be finishing.
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity main = home();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.no_internet_connection), shadowOf(dialog).getMessage().toString());
        AppTestSupport.yes();
        assertTrue(main.isFinishing());
    }

    @Test
    public void gridsShowEachBrandsNewGoodsAndOpenTheirDetail() throws Exception {
        MainActivity main = loadedHome();
        // brands_idx for each grid by position: gvEvent 1, gvBook 2, gvFurniture 3, gvElectronics
        // 4, gvHousing 6.
        String[] brands = {"1", "2", "3", "4", "6"};
        for (int g = 0; g < GRIDS.length; g++) {
            GridView grid = (GridView) content(main).findViewById(GRIDS[g]);
            JSONArray expected = goods("brands_idx=" + brands[g] + "&type=new");
            assertEquals(expected.length(), grid.getAdapter().getCount());
            // A null convertView makes the adapter inflate a fresh cell for the first goods.
            View cell = grid.getAdapter().getView(0, null, grid);
            assertEquals(expected.getJSONObject(0).getString("goods_name").toUpperCase(), ((TextView) cell.findViewById(R.id.textViewName)).getText().toString());
            // The click goes to the cell's image, not to the cell, and must start an activity
            // carrying that goods' goods_idx.
            cell.findViewById(R.id.iv_main_goods).performClick();
            assertEquals(expected.getJSONObject(0).getString("goods_idx"), shadowOf(main).getNextStartedActivity().getStringExtra("goods_idx"));
        }
    }

    @Test
    public void aRecycledCellKeepsTheImageOfTheGoodsItShows() throws Exception {
        MainActivity main = home();
        GridView grid = (GridView) content(main).findViewById(R.id.gvBook);
        ArrayList<GoodsEntry> two = new ArrayList<>();
        for (String idx : new String[] {"1", "2"}) {
            // Replacing ".." with svr_domain_text turns the server's thumb path into the full URL
            // the adapter loads.
            String thumb = goods("goods_idx=" + idx).getJSONObject(0).getString("goods_thumb_path");
            two.add(new GoodsEntry(idx, idx, "", "", "", thumb.replace("..", app().getString(R.string.svr_domain_text))));
        }
        MainImageAdapter adapter = new MainImageAdapter(main, two);
        // Cell for goods 2 loads first. Then a cell made for goods 1 is reused at once for goods
        // 2, a fresh cell loads goods 1, and after that the reused cell must hold the very same
        // Bitmap as the goods 2 cell, not goods 1's image.
        View second = adapter.getView(1, null, grid);
        waitUntil(() -> loaded(second));

        View cell = adapter.getView(0, null, grid);
        adapter.getView(1, cell, grid);
        View first = adapter.getView(0, null, grid);
        waitUntil(() -> loaded(first));
        assertSame(image(second), image(cell));
    }

    private static boolean loaded(View cell) {
        // A cell counts as loaded once its image is no longer the loading_pot placeholder.
        return shadowOf(((ImageView) cell.findViewById(R.id.iv_main_goods)).getDrawable()).getCreatedFromResId() != R.drawable.loading_pot;
    }

    private static Bitmap image(View cell) {
        return ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.iv_main_goods)).getDrawable()).getBitmap();
    }

    @Test
    public void screensLeftBeforeTheirAnswersArriveDoNotCrash() throws Exception {
        // Home, then the book list, then a search each replace the previous screen before answers
        // come in; the test waits for every request queued since openRequests was called to finish
        // and needs the search list to have filled without a crash.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        FragmentManager fragments = screen.get().getSupportFragmentManager();
        // Called after setup, so the requests of the first screen are not tracked.
        Set<?> open = openRequests();
        fragments.beginTransaction().replace(R.id.content_frame, new FragmentHome()).commit();
        fragments.executePendingTransactions();
        content(screen.get()).findViewById(R.id.btn_book_more).performClick();
        fragments.executePendingTransactions();
        // newIntent hands the search to the running activity instead of building a new one.
        screen.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "campus"));
        fragments.executePendingTransactions();

        waitUntil(() -> open.isEmpty());
        assertTrue(listOf(screen.get()).getAdapter().getCount() > 0);
    }

    @Test
    public void moreOpensTheBrandsListWhoseRowsOpenTheirDetail() throws Exception {
        MainActivity main = loadedHome();
        content(main).findViewById(R.id.btn_book_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentBook);
        assertEquals(app().getString(R.string.txt_book), main.getTitle().toString());
        // Same query as the book list's first page: brands_idx 2, start-index 1.
        JSONArray expected = goods("brands_idx=2&start-index=1");
        ListView rows = listOf(main);

        waitUntil(() -> rows.getAdapter().getCount() > 0);
        // At most 20 rows, since a page holds 20 goods.
        assertEquals(Math.min(20, expected.length()), rows.getAdapter().getCount());
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            assertEquals(expected.getJSONObject(i).getString("goods_name").toUpperCase(), ((GoodsEntry) rows.getAdapter().getItem(i)).getTitle());
        }
        // Passes position 0 with an inflated row, as a tap on the first row would.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(expected.getJSONObject(0).getString("goods_idx"), opened.getStringExtra("goods_idx"));
    }

    @Test
    public void listsLoadTwentyAtATimeAndTheNextAsTheyScroll() throws Exception {
        String word = "paging" + System.nanoTime();
        // 23 goods fill one page of 20 with 3 left for the next page; category "8" is only what
        // postGoods sends.
        for (int i = 0; i < 23; i++) {
            postGoods(word + " " + i, "8");
        }
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, word)).setup();
        ListView rows = listOf(screen.get());

        waitUntil(() -> rows.getAdapter().getCount() == 20);
        // back from a goods: the list keeps its rows and asks for no page
        Set<?> open = openRequests();
        screen.pause().resume();
        waitUntil(() -> open.isEmpty());
        assertEquals(20, rows.getAdapter().getCount());
        // Selecting row 19, the last of the first page, must bring in the remaining 3.
        rows.setSelection(19);
        waitUntil(() -> rows.getAdapter().getCount() == 23);
        // Row 22 holds goods 0, the first one posted, so the list is ordered newest first.
        assertEquals((word + " 0").toUpperCase(), ((GoodsEntry) rows.getAdapter().getItem(22)).getTitle());
    }

    @Test
    public void anEmptyListSaysNoData() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "nothing" + System.nanoTime())).setup().get();

        // shows searches every TextView under the decor view for that exact text.
        waitUntil(() -> shows(main.getWindow().getDecorView(), "No Data!"));
        assertEquals(0, listOf(main).getAdapter().getCount());
    }

    @Test
    public void detailShowsTheGoodsWithCallAndMessage() throws Exception {
        String name = "detail" + System.nanoTime();
        // postGoods sends price 10, condition Good and contact 555-0199, which the asserts below
        // expect back.
        String idx = postGoods(name, "4");
        JSONObject expected = goods("goods_idx=" + idx).getJSONObject(0);
        GoodsDetailActivity detail = detail(idx);
        TextView title = (TextView) detail.findViewById(R.id.tv_title);

        waitUntil(() -> title.getText().length() > 0);
        assertEquals(name.toUpperCase(), title.getText().toString());
        assertEquals("10", ((TextView) detail.findViewById(R.id.itemPrice)).getText().toString());
        // The condition is shown upper-cased.
        assertEquals("GOOD", ((TextView) detail.findViewById(R.id.itemCondition)).getText().toString());
        // url_maps must hold exactly one URL, the goods image path with ".." replaced by the
        // server domain.
        assertEquals(Collections.singletonList(expected.getString("goods_img_path").replace("..", app().getString(R.string.svr_domain_text))), detail.url_maps);
        // The call button dials and the message button opens sms, both with the contact number
        // from postGoods.
        detail.findViewById(R.id.btn_call).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:555-0199", call.getDataString());
        detail.findViewById(R.id.btn_msg).performClick();
        assertEquals("sms:555-0199", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void anUnknownGoodsShowsTheErrorDialog() throws Exception {
        // Asks for an idx the server has no goods for; the screen must show the "Error occured"
        // dialog.
        detail("999999");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Error occured", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theStarBookmarksAndUnbookmarksAndShowsTheStoredState() throws Exception {
        // Bookmarks are kept in the default SharedPreferences under "sharedString" as a set of
        // goods_idx strings.
        GoodsDetailActivity detail = detail("3");
        ImageView star = (ImageView) detail.findViewById(R.id.iv_book_mark);
        waitUntil(() -> star.getDrawable() != null);
        assertEquals(R.drawable.bookmark_off, shadowOf(star.getDrawable()).getCreatedFromResId());

        star.performClick();
        assertEquals(R.drawable.bookmark_on, shadowOf(star.getDrawable()).getCreatedFromResId());
        // Starting off and tapped once, the stored set must be exactly {"3"}.
        assertEquals(Set.of("3"), PreferenceManager.getDefaultSharedPreferences(app()).getStringSet("sharedString", null));

        // A second detail screen for the same goods must read the stored state and show the star
        // on; tapping it must turn it off and empty the set.
        ImageView starAgain = (ImageView) detail("3").findViewById(R.id.iv_book_mark);
        waitUntil(() -> starAgain.getDrawable() != null);
        assertEquals(R.drawable.bookmark_on, shadowOf(starAgain.getDrawable()).getCreatedFromResId());
        starAgain.performClick();
        assertEquals(R.drawable.bookmark_off, shadowOf(starAgain.getDrawable()).getCreatedFromResId());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getStringSet("sharedString", null).isEmpty());
    }

    @Test
    public void wishListShowsTheBookmarkedGoods() throws Exception {
        logIn();
        // commit writes before the account screen is built, so the wish list reads both idx.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putStringSet("sharedString", Set.of("2", "4")).commit();
        ActivityAccountMain account = Robolectric.buildActivity(ActivityAccountMain.class).setup().get();
        account.findViewById(R.id.btn_wishlist).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(account.getSupportFragmentManager().findFragmentById(R.id.wishlist_frame) instanceof FragmentWishList);
        ListView rows = (ListView) account.findViewById(R.id.lv_picasa);

        // Goods 4 must come before goods 2 in the rows, whatever order the set iterates in.
        waitUntil(() -> rows.getAdapter().getCount() == 2);
        assertEquals(goods("goods_idx=4").getJSONObject(0).getString("goods_name").toUpperCase(), ((GoodsEntry) rows.getAdapter().getItem(0)).getTitle());
        assertEquals(goods("goods_idx=2").getJSONObject(0).getString("goods_name").toUpperCase(), ((GoodsEntry) rows.getAdapter().getItem(1)).getTitle());
    }

    @Test
    public void aSliderPhotoOpensFullSizeAndMovesWithTheFinger() throws Exception {
        GoodsDetailActivity detail = detail("5");
        // The slider's pager uses the slider library's own view id.
        ViewGroup slides = (ViewGroup) detail.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        waitUntil(() -> slides.getChildCount() > 0);
        slides.getChildAt(0).performClick();
        Intent opened = shadowOf(detail).getNextStartedActivity();
        // The full-size screen gets the first slider URL as its img_url extra.
        assertEquals(detail.url_maps.get(0), opened.getStringExtra("img_url"));

        ActivityMultiTouchImage photo = Robolectric.buildActivity(ActivityMultiTouchImage.class, opened).setup().get();
        ImageView image = (ImageView) photo.findViewById(R.id.iv_multi_touch);
        waitUntil(() -> image.getDrawable() != null);
        float[] before = new float[9];
        image.getImageMatrix().getValues(before);
        long now = SystemClock.uptimeMillis();
        // A one-finger drag from (100, 100) to (150, 120) must move the image matrix by 50 in x
        // and 20 in y, to within 0.01.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 150, 120, 0));
        float[] after = new float[9];
        image.getImageMatrix().getValues(after);
        assertEquals(before[Matrix.MTRANS_X] + 50, after[Matrix.MTRANS_X], 0.01);
        assertEquals(before[Matrix.MTRANS_Y] + 20, after[Matrix.MTRANS_Y], 0.01);
    }
}
