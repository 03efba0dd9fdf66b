/*
 * Callback that receives the push registration token once registration completes.
 */
package com.fenlalin.push;

public interface PushTokenListener {
    void onRegistrationToken(String registrationToken);
}
