/*
 * Starts the 12 by 12 field cut into 16 sections of 3 by 3 by passing MODE_s12x12_f16 to create.
 */
package com.melteno.wordjigsaw.modes;

import android.os.Bundle;

import com.melteno.wordjigsaw.settings.GameSettings;

public class Mode_s12x12_f16_Activity extends ModeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        create(GameSettings.MODE_s12x12_f16);
    }

}
