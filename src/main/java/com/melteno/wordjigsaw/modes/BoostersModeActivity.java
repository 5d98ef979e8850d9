/*
 * Passes GameSettings.MODE_s12x12_f9 to ModeActivity's create after base setup, the same mode id
 * that Mode_s12x12_f9_Activity uses.
 */
package com.melteno.wordjigsaw.modes;

import android.os.Bundle;

import com.melteno.wordjigsaw.settings.GameSettings;

public class BoostersModeActivity extends ModeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        create(GameSettings.MODE_s12x12_f9);
    }

}
