// Stand-in for Firebase Authentication's e-mail provider (not served here): wraps an e-mail and
// password into a credential; nothing is checked or sent.
package com.google.firebase.auth;

public final class EmailAuthProvider {

    private EmailAuthProvider() {
    }

    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(email, password);
    }
}
