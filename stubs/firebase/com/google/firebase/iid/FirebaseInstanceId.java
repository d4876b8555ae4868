// Stand-in for Firebase's FirebaseInstanceId (not served here at the versions the SDK uses): only the
// members the SDK calls. The token is made once for the app, here, instead of by Firebase's servers.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
