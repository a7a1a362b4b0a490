/*
 * Turns one page of a JSON response into a list of GSTextStatus models, copying eleven string
 * fields from each entry of its "data" array. It also gives each item a running serial number that
 * continues across pages.
 */
package com.lanvedor.video.status.downloader.support;

import android.content.Context;
import android.util.Log;

import com.lanvedor.video.status.downloader.model.GSTextStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParse {
    Context context;

    public JsonParse(Context context) {
        this.context = context;
    }

    /**
     * Returns whatever was parsed before a JSONException, so a missing "data" array yields an
     * empty list and a missing field drops the rest of the page.
     */
    public ArrayList<GSTextStatus> parseStatus(JSONObject jobj, int pageNo, int pageSize) {

        ArrayList<GSTextStatus> statusList = new ArrayList<>();

        try {
            JSONArray dataArray = jobj.getJSONArray("data");
            int count = 0;
            Log.d("Page", pageNo + "");
            Log.d("pp", pageSize + "");
            // Offset of the page's first item, e.g. page 3 with size 10 gives 20; pages are
            // 1-based.
            count = (pageNo - 1) * pageSize;
            for (int x = 0; x < dataArray.length(); x++) {
                JSONObject data = dataArray.getJSONObject(x);
                // getString throws JSONException if any key is absent, ending the loop for this
                // and all later entries.
                String id = data.getString("id");
                String name = data.getString("name");
                String img_url = data.getString("imgurl");
                String video_url = data.getString("videourl");
                String tag = data.getString("tag");
                String textstatus = data.getString("textstatus");
                String downloads = data.getString("downloads");
                String view = data.getString("view");
                String shares = data.getString("share");
                String status = data.getString("status");
                String datetime = data.getString("datetime");

                GSTextStatus statusItem = new GSTextStatus();
                statusItem.setId(id);
                statusItem.setName(name);
                statusItem.setImgurl(img_url);
                statusItem.setVideourl(video_url);
                statusItem.setTag(tag);
                statusItem.setTextstatus(textstatus);
                statusItem.setDownloads(downloads);
                statusItem.setView(view);
                statusItem.setShare(shares);
                statusItem.setStatus(status);
                statusItem.setDatetime(datetime);
                // Stored as a 1-based string, e.g. the first entry of page 3 with size 10 gets
                // "21".
                statusItem.setS_count((count + x + 1) + "");

                statusList.add(statusItem);
            }

        } catch (JSONException e) {
            Log.d("From Method", "");
            e.printStackTrace();
        }

        return statusList;
    }
}
