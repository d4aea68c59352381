/*
 * Builds a new marketplace listing from a title, description, price, contact, condition, one
 * category and any number of photos, then posts it to the server as a multipart request. The
 * camera and gallery buttons finish the current instance and start a new one. The new instance
 * carries the typed text as intent extras and the comeFrom mode, restores the text in onCreate,
 * and opens the picker. Photos survive the relaunch because the bitmap, file-path and grid-item
 * lists, the category index and the chosen flag are static. onActivityResult decodes and rotates
 * each photo and appends it to those lists. Category names arrive asynchronously through Volley,
 * and Save validates and uploads on a worker thread that reports back through a Handler on the UI
 * thread.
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
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

import my.first.marketplace.accountlib.DatabaseHandler;
import my.first.marketplace.app.MyVolley;
import my.first.marketplace.toolbox.MyProgressDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewItemActivity extends BaseActivity implements View.OnClickListener{
    private final String TAG = NewItemActivity.class.getSimpleName();
    Context mContext;
    GridView gridView;
    /**
     * Grid rows, one ImageItem per photo, labelled with the current category name. It is static,
     * so it outlives the instance that a camera or gallery relaunch finishes.
     */
    static ArrayList imageItems = new ArrayList();
    /**
     * Category names by picker position. Position i here matches position i in categoryList.
     */
    static String[] category;

    /**
     * Position of the chosen category in category and categoryList. It starts at 0 so that
     * category[categoryIdx] can label photos before anything is chosen; categoryChecked records
     * whether the user actually picked one.
     */
    static int categoryIdx=0;
    static boolean categoryChecked=false;
    NewItemGridViewAdapter ia;
    /**
     * Decoded photo bitmaps, kept at the same positions as fileNameList so that a grid click can
     * remove the same photo from both.
     */
    static LinkedList<Bitmap> list = null;
    /**
     * Upload parts, one "thumb[]" entry per photo whose value is the image's file path, passed to
     * PostMultipartNet on Save.
     */
    static ArrayList<NameValuePair> fileNameList =null;
    /**
     * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
     */
    private final static int TAKE_PICTURE_WITH_CAMERA = 21;
    private final static  int TAKE_PICTURE_WITH_GALLERY = 22;

    MyProgressDialog progressDialog;
    /**
     * Server reply to the upload. The worker thread writes it before sending "Complete", and the
     * Handler reads it to return it to the caller.
     */
    String returnJson="";
    String saveUrl="";

    ArrayList<CategoryEntry> categoryList=new ArrayList<CategoryEntry>();

    /**
     * Full path of the JPEG that the camera is asked to write. Despite the name, it is a file
     * path, not a directory. It is set in onCreate and read back in onActivityResult on the same
     * instance.
     */
    String SD_CARD_TEMP_DIR ="";
    /**
     * Extra set only by this activity's own relaunches, as "camera" or "gallery". A normal launch
     * leaves it null.
     */
    String comeFrom;

    /**
     * Apply a fade animation when starting another Activity
     */
    @Override
    public void startActivity(Intent intent) {
        // Every launch from here uses the fade transition, including the relaunch of this activity
        // by the camera and gallery buttons.
        super.startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Applies the same fade to launches that expect a result, such as the camera and gallery
     * pickers started from onCreate.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Reads the media-store orientation column of the first row for the URI and returns it. When
     * the query returns no rows, it returns -1. The cursor is closed in the finally block on both
     * paths.
     */
    public static int getOrientation(Context context, Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri,  new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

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
        // Dismisses an upload progress dialog that may still be showing, so it is not left
        // attached to a destroyed window.
        if (progressDialog!= null) progressDialog.dismiss();
        System.gc();
    }

    private void loadCategory() {
        // Fetches the category list with a GET request. The error listener is null, so a failed
        // request leaves categoryList empty, and the picker, which is trimmed to
        // categoryList.size(), then shows no rows.
        RequestQueue queue = MyVolley.getRequestQueue();

        JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.GET,
                getString(R.string.svr_domain_text)+"/rest/category.php",
                null,
                createMyReqSuccessListener(),
                null);

        queue.add(myReq);
    }

    private Response.Listener<JSONObject> createMyReqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                 try {
                 // Expects a body shaped like
                 // {"result":{"category":[{"category_idx":...,"category_name":...}, ...]}}. A
                 // missing key throws JSONException, which is caught below with no change to the
                 // lists after the point of failure.
                 JSONArray entries = response.getJSONObject("result").getJSONArray("category");
                 categoryList.clear();
                 // Replaces the 50-slot array that onCreate allocates. Until this response
                 // arrives, category holds only nulls and the picker shows no rows.
                 category = new String[entries.length()];
                 for (int i=0; i < entries.length(); i++ ) {
                     JSONObject entry = entries.getJSONObject(i) ;
                     // Filling categoryList and category at the same index i lets the picker
                     // position later select the matching category_idx for the upload.
                     categoryList.add( i, new CategoryEntry(entry.getString("category_idx") ,
                                                            entry.getString("category_name")));
                     category[i] = entry.getString("category_name");
                 }

                 } catch (JSONException e) {
                 }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Endpoint for the multipart upload, built from the same domain string resource as the
        // category request.
        saveUrl =  getString(R.string.svr_domain_text)+"/rest/?exe=proc&proc=GoodsRegister";

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.item_new_activity);
        mContext = this;

        category = new String[50];
        loadCategory();

        gridView = (GridView)findViewById(R.id.imageNewGrowDiary);
        // Read before the list reset below. A null value means a fresh launch from elsewhere,
        // which starts with empty photo lists and no category.
        comeFrom = getIntent().getStringExtra("comeFrom");
        // A relaunch by the camera or gallery button keeps the photos and category picked so far.
        if (comeFrom == null || list == null) {
            list = new LinkedList<Bitmap>();
            fileNameList = new ArrayList<>();
            categoryIdx = 0;
            categoryChecked = false;
        }

        // Camera mode. It restores the text fields from the extras, then asks the camera to write
        // a full-size JPEG to a new file named by the current milliseconds, such as <external
        // storage>/1700000000000.jpg.
        if(comeFrom != null && comeFrom.equals("camera")) {

            SD_CARD_TEMP_DIR = Environment.getExternalStorageDirectory() + File.separator + System.currentTimeMillis() + ".jpg";
            Intent takePictureFromCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            EditText editNameText=(EditText) findViewById(R.id.textNewItemName);
            EditText editText=(EditText) findViewById(R.id.textNewItemContent);
            EditText textItemPrice=(EditText) findViewById(R.id.textItemPrice);
            EditText textItemContact=(EditText) findViewById(R.id.textItemContact);
            EditText textItemCondition=(EditText) findViewById(R.id.textItemCondition);

            // Each field falls back to an empty string when its extra is absent.
            editNameText.setText(getIntent().getStringExtra("itemName")==null ? "" : getIntent().getStringExtra("itemName"));
            editText.setText(getIntent().getStringExtra("itemContent")==null ? "" : getIntent().getStringExtra("itemContent"));
            textItemPrice.setText(getIntent().getStringExtra("itemPrice") == null ? "" : getIntent().getStringExtra("itemPrice"));
            textItemContact.setText(getIntent().getStringExtra("itemContact") == null ? "" : getIntent().getStringExtra("itemContact"));
            textItemCondition.setText(getIntent().getStringExtra("itemCondition") == null ? "" : getIntent().getStringExtra("itemCondition"));
            // With EXTRA_OUTPUT set, the camera writes the image to that file. onActivityResult
            // then decodes it from SD_CARD_TEMP_DIR rather than from the returned intent.
            takePictureFromCameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SD_CARD_TEMP_DIR)));
            startActivityForResult(takePictureFromCameraIntent, TAKE_PICTURE_WITH_CAMERA);

        } else if(comeFrom != null && comeFrom.equals("gallery")) {

            // Gallery mode. It restores the same five fields, then starts an ACTION_PICK over
            // external images. The chosen content URI comes back in data.getData().
            Intent i = new Intent(android.content.Intent.ACTION_PICK);
            EditText editText=(EditText) findViewById(R.id.textNewItemContent);
            EditText editNameText=(EditText) findViewById(R.id.textNewItemName);
            EditText textItemPrice=(EditText) findViewById(R.id.textItemPrice);
            EditText textItemContact=(EditText) findViewById(R.id.textItemContact);
            EditText textItemCondition=(EditText) findViewById(R.id.textItemCondition);

            editNameText.setText(getIntent().getStringExtra("itemName")==null ? "" : getIntent().getStringExtra("itemName"));
            editText.setText(getIntent().getStringExtra("itemContent")==null ? "" : getIntent().getStringExtra("itemContent"));
            textItemPrice.setText(getIntent().getStringExtra("itemPrice") == null ? "" : getIntent().getStringExtra("itemPrice"));
            textItemContact.setText(getIntent().getStringExtra("itemContact") == null ? "" : getIntent().getStringExtra("itemContact"));
            textItemCondition.setText(getIntent().getStringExtra("itemCondition") == null ? "" : getIntent().getStringExtra("itemCondition"));

            i.setType("vnd.android.cursor.dir/image"); // query image only..
            i.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            startActivityForResult(i,TAKE_PICTURE_WITH_GALLERY);
        }

        // The five buttons share this activity's onClick, which switches on the view id.
        findViewById(R.id.item_new_btn1).setOnClickListener(this);
        findViewById(R.id.item_new_btn2).setOnClickListener(this);
        findViewById(R.id.btn_item_category).setOnClickListener(this);
        findViewById(R.id.buttonBack).setOnClickListener(this);
        findViewById(R.id.buttonSave).setOnClickListener(this);

        // 이미지 이벤트 핸들러
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                Toast toast = Toast.makeText(mContext,
                        "Photo Deleted", Toast.LENGTH_SHORT);
                toast.show();
                // Removes the photo at the tapped position from the bitmap list, the upload list
                // and the grid list together, so a later Save does not upload a deleted photo.
                list.remove(position);
                fileNameList.remove(position);
                imageItems.remove(position);

                // A new adapter over the shortened imageItems makes the grid redraw without the
                // removed cell.
                ia = new NewItemGridViewAdapter(mContext, R.layout.grid_new_item_view, imageItems);
                gridView.setAdapter(ia);
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId() ) {
            // Camera button. It finishes this instance and starts a fresh one in camera mode,
            // passing the five text fields as extras. The photos and category carry over through
            // the static fields, because onCreate keeps them when comeFrom is set.
            case R.id.item_new_btn1:
                finish();
                Intent i = new Intent(this, NewItemActivity.class);
                i.putExtra("comeFrom","camera");

                EditText textNewItemName = (EditText)findViewById(R.id.textNewItemName);
                EditText editText=(EditText) findViewById(R.id.textNewItemContent);
                EditText textItemPrice=(EditText) findViewById(R.id.textItemPrice);
                EditText textItemContact=(EditText) findViewById(R.id.textItemContact);
                EditText textItemCondition=(EditText) findViewById(R.id.textItemCondition);

                String newItemName = textNewItemName.getText().toString();
                String itemContent = editText.getText().toString();
                String itemPrice = textItemPrice.getText().toString();
                String itemContact = textItemContact.getText().toString();
                String itemCondition = textItemCondition.getText().toString();

                i.putExtra("itemName", newItemName);
                i.putExtra("itemContent", itemContent);
                i.putExtra("itemPrice", itemPrice);
                i.putExtra("itemContact", itemContact);
                i.putExtra("itemCondition", itemCondition);
                startActivity(i);

                break;

            // Gallery button. It does the same as the camera button, but in gallery mode.
            case R.id.item_new_btn2:
                finish();
                Intent i2 = new Intent(this, NewItemActivity.class);
                EditText textNewItemName2 = (EditText)findViewById(R.id.textNewItemName);
                EditText editText2=(EditText) findViewById(R.id.textNewItemContent);
                EditText textItemPrice2=(EditText) findViewById(R.id.textItemPrice);
                EditText textItemContact2=(EditText) findViewById(R.id.textItemContact);
                EditText textItemCondition2=(EditText) findViewById(R.id.textItemCondition);

                String newItemName2 = textNewItemName2.getText().toString();
                String itemContent2 = editText2.getText().toString();
                String itemPrice2 = textItemPrice2.getText().toString();
                String itemContact2 = textItemContact2.getText().toString();
                String itemCondition2 = textItemCondition2.getText().toString();

                i2.putExtra("itemName", newItemName2);
                i2.putExtra("itemContent", itemContent2);
                i2.putExtra("itemPrice", itemPrice2);
                i2.putExtra("itemContact", itemContact2);
                i2.putExtra("itemCondition", itemCondition2);

                i2.putExtra("comeFrom","gallery");
                startActivity(i2);
                break;

            case R.id.btn_item_category :
                showDialog();
                break;

            case R.id.buttonBack :
                cancelAlert();
                break;
            case R.id.buttonSave:
                // Shown before the worker thread starts. The Handler hides and dismisses it for
                // every outcome, including validation failures.
                progressDialog = MyProgressDialog.show(mContext, "", "", true, true, null);

                // Created here on the UI thread, so it runs handleMessage on that thread. The
                // worker thread below can only report results through it. Each message's obj is
                // one status string.
                final Handler handler = new Handler() {
                    public void handleMessage(Message message) {

                        if (progressDialog != null) {
                            progressDialog.hide();
                            progressDialog.dismiss();
                        }
                        // Only "Complete" finishes the activity. Every other status leaves the
                        // form as it is so the user can correct it and press Save again.
                        if (message.obj.toString().equals("Complete")) {
                            Toast toast = Toast.makeText(NewItemActivity.this, "Your item is successfully uploaded", Toast.LENGTH_SHORT);
                            toast.show();
                            Intent intent = new Intent();
                            intent.putExtra("returnJson", returnJson);
                            // Hands the server reply back to the launching activity with result
                            // code 1200 and clears the grid items before finishing.
                            setResult(1200, intent);
                            imageItems.clear();
                            finish();
                        } else if (message.obj.toString().equals("notComplete")) {
                            Toast toast = Toast.makeText(NewItemActivity.this, "입력이 실패하였습니다.", Toast.LENGTH_SHORT);
                            toast.show();
                        } else if (message.obj.toString().equals("noDescription")) {
                            Toast toast = Toast.makeText(NewItemActivity.this, "Description is required", Toast.LENGTH_SHORT);
                            toast.show();
                        } else if (message.obj.toString().equals("notSelectedCategory")) {
                            notSelectedItemAlert();
                        } else if (message.obj.toString().equals("noTitle")) {
                            Toast toast = Toast.makeText(NewItemActivity.this, "Title is required", Toast.LENGTH_SHORT);
                            toast.show();
                        } else if (message.obj.toString().equals("noContactNumber")) {
                            Toast toast = Toast.makeText(NewItemActivity.this, "Phone number is required", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                };


                // Runs validation and the blocking network upload off the UI thread. Each path
                // ends by sending exactly one status message to the Handler.
                new Thread(){
                    public void run(){


                        try {

                            EditText textNewItemName = (EditText)findViewById(R.id.textNewItemName);
                            EditText editText=(EditText) findViewById(R.id.textNewItemContent);
                            EditText textItemPrice=(EditText) findViewById(R.id.textItemPrice);
                            EditText textItemContact=(EditText) findViewById(R.id.textItemContact);
                            EditText textItemCondition=(EditText) findViewById(R.id.textItemCondition);

                            String eNewItemName = textNewItemName.getText().toString();
                            String eText = editText.getText().toString();
                            String eItemPrice = textItemPrice.getText().toString();
                            String eItemContact = textItemContact.getText().toString();
                            String eItemCondition = textItemCondition.getText().toString();

                            // Reads the stored user details. Their "email" value is sent with the
                            // listing.
                            DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                            HashMap<String, String> user = new HashMap<String, String>();
                            user = db.getUserDetails();
                            // Checks run in the order title, contact, description, then category.
                            // Only the first failure is reported; for example, an empty title and
                            // an empty contact produce only "noTitle".
                            if(eNewItemName==null || eNewItemName.equals("")) {
                                Message msg = handler.obtainMessage(1, "noTitle");

                                handler.sendMessage(msg);

                            }else if (eItemContact==null || eItemContact.equals("")) {
                                Message msg = handler.obtainMessage(1, "noContactNumber");

                                handler.sendMessage(msg);

                            }else if(eText==null || eText.equals("")) {
                                Message msg = handler.obtainMessage(1, "noDescription");

                                handler.sendMessage(msg);
                            }
                            else {
                                PostMultipartNet post = new PostMultipartNet();
                                ArrayList<NameValuePair> param =
                                        new ArrayList<>();
                                param.add(new BasicNameValuePair("goods_name", eNewItemName));
                                param.add(new BasicNameValuePair("goods_desc",eText));
                                param.add(new BasicNameValuePair("goods_price", eItemPrice));
                                param.add(new BasicNameValuePair("goods_contact", eItemContact));
                                param.add(new BasicNameValuePair("goods_condition", eItemCondition));
                                param.add(new BasicNameValuePair("email",user.get("email")));
                                Log.d("Category Selected: ", category[categoryIdx]);
                                // Fails only when the user never picked a category in this flow,
                                // even though categoryIdx defaults to 0. The reply opens the
                                // category picker again through notSelectedItemAlert.
                                if(categoryChecked==false) {
                                    Message msg = handler.obtainMessage(1, "notSelectedCategory");

                                    handler.sendMessage(msg);
                                }else{
                                    // The picker position maps straight to categoryList. The
                                    // server receives the category_idx string, not the displayed
                                    // name.
                                    CategoryEntry entry = categoryList.get(categoryIdx);
                                    param.add(new BasicNameValuePair("goods_category", entry.category_idx));
                                    // Blocks until the server answers. The response text is stored
                                    // in returnJson so the Handler can return it on success.
                                    returnJson = post.postRun(saveUrl, param, fileNameList);
                                    try {
                                        JSONObject jObj = new JSONObject(returnJson);
                                        JSONObject result = jObj.getJSONObject("result");
                                        // The server reports success as result.error equal to the
                                        // string "0". Any other value, or no JSON at all, shows the
                                        // failure toast.
                                        if (result != null && result.getString("error").equals("0")) {
                                            Message msg = handler.obtainMessage(1, "Complete");

                                            handler.sendMessage(msg);
                                        } else {
                                            Message msg = handler.obtainMessage(1, "notComplete");

                                            handler.sendMessage(msg);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // A reply that is not valid JSON, or has no "result"
                                        // object, is reported as a failed upload.
                                        handler.sendMessage(handler.obtainMessage(1, "notComplete"));
                                    }
                                }
                            }

                        }catch (Exception e) {
                            // Any other exception in the thread, such as a network failure, also
                            // ends in "notComplete", so the progress dialog is always dismissed.
                            e.printStackTrace();
                            handler.sendMessage(handler.obtainMessage(1, "notComplete"));
                        }
                    }
                }.start();

                break;
        }
    }

    /**
     * Picker rows use the check_alert_list_item layout. When a row view is a CheckedTextView, its
     * check mark is replaced with the default_checkbox drawable.
     */
    private class CustomAdapter extends ArrayAdapter<String> {
        public CustomAdapter(Context context, String[] array) {
            super(context, R.layout.check_alert_list_item,array);
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View view = super.getView(position, convertView, parent);

            if( view instanceof CheckedTextView ) {
                ((CheckedTextView) view).setCheckMarkDrawable(R.drawable.default_checkbox );
            }
            return view;
        }
    }

    public void showDialog(){
        // Trims the category array to the number of loaded entries. With 8 categories loaded, the
        // 50-slot array shows 8 rows; before the response arrives, it shows none. The positive
        // button has no listener, so it only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setAdapter(new CustomAdapter(this,  Arrays.copyOf(category, categoryList.size())), null)
                .setPositiveButton(getString(R.string.confirm), null)
                .create();
// 다이얼로그를 표시하기 전에 아래를 추가한다.
        dialog.setCancelable(false);
        // Single-choice mode keeps one row checked. Setting the click listener directly on the
        // list view, rather than through setAdapter, lets a row click select without closing the
        // dialog.
        dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Records the pick and shows its name in the category label.
                categoryIdx = i;
                categoryChecked=true;
                TextView textViewChildNames = (TextView) findViewById(R.id.tvDisplayCategory);
                textViewChildNames.setText(category[categoryIdx]);

                // Rebuilds every grid item from the bitmap list so that existing photos take the
                // new category name. The temporary empty adapter clears the grid before the
                // refilled list is attached.
                if (list != null && list.size() > 0) {
                    imageItems.clear();
                    ia = new NewItemGridViewAdapter(mContext, R.layout.grid_new_item_view, new ArrayList());
                    gridView.setAdapter(ia);
                    for(int j=0;j<list.size();j++){
                        imageItems.add(new ImageItem(list.get(j), category[categoryIdx], ""));
                    }
                    ia = new NewItemGridViewAdapter(mContext, R.layout.grid_new_item_view, imageItems);
                    gridView.setAdapter(ia);
                    gridView.invalidate();
                }
            }
        });

        dialog.show();

    }

    /**
     * Shown when Save runs without a chosen category. Its only button reopens the category picker.
     */
    public  void notSelectedItemAlert(){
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
     * Asks before discarding the listing. The back button and the hardware Back key both lead
     * here.
     */
    public  void cancelAlert(){
        /* 뒤로가기 */
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(getResources().getText(R.string.delete_confirm))
                .setCancelable(false)
                .setPositiveButton(getResources().getText(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Clears the static photo lists so that the next fresh launch does not
                        // show these photos.
                        list.clear();
                        fileNameList.clear();
                        imageItems.clear();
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

    public boolean onKeyDown(int keyCode, KeyEvent event)  {

        boolean bRet = false;

        // Intercepts Back on key-down to show the discard prompt. Returning true consumes the key,
        // so the activity does not close on its own.
        if ((event.getAction()==KeyEvent.ACTION_DOWN) && (keyCode==KeyEvent.KEYCODE_BACK))  {
            cancelAlert();
            bRet = true;
        } else {
            bRet = super.onKeyDown(keyCode, event);
        }

        return bRet;
    }

    /**
     * Resolves a content URI to a file path by reading the DATA column of the first row.
     * getColumnIndexOrThrow throws when the column is absent, and the finally block still closes
     * the cursor.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**-------------------------------------------------------------
     * # name : GetRotateAngle()
     * # function : 이미지의 회전 각도 가져오기
     * #
     * # argument : imageUri : 이미지 URI
     * #
     * # return : 회전된 각도 값을 리턴한다
     * #-------------------------------------------------------------*/
    private int GetRotateAngle( Uri imageUri ) {

        // Queries the same URI for the DATA and ORIENTATION columns and returns the first row's
        // orientation in degrees. It returns 0 when the query gives no cursor.
        String[] filePathColumn = { MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION };
        Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);

        int rotationAngle = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            int orientationColumnIndex = cursor.getColumnIndex( filePathColumn[1]);
            rotationAngle = cursor.getInt(orientationColumnIndex);
            cursor.close();
        }
        return rotationAngle;
    }

    /**-------------------------------------------------------------
     * # name : onActivityResult()
     * # function : 인텐트 실행 후 결과의 값을 받아서 처리한다
     * #
     * # argument : requestCode : 인텐트 시 설정한 리퀘스트 코드
     * #            resultCode : 액티비티 실행 결과의 종료 코드
     * #            data : 리턴되어 온 값
     * #
     * # return : void
     * #-------------------------------------------------------------*/
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery pick adds nothing to the lists.
        if(resultCode != RESULT_CANCELED)
        {
            // Both branches decode, rotate and append one photo to list, fileNameList and
            // imageItems, then rebuild the grid. Only the source of the file and of the rotation
            // angle differs between them.
            if (requestCode == TAKE_PICTURE_WITH_GALLERY) // 갤러리 인텐츠 실행
            {
                Uri uri = data.getData();
                // 선택한 이미지의 URI

                // 비트맵 팩토리 옵션 생성
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // Asks the decoder to subsample by 7. The decoder rounds this down to a power of
                // two, so a 4000x3000 photo decodes to about 1000x750, which keeps bitmap memory
                // small.
                bmOptions.inSampleSize = 7;
                Bitmap bgBitmap = null;

                // 미디어 스토어에서 이미지 데이터 가져오기
                String path = getRealPathFromURI(getApplicationContext(),uri);
                // A pick that has no file path in the media store stops here with an error toast.
                // Nothing is added to the lists.
                if (path == null) {
                    Toast.makeText( this, R.string.error_msg_photo, Toast.LENGTH_LONG ).show();
                    return;
                }
                File f = new File(path);
                bgBitmap = BitmapFactory.decodeFile(f.getAbsolutePath(),bmOptions);


                // 이미지의 회전 각도를 가져온다
                Matrix matrix = new Matrix();
                // Gallery images take their rotation from the media-store orientation column of
                // the picked URI.
                int rotateAngle = GetRotateAngle( uri );
                // 이미지 회전
                matrix.postRotate(rotateAngle);

                try {
                    // 이미지의 회전값 정보대로 이미지를 회전시킨다
                    if (bgBitmap != null) {
                        // Produces a rotated copy. At 90 degrees, a 1000x750 bitmap becomes
                        // 750x1000; at 0 degrees, the same dimensions come back.
                        bgBitmap = Bitmap.createBitmap(bgBitmap, 0, 0, bgBitmap.getWidth(), bgBitmap.getHeight(), matrix, true);
                    } else {
                        // 오류 표시
                        Toast toast = Toast.makeText( this, R.string.error_msg_photo, Toast.LENGTH_LONG );
                        toast.show();
                    }
                } catch( Exception e ) { }
                // Appends at the end of all three lists, so the new photo gets the same index in
                // each. That matching index is what the grid click relies on to delete it.
                list.add(list.size(),bgBitmap);
                fileNameList.add(new BasicNameValuePair("thumb[]", f.getAbsolutePath()));
                // Labels the new photo with the category at categoryIdx, which is position 0 until
                // the user picks one.
                imageItems.add(new ImageItem(bgBitmap,category[categoryIdx], ""));

                TextView textViewChildNames = (TextView) findViewById(R.id.tvDisplayCategory);
                textViewChildNames.setText(category[categoryIdx]);

                ia = new NewItemGridViewAdapter(mContext, R.layout.grid_new_item_view, imageItems);

                gridView.setAdapter(ia);

            }
            else if (requestCode == TAKE_PICTURE_WITH_CAMERA)         // 카메라 인텐츠 실행
            {
                // 비트맵 팩토리 옵션 생성
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // Same subsampling as the gallery branch, applied to the full-size file the camera
                // wrote to SD_CARD_TEMP_DIR.
                bmOptions.inSampleSize = 7;

                // 임시 카메라 이미지 저장 경로 URI 가져오기
                File f = new File(SD_CARD_TEMP_DIR);
                Bitmap bgBitmap = BitmapFactory.decodeFile( f.getAbsolutePath(), bmOptions );

                // 회전정보값을 파일의 EXIF 정보에서 가져온다
                int rotateAngle = 0;
                try {
                    ExifInterface exif = new ExifInterface( f.getAbsolutePath() );

                    // The camera result is a plain file, so its rotation is read from the EXIF
                    // header. A missing tag defaults to 1 (normal), and any value other than the
                    // three rotate codes, such as a flip, leaves the angle at 0.
                    int orientation =  exif.getAttributeInt( ExifInterface.TAG_ORIENTATION, 1 );
                    switch ( orientation ) {
                        case ExifInterface.ORIENTATION_ROTATE_90 : rotateAngle = 90; break ;
                        case ExifInterface.ORIENTATION_ROTATE_180 : rotateAngle = 180; break ;
                        case ExifInterface.ORIENTATION_ROTATE_270 : rotateAngle = 270; break ;
                    }
                    Log.d("rotate", "EXIF info for file " + f.getAbsolutePath() + ": " + rotateAngle);
                } catch (IOException e) {
                    Log.d("rotate", "Could not get EXIF info for file " + f.getAbsolutePath() + ": " + e);
                }

                Matrix matrix = new Matrix();
                matrix.postRotate( rotateAngle );

                try {
                    // 이미지의 회전값 정보대로 이미지를 회전시킨다
                    if (bgBitmap != null) {
                        // Rotates the decoded bitmap by the EXIF angle. For example,
                        // ORIENTATION_ROTATE_90 turns a 1000x750 landscape decode into a 750x1000
                        // portrait one.
                        bgBitmap = Bitmap.createBitmap(bgBitmap, 0, 0, bgBitmap.getWidth(), bgBitmap.getHeight(), matrix, true);
                    } else {
                        // 오류 표시
                        Toast toast = Toast.makeText( this, R.string.error_msg_photo, Toast.LENGTH_LONG );
                        toast.show();
                    }
                } catch( Exception e ) { }

                // Appends in the same order as the gallery branch, keeping the three lists at
                // matching positions, and then redraws the grid.
                list.add(list.size(),bgBitmap);
                fileNameList.add(new BasicNameValuePair("thumb[]", f.getAbsolutePath()));
                imageItems.add(new ImageItem(bgBitmap,category[categoryIdx], ""));
                TextView textViewChildNames = (TextView) findViewById(R.id.tvDisplayCategory);
                textViewChildNames.setText(category[categoryIdx]);
                ia = new NewItemGridViewAdapter(mContext, R.layout.grid_new_item_view, imageItems);
                gridView.setAdapter(ia);
            }

        }
    }


}
