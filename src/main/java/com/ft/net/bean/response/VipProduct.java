/*
 * Gson model of the VIP purchase data: two lists of plans, the payment methods and user comments.
 * memberLevels and memberNums share the Member type but come from the keys member_level and
 * member_vipnums.
 */
package com.ft.net.bean.response;

import androidx.annotation.Keep;

import com.ft.net.bean.CommentBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VipProduct {

    @SerializedName("member_level")
    public List<Member> memberLevels;

    @SerializedName("member_vipnums")
    public List<Member> memberNums;

    @SerializedName("pay_way")
    public List<PayWay> payWays;

    public List<CommentBean> evaluation;


    public List<CommentBean> getEvaluation() {
        return evaluation;
    }

    public List<Member> getMemberLevels() {
        return memberLevels;
    }

    public List<Member> getMemberNums() {
        return memberNums;
    }

    public List<PayWay> getPayWays() {
        return payWays;
    }

    public void setEvaluation(List<CommentBean> evaluation) {
        this.evaluation = evaluation;
    }

    public void setMemberLevels(List<Member> memberLevels) {
        this.memberLevels = memberLevels;
    }

    public void setMemberNums(List<Member> memberNums) {
        this.memberNums = memberNums;
    }

    public void setPayWays(List<PayWay> payWays) {
        this.payWays = payWays;
    }

    @Keep
    public static class Member {


        public int id;
        public String name;
        /**
         * Prices stay strings exactly as received, so any arithmetic on them needs parsing first.
         */
        public String price;
        @SerializedName("old_price")
        public String prePrice;
        public String type;
        public String viptime;
        public String vipnums;
        public String discount;
        public String desc;
        public String title;
        public String member_activity;
        public int is_default;
        public int multiple;
        public String activity;

        /**
         * Has no SerializedName, so Gson sets it only from an isChosen key; otherwise it starts
         * false.
         */
        public boolean isChosen;
    }

    /**
     * Uses the same pay_type and is_native keys as VipPayResponse, plus an int id.
     */
    public static class PayWay {
        @SerializedName("pay_type")
        public String payType;
        public int id;
        @SerializedName("is_native")
        public int isNative;
    }
}
