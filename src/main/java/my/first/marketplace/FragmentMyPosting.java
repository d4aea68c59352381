package my.first.marketplace;

import android.content.Intent;

/**
 * The goods posted by the user given as user_email. A row opens in ActivityModifyGoods instead
 * of the detail screen.
 */
public class FragmentMyPosting extends FragmentGoods {

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.setClass(getActivity(), ActivityModifyGoods.class);
        super.startActivityForResult(intent, requestCode);
    }
}
