/*
 * Edits or deletes one existing marketplace listing, chosen by the goods_idx intent extra. On open
 * it fetches the category list and, unless relaunched for a photo, the listing's text fields from
 * the server through Volley. Photos come from the gallery and show in a grid, where tapping one
 * removes it. Each photo pick finishes this screen and starts a fresh copy in gallery mode, so the
 * photo lists, category choice and goods index sit in static fields that outlive each copy. Save
 * sends a multipart request and delete sends a form post, each on a background thread that reports
 * a status string to a main-thread Handler. That Handler shows the outcome and closes the screen
 * on success.
 */
package my.first.marketplace;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bravitra.whdghks913.croutonhelper.CroutonHelper;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import my.first.marketplace.accountlib.DatabaseHandler;
import my.first.marketplace.app.MyVolley;
import my.first.marketplace.toolbox.MyProgressDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one goods entry; it also serves as the click listener for its five buttons.
 */
public class ActivityModifyGoods extends BaseActivity implements View.OnClickListener {
	    
    private final String TAG = ActivityModifyGoods.class.getSimpleName();
    /**
     * Request code for the gallery picker; onActivityResult acts only on this value.
     */
    private static final int TAKE_PICTURE_WITH_GALLERY = 22;    

	/**
	 * Upload parts for the chosen photos, each named thumb[] with an absolute file path. It stays
	 * index-aligned with imageItems, so one grid position removes the same photo from both lists.
	 */
	static ArrayList<NameValuePair> fileNameList = new ArrayList<NameValuePair>();
	/**
	 * ImageItem thumbnails backing the grid, in the same order as fileNameList.
	 */
	static ArrayList imageItems = new ArrayList();

	MyProgressDialog progressDialog;
	ArrayList<CategoryEntry> categoryList = new ArrayList<CategoryEntry>();
	/**
	 * Category names, index-parallel to categoryList, so one dialog position selects both the name
	 * shown and the id posted.
	 */
	static String[] category;
	/**
	 * Last response body from a save or delete, handed back to the caller under the returnJson
	 * extra.
	 */
	String returnJson = "";
	String saveUrl = "";
	String deleteUrl = "";
	
	Context mContext;
	
	/**
	 * Index of the goods being edited; sent with both the modify and the delete request.
	 */
	static String mIdx;
	NewItemGridViewAdapter ia;
	GridView gridView;
	/**
	 * Dialog position of the chosen category, or -1 when none is chosen; it indexes both
	 * categoryList and category.
	 */
	static int categoryIdx = -1;
	/**
	 * Set only by a tap in the category dialog; the post is refused while it is false.
	 */
	static boolean categoryChecked = false;
	String comeFrom;

