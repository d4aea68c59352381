/*
 * Shows the signed-in user's account screen. It greets the user by name and email, read once from
 * the local user store. Its buttons open the new-goods or change-password screens, load a posting
 * list or wish list fragment into one shared frame, or log out. The posting and wish-list buttons
 * replace the same container and rewrite the same heading, so whichever was tapped last is what
 * shows.
 */
package my.first.marketplace;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;

import my.first.marketplace.accountlib.DatabaseHandler;
import my.first.marketplace.accountlib.UserFunctions;

import org.apache.commons.lang3.StringUtils;

public class ActivityAccountMain extends BaseActivity {
	TextView sectionTitle;
	Button btnLogout;
	Button btnChangepas;
	Button btnSale, btnWishList, btnMyPosting;
	/**
	 * Filled in onCreate from the local store; the code reads the keys "fname", "lname" and
	 * "email", and fname and lname must be present because toUpperCase is called on them.
	 */
	HashMap<String, String> user = new HashMap<String, String>();

	/**
	 * Called when the activity is first created.
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_main);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		btnChangepas = (Button) findViewById(R.id.btchangepass);
		btnLogout = (Button) findViewById(R.id.logout);
		btnSale = (Button) findViewById(R.id.btn_sale);
		btnWishList = (Button) findViewById(R.id.btn_wishlist);
		btnMyPosting = (Button) findViewById(R.id.btn_myposting);
		DatabaseHandler db = new DatabaseHandler(getApplicationContext());
		user = db.getUserDetails();

		btnSale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent newGoods = new Intent(getApplicationContext(),
						ActivityNewGoods.class);
				startActivity(newGoods);
			}
		});

		btnMyPosting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Bundle args = new Bundle();
				Fragment fragment = new FragmentMyPosting();
				// The posting fragment gets the user's email under "user_email"; a missing email
				// key puts null there.
				args.putString("user_email", user.get("email"));
				fragment.setArguments(args);
				FragmentManager frgManager = getSupportFragmentManager();
				frgManager.beginTransaction().replace(R.id.wishlist_frame, fragment)
				.commit();
				// The heading is looked up again on each tap rather than cached in onCreate.
				sectionTitle = (TextView) findViewById(R.id.sectionTitle);
				sectionTitle.setText("My Posting:");
			}
		});

		btnWishList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
				// Wish-list entries are stored as a string set under "sharedString" and joined
				// with commas, so a set holding "12" and "7" becomes "12,7" or "7,12" (set order
				// is not fixed); an absent set gives an empty string.
				String inString = StringUtils.join(sharedPrefs.getStringSet("sharedString", new HashSet<String>()), ",");
				final Bundle args = new Bundle();
				Fragment fragment = new FragmentWishList();
				args.putBoolean("is_wish_list", true);
				args.putString("wish_list", inString);
				fragment.setArguments(args);
				FragmentManager frgManager = getSupportFragmentManager();
				frgManager.beginTransaction().replace(R.id.wishlist_frame, fragment)
				.commit();
				sectionTitle = (TextView) findViewById(R.id.sectionTitle);
				sectionTitle.setText("My Wish List: ");
			}
		});
		btnChangepas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent chgpass = new Intent(getApplicationContext(),
						ActivityChangePassword.class);
				startActivity(chgpass);
			}
		});
		btnLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserFunctions logout = new UserFunctions();
				logout.logoutUser(getApplicationContext());
				Intent login = new Intent(getApplicationContext(),
						ActivityLogin.class);
				// CLEAR_TOP removes any activities above an existing login screen, and finish()
				// drops this screen as well, so back does not return here after logout.
				login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(login);
				finish();
			}
		});
		TextView login = (TextView) findViewById(R.id.textwelcome);
		login.setText("Welcome  " + user.get("fname").toUpperCase() + " "
				+ user.get("lname").toUpperCase());
		TextView email = (TextView) findViewById(R.id.textemail);
		email.setText("Your Email:  " + user.get("email"));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The action-bar up arrow just closes this screen and returns to whatever launched it.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
