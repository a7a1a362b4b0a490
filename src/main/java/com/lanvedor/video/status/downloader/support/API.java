package com.lanvedor.video.status.downloader.support;

import java.util.ArrayList;

/** Lists shared between screens. */
public class API {

    // Search suggestions for InputTypeActivity.
    public static ArrayList<String> mStrings = new ArrayList<>();

    // The WhatsApp saver's selection: image paths and names, video/GIF paths and names, each pair
    // kept index-aligned.
    public static ArrayList<String> deleteList = new ArrayList<>();
    public static ArrayList<String> NameList = new ArrayList<>();
    public static ArrayList<String> deleteVideoList = new ArrayList<>();
    public static ArrayList<String> videoNameList = new ArrayList<>();
}
