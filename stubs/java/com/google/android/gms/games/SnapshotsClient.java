// Stand-in for Google Play Games' SnapshotsClient (play-services-games, not served here): saved
// games are kept on this machine by SnapshotStore, and each call answers with a completed real
// Task. With one writer on one machine an open never meets a conflict.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.SnapshotStore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class SnapshotsClient {

    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";
    private static final int STATUS_SNAPSHOT_NOT_FOUND = 26570;
    private static final int STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE = 26572;
    private static final int STATUS_SNAPSHOT_COMMIT_FAILED = 26573;

    private final Context context;
    private final SnapshotStore store;

    SnapshotsClient(Context context) {
        this.context = context.getApplicationContext();
        this.store = new SnapshotStore(this.context);
    }

    public Task<DataOrConflict<Snapshot>> open(String uniqueName, boolean createIfNotFound) {
        try {
            Snapshot snapshot = store.open(uniqueName, createIfNotFound);
            if (snapshot == null) {
                return failure(STATUS_SNAPSHOT_NOT_FOUND, uniqueName);
            }
            return Tasks.forResult(new DataOrConflict<>(snapshot));
        } catch (IOException e) {
            return failure(STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE, e.getMessage());
        }
    }

    public Task<DataOrConflict<Snapshot>> open(SnapshotMetadata metadata) {
        return open(metadata.getUniqueName(), false);
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        try {
            return Tasks.forResult(store.commit(snapshot, change));
        } catch (IOException e) {
            return failure(STATUS_SNAPSHOT_COMMIT_FAILED, e.getMessage());
        }
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        store.discard(snapshot);
        return Tasks.forResult(null);
    }

    /**
     * No conflict is ever recorded here, so the given snapshot simply becomes the kept version:
     * it is committed as it is and its snapshot is opened again.
     */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        // The conflictId is ignored, unlike Play Games, which resolves only the conflict it names.
        try {
            store.commit(snapshot, new SnapshotMetadataChange.Builder().build());
        } catch (IOException e) {
            return failure(STATUS_SNAPSHOT_COMMIT_FAILED, e.getMessage());
        }
        return open(snapshot.getMetadata().getUniqueName(), false);
    }

    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton,
            boolean allowDelete, int maxSnapshots) {
        // The task is already complete and opens the local SnapshotPickerActivity instead of Play
        // Games' own saved-games screen.
        return Tasks.forResult(new Intent(context, SnapshotPickerActivity.class)
                .putExtra(SnapshotPickerActivity.EXTRA_TITLE, title)
                .putExtra(SnapshotPickerActivity.EXTRA_ALLOW_ADD, allowAddButton)
                .putExtra(SnapshotPickerActivity.EXTRA_ALLOW_DELETE, allowDelete)
                .putExtra(SnapshotPickerActivity.EXTRA_MAX, maxSnapshots));
    }

    private static <T> Task<T> failure(int statusCode, String message) {
        return Tasks.forException(new ApiException(new Status(statusCode, message)));
    }

    public static final class DataOrConflict<T> {

        private final T data;

        private DataOrConflict(T data) {
            this.data = data;
        }

        /**
         * Always false here, unlike Play Games, where a save changed on another device makes open
         * report a conflict; callers' conflict branches never run against this stub.
         */
        public boolean isConflict() {
            return false;
        }

        public T getData() {
            return data;
        }

        /**
         * Always null here, since no conflict is ever made, so SnapshotConflict is never created
         * either; Play Games gives the conflicting versions when isConflict is true.
         */
        public SnapshotConflict getConflict() {
            return null;
        }
    }

    public static final class SnapshotConflict {

        private final Snapshot snapshot;

        private SnapshotConflict(Snapshot snapshot) {
            this.snapshot = snapshot;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }
    }
}
