/*
 * Shows an intro screen, then after 2 seconds closes itself and opens MainActivity.
 */
package my.first.marketplace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class MainIntroActivity extends Activity {
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_intro);
		initialize();
	}
	
	private void initialize(){

		handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	finish();
            	startActivity(new Intent(MainIntroActivity.this, MainActivity.class));
            }
        };
        // Message 0 fires after 2000 ms. Its handler finishes this screen and then starts the main
        // one.
        handler.sendEmptyMessageDelayed(0, 2000);
	}

	@Override
	protected void onDestroy() {
		// Removing the pending message stops the main screen from opening after this screen has
		// already been closed.
		handler.removeMessages(0);
		super.onDestroy();
	}
}
