package my.first.marketplace;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import my.first.marketplace.accountlib.DatabaseHandler;
import my.first.marketplace.app.MyVolley;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the tests share: waiting on the main looper while the stub server answers, reading the
 * server, a logged-in user and the photos the gallery and the camera hand back.
 */
final class AppTestSupport {

    static final String EMAIL = "test@example.com";

    /** Runs the main looper, its clock with it, until the condition holds or 20 s pass. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** The app's Volley requests queued from this call on and not finished yet. */
    static Set<Request<?>> openRequests() {
        Set<Request<?>> open = ConcurrentHashMap.newKeySet();
        MyVolley.getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                open.add(request);
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                open.remove(request);
            }
        });
        return open;
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The "result" object of a GET to the stub server. */
    static JSONObject server(String pathAndQuery) throws Exception {
        try (InputStream in = new URL(app().getString(R.string.svr_domain_text) + pathAndQuery).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), UTF_8)).getJSONObject("result");
        }
    }

    static JSONArray goods(String query) throws Exception {
        return server("/rest/item.php?" + query).getJSONArray("goods");
    }

    static void logIn() {
        new DatabaseHandler(app()).addUser("Test", "User", EMAIL);
    }

    /** A real image file, as the gallery or the camera leaves one. */
    static File photo() throws Exception {
        Path file = Files.createTempFile("photo", ".png");
        Files.copy(Path.of("stubs/seed/red-circle.png"), file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return file.toFile();
    }

    static String postGoods(String name, String category) throws Exception {
        return postGoods(name, category, EMAIL);
    }

    /** Posts a goods straight to the server with the app's own multipart client; gives its goods_idx. */
    static String postGoods(String name, String category, String email) throws Exception {
        ArrayList<NameValuePair> files = new ArrayList<>();
        files.add(new BasicNameValuePair("thumb[]", photo().getPath()));
        String json = new PostMultipartNet().postRun(app().getString(R.string.svr_domain_text) + "/rest/?exe=proc&proc=GoodsRegister", goodsFields(name, category, email), files);
        return new JSONObject(json).getJSONObject("result").getString("goods_idx");
    }

    static ArrayList<NameValuePair> goodsFields(String name, String category, String email) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("goods_name", name));
        params.add(new BasicNameValuePair("goods_desc", "posted by a test"));
        params.add(new BasicNameValuePair("goods_price", "10"));
        params.add(new BasicNameValuePair("goods_contact", "555-0199"));
        params.add(new BasicNameValuePair("goods_condition", "Good"));
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("goods_category", category));
        return params;
    }

    /** Answers the gallery pick the activity has started with a photo, as the media provider gives it. */
    static File pickPhoto(Activity activity) throws Exception {
        return pickPhoto(activity, photo());
    }

    /** The same with this file; null for a photo whose provider has no file path for it. */
    static File pickPhoto(Activity activity, File file) {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        MediaProvider.FILES.add(file);
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + (MediaProvider.FILES.size() - 1));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        return file;
    }

    /** Taps the latest dialog's positive button; the dialog calls its listener through the main looper. */
    static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** True when a TextView under root shows exactly this text. */
    static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The gallery's media provider: each content Uri's DATA column is the path of a real file. */
    public static class MediaProvider extends ContentProvider {
        static final List<File> FILES = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION});
            File file = FILES.get(Integer.parseInt(uri.getLastPathSegment()));
            cursor.addRow(new Object[] {file == null ? null : file.getPath(), 0});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
