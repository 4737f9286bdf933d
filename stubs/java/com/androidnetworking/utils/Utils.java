/* Stand-in for Fast Android Networking's utilities (see AndroidNetworking). */
package com.androidnetworking.utils;

import java.net.URLConnection;

public final class Utils {
    private Utils() {
    }

    public static String getMimeType(String path) {
        String type = URLConnection.getFileNameMap().getContentTypeFor(path);
        return type == null ? "application/octet-stream" : type;
    }
}
