/*
 * Stand-in for Firebase Cloud Storage (com.google.firebase:firebase-storage is not served by any
 * registry here). No server is reached: each bucket keeps its objects in memory for the life of the
 * process. Only what the app calls is here.
 */
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    private static final String DEFAULT_BUCKET = "gs://default";
    private static final Map<String, FirebaseStorage> INSTANCES = new HashMap<>();

    final String bucketUrl;
    final Map<String, StorageReference.StoredObject> objects = new HashMap<>();

    private FirebaseStorage(String bucketUrl) {
        this.bucketUrl = bucketUrl;
    }

    public static FirebaseStorage getInstance() {
        return getInstance(DEFAULT_BUCKET);
    }

    /** The storage of the bucket at {@code url} ("gs://bucket-name"). */
    public static synchronized FirebaseStorage getInstance(String url) {
        return INSTANCES.computeIfAbsent(url, FirebaseStorage::new);
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
