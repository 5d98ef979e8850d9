/*
 * Starts the 9-column, 12-row field of 9 sections, 3 columns by 4 rows each, through create with
 * MODE_s9x12_f9.
 */
package com.melteno.wordjigsaw.modes;

import android.os.Bundle;

import com.melteno.wordjigsaw.settings.GameSettings;

public class Mode_s9x12_f9_Activity extends ModeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        create(GameSettings.MODE_s9x12_f9);
    }

}
