/*
 * Starts the 15 by 15 field cut into 25 sections of 3 by 3 by passing MODE_s15x15_f25 to create.
 */
package com.melteno.wordjigsaw.modes;

import android.os.Bundle;

import com.melteno.wordjigsaw.settings.GameSettings;

public class Mode_s15x15_f25_Activity extends ModeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        create(GameSettings.MODE_s15x15_f25);
    }

}
