/*
 * HttpClient calls back here: onHttpResponse with a result, or onNoHttpResponse when the request
 * failed.
 */
package com.fenlalin.network;

public interface HttpClientListener {
	void onHttpResponse(CustomHttpResponse customHttpResponse);
	void onNoHttpResponse();
}
