/*
 * Wraps the app's HTTP access behind a shared instance that is created on first request. The
 * constructor builds a User-Agent string once from the package name, version name, language and
 * country, and the request methods attach it. The GET and POST helpers build a new Apache
 * DefaultHttpClient on each call and return the body as a string, an open stream, the entity or a
 * byte array. The image, byte and connection helpers use java.net.URLConnection, and
 * executeHttpMethod follows redirects with the commons-httpclient API. Caught failures are logged,
 * not thrown, so callers must check for null, or for an empty string from postRequest.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClient{

	public static final String TAG = HttpClient.class.getName();

	/**
	 * The single cached instance returned by getInstance; it is built from the first Context
	 * passed and is never replaced.
	 */
	private static HttpClient instance;

	/**
	 * Starts as the bare prefix; the constructor extends it to "Android <package> <versionName>
	 * <language> <country>", for example "Android <package> 1.2 en US".
	 */
	private String USER_AGENT = "Android";
	/**
	 * These defaults stay only when Locale.getDefault returns null; otherwise the constructor
	 * overwrites both.
	 */
	private String language = "en";
	private String country = "US";
	private String packageName;

	protected int versionCode;

	private String versionName;

	/**
	 * Connect timeout in milliseconds (10 s), set only on the URLConnection requests in
	 * getImageBitmap and getBytes.
	 */
	public static final int CONNECTION_TIMEOUT = 10000;
	/**
	 * Response header that executeHttpMethod reads to find each redirect target.
	 */
	public static final String HEADER_LOCATION = "Location";

	public HttpClient(Context ctx) {
		super();
		PackageManager pm = ctx.getPackageManager();
		// Reads this app's own PackageInfo; if the lookup or any later step throws, the error is
		// logged and USER_AGENT keeps its plain default.
		try {
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
			packageName = pi.packageName;
			versionCode = pi.versionCode;
			versionName = pi.versionName;
			Locale locale = Locale.getDefault();
			if(locale != null){
				country = locale.getCountry();
				language = locale.getLanguage();
			}
			// Language and country already carry a leading space, so every field ends up separated
			// by a single space.
			USER_AGENT = StringHelper.buildString(USER_AGENT, " ", packageName, " ", versionName, " " + language, " " + country);
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		}
	}

	public static HttpClient getInstance(Context ctx){
		// Later calls ignore their Context argument and return the instance built by the first
		// call.
		if (instance == null) {
			instance = new HttpClient(ctx);
		} 
		return instance;
	}

	/**
	 * makeHttpGetRequestGetString, get data as a string
	 * 
	 * Accepts input as a string
	 */
	public String makeHttpGetRequestGetString(String url){
		try{
			DefaultHttpClient httpclient;
			// Any URL containing the substring "https" gets a client with an explicit scheme
			// registry (http on 80, https on 443), HTTP/1.1 and a single-connection manager; other
			// URLs use the library's default client.
			if(url.contains("https")){
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
				HttpParams params = new BasicHttpParams();
				// The pool limits are 30 connections in total and 30 per route; expect-continue is
				// turned off so the client does not send an Expect: 100-continue header.
				params.setParameter("http.conn-manager.max-total", 30);
				params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
				params.setParameter("http.protocol.expect-continue", false);
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				// SingleClientConnManager holds one connection at a time; because a new client is
				// built on every call, each request gets its own manager.
				ClientConnectionManager ccm = new SingleClientConnManager(params, schemeRegistry);
				httpclient = new DefaultHttpClient(ccm, params);
			} else { 
				httpclient = new DefaultHttpClient();
			}
			HttpGet httpget = new HttpGet(url); 
			httpget.addHeader("User-Agent", USER_AGENT);
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();

			if (entity != null) {
				// Lines are appended with no separator, so line breaks are dropped: a body of
				// "a\nb" returns "ab". The 8-character buffer only affects read chunking.
				BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = br.readLine()) != null)
				{
					sb.append(line);
				}
				br.close();
				// Releases the entity once the body has been fully read into the builder.
				entity.consumeContent();
				return sb.toString();
			}
		}catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		}
		// Reached when the response has no entity or when any step threw.
		return null;
	}

	/**
	 * makeHttpGetRequestGetInputStream, get data as a inputstream
	 * 
	 * Accepts input as a string
	 */
	public InputStream makeHttpGetRequestGetInputStream(String url){
		// Same client setup as makeHttpGetRequestGetString, but the content stream is returned
		// unread and open; the caller must read and close it.
		try{
			DefaultHttpClient httpclient;
			if(url.contains("https")){
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
				HttpParams params = new BasicHttpParams();
				params.setParameter("http.conn-manager.max-total", 30);
				params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
				params.setParameter("http.protocol.expect-continue", false);
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				ClientConnectionManager ccm = new SingleClientConnManager(params, schemeRegistry);
				httpclient = new DefaultHttpClient(ccm, params);
			} else { 
				httpclient = new DefaultHttpClient();
			}
			HttpGet httpget = new HttpGet(url); 
			httpget.addHeader("User-Agent", USER_AGENT);
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();

			if (entity != null) {
				return entity.getContent();
			}
		}catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		}
		return null;
	}

	/**
	 * makeHttpGetRequestGetHttpEntity, get data as a HttpEntity
	 * 
	 * Accepts input as a string
	 */
	public HttpEntity makeHttpGetRequestGetHttpEntity(String url){
		// Returns the raw response entity; it stays null only if building or executing the request
		// throws. The caller reads and consumes it.
		HttpEntity entity = null; 
		try{
			DefaultHttpClient httpclient;
			if(url.contains("https")){
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
				HttpParams params = new BasicHttpParams();
				params.setParameter("http.conn-manager.max-total", 30);
				params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
				params.setParameter("http.protocol.expect-continue", false);
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				ClientConnectionManager ccm = new SingleClientConnManager(params, schemeRegistry);
				httpclient = new DefaultHttpClient(ccm, params);
			} else { 
				httpclient = new DefaultHttpClient();
			}
			HttpGet httpget = new HttpGet(url); 
			httpget.addHeader("User-Agent", USER_AGENT);
			HttpResponse response = httpclient.execute(httpget);
			entity = response.getEntity();
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		}
		return entity;
	}
	
	/**
	 * postRequest, get response from post URL
	 * 
	 * Accepts input as a arraylist of namevaluepairs
	 */
	public String postRequest(String url, ArrayList<NameValuePair> data){
		
		// Starts empty, so both a thrown failure and a response with no entity return "" and never
		// null.
		String strResponse = "";
		
		try{
			// Unlike the GET helpers, the explicit scheme registry and pool settings are used for
			// every URL, whatever its scheme.
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			HttpParams params = new BasicHttpParams();
			params.setParameter("http.conn-manager.max-total", 30);
			params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
			params.setParameter("http.protocol.expect-continue", false);
			// Each form pair is also stored as a client parameter under its own name; the same
			// list is sent as the request body below.
			Iterator<NameValuePair> it = data.iterator(); 
			while(it.hasNext()){ 
				NameValuePair n = it.next();
				params.setParameter(n.getName(), n.getValue());
			}
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			ClientConnectionManager ccm = new SingleClientConnManager(params, schemeRegistry);
			DefaultHttpClient httpclient = new DefaultHttpClient(ccm, params);
			HttpPost httppost = new HttpPost(url);
			httppost.setHeader("User-Agent", USER_AGENT);	
			// The body is form-urlencoded in UTF-8; for example, the pairs (a, "1") and (b, "x y")
			// become a=1&b=x+y.
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(data, "UTF-8");
			httppost.setEntity(ent);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// Same line-joining read as the GET string helper, so line breaks in the response
				// are dropped.
				BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = br.readLine()) != null)
				{
					sb.append(line);
				}
				br.close();
				strResponse = sb.toString();
				entity.consumeContent();
			}
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		}
		return strResponse;

	}

	/**
	 * postRequestGetInputStream, get response from post URL as inputstream
	 * 
	 * Accepts input as a arraylist of namevaluepairs
	 */
	public InputStream postRequestGetInputStream(String url, ArrayList<NameValuePair> data){

		// Stays null when the request throws or the response has no entity.
		InputStream stream = null;

		try{
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			HttpParams params = new BasicHttpParams();
			params.setParameter("http.conn-manager.max-total", 30);
			params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
			params.setParameter("http.protocol.expect-continue", false);
			Iterator<NameValuePair> it = data.iterator(); 
			while(it.hasNext()){ 
				NameValuePair n = it.next();
				params.setParameter(n.getName(), n.getValue());
			}
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			ClientConnectionManager ccm = new SingleClientConnManager(params, schemeRegistry);
			DefaultHttpClient httpclient = new DefaultHttpClient(ccm, params);
			HttpPost httppost = new HttpPost(url);
			httppost.setHeader("User-Agent", USER_AGENT);	
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(data, "UTF-8");
			httppost.setEntity(ent);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// Returned open; the caller owns reading and closing it.
				stream = entity.getContent();
			}
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		}
		return stream;
	}


	/**
	 * getImageBitmap
	 * 
	 * Accepts input as a url
	 * 
	 */
	public synchronized Bitmap getImageBitmap(URL url){
		// This overload and the other synchronized methods lock the instance, so calls through the
		// shared instance run one at a time. Only IOException is caught.
		Bitmap image = null;
		try{
			URLConnection ucon = url.openConnection();
			ucon.setRequestProperty("User-Agent", USER_AGENT);
			ucon.setConnectTimeout(CONNECTION_TIMEOUT);
			ucon.connect();
			
			InputStream is = ucon.getInputStream();
			// 8000-byte buffer over the connection stream for the decoder.
			BufferedInputStream bis = new BufferedInputStream(is, 8000);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inPurgeable lets the system reclaim the decoded pixels under memory pressure and
			// decode them again when needed.
			options.inPurgeable = true;
			// decodeStream returns null if the bytes are not a decodable image; the Rect only
			// receives the image's padding and is then discarded.
			image = BitmapFactory.decodeStream(bis, new Rect(-1,-1,-1,-1), options);
			bis.close();
			is.close();
		} catch (IOException e) {
			Logger.loge(TAG, e.getMessage());
		}
		return image;
	}

	/**
	 * getImageBitmap, the same as above (just accepting string as a arg)
	 * 
	 * Accepts input as a string
	 */
	public synchronized Bitmap getImageBitmap(String imgurl){
		Bitmap b = null;
		try {
			// A malformed string is logged and yields null. Calling the synchronized URL overload
			// is allowed because Java monitors are reentrant.
			URL url = new URL(imgurl);
			b = getImageBitmap(url);
		} catch (MalformedURLException e) {
			Logger.loge(TAG, e.getMessage());
		}
		return b;
	}

	public synchronized URLConnection makeUrlConnection(String urlString){
		// conn stays null only if parsing or opening the URL fails; if connect throws, the opened
		// but unconnected object is still returned.
		URLConnection conn = null;
		try {
			URL url = new URL(urlString);
			conn = url.openConnection();
			conn.setRequestProperty("User-Agent", USER_AGENT);
			conn.connect();
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		}
		return conn;
	}

	/**
	 * Follows redirects and returns the final URL; a non-http:// redirect
	 * target is returned as it is.
	 */
	public synchronized String executeHttpMethod(String url){
		org.apache.commons.httpclient.HttpClient client = new org.apache.commons.httpclient.HttpClient();
		try {
			HttpMethod method = new GetMethod(url);
			method.setFollowRedirects(false); // the loop below follows them, and returns a moro:// target
			method.setRequestHeader("User-Agent", USER_AGENT);
			String url_ = null;
			// The connection is released right after the first request, while the status and
			// headers stay readable on the method object.
			client.executeMethod(method);
			method.releaseConnection();
			while (method.getStatusCode() != HttpURLConnection.HTTP_OK){
				url_ = method.getResponseHeader(HEADER_LOCATION).getValue();
				if(url_.contains("http://")){
					method = new GetMethod(url_);
					method.setFollowRedirects(false);
					client.executeMethod(method);
				} else {
					return url_;
				}
			}
			url_ = method.getURI().toString();
			return url_;
		} catch (IOException e){
			Logger.loge(TAG, e.getMessage());
		} catch (Exception e){
			Logger.loge(TAG, e.getMessage());
		}
		return null; 
	}

	/**
	 * getBinaryBytes, returns the requested file as a byte array (via HttpClient GET)
	 * 
	 * Accepts input as a string
	 */
	public synchronized byte[] getBinaryBytes(String url){
		try{
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			DefaultHttpClient httpclient;
			// Same client choice as the other GET helpers: explicit scheme setup only for URLs
			// that contain "https".
			if(url.contains("https")){
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
				HttpParams params = new BasicHttpParams();
				params.setParameter("http.conn-manager.max-total", 30);
				params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
				params.setParameter("http.protocol.expect-continue", false);
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				ClientConnectionManager ccm = new SingleClientConnManager(params, schemeRegistry);
				httpclient = new DefaultHttpClient(ccm, params);
			} else { 
				httpclient = new DefaultHttpClient();
			}
			HttpGet httpget = new HttpGet(url); 
			httpget.addHeader("User-Agent", USER_AGENT);
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputstream = entity.getContent();
				// Copies one byte per read call until end of stream (-1), so the array holds the
				// whole body.
				for ( int i = inputstream.read() ; i != -1 ; i = inputstream.read() )
					bao.write( i );
				return bao.toByteArray();
			}
		}catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		}
		return null;
	}

	/**
	 * getBytes, returns the requested file as a byte array (via URLConnection)
	 * 
	 * Accepts input as a string
	 */
	public byte[] getBytes(String u){
		// URLConnection counterpart of getBinaryBytes that applies the connect timeout. A
		// malformed URL is an IOException and also yields null; other runtime exceptions
		// propagate.
		try {
			URL url = new URL(u);
			URLConnection ucon = url.openConnection();
			ucon.setRequestProperty("User-Agent", USER_AGENT);
			ucon.setConnectTimeout(CONNECTION_TIMEOUT);
			ucon.connect();
			
			InputStream is = ucon.getInputStream();
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    for ( int i = is.read() ; i != -1 ; i = is.read() )
		        baos.write( i );
		    return baos.toByteArray();
        } catch (IOException e) {
        	Logger.loge(TAG, e.getMessage());
        }
		return null;
	}
}
