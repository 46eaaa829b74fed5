package com.ft.net.bean.response;

import java.io.Serializable;

/**
 * An entry of api/recommend/list: icon, name, the package to open when installed and the file to
 * download otherwise.
 */
public class RecommendApp implements Serializable {

    public String icon;
    public String name;
    public String pkg_name;
    public String file_link;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
