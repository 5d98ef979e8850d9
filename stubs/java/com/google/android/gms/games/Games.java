// Stand-in for Google Play Games' Games entry point (play-services-games, not served here): hands
// out the saved-games client, whose snapshots are kept on this machine.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {

    private Games() {
    }

    public static SnapshotsClient getSnapshotsClient(Context context, GoogleSignInAccount account) {
        return new SnapshotsClient(context);
    }
}
