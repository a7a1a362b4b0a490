package com.lanvedor.video.status.downloader.support;

import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

import cz.msebera.android.httpclient.Header;

/**
 * The GET behind the request handlers. onResponse runs on the main thread with the body, or with
 * "" when the request fails, so that callers still hide their loaders.
 */
abstract class RequestGet extends AsyncHttpResponseHandler {

    RequestGet() {
        super(Looper.getMainLooper());
    }

    static void get(String url, RequestGet handler) {
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setTimeout(30000);
        client.get(url, handler);
    }

    // A body that is not a JSON object, failures included, gives an empty object.
    static JSONObject toJson(String body) {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    abstract void onResponse(int statusCode, Header[] headers, String body);

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        onResponse(statusCode, headers,
                responseBody == null ? "" : new String(responseBody, Charset.forName("UTF-8")));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Log.e("RequestGet", "GET " + getRequestURI() + " failed: " + error);
        onResponse(statusCode, headers, "");
    }
}
