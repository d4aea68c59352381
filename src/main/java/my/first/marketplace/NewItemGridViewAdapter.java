/*
 * Binds each ImageItem's bitmap and title into cells inflated from the layout passed to the
 * constructor, reusing a recycled cell when the grid passes one in.
 */
package my.first.marketplace;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The photo grid of the posting screens: each ImageItem's bitmap and title.
 */
public class NewItemGridViewAdapter extends ArrayAdapter<ImageItem> {

    /**
     * The cell layout; it must contain views with the ids image and text, which getView casts to
     * ImageView and TextView.
     */
    private final int layoutResourceId;

    public NewItemGridViewAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (cell == null) {
            // Inflating against parent without attaching lets the layout's own size attributes
            // apply; the grid adds the returned cell itself.
            cell = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        ImageItem item = getItem(position);
        ((ImageView) cell.findViewById(R.id.image)).setImageBitmap(item.getImage());
        ((TextView) cell.findViewById(R.id.text)).setText(item.getTitle());
        return cell;
    }
}
