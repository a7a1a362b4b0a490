/*
 * Callback taking a status code, response headers and a text response.
 */
package com.lanvedor.video.status.downloader.support;

import cz.msebera.android.httpclient.Header;

public interface RequestListener4 {
    void onSuccess(int statusCode, Header[] headers, String response);
}
