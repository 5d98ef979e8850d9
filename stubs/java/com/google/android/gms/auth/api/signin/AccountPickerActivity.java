// Stand-in for Google Sign-In's account chooser (play-services-auth, not served here): a plain
// screen listing the one local account. Choosing it signs it in and finishes with RESULT_OK and
// the account; backing out finishes with RESULT_CANCELED and the status "cancelled" (12501).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AccountPickerActivity extends Activity {

    private static final int SIGN_IN_CANCELLED = 12501;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra(GoogleSignIn.EXTRA_STATUS, SIGN_IN_CANCELLED));

        GoogleSignInAccount account = GoogleSignIn.localAccount();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        TextView title = new TextView(this);
        title.setText("Выберите аккаунт");
        layout.addView(title);
        Button choice = new Button(this);
        choice.setText(account.getDisplayName() + " (" + account.getEmail() + ")");
        choice.setOnClickListener(v -> {
            GoogleSignIn.setSignedIn(this, true);
            setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, account));
            finish();
        });
        layout.addView(choice);
        setContentView(layout);
    }
}
