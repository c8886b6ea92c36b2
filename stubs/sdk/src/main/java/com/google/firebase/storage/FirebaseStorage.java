// Stand-in for com.google.firebase.storage.FirebaseStorage (Firebase Storage SDK, not served here):
// a small working replacement. Objects live on the backend stand-in under
// <sticky.storage.url>/files/<path>; see StorageReference.
package com.google.firebase.storage;

public final class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The root of the bucket. */
    public StorageReference getReference() {
        return new StorageReference("");
    }

    public StorageReference getReference(String path) {
        return getReference().child(path);
    }
}
