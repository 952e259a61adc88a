// Stand-in for com.google.firebase.FirebaseApp of Firebase, which no registry here serves. It is
// not that library: it holds only the member that the app calls, written from that call. No
// Firebase project or server exists here; the app keeps the application context it was set up with.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp(context.getApplicationContext());
        }
        return defaultApp;
    }
}
