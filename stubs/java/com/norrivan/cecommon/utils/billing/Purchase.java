// Stand-in for the Play in-app billing helper classes: the store sells nothing, so every answer is unpaid.
package com.norrivan.cecommon.utils.billing;

public class Purchase {
    String mSku;
    String mOrderId;
    String mDeveloperPayload;

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
