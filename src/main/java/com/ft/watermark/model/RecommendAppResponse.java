/*
 * Response model with a switch value and a list of ApplistBean entries, each holding an id, an
 * untyped spell and a file string. Gson reads the JSON key "switch" into switchX, because switch
 * is a Java keyword and cannot be a field name.
 */
package com.ft.watermark.model;

import com.ft.net.base.BaseEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecommendAppResponse extends BaseEntity {

    @SerializedName("switch")
    public int switchX;
    public List<ApplistBean> applist;

    public int getSwitchX() {
        return switchX;
    }

    public void setSwitchX(int switchX) {
        this.switchX = switchX;
    }

    public List<ApplistBean> getApplist() {
        return applist;
    }

    public void setApplist(List<ApplistBean> applist) {
        this.applist = applist;
    }

    public static class ApplistBean {

        public int id;
        /**
         * Because spell is declared as Object, Gson builds whatever shape the JSON holds, such as
         * a map for an object or a Double for a number, and callers must check its type before
         * using it.
         */
        public Object spell;
        public String file;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public Object getSpell() {
            return spell;
        }

        public void setSpell(Object spell) {
            this.spell = spell;
        }

        public String getFile() {
            return file;
        }

        public void setFile(String file) {
            this.file = file;
        }
    }
}
