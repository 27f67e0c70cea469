/*
 * Holds an ad's icon URL, its content text and VipAd; fields only.
 */
package com.norrivan.cecommon.data;

public class AdInfo {
    public String PhotoUrlIcon;
    public String Content;
    public int VipAd;
}
