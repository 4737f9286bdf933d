/* Stand-in for ExoPlayer 2 (see SimpleExoPlayer): a source of media. */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
