package com.wangniu.videodownload.api.bean;

import java.util.List;

/**
 * Answer of api/market/watermark (not wrapped in BaseResponse): code 100 carries the parsed
 * link in data, either a video (voideurl, voidename) or an album (pics).
 */
public class VideoParseResp {

    public int code;
    public VideoInfo data;

    public static class VideoInfo {
        public String voideurl;
        public String voidename;
        public List<String> pics;
    }
}
