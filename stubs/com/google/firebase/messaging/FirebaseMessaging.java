// Stand-in for com.google.firebase.messaging.FirebaseMessaging of Firebase, which no registry
// here serves. It is not that library: it holds only the members that the app calls, written from
// those calls. With no messaging server here, no token can be had: the token task fails.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.forException(new IOException("No messaging server to register with"));
    }
}
