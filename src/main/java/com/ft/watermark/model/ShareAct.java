/*
 * Groups share data from one response: share_info with counts and VIP time, a share_link string,
 * and share_list. share_list is one page of results, with current_page and a list of ShareUser
 * entries holding id, status and phone. Every field is public and also has a getter and setter.
 */
package com.ft.watermark.model;

import java.util.List;

public class ShareAct {
    public ShareInfo share_info;
    public   String  share_link;
    public ShareList share_list;



    public String getShare_link() {
        return share_link;
    }

    public void setShare_link(String share_link) {
        this.share_link = share_link;
    }

    public ShareInfo getShare_info() {
        return share_info;
    }

    public void setShare_info(ShareInfo share_info) {
        this.share_info = share_info;
    }

    public ShareList getShare_list() {
        return share_list;
    }

    public void setShare_list(ShareList share_list) {
        this.share_list = share_list;
    }

    public static class ShareInfo {
        /**
         * The accessors are named share_num but read and write share_nums, so field-based mapping
         * uses the key share_nums.
         */
        public String share_nums;
        public String slogan;
        public String total_viptime;
        /**
         * total_viptime is a String while vip_expire_time is a long, so the two cannot be compared
         * without converting one of them.
         */
        public long vip_expire_time;

        public String getShare_num() {
            return share_nums;
        }

        public void setShare_num(String share_num) {
            this.share_nums = share_num;
        }

        public String getSlogan() {
            return slogan;
        }

        public void setSlogan(String slogan) {
            this.slogan = slogan;
        }

        public String getTotal_viptime() {
            return total_viptime;
        }

        public void setTotal_viptime(String total_viptime) {
            this.total_viptime = total_viptime;
        }

        public long getVip_expire_time() {
            return vip_expire_time;
        }

        public void setVip_expire_time(long vip_expire_time) {
            this.vip_expire_time = vip_expire_time;
        }
    }

    public static class ShareList {
        /**
         * This describes a single page: data holds only that page's users, and current_page is
         * stored exactly as received.
         */
        public int current_page;
        public List<ShareUser> data;



        public int getCurrent_page() {
            return current_page;
        }

        public void setCurrent_page(int current_page) {
            this.current_page = current_page;
        }

        public List<ShareUser> getData() {
            return data;
        }

        public void setData(List<ShareUser> data) {
            this.data = data;
        }
    }

    public static class ShareUser {
        public int id;
        /**
         * status is a plain int; no meaning for its values is defined in this class.
         */
        public int status;
        public String phone;


        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
