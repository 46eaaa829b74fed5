package com.ft.watermark.bean;

import java.io.Serializable;

/**
 * A tutorial card: id "group_index", the cover image (A#.png) shown in the grid and the content
 * image (B#.png) opened on a click.
 */
public class Tutorial implements Serializable {

    public String id;
    public String coverUrl;
    public String contentUrl;

    public Tutorial(String id, String coverUrl, String contentUrl) {
        this.id = id;
        this.coverUrl = coverUrl;
        this.contentUrl = contentUrl;
    }

    public String getId() {
        return id;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }
}
