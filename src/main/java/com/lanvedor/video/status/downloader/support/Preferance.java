package com.lanvedor.video.status.downloader.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvedor.video.status.downloader.model.GSCategory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** Values kept across runs, in the private preferences file "preferance". */
public class Preferance {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("preferance", Context.MODE_PRIVATE);
    }

    public static int getAdsClickCount(Context context) {
        return prefs(context).getInt("ads_click_count", 0);
    }

    public static void saveAdsClickCount(Context context, int count) {
        prefs(context).edit().putInt("ads_click_count", count).apply();
    }

    // The download id of a video, 0 when none was saved.
    public static int getDownloadFileValue(Context context, String key) {
        return prefs(context).getInt("download_" + key, 0);
    }

    public static void saveDownloadFileValue(Context context, String key, int downloadId) {
        prefs(context).edit().putInt("download_" + key, downloadId).apply();
    }

    public static boolean getLike(Context context, String id) {
        return prefs(context).getBoolean("like_" + id, false);
    }

    public static void setLike(Context context, String id, boolean like) {
        prefs(context).edit().putBoolean("like_" + id, like).apply();
    }

    public static boolean getdisLike(Context context, String id) {
        return prefs(context).getBoolean("dislike_" + id, false);
    }

    public static void setDisLike(Context context, String id, boolean dislike) {
        prefs(context).edit().putBoolean("dislike_" + id, dislike).apply();
    }

    // The like and dislike counts the server last returned for a video, "0" when none.
    public static String getLastLike(Context context, String id) {
        return prefs(context).getString("last_like_" + id, "0");
    }

    public static void setLastLike(Context context, String id, String count) {
        prefs(context).edit().putString("last_like_" + id, count).apply();
    }

    public static String getLastDisLike(Context context, String id) {
        return prefs(context).getString("last_dislike_" + id, "0");
    }

    public static void setLastDisLike(Context context, String id, String count) {
        prefs(context).edit().putString("last_dislike_" + id, count).apply();
    }

    // The day the category lists were cached, "" when never.
    public static String getsaveCurrentDate(Context context) {
        return prefs(context).getString("current_date", "");
    }

    public static void saveCurrentDate(Context context, String date) {
        prefs(context).edit().putString("current_date", date).apply();
    }

    public static ArrayList<GSCategory> listVideo(Context context) {
        return listCategory(context, "category_video");
    }

    public static ArrayList<GSCategory> listText(Context context) {
        return listCategory(context, "category_text");
    }

    public static ArrayList<GSCategory> listImage(Context context) {
        return listCategory(context, "category_image");
    }

    public static ArrayList<GSCategory> listGIF(Context context) {
        return listCategory(context, "category_gif");
    }

    public static void saveVideoCategoryList(Context context, ArrayList<GSCategory> list) {
        saveCategory(context, "category_video", list);
    }

    public static void saveTextCategoryList(Context context, ArrayList<GSCategory> list) {
        saveCategory(context, "category_text", list);
    }

    public static void saveImageCategoryList(Context context, ArrayList<GSCategory> list) {
        saveCategory(context, "category_image", list);
    }

    public static void saveGifCategoryList(Context context, ArrayList<GSCategory> list) {
        saveCategory(context, "category_gif", list);
    }

    public static void clearVideoCategoryList(Context context) {
        prefs(context).edit().remove("category_video").apply();
    }

    public static void clearTextCategoryList(Context context) {
        prefs(context).edit().remove("category_text").apply();
    }

    public static void clearImageCategoryList(Context context) {
        prefs(context).edit().remove("category_image").apply();
    }

    public static void clearGifCategoryList(Context context) {
        prefs(context).edit().remove("category_gif").apply();
    }

    // Null entries are the list's loading rows and are not saved.
    private static void saveCategory(Context context, String key, ArrayList<GSCategory> list) {
        JSONArray array = new JSONArray();
        try {
            for (GSCategory category : list) {
                if (category == null)
                    continue;
                JSONObject object = new JSONObject();
                object.put("category_id", category.getCategory_id());
                object.put("category_name", category.getCategory_name());
                object.put("category_image", category.getCategory_image());
                object.put("category_order", category.getCategory_order());
                object.put("category_status", category.getCategory_status());
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefs(context).edit().putString(key, array.toString()).apply();
    }

    // Null when nothing, or an empty list, is cached, so that the caller loads the list again.
    private static ArrayList<GSCategory> listCategory(Context context, String key) {
        String saved = prefs(context).getString(key, null);
        if (saved == null)
            return null;
        ArrayList<GSCategory> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                GSCategory category = new GSCategory();
                category.setCategory_id(object.optString("category_id", null));
                category.setCategory_name(object.optString("category_name", null));
                category.setCategory_image(object.optString("category_image", null));
                category.setCategory_order(object.optString("category_order", null));
                category.setCategory_status(object.optString("category_status", null));
                list.add(category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list.isEmpty() ? null : list;
    }
}
