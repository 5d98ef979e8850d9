// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth, not served here). There is no
// Google account service on this machine: one local account can be chosen in a plain picker
// (AccountPickerActivity), and whether it is signed in is kept in this stand-in's own preferences,
// so it survives activity recreation and app restarts. GoogleSignInAccount and GoogleSignInOptions
// are the real ones from play-services-base.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;

public final class GoogleSignIn {

    static final String EXTRA_ACCOUNT = "googleSignInAccount";
    static final String EXTRA_STATUS = "googleSignInStatus";
    private static final String PREFERENCES = "gms_signin_standin";
    private static final String KEY_SIGNED_IN = "signed_in";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return preferences(context).getBoolean(KEY_SIGNED_IN, false) ? localAccount() : null;
    }

    /** Reads the picker's result: the chosen account, or the status it finished with. */
    @SuppressWarnings("deprecation")
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null : data.getParcelableExtra(EXTRA_ACCOUNT);
        if (account != null) {
            return Tasks.forResult(account);
        }
        int status = data == null ? CommonStatusCodes.INTERNAL_ERROR
                : data.getIntExtra(EXTRA_STATUS, CommonStatusCodes.INTERNAL_ERROR);
        return Tasks.forException(new ApiException(new Status(status)));
    }

    static void setSignedIn(Context context, boolean signedIn) {
        preferences(context).edit().putBoolean(KEY_SIGNED_IN, signedIn).commit();
    }

    /** The one local account of this machine. */
    static GoogleSignInAccount localAccount() {
        // The served GoogleSignInAccount has no public way to set a name; zaa is its factory:
        // id, id token, e-mail, display name, given name, family name, photo, expiry (seconds),
        // obfuscated id, granted scopes.
        return GoogleSignInAccount.zaa("local-player", null, "player@localhost", "Игрок",
                "Игрок", null, null, Long.MAX_VALUE / 1000, "local-player", new HashSet<>());
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
