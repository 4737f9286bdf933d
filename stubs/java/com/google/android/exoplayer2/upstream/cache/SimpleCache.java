/*
 * Stand-in for ExoPlayer 2 (see SimpleExoPlayer): an on-disk cache in its folder, one file per URL
 * holding the bytes read from its start; an entry whose read reached the end is complete.
 */
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SimpleCache {
    private static final String PARTIAL = ".part.exo";
    private static final String COMPLETE = ".full.exo";

    private final File dir;
    private final LeastRecentlyUsedCacheEvictor evictor;

    /**
     * This stub lets two caches share a folder; ExoPlayer throws IllegalStateException for the
     * second.
     */
    public SimpleCache(File dir, LeastRecentlyUsedCacheEvictor evictor, ExoDatabaseProvider databaseProvider) {
        this.dir = dir;
        this.evictor = evictor;
    }

    /** The cached file of this key, complete or not, or null. */
    synchronized File find(String key) {
        for (String suffix : new String[] {COMPLETE, PARTIAL}) {
            File file = new File(dir, name(key) + suffix);
            if (file.exists()) {
                file.setLastModified(System.currentTimeMillis());
                return file;
            }
        }
        return null;
    }

    static boolean isComplete(File file) {
        return file.getName().endsWith(COMPLETE);
    }

    File newTempFile(String key) {
        dir.mkdirs();
        return new File(dir, name(key) + ".tmp");
    }

    /** Keeps what a read from the start of the key wrote into temp, if it holds more than the cache has. */
    synchronized void commit(String key, File temp, boolean complete) {
        File old = find(key);
        if (old != null && (isComplete(old) || old.length() >= temp.length()) && !complete) {
            temp.delete();
            return;
        }
        if (old != null) {
            old.delete();
        }
        temp.renameTo(new File(dir, name(key) + (complete ? COMPLETE : PARTIAL)));
        File[] entries = dir.listFiles((d, n) -> n.endsWith(".exo"));
        if (entries != null) {
            evictor.evict(entries);
        }
    }

    private static String name(String key) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
