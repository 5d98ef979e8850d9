package com.melteno.wordjigsaw.gpservices;

import android.content.Intent;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * One instance serialises the work on each snapshot file. An open of a name starts only after every
 * earlier open of that name has been closed through commitAndClose or discardAndClose, and
 * waitForClosed completes once no open of the name is outstanding.
 */
public class SnapshotCoordinator {

    private static final SnapshotCoordinator INSTANCE = new SnapshotCoordinator();

    /**
     * For each name, one source per open that has not been closed yet, oldest first. The oldest is
     * the snapshot that is open now; each source completes when its snapshot is closed.
     */
    private final Map<String, Deque<TaskCompletionSource<Result>>> openFiles = new HashMap<>();

    private SnapshotCoordinator() {
    }

    public static SnapshotCoordinator getInstance() {
        return INSTANCE;
    }

    public synchronized Task<Result> waitForClosed(String filename) {
        Deque<TaskCompletionSource<Result>> opens = openFiles.get(filename);
        return opens == null ? Tasks.forResult((Result) Status.RESULT_SUCCESS) : opens.getLast().getTask();
    }

    public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient snapshotsClient,
            String filename, boolean createIfNotFound) {
        return openWhenClosed(filename, () -> snapshotsClient.open(filename, createIfNotFound));
    }

    public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient snapshotsClient,
            SnapshotMetadata snapshotMetadata) {
        return openWhenClosed(snapshotMetadata.getUniqueName(), () -> snapshotsClient.open(snapshotMetadata));
    }

    public Task<SnapshotMetadata> commitAndClose(SnapshotsClient snapshotsClient, Snapshot snapshot,
            SnapshotMetadataChange metadataChange) {
        try {
            return snapshotsClient.commitAndClose(snapshot, metadataChange);
        } finally {
            setClosed(snapshot.getMetadata().getUniqueName());
        }
    }

    public Task<Void> discardAndClose(SnapshotsClient snapshotsClient, Snapshot snapshot) {
        try {
            return snapshotsClient.discardAndClose(snapshot);
        } finally {
            setClosed(snapshot.getMetadata().getUniqueName());
        }
    }

    /**
     * The resolved snapshot comes back open under the same name, so the name stays open; it is
     * closed only when resolving fails.
     */
    public Task<SnapshotsClient.DataOrConflict<Snapshot>> resolveConflict(SnapshotsClient snapshotsClient,
            String conflictId, Snapshot snapshot) {
        String filename = snapshot.getMetadata().getUniqueName();
        return snapshotsClient.resolveConflict(conflictId, snapshot)
                .addOnFailureListener(e -> setClosed(filename));
    }

    public Task<Intent> getSelectSnapshotIntent(SnapshotsClient snapshotsClient, String title,
            boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        return snapshotsClient.getSelectSnapshotIntent(title, allowAddButton, allowDelete, maxSnapshots);
    }

    /**
     * The name counts as open from this call on; a failed open closes it again.
     */
    private synchronized Task<SnapshotsClient.DataOrConflict<Snapshot>> openWhenClosed(String filename,
            Callable<Task<SnapshotsClient.DataOrConflict<Snapshot>>> open) {
        Task<Result> previous = waitForClosed(filename);
        openFiles.computeIfAbsent(filename, name -> new ArrayDeque<>()).addLast(new TaskCompletionSource<>());
        return previous.continueWithTask(closed -> open.call())
                .addOnFailureListener(e -> setClosed(filename));
    }

    private synchronized void setClosed(String filename) {
        Deque<TaskCompletionSource<Result>> opens = openFiles.get(filename);
        if (opens == null) {
            return;
        }
        TaskCompletionSource<Result> closed = opens.removeFirst();
        if (opens.isEmpty()) {
            openFiles.remove(filename);
        }
        closed.setResult(Status.RESULT_SUCCESS);
    }
}
