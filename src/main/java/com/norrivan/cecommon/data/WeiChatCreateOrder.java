/*
 * Holds an order-creation reply: return code, ids, nonce, timestamp, order number and signature.
 */
package com.norrivan.cecommon.data;

import com.google.gson.annotations.SerializedName;

public class WeiChatCreateOrder {
    public String return_code;
    public String return_msg;

    public String appid;
    public String partnerid;
    public String prepayid;

    /**
     * package is a reserved word in Java, so Gson maps package_ to that key.
     */
    @SerializedName("package")
    public String package_;

    public String noncestr;
    public String timestamp;
    public String orderNO;

    public String sign;
}
