package my.first.marketplace;

import android.os.Bundle;

/**
 * The Furniture list: FragmentGoods for brand 3.
 */
public class FragmentFurniture extends FragmentGoods {

    public FragmentFurniture() {
        Bundle args = new Bundle();
        args.putString("brands_idx", "3");
        setArguments(args);
    }
}
