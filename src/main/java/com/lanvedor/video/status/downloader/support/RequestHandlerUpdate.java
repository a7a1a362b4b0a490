package com.lanvedor.video.status.downloader.support;

import cz.msebera.android.httpclient.Header;

public class RequestHandlerUpdate {

    private static final RequestHandlerUpdate Instance = new RequestHandlerUpdate();

    public static RequestHandlerUpdate getInstance() {
        return Instance;
    }

    /**
     * GETs url and hands the body as a JSONObject to listener on the main thread; the object is
     * empty when the request fails or the body is not one.
     */
    public void makeRequest(String url, final RequestListenerUpdate listener) {
        RequestGet.get(url, new RequestGet() {
            @Override
            void onResponse(int statusCode, Header[] headers, String body) {
                listener.onSuccess(statusCode, headers, RequestGet.toJson(body));
            }
        });
    }
}
