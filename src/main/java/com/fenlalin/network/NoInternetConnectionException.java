/*
 * Checked exception that HttpClient's constructor throws when no network is up, with a fixed
 * message.
 */
package com.fenlalin.network;

public class NoInternetConnectionException extends Exception {
	public NoInternetConnectionException(){
		super("No internet connection available.");
	}
}
