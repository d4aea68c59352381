/*
 * Shows a scrolling list of goods fetched page by page from the server's item endpoint, and opens
 * a goods detail screen when a row is tapped. Arguments given at creation choose the query mode:
 * search, wish list, focus, one user's items, or one brand. onResume starts the first request, and
 * EndlessScrollListener asks loadPage for the next page as the list nears its end. Each successful
 * response appends to mEntries, the list the adapter shows, so the next page's start index follows
 * from how many entries are already held. mHasData and mInError stop onResume from requesting the
 * first page again.
 */
package my.first.marketplace;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bravitra.whdghks913.croutonhelper.CroutonHelper;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import my.first.marketplace.app.MyVolley;
import my.first.marketplace.misc.GoodsArrayAdapter;
import my.first.marketplace.misc.GoodsEntry;
import my.first.marketplace.toolbox.MyProgressDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentGoods extends  BaseFragment {

    public static final String ITEM_NAME = "itemName";
    public static final String IMAGE_RESOURCE_ID = "iconResourceID";
    private static final int RESULTS_PAGE_SIZE = 20;
    /**
     * The fields from here to userEmail are read from the fragment arguments in onCreateView, and
     * loadPage uses them to build each request URL.
     */
    String brandsIdx;
    String queryString;
    String wishQueryString;
    String userEmail;
    /**
     * True until the first response is handled. While it is set, loadPage shows a progress dialog
     * and an empty result shows "No Data!". The finally block in the success listener clears it,
     * so later pages load without a dialog.
     */
    private boolean isFirstLoaded = true;
    /**
     * mHasData becomes true after any page is added, and mInError after a parse error. While
     * either is set, onResume does not call loadPage.
     */
    private boolean mHasData = false;
    private boolean mInError = false;
    private GoodsArrayAdapter mAdapter;
    /**
     * The adapter is built on this same list object, so entries added here appear after
     * notifyDataSetChanged. Its size also sets the start index of the next page.
     */
    private ArrayList<GoodsEntry> mEntries = new ArrayList<GoodsEntry>();
    private ListView mLvPicasa;
    MyProgressDialog progressDialog;
    private CroutonHelper mHelper;
    boolean isSearchAction = false;
    boolean isWishList = false;
    boolean isFocus = false;

    /**
     * Both overrides play the slide-in animation after starting the new screen. The row click
     * listener calls FragmentGoods.this.startActivityForResult so that this animation runs.
     */
    public void startActivityForResult(Intent intent, int requestCode){
        super.startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    public void startActivity(Intent intent){
        super.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = null;
        view = inflater.inflate(R.layout.fragment_layout_one, container, false);

        mHelper = new CroutonHelper(getActivity());

        // This needs an arguments bundle, because getArguments() is dereferenced without a null
        // check. Missing keys give null strings or false flags.
        brandsIdx  = getArguments().getString("brands_idx");
        isWishList = getArguments().getBoolean("is_wish_list");
        isSearchAction = getArguments().getBoolean("is_search_action");
        queryString = getArguments().getString("query_string");
        isFocus = getArguments().getBoolean("is_focus");
        wishQueryString = getArguments().getString("wish_list");
        userEmail = getArguments().getString("user_email");
        // The search text is URL-encoded once here, so loadPage appends it as is. For example,
        // "red bag" becomes "red+bag".
        if(queryString!=null) {
            try {
                queryString = URLEncoder.encode(queryString, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        mLvPicasa = (ListView)view.findViewById(R.id.lv_picasa);
        mAdapter = new GoodsArrayAdapter(getActivity(), 0, mEntries, MyVolley.getImageLoader());
        mLvPicasa.setAdapter(mAdapter);
        mLvPicasa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row position indexes mEntries directly, which works because the adapter
                // shows that same list in order.
                String idx = mEntries.get(position).getmIdx();
                Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                intent.putExtra("goods_idx", idx);
                FragmentGoods.this.startActivityForResult(intent, 1000);
            }
        });

        // This listener calls loadPage for every page after the first, since onResume asks only
        // for the first.
        mLvPicasa.setOnScrollListener(new EndlessScrollListener());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A request is sent only while nothing has loaded and no error has been shown, so coming
        // back from the detail screen does not reload or duplicate the list.
        if(!mHasData  && !mInError){
            loadPage();
        }
    }

    private void loadPage(){

        if(isFirstLoaded){
             progressDialog = MyProgressDialog.show(getActivity(), "", "", true, true, null);
        }
        RequestQueue queue = MyVolley.getRequestQueue();

        // The start index counts from 1. With 20 entries held, the next request asks for
        // start-index=21.
        int startIndex = mEntries.size() + 1;
        JsonObjectRequest myReq;
        // This is the URL for brand browsing. A null brand becomes "0".
        String query = (getString(R.string.svr_domain_text) + "/rest/item.php?brands_idx="+ (brandsIdx==null?"0":brandsIdx) +"&start-index="+ startIndex);
        // The branches are checked in order, so search beats wish list, wish list beats focus, and
        // focus beats a user's items. The user email is encoded on each call with Uri.encode.
        if(isSearchAction){
            query = (getString(R.string.svr_domain_text) + "/rest/item.php?brands_idx="+ (brandsIdx==null?"0":brandsIdx) +"&start-index="+ startIndex + "&query_string=" + (queryString==null?"":queryString));
            Log.e("####isSearchAction", "" + isSearchAction);
            Log.e("####queryString", ""+queryString);
        }else if(isWishList) {
            query = (getString(R.string.svr_domain_text) + "/rest/item.php?brands_idx=0&start-index=" + startIndex + "&wish_query_string=" + (wishQueryString==null?"":wishQueryString));
        }else if(isFocus) {
            query = (getString(R.string.svr_domain_text) + "/rest/item.php?brands_idx="+ (brandsIdx==null?"0":brandsIdx) +"&start-index="+ startIndex + "&type=focusMore");
        }else if(userEmail != null) {
            query = (getString(R.string.svr_domain_text) + "/rest/item.php?brands_idx=0&start-index=" + startIndex + "&user_email=" + Uri.encode(userEmail));
        }
        myReq = new JsonObjectRequest(Request.Method.GET,query, null, createMyReqSuccessListener(), createMyReqErrorListener());
        queue.add(myReq);
    }

    private Response.Listener<JSONObject> createMyReqSuccessListener() {

        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // The screen may have been left before the answer came.
                    if (!isAdded()) {
                        return;
                    }

                    // The response must hold result.goods as an array. Otherwise a JSONException
                    // leads to the error dialog.
                    JSONArray entries = response.getJSONObject("result").getJSONArray("goods");

                    // An empty result shows a notice only on the first load. The early return
                    // leaves mHasData false, so the next onResume asks again. An empty later page
                    // just adds nothing.
                    if(isFirstLoaded && entries.length() < 1){
                        mHelper.setText("No Data!");
                        mHelper.setStyle(Style.CONFIRM);
                        mHelper.setAutoTouchCencle(true);
                        mHelper.setDuration(2000);
                        mHelper.show();
                        return;
                    }

                    for(int i=0; i < entries.length(); i++){

                        JSONObject entry = entries.getJSONObject(i);

                        String thumb_paths = entry.getString("goods_thumb_path");
                        // The leading ".." of the stored path becomes the server domain, and
                        // "thumbnail2/" is removed. For example, "../up/thumbnail2/a.jpg" becomes
                        // "<domain>/up/a.jpg".
                        String url = thumb_paths.replace("..", getString(R.string.svr_domain_text)).replace("thumbnail2/", "");

                        GoodsEntry goodsEntry = new GoodsEntry(entry.getString("goods_idx"),
                                entry.getString("goods_name").toUpperCase(),
                                  entry.getString("goods_price"),
                                entry.getString("goods_desc"),
                                 entry.getString("create_date"),
                                url);

                        mEntries.add(goodsEntry);
                    }
                    mAdapter.notifyDataSetChanged();
                    mHasData = true;

                } catch (JSONException e) {
                    showErrorDialog();
                } finally{
                    // This runs after success, the empty case and a parse error alike, so the
                    // first-load dialog is always dismissed once a response arrives.
                    if(isFirstLoaded && progressDialog != null){
                        progressDialog.dismiss();
                        isFirstLoaded= false;
                    }
                }
            }
        };
    }

    private void showErrorDialog(){
        // Setting mInError keeps onResume from retrying after the user has seen the error.
        mInError = true;
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setMessage("Error occured");
        b.show();
    }

    /**
     * Watches scrolling and asks for the next page when few rows remain below the visible ones.
     * The loading flag allows one request at a time, and it clears only when totalItemCount grows
     * past the last count seen.
     */
    public class EndlessScrollListener implements AbsListView.OnScrollListener {

        private int visibleThreshold = 5;
        private int currentPage = 0;
        private int previousTotal = 0;
        private boolean loading = true;

        public EndlessScrollListener() {
        }
        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


            // loading starts true with previousTotal 0, so nothing is requested until the first
            // page has added rows. For example, 20 rows arriving clear loading and set
            // previousTotal to 20.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    currentPage++;
                }
            }
            // A page is requested when the rows below the visible window are no more than
            // visibleThreshold. For example, with total 20, visible 8 and first 8, 20−8=12 ≤ 13,
            // so the next page loads.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

                // The wish list loads only its first page. Setting loading still stops this check
                // from running again until the row count grows.
                if(!isWishList) {
                    loadPage();
                }
                loading = true;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {}

        public int getCurrentPage() {
            return currentPage;
        }
    }


}
