/*
 * Callback taking a status code, response headers and a JSON object response.
 */
package com.lanvedor.video.status.downloader.support;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

public interface RequestListenerNew {
    void onSuccess(int statusCode, Header[] headers, JSONObject response);
}
