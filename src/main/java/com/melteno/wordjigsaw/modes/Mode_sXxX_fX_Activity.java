/*
 * Passes mode 99 to create; GameSettings gives it 12 columns and 15 rows in 20 sections of 3 by 3.
 */
package com.melteno.wordjigsaw.modes;

import android.os.Bundle;

import com.melteno.wordjigsaw.settings.GameSettings;

public class Mode_sXxX_fX_Activity extends ModeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        create(GameSettings.MODE_sXxX_fX);
    }

}
