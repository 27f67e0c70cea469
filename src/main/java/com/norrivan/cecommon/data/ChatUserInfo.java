/*
 * Profile and read-state fields of a chat partner. The four IHeightWeight getters return the
 * public fields unchanged, so code that takes IHeightWeight can read this object. Gender is a
 * byte, the same width as CoreEnums.Gender.val().
 */
package com.norrivan.cecommon.data;

import java.util.Date;

public class ChatUserInfo implements IHeightWeight {
    public long UserId;
    public long OtherSideUserId;
    public String Name;
    public int Age;
    public byte Gender;
    public int Height;
    public int Weight;
    public String HeightFt;
    public String BodyType;
    public String Area;
    public String IconUrl;
    public int VipLevel;
    public Date LastActiveTime;
    public int MessageReaded;
    public int VisitorReaded;
    public int GiftReaded;

    @Override
    public String getBodyType() {
        return BodyType;
    }

    @Override
    public int getHeight() {
        return Height;
    }

    @Override
    public int getWeight() {
        return Weight;
    }

    @Override
    public String getHeightFt() {
        return HeightFt;
    }
}
