// Stand-in for Google Play Games' saved-games screen (play-services-games, not served here): a
// plain list of the snapshots stored on this machine, newest first. Tapping one finishes with
// RESULT_OK and its metadata under EXTRA_SNAPSHOT_METADATA; the add button (when allowed) with
// EXTRA_SNAPSHOT_NEW; a delete button (when allowed) removes that snapshot from the store.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotStore;

import java.util.List;

/**
 * Unlike the Play Games saved-games screen, which shows the signed-in player's cloud saves, this
 * stub lists only the snapshots in this machine's SnapshotStore, and a delete takes effect at once
 * on that local store.
 */
public class SnapshotPickerActivity extends Activity {

    static final String EXTRA_TITLE = "title";
    static final String EXTRA_ALLOW_ADD = "allowAdd";
    static final String EXTRA_ALLOW_DELETE = "allowDelete";
    static final String EXTRA_MAX = "maxSnapshots";

    private LinearLayout list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(32, 32, 32, 32);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
        showSnapshots();
    }

    private void showSnapshots() {
        Intent intent = getIntent();
        SnapshotStore store = new SnapshotStore(this);
        list.removeAllViews();
        TextView title = new TextView(this);
        title.setText(intent.getStringExtra(EXTRA_TITLE));
        list.addView(title);
        if (intent.getBooleanExtra(EXTRA_ALLOW_ADD, false)) {
            Button add = new Button(this);
            add.setText("Новое сохранение");
            add.setOnClickListener(v -> finishWith(new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW, true)));
            list.addView(add);
        }
        List<SnapshotMetadata> snapshots = store.list();
        int max = intent.getIntExtra(EXTRA_MAX, -1);
        if (max >= 0 && snapshots.size() > max) {
            snapshots = snapshots.subList(0, max);
        }
        if (snapshots.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("Нет сохранений");
            list.addView(empty);
        }
        for (SnapshotMetadata metadata : snapshots) {
            if (metadata.getCoverImageUri() != null) {
                ImageView cover = new ImageView(this);
                cover.setImageBitmap(BitmapFactory.decodeFile(metadata.getCoverImageUri().getPath()));
                cover.setAdjustViewBounds(true);
                cover.setMaxHeight(160);
                list.addView(cover);
            }
            TextView item = new TextView(this);
            item.setText(metadata.getDescription() != null ? metadata.getDescription() : metadata.getUniqueName());
            item.setPadding(0, 8, 0, 8);
            item.setOnClickListener(v -> finishWith(new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA, metadata)));
            list.addView(item);
            if (intent.getBooleanExtra(EXTRA_ALLOW_DELETE, false)) {
                Button delete = new Button(this);
                delete.setText("Удалить");
                delete.setOnClickListener(v -> {
                    store.delete(metadata.getUniqueName());
                    showSnapshots();
                });
                list.addView(delete);
            }
        }
    }

    private void finishWith(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }
}
