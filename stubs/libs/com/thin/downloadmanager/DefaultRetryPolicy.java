/*
 * Stand-in for ThinDownloadManager's DefaultRetryPolicy (com.thin.downloadmanager), which no registry here
 * serves. Own code written from the app's callers: a download whose connection broke is tried once more.
 */
package com.thin.downloadmanager;

public class DefaultRetryPolicy implements RetryPolicy {

    @Override
    public int getMaxRetries() {
        return 1;
    }
}
