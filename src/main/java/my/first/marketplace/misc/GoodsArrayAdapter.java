/*
 * Fills each goods_row view from a GoodsEntry, reusing a recycled row when one is passed in. The
 * thumbnail loads through the ImageLoader given to the constructor, so fetching and caching follow
 * whatever loader the caller supplies. The date string is parsed as seconds since the epoch and
 * formatted in the default locale's date style.
 */
package my.first.marketplace.misc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import my.first.marketplace.R;

/**
 * The rows of a goods list: thumbnail, title, price, date and description. The date comes as unix
 * seconds.
 */
public class GoodsArrayAdapter extends ArrayAdapter<GoodsEntry> {

    private final ImageLoader mImageLoader;

    public GoodsArrayAdapter(Context context, int textViewResourceId, ArrayList<GoodsEntry> objects, ImageLoader imageLoader) {
        super(context, textViewResourceId, objects);
        mImageLoader = imageLoader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // Inflating against parent without attaching keeps the row layout's size attributes;
            // the list adds the row itself.
            row = LayoutInflater.from(getContext()).inflate(R.layout.goods_row, parent, false);
        }
        // The entry's date must be a decimal string of unix seconds and is multiplied by 1000 for
        // Date's milliseconds. For example, 1400000000 becomes 1400000000000. A non-numeric value
        // makes parseLong throw out of getView.
        GoodsEntry entry = getItem(position);
        ((NetworkImageView) row.findViewById(R.id.iv_thumb)).setImageUrl(entry.getThumbnailUrl(), mImageLoader);
        ((TextView) row.findViewById(R.id.tv_title)).setText(entry.getTitle());
        ((TextView) row.findViewById(R.id.tv_price)).setText(entry.getPrice());
        ((TextView) row.findViewById(R.id.tv_date)).setText(DateFormat.getDateInstance().format(new Date(Long.parseLong(entry.getDate()) * 1000L)));
        ((TextView) row.findViewById(R.id.tv_desc)).setText(entry.getDesc());
        return row;
    }
}
