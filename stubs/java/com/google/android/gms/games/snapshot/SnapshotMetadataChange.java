// Stand-in for Google Play Games' SnapshotMetadataChange (play-services-games, not served here):
// the fields a commit changes; a field left unset keeps its stored value.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public final class SnapshotMetadataChange {

    final String description;
    final Long progressValue;
    final Bitmap coverImage;

    private SnapshotMetadataChange(String description, Long progressValue, Bitmap coverImage) {
        this.description = description;
        this.progressValue = progressValue;
        this.coverImage = coverImage;
    }

    /**
     * Only description, progress and cover can be set; the Play Games builder also takes a played
     * time, which this stub lacks.
     */
    public static final class Builder {

        private String description;
        private Long progressValue;
        private Bitmap coverImage;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setProgressValue(long progressValue) {
            this.progressValue = progressValue;
            return this;
        }

        public Builder setCoverImage(Bitmap coverImage) {
            this.coverImage = coverImage;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description, progressValue, coverImage);
        }
    }
}
