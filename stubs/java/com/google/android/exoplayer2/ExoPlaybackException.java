/* Stand-in for ExoPlayer 2 (see SimpleExoPlayer): a playback error. */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message) {
        super(message);
    }
}
