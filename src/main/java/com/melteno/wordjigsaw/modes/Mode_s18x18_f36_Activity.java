/*
 * Starts the 18 by 18 field cut into 36 sections of 3 by 3 by passing MODE_s18x18_f36 to create.
 */
package com.melteno.wordjigsaw.modes;

import android.os.Bundle;

import com.melteno.wordjigsaw.settings.GameSettings;

public class Mode_s18x18_f36_Activity extends ModeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        create(GameSettings.MODE_s18x18_f36);
    }

}
