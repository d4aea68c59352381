package my.first.marketplace;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The main screen: FragmentHome in content_frame, replaced by the lists the home screen opens.
 * It is also the app's searchable activity; a search shows FragmentGoods with the query.
 */
public class MainActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null && !handleIntent(getIntent())) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new FragmentHome()).commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Shows the goods that match a search; false for any other intent.
     */
    private boolean handleIntent(Intent intent) {
        if (!Intent.ACTION_SEARCH.equals(intent.getAction())) {
            return false;
        }
        Bundle args = new Bundle();
        args.putBoolean("is_search_action", true);
        args.putString("query_string", intent.getStringExtra(SearchManager.QUERY));
        Fragment fragment = new FragmentGoods();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            return onSearchRequested();
        }
        return super.onOptionsItemSelected(item);
    }
}
