package com.lanvedor.video.status.downloader.support;

import cz.msebera.android.httpclient.Header;

public class RequestHandlerUpdate4 {

    private static final RequestHandlerUpdate4 Instance = new RequestHandlerUpdate4();

    public static RequestHandlerUpdate4 getInstance() {
        return Instance;
    }

    /** GETs url and hands the body, "" when the request fails, to listener on the main thread. */
    public void makeRequest(String url, final RequestListener4 listener) {
        RequestGet.get(url, new RequestGet() {
            @Override
            void onResponse(int statusCode, Header[] headers, String body) {
                listener.onSuccess(statusCode, headers, body);
            }
        });
    }
}
