package com.ft.net.base;

import java.util.List;

/**
 * One page of a paged list: {"current_page":int,"data":[T]}.
 */
public class BasePageModel<T> {

    public int current_page;
    public List<T> data;

    public List<T> getData() {
        return data;
    }
}
