package com.ft.net.bean;

import java.io.Serializable;

/**
 * A user review shown on the purchase page: {"avatar","uname","content"}.
 */
public class CommentBean implements Serializable {

    public String avatar;
    public String uname;
    public String content;

    public String getAvatar() {
        return avatar;
    }

    public String getUname() {
        return uname;
    }

    public String getContent() {
        return content;
    }
}
