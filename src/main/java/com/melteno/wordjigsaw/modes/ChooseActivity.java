/*
 * Shows a full-screen, portrait menu of field modes, each a GameMenuItem in a vertical, centered
 * list over a background image. Tapping an item starts the matching mode activity, which passes
 * its mode id to ModeActivity's create. For example, the XxX entry opens Mode_sXxX_fX_Activity and
 * so mode 99, which GameSettings sets to 12 columns by 15 rows. The on-screen order comes from the
 * addView calls at the end of onCreate, not from the order in which the items are built.
 */
package com.melteno.wordjigsaw.modes;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.melteno.wordjigsaw.R;
import com.melteno.wordjigsaw.elements.GameMenuItem;

public class ChooseActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // Fullscreen

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Portrait

        setContentView(R.layout.activity_choose);

        // The layout activity_choose must contain llChoose, or findViewById returns null and the
        // next call throws.
        LinearLayout llChoose = findViewById(R.id.llChoose);
        // Orientation, gravity and background are set in code here, so they replace whatever the
        // layout file gives this container.
        llChoose.setOrientation(LinearLayout.VERTICAL);
        llChoose.setGravity(Gravity.CENTER);
        llChoose.setBackground(getResources().getDrawable(R.drawable.background_159244));

        // Every item is built with the same arguments apart from its label, so the label text is
        // the only thing that tells the entries apart.
        GameMenuItem miMode_9x9_9 = new GameMenuItem(ChooseActivity.this, 10, "Размер 9x9 / 9 фрагментов", true);
        // Each listener builds an explicit Intent for one mode activity and starts it on top of
        // this one; since this activity is not finished, Back returns to the menu.
        miMode_9x9_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ChooseActivity.this, Mode_s9x9_f9_Activity.class);
                startActivity(i);
            }
        });

        GameMenuItem miMode_9x12_9 = new GameMenuItem(ChooseActivity.this, 10, "Размер 9x12 / 9 фрагментов", true);
        miMode_9x12_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ChooseActivity.this, Mode_s9x12_f9_Activity.class);
                startActivity(i);
            }
        });

        GameMenuItem miMode_12x12_9 = new GameMenuItem(ChooseActivity.this, 10, "Размер 12x12 / 9 фрагментов", true);
        miMode_12x12_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ChooseActivity.this, Mode_s12x12_f9_Activity.class);
                startActivity(i);
            }
        });

        GameMenuItem miMode_12x12_12 = new GameMenuItem(ChooseActivity.this, 10, "Размер 12x12 / 12 фрагментов", true);
        miMode_12x12_12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ChooseActivity.this, Mode_s12x12_f12_Activity.class);
                startActivity(i);
            }
        });

        GameMenuItem miMode_12x12_16 = new GameMenuItem(ChooseActivity.this, 10, "Размер 12x12 / 16 фрагментов", true);
        miMode_12x12_16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ChooseActivity.this, Mode_s12x12_f16_Activity.class);
                startActivity(i);
            }
        });

        GameMenuItem miMode_15x15_9 = new GameMenuItem(ChooseActivity.this, 10, "Размер 15x15 / 9 фрагментов", true);
        miMode_15x15_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ChooseActivity.this, Mode_s15x15_f9_Activity.class);
                startActivity(i);
            }
        });

        GameMenuItem miMode_15x15_15 = new GameMenuItem(ChooseActivity.this, 10, "Размер 15x15 / 15 фрагментов", true);
        miMode_15x15_15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ChooseActivity.this, Mode_s15x15_f15_Activity.class);
                startActivity(i);
            }
        });

        GameMenuItem miMode_15x15_25 = new GameMenuItem(ChooseActivity.this, 10, "Размер 15x15 / 25 фрагментов", true);
        miMode_15x15_25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ChooseActivity.this, Mode_s15x15_f25_Activity.class);
                startActivity(i);
            }
        });

        // The label shows placeholders, but the target is a fixed mode: 4 by 5 sections of 3 by 3
        // cells in GameSettings.
        GameMenuItem miModeXxX_X = new GameMenuItem(ChooseActivity.this, 10, "Размер XxX / X фрагментов", true);
        miModeXxX_X.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ChooseActivity.this, Mode_sXxX_fX_Activity.class);
                startActivity(i);
            }
        });

        // Items appear top to bottom in this order, and an item built above but not added here
        // would never be shown.
        llChoose.addView(miMode_9x9_9);
        llChoose.addView(miMode_9x12_9);
        llChoose.addView(miMode_12x12_9);
        llChoose.addView(miMode_12x12_12);
        llChoose.addView(miMode_12x12_16);
        llChoose.addView(miMode_15x15_9);
        llChoose.addView(miMode_15x15_15);
        llChoose.addView(miMode_15x15_25);
        llChoose.addView(miModeXxX_X);
    }
}
