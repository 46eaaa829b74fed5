/*
 * Holds one banner entry: an image URL in content, an action URL and type, a route id, a local
 * resource id, an optional video cover and a view type. All fields are public and also have
 * getters and setters. Gson fills viewType from the JSON key "content_type", while the constructor
 * sets it directly from its type argument.
 */
package com.ft.watermark.bean;

import com.ft.net.base.BaseEntity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BannerBean extends BaseEntity implements Serializable {

    /**
     * The url argument goes into content, which getImgUrl returns, and type goes into viewType.
     * video_cover stays null and vibrantLightColor keeps its -1 default, because the constructor
     * does not set either.
     */
    public BannerBean(int id, String url, String act_url, int act_type, int route_id, int localRes, int type) {
        this.id = id;
        this.content = url;
        this.act_url = act_url;
        this.act_type = act_type;
        this.route_id = route_id;
        this.localRes = localRes;
        this.viewType = type;
    }

    /**
     * There is no url field: setUrl writes content and getImgUrl reads it, so these are three
     * names for the same value.
     */
    public String content;
    public String video_cover;
    public String act_url;
    public int act_type = -1;
    public int route_id;
    public int localRes = -1;
    public int vibrantLightColor = -1;

    public int id;

    public int getVibrantLightColor() {
        return vibrantLightColor;
    }

    public void setVibrantLightColor(int vibrantLightColor) {
        this.vibrantLightColor = vibrantLightColor;
    }

    /**
     * The JSON key differs from the field name, so this annotation is what links them; the default
     * of 1 only holds when the object is not built through the constructor.
     */
    @SerializedName("content_type")
    public int viewType = 1;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getAct_type() {
        return act_type;
    }

    public String getImgUrl() {
        return content;
    }

    public void setUrl(String imgUrl) {
        this.content = imgUrl;
    }

    public String getAct_url() {
        return act_url;
    }

    public int getRoute_id() {
        return route_id;
    }

    public void setRoute_id(int route_id) {
        this.route_id = route_id;
    }

    public void setAct_url(String act_url) {
        this.act_url = act_url;
    }

    public void setAct_type(int act_type) {
        this.act_type = act_type;
    }

    public int getLocalRes() {
        return localRes;
    }

    public void setLocalRes(int localRes) {
        this.localRes = localRes;
    }

    public String getVideoCover() {
        return video_cover;
    }

    public void setVideo_cover(String video_cover) {
        this.video_cover = video_cover;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
