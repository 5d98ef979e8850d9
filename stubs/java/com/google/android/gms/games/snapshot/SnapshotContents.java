// Stand-in for Google Play Games' SnapshotContents (play-services-games, not served here): the
// bytes of an opened snapshot, held until the snapshot is committed or discarded.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {

    private byte[] bytes;
    private boolean closed;

    SnapshotContents(byte[] bytes) {
        this.bytes = bytes;
    }

    /** Replaces the contents; false once the snapshot has been closed. */
    public boolean writeBytes(byte[] content) {
        if (closed) {
            return false;
        }
        bytes = content.clone();
        return true;
    }

    public byte[] readFully() throws IOException {
        if (closed) {
            throw new IOException("The snapshot has already been closed");
        }
        return bytes.clone();
    }

    /** Closes the contents and gives the bytes to store; a second close fails. */
    byte[] close() throws IOException {
        byte[] content = readFully();
        closed = true;
        return content;
    }
}
