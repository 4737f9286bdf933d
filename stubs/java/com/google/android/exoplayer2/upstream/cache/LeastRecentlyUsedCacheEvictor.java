/* Stand-in for ExoPlayer 2 (see SimpleExoPlayer): removes the least recently used entries past a size. */
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public final class LeastRecentlyUsedCacheEvictor {
    private final long maxBytes;

    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    void evict(File[] entries) {
        long total = 0;
        for (File entry : entries) {
            total += entry.length();
        }
        // Recency is each file's modification time in this stub, not the cache index's touch
        // times.
        Arrays.sort(entries, Comparator.comparingLong(File::lastModified));
        for (int i = 0; total > maxBytes && i < entries.length; i++) {
            total -= entries[i].length();
            entries[i].delete();
        }
    }
}
