// Stand-in for Cloud Firestore's document reference (not served here): set() replaces the
// document in the in-memory FirebaseFirestore stand-in and returns a completed Task.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public Task<Void> set(Object data) {
        synchronized (firestore) {
            firestore.documents.put(path, data);
        }
        return Tasks.forResult(null);
    }
}
