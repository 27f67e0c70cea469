/*
 * Adds the poster's profile fields, the content, the publish time and LoveCount to the id and
 * media URLs that it inherits from BodyShowSummary.
 */
package com.norrivan.cecommon.data;

import java.util.Date;

public class BodyShow extends BodyShowSummary {
    public long UserId;
    public String UserName;
    public String HeadIcon;
    public String Content;
    public Date PublishTime;
    public int LoveCount;
    public String Area;
    public int Age;
    public int Height;
    public int Weight;
    public String HeightFt;
    public String BodyType;
    public int VipLevel;
}
