/*
 * Robolectric tests that drive the three posting screens, ActivityNewGoods, NewItemActivity and
 * ActivityModifyGoods, through their forms, the category dialog, photo picks and the post button,
 * then check what the stub server stored and serves. The screens keep photos and the chosen
 * category in static fields that outlive an activity, so the @Before method resets them for every
 * test. A photo button finishes its screen and starts a new one of the same class; relaunch builds
 * that next activity from the started intent, and the test goes on with it. The private helpers
 * type text, pick a dialog row, tap Post and wait on the main looper, and compare the server's
 * data with what was posted.
 */
package my.first.marketplace;

import static my.first.marketplace.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravitra.whdghks913.croutonhelper.CroutonHelper;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import my.first.marketplace.app.MyVolley;
import my.first.marketplace.toolbox.MyProgressDialog;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostingTest {

    /**
     * Each screen has its own reset values: NewItemActivity's categoryIdx goes back to 0 and its
     * list to null, the other two back to -1.
     */
    @Before
    public void freshScreens() {
        logIn();
        // Clears notices left over from the previous test, so that shows() cannot match a stale
        // crouton's text.
        Crouton.cancelAllCroutons();
        ActivityNewGoods.fileNameList.clear();
        ActivityNewGoods.imageItems.clear();
        ActivityNewGoods.categoryIdx = -1;
        ActivityNewGoods.categoryChecked = false;
        NewItemActivity.list = null;
        NewItemActivity.imageItems.clear();
        NewItemActivity.categoryIdx = 0;
        NewItemActivity.categoryChecked = false;
        ActivityModifyGoods.fileNameList.clear();
        ActivityModifyGoods.imageItems.clear();
        ActivityModifyGoods.categoryIdx = -1;
        ActivityModifyGoods.categoryChecked = false;
    }

    @Test
    public void postNewGoods() throws Exception {
        // The nanoTime suffix keeps the name unique, so find() picks this test's goods even when
        // the server already holds goods from earlier runs.
        String name = "Lamp" + System.nanoTime();
        ActivityNewGoods form = Robolectric.buildActivity(ActivityNewGoods.class).setup().get();
        type(form, R.id.textNewItemName, name);
        type(form, R.id.textItemPrice, "12");
        type(form, R.id.textItemCondition, "Good");
        type(form, R.id.textItemContact, "555-0100");
        type(form, R.id.textNewItemContent, "a desk lamp");
        // The category list comes from the server; picking before it has arrived would find no
        // rows, as the test at 784 shows.
        waitUntil(() -> !form.categoryList.isEmpty());
        pickCategory(form, 1);
        // Row 1 is "Book", and the query below finds the goods under brands_idx=2: a row number
        // plus one is the stored category.
        assertTrue(shows(form.findViewById(R.id.tvDisplayCategory), "Book"));

        form.findViewById(R.id.btn_upload_photo).performClick();
        // The photo button finished the form, so the typed fields must reappear in the relaunched
        // screen; the loop at 718 checks all five of them.
        ActivityNewGoods again = relaunch(form, ActivityNewGoods.class);
        pickPhoto(again);
        assertEquals(1, ((GridView) again.findViewById(R.id.imageNewGrowDiary)).getAdapter().getCount());
        for (String text : new String[] {name, "12", "Good", "555-0100", "a desk lamp"}) {
            assertTrue(text, shows(again.getWindow().getDecorView(), text));
        }
        // The relaunched screen fetches its categories again, and posting waits for them before
        // tapping.
        post(again, R.id.btn_post, () -> !again.categoryList.isEmpty());

        JSONObject stored = find(goods("brands_idx=2&start-index=1&query_string=" + name), name);
        assertEquals("a desk lamp", stored.getString("goods_desc"));
        assertEquals("555-0100", stored.getString("goods_contact"));
        // One photo was picked, so the server must hold exactly one image for this goods.
        assertServed(stored, 1);
    }

    @Test
    public void fieldChecksComeInTheScreensOrder() throws Exception {
        ActivityNewGoods form = Robolectric.buildActivity(ActivityNewGoods.class).setup().get();
        waitUntil(() -> !form.categoryList.isEmpty());
        // Each notice() taps Post with one more field filled, so every check has to pass before
        // the next one shows.
        notice(form, "Title is required");
        type(form, R.id.textNewItemName, "Chair");
        notice(form, "Category section is required");
        // yes() answers the prompt that comes with the category notice; the category list it opens
        // is then picked from directly, without the screen's button.
        yes();
        pickCategory(null, 2);
        notice(form, "Phone number is required");
        type(form, R.id.textItemContact, "555-0101");
        // Price and condition are never filled in, yet the next notice after this one is already
        // about images.
        notice(form, "Description is required");
        type(form, R.id.textNewItemContent, "a chair");
        notice(form, "At least, One image is required to post");
        assertFalse(form.isFinishing());
    }

    @Test
    public void newItemWithCameraAndGallery() throws Exception {
        String name = "Camera" + System.nanoTime();
        NewItemActivity form = Robolectric.buildActivity(NewItemActivity.class).setup().get();
        type(form, R.id.textNewItemName, name);
        type(form, R.id.textItemContact, "555-0102");
        type(form, R.id.textNewItemContent, "shot and picked");
        waitUntil(() -> !form.categoryList.isEmpty());
        pickCategory(form, 3);

        // The camera button finishes the form as well; the relaunched screen is the one that
        // starts the capture.
        form.findViewById(R.id.item_new_btn1).performClick();
        NewItemActivity camera = relaunch(form, NewItemActivity.class);
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The shot is written to the EXTRA_OUTPUT path the screen chose, and RESULT_OK comes with
        // an empty intent, so the screen has to read the photo from that path.
        File shot = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shot.getParentFile().mkdirs();
        Files.copy(photo().toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent());

        camera.findViewById(R.id.item_new_btn2).performClick();
        NewItemActivity gallery = relaunch(camera, NewItemActivity.class);
        pickPhoto(gallery);
        // One camera shot plus one gallery pick gives two items in the grid.
        assertEquals(2, ((GridView) gallery.findViewById(R.id.imageNewGrowDiary)).getAdapter().getCount());
        post(gallery, R.id.buttonSave, () -> !gallery.categoryList.isEmpty());

        // Row 3 of the picker is stored under brands_idx=4.
        JSONObject stored = find(goods("brands_idx=4&start-index=1&query_string=" + name), name);
        assertServed(stored, 2);

        NewItemActivity next = Robolectric.buildActivity(NewItemActivity.class).setup().get();
        type(next, R.id.textNewItemName, name);
        type(next, R.id.textItemContact, "555-0102");
        type(next, R.id.textNewItemContent, "no category picked yet");
        waitUntil(() -> !next.categoryList.isEmpty());
        // A fresh screen with no row picked on it answers Post with the confirm_selected_category
        // dialog and stays open.
        next.findViewById(R.id.buttonSave).performClick();
        waitUntil(() -> next.getString(R.string.confirm_selected_category).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertFalse(next.isFinishing());
    }

    @Test
    public void theCategoryPickerOpenedBeforeTheCategoriesArriveHasNoRowsYet() {
        // With the queue stopped the category request never answers, so each picker opens while
        // the list is still empty.
        MyVolley.getRequestQueue().stop();
        for (Class<? extends Activity> screen : List.of(ActivityNewGoods.class, NewItemActivity.class, ActivityModifyGoods.class)) {
            // One intent serves all three screens; goods_idx is what ActivityModifyGoods loads.
            Activity form = Robolectric.buildActivity(screen, new Intent().putExtra("goods_idx", "1")).setup().get();
            form.findViewById(R.id.btn_item_category).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
        }
    }

    @Test
    public void aPickedPhotoWithNoFilePathIsNotAdded() {
        Intent gallery = new Intent().putExtra("comeFrom", "gallery").putExtra("goods_idx", "1");
        // A null file leaves the provider's DATA column null, and none of the three screens may
        // add a path for it.
        pickPhoto(Robolectric.buildActivity(ActivityNewGoods.class, gallery).setup().get(), null);
        pickPhoto(Robolectric.buildActivity(NewItemActivity.class, gallery).setup().get(), null);
        pickPhoto(Robolectric.buildActivity(ActivityModifyGoods.class, gallery).setup().get(), null);
        assertEquals(0, ActivityNewGoods.fileNameList.size() + NewItemActivity.fileNameList.size() + ActivityModifyGoods.fileNameList.size());
    }

    @Test
    public void aPhotoGoneBeforeTheUploadEndsInAnError() throws Exception {
        ActivityNewGoods form = Robolectric.buildActivity(ActivityNewGoods.class).setup().get();
        type(form, R.id.textNewItemName, "Vase");
        type(form, R.id.textItemContact, "555-0104");
        type(form, R.id.textNewItemContent, "a vase");
        waitUntil(() -> !form.categoryList.isEmpty());
        pickCategory(form, 1);
        form.findViewById(R.id.btn_upload_photo).performClick();
        ActivityNewGoods again = relaunch(form, ActivityNewGoods.class);
        // The file is deleted right after the pick, so the path is in the list but nothing can be
        // read from it when the upload runs.
        assertTrue(pickPhoto(again).delete());
        notice(again, "Upload Error!");

        ActivityModifyGoods modify = Robolectric.buildActivity(ActivityModifyGoods.class,
                new Intent().putExtra("goods_idx", postGoods("Vase", "1"))).setup().get();
        waitUntil(() -> shows(modify.findViewById(R.id.textItemTitle), "Vase") && !modify.categoryList.isEmpty());
        pickCategory(modify, 0);
        modify.findViewById(R.id.btn_upload_photo).performClick();
        ActivityModifyGoods modifyAgain = relaunch(modify, ActivityModifyGoods.class);
        assertTrue(pickPhoto(modifyAgain).delete());
        notice(modifyAgain, "Upload Error!");

        // This screen gets its fields from the extras, so nothing is typed before the photo pick.
        NewItemActivity item = Robolectric.buildActivity(NewItemActivity.class, new Intent().putExtra("comeFrom", "gallery")
                .putExtra("itemName", "Vase").putExtra("itemContact", "555-0104").putExtra("itemContent", "a vase")).setup().get();
        waitUntil(() -> !item.categoryList.isEmpty());
        pickCategory(item, 1);
        assertTrue(pickPhoto(item).delete());
        item.findViewById(R.id.buttonSave).performClick();
        // NewItemActivity reports a failed upload as a toast, not as a crouton notice.
        waitUntil(() -> "입력이 실패하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * If a call waits for a connection that is never released, the timeout turns the resulting
     * hang into a test failure.
     */
    @Test(timeout = 60000)
    public void theHttpHelpersAnswerForTheCallAtHand() throws Exception {
        String domain = app().getString(R.string.svr_domain_text);
        ArrayList<NameValuePair> fields = goodsFields("Posted whole " + System.nanoTime(), "3", EMAIL);
        // postMutipartRun posts the fields and the file in one multipart request and returns the
        // parsed answer, whose result holds the new goods_idx.
        JSONObject posted = new PostMultipartNet().postMutipartRun(domain + "/rest/?exe=proc&proc=GoodsRegister", fields, photo());
        JSONObject stored = goods("goods_idx=" + posted.getJSONObject("result").getString("goods_idx")).getJSONObject(0);
        assertEquals(fields.get(0).getValue(), stored.getString("goods_name"));
        assertServed(stored, 1);
        // Port 1 refuses the connection, and the helper answers null instead of throwing.
        assertNull(new PostMultipartNet().postMutipartRun("http://localhost:1/", fields, photo()));

        // answers other than 200 give null and leave no connection of the pool behind
        for (int i = 0; i < 3; i++) {
            assertNull(new PostMultipartNet().postMutipartRun(domain + "/nowhere", fields, photo()));
            assertNull(new PostNet().getJSONFromUrl(domain + "/nowhere"));
            assertNull(new PostNet().requestDelete(domain + "/nowhere"));
            assertNull(new PostNet().postRun(domain + "/nowhere", new ArrayList<>()));
        }
        // After the failed calls above, a valid GET still gets an answer.
        assertNotNull(new PostNet().getJSONFromUrl(domain + "/rest/category.php"));
        assertNull(new PostNet().getJSONFromUrl("http://localhost:1/"));
    }

    @Test
    public void aCustomNoticeInAViewGroupKeepsItsDuration() {
        ActivityNewGoods form = Robolectric.buildActivity(ActivityNewGoods.class).setup().get();
        CroutonHelper helper = new CroutonHelper(form);
        TextView notice = new TextView(form);
        helper.setCustomView(notice);
        helper.setViewGroup((ViewGroup) form.findViewById(R.id.rl_scroll));
        helper.setDuration(500);
        helper.show();
        // Looper time runs the notice: 100 ms after show() it is attached to rl_scroll, and 2 s
        // later it has been removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotNull(notice.getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(notice.getParent());
    }

    @Test
    public void modifyGoods() throws Exception {
        String name = "Old " + System.nanoTime();
        // The goods is posted straight to the server under category "1", so the screen has
        // something to load.
        String idx = postGoods(name, "1");
        ActivityModifyGoods form = Robolectric.buildActivity(ActivityModifyGoods.class,
                new Intent().putExtra("goods_idx", idx)).setup().get();
        // The title field is filled from the server; typing before it arrives could have the
        // loaded value overwrite the new one.
        waitUntil(() -> shows(form.findViewById(R.id.textItemTitle), name));
        type(form, R.id.textItemTitle, "New " + name);
        waitUntil(() -> !form.categoryList.isEmpty());
        pickCategory(form, 4);

        form.findViewById(R.id.btn_upload_photo).performClick();
        ActivityModifyGoods again = relaunch(form, ActivityModifyGoods.class);
        pickPhoto(again);
        post(again, R.id.btn_post, () -> !again.categoryList.isEmpty());

        JSONObject stored = goods("goods_idx=" + idx).getJSONObject(0);
        assertEquals("New " + name, stored.getString("goods_name"));
        // Row 4 of the picker is stored as category "5".
        assertEquals("5", stored.getString("goods_category"));
    }

    @Test
    public void deleteGoods() throws Exception {
        String name = "Gone " + System.nanoTime();
        String idx = postGoods(name, "3");
        ActivityModifyGoods form = Robolectric.buildActivity(ActivityModifyGoods.class,
                new Intent().putExtra("goods_idx", idx)).setup().get();
        waitUntil(() -> shows(form.findViewById(R.id.textItemTitle), name));
        form.findViewById(R.id.btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Main-looper tasks run one at a time until the progress dialog appears, so the delete is
        // still in flight when the next line checks that the screen is open.
        while (!(ShadowDialog.getLatestDialog() instanceof MyProgressDialog)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertFalse(form.isFinishing());
        waitUntil(form::isFinishing);
        // After a delete the screen finishes with result code 1200, and the server no longer lists
        // the goods.
        assertEquals(1200, shadowOf(form).getResultCode());
        assertEquals(0, goods("goods_idx=" + idx).length());
    }

    @Test
    public void serverRefusalShowsUploadError() throws Exception {
        // No goods with this goods_idx is on the server, so the fields are typed by the test and
        // the server refuses the update.
        ActivityModifyGoods form = Robolectric.buildActivity(ActivityModifyGoods.class,
                new Intent().putExtra("goods_idx", "999999")).setup().get();
        type(form, R.id.textItemTitle, "Nowhere");
        type(form, R.id.textItemContact, "555-0103");
        type(form, R.id.textItemDesc, "no such goods");
        waitUntil(() -> !form.categoryList.isEmpty());
        pickCategory(form, 0);
        form.findViewById(R.id.btn_upload_photo).performClick();
        ActivityModifyGoods again = relaunch(form, ActivityModifyGoods.class);
        pickPhoto(again);
        waitUntil(() -> !again.categoryList.isEmpty());
        notice(again, "Upload Error!");
        assertFalse(again.isFinishing());
    }

    @Test
    public void backAsksBeforeDiscarding() {
        ActivityNewGoods form = Robolectric.buildActivity(ActivityNewGoods.class).setup().get();
        // Back does not close the form straight away; it asks with delete_confirm, and the screen
        // finishes only after the positive answer.
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(form.getString(R.string.delete_confirm), shadowOf(ask).getMessage().toString());
        assertFalse(form.isFinishing());
        yes();
        assertTrue(form.isFinishing());
    }

    /**
     * Sets the text directly; no key events reach the field.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Picks a row of the category dialog: opened by the screen's button, or the one already open when a is null. */
    private static void pickCategory(Activity a, int row) {
        if (a != null) {
            a.findViewById(R.id.btn_item_category).performClick();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = dialog.getListView();
        // The row's position doubles as its id; the click only selects the row, and the positive
        // button then confirms the choice.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * The next activity is built from the intent the finished screen started, so every extra it
     * passed on reaches the new screen.
     */
    private static <T extends Activity> T relaunch(Activity a, Class<T> screen) {
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Taps the post button once the screen has its categories, and waits until the screen closes. */
    private static void post(Activity a, int button, Callable<Boolean> categoriesLoaded) throws Exception {
        waitUntil(categoriesLoaded);
        a.findViewById(button).performClick();
        waitUntil(a::isFinishing);
    }

    /** Taps Post and waits for the crouton notice. */
    private static void notice(Activity a, String text) throws Exception {
        // Earlier notices are cancelled first, so the text found is the answer to this tap.
        Crouton.cancelAllCroutons();
        a.findViewById(R.id.btn_post).performClick();
        waitUntil(() -> shows(a.findViewById(R.id.rl_scroll), text));
    }

    private static JSONObject find(JSONArray list, String name) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("goods_name").equals(name)) {
                return list.getJSONObject(i);
            }
        }
        // The message lists the whole array, so a failure shows what the server did return.
        throw new AssertionError(name + " not in " + list);
    }

    /** The goods has this many images and the server serves each one as the photo that was posted. */
    private static void assertServed(JSONObject goods, int images) throws Exception {
        // goods_img_path is a comma-separated list with one path per image; each path has ".."
        // removed before the domain is put in front, so "../a.png" becomes "/a.png".
        String[] paths = goods.getString("goods_img_path").split(",");
        assertEquals(images, paths.length);
        byte[] png = Files.readAllBytes(Path.of("stubs/seed/red-circle.png"));
        for (String path : paths) {
            try (InputStream in = new URL(app().getString(R.string.svr_domain_text) + path.replace("..", "")).openStream()) {
                // photo() copies red-circle.png for every post, so each image the server serves
                // must equal that file byte for byte.
                assertArrayEquals(png, in.readAllBytes());
            }
        }
    }
}
