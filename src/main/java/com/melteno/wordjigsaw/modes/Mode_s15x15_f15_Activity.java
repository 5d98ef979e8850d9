/*
 * Starts the 15 by 15 field of 15 sections, 3 columns by 5 rows each, through create with
 * MODE_s15x15_f15.
 */
package com.melteno.wordjigsaw.modes;

import android.os.Bundle;

import com.melteno.wordjigsaw.settings.GameSettings;

public class Mode_s15x15_f15_Activity extends ModeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        create(GameSettings.MODE_s15x15_f15);
    }

}
