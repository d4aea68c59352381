/*
 * Loads the bitmap through the shared Volley image loader and fits it to the screen with one
 * Matrix. Every later gesture changes that same Matrix in place and reapplies it to the ImageView.
 * The scale detector sees each touch event first, and pinches post a scale about the fingers'
 * focus point. Single-finger moves made while no pinch is in progress post a translation by the
 * distance since the previous event, which mLastX and mLastY carry between events.
 */
package my.first.marketplace;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import my.first.marketplace.app.MyVolley;

/**
 * Shows the image at the extra "img_url" fitted to the screen; pinching zooms it and dragging
 * moves it.
 */
public class ActivityMultiTouchImage extends BaseActivity implements View.OnTouchListener {

    /**
     * The one transform shared by the fit, the zoom and the drag; gestures compose onto it with
     * post calls rather than resetting it.
     */
    private final Matrix mMatrix = new Matrix();
    private ImageView mImageView;
    private ScaleGestureDetector mScaleDetector;
    private float mLastX, mLastY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_touch_image);
        mImageView = (ImageView) findViewById(R.id.iv_multi_touch);
        mImageView.setOnTouchListener(this);
        mScaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: a factor of 1.1 with focus (200, 300) enlarges the image by 10% while
                // the point under the fingers stays at (200, 300).
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                mImageView.setImageMatrix(mMatrix);
                return true;
            }
        });

        MyVolley.getImageLoader().get(getIntent().getStringExtra("img_url"), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                if (bitmap != null) {
                    DisplayMetrics screen = getResources().getDisplayMetrics();
                    // Maps the bitmap's bounds onto the screen's pixel size, scaled evenly and
                    // centred. For example, a 1000x500 bitmap on a 1080x1920 screen is scaled by
                    // 1.08 to 1080x540 and shifted down by (1920 - 540) / 2 = 690.
                    mMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                            new RectF(0, 0, screen.widthPixels, screen.heightPixels), Matrix.ScaleToFit.CENTER);
                    mImageView.setImageMatrix(mMatrix);
                    mImageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mImageView.setImageResource(android.R.drawable.ic_delete);
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Moves are ignored while pinching or with more than one pointer. The position is still
        // recorded below on every event, including the down, so the next drag measures from the
        // latest point and not from where an earlier gesture ended.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
            mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
            mImageView.setImageMatrix(mMatrix);
        }
        mLastX = event.getX();
        mLastY = event.getY();
        // Returning true keeps this view receiving the rest of each gesture after ACTION_DOWN.
        return true;
    }
}
