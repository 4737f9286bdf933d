/* Stand-in for ExoPlayer 2 (see SimpleExoPlayer): fetches the requested range over HTTP. */
package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private HttpURLConnection connection;
            private InputStream in;
            private long remaining;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                connection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
                connection.setRequestProperty("User-Agent", userAgent);
                long end = dataSpec.length == -1 ? -1 : dataSpec.absoluteStreamPosition + dataSpec.length - 1;
                connection.setRequestProperty("Range", "bytes=" + dataSpec.absoluteStreamPosition + "-" + (end == -1 ? "" : end));
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code + " for " + dataSpec.uri);
                }
                in = connection.getInputStream();
                if (code == 200 && dataSpec.absoluteStreamPosition > 0) {
                    in.skip(dataSpec.absoluteStreamPosition);
                }
                remaining = dataSpec.length;
                // Returns the requested length, so -1 when open-ended, whereas ExoPlayer's HTTP
                // source returns the length the response resolves.
                return dataSpec.length;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                if (remaining == 0) {
                    return -1;
                }
                int n = in.read(buffer, offset, remaining == -1 ? length : (int) Math.min(length, remaining));
                if (n > 0 && remaining != -1) {
                    remaining -= n;
                }
                return n;
            }

            @Override
            public void close() {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        };
    }
}
