/*
 * Stand-in for ThinDownloadManager's DownloadStatusListener (com.thin.downloadmanager), which no registry here
 * serves. Own code written from the app's callers: what a download reports, always on the main thread.
 */
package com.thin.downloadmanager;

public interface DownloadStatusListener {

    void onDownloadComplete(int id);

    void onDownloadFailed(int id, int errorCode, String errorMessage);

    void onProgress(int id, long totalBytes, long downloadedBytes, int progress);
}
