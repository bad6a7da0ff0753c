// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which is not served:
// the signed-in user is kept in memory for the life of the process.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;
    private static Application app;

    private FirebaseUser currentUser;

    /** One per process: under Robolectric each test starts a new Application, signed out. */
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null || app != ActivityThread.currentApplication()) {
            app = ActivityThread.currentApplication();
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Null when signed out. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Used by the sign-in screen; the same number always gets the same uid. */
    public FirebaseUser signInWithPhoneNumber(String phoneNumber) {
        String uid = UUID.nameUUIDFromBytes(phoneNumber.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        currentUser = new FirebaseUser(uid, phoneNumber);
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
