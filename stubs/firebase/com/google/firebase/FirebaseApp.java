// Stand-in for Firebase's FirebaseApp (not served here at the versions the SDK uses): only the member the
// SDK calls. It keeps one default app and logs each call; it reaches no Firebase server.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp();
        }
        Log.i("FirebaseApp", "initializeApp: " + context.getPackageName());
        return defaultApp;
    }
}
