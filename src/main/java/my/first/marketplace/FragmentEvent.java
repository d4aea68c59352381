package my.first.marketplace;

import android.os.Bundle;

/**
 * The Event list: FragmentGoods for brand 1.
 */
public class FragmentEvent extends FragmentGoods {

    public FragmentEvent() {
        Bundle args = new Bundle();
        args.putString("brands_idx", "1");
        setArguments(args);
    }
}
