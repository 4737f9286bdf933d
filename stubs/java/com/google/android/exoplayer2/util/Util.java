/* Stand-in for ExoPlayer 2 (see SimpleExoPlayer): the user agent of its HTTP requests. */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public final class Util {
    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        // This stub leaves out the app version that ExoPlayer adds.
        return applicationName + " (Linux; Android " + Build.VERSION.RELEASE + ") ExoPlayerStandIn";
    }
}
