/*
 * Sends one form-encoded POST on a background thread and hands the result to a listener on the UI
 * thread. The constructor first checks Wi-Fi and mobile state and throws
 * NoInternetConnectionException if neither is up. doInBackground posts the first parameter list,
 * reads the body and takes a user id from the last URL requested. onPostExecute passes the
 * CustomHttpResponse to onHttpResponse; when a step failed and null came back, it shows a toast
 * and calls onNoHttpResponse.
 */
package com.fenlalin.network;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpClient extends AsyncTask<List<NameValuePair>, Void, CustomHttpResponse> {

	private static final String TAG = HttpClient.class.getSimpleName();

	
	public static final String PAYMENT_PRODUCTION_END_POINT_URL = "https://payments.example/accounts/secure_payment/";
	public static final String REMOTE_SERVER_URL = "https://api.example/accounts/";
	public static final String REMOTE_TEST_SERVER_URL = "http://api-test.example/accounts/";
	/**
	 * Each endpoint is a base URL plus a path; for example, REMOTE_SERVER_URL + "android/login/"
	 * gives the login endpoint, and the _TEST names use the test base.
	 */
	public static final String FETCH_USER_PROPERTIES_EMAIL_AND_USER_CODE_URL =  REMOTE_SERVER_URL+"login_mobile_user/";
	public static final String SIGNUP_ANDROID_URL = REMOTE_SERVER_URL+"android/signup/";
	public static final String LOGIN_WITH_CODE_URL = REMOTE_SERVER_URL+"android/login/";

	public static final String UPDATE_PROFILE = REMOTE_SERVER_URL+"update/profile/";
	public static final String UPDATE_APPLICATION_TEXT_URL = REMOTE_SERVER_URL+"update/application_text/";
	public static final String UPDATE_APPLICATION_TEXT_URL_TEST = REMOTE_TEST_SERVER_URL+"update/application_text/";
	public static final String RENEW_SUBSCRIPTION_URL = REMOTE_SERVER_URL+"extend_subscription/";
	public static final String PREFERENCES_SERVER_URL = REMOTE_SERVER_URL+"update/";
	public static final String TEST_ANDROID_SIGNUP = REMOTE_TEST_SERVER_URL+"android/signup/";
	public static final String FETCH_PROFILE = REMOTE_SERVER_URL+"fetch_user_profile/";
	public static final String ACCOUNT_INFO = REMOTE_SERVER_URL+"update/account_info/";
	public static final String USER_EXISTS_ERROR = "error_user_exists";
	public static final String FORGOT_PASS_ANDROID_URL = REMOTE_SERVER_URL+"forgot_mobile_code/";

	private String endpointURL;
	private HttpClientListener listener;
	private Activity activity;

	public HttpClient(HttpClientListener listener, String endpointURL, Activity activity)
			throws NoInternetConnectionException {
		// Connectivity is checked at construction, not in doInBackground, so a task built while
		// online still runs if the link drops later.
		if(isInternetAvailable(activity))
		{
			this.listener = listener;
			this.endpointURL = endpointURL;
			this.activity = activity;

		}else
			throw new NoInternetConnectionException();
	}

	@Override
	protected CustomHttpResponse doInBackground(List<NameValuePair>... list) {
		// Only the first varargs element is posted; any further lists passed to execute are
		// ignored.
		List<NameValuePair> nameValuePair = list[0];
		Log.d(TAG, "doInBackground() - endpointURL: "+endpointURL);
		CustomHttpResponse customHttpResponse = null;
		// A new client is made for each call and shut down in finally, so no connection outlives
		// the task.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(endpointURL);
		httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		// After execute, this context holds the last request sent and its target host, which are
		// read back below.
		HttpContext context = new BasicHttpContext();

		try {
			// The pairs are URL-encoded as UTF-8; for example, a value "a b" is sent as "a+b".
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
		} catch (final UnsupportedEncodingException e) {
			FlurryAgent.onError(HttpClient.TAG+":doInBackground()", e.getMessage(), e);
			e.printStackTrace();
		}
		
		// the form body may carry user codes, so only its size is logged
		Log.d(TAG, "doInBackground() - httPostEntity length: "+httpPost.getEntity().getContentLength());

		try {
			// A protocol or I/O error here skips the rest of the block and leaves
			// customHttpResponse null.
			HttpResponse res = httpClient.execute(httpPost,context);

			Header contentType = res.getFirstHeader("Content-Type");
			if(contentType!= null)
				Log.d(TAG, "doInBackground() -  Content-Type Header : "+contentType.toString());
			else 
				Log.w(TAG, "doInBackground() -  Content-Type Header not FOUND");

			String reponseContent = EntityUtils.toString(res.getEntity());
			// the response may carry the account's secret key, so only its size is logged
			Log.v(TAG, "doInBackground() -  Http Post Response length: " + reponseContent.length());

			Log.d(TAG, "doInBackground() - statusLine: "+res.getStatusLine()+"statusCode: "+res.getStatusLine().getStatusCode());

			//extract redirected URL from the http request
			HttpUriRequest currentReq = (HttpUriRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
			HttpHost currentHost = (HttpHost)  context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
			String currentUrl = currentReq.getURI().isAbsolute() ? currentReq.getURI().toString() : (currentHost.toURI() + currentReq.getURI());

			if(currentUrl != null)
				Log.d(TAG, "doInBackground() - redirectionID: "+ currentUrl);

			// split drops trailing empty strings, so ".../accounts/android/login/" yields "login"
			// and ".../fetch_user_profile/42" yields "42".
			String[] splittedUrl = currentUrl.split("/");
			String userID = splittedUrl[splittedUrl.length-1];
			Log.d(TAG, "doInBackground() - UserID: "+ userID);

			// The Content-Type is stored as the whole Header's toString, or as null when the
			// response had none.
			customHttpResponse = new CustomHttpResponse(res.getStatusLine(), userID, reponseContent,
					contentType != null ? contentType.toString() : null);

		} catch (final ClientProtocolException e) {
			FlurryAgent.onError(HttpClient.TAG+":doInBackground()", e.getMessage(), e);
			Log.e(TAG, "doInBackground() - "+e.getMessage());

		} catch (final IOException e) {
			FlurryAgent.onError(HttpClient.TAG+":doInBackground()", e.getMessage(), e);
			Log.e(TAG, "doInBackground() - "+e.getMessage());
		} finally {
			// Runs on success and failure alike and releases the connections of this task's own
			// client.
			httpClient.getConnectionManager().shutdown();
		}

		return customHttpResponse;
	}

	@Override
	protected void onPostExecute(CustomHttpResponse customHttpResponse){
		Log.d(TAG, "onPostExecute() - ");
		// Null means the request threw or never completed, so the user sees a toast and the
		// listener gets onNoHttpResponse instead of a response.
		if(customHttpResponse == null){
			Toast.makeText(activity.getApplicationContext(), "Could not contact server", Toast.LENGTH_SHORT).show();
			listener.onNoHttpResponse();
		}else if(listener != null)
			listener.onHttpResponse(customHttpResponse);
	}

	/**
	 * True when Wi-Fi is connected or connecting, or when a mobile network exists and is connected
	 * or connecting; && binds tighter than ||, so the null test guards only the mobile checks.
	 */
	private boolean isInternetAvailable(Activity activity) {
		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(
				Activity.CONNECTIVITY_SERVICE);
		// getNetworkInfo gives null for the mobile network on a device without a mobile radio.
		return (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED
				|| connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING
				|| connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
				&& (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTING
				|| connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED));
	}

}
