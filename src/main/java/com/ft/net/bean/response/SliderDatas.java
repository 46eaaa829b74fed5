/*
 * Banner lists for three places, center, home and order, each a list of BannerBean parsed from the
 * same-named JSON key; every declared type is Serializable, so the set can be serialized together
 * with its banners.
 */
package com.ft.net.bean.response;

import java.io.Serializable;
import java.util.List;

public class SliderDatas implements Serializable {
    public List<BannerBean> center;
    public List<BannerBean> home;
    public List<BannerBean> order;

    public List<BannerBean> getCenter() {
        return this.center;
    }

    public List<BannerBean> getHome() {
        return this.home;
    }

    public List<BannerBean> getOrder() {
        return this.order;
    }

    public void setCenter(List<BannerBean> center) {
        this.center = center;
    }

    public void setHome(List<BannerBean> home) {
        this.home = home;
    }

    public void setOrder(List<BannerBean> order) {
        this.order = order;
    }

    /**
     * One banner entry; Gson builds it through the implicit no-arg constructor, so the -1
     * initializers below are kept whenever a key is absent.
     */
    public static class BannerBean implements Serializable {
        /**
         * Stays -1 when the act_type key is absent, so a missing value can be told apart from a
         * sent 0; for example, JSON without act_type gives getAct_type() == -1.
         */
        public int act_type = -1;

        public String act_url;
        public int id;
        public String img_url;//图片地址
        /**
         * Like img_res, stays -1 unless set by a matching JSON key or by its setter.
         */
        public int localRes = -1;
        public int route_id;
        public int img_res = -1;

        public int getAct_type() {
            return act_type;
        }

        public String getAct_url() {
            return act_url;
        }

        public int getId() {
            return id;
        }

        public String getImgUrl() {
            return img_url;
        }

        public int getImg_res() {
            return img_res;
        }

        public int getLocalRes() {
            return localRes;
        }

        public int getRoute_id() {
            return route_id;
        }

        public void setAct_type(int act_type) {
            this.act_type = act_type;
        }

        public void setAct_url(String act_url) {
            this.act_url = act_url;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImg_res(int img_res) {
            this.img_res = img_res;
        }

        public void setLocalRes(int localRes) {
            this.localRes = localRes;
        }

        public void setRoute_id(int route_id) {
            this.route_id = route_id;
        }

        /**
         * Writes img_url, the same field that getImgUrl reads, although the method names differ.
         */
        public void setUrl(String url) {
            this.img_url = url;
        }
    }

}
