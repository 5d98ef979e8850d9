package com.melteno.wordjigsaw;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * The game's help on its own screen: the same HelpView dialog that the game's menu shows; closing
 * it returns to the screen that started this one.
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelpView helpView = new HelpView(this,
                getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        helpView.wordsViewAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        helpView.show();
    }
}
