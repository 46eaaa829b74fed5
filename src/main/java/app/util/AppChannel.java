package app.util;

import android.text.TextUtils;

import com.meituan.android.walle.WalleChannelReader;

public class AppChannel {

    public static String channelCache;
    public static String suffixCache;

    /**
     * 渠道前缀
     */
    public static String getChannelPrefix() {
        // Read from WalleChannelReader once. An empty result falls back to the default, and that
        // default is cached.
        if (TextUtils.isEmpty(channelCache)) {
            channelCache = WalleChannelReader.getChannel(AppContextHolder.getContext());
        }

        if (TextUtils.isEmpty(channelCache)) {
            channelCache = "guanwang_1";
        }
        // Prefix is everything before the last underscore: "a_b_c" gives "a_b", and "guanwang_1"
        // gives "guanwang". A channel with no underscore is returned whole.
        if (channelCache.contains("_")) {
            String[] header = channelCache.split("_");
            if (header.length <= 2) {
                return header[0];
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < header.length - 1; i++) {
                    if (i != header.length - 2) {
                        stringBuilder.append(header[i]).append("_");
                    } else {
                        stringBuilder.append(header[i]);
                    }
                }

                return stringBuilder.toString();
            }

        }
        return channelCache;
    }

    /**
     * 渠道后缀
     */
    public static String getChannelSuffix() {
        if (TextUtils.isEmpty(suffixCache)) {
            String channel = WalleChannelReader.getChannel(AppContextHolder.getContext());
            if (TextUtils.isEmpty(channel)) {
                channel = "guanwang_1";
            }
            // Suffix is the text after the last underscore, e.g. "guanwang_1" gives "1". A channel
            // with no underscore is returned whole.
            suffixCache = channel;
            if (channel.contains("_")) {
                String[] header = channel.split("_");
                suffixCache = header[header.length - 1];
            }
        }
        return suffixCache;
    }
}
