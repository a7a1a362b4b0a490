/*
 * Stand-in for ThinDownloadManager (com.thin.downloadmanager), which no registry here serves. Own code written
 * from the app's callers, holding only what they call. Each added request is fetched over HTTP on one of the
 * manager's worker threads into "<destination>.part", which becomes the destination file once whole, so the
 * destination only ever holds a complete file. Progress, completion and failure (errorCode: the HTTP status,
 * or 0 when there was none) reach the listener on the main thread. A cancelled download stops, its .part file
 * is removed, and its listener hears nothing more.
 */
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThinDownloadManager {

    /** query's answer for an id that is queued or running. */
    public static final int STATUS_ACTIVE = 1;
    /** query's answer for an id that is neither: unknown, finished or cancelled. */
    public static final int STATUS_NOT_FOUND = 64;

    private static final int TIMEOUT_MS = 30000;

    private final Map<Integer, DownloadRequest> active = new ConcurrentHashMap<>();
    private final AtomicInteger lastId = new AtomicInteger();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor workers;

    public ThinDownloadManager(int threads) {
        workers = new ThreadPoolExecutor(threads, threads, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        workers.allowCoreThreadTimeOut(true);
    }

    /** Queues the request and returns its id, never 0. */
    public int add(final DownloadRequest request) {
        request.id = lastId.incrementAndGet();
        active.put(request.id, request);
        workers.execute(new Runnable() {
            @Override
            public void run() {
                download(request);
            }
        });
        return request.id;
    }

    public void cancel(int id) {
        DownloadRequest request = active.remove(id);
        if (request != null) {
            request.cancelled = true;
        }
    }

    public void cancelAll() {
        for (Integer id : active.keySet()) {
            cancel(id);
        }
    }

    public int query(int id) {
        return active.containsKey(id) ? STATUS_ACTIVE : STATUS_NOT_FOUND;
    }

    private void download(DownloadRequest request) {
        File destination = new File(request.destination.getPath());
        File part = new File(destination.getPath() + ".part");
        for (int attempt = 0; !request.cancelled; attempt++) {
            try {
                int status = fetch(request, part);
                if (request.cancelled) {
                    break;
                }
                if (status / 100 != 2) {
                    finish(request, status, "HTTP " + status);
                } else if (!part.renameTo(destination)) {
                    finish(request, 0, "Cannot write " + destination);
                } else {
                    finish(request, 0, null);
                }
                break;
            } catch (IOException e) {
                if (attempt >= request.retryPolicy.getMaxRetries()) {
                    finish(request, 0, e.toString());
                    break;
                }
            }
        }
        part.delete();
    }

    /** Writes the body into part and returns the HTTP status; stops early once the request is cancelled. */
    private int fetch(DownloadRequest request, File part) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                return status;
            }
            long total = connection.getContentLength();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while (!request.cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        progress(request, total, done, percent);
                    }
                }
            }
            if (!request.cancelled && total > 0 && done < total) {
                throw new IOException("Connection closed after " + done + " of " + total + " bytes");
            }
            return status;
        } finally {
            connection.disconnect();
        }
    }

    private void progress(final DownloadRequest request, final long total, final long done, final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!request.cancelled) {
                    request.listener.onProgress(request.id, total, done, percent);
                }
            }
        });
    }

    /** Reports the end on the main thread, unless cancel took the request out first. errorMessage null: done. */
    private void finish(final DownloadRequest request, final int errorCode, final String errorMessage) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (active.remove(request.id) == null) {
                    return;
                }
                if (errorMessage == null) {
                    request.listener.onDownloadComplete(request.id);
                } else {
                    request.listener.onDownloadFailed(request.id, errorCode, errorMessage);
                }
            }
        });
    }
}
