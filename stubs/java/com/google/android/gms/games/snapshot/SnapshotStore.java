// Stand-in for Google Play Games' saved-games storage (play-services-games, not served here):
// each snapshot lives on this machine in <files>/games_snapshots_standin as three files named
// after its unique name: .data (the bytes), .json (description, progress, last change, cover) and
// .png (the cover image).
package com.google.android.gms.games.snapshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class SnapshotStore {

    private static final String DATA = ".data";
    private static final String METADATA = ".json";
    private static final String COVER = ".png";

    private final File folder;

    public SnapshotStore(Context context) {
        // The folder is the same whichever account is signed in, unlike Play Games, which keeps
        // each player's saved games apart.
        folder = new File(context.getFilesDir(), "games_snapshots_standin");
    }

    /** Opens the named snapshot; a missing one is made empty when allowed, else null is returned. */
    public Snapshot open(String uniqueName, boolean createIfNotFound) throws IOException {
        if (!file(uniqueName, DATA).exists()) {
            if (!createIfNotFound) {
                return null;
            }
            write(new SnapshotMetadata(uniqueName, null, -1, System.currentTimeMillis(), null), new byte[0]);
        }
        return new Snapshot(readMetadata(file(uniqueName, METADATA)),
                Files.readAllBytes(file(uniqueName, DATA).toPath()));
    }

    /** Closes the snapshot and stores its bytes with the change applied to its stored metadata. */
    public SnapshotMetadata commit(Snapshot snapshot, SnapshotMetadataChange change) throws IOException {
        byte[] bytes = snapshot.getSnapshotContents().close();
        String uniqueName = snapshot.getMetadata().getUniqueName();
        File metadataFile = file(uniqueName, METADATA);
        SnapshotMetadata stored = metadataFile.exists() ? readMetadata(metadataFile) : snapshot.getMetadata();
        String cover = stored.coverImageUriString();
        if (change.coverImage != null) {
            File coverFile = file(uniqueName, COVER);
            try (OutputStream out = new FileOutputStream(coverFile)) {
                change.coverImage.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            cover = Uri.fromFile(coverFile).toString();
        }
        SnapshotMetadata metadata = new SnapshotMetadata(uniqueName,
                change.description != null ? change.description : stored.getDescription(),
                change.progressValue != null ? change.progressValue : stored.getProgressValue(),
                System.currentTimeMillis(), cover);
        write(metadata, bytes);
        return metadata;
    }

    /** Closes the snapshot without storing anything. */
    public void discard(Snapshot snapshot) {
        try {
            snapshot.getSnapshotContents().close();
        } catch (IOException alreadyClosed) {
            // Nothing was held any more.
        }
    }

    /** The stored snapshots' metadata, most recently changed first. */
    public List<SnapshotMetadata> list() {
        List<SnapshotMetadata> snapshots = new ArrayList<>();
        File[] files = folder.listFiles((dir, name) -> name.endsWith(METADATA));
        if (files != null) {
            for (File metadataFile : files) {
                try {
                    snapshots.add(readMetadata(metadataFile));
                } catch (IOException unreadable) {
                    // A half-written snapshot is left out of the list.
                }
            }
        }
        snapshots.sort((a, b) -> Long.compare(b.getLastModifiedTimestamp(), a.getLastModifiedTimestamp()));
        return snapshots;
    }

    public void delete(String uniqueName) {
        file(uniqueName, DATA).delete();
        file(uniqueName, METADATA).delete();
        file(uniqueName, COVER).delete();
    }

    private void write(SnapshotMetadata metadata, byte[] bytes) throws IOException {
        folder.mkdirs();
        try {
            JSONObject json = new JSONObject()
                    .put("uniqueName", metadata.getUniqueName())
                    .put("description", metadata.getDescription())
                    .put("progressValue", metadata.getProgressValue())
                    .put("lastModified", metadata.getLastModifiedTimestamp())
                    .put("coverImageUri", metadata.coverImageUriString());
            Files.write(file(metadata.getUniqueName(), DATA).toPath(), bytes);
            Files.write(file(metadata.getUniqueName(), METADATA).toPath(),
                    json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static SnapshotMetadata readMetadata(File metadataFile) throws IOException {
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(metadataFile.toPath()),
                    StandardCharsets.UTF_8));
            return new SnapshotMetadata(json.getString("uniqueName"), json.optString("description", null),
                    json.getLong("progressValue"), json.getLong("lastModified"),
                    json.optString("coverImageUri", null));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private File file(String uniqueName, String suffix) {
        return new File(folder, Uri.encode(uniqueName) + suffix);
    }
}
