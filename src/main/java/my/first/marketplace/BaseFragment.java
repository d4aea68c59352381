package my.first.marketplace;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class BaseFragment extends Fragment {

    /**
     * A failed request shows the same "Error occured" dialog as the rest of the app.
     */
    protected Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                b.setMessage(R.string.error_occured);
                b.show();
            }
        };
    }
}
