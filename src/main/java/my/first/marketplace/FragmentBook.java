package my.first.marketplace;

import android.os.Bundle;

/**
 * The Book list: FragmentGoods for brand 2. Arguments the caller sets, such as is_focus, keep
 * the brand.
 */
public class FragmentBook extends FragmentGoods {

    public FragmentBook() {
        setArguments(new Bundle());
    }

    @Override
    public void setArguments(Bundle args) {
        args.putString("brands_idx", "2");
        super.setArguments(args);
    }
}
