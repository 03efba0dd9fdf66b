/*
 * Holds one notification message (id, title, body, link) and a read flag that Read() sets; the
 * list adapter draws unread messages in bold.
 */
package com.fenlalin.messages;

import android.os.Bundle;

public class Message {

	private String id;
	private String title;
	private String message;
	private String url;
	private boolean isRead;

	public Message(String id, String title, String message, String url, boolean isRead) {
		this.id = checkNullValue(id);
		this.title = checkNullValue(title);
		this.url = checkNullValue(url);
		this.message = checkNullValue(message);
		this.isRead = isRead;
	}

	private String checkNullValue(String input) {
		// Null and the literal text "null" both become "-", so fields set by this constructor are
		// never null.
		return	input == null || input.equals("null") ? "-" : input;
	}

	public Message(Bundle rawNotification) {
		this.title = rawNotification.getString("title");
		this.message = rawNotification.getString("message");
		this.url = rawNotification.getString("url");
		this.isRead = false;
	}

	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
	public String getMessage() {
		return message;
	}

	public boolean isRead() {
		return isRead;
	}
	public void Read() {
		this.isRead = true;
		
	}

}
