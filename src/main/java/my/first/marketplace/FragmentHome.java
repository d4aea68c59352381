/*
 * Builds a marketplace home screen with two parts: a banner carousel that advances on its own, and
 * a set of category grids showing the newest goods. Each grid is filled by its own Volley GET
 * request. That request's listener reads result.goods into GoodsEntry objects and installs a
 * MainImageAdapter. The banner list comes from RequestImgTask, which onResume starts after
 * onCreateView has set the banner url. The list is kept in entryList and drives the pager adapter,
 * the name label and the slide loop. The loop is a Handler and Runnable pair rebuilt by
 * runnable(size), so runnable must run before animateViewPager is posted.
 */
package my.first.marketplace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import my.first.marketplace.app.MyVolley;
import my.first.marketplace.button.TitleBitmapButton;
import my.first.marketplace.json.GetJSONObject;
import my.first.marketplace.json.JsonReader;
import my.first.marketplace.misc.BrandsEntry;
import my.first.marketplace.misc.GoodsEntry;
import my.first.marketplace.misc.ImageSlideAdapter;
import my.first.marketplace.misc.MainImageAdapter;
import my.first.marketplace.toolbox.ExpandableHeightGridView;
import my.first.marketplace.utils.CheckNetworkConnection;
import my.first.marketplace.utils.CirclePageIndicator;
import my.first.marketplace.utils.PageIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the home content inside R.id.content_frame, and its "more" buttons replace it with a
 * category fragment.
 */
public class FragmentHome extends Fragment {

	/**
	 * Milliseconds between automatic slides while the loop runs undisturbed.
	 */
	private static final long ANIM_VIEWPAGER_DELAY = 5000;
	/**
	 * Longer pause, in milliseconds, before sliding resumes after the user lifts a finger, so a
	 * manually chosen slide stays visible for a while.
	 */
	private static final long ANIM_VIEWPAGER_DELAY_USER_VIEW = 10000;
	public static final String ARG_ITEM_ID = "home_fragment";
	/**
	 * Both are replaced on every runnable() call, so removeCallbacks only cancels work posted
	 * through the current pair.
	 */
	private Handler handler;
	private Runnable animateViewPager;

	public final static String ITEM_NAME = "itemName";
	/**
	 * Kept so onPause can cancel an in-flight banner fetch.
	 */
	RequestImgTask task;

	AlertDialog alertDialog;
	private ViewPager mViewPager;
	PageIndicator mIndicator;
	TextView imgNameTxt;

	FragmentActivity activity;

	/**
	 * Null means the banner list has not been fetched yet. Empty means it was fetched with nothing
	 * in it. onResume and the touch handler both rely on this difference.
	 */
	List<BrandsEntry> entryList;

	String message;

	/**
	 * Set in onCreateView and read by sendRequest from onResume, so it is filled before the fetch
	 * starts.
	 */
	String url = "";

	ExpandableHeightGridView mGridViewEvent;
	ExpandableHeightGridView mGridViewHousing;
	ExpandableHeightGridView mGridViewBook;
	ExpandableHeightGridView mGridViewFurniture;
	ExpandableHeightGridView mGridViewElectronics;
	ExpandableHeightGridView mGridViewClothing;
	ExpandableHeightGridView mGridViewSports;
	ExpandableHeightGridView mGridViewRoommate;
	ExpandableHeightGridView mGridViewEtc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured once and used by the adapters, dialogs and response listeners, which may run
		// after this fragment's view changes.
		activity = getActivity();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		url = (getString(R.string.svr_domain_text) + "/rest/itemBanner.php");
		View view = inflater.inflate(R.layout.fragment_layout_home, container, false);
		// The fields must be bound here, before the listeners below are attached and before any
		// Volley response arrives to fill a grid.
		findViewById(view);

		// Each request is independent, so the grids may fill in any order, and one failing does
		// not block the others.
		loadEvent();
		loadBook();
		loadFurniture();
		loadElectronics();
		loadHousing();

		// Both pager and indicator get a separate listener instance; each one only refreshes the
		// banner name label once scrolling settles.
		mIndicator.setOnPageChangeListener(new PageChangeListener());
		mViewPager.setOnPageChangeListener(new PageChangeListener());

		mViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops parent views from taking over horizontal drags, so swipes reach the pager.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// The first ACTION_MOVE of a drag cancels the pending slide; the stopSliding
					// guard keeps later moves in the same drag from repeating this.
					if (handler != null && !stopSliding) {
						stopSliding = true;
						handler.removeCallbacks(animateViewPager);
					}
					break;
				case MotionEvent.ACTION_UP:
					// With no banners, whether entryList is null or empty, there is nothing to
					// cycle, so the slide loop is not restarted.
					if (entryList != null && entryList.size() != 0) {
						stopSliding = false;
						// A lift with no move before it still has the old slide pending.
						if (handler != null) {
							handler.removeCallbacks(animateViewPager);
						}
						// Builds a fresh handler and loop for the current list size before
						// scheduling, so the loop starts over after the longer user-view delay.
						runnable(entryList.size());
						handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY_USER_VIEW);
					}
					break;

				case MotionEvent.ACTION_CANCEL:
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed so the ViewPager still performs the
				// swipe itself.
				return false;
			}
		});

		TitleBitmapButton btnSale = (TitleBitmapButton) view.findViewById(R.id.btn_sale);
		btnSale.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ActivityLogin.class);
				startActivityForResult(intent, 0);
			}
		});


		return view;
	}

	/**
	 * Volley runs this GET and delivers the parsed JSON to the listener on the main thread. With a
	 * null error listener, a failed request simply leaves the grid without an adapter.
	 */
	private void loadEvent() {
		RequestQueue queue = MyVolley.getRequestQueue();
		JsonObjectRequest myReq = new JsonObjectRequest(Method.GET, getString(R.string.svr_domain_text) + "/rest/item.php?q=kitten&is_new=Y&brands_idx=1&type=new", null, createMyReqSuccessListenerEvent(),
				null);

		queue.add(myReq);
	}

	private void loadBook() {
		RequestQueue queue = MyVolley.getRequestQueue();
		JsonObjectRequest myReq = new JsonObjectRequest(Method.GET, getString(R.string.svr_domain_text) + "/rest/item.php?q=kitten&is_new=Y&brands_idx=2&type=new", null,
				createMyReqSuccessListenerBook(), null);

		queue.add(myReq);
	}

	private void loadFurniture() {
		RequestQueue queue = MyVolley.getRequestQueue();
		JsonObjectRequest myReq = new JsonObjectRequest(Method.GET, getString(R.string.svr_domain_text) + "/rest/item.php?q=kitten&is_new=Y&brands_idx=3&type=new", null,
				createMyReqSuccessListenerFurniture(), null);

		queue.add(myReq);
	}

	private void loadElectronics() {
		RequestQueue queue = MyVolley.getRequestQueue();
		JsonObjectRequest myReq = new JsonObjectRequest(Method.GET, getString(R.string.svr_domain_text) + "/rest/item.php?q=kitten&is_new=Y&brands_idx=4&type=new", null,
				createMyReqSuccessListenerElectronics(), null);

		queue.add(myReq);
	}

	/**
	 * Like every load method, this differs from the others only in its brands_idx query value and
	 * the listener that receives the result.
	 */
	private void loadClothes() {
		RequestQueue queue = MyVolley.getRequestQueue();
		JsonObjectRequest myReq = new JsonObjectRequest(Method.GET, getString(R.string.svr_domain_text) + "/rest/item.php?q=kitten&is_new=Y&brands_idx=5&type=new", null,
				createMyReqSuccessListenerClothing(), null);

		queue.add(myReq);
	}

	private void loadSports() {
		RequestQueue queue = MyVolley.getRequestQueue();
		JsonObjectRequest myReq = new JsonObjectRequest(Method.GET, getString(R.string.svr_domain_text) + "/rest/item.php?q=kitten&is_new=Y&brands_idx=9&type=new", null,
				createMyReqSuccessListenerSports(), null);

		queue.add(myReq);
	}

	private void loadHousing() {
		RequestQueue queue = MyVolley.getRequestQueue();
		JsonObjectRequest myReq = new JsonObjectRequest(Method.GET, getString(R.string.svr_domain_text) + "/rest/item.php?q=kitten&is_new=Y&brands_idx=6&type=new", null,
				createMyReqSuccessListenerHousing(), null);

		queue.add(myReq);
	}

	private void loadRoommate() {
		RequestQueue queue = MyVolley.getRequestQueue();
		JsonObjectRequest myReq = new JsonObjectRequest(Method.GET, getString(R.string.svr_domain_text) + "/rest/item.php?q=kitten&is_new=Y&brands_idx=7&type=new", null,
				createMyReqSuccessListenerRoommate(), null);

		queue.add(myReq);
	}

	private void loadEtc() {
		RequestQueue queue = MyVolley.getRequestQueue();
		JsonObjectRequest myReq = new JsonObjectRequest(Method.GET, getString(R.string.svr_domain_text) + "/rest/item.php?q=kitten&is_new=Y&brands_idx=8&type=new", null, createMyReqSuccessListenerEtc(),
				null);

		queue.add(myReq);
	}

	/**
	 * Any JSONException, for example from a missing goods_name, abandons the whole response, and
	 * because the adapter is set only after the loop, the grid keeps its previous content rather
	 * than showing a partial list.
	 */
	private Response.Listener<JSONObject> createMyReqSuccessListenerEvent() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONArray entries = response.getJSONObject("result").getJSONArray("goods");
					ArrayList<GoodsEntry> mEntries = new ArrayList<GoodsEntry>();
					for (int i = 0; i < entries.length(); i++) {
						JSONObject entry = entries.getJSONObject(i);
						// String.replace substitutes every "..", not just a leading one; a path
						// such as "../img/a.jpg" becomes the server domain followed by
						// "/img/a.jpg".
						String url = entry.getString("goods_thumb_path").replace("..", activity.getString(R.string.svr_domain_text));
						// The three empty strings leave the remaining GoodsEntry fields blank;
						// this grid only needs the id, the uppercased name and the thumbnail URL.
						mEntries.add(new GoodsEntry(entry.getString("goods_idx"), entry.getString("goods_name").toUpperCase(), "", "", "", url));
					}

					// A fresh adapter on each response replaces whatever the grid showed before.
					MainImageAdapter adapter = new MainImageAdapter(activity, mEntries);
					mGridViewEvent.setAdapter(adapter);
				} catch (JSONException e) {
				}
			}
		};
	}

	/**
	 * Same parsing as the event listener; only the grid that receives the adapter differs.
	 */
	private Response.Listener<JSONObject> createMyReqSuccessListenerBook() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONArray entries = response.getJSONObject("result").getJSONArray("goods");
					ArrayList<GoodsEntry> mEntries = new ArrayList<GoodsEntry>();
					for (int i = 0; i < entries.length(); i++) {
						JSONObject entry = entries.getJSONObject(i);
						String url = entry.getString("goods_thumb_path").replace("..", activity.getString(R.string.svr_domain_text));
						mEntries.add(new GoodsEntry(entry.getString("goods_idx"), entry.getString("goods_name").toUpperCase(), "", "", "", url));
					}

					MainImageAdapter adapter = new MainImageAdapter(activity, mEntries);
					mGridViewBook.setAdapter(adapter);
				} catch (JSONException e) {
				}
			}
		};
	}

	/**
	 * Same parsing as the event listener, targeting the furniture grid.
	 */
	private Response.Listener<JSONObject> createMyReqSuccessListenerFurniture() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONArray entries = response.getJSONObject("result").getJSONArray("goods");
					ArrayList<GoodsEntry> mEntries = new ArrayList<GoodsEntry>();
					for (int i = 0; i < entries.length(); i++) {
						JSONObject entry = entries.getJSONObject(i);
						String url = entry.getString("goods_thumb_path").replace("..", activity.getString(R.string.svr_domain_text));
						mEntries.add(new GoodsEntry(entry.getString("goods_idx"), entry.getString("goods_name").toUpperCase(), "", "", "", url));
					}

					MainImageAdapter adapter = new MainImageAdapter(activity, mEntries);
					mGridViewFurniture.setAdapter(adapter);
				} catch (JSONException e) {
				}
			}
		};
	}

	/**
	 * Same parsing as the event listener, targeting the electronics grid.
	 */
	private Response.Listener<JSONObject> createMyReqSuccessListenerElectronics() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONArray entries = response.getJSONObject("result").getJSONArray("goods");
					ArrayList<GoodsEntry> mEntries = new ArrayList<GoodsEntry>();
					for (int i = 0; i < entries.length(); i++) {
						JSONObject entry = entries.getJSONObject(i);
						String url = entry.getString("goods_thumb_path").replace("..", activity.getString(R.string.svr_domain_text));
						mEntries.add(new GoodsEntry(entry.getString("goods_idx"), entry.getString("goods_name").toUpperCase(), "", "", "", url));
					}

					MainImageAdapter adapter = new MainImageAdapter(activity, mEntries);
					mGridViewElectronics.setAdapter(adapter);
				} catch (JSONException e) {
				}
			}
		};
	}

	/**
	 * Same parsing as the event listener, targeting the clothing grid field.
	 */
	private Response.Listener<JSONObject> createMyReqSuccessListenerClothing() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONArray entries = response.getJSONObject("result").getJSONArray("goods");
					ArrayList<GoodsEntry> mEntries = new ArrayList<GoodsEntry>();
					for (int i = 0; i < entries.length(); i++) {
						JSONObject entry = entries.getJSONObject(i);
						String url = entry.getString("goods_thumb_path").replace("..", activity.getString(R.string.svr_domain_text));
						mEntries.add(new GoodsEntry(entry.getString("goods_idx"), entry.getString("goods_name").toUpperCase(), "", "", "", url));
					}

					MainImageAdapter adapter = new MainImageAdapter(activity, mEntries);
					mGridViewClothing.setAdapter(adapter);
				} catch (JSONException e) {
				}
			}
		};
	}

	/**
	 * Same parsing as the event listener, targeting the sports grid field.
	 */
	private Response.Listener<JSONObject> createMyReqSuccessListenerSports() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONArray entries = response.getJSONObject("result").getJSONArray("goods");
					ArrayList<GoodsEntry> mEntries = new ArrayList<GoodsEntry>();
					for (int i = 0; i < entries.length(); i++) {
						JSONObject entry = entries.getJSONObject(i);
						String url = entry.getString("goods_thumb_path").replace("..", activity.getString(R.string.svr_domain_text));
						mEntries.add(new GoodsEntry(entry.getString("goods_idx"), entry.getString("goods_name").toUpperCase(), "", "", "", url));
					}

					MainImageAdapter adapter = new MainImageAdapter(activity, mEntries);
					mGridViewSports.setAdapter(adapter);
				} catch (JSONException e) {
				}
			}
		};
	}

	/**
	 * Same parsing as the event listener, targeting the housing grid.
	 */
	private Response.Listener<JSONObject> createMyReqSuccessListenerHousing() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONArray entries = response.getJSONObject("result").getJSONArray("goods");
					ArrayList<GoodsEntry> mEntries = new ArrayList<GoodsEntry>();
					for (int i = 0; i < entries.length(); i++) {
						JSONObject entry = entries.getJSONObject(i);
						String url = entry.getString("goods_thumb_path").replace("..", activity.getString(R.string.svr_domain_text));
						mEntries.add(new GoodsEntry(entry.getString("goods_idx"), entry.getString("goods_name").toUpperCase(), "", "", "", url));
					}

					MainImageAdapter adapter = new MainImageAdapter(activity, mEntries);
					mGridViewHousing.setAdapter(adapter);
				} catch (JSONException e) {
				}
			}
		};
	}

	/**
	 * Same parsing as the event listener, targeting the roommate grid field.
	 */
	private Response.Listener<JSONObject> createMyReqSuccessListenerRoommate() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONArray entries = response.getJSONObject("result").getJSONArray("goods");
					ArrayList<GoodsEntry> mEntries = new ArrayList<GoodsEntry>();
					for (int i = 0; i < entries.length(); i++) {
						JSONObject entry = entries.getJSONObject(i);
						String url = entry.getString("goods_thumb_path").replace("..", activity.getString(R.string.svr_domain_text));
						mEntries.add(new GoodsEntry(entry.getString("goods_idx"), entry.getString("goods_name").toUpperCase(), "", "", "", url));
					}

					MainImageAdapter adapter = new MainImageAdapter(activity, mEntries);
					mGridViewRoommate.setAdapter(adapter);
				} catch (JSONException e) {
				}
			}
		};
	}

	/**
	 * Same parsing as the event listener, targeting the etc grid field.
	 */
	private Response.Listener<JSONObject> createMyReqSuccessListenerEtc() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONArray entries = response.getJSONObject("result").getJSONArray("goods");
					ArrayList<GoodsEntry> mEntries = new ArrayList<GoodsEntry>();
					for (int i = 0; i < entries.length(); i++) {
						JSONObject entry = entries.getJSONObject(i);
						String url = entry.getString("goods_thumb_path").replace("..", activity.getString(R.string.svr_domain_text));
						mEntries.add(new GoodsEntry(entry.getString("goods_idx"), entry.getString("goods_name").toUpperCase(), "", "", "", url));
					}

					MainImageAdapter adapter = new MainImageAdapter(activity, mEntries);
					mGridViewEtc.setAdapter(adapter);
				} catch (JSONException e) {
				}
			}
		};
	}
	/**
	 * Binds the pager, indicator, label and grids from the inflated layout, and wires each "more"
	 * button to swap the content frame for a category fragment.
	 */
	private void findViewById(View view) {
		mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
		mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		imgNameTxt = (TextView) view.findViewById(R.id.img_name);

		mGridViewEvent = (ExpandableHeightGridView) view.findViewById(R.id.gvEvent);
		mGridViewHousing = (ExpandableHeightGridView) view.findViewById(R.id.gvHousing);
		mGridViewBook = (ExpandableHeightGridView) view.findViewById(R.id.gvBook);
		mGridViewFurniture = (ExpandableHeightGridView) view.findViewById(R.id.gvFurniture);
		mGridViewElectronics = (ExpandableHeightGridView) view.findViewById(R.id.gvElectronics);

		view.findViewById(R.id.btn_event_more).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().setTitle(R.string.txt_event);

				Fragment fragment = new FragmentEvent();
				FragmentManager frgManager = getActivity().getSupportFragmentManager();
				// Without addToBackStack, this replace cannot be reversed with the back button;
				// the home fragment is removed and would be recreated to return.
				frgManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
			}
		});

		view.findViewById(R.id.btn_book_more).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().setTitle(R.string.txt_book);

				Fragment fragment = new FragmentBook();
				Bundle args = new Bundle();
				// The book fragment is the only one here that receives an argument, is_focus set
				// to true.
				args.putBoolean("is_focus", true);
				fragment.setArguments(args);

				FragmentManager frgManager = getActivity().getSupportFragmentManager();
				frgManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
			}
		});

		view.findViewById(R.id.btn_furniture_more).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().setTitle(R.string.txt_furniture);

				Fragment fragment = new FragmentFurniture();
				FragmentManager frgManager = getActivity().getSupportFragmentManager();
				frgManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
			}
		});

		view.findViewById(R.id.btn_electronics_more).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().setTitle(R.string.txt_electronics);

				Fragment fragment = new FragmentElectronics();
				FragmentManager frgManager = getActivity().getSupportFragmentManager();
				frgManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
			}
		});

		view.findViewById(R.id.btn_housing_more).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().setTitle(R.string.txt_housing);

				Fragment fragment = new FragmentHousing();
				FragmentManager frgManager = getActivity().getSupportFragmentManager();
				frgManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
			}
		});

	}

	/**
	 * Creates a new Handler on the calling thread, which is the main thread in every shown caller,
	 * plus a self-rescheduling step. The step only takes effect once a caller posts
	 * animateViewPager. Because size is captured here, the loop must be rebuilt whenever the
	 * banner list changes.
	 */
	public void runnable(final int size) {
		handler = new Handler();
		animateViewPager = new Runnable() {
			public void run() {
				// When stopSliding is set, the chain ends without rescheduling, so restarting
				// needs a fresh post such as the one on ACTION_UP.
				if (!stopSliding) {
					// Wraps around after the last page: with size 3, the pages advance 0, 1, 2 and
					// then back to 0.
					if (mViewPager.getCurrentItem() == size - 1) {
						mViewPager.setCurrentItem(0);
					} else {
						mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
					}
					handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
				}
			}
		};
	}

	/**
	 * Set when a drag begins and cleared when the finger lifts; the slide step reads it to decide
	 * whether to continue.
	 */
	boolean stopSliding = false;

	@Override
	public void onResume() {
		// Null triggers the first fetch. A non-empty list rebuilds the adapter on the current
		// pager, restores the label and restarts the loop. An empty list does nothing, so "No
		// Products" stays and no refetch happens.
		if (entryList == null) {
			sendRequest();
		} else if (!entryList.isEmpty()) {
			mViewPager.setAdapter(new ImageSlideAdapter(activity, entryList, this));
			mIndicator.setViewPager(mViewPager);
			imgNameTxt.setText("" + entryList.get(mViewPager.getCurrentItem()).getmVendorName());
			runnable(entryList.size());
			handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
		}
		super.onResume();
	}

	/**
	 * Cancelling here stops a late onPostExecute or slide step from touching the views while the
	 * fragment is paused.
	 */
	public void onPause() {
		if (task != null) {
			// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the result of a
			// cancelled fetch is never applied.
			task.cancel(true);
		}
		if (handler != null) {
			// Remove callback
			handler.removeCallbacks(animateViewPager);
		}
		super.onPause();
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			// Waits for the idle state so the label shows the page the pager settled on, not one
			// it passed through mid-swipe.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				if (entryList != null) {
					imgNameTxt.setText("" + entryList.get(mViewPager.getCurrentItem()).getmVendorName());
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}
	}

	private void sendRequest() {
		// With no connection, no task is started and the dialog closes the host activity once the
		// user dismisses it.
		if (CheckNetworkConnection.isConnectionAvailable(activity)) {
			task = new RequestImgTask(activity);
			task.execute(url);
		} else {
			message = getResources().getString(R.string.no_internet_connection);
			showAlertDialog(message, true);
		}
	}

	/**
	 * The dialog cannot be cancelled, so OK is the only way out. When finish is true, OK also ends
	 * the whole host activity, not just this fragment.
	 */
	public void showAlertDialog(String message, boolean finish) {
		alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setMessage(message);
		alertDialog.setCancelable(false);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (finish) {
					activity.finish();
				}
			}
		});
		alertDialog.show();
	}

	/**
	 * Fetches and parses the banner list off the main thread, then applies it to the pager on the
	 * main thread in onPostExecute.
	 */
	private class RequestImgTask extends AsyncTask<String, Void, List<BrandsEntry>> {
		/**
		 * Set by either getJsonObject or the catch in doInBackground; onPostExecute chooses its
		 * message from this value.
		 */
		Throwable error;
		private final WeakReference<Activity> activityWeakRef;

		public RequestImgTask(Activity context) {
			activityWeakRef = new WeakReference<Activity>(context);
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<BrandsEntry> doInBackground(String... urls) {
			try {
				// A failed download gives null here with error already set, so execution falls
				// through to the fallback return.
				JSONObject jsonObject = getJsonObject(urls[0]);
				if (jsonObject != null) {
					JSONObject jsonData = jsonObject.getJSONObject("result");
					if (jsonData != null) {
						return JsonReader.getHome(getActivity(), jsonData);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				error = e;
			}
			// On failure this returns the current entryList, which is null for a first fetch;
			// onPostExecute then ignores the value because error is set.
			return entryList;
		}

		/**
		 * Returns null on any failure instead of throwing, and keeps the failure in error.
		 */
		public JSONObject getJsonObject(String url) {
			JSONObject jsonObject = null;
			try {
				jsonObject = GetJSONObject.getJSONObject(url);
			} catch (Exception ex) {
				error = ex;
			}
			return jsonObject;
		}

		protected void onPostExecute(List<BrandsEntry> result) {
			super.onPostExecute(result);
			// UI work is done only while the activity is still running, because the dialog and
			// views need a live activity.
			if (activityWeakRef != null && !activityWeakRef.get().isFinishing()) {
				// An IOException gets the time-out message and any other failure a generic one;
				// both dialogs finish the activity when dismissed.
				if (error != null && error instanceof IOException) {
					message = getResources().getString(R.string.time_out);
					showAlertDialog(message, true);
				} else if (error != null) {
					message = getResources().getString(R.string.error_occured);
					showAlertDialog(message, true);
				} else {
					// Storing the result, even an empty list, means onResume will not fetch again.
					// A null result with no error leaves entryList null and the pager unchanged.
					entryList = result;
					if (result != null) {
						if (entryList == null || entryList.size() == 0) {
							imgNameTxt.setText("No Products");
						} else {
							mViewPager.setAdapter(new ImageSlideAdapter(activity, entryList, FragmentHome.this));
							mIndicator.setViewPager(mViewPager);
							imgNameTxt.setText("" + entryList.get(mViewPager.getCurrentItem()).getmVendorName());
							// Starts the loop for the new list size; the first slide happens after
							// the normal delay.
							runnable(entryList.size());
							handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
						}
					}
				}
			}
		}
	}

	/**
	 * Only the default state is saved; entryList is not stored, so a recreated fragment fetches
	 * the banners again.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
