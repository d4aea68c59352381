/*
 * Robolectric tests that drive the account screens through real requests made by UserFunctions and
 * the app's network code. They cover logging in from the main screen's Sale button, a wrong
 * password, the account screen's sections, changing and restoring a password, logging out, and
 * listing one's own postings. Requests run on worker threads, so the tests poll with waitUntil
 * until a view changes. The stored user in DatabaseHandler persists between steps, and a stored
 * user makes ActivityLogin finish straight away, so the order of steps matters.
 */
package my.first.marketplace;

import static my.first.marketplace.AppTestSupport.EMAIL;
import static my.first.marketplace.AppTestSupport.app;
import static my.first.marketplace.AppTestSupport.logIn;
import static my.first.marketplace.AppTestSupport.postGoods;
import static my.first.marketplace.AppTestSupport.shows;
import static my.first.marketplace.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import my.first.marketplace.accountlib.DatabaseHandler;
import my.first.marketplace.accountlib.UserFunctions;
import my.first.marketplace.misc.GoodsEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Starts MainActivity, clicks Sale and builds whatever activity that click started. Callers
     * then check whether it finished at once, meaning a user was stored, or shows the form.
     */
    private static ActivityLogin loginFromTheSaleButton() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_sale).performClick();
        return Robolectric.buildActivity(ActivityLogin.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void typeAndLogIn(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.loginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /**
     * Calls the server synchronously on the test thread and returns result.error, "0" for success,
     * to check which password the server accepts.
     */
    private static String loginError(String email, String password) throws Exception {
        return new UserFunctions().loginUser(app(), email, password).getJSONObject("result").getString("error");
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void theRightPasswordLandsOnTheAccountScreen() throws Exception {
        ActivityLogin login = loginFromTheSaleButton();
        typeAndLogIn(login, EMAIL, "test1234");

        // The worker thread's message makes the main-thread handler finish the activity, so the
        // test polls for finishing instead of asserting right after the click.
        waitUntil(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityAccountMain.class.getName(), className(next));
        ActivityAccountMain account = Robolectric.buildActivity(ActivityAccountMain.class, next).setup().get();
        // The names shown come from the user that the login stored.
        assertEquals("Welcome  TEST USER", ((TextView) account.findViewById(R.id.textwelcome)).getText().toString());
        assertEquals("Your Email:  " + EMAIL, ((TextView) account.findViewById(R.id.textemail)).getText().toString());

        // logged in, the Sale button goes straight on to the account screen
        ActivityLogin again = loginFromTheSaleButton();
        // This second ActivityLogin finished inside onCreate, the stored-user path, without any
        // button being pressed.
        assertTrue(again.isFinishing());
        assertEquals(ActivityAccountMain.class.getName(), className(shadowOf(again).getNextStartedActivity()));
    }

    @Test
    public void aWrongPasswordStaysWithTheServersMessage() throws Exception {
        ActivityLogin login = loginFromTheSaleButton();
        typeAndLogIn(login, EMAIL, "wrong");
        TextView error = (TextView) login.findViewById(R.id.login_error);

        // An empty error view means no answer yet, so this waits until the handler writes the
        // server's message.
        waitUntil(() -> error.getText().length() > 0);
        assertEquals("Incorrect email or password", error.getText().toString());
        // A failed login must store nothing, or the next ActivityLogin would skip its form.
        assertTrue(new DatabaseHandler(app()).getUserDetails().isEmpty());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void theAccountScreenOpensItsSections() throws Exception {
        // Stores the test user first, so the account screen built next has someone to show.
        logIn();
        ActivityAccountMain account = Robolectric.buildActivity(ActivityAccountMain.class).setup().get();
        TextView section = (TextView) account.findViewById(R.id.sectionTitle);

        account.findViewById(R.id.btn_sale).performClick();
        assertEquals(ActivityNewGoods.class.getName(), className(shadowOf(account).getNextStartedActivity()));
        account.findViewById(R.id.btn_myposting).performClick();
        // Fragment transactions commit asynchronously, so the main looper is idled before the
        // fragment in wishlist_frame is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(account.getSupportFragmentManager().findFragmentById(R.id.wishlist_frame) instanceof FragmentMyPosting);
        assertEquals("My Posting:", section.getText().toString());
        ListView rows = (ListView) account.findViewById(R.id.lv_picasa);
        // The rows fill from a network request, so this waits for at least one before switching
        // section.
        waitUntil(() -> rows.getAdapter().getCount() > 0);
        account.findViewById(R.id.btn_wishlist).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(account.getSupportFragmentManager().findFragmentById(R.id.wishlist_frame) instanceof FragmentWishList);
        assertEquals("My Wish List: ", section.getText().toString());
        // This user's wish list is expected to be empty, which the screen shows as "No Data!".
        waitUntil(() -> shows(account.getWindow().getDecorView(), "No Data!"));
        account.findViewById(R.id.btchangepass).performClick();
        assertEquals(ActivityChangePassword.class.getName(), className(shadowOf(account).getNextStartedActivity()));
        // The home item is the action bar's Up button; clicking it must finish the account screen.
        shadowOf(account).clickMenuItem(android.R.id.home);
        assertTrue(account.isFinishing());
    }

    @Test
    public void aChangedPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        // Stores a second user directly, so ActivityChangePassword reads that user's email in
        // onCreate without a login round trip.
        new DatabaseHandler(app()).addUser("Jane", "Doe", "jane@example.com");
        ActivityChangePassword change = Robolectric.buildActivity(ActivityChangePassword.class).setup().get();
        ((EditText) change.findViewById(R.id.newpass)).setText("jane5678");
        change.findViewById(R.id.btn_change_password).performClick();
        TextView answer = (TextView) change.findViewById(R.id.tv_change_result);
        try {
            // The answer arrives through the screen's handler after the worker thread's request,
            // so the test polls for text.
            waitUntil(() -> answer.getText().length() > 0);
            assertEquals("Your password has been changed", answer.getText().toString());
            // Checks against the server itself that the new password is accepted and the old one
            // is now refused with error "1".
            assertEquals("0", loginError("jane@example.com", "jane5678"));
            assertEquals("1", loginError("jane@example.com", "jane1234"));
        } finally {
            // Restores the old password even when an assertion fails, so later runs find the
            // password they expect.
            new UserFunctions().changePassword(app(), "jane@example.com", "jane1234");
        }
        shadowOf(change).clickMenuItem(android.R.id.home);
        assertTrue(change.isFinishing());
    }

    @Test
    public void logOutForgetsTheUserAndShowsTheLoginScreen() {
        logIn();
        ActivityAccountMain account = Robolectric.buildActivity(ActivityAccountMain.class).setup().get();
        account.findViewById(R.id.logout).performClick();

        assertTrue(new DatabaseHandler(app()).getUserDetails().isEmpty());
        assertTrue(account.isFinishing());
        // Logout ends on a login screen that must show its form, which happens only because the
        // stored user was removed.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, shadowOf(account).getNextStartedActivity()).setup().get();
        assertTrue(!login.isFinishing());
    }

    @Test
    public void myPostingListsTheUsersGoodsAndOpensThemForModifying() throws Exception {
        // The nanoTime suffix makes the title unique on each run, so the first row can be matched
        // to this posting.
        String name = "mine" + System.nanoTime();
        String idx = postGoods(name, "8");
        // A second user's posting made afterwards; the first row must still be this user's own.
        postGoods("theirs" + System.nanoTime(), "8", "jane@example.com");
        logIn();
        ActivityAccountMain account = Robolectric.buildActivity(ActivityAccountMain.class).setup().get();
        account.findViewById(R.id.btn_myposting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = (ListView) account.findViewById(R.id.lv_picasa);

        waitUntil(() -> rows.getAdapter().getCount() > 0);
        // Titles come back upper-cased, so the expected name is compared in upper case.
        assertEquals(name.toUpperCase(), ((GoodsEntry) rows.getAdapter().getItem(0)).getTitle());
        // The click goes through FragmentMyPosting's startActivityForResult override, which
        // redirects the intent to ActivityModifyGoods. The goods_idx extra has to survive that
        // redirect.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent opened = shadowOf(account).getNextStartedActivity();
        assertEquals(ActivityModifyGoods.class.getName(), className(opened));
        assertEquals(idx, opened.getStringExtra("goods_idx"));
    }
}
