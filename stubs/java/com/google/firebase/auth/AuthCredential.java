// Stand-in for a Firebase Authentication credential (not served here): made by EmailAuthProvider
// and handed to FirebaseUser.linkWithCredential.
package com.google.firebase.auth;

public class AuthCredential {

    private final String email;
    private final String password;

    AuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
