/*
 * Stand-in for Google Play services' connection result codes (Play services are not served).
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
