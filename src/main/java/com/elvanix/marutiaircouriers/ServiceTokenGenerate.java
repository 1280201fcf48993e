/*
 * Logs each refreshed instance ID token. UserLogin reads the current token itself and sends it as
 * RegCode when it validates a login.
 */
package com.elvanix.marutiaircouriers;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class ServiceTokenGenerate extends FirebaseInstanceIdService {
    private static final String TAG = "TokenGenerateService";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
    }
}
