/*
 * Lists the price options for one VIP level with a discount note.
 */
package com.norrivan.cecommon.data;

import java.util.List;

public class VipPrice {
    public int VipLevel;
    public List<PriceList> PriceList;
    public String DiscountDesc;
}
