/* Stand-in for Firebase Cloud Storage (see FirebaseStorage): what is known of a stored object. */
package com.google.firebase.storage;

public class StorageMetadata {
    private final String path;
    private final long sizeBytes;

    StorageMetadata(String path, long sizeBytes) {
        this.path = path;
        this.sizeBytes = sizeBytes;
    }

    public String getPath() {
        return path;
    }

    /** The size in bytes; -1 when the object came from a file. */
    public long getSizeBytes() {
        return sizeBytes;
    }
}
