/*
 * Holds the result of one HttpClient POST: the status line, the body text, the Content-Type header
 * (null when the response had none) and a user id taken from the final URL's last segment.
 */
package com.fenlalin.network;

import org.apache.http.StatusLine;

public class CustomHttpResponse {
	private final StatusLine status;
	private final String userId;
	private final String content;
	private final String contentType;
	
	public CustomHttpResponse(StatusLine status, String userId, String content, String contentType) {
		this.status = status;
		this.userId = userId;
		this.content = content;
		this.contentType = contentType;
	}

	public String getUserId() {
		return userId;
	}
	public StatusLine getStatus() {
		return status;
	}
	public String getContent() {
		return content;
	}
	public String getContentType() {
		return contentType;
	}
}
