/*
 * Turns the "goods" array of a server reply into a list of BrandsEntry objects in array order; a
 * missing key or a value of the wrong type throws JSONException to the caller.
 */
package my.first.marketplace.json;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import my.first.marketplace.R;
import my.first.marketplace.misc.BrandsEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonReader {
    public static List<BrandsEntry> getHome(Context ctx, JSONObject json_root) throws JSONException {
        List<BrandsEntry> entrys = new ArrayList<>();

        JSONArray jsonArray = json_root.getJSONArray("goods");

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);

            // The name is upper-cased with the default locale, and every ".." in the thumbnail
            // path is replaced by the svr_domain_text string, so "../img/a.jpg" becomes that
            // string followed by "/img/a.jpg".
            BrandsEntry entry =
                    new BrandsEntry(
                            obj.getString("goods_name").toUpperCase(),
                            obj.getString("goods_desc"),
                            obj.getString("goods_idx"),
                            obj.getString("goods_thumb_path").replace("..", ctx.getString(R.string.svr_domain_text)));

            entrys.add(entry);
        }

       return entrys;
    }

}
