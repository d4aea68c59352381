package my.first.marketplace.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button with a title, used by the home and detail screens.
 */
public class TitleBitmapButton extends Button {

    public TitleBitmapButton(Context context) {
        super(context);
    }

    public TitleBitmapButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
