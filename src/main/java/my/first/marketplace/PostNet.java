/*
 * Sends GET, DELETE and form-encoded POST requests through one static HttpClient that
 * PostMultipartNet also reads and fills. getJSONFromUrl and requestDelete run on the calling
 * thread. postRun puts the URL and parameters into fields, starts the task and blocks until
 * doInBackground returns the body. Each request creates the client on first use with
 * getThreadSafeClient. On a status other than 200, each request logs the status, consumes the body
 * so the connection can be reused, and returns null.
 */
package my.first.marketplace;

import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PostNet extends AsyncTask<String, Void, String> {

	/**
	 * Shared by every instance of this class and by PostMultipartNet, which assigns it when it is
	 * the first to create a client.
	 */
	static HttpClient client = null;
	static InputStream		is = null;
	static JSONObject 		jObj = null;
	static String 			json = "";
	String 					postUrl = "";
	ArrayList<NameValuePair>	param = new ArrayList<NameValuePair>();
	
	/**
	 * Borrows the parameters and scheme registry of a throwaway DefaultHttpClient to build one
	 * backed by a ThreadSafeClientConnManager, stores that client in the static field and returns
	 * it.
	 */
	public static HttpClient getThreadSafeClient() {
		  
	    client = new DefaultHttpClient();
	    ClientConnectionManager mgr = client.getConnectionManager();
	    HttpParams params = client.getParams();
	    client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
	    return client;
	}
	
	/**
	 * Runs on the calling thread. Gives null for a non-200 status or when an exception occurs.
	 */
	public JSONObject getJSONFromUrl(String url) {

		try{
			if( client == null)
				client = getThreadSafeClient();

			HttpGet get = new HttpGet(url);
			HttpResponse response = client.execute(get);
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode != HttpStatus.SC_OK){
				Log.w("http error", "Error " + statusCode + url);
				EntityUtils.consume(response.getEntity());
				return null;
			}
			HttpEntity entity = response.getEntity();
			if (entity != null) 
			{
				String json = EntityUtils.toString(entity);
				entity.consumeContent();
				Log.d("PostNet", "find data json : " + json);
				// A reply that is not valid JSON throws here and ends in the catch below, which
				// returns null.
				jObj = new JSONObject(json);
			}
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}
    	return jObj;
	}
	
    /**
     * Blocking DELETE: returns the body on 200, null on any other status, and an empty string when
     * the reply has no entity or an exception occurs before the body is read.
     */
    public String requestDelete (String url) { 
    	
    	String strJson = "";
    	
		try{
			if( client == null)
				client = getThreadSafeClient();

			HttpDelete delete = new HttpDelete(url);
			HttpResponse response = client.execute(delete);
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode != HttpStatus.SC_OK){
				Log.w("http error", "Error " + statusCode + url);
				EntityUtils.consume(response.getEntity());
				return null;
			}
			HttpEntity entity = response.getEntity();
			if (entity != null) 
			{
				strJson = EntityUtils.toString(entity);
				entity.consumeContent();
				Log.d("requestDelete", "find data json : " + strJson);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

        return strJson;
    }
			
	public String postRun(String Url, ArrayList<NameValuePair> params ) {

		param.clear();
		
		postUrl = Url;				// Post URL 저장
		param = params;
		
		try {
			// execute() passes no arguments, so doInBackground reads postUrl and param; an
			// AsyncTask runs only once, so each postRun needs a new PostNet.
			String result = this.execute().get();
			return result;
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
				
		return null;
	}
	
	public void run(String name, List items) {   
	   
	}

	@Override
	protected String doInBackground(String... data) {
		String json = null;
		HttpResponse resp;
		
		try {
			if( client == null)
				client = getThreadSafeClient();
			
			HttpPost httpPost = new HttpPost(postUrl);
			// Encodes the pairs as an application/x-www-form-urlencoded body.
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(param);
			httpPost.setEntity(entityRequest);
			resp = client.execute(httpPost);
			
			int statusCode = resp.getStatusLine().getStatusCode();
			if(statusCode != HttpStatus.SC_OK){
				Log.w("http error", "Error " + statusCode + postUrl);
				EntityUtils.consume(resp.getEntity());
				return null;
			}						
			
			HttpEntity entity = resp.getEntity();
			
			// With status 200 but no entity, the method returns null, the same as on an error.
			if (entity != null) {
				json = EntityUtils.toString(entity);
				entity.consumeContent();
				Log.d("PostNet", "find data json : " + json);
			}
				
		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
	
    	return json;
	}

}
