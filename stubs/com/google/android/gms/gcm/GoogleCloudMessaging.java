/*
 * Stand-in for Google Cloud Messaging (play-services-gcm, not served). Registering hands out a new
 * registration id for the sender ids; no message server is reached.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    private String registrationId;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("no sender id");
        }
        registrationId = "gcm-" + UUID.randomUUID();
        Log.i("GoogleCloudMessaging", "registered " + registrationId + " for " + senderIds[0]);
        return registrationId;
    }

    public synchronized void unregister() throws IOException {
        Log.i("GoogleCloudMessaging", "unregistered " + registrationId);
        registrationId = null;
    }
}
