/*
 * Reads the stored user's email once when the screen is created. Each button press then posts that
 * email and the typed password from a new background thread. The outcome goes back through a
 * Handler built on the main thread, which writes it into the result TextView, so the worker thread
 * never touches a view itself.
 */
package my.first.marketplace;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import my.first.marketplace.accountlib.DatabaseHandler;
import my.first.marketplace.accountlib.UserFunctions;

import org.json.JSONObject;

/**
 * Sends a new password for the logged-in user and shows the server's answer.
 */
public class ActivityChangePassword extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        final EditText newPassword = (EditText) findViewById(R.id.newpass);
        final TextView result = (TextView) findViewById(R.id.tv_change_result);
        // Read only once here, so a user stored after onCreate is not seen; with no stored user
        // the map is empty and get yields null.
        final String email = new DatabaseHandler(getApplicationContext()).getUserDetails().get("email");

        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                result.setText(msg.obj.toString());
            }
        };

        findViewById(R.id.btn_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String password = newPassword.getText().toString();
                new Thread() {
                    public void run() {
                        String message;
                        try {
                            JSONObject answer = new UserFunctions().changePassword(mContext, email, password).getJSONObject("result");
                            // Any error value other than "0" shows the server's own message text.
                            // A missing key, unparsable JSON or a network failure falls to the
                            // catch below and shows the generic error string instead.
                            message = answer.getString("error").equals("0") ? "Your password has been changed" : answer.getString("message");
                        } catch (Exception e) {
                            message = getString(R.string.error_occured);
                        }
                        // The what value 1 is never read by the handler; only obj, the text to
                        // show, is used.
                        handler.sendMessage(handler.obtainMessage(1, message));
                    }
                }.start();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
