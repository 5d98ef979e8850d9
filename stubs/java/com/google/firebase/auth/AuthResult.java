// Stand-in for Firebase Authentication's sign-in result (not served here): the app reads nothing
// from it beyond the Task's success.
package com.google.firebase.auth;

public final class AuthResult {

    AuthResult() {
    }
}
