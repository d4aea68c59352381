package my.first.marketplace.accountlib;

import android.content.Context;

import java.util.ArrayList;

import my.first.marketplace.PostNet;
import my.first.marketplace.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account calls to the server. loginUser and changePassword block on PostNet.postRun: call
 * them off the main thread.
 */
public class UserFunctions {

    /**
     * The server's answer; its result.error is "0" with result.user on success.
     */
    public JSONObject loginUser(Context context, String email, String password) throws JSONException {
        return post(context, "Login", email, password);
    }

    public JSONObject changePassword(Context context, String email, String newPassword) throws JSONException {
        return post(context, "ChangePassword", email, newPassword);
    }

    public void logoutUser(Context context) {
        new DatabaseHandler(context).resetTables();
    }

    private JSONObject post(Context context, String proc, String email, String password) throws JSONException {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("password", password));
        String json = new PostNet().postRun(context.getString(R.string.svr_domain_text) + "/rest/?exe=proc&proc=" + proc, params);
        // no answer at all reads as malformed JSON
        return new JSONObject(json == null ? "" : json);
    }
}
