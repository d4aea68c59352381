package my.first.marketplace;

import android.os.Bundle;

/**
 * The Housing list: FragmentGoods for brand 6.
 */
public class FragmentHousing extends FragmentGoods {

    public FragmentHousing() {
        Bundle args = new Bundle();
        args.putString("brands_idx", "6");
        setArguments(args);
    }
}
