package my.first.marketplace;

import android.os.Bundle;

/**
 * The Electronics list: FragmentGoods for brand 4.
 */
public class FragmentElectronics extends FragmentGoods {

    public FragmentElectronics() {
        Bundle args = new Bundle();
        args.putString("brands_idx", "4");
        setArguments(args);
    }
}
