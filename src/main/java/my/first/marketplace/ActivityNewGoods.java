/*
 * A form screen for posting a new goods listing. On creation it fetches the category list with a
 * Volley GET request. The user picks a category in a single-choice dialog and adds photos from the
 * gallery. Each photo is added by finishing this screen and relaunching it with the typed text in
 * extras and comeFrom "gallery". The relaunched instance opens the picker right away, and the
 * static photo lists and category state carry over because they are static. Posting validates the
 * fields on a worker thread, sends a multipart request, and lets a main-thread Handler report the
 * outcome, return result code 1200 and reset the static state.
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
 * Holds per-item state in static fields so that it survives the finish-and-restart cycle used to
 * add photos; both the cancel confirmation and a successful post reset those fields.
 */
public class ActivityNewGoods extends BaseActivity implements View.OnClickListener {
    private final String TAG = ActivityNewGoods.class.getSimpleName();
    Context mContext;
    NewItemGridViewAdapter ia;
    GridView gridView;
    MyProgressDialog progressDialog;
    /**
     * Request code for the gallery pick; onActivityResult acts only on this value.
     */
    private static final int TAKE_PICTURE_WITH_GALLERY = 22;

    /**
     * Raw server response to the post, written on the worker thread and read by the Handler, which
     * returns it to the caller as the "returnJson" extra.
     */
    String returnJson = "";
    String saveUrl = "";

    /**
     * Category names shown in the dialog, kept index-for-index with categoryList, so a dialog
     * position selects the same entry in both.
     */
    static String[] category;
    ArrayList<CategoryEntry> categoryList = new ArrayList<>();



    /**
     * File paths of the chosen photos, each under the part name "thumb[]". The list is parallel to
     * imageItems, so both must be changed at the same position together.
     */
    static ArrayList<NameValuePair> fileNameList = new ArrayList<>();
    String comeFrom;
    /**
     * Bitmaps shown in the grid, one per entry of fileNameList and in the same order.
     */
    static ArrayList imageItems = new ArrayList();
    /**
     * Dialog position of the chosen category, or -1 while none is chosen; it indexes both category
     * and categoryList.
     */
    static int categoryIdx = -1;
    /**
     * Set only when a row in the category dialog is tapped; the post validation checks it.
     */
    static boolean categoryChecked = false;
    static boolean imageChecked = false;

    String noImageUrl = "";

    /**
     * Overridden so that every launch from this screen uses the fade animations, including the
     * relaunch of this screen for the gallery.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }



    /**
     * Reads the ORIENTATION column from the first row of the media query. It returns -1 when the
     * cursor has no rows, and the finally block closes the cursor on both paths.
     */
    public static int getOrientation(Context context, Uri photoUri) {
    /* it's on the external media. */
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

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
        // Dismisses the progress dialog if a post was started, so it is not left showing after the
        // screen is destroyed.
        if(progressDialog != null) {
            progressDialog.dismiss();
        }

        System.gc();
    }

    //load category from server
    private void loadCategory() {
        // Sends a GET to the server's category endpoint. No error listener is given, so on failure
        // categoryList stays empty and the dialog lists nothing.
        RequestQueue queue = MyVolley.getRequestQueue();

        JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.GET,
                getString(R.string.svr_domain_text) + "/rest/category.php",

                null,
                createMyReqSuccessListener(),
                null)

