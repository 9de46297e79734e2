package com.google.firebase.iid;

/**
 * Stand-in for Firebase's instance id (firebase is not served): without a Firebase app there is no
 * token, as the real one answers before its app is set up.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
    }
}
