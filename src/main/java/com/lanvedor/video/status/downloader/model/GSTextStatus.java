package com.lanvedor.video.status.downloader.model;

import java.io.Serializable;

/**
 * One text, picture or GIF status. s_count is its running number across pages, kept as a String
 * for TextView.setText.
 */
public class GSTextStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String imgurl;
    private String videourl;
    private String tag;
    private String textstatus;
    private String downloads;
    private String view;
    private String share;
    private String status;
    private String datetime;
    private String s_count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTextstatus() {
        return textstatus;
    }

    public void setTextstatus(String textstatus) {
        this.textstatus = textstatus;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getS_count() {
        return s_count;
    }

    public void setS_count(String s_count) {
        this.s_count = s_count;
    }
}
