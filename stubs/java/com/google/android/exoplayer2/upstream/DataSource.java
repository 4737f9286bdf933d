/* Stand-in for ExoPlayer 2 (see SimpleExoPlayer): reads the bytes a DataSpec names. */
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface DataSource {
    /** Opens the source; returns the number of bytes that can be read, or -1 when unknown. */
    long open(DataSpec dataSpec) throws IOException;

    /** Reads up to length bytes; -1 at the end of the data. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    void close();

    interface Factory {
        DataSource createDataSource();
    }
}
