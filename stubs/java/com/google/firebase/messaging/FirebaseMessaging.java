// Stand-in for Firebase Cloud Messaging: a per-install push token kept in the app's preferences.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static volatile String tokenFailure;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Test hook: while non-null, getToken() fails with an Exception of this message; null restores tokens. */
    public static void setTokenFailure(String messageOrNull) {
        tokenFailure = messageOrNull;
    }

    /**
     * Makes the token on the device and keeps it in preferences; the real token is issued by
     * Firebase's servers.
     */
    public Task<String> getToken() {
        String failure = tokenFailure;
        if (failure != null) {
            return Tasks.forException(new Exception(failure));
        }
        SharedPreferences prefs = ActivityThread.currentApplication()
                .getSharedPreferences("firebase_messaging_stand_in", Context.MODE_PRIVATE);
        synchronized (this) {
            String token = prefs.getString("token", null);
            if (token == null) {
                token = "fcm-" + UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("token", token).apply();
            }
            return Tasks.forResult(token);
        }
    }
}
