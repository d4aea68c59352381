/*
 * Sends multipart POST requests that carry files and text fields, using the static HttpClient it
 * shares with PostNet. postMutipartRun works on the calling thread, attaches a single file and
 * parses the reply as JSON. postRun stores the URL, text pairs and file pairs in instance fields,
 * starts the task and blocks on get() until doInBackground returns the raw reply. Whichever path
 * first finds no client creates one and also writes it to PostNet.client, so both classes then use
 * the same instance. As with any AsyncTask, an instance can be executed only once, so each postRun
 * call needs a new object.
 */
package my.first.marketplace;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PostMultipartNet extends AsyncTask<String, Void, String> {

	/**
	 * Copied from PostNet.client when this class loads; if that is still null, the run methods
	 * create a client later.
	 */
	static HttpClient 		client = PostNet.client;
	static InputStream		is = null;
	/**
	 * Holds the last reply parsed by postMutipartRun; it is static, so every instance shares it.
	 */
	static JSONObject 		jObj = null;
	static String 			json = "";
	String 					postUrl = "";
	ArrayList<NameValuePair>	param = new ArrayList<NameValuePair>();
	/**
	 * Pairs of part name and file path; doInBackground opens each path as a file part.
	 */
	ArrayList<NameValuePair>	fileList;
	
	/**
	 * Builds a throwaway DefaultHttpClient only to borrow its parameters and scheme registry, then
	 * builds the returned client on a ThreadSafeClientConnManager so several threads can share its
	 * connections; the result is also stored in the static field.
	 */
	public static HttpClient getThreadSafeClient() {
		  
	    client = new DefaultHttpClient();
	    ClientConnectionManager mgr = client.getConnectionManager();
	    HttpParams params = client.getParams();
	    client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
	    return client;
	}	

	/**
	 * Blocking call for one file: gives the parsed JSON on status 200, and null on any other
	 * status, on a reply that is not valid JSON, or on an I/O or protocol error.
	 */
	public JSONObject postMutipartRun(String Url, ArrayList<NameValuePair> params, File file) {
		
		if( client == null) {
			PostNet.client = getThreadSafeClient();
			client = PostNet.client;
		}
		
	    HttpPost httppost = new HttpPost(Url);
	    // The file goes as a "thumb[]" part and each parameter as a text part, as in doInBackground.
	    MultipartEntityBuilder e = MultipartEntityBuilder.create();
	    e.addPart("thumb[]", new FileBody(file));
	    for (NameValuePair p : params) e.addTextBody(p.getName(), p.getValue(), ContentType.APPLICATION_JSON);

	    try{
	    	httppost.setEntity(e.build());
	        HttpResponse response = client.execute(httppost);
	        HttpEntity entity = response.getEntity();
	        // Any status other than 200 gives null; the body is only consumed.
	        if( response.getStatusLine().getStatusCode() != HttpStatus.SC_OK ) {
	        	EntityUtils.consume(entity);
	        	return null;
	        }
	        if (entity != null) {
	            // This local shadows the static json field, which stays unchanged.
	            String json = EntityUtils.toString(entity);
	            entity.consumeContent();
	   
	            // try parse the string to a JSON object
			  	try {
			  		jObj = new JSONObject(json);
			  	} catch (JSONException ex) {
			  		ex.printStackTrace();
			  		return null;
			  	}
			  	Log.d("PostNet", "find data json : " + json);
	        }
	    } catch (UnsupportedEncodingException e1) {
	        e1.printStackTrace();
	        return null;
	    } catch (ClientProtocolException e1) {
	        e1.printStackTrace();
	        return null;
	    } catch (IOException e1) {
	        e1.printStackTrace();
	        return null;
	    }
	 
	    return jObj;
	}
	
	/**
	 * Values are handed over through fields because execute() is called with no arguments; returns
	 * null if the wait is interrupted or doInBackground throws.
	 */
	public String postRun(String Url, ArrayList<NameValuePair> params, ArrayList<NameValuePair> fileList ) {

		param.clear();
		
		postUrl = Url;
		param = params;
		this.fileList = fileList;
		
		try {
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

	/**
	 * Runs on the AsyncTask worker thread. Unlike postMutipartRun, it does not check the status
	 * code, so the body of an error reply is returned too; any exception gives null.
	 */
	@Override
	protected String doInBackground(String... data) {
		String json = null;
		
		try {
			// The fallback here is a plain DefaultHttpClient rather than the one from
			// getThreadSafeClient.
			if( client == null) {
				PostNet.client = new DefaultHttpClient();
				client = PostNet.client;
			}
			
			HttpPost httpPost = new HttpPost(postUrl);
			
			MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
			entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			
			for (int i = 0; i < fileList.size(); i++) {
				NameValuePair parameter = fileList.get(i);
				// The pair's value is a file-system path; the part name comes from the pair's
				// name.
				File photo = new File(parameter.getValue());
				FileBody fileBody = new FileBody(photo);
				entityBuilder.addPart(parameter.getName(), fileBody);
			}
			
			for (int i = 0; i < param.size(); i++) {
				NameValuePair parameter = param.get(i);
				// Text values are sent with the application/json content type, as in
				// postMutipartRun.
				entityBuilder.addTextBody(parameter.getName(), parameter.getValue(), ContentType.APPLICATION_JSON);
			}
			
			httpPost.setEntity(entityBuilder.build());
			
			HttpResponse resp = client.execute(httpPost);
			HttpEntity entity = resp.getEntity();
			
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
