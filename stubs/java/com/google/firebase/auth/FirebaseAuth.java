// Stand-in for Firebase Authentication (not served here): no auth server; anonymous sign-in
// makes a local user at once and answers with a completed Task.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized Task<AuthResult> signInAnonymously() {
        if (currentUser == null) {
            currentUser = new FirebaseUser();
        }
        return Tasks.forResult(new AuthResult());
    }

    /** Null until a sign-in. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
