/*
 * Starts the 12 by 12 field with 12 sections by handing GameSettings.MODE_s12x12_f12 to
 * ModeActivity's create after base onCreate.
 */
package com.melteno.wordjigsaw.modes;

import android.os.Bundle;

import com.melteno.wordjigsaw.settings.GameSettings;

public class Mode_s12x12_f12_Activity extends ModeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        create(GameSettings.MODE_s12x12_f12);
    }

}
