// Stand-in for com.google.firebase.messaging.FirebaseMessagingService of Firebase, which no
// registry here serves. It is not that library: it holds only what the app's service overrides,
// and what an Android Service needs. With no messaging server here, messages reach
// onMessageReceived only from whoever calls it with a RemoteMessage (a test).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Not bound: messages are handed to onMessageReceived
        return null;
    }

    /**
     * Called with each message pushed to the app. Does nothing here; subclasses override it.
     */
    public void onMessageReceived(RemoteMessage message) {
    }
}
