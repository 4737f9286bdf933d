/*
 * Stand-in for coolerfall's download manager (com.coolerfall.download), which no registry here serves:
 * only the members the app calls. It really downloads each URL into its destination file on a thread
 * pool, retries a failed download, and reports to the callback on the main thread. A cancelled download
 * stops, deletes what it wrote and reports nothing more.
 */
package com.coolerfall.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Request;
import okhttp3.Response;

public final class DownloadManager {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final OkHttpDownloader downloader;
    private final ExecutorService executor;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<Integer> cancelled = ConcurrentHashMap.newKeySet();

    private DownloadManager(Builder builder) {
        downloader = builder.downloader;
        executor = Executors.newFixedThreadPool(Math.max(1, builder.threadPoolSize));
    }

    public int add(final DownloadRequest request) {
        final int id = NEXT_ID.getAndIncrement();
        executor.execute(new Runnable() {
            public void run() {
                download(id, request);
            }
        });
        return id;
    }

    public void cancel(int downloadId) {
        cancelled.add(downloadId);
    }

    private void download(final int id, final DownloadRequest request) {
        final DownloadCallback callback = request.callback;
        int statusCode = 0;
        String message = "";
        for (int attempt = 0; attempt <= request.retryTime; attempt++) {
            if (attempt > 0) {
                post(new Runnable() {
                    public void run() {
                        callback.onRetry(id);
                    }
                });
                sleep(request.retryIntervalMillis);
            }
            if (cancelled.contains(id)) {
                return;
            }
            try (Response response = downloader.client.newCall(new Request.Builder().url(request.url).build()).execute()) {
                statusCode = response.code();
                if (!response.isSuccessful()) {
                    message = "HTTP " + statusCode;
                    continue;
                }
                final long total = response.body().contentLength();
                post(new Runnable() {
                    public void run() {
                        callback.onStart(id, total);
                    }
                });
                if (!write(id, request, response.body().byteStream(), total)) {
                    return;
                }
                post(new Runnable() {
                    public void run() {
                        callback.onSuccess(id, request.destinationFilePath);
                    }
                });
                return;
            } catch (IOException e) {
                message = String.valueOf(e.getMessage());
            }
        }
        final int finalStatus = statusCode;
        final String finalMessage = message;
        post(new Runnable() {
            public void run() {
                callback.onFailure(id, finalStatus, finalMessage);
            }
        });
    }

    /** Writes the download into its file; false when it was cancelled, its file then deleted. */
    private boolean write(final int id, DownloadRequest request, InputStream in, final long total) throws IOException {
        long lastReport = System.currentTimeMillis();
        long written = 0;
        byte[] buffer = new byte[16 * 1024];
        try (OutputStream out = new FileOutputStream(new File(request.destinationFilePath))) {
            int n;
            while ((n = in.read(buffer)) != -1 && !cancelled.contains(id)) {
                out.write(buffer, 0, n);
                written += n;
                long now = System.currentTimeMillis();
                if (now - lastReport >= request.progressIntervalMillis || written == total) {
                    lastReport = now;
                    final long done = written;
                    final DownloadCallback callback = request.callback;
                    post(new Runnable() {
                        public void run() {
                            callback.onProgress(id, done, total);
                        }
                    });
                }
            }
        }
        if (cancelled.contains(id)) {
            new File(request.destinationFilePath).delete();
            return false;
        }
        return true;
    }

    private void post(Runnable runnable) {
        main.post(runnable);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static final class Builder {
        private OkHttpDownloader downloader;
        private int threadPoolSize;

        /**
         * The context is ignored in this stub, while the library's builder keeps it for the
         * manager it builds.
         */
        public Builder context(Context context) {
            return this;
        }

        public Builder downloader(OkHttpDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder threadPoolSize(int size) {
            threadPoolSize = size;
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager(this);
        }
    }
}
