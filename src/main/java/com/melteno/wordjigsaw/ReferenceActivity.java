/*
 * Shows a fullscreen, portrait-locked screen from the activity_reference layout. Its help handler
 * opens HelpActivity with request code 0, and its tutorial handler does nothing.
 */
package com.melteno.wordjigsaw;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

public class ReferenceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reference);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    public void onClickHelp(View view) {
        Intent intent = new Intent(this, HelpActivity.class);
        // This class defines no onActivityResult, so any result from HelpActivity is ignored.
        startActivityForResult(intent, 0);
    }

    public void onClickTutorial(View view) {
    }

}
