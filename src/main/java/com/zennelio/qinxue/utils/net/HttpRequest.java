/*
 * Sends HTTP GET and form-encoded POST requests on new background threads through one lazily
 * built, statically shared client. Each request method reads that static client directly, so it
 * must first be built by the constructor (which getInstance calls) or by getHttpClient. Overloads
 * without a Handler discard the response. Those with one read the whole body into a string and
 * post it as a Message whose what is the HTTP status. PostParams gathers key/value pairs for the
 * POST overloads.
 */
package com.zennelio.qinxue.utils.net;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;


public class HttpRequest {

	/**
	 * Shared by every instance and every request thread; stays null until the constructor or
	 * getHttpClient first runs.
	 */
	private static HttpClient http;
	public  static HttpRequest instance;
	
	/**
	 * Package-private, so code outside the package gets instances from getInstance.
	 */
	HttpRequest(){
		http = getHttpClient(); 
	}

	/**
	 * Builds the client once and returns the same one afterwards. It uses HTTP/1.1 with Expect:
	 * 100-continue, a User-Agent describing the device, and 5000 ms (1000*5) limits on waiting for
	 * a pooled connection, connecting and reading.
	 */
	public static HttpClient getHttpClient() {  
		if(http == null){
	        HttpParams params = new BasicHttpParams();  
	  
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);  
	        HttpProtocolParams.setUseExpectContinue(params, true);  
	          
	          
	        // User-Agent joins device model, Android release and API level into "Project
	        // Model:<model>;Android:<release>;Api:<level>".
	        StringBuilder builder = new StringBuilder();  
	        builder.append("Project Model:").append(Build.MODEL);  
	        builder.append(";Android:").append(Build.VERSION.RELEASE);  
	        builder.append(";Api:").append(Build.VERSION.SDK_INT);  
	        String userAgent = builder.toString();  
	        HttpProtocolParams.setUserAgent(params, userAgent);  
	          
	        ConnManagerParams.setTimeout(params, 1000*5);  
	        HttpConnectionParams.setConnectionTimeout(params, 1000*5);  
	        HttpConnectionParams.setSoTimeout(params, 1000*5);  
	          
	        // Only http on port 80 and https on port 443 are registered, so a URL with another
	        // scheme fails inside execute and ends in the catch block.
	        SchemeRegistry schReg = new SchemeRegistry();  
	        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));  
	        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));  
	          
	        // The thread-safe manager lets the separate request threads use this one client at the
	        // same time.
	        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);  
	        http = new DefaultHttpClient(conMgr, params);  
	        
		}
        return http;  
    }  
	
	/**
	 * Creates a new HttpRequest on every call; the underlying client is still the shared one.
	 */
	public static HttpRequest getInstance(){
		return new HttpRequest();
	}
	
	/**
	 * Fire-and-forget GET: the response is not read, and any failure, including a malformed URL,
	 * is only printed.
	 */
	public void doGetRequest(final String url){
		new Thread(){
			@Override
			public void run() {
				HttpGet get;
				try {
					get = new HttpGet(url);
					HttpRequest.http.execute(get);
					// Aborting releases the connection back to the manager without consuming the
					// body.
					get.abort();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Fetches the URL and sends one Message to handler. If any exception is thrown nothing is
	 * sent, so a caller waiting for a reply gets none.
	 */
	public void doGetRequest(final String url,final Handler handler){
		new Thread(){
			@Override
			public void run() {
				try {
					HttpGet get = new HttpGet(url);
					HttpResponse response = HttpRequest.http.execute(get);
					HttpEntity entity = response.getEntity();
					Message msg = new Message();
					// what holds the HTTP status, e.g. 200 or 404; obj stays null when the
					// response has no entity.
					msg.what = response.getStatusLine().getStatusCode();
					if (entity != null) {
						// The reader uses the platform default charset, and readLine strips line
						// breaks, so a body of "a\nb" arrives as "ab".
						BufferedReader br = new BufferedReader(
							new InputStreamReader(entity.getContent()));
						String data = "";
						while (true) {
							String line = br.readLine();
							if (line == null) {
								break;
							}
							data += line;
						}
						msg.obj = data;
					}
					get.abort();
					// sendMessage queues the message on the handler's own thread, so handling
					// happens there rather than on this worker thread.
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}.start();
	}
	
	/**
	 * Like the Handler-less GET, but sends the pairs as a UTF-8 form-urlencoded body; the response
	 * is discarded.
	 */
	public void doPostRequest(final String url,final PostParams params){
		new Thread(){
			@Override
			public void run() {
				try {
                    HttpPost post = new HttpPost(url);
                    post.setEntity(new UrlEncodedFormEntity(params.getParams(),HTTP.UTF_8));
                    HttpRequest.http.execute(post);
                    post.abort();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}.start();
	}
	
	/**
	 * POST counterpart of the Handler GET: status in what, body with line breaks removed in obj,
	 * no message on failure.
	 */
	public void doPostRequest(final String url,final PostParams params,final Handler handler){
		new Thread(){
			@Override
			public void run() {
				try {
					HttpPost post = new HttpPost(url);
					post.setEntity(new UrlEncodedFormEntity(params
							.getParams(), HTTP.UTF_8));
					HttpResponse response = HttpRequest.http.execute(post);
					HttpEntity entity = response.getEntity();
					Message msg = new Message();
					msg.what = response.getStatusLine().getStatusCode();
					if (entity != null) {
						BufferedReader br = new BufferedReader(
								new InputStreamReader(entity.getContent()));
						String data = "";
						while (true) {
							String line = br.readLine();
							if (line == null) {
								break;
							}
							data += line;
						}
						msg.obj = data;
					}
					post.abort();
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}.start();
	}
	
	/**
	 * Takes a ready-made pair list instead of PostParams; the response is discarded.
	 */
	public void doPostRequest(final String url,final List<NameValuePair> params){
		new Thread(){
			@Override
			public void run() {
				try {
                    HttpPost post = new HttpPost(url);
                    post.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
                    HttpRequest.http.execute(post);
                    post.abort();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * List-based counterpart of the Handler POST, with the same message contents and the same
	 * silence on failure.
	 */
	public void doPostRequest(final String url,final List<NameValuePair> params,final Handler handler){
		new Thread(){
			@Override
			public void run() {
				try {
					HttpPost post = new HttpPost(url);
					post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
					HttpResponse response = HttpRequest.http.execute(post);
					HttpEntity entity = response.getEntity();
					Message msg = new Message();
					msg.what = response.getStatusLine().getStatusCode();
					if (entity != null) {
						BufferedReader br = new BufferedReader(
								new InputStreamReader(entity.getContent()));
						String data = "";
						while (true) {
							String line = br.readLine();
							if (line == null) {
								break;
							}
							data += line;
						}
						msg.obj = data;
					}
					post.abort();
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}.start();
	}
	
	/**
	 * Keeps form fields in insertion order, and a repeated key is kept as separate pairs.
	 * getParams returns the live list, not a copy.
	 */
	public static class PostParams {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		public PostParams() {
		}
		public void add(String key,String value){
			this.params.add(new BasicNameValuePair(key, value));
		}
		public List<NameValuePair> getParams() {
			return params;
		}
		
	}
}
