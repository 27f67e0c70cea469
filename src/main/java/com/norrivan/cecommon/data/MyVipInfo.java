/*
 * Holds a VIP level, two coin counts and three separate VIP-related dates.
 */
package com.norrivan.cecommon.data;

import java.util.Date;

public class MyVipInfo {
    public int VipLevel;
    public int GoldenCoins;
    public int CharmValue;//魅力金币
    public Date MessageVipTime;
    public Date DiamodVipTime;
    public Date TopVipTime;
}
