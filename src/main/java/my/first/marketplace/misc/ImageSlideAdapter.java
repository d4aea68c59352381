/*
 * A ViewPager adapter over a list of BrandsEntry. instantiateItem inflates a page, starts the
 * image load through the shared Volley loader and wires a tap that opens GoodsDetailActivity for
 * that entry's index. Each page's own View serves as its key object, which is why isViewFromObject
 * compares by identity and destroyItem removes the object as a view. The activity supplies the
 * inflater and the intent's context, while the home fragment launches the detail screen.
 */
package my.first.marketplace.misc;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import my.first.marketplace.FragmentHome;
import my.first.marketplace.GoodsDetailActivity;
import my.first.marketplace.R;
import my.first.marketplace.app.MyVolley;

/**
 * The home banner pages: each shows its goods' thumbnail, and a tap opens that goods' detail
 * screen through the home fragment.
 */
public class ImageSlideAdapter extends PagerAdapter {

    private final FragmentActivity activity;
    private final List<BrandsEntry> entries;
    private final FragmentHome homeFragment;

    public ImageSlideAdapter(FragmentActivity activity, List<BrandsEntry> entries, FragmentHome homeFragment) {
        this.activity = activity;
        this.entries = entries;
        this.homeFragment = homeFragment;
    }

    @Override
    public int getCount() {
        // The list is held by reference from the constructor, so the count is read from it as it
        // stands at each call.
        return entries.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = activity.getLayoutInflater().inflate(R.layout.vp_image, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_display);
        final BrandsEntry entry = entries.get(position);
        MyVolley.getImageLoader().get(entry.getmVendorThumbnailUrl(),
                ImageLoader.getImageListener(imageView, R.drawable.loading_pot, android.R.drawable.ic_delete));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, GoodsDetailActivity.class);
                intent.putExtra("goods_idx", entry.getmVendorIdx());
                // Launched through the fragment rather than the activity, so the result for
                // request code 1000 is delivered to the home fragment's onActivityResult.
                homeFragment.startActivityForResult(intent, 1000);
            }
        });
        // The pager expects instantiateItem to add the view to the container itself; the same view
        // is returned as the key that isViewFromObject and destroyItem later receive.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
