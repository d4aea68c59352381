/*
 * A Dialog with no title whose only content is a ProgressBar. The static show builds, configures
 * and displays one, then returns it so the caller can dismiss it later.
 */
package my.first.marketplace.toolbox;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A dialog that shows only a spinner while a request runs.
 */
public class MyProgressDialog extends Dialog {

    public MyProgressDialog(Context context) {
        super(context);
    }

    /**
     * Title and message are not shown; the callers pass empty ones.
     */
    public static MyProgressDialog show(Context context, CharSequence title, CharSequence message,
                                        boolean indeterminate, boolean cancelable,
                                        DialogInterface.OnCancelListener cancelListener) {
        MyProgressDialog dialog = new MyProgressDialog(context);
        // Has to come before any content is added, because requesting a window feature after the
        // content is set throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(indeterminate);
        dialog.addContentView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(cancelable);
        // Invoked when the dialog is cancelled; with cancelable false the user cannot cancel it
        // with Back.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
