/*
 * Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid), which no registry here serves.
 * The push service is not rebuilt: there is no token here, so getToken returns null.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
