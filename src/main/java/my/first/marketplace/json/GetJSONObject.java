/*
 * Fetches a URL and returns its JSON through JSONParser, using its HttpURLConnection method above
 * API level 8 and its HttpClient method at level 8 and below.
 */
package my.first.marketplace.json;

import android.os.Build;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetJSONObject {
	public static JSONObject getJSONObject(String url) throws IOException, JSONException{
		JSONObject obj;
		
		JSONParser parser = new JSONParser();
		
        if (Build.VERSION.SDK_INT > 8)
        	obj = parser.getJSONHttpURLConnection(url);
		else
			obj = parser.getJSONHttpClient(url);

        return obj;
	}
}
