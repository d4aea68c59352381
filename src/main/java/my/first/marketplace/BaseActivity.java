package my.first.marketplace;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bravitra.whdghks913.croutonhelper.CroutonHelper;

/**
 * Base of every screen. mContext is the activity itself once onCreate has run; mHelper is set by
 * the screens that show croutons.
 */
public class BaseActivity extends FragmentActivity {

    protected Context mContext;
    protected CroutonHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }
}
