/*
 * Stand-in for ExoPlayer 2 (see SimpleExoPlayer): reads through the cache. A range the cache holds is
 * read from disk; otherwise the upstream is read, and a read from the start fills the cache.
 */
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public final class CacheDataSourceFactory implements DataSource.Factory {
    private final SimpleCache cache;
    private final DataSource.Factory upstreamFactory;

    public CacheDataSourceFactory(SimpleCache cache, DataSource.Factory upstreamFactory) {
        this.cache = cache;
        this.upstreamFactory = upstreamFactory;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private RandomAccessFile cached;
            private DataSource upstream;
            private OutputStream tee;
            private File temp;
            private String key;
            private long remaining;
            private boolean reachedEnd;

            @Override
            public long open(DataSpec spec) throws IOException {
                key = spec.key != null ? spec.key : spec.uri.toString();
                remaining = spec.length;
                File file = cache == null ? null : cache.find(key);
                long end = spec.absoluteStreamPosition + spec.length;
                // A hit here needs a complete file or one covering the whole range, while
                // ExoPlayer's CacheDataSource reads cached spans and fetches only the gaps.
                if (file != null && (SimpleCache.isComplete(file) || (spec.length != -1 && file.length() >= end))) {
                    cached = new RandomAccessFile(file, "r");
                    cached.seek(Math.min(spec.absoluteStreamPosition, file.length()));
                    return spec.length;
                }
                upstream = upstreamFactory.createDataSource();
                long length = upstream.open(spec);
                // Only a read from position 0 fills the cache in this stub, while ExoPlayer's
                // cache stores spans read at any position.
                if (cache != null && spec.absoluteStreamPosition == 0) {
                    temp = cache.newTempFile(key);
                    tee = new FileOutputStream(temp);
                }
                return length;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                if (remaining == 0) {
                    return -1;
                }
                int wanted = remaining == -1 ? length : (int) Math.min(length, remaining);
                int n = cached != null ? cached.read(buffer, offset, wanted) : upstream.read(buffer, offset, wanted);
                if (n == -1) {
                    reachedEnd = true;
                    return -1;
                }
                if (tee != null) {
                    tee.write(buffer, offset, n);
                }
                if (remaining != -1) {
                    remaining -= n;
                }
                return n;
            }

            @Override
            public void close() {
                try {
                    if (cached != null) {
                        cached.close();
                    }
                    if (tee != null) {
                        tee.close();
                        cache.commit(key, temp, reachedEnd);
                    }
                } catch (IOException e) {
                    if (temp != null) {
                        temp.delete();
                    }
                } finally {
                    if (upstream != null) {
                        upstream.close();
                    }
                    cached = null;
                    tee = null;
                    upstream = null;
                }
            }
        };
    }
}
