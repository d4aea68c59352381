/*
 * Adapts a list of GoodsEntry objects to rows that show each item's title and thumbnail.
 * Thumbnails come through a Volley ImageLoader that has its own BitmapCache on MyVolley's queue,
 * so MyVolley.init must have run before the adapter is built. Tapping a thumbnail opens
 * GoodsDetailActivity with the item's index and request code 1000. The context must be an
 * Activity, because it is cast to one to inflate rows and to start that screen.
 */
package my.first.marketplace.misc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

import my.first.marketplace.GoodsDetailActivity;
import my.first.marketplace.R;
import my.first.marketplace.app.MyVolley;

public class MainImageAdapter extends BaseAdapter {

    private Context context;
    /**
     * The constructor replaces this list with the caller's, so the adapter and the caller share
     * one list.
     */
    private ArrayList<GoodsEntry> data = new ArrayList<GoodsEntry>();
    private ImageLoader mImageLoader;
    private RequestQueue mQueue;

    public MainImageAdapter(Context context, ArrayList<GoodsEntry> data) {
        super();
        this.context = context;

        this.data = data;
        // Each adapter has its own BitmapCache on the app's Volley queue.
        mQueue = MyVolley.getRequestQueue();
        mImageLoader = new ImageLoader(mQueue, new BitmapCache());
    }

    /**
     * Appends to the shared list; the view shows the new item only after notifyDataSetChanged is
     * called.
     */
    public void addItem(GoodsEntry it) {
        data.add(it);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder = null;


        // Only a new row is inflated and given a click listener; a recycled row reuses the holder
        // kept in its tag.
        if(row == null)
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(R.layout.main_row, parent, false);
            holder = new ViewHolder();

            holder.imageTitle = (TextView)row.findViewById(R.id.textViewName);
            holder.imageMain = (ImageView)row.findViewById(R.id.iv_main_goods);

            holder.imageMain.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the row's current position is kept in the view tag, since rows are recycled
                    GoodsEntry item = data.get((Integer) v.getTag());
                    String idx = item.getmIdx();

                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    intent.putExtra("goods_idx", idx);
                    ((Activity)context).startActivityForResult(intent, 1000);
                }
            });

            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)row.getTag();
        }

        holder.imageMain.setTag(position);

        GoodsEntry item = data.get(position);

        holder.imageTitle.setText(item == null ? "" : item.getTitle());

        ImageLoader.ImageListener listener =
                ImageLoader.getImageListener(holder.imageMain, R.drawable.loading_pot, android.R.drawable.ic_delete);

        // The image shows loading_pot until the thumbnail arrives and ic_delete if loading fails.
        // A recycled row drops the request of the item it showed before.
        if (holder.imageRequest != null) {
            holder.imageRequest.cancelRequest();
        }
        // ImageLoader.get serves the bitmap from the BitmapCache when it is there and otherwise
        // queues a request; either way the listener sets the image.
        holder.imageRequest = mImageLoader.get(item.getThumbnailUrl(), listener);

        return row;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift when items are added or removed before it.
        return position;
    }

    /**
     * Caches the child views of one row in the row's tag; imageRequest is the row's pending
     * thumbnail load.
     */
    static class ViewHolder {
        ImageView imageMain;
        TextView imageTitle;
        ImageView imageCategory;
        ImageLoader.ImageContainer imageRequest;
    }
}
