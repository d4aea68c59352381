/*
 * Offers two ways to fetch a URL with GET and parse the whole response body as one JSON object.
 * Both block the calling thread and throw on a network failure or on a body that is not a JSON
 * object.
 */
package my.first.marketplace.json;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GETs a URL and parses the body as one JSON object.
 */
public class JSONParser {

    public JSONObject getJSONHttpURLConnection(String url) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token; an empty body makes hasNext false, and the empty string then
            // fails JSON parsing.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return new JSONObject(scanner.hasNext() ? scanner.next() : "");
        } finally {
            // Runs whether parsing succeeds or throws, so the connection is released either way.
            connection.disconnect();
        }
    }

    public JSONObject getJSONHttpClient(String url) throws IOException, JSONException {
        return new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet(url)).getEntity()));
    }
}
