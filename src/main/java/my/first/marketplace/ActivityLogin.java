/*
 * If a user is already stored, the form is skipped and the account screen opens. Otherwise a login
 * press posts the typed email and password on a background thread. On error "0" the returned
 * user's names and email are stored through DatabaseHandler, which replaces any earlier row. The
 * worker then sends a Message whose obj is null for success or the text to show. The main-thread
 * Handler either opens the account screen or shows that text.
 */
package my.first.marketplace;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import my.first.marketplace.accountlib.DatabaseHandler;
import my.first.marketplace.accountlib.UserFunctions;

import org.json.JSONObject;

/**
 * Logs the user in against the server and stores the user. A user already stored goes straight
 * on to the account screen.
 */
public class ActivityLogin extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return after openAccount keeps setContentView and the listeners from running for an
        // activity that is already finishing.
        if (!new DatabaseHandler(getApplicationContext()).getUserDetails().isEmpty()) {
            openAccount();
            return;
        }
        setContentView(R.layout.activity_login);
        final EditText inputEmail = (EditText) findViewById(R.id.loginEmail);
        final EditText inputPassword = (EditText) findViewById(R.id.loginPassword);
        final TextView loginErrorMsg = (TextView) findViewById(R.id.login_error);

        // null means logged in; anything else is the message to show
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.obj == null) {
                    openAccount();
                } else {
                    loginErrorMsg.setText(msg.obj.toString());
                }
            }
        };

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String email = inputEmail.getText().toString();
                final String password = inputPassword.getText().toString();
                new Thread() {
                    public void run() {
                        // Stays null only when the server answers error "0" and the user is stored
                        // without an exception; that null is what tells the handler to open the
                        // account screen.
                        String message = null;
                        try {
                            JSONObject result = new UserFunctions().loginUser(mContext, email, password).getJSONObject("result");
                            if (result.getString("error").equals("0")) {
                                JSONObject user = result.getJSONObject("user");
                                // Storing happens on the worker thread before the message is sent,
                                // so the account screen already finds the user when it starts.
                                new DatabaseHandler(getApplicationContext()).addUser(user.getString("fname"), user.getString("lname"), user.getString("email"));
                            } else {
                                message = result.getString("message");
                            }
                        } catch (Exception e) {
                            message = getString(R.string.error_occured);
                        }
                        handler.sendMessage(handler.obtainMessage(1, message));
                    }
                }.start();
            }
        });
    }

    /**
     * Finishing the login activity takes it off the back stack, so Back from the account screen
     * does not return to the form.
     */
    private void openAccount() {
        startActivity(new Intent(this, ActivityAccountMain.class));
        finish();
    }
}
