/*
 * Shows one goods item: an image slider, name, price, condition, date, seller email and an HTML
 * description, plus call, SMS and bookmark controls. onCreate reads the goods index from the
 * launching intent. onResume requests the detail unless it has already loaded or failed. The
 * success listener fills every view from the first element of result.goods, and the slider is
 * built only on the first load. Bookmarks are kept as a set of goods indexes in the default shared
 * preferences under "sharedString", so they last across launches.
 */
package my.first.marketplace;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bravitra.whdghks913.croutonhelper.CroutonHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import my.first.marketplace.app.MyVolley;
import my.first.marketplace.button.TitleBitmapButton;
import my.first.marketplace.toolbox.MyProgressDialog;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailActivity extends BaseActivity implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener  {

    MyProgressDialog progressDialog;
    /**
     * Cleared in the success listener's finally block, so a later reload does not add the images
     * to the slider a second time.
     */
    private boolean isFirstLoaded = true;
    private boolean mHasData = false;
    private boolean mInError = false;
    public static final String ITEM_NAME = "itemName";
    public static final String IMAGE_RESOURCE_ID = "iconResourceID";
    private SliderLayout mDemoSlider;
    /**
     * Full image URLs for the slider, filled once from the comma-separated image path.
     */
    ArrayList<String> url_maps = new ArrayList<String>();
    ImageView imageTypeTag;
    String mIdx;
    JSONObject entry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);

        mHelper = new CroutonHelper(this);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Passed unchanged into the request URL in loadDetail. If the extra is missing it is null,
        // and the request asks for goods_idx=null.
        mIdx = getIntent().getStringExtra("goods_idx");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        switch (menuItem.getItemId()) {
            // The home button closes this screen, and the event is still passed on to the
            // superclass.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this newer intent.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            intent.getStringExtra(SearchManager.QUERY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Once the detail has loaded or an error was shown, returning to this screen does not
        // fetch it again.
        if(!mHasData  && !mInError){
            loadDetail();
        }
    }

    private void loadDetail(){
        // A new progress dialog is shown on every call. Both listeners dismiss it.
        progressDialog = MyProgressDialog.show(GoodsDetailActivity.this, "", "", true, true, null);
        RequestQueue queue = MyVolley.getRequestQueue();

        JsonObjectRequest myReq;

        Log.d("##### sql #######", getString(R.string.svr_domain_text) + "/rest/item.php?goods_idx="+ mIdx);

        myReq = new JsonObjectRequest(Request.Method.GET,getString(R.string.svr_domain_text) + "/rest/item.php?goods_idx="+ mIdx, null, createMyReqSuccessListener(), createMyReqErrorListener());

        queue.add(myReq);
    }

    protected void setUpImageSlider(){

        // Each URL becomes one slide. The URL is also put in the slide's bundle, because
        // onSliderClick reads it from there.
        for(int i=0; i<url_maps.size(); i++){

            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView.image(url_maps.get(i))
                    .setScaleType(BaseSliderView.ScaleType.CenterInside)
                    .setOnSliderClickListener(this);
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("url", url_maps.get(i));
            mDemoSlider.addSlider(textSliderView);
        }
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        mDemoSlider.setDuration(4000);
        mDemoSlider.addOnPageChangeListener(mDemoSlider.getPagerIndicator());
        // With a single image, automatic cycling is stopped so that one slide does not keep
        // animating.
        if(url_maps.size() == 1){
            mDemoSlider.stopAutoCycle();
        }

    }

    private Response.Listener<JSONObject> createMyReqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    JSONObject feed = response.getJSONObject("result");
                    Log.e("## goods ##", feed.getString("goods")+"");
                    JSONArray entries = feed.getJSONArray("goods");

                    ImageView ivBookMark = (ImageView)findViewById(R.id.iv_book_mark);
                    TextView title   = (TextView)findViewById(R.id.tv_title);
                    WebView desc = (WebView)findViewById(R.id.tv_desc);
                    TextView price = (TextView)findViewById(R.id.itemPrice);
                    TextView contact = (TextView)findViewById(R.id.itemContact);
                    TextView condition = (TextView)findViewById(R.id.itemCondition);
                    TextView date = (TextView)findViewById(R.id.itemDate);

                    mDemoSlider = (SliderLayout)findViewById(R.id.slider);
                    // Only the first goods element is shown. An empty array throws JSONException,
                    // which leads to the error dialog.
                    entry = entries.getJSONObject(0);

                    if(isFirstLoaded) {
                        String[] img_path = entry.getString("goods_img_path").split(",");
                        for (int i = 0; i < img_path.length; i++) {
                            // Each path's ".." is replaced with the server domain. For example,
                            // "../img/a.jpg,../img/b.jpg" gives two slide URLs.
                            url_maps.add(img_path[i].replace("..", getString(R.string.svr_domain_text)));
                        }
                        setUpImageSlider();
                    }

                    title.setText(entry.getString("goods_name").toUpperCase());
                    price.setText(entry.getString("goods_price").toUpperCase());
                    condition.setText(entry.getString("goods_condition").toUpperCase());

                    // create_date is in Unix seconds. For example, 1000000000 s becomes
                    // 1000000000000 ms before formatting.
                    long unixSeconds = Long.parseLong(entry.getString("create_date"));
                    Date temp_date = new Date(unixSeconds*1000L); // *1000 is to convert seconds to milliseconds
                    SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
                    // The date is shown in the fixed GMT-4 zone, with a month name in the device's
                    // default locale, such as "September 09, 2001".
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT-4"));
                    String formattedDate = sdf.format(temp_date);
                    date.setText(formattedDate);
                    contact.setText(entry.getString("email"));
                    // The description is shown as HTML in the WebView, not as plain text.
                    desc.loadData(entry.getString("goods_desc"), "text/html; charset=UTF-8", null);

                    final String phoneNumber = entry.getString("goods_contact");
                    TitleBitmapButton btn1 = (TitleBitmapButton)findViewById(R.id.btn_call);
                    btn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // ACTION_DIAL opens the dialer with the number filled in, and the user
                            // places the call. The SMS button below uses the same number with an
                            // "sms:" URI.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + phoneNumber));
                            startActivity(intent);
                        }
                    });

                    TitleBitmapButton btn2 = (TitleBitmapButton)findViewById(R.id.btn_msg);
                    btn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("sms:" + phoneNumber));
                            startActivity(intent);
                        }
                    });

                    final String goods_idx = entry.getString("goods_idx");
                    // The bookmark icon starts in the state read from the stored set at load time.
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                    Set<String> sharedString = sharedPrefs.getStringSet("sharedString", new HashSet<>());

                    if (sharedString.contains(goods_idx)) {
                        ivBookMark.setImageResource(R.drawable.bookmark_on);
                    } else {
                        ivBookMark.setImageResource(R.drawable.bookmark_off);
                    }
                    ivBookMark.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                            // copy, since the set returned by getStringSet must not be modified
                            Set<String> sharedString = new HashSet<>(sharedPrefs.getStringSet("sharedString", new HashSet<>()));

                            // Tapping toggles the index in a copy of the stored set, updates the
                            // icon, and writes the whole set back.
                            if (sharedString.contains(goods_idx)) {
                                ((ImageView) view).setImageResource(R.drawable.bookmark_off);
                                if (sharedString.contains(goods_idx)) {
                                    sharedString.remove(goods_idx);
                                }
                                SharedPreferences.Editor editor = sharedPrefs.edit();
                                editor.putStringSet("sharedString", sharedString);
                                // commit writes to storage synchronously before returning.
                                editor.commit();
                            } else {
                                ((ImageView) view).setImageResource(R.drawable.bookmark_on);
                                if (!sharedString.contains(goods_idx)) {
                                    sharedString.add(goods_idx);
                                }
                                SharedPreferences.Editor editor = sharedPrefs.edit();
                                editor.putStringSet("sharedString", sharedString);
                                editor.commit();
                            }
                        }
                    });

                } catch (JSONException e) {
                    showErrorDialog();
                } finally{

                    // This runs after success or a parse error. On a parse error showErrorDialog
                    // has already set mInError, so no reload follows.
                    if(progressDialog != null){
                        progressDialog.dismiss();
                        isFirstLoaded= false;
                    }
                }
            }
        };
    }

    private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error also sets mInError through showErrorDialog, so onResume
                // will not retry.
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                showErrorDialog();
            }
        };
    }


    private void showErrorDialog(){
        mInError = true;
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage("Error occured");
        b.show();
    }

    @Override
    protected void onStop() {
        // mDemoSlider stays null until the first response is handled, so it is checked before
        // auto-cycling is stopped.
        if (mDemoSlider != null) {
            mDemoSlider.stopAutoCycle();
        }
        super.onStop();
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Reads the URL that setUpImageSlider put in this slide's bundle and opens that image in
        // the multi-touch image viewer.
        String img_url = slider.getBundle().get("url").toString();

        Intent intent = new Intent(GoodsDetailActivity.this, ActivityMultiTouchImage.class);
        intent.putExtra("img_url", img_url);
        startActivityForResult(intent, 1000);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.d("Slider Demo", "Page Changed: " + position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