        ;
        // Add JsonObjectRequest to the RequestQueue
        queue.add(myReq);
    }

    /**
     * Expects {"result":{"category":[{"category_idx":..,"category_name":..},..]}}. For three
     * entries, category becomes a new array of length 3 and categoryList gets three CategoryEntry
     * objects at the same indexes. A JSONException is swallowed, which keeps whatever rows were
     * filled before the failing one.
     */
    private Response.Listener<JSONObject> createMyReqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject result = response.getJSONObject("result");
                    JSONArray jArr = result.getJSONArray("category");

                    // Cleared first so that a repeated load does not append duplicates; after the
                    // clear, add(i, ..) is a plain append.
                    categoryList.clear();
                    category = new String[jArr.length()];                   //category : array for view

                    JSONObject jObj;
                    for(int i = 0; i < jArr.length(); i++) {
                        jObj = jArr.getJSONObject(i);

                        categoryList.add(i, new CategoryEntry(jObj.getString("category_idx"), jObj.getString("category_name")));
                        category[i] = jObj.getString("category_name");
                    }

                } catch (JSONException e) {
                }
            }
        };
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_new_goods);

        mHelper = new CroutonHelper(ActivityNewGoods.this);

        // Endpoint that the post thread sends the multipart form to.
        saveUrl = getString(R.string.svr_domain_text) + "/rest/?exe=proc&proc=GoodsRegister";
        noImageUrl = getString(R.string.svr_domain_text) + "/image_for_default/no_image.png";
        mContext = this;
        // Placeholder until the category response arrives; the listener replaces it with one sized
        // to the server list. showDialog lists only the categories loaded so far.
        category = new String[50];
        loadCategory();

        gridView = (GridView) findViewById(R.id.imageNewGrowDiary);

        // A "gallery" value marks an instance started by the photo button. Its text fields are
        // restored from the extras, and the image picker is opened at once.
        comeFrom = getIntent().getStringExtra("comeFrom");
        if (comeFrom != null && comeFrom.equals("gallery")) {
            Intent i = new Intent(Intent.ACTION_PICK);
            EditText editText = (EditText) findViewById(R.id.textNewItemContent);
            EditText editNameText = (EditText) findViewById(R.id.textNewItemName);
            EditText textItemPrice = (EditText) findViewById(R.id.textItemPrice);
            EditText textItemContact = (EditText) findViewById(R.id.textItemContact);
            EditText textItemCondition = (EditText) findViewById(R.id.textItemCondition);

            // A missing extra becomes empty text, not null.
            editNameText.setText(getIntent().getStringExtra("itemName") == null ? "" : getIntent().getStringExtra("itemName"));
            editText.setText(getIntent().getStringExtra("itemContent") == null ? "" : getIntent().getStringExtra("itemContent"));
            textItemPrice.setText(getIntent().getStringExtra("itemPrice") == null ? "" : getIntent().getStringExtra("itemPrice"));
            textItemContact.setText(getIntent().getStringExtra("itemContact") == null ? "" : getIntent().getStringExtra("itemContact"));
            textItemCondition.setText(getIntent().getStringExtra("itemCondition") == null ? "" : getIntent().getStringExtra("itemCondition"));
            // The pick targets the external image provider; the chosen URI comes back to
            // onActivityResult under TAKE_PICTURE_WITH_GALLERY.
            i.setType("vnd.android.cursor.dir/image");
            i.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            startActivityForResult(i, TAKE_PICTURE_WITH_GALLERY);
        }

        findViewById(R.id.btn_upload_photo).setOnClickListener(this);
        findViewById(R.id.btn_item_category).setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btn_post).setOnClickListener(this);

        // Tapping a grid cell deletes that photo. The same position is removed from both parallel
        // lists, and then the grid adapter is rebuilt from imageItems.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                //delete a photo from list
                mHelper.setText("Photo Deleted");
                mHelper.setViewResId(R.id.rl_scroll);
                mHelper.setStyle(Style.CONFIRM);
                mHelper.setAutoTouchCencle(true);
                mHelper.setDuration(1000);
                mHelper.show();

                fileNameList.remove(position);
                imageItems.remove(position);
                ia = new NewItemGridViewAdapter(mContext, R.layout.grid_new_item_view, imageItems);
                gridView.setAdapter(ia);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_upload_photo) {
                // Finishes this instance and starts a fresh one carrying the typed text. Photos
                // and category carry over through the static fields, and the new instance's
                // onCreate opens the gallery.
                finish();
                Intent i = new Intent(this, ActivityNewGoods.class);

                EditText textNewItemName = (EditText) findViewById(R.id.textNewItemName);
                EditText editText = (EditText) findViewById(R.id.textNewItemContent);
                EditText textItemPrice = (EditText) findViewById(R.id.textItemPrice);
                EditText textItemContact = (EditText) findViewById(R.id.textItemContact);
                EditText textItemCondition = (EditText) findViewById(R.id.textItemCondition);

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
                i.putExtra("comeFrom", "gallery");
                startActivity(i);

        } else if (id == R.id.btn_item_category) {

                showDialog();

        } else if (id == R.id.btnBack) {
                cancelAlert();

        } else if (id == R.id.btn_post) {

                // Shown before the worker starts; the Handler dismisses it when any status message
                // arrives.
                progressDialog = MyProgressDialog.show(mContext, "", "", true, true, null);
                //handler for progress dialog
                final Handler handler = new Handler() {
                    public void handleMessage(Message msg) {
                        if (progressDialog != null) {
                            progressDialog.hide();
                            progressDialog.dismiss();
                        }
                        // On success it returns code 1200 with the response JSON and clears all
                        // static state, so the next form starts empty.
                        if (msg.obj.toString().equals("Complete")) {
                            Toast toast = Toast.makeText(ActivityNewGoods.this, "Your item is successfully uploaded", Toast.LENGTH_SHORT);
                            toast.show();

                            Intent intent = new Intent();
                            intent.putExtra("returnJson", returnJson);
                            setResult(1200, intent);

                            //initialize
                            fileNameList.clear();
                            imageItems.clear();
                            categoryChecked = false;
                            imageChecked = false;
                            categoryIdx = -1;

                            finish();
                        }
                        else {
                            // Each validation key picks its own message text. A missing category
                            // also opens an alert whose confirm button leads back to the category
                            // dialog.
                            if(msg.obj.toString().equals("notComplete")) {
                                mHelper.setText("Upload Error!");
                            }
                            else if(msg.obj.toString().equals("noDescription")) {
                                mHelper.setText("Description is required");
                            }
                            else if(msg.obj.toString().equals("notSelectedCategory")) {
                                mHelper.setText("Category section is required");
                                notSelectedItemAlert();
                            }
                            else if(msg.obj.toString().equals("noTitle")) {
                                mHelper.setText("Title is required");
                            }
                            else if(msg.obj.toString().equals("noContactNumber")) {
                                mHelper.setText("Phone number is required");
                            }
                            else if(msg.obj.toString().equals("noImage")) {
                                mHelper.setText("At least, One image is required to post");
                            }
                        }

                        // These lines run for every message, including "Complete" after finish()
                        // has been called, and show the text set above in alert style for two
                        // seconds.
                        mHelper.setViewResId(R.id.rl_scroll);
                        mHelper.setStyle(Style.ALERT);
                        mHelper.setAutoTouchCencle(true);
                        mHelper.setDuration(2000);
                        mHelper.show();

                    }
                };

                // The checks run in a fixed order: title, category, contact, description, then at
                // least one photo. The first check that fails sends one message, and nothing is
                // posted. Price and condition are never checked and may be sent empty.
                new Thread() {
                    public void run() {
                        try {
                            EditText textNewItemName = (EditText) findViewById(R.id.textNewItemName);
                            EditText editText = (EditText) findViewById(R.id.textNewItemContent);
                            EditText textItemPrice = (EditText) findViewById(R.id.textItemPrice);
                            EditText textItemContact = (EditText) findViewById(R.id.textItemContact);
                            EditText textItemCondition = (EditText) findViewById(R.id.textItemCondition);

                            String eNewItemName = textNewItemName.getText().toString();
                            String eText = editText.getText().toString();
                            String eItemPrice = textItemPrice.getText().toString();
                            String eItemContact = textItemContact.getText().toString();
                            String eItemCondition = textItemCondition.getText().toString();
                            // Supplies the stored user details; only the email is sent with the
                            // post.
                            DatabaseHandler db = new DatabaseHandler(getApplicationContext());  //user data
                            HashMap<String, String> user = new HashMap<>();
                            user = db.getUserDetails();

                            if(eNewItemName == null || eNewItemName.equals("")) {
                                Message msg  = handler.obtainMessage(1, "noTitle");
                                handler.sendMessage(msg);
                            }
                            else {
                                if(categoryChecked == false) {
                                    Message msg  = handler.obtainMessage(1, "notSelectedCategory");
                                    handler.sendMessage(msg);
                                }
                                else {
                                     if(eItemContact == null || eItemContact.equals("")) {
                                        Message msg  = handler.obtainMessage(1, "noContactNumber");
                                        handler.sendMessage(msg);
                                    }
                                    else {
                                        if (eText == null || eText.equals("")) {
                                            Message msg  = handler.obtainMessage(1, "noDescription");
                                            handler.sendMessage(msg);
                                        }
                                        else {

                                            if(fileNameList.size() == 0) {
                                                Message msg  = handler.obtainMessage(1, "noImage");
                                                handler.sendMessage(msg);
                                            }
                                            else {                                                                  //모든 validation 통과한 경우

                                                // Posts the text fields as form parameters and every
                                                // fileNameList path as a file part, and returns the
                                                // response body.
                                                PostMultipartNet post = new PostMultipartNet();
                                                ArrayList<NameValuePair> param = new ArrayList<>();

                                                param.add(new BasicNameValuePair("goods_name", eNewItemName));
                                                param.add(new BasicNameValuePair("goods_desc", eText));
                                                param.add(new BasicNameValuePair("goods_price", eItemPrice));
                                                param.add(new BasicNameValuePair("goods_contact", eItemContact));
                                                param.add(new BasicNameValuePair("goods_condition", eItemCondition));
                                                param.add(new BasicNameValuePair("email", user.get("email")));
                                                // Turns the dialog position into the server's
                                                // category id; for example, position 2 sends
                                                // categoryList.get(2).category_idx.
                                                param.add(new BasicNameValuePair("goods_category", categoryList.get(categoryIdx).category_idx));
                                                returnJson = post.postRun(saveUrl, param, fileNameList);

                                                JSONObject jObj = null;
                                                try {
                                                    jObj = new JSONObject(returnJson);
                                                    JSONObject result = jObj.getJSONObject("result");
                                                    // Success only when result.error is the string "0";
                                                    // any other value, or a body that is not valid JSON,
                                                    // reports "notComplete".
                                                    if (result != null && result.getString("error").equals("0")) {
                                                        Message msg = handler.obtainMessage(1, "Complete");
                                                        handler.sendMessage(msg);
                                                    } else {
                                                        Message msg = handler.obtainMessage(1, "notComplete");
                                                        handler.sendMessage(msg);
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    handler.sendMessage(handler.obtainMessage(1, "notComplete"));
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendMessage(handler.obtainMessage(1, "notComplete"));
                        }
                    }
                }.start();

        }
    }


    //category selection dialog
    public void showDialog() {
        // Arrays.copyOf trims category to the number of loaded entries. Before the response
        // arrives that number is 0, so the 50 empty placeholder slots never appear. The confirm
        // button has no listener and only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(ActivityNewGoods.this)
                .setAdapter(new CustomAdapter(this, Arrays.copyOf(category, categoryList.size())), null)
                .setPositiveButton(getString(R.string.confirm), null)
                .create();

        // Not cancelable, so the dialog closes only through the confirm button.
        dialog.setCancelable(false);                         //Back button deactivated
        // Single-choice mode lets the list mark one row as checked, and the adapter's check-mark
        // drawable shows it.
        dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the position statically and shows the chosen name in the category label
                // right away.
                categoryIdx = position;
                categoryChecked = true;

                TextView textViewChildNames = (TextView) findViewById(R.id.tvDisplayCategory);
                textViewChildNames.setText(category[categoryIdx]);

            }
        });

        dialog.show();
    }

    /**
     * Explains that a category is required; confirming reopens the category dialog.
     */
    public void notSelectedItemAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setMessage(getResources().getText(R.string.confirm_selected_category))
                .setCancelable(false)
                .setPositiveButton(getResources().getText(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                showDialog();
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * A list adapter for the category dialog that swaps in the app's own check-mark drawable
     * whenever the row view is a CheckedTextView.
     */
    private class CustomAdapter extends ArrayAdapter<String> {
        public CustomAdapter(Context context, String[] strings) {
            super(context, R.layout.check_alert_list_item, strings);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            if (view instanceof CheckedTextView) {
                CheckedTextView textView = (CheckedTextView) view;
                textView.setCheckMarkDrawable(R.drawable.default_checkbox);
            }
            return view;
        }
    }

    //item Cancel Alert
    public void cancelAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setMessage(getResources().getText(R.string.delete_confirm))
                .setCancelable(false)
                .setPositiveButton(getResources().getText(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                fileNameList.clear();
                                imageItems.clear();
                                categoryChecked = false;
                                imageChecked = false;
                                categoryIdx = -1;

                                dialog.cancel();
                                finish();
                            }
                        })
                .setNegativeButton(getResources().getText(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandleKey = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                cancelAlert();
                isHandleKey = true;
            }
        }
        return isHandleKey ? isHandleKey : super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the file-system path from the DATA column of the first row, or null when that column
     * holds no value. The cursor is closed in the finally block.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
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


    /**
     * Returns the stored orientation in degrees from the first row, or 0 when the query gives no
     * cursor. The result sets the rotation of the decoded bitmap.
     */
    private int GetRotateAngle(Uri imageUri) {
        int angle = 0;
        String[] columns = { MediaStore.Images.Media.DATA,  MediaStore.Images.ImageColumns.ORIENTATION };
        Cursor cursor = getContentResolver().query(imageUri, columns, null, null, null);

        if( cursor != null ) {
            cursor.moveToFirst();
            int orientationColumnIndex = cursor.getColumnIndex(columns[1]);
            angle = cursor.getInt(orientationColumnIndex);
            cursor.close();
        }

        return angle;
    }

    //get photo back from the gallery
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //addImage
        if(resultCode == RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {

            case TAKE_PICTURE_WITH_GALLERY:

                Uri uri = data.getData();

                BitmapFactory.Options bmOptions;
                bmOptions = new BitmapFactory.Options();
                // Decodes at one sixteenth of the width and height, so a 4000x3000 photo becomes
                // about 250x188 pixels, which keeps grid thumbnails small.
                bmOptions.inSampleSize = 16;

                String path = getRealPathFromURI(getApplicationContext(), uri);
                // Without a file path the photo cannot be uploaded, so an error is shown and
                // nothing is added to the lists.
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
                Bitmap b;
                b = BitmapFactory.decodeFile(f.getAbsolutePath(), bmOptions);

                //rotate according to the stored orientation
                Matrix m = new Matrix();
                // For a stored orientation of 90, the matrix turns the thumbnail 90 degrees so
                // that it displays upright.
                m.postRotate(GetRotateAngle(uri));

                Bitmap bg = null;

                try {
                    if (b != null) {
                        bg = b;
                        // Creates a rotated copy, with filtering on; bg starts as the unrotated
                        // bitmap in case this call throws, because the empty catch below swallows
                        // the exception.
                        bg = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                    } else {
                        // Execution continues after this message, so the path and an item with a
                        // null bitmap are still appended below.
                        mHelper.setText(R.string.error_msg_photo);
                        mHelper.setViewResId(R.id.rl_scroll);
                        mHelper.setStyle(Style.ALERT);
                        mHelper.setAutoTouchCencle(true);
                        mHelper.setDuration(2000);
                        mHelper.show();
                    }

                } catch (Exception e) {
                }

                // Appends the full-size file path for upload and the thumbnail for display at the
                // same index, which keeps the two lists aligned.
                fileNameList.add(new BasicNameValuePair("thumb[]", f.getAbsolutePath()));
                imageItems.add(new ImageItem(bg, ""));
                imageChecked = true;

                // The relaunched instance starts with an empty category label, so it is refilled
                // from the static index when a category was chosen earlier.
                if(categoryIdx != -1) {
                    TextView textViewChildNames = (TextView) findViewById(R.id.tvDisplayCategory);
                    textViewChildNames.setText(category[categoryIdx]);
                }

                // Rebuilds the grid adapter so that the new photo appears.
                ia = new NewItemGridViewAdapter(mContext, R.layout.grid_new_item_view, imageItems);
                gridView.setAdapter(ia);

                break;

            default:
                break;
        }
    }
}
