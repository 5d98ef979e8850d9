/*
 * An activity that only inflates the activity_game_loading layout when it is created; it holds no
 * other state or logic.
 */
package com.melteno.wordjigsaw.elements;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melteno.wordjigsaw.R;

public class GameLoadingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_loading);
    }
}
