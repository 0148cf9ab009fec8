/* Stand-in for Firebase Cloud Storage (see FirebaseStorage): a path in an in-memory bucket. */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class StorageReference {
    static final class StoredObject {
        final long size;

        StoredObject(long size) {
            this.size = size;
        }
    }

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(storage, path.isEmpty() ? child : path + "/" + child);
    }

    public UploadTask putBytes(byte[] bytes) {
        return store(new StoredObject(bytes.length));
    }

    /** The file's content isn't read: only that an object now exists at this path is kept. */
    public UploadTask putFile(Uri uri) {
        return store(new StoredObject(-1));
    }

    public Task<Uri> getDownloadUrl() {
        return existing() == null ? notFound() : Tasks.forResult(Uri.parse(storage.bucketUrl + "/" + path));
    }

    public Task<StorageMetadata> getMetadata() {
        StoredObject object = existing();
        return object == null ? notFound() : Tasks.forResult(new StorageMetadata(path, object.size));
    }

    private UploadTask store(StoredObject object) {
        synchronized (storage) {
            storage.objects.put(path, object);
        }
        return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(this)));
    }

    private StoredObject existing() {
        synchronized (storage) {
            return storage.objects.get(path);
        }
    }

    private <T> Task<T> notFound() {
        return Tasks.forException(new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location: " + path));
    }
}
