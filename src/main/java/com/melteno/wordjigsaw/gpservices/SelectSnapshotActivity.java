package com.melteno.wordjigsaw.gpservices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.games.snapshot.SnapshotMetadata;

import java.util.ArrayList;

/**
 * Lists the snapshot metadata handed in under "snapshotmetaList". Tapping one finishes with
 * RESULT_OK and that metadata under "snapshotmeta", with the "conflictId" and "retrycount" that
 * came in, as GameSaving.selectSnapshotItem and the result readers expect.
 */
@SuppressWarnings("deprecation")
public class SelectSnapshotActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ArrayList<SnapshotMetadata> snapshots = intent.getParcelableArrayListExtra("snapshotmetaList");
        String conflictId = intent.getStringExtra("conflictId");
        int retryCount = intent.getIntExtra("retrycount", 0);

        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(32, 32, 32, 32);
        if (snapshots != null) {
            for (SnapshotMetadata snapshot : snapshots) {
                TextView item = new TextView(this);
                item.setText(snapshot.getDescription() != null ? snapshot.getDescription() : snapshot.getUniqueName());
                item.setPadding(0, 16, 0, 16);
                item.setOnClickListener(v -> {
                    Intent data = new Intent();
                    data.putExtra("snapshotmeta", snapshot);
                    data.putExtra("conflictId", conflictId);
                    data.putExtra("retrycount", retryCount);
                    setResult(RESULT_OK, data);
                    finish();
                });
                list.addView(item);
            }
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        setContentView(scrollView);
    }
}
