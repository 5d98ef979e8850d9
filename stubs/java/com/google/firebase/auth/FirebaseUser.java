// Stand-in for a Firebase Authentication user (not served here): a local user; linking a
// credential answers with a completed Task.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseUser {

    FirebaseUser() {
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return Tasks.forResult(new AuthResult());
    }
}
