/* Stand-in for ExoPlayer 2 (see SimpleExoPlayer): the cache's index lives in its folder, so this holds nothing. */
package com.google.android.exoplayer2.database;

import android.content.Context;

public final class ExoDatabaseProvider {
    public ExoDatabaseProvider(Context context) {
    }
}
