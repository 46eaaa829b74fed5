/*
 * Serializable holder for the tencent_market section of the start-up reply: a description plus two
 * credential strings, read from keys that match the capitalised field names.
 */
package com.ft.net.bean.response;

import java.io.Serializable;

public class TxMarket implements Serializable {

    public String desc;
    public String SecretID;
    public String SecretKey;

    public String getDesc() {return this.desc;}

    public String getSecretID() {return this.SecretID;}

    public String getSecretKey() {return this.SecretKey;}

    public void setDesc(String desc) {this.desc = desc;}

    public void setSecretID(String SecretID) {this.SecretID = SecretID;}

    public void setSecretKey(String SecretKey) {this.SecretKey = SecretKey;}
}
