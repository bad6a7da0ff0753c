// Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage), which is not
// served: objects are files at their path under one local folder, the system property
// "firebase.storage.dir" (by default firebase-storage under java.io.tmpdir).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        File tmp = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");
        return new StorageReference(new File(System.getProperty("firebase.storage.dir", tmp.getPath())), "");
    }
}
