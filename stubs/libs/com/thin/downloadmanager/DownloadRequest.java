/*
 * Stand-in for ThinDownloadManager's DownloadRequest (com.thin.downloadmanager), which no registry here serves.
 * Own code written from the app's callers: what to fetch, where to write it and whom to tell, set by chained
 * calls before the request is added to a ThinDownloadManager.
 */
package com.thin.downloadmanager;

import android.net.Uri;

public class DownloadRequest {

    public enum Priority { LOW }

    final Uri uri;
    Uri destination;
    RetryPolicy retryPolicy;
    DownloadStatusListener listener;
    int id;
    volatile boolean cancelled;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setDestinationURI(Uri destination) {
        this.destination = destination;
        return this;
    }

    /** Every request here is LOW, so downloads start in the order they were added. */
    public DownloadRequest setPriority(Priority priority) {
        return this;
    }

    public DownloadRequest setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    /** A label of the caller's; nothing here reads it. */
    public DownloadRequest setDownloadContext(Object context) {
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
        this.listener = listener;
        return this;
    }
}
