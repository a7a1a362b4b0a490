/*
 * Stand-in for ThinDownloadManager's RetryPolicy (com.thin.downloadmanager), which no registry here serves.
 * Own code written from the app's callers: how often a download whose connection broke is tried again.
 */
package com.thin.downloadmanager;

public interface RetryPolicy {

    int getMaxRetries();
}
