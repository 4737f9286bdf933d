/* Stand-in for coolerfall's download manager (see DownloadManager): one download and its settings. */
package com.coolerfall.download;

import java.util.concurrent.TimeUnit;

public final class DownloadRequest {
    final String url;
    final int retryTime;
    final long retryIntervalMillis;
    final long progressIntervalMillis;
    final String destinationFilePath;
    final DownloadCallback callback;

    private DownloadRequest(Builder builder) {
        url = builder.url;
        retryTime = builder.retryTime;
        retryIntervalMillis = builder.retryIntervalMillis;
        progressIntervalMillis = builder.progressIntervalMillis;
        destinationFilePath = builder.destinationFilePath;
        callback = builder.callback == null ? new DownloadCallback() { } : builder.callback;
    }

    public static final class Builder {
        private String url;
        private int retryTime;
        private long retryIntervalMillis;
        private long progressIntervalMillis;
        private String destinationFilePath;
        private DownloadCallback callback;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder retryTime(int retryTime) {
            this.retryTime = retryTime;
            return this;
        }

        public Builder retryInterval(long interval, TimeUnit unit) {
            retryIntervalMillis = unit.toMillis(interval);
            return this;
        }

        public Builder progressInterval(long interval, TimeUnit unit) {
            progressIntervalMillis = unit.toMillis(interval);
            return this;
        }

        /**
         * The priority is ignored in this stub, while the library's queue orders waiting requests
         * by it.
         */
        public Builder priority(Priority priority) {
            return this;
        }

        public Builder allowedNetworkTypes(int types) {
            return this;
        }

        public Builder destinationFilePath(String path) {
            destinationFilePath = path;
            return this;
        }

        public Builder downloadCallback(DownloadCallback callback) {
            this.callback = callback;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
