// Stand-in for Google Play Games' SnapshotMetadata (play-services-games, not served here): the
// stored description of one saved game, immutable and Parcelable so it can travel in intents.
package com.google.android.gms.games.snapshot;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class SnapshotMetadata implements Parcelable {

    private final String uniqueName;
    private final String description;
    private final long progressValue;
    private final long lastModifiedTimestamp;
    private final String coverImageUri;

    SnapshotMetadata(String uniqueName, String description, long progressValue,
            long lastModifiedTimestamp, String coverImageUri) {
        this.uniqueName = uniqueName;
        this.description = description;
        this.progressValue = progressValue;
        this.lastModifiedTimestamp = lastModifiedTimestamp;
        this.coverImageUri = coverImageUri;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public String getDescription() {
        return description;
    }

    /** The progress the last commit set, or -1 when none has. */
    public long getProgressValue() {
        return progressValue;
    }

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }

    public Uri getCoverImageUri() {
        return coverImageUri == null ? null : Uri.parse(coverImageUri);
    }

    /** The metadata never changes once made, so it is its own frozen copy. */
    public SnapshotMetadata freeze() {
        return this;
    }

    String coverImageUriString() {
        return coverImageUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uniqueName);
        out.writeString(description);
        out.writeLong(progressValue);
        out.writeLong(lastModifiedTimestamp);
        out.writeString(coverImageUri);
    }

    public static final Creator<SnapshotMetadata> CREATOR = new Creator<SnapshotMetadata>() {
        @Override
        public SnapshotMetadata createFromParcel(Parcel in) {
            return new SnapshotMetadata(in.readString(), in.readString(), in.readLong(),
                    in.readLong(), in.readString());
        }

        @Override
        public SnapshotMetadata[] newArray(int size) {
            return new SnapshotMetadata[size];
        }
    };
}