	JSONObject entry;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modify_item);
		mHelper = new CroutonHelper(this);
		
		// Both endpoints are built from the server domain string resource and differ only in the
		// proc parameter.
		saveUrl = getString(R.string.svr_domain_text) + "/rest/?exe=proc&proc=GoodsModify";
		deleteUrl = getString(R.string.svr_domain_text) + "/rest/?exe=proc&proc=GoodsDelete";

		this.mContext = this;
		// Placeholder until the category response replaces it with an array of the exact length. A
		// dialog opened earlier lists only the categories loaded so far.
		category = new String[50];
		// A comeFrom of "gallery" marks a copy started by the photo button rather than by the
		// caller.
		mIdx = getIntent().getStringExtra("goods_idx");
		comeFrom = getIntent().getStringExtra("comeFrom");
		
		// The request is asynchronous, so categories may arrive after the detail response or after
		// the picker returns.
		loadCategory();
		
		gridView = (GridView) findViewById(R.id.imageNewGrowDiary);
		
		// In gallery mode the text fields are refilled from the extras passed by the photo button,
		// with a missing extra shown as empty. The server detail is not reloaded, so unsaved edits
		// survive the photo pick.
		if(comeFrom != null && comeFrom.equals("gallery")){
			Intent i = new Intent(Intent.ACTION_PICK);

			EditText textItemTitle = (EditText) findViewById(R.id.textItemTitle);
			EditText textItemPrice = (EditText) findViewById(R.id.textItemPrice);
			EditText textItemContact = (EditText) findViewById(R.id.textItemContact);
			EditText textItemCondition = (EditText) findViewById(R.id.textItemCondition);
			EditText textItemDesc = (EditText) findViewById(R.id.textItemDesc);
			
			textItemTitle.setText(getIntent().getStringExtra("itemName") == null ? "" : getIntent().getStringExtra("itemName"));
			textItemPrice.setText(getIntent().getStringExtra("itemPrice") == null ? "" : getIntent().getStringExtra("itemPrice"));
			textItemContact.setText(getIntent().getStringExtra("itemContact") == null ? "" : getIntent().getStringExtra("itemContact"));
			textItemCondition.setText(getIntent().getStringExtra("itemCondition") == null ? "" : getIntent().getStringExtra("itemCondition"));
			textItemDesc.setText(getIntent().getStringExtra("itemDesc") == null ? "" : getIntent().getStringExtra("itemDesc"));
			
			// Limits the picker to images in the external media store; the chosen item returns
			// through onActivityResult.
			i.setType("vnd.android.cursor.dir/image");
			i.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			startActivityForResult(i, TAKE_PICTURE_WITH_GALLERY);
		}else{
			loadDetail();
		}
		
		findViewById(R.id.btn_upload_photo).setOnClickListener(this);
		findViewById(R.id.btn_item_category).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_post).setOnClickListener(this);
		findViewById(R.id.btn_delete).setOnClickListener(this);
		

		// click to delete image lists
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				mHelper.setText("Photo Deleted");
				mHelper.setViewResId(R.id.rl_scroll);
				mHelper.setStyle(Style.CONFIRM);
				mHelper.setAutoTouchCencle(true);
				mHelper.setDuration(1000);
				mHelper.show();
				
				// The grid adapter is built from imageItems, so the tapped position is also the
				// right index into fileNameList.
				fileNameList.remove(position); 
				imageItems.remove(position);
				
				// update image grid views
				ia = new NewItemGridViewAdapter(mContext, R.layout.grid_new_item_view, imageItems);
				gridView.setAdapter(ia);
				
			}
		});
	}
	
	/**
	 * Fetches item.php for mIdx and keeps a progress dialog up until one of the two listeners
	 * dismisses it.
	 */
	private void loadDetail() {
		Log.e("##### sql #######", getString(R.string.svr_domain_text) + "/rest/item.php?goods_idx=" + mIdx);
		progressDialog = MyProgressDialog.show(this, "", ""	, true, true, null);
		RequestQueue queue = MyVolley.getRequestQueue();
		JsonObjectRequest myReq = new JsonObjectRequest(
				Method.GET,
				getString(R.string.svr_domain_text) + "/rest/item.php?goods_idx=" + mIdx, // URL
				null, // Parameters: If Method.GET is used, no parameters are needed
				createMyReqSuccessListenerDetail(), // Listener for a successful response
				createMyReqErrorListener()); // Listener for error response by Volley.
		queue.add(myReq);
	}
	
	/**
	 * Fills the five text fields from result.goods[0]. A missing key or an empty goods array
	 * throws JSONException and shows the error dialog, and the finally block dismisses the
	 * progress dialog either way.
	 */
	private Response.Listener<JSONObject> createMyReqSuccessListenerDetail() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONObject feed = response.getJSONObject("result");
					Log.e("## goods at listener ##", feed.getString("goods"));
					JSONArray entries = feed.getJSONArray("goods");
					
					EditText title = (EditText) findViewById(R.id.textItemTitle);
					EditText price = (EditText) findViewById(R.id.textItemPrice);
					EditText contact = (EditText) findViewById(R.id.textItemContact);
					EditText condition = (EditText) findViewById(R.id.textItemCondition);
					EditText desc = (EditText) findViewById(R.id.textItemDesc);
					TextView view = (TextView) findViewById(R.id.tvDisplayCategory);
					
					entry = entries.getJSONObject(0);
					title.setText(entry.getString("goods_name"));
					price.setText(entry.getString("goods_price"));
					contact.setText(entry.getString("goods_contact"));
					condition.setText(entry.getString("goods_condition"));
					desc.setText(entry.getString("goods_desc"));
					
				} catch (JSONException e) { 
					showErrorDialog();
				} finally {
					if( progressDialog != null )
						progressDialog.dismiss();
				}
			}
		};
	}

	/**
	 * Error path for the detail request: closes the progress dialog, then shows the generic error.
	 */
	private Response.ErrorListener createMyReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if( progressDialog != null )
					progressDialog.dismiss();
				showErrorDialog();
			}
		};
	}
	
	/**
	 * Plain message dialog with no buttons.
	 */
	private void showErrorDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage("Error occured");
		b.show();
	}
	
	/**
	 * Every launch from this screen, including the relaunch in gallery mode, uses the fade
	 * transition.
	 */
	@Override
	public void startActivity(Intent intent) {
	    super.startActivity(intent);
	    // Custom transitions
	    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	/**
	 * Covers the gallery picker, which is started through this method.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
	    super.startActivityForResult(intent, requestCode);
	    // Custom transitions
	    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	/**
	 * Reads the ORIENTATION column of the photo's media row and returns it, or -1 when the query
	 * finds no row. The cursor is closed in the finally block on both paths.
	 */
	public static int getOrientation(Context context, Uri photoUri) {

		Cursor cursor = context.getContentResolver().query(photoUri,
				new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
				null, null, null);

		try {
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			} else {
				return -1;
			}
		} finally {
			cursor.close();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(progressDialog != null)
			progressDialog.dismiss();
		
		// Requests a collection pass after closing the dialog.
		System.gc();
	}
	
	/**
	 * Passes no error listener, so a failed load leaves categoryList empty and the dialog then
	 * lists nothing.
	 */
	private void loadCategory() {
		RequestQueue queue = MyVolley.getRequestQueue();
		JsonObjectRequest myReq = new JsonObjectRequest(
				Method.GET,
				getString(R.string.svr_domain_text) + "/rest/category.php", // URL
				null, // Parameters: If Method.GET is used, no parameters are needed
				createMyReqSuccessListener(), // Listener for a successful response
				null); // no error listener
		queue.add(myReq);
	}

	/**
	 * Rebuilds both parallel structures from result.category. For example, three entries give a
	 * category array of length 3 and three CategoryEntry objects holding each id and name. A parse
	 * error is swallowed, leaving whatever was read before it.
	 */
	private Response.Listener<JSONObject> createMyReqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONObject feed = response.getJSONObject("result");
					JSONArray entries = feed.getJSONArray("category");
					categoryList.clear();
					category = new String[entries.length()];

					for (int i = 0; i < entries.length(); i++) {
						JSONObject entry = entries.getJSONObject(i);
						categoryList.add(i, new CategoryEntry(entry.getString("category_idx"), entry.getString("category_name")));
						category[i] = entry.getString("category_name");
					}
				} catch (JSONException e) { 
				}
			}
		};
	}
	
	@Override
	public void onClick(View view) {
		// Routes each of the five buttons; any other view id falls to the empty default.
		switch (view.getId()) {
			case R.id.btn_upload_photo: {
				// restart this screen in gallery mode, keeping the entered fields
				finish();
				Intent i = new Intent(this, ActivityModifyGoods.class);

				// finish() only schedules destruction, so these views can still be read before the
				// new copy starts.
				EditText textItemTitle = (EditText) findViewById(R.id.textItemTitle);
				EditText textItemDesc = (EditText) findViewById(R.id.textItemDesc);
				EditText textItemPrice = (EditText) findViewById(R.id.textItemPrice);
				EditText textItemContact = (EditText) findViewById(R.id.textItemContact);
				EditText textItemCondition = (EditText) findViewById(R.id.textItemCondition);
				
				String itemTitle = textItemTitle.getText().toString();
				String itemDesc = textItemDesc.getText().toString();
				String itemPrice = textItemPrice.getText().toString();
				String itemContact = textItemContact.getText().toString();
				String itemCondition = textItemCondition.getText().toString();
				
				// Reread from this copy's intent so the new copy edits the same goods.
				mIdx = getIntent().getStringExtra("goods_idx");
				
				i.putExtra("goods_idx", mIdx);
				i.putExtra("itemName", itemTitle);
				i.putExtra("itemDesc", itemDesc);
				i.putExtra("itemPrice", itemPrice);
				i.putExtra("itemContact", itemContact);
				i.putExtra("itemCondition", itemCondition);
				
				i.putExtra("comeFrom", "gallery");
				
				startActivity(i);
				break;
			}
			case R.id.btn_item_category: {
				showDialog();
				break;
			}
			case R.id.btn_back: {
				cancelAlert();
				break;
			}
			case R.id.btn_delete: {
				deleteAlert();
				break;
			}
			case R.id.btn_post: {
				// The progress dialog stays up until the Handler receives the thread's status
				// string.
				progressDialog = MyProgressDialog.show( mContext, "", "", true, true, null );
				// build handler for thread
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message message) {
						if( progressDialog != null ) {
							progressDialog.hide();
							progressDialog.dismiss();
						}

						// On success the response body is returned with result code 1200 and the
						// shared static state is reset before the screen closes.
						if (message.obj.toString().equals("Complete")) {
							Toast toast = Toast.makeText(ActivityModifyGoods.this, "Your item is successfully uploaded", Toast.LENGTH_LONG);
							toast.show();
							Intent intent = new Intent();
							intent.putExtra("returnJson", returnJson);
							setResult(1200, intent);

							// Clearing these lets the next opening of this screen start with no
							// photos and no category.
							fileNameList.clear();
							imageItems.clear();
							categoryChecked = false;
							categoryIdx = -1;
							
							finish();
							
						} else if (message.obj.toString().equals("notComplete")) {
							mHelper.setText("Upload Error!");
						} else if (message.obj.toString().equals("noDescription")) {
							mHelper.setText("Description is required");
						} else if (message.obj.toString().equals("notSelectedCategory")) {
							notSelectedItemAlert();
						} else if (message.obj.toString().equals("noTitle")) {
							mHelper.setText("Title is required");
						} else if (message.obj.toString().equals("noContactNumber")) {
							mHelper.setText("Phone number is required");
						} else if (message.obj.toString().equals("noImage")) {
							mHelper.setText("At least, One image is required to post");
						} 
						
						mHelper.setViewResId(R.id.rl_scroll);
						mHelper.setStyle(Style.ALERT);
						mHelper.setAutoTouchCencle(true);
						mHelper.setDuration(2000);
						mHelper.show();
					}
				};

				// send the item to the server
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							EditText textItemTitle = (EditText) findViewById(R.id.textItemTitle);
							EditText textItemDesc = (EditText) findViewById(R.id.textItemDesc);
							EditText textItemPrice = (EditText) findViewById(R.id.textItemPrice);
							EditText textItemContact = (EditText) findViewById(R.id.textItemContact);
							EditText textItemCondition = (EditText) findViewById(R.id.textItemCondition);
							
							String eItemTitle = textItemTitle.getText().toString();
							String eItemDesc = textItemDesc.getText().toString();
							String eItemPrice = textItemPrice.getText().toString();
							String eItemContact = textItemContact.getText().toString();
							String eItemCondition = textItemCondition.getText().toString();
							
							// The local account store supplies the signed-in user's email, which
							// goes into the request.
							DatabaseHandler db = new DatabaseHandler(getApplicationContext());
							HashMap<String, String> user = new HashMap<String, String>();
							user = db.getUserDetails();
							
							// Checks run in a fixed order: title, category, contact, description,
							// then at least one photo. The first failure sends its code and
							// nothing is posted; price and condition may be empty.
							if(eItemTitle == null || eItemTitle.equals("")) {
								Message msg = handler.obtainMessage(1, "noTitle");
								handler.sendMessage(msg);
							} else if(!categoryChecked){
								Message msg = handler.obtainMessage(1, "notSelectedCategory");
								handler.sendMessage(msg);
							} else if(eItemContact == null || eItemContact.equals("")) {
								Message msg = handler.obtainMessage(1, "noContactNumber");
								handler.sendMessage(msg);
							} else if(eItemDesc == null || eItemDesc.equals("")) {
								Message msg = handler.obtainMessage(1, "noDescription");
								handler.sendMessage(msg);
							} else{
								//no image
								if(fileNameList.size() == 0){
									Message msg = handler.obtainMessage(1, "noImage");
									handler.sendMessage(msg);
								}else{
									// All checks passed, so the multipart request is built from
									// the text fields plus every stored photo path.
									PostMultipartNet post = new PostMultipartNet();
									//Additional Part
									ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
									param.add(new BasicNameValuePair("goods_idx", mIdx));
									param.add(new BasicNameValuePair("goods_name", eItemTitle));
									param.add(new BasicNameValuePair("goods_desc", eItemDesc));
									param.add(new BasicNameValuePair("goods_price", eItemPrice));
									param.add(new BasicNameValuePair("goods_contact", eItemContact));
									param.add(new BasicNameValuePair("goods_condition", eItemCondition));
									param.add(new BasicNameValuePair("email", user.get("email")));
									
									// categoryIdx comes from the dialog position, and the dialog
									// lists names in categoryList order, so this yields the
									// matching server id.
									CategoryEntry entry = categoryList.get(categoryIdx);
									param.add(new BasicNameValuePair("goods_category", entry.category_idx));

									// Runs synchronously on this background thread and returns the
									// response body as text.
									returnJson = post.postRun(saveUrl, param, fileNameList);
									
									try {
										JSONObject jObj = new JSONObject(returnJson);
										JSONObject result = jObj.getJSONObject("result");
										// Success only when result.error reads as "0"; any other
										// value, or a body that fails to parse, reports
										// notComplete.
										if(result != null && result.getString("error").equals("0")){
											Message msg = handler.obtainMessage(1, "Complete");
											handler.sendMessage(msg);
										}else{
											Message msg = handler.obtainMessage(1, "notComplete");
											handler.sendMessage(msg);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										handler.sendMessage(handler.obtainMessage(1, "notComplete"));
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(1, "notComplete"));
						}
					}
				};
				thread.start();
				break;
			}
			default: {
				break;
			}
		}
	}
	
	/**
	 * Lists only the first categoryList.size() names, which trims the 50-slot placeholder to the
	 * loaded entries. A tap records the position and shows the name; the confirm button only
	 * closes the dialog, and back or outside taps cannot close it.
	 */
	public void showDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setAdapter(new CustomAdapter(this, Arrays.copyOf(category, categoryList.size())), null)
				.setPositiveButton(getString(R.string.confirm), null)
				.create();
		dialog.setCancelable(false);
 
		dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				categoryIdx = position;
				categoryChecked = true;
				
				TextView textViewChildNames = (TextView) findViewById(R.id.tvDisplayCategory);
				textViewChildNames.setText(category[categoryIdx]);
			}
		});
		dialog.show();
	}
	
	/**
	 * Shown when a post fails the category check; confirming reopens the category picker.
	 */
	public void notSelectedItemAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(getResources().getText(R.string.confirm_selected_category))
				.setCancelable(false)
				.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						showDialog();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Yes resets photos and category choice and closes the screen without saving; No keeps
	 * everything.
	 */
	public void cancelAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(getResources().getText(R.string.modify_confirm))
				.setCancelable(false)
				.setPositiveButton(getResources().getText(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						fileNameList.clear();
						imageItems.clear();
						categoryChecked = false;
						categoryIdx = -1;
						dialog.cancel();
						finish();
					}
				})
				.setNegativeButton(getResources().getText(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Yes clears the photo and category state at once, before the delete request runs and whatever
	 * its outcome.
	 */
	public void deleteAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(getResources().getText(R.string.delete_confirm))
				.setCancelable(false)
				.setPositiveButton(getResources().getText(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						fileNameList.clear();
						imageItems.clear();
						categoryChecked = false;
						categoryIdx = -1;
						
						progressDialog = MyProgressDialog.show( mContext, "", "", true, true, null );
						// build handler for thread
						final Handler handler = new Handler() {
							@Override
							public void handleMessage(Message message) {
								if( progressDialog != null ) {
									progressDialog.hide();
									progressDialog.dismiss();
								}

								if (message.obj.toString().equals("Complete")) {
									Toast toast = Toast.makeText(ActivityModifyGoods.this, "Your item is successfully deleted", Toast.LENGTH_LONG);
									toast.show();
									Intent intent = new Intent();
									intent.putExtra("returnJson", returnJson);
									setResult(1200, intent);
									
									// Clears the thumbnail list again before closing.
									imageItems.clear();
									
									finish();
									
								} else if (message.obj.toString().equals("notComplete")) {
									// On failure the screen stays open with the goods index
									// unchanged.
									Toast toast = Toast.makeText(ActivityModifyGoods.this, "Error: Your item could not be uploaded", Toast.LENGTH_SHORT);
									toast.show();
								}
							}
						};

						// send the delete request to the server
						Thread thread = new Thread() {
							@Override
							public void run() {
								try {
									// The delete sends a form post whose only field is goods_idx.
									PostNet post = new PostNet();
									//Additional Part
									ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
									param.add(new BasicNameValuePair("goods_idx", mIdx));

									returnJson = post.postRun(deleteUrl, param);
									
									try {
										JSONObject jObj = new JSONObject(returnJson);
										JSONObject result = jObj.getJSONObject("result");
										if(result != null && result.getString("error").equals("0")){
											Message msg = handler.obtainMessage(1, "Complete");
											handler.sendMessage(msg);
										}else{
											Message msg = handler.obtainMessage(1, "notComplete");
											handler.sendMessage(msg);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										handler.sendMessage(handler.obtainMessage(1, "notComplete"));
									}
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendMessage(handler.obtainMessage(1, "notComplete"));
								}
							}
						};
						// The request runs on its own thread; the handler closes this screen once the
						// server has deleted the goods.
						thread.start();
						// The confirm dialog closes right away; the result arrives later through
						// the Handler.
						dialog.cancel();
					}
				})
				.setNegativeButton(getResources().getText(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	// Back 키 이벤트를 인식
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the same confirmation as the back button; every other key keeps
		// default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK: {
					cancelAlert();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Maps a media content Uri to its file path from the DATA column of the first row. A Uri
	 * without that column makes getColumnIndexOrThrow throw, and a null path is handled by the
	 * caller.
	 */
	public String getRealPathFromURI(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	// rotation angle as stored by the media provider
	private int GetRotateAngle(Uri imageUri){
		// Returns the ORIENTATION value in degrees, or 0 when the query yields no cursor.
		int degree = 0;
		String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION };
		Cursor cursor = getContentResolver().query(imageUri, columns, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			int orientationColumnIndex = cursor.getColumnIndex(columns[1]);
			degree = cursor.getInt(orientationColumnIndex);
			cursor.close();
		}
		return degree;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick changes nothing.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
				case TAKE_PICTURE_WITH_GALLERY: {
					Uri uri = data.getData();
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					
					// A sample size above 1 decodes a smaller bitmap than the file, keeping each
					// grid thumbnail small.
					bmOptions.inSampleSize = 7;
					String path = getRealPathFromURI(getApplicationContext(),uri);
					if (path == null) {
						mHelper.setText(R.string.error_msg_photo);
						mHelper.setViewResId(R.id.rl_scroll);
						mHelper.setStyle(Style.ALERT);
						mHelper.setAutoTouchCencle(true);
						mHelper.setDuration(2000);
						mHelper.show();
						return;
					}
					File f = new File(path);
					
					Bitmap bgBitmap = BitmapFactory.decodeFile(f.getAbsolutePath(),bmOptions);
					
					Matrix matrix = new Matrix();
					// The stored angle turns the bitmap upright; for example, 90 rotates it a
					// quarter turn clockwise.
					matrix.postRotate(GetRotateAngle(uri));
					
					try {
						if(bgBitmap != null){
							// Returns a rotated copy with filtering, so width and height trade
							// places for 90 and 270 degrees.
							bgBitmap = Bitmap.createBitmap(bgBitmap, 0, 0, bgBitmap.getWidth(), bgBitmap.getHeight(), matrix, true);
						}else{
							mHelper.setText(R.string.error_msg_photo);
							mHelper.setViewResId(R.id.rl_scroll);
							mHelper.setStyle(Style.ALERT);
							mHelper.setAutoTouchCencle(true);
							mHelper.setDuration(2000);
							mHelper.show();
						}
					} catch (Exception e) {
						
					}

					// The path and the thumbnail go in at the same index, keeping the two lists
					// aligned for removal and upload.
					fileNameList.add(new BasicNameValuePair("thumb[]", f.getAbsolutePath()));
					imageItems.add(new ImageItem(bgBitmap, ""));
					
					// This copy's views are new, so the category label is set again from the
					// static choice.
					if(categoryIdx != -1) {
						TextView textViewChildNames = (TextView) findViewById(R.id.tvDisplayCategory);
						textViewChildNames.setText(category[categoryIdx]);
					}
					ia = new NewItemGridViewAdapter(mContext, R.layout.grid_new_item_view, imageItems);
					gridView.setAdapter(ia);
					
					break;
				}
			}
		}
	}

	/**
	 * Category dialog adapter: each row uses check_alert_list_item, and CheckedTextView rows get
	 * the custom checkbox drawable as their check mark.
	 */
	private class CustomAdapter extends ArrayAdapter<String> {
		public CustomAdapter (Context context, String[] array) {
			super(context, R.layout.check_alert_list_item, array);
		}

		@Override
		public View getView (int pos, View convertView, ViewGroup parent) {
			View view = super.getView(pos, convertView, parent);

			if (view instanceof CheckedTextView) {
				CheckedTextView tv = (CheckedTextView) view;
				tv.setCheckMarkDrawable(R.drawable.default_checkbox);
			}

			return view;
		}
	}
	
}
