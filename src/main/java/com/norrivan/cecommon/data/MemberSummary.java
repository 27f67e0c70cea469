/*
 * Holds the basic member fields and answers IHeightWeight from the numeric Height and Weight.
 */
package com.norrivan.cecommon.data;

public class MemberSummary implements IHeightWeight {
    public int Height;//身高值
    public int Weight;//体重kg

    public long Id;
    public String IconUrl;//小头像
    public String BigIconUrl;//大头像
    public String Name;
    public byte Gender;//性别
    public int Age;//年龄
    public String Constellation;//星座

    /**
     * Returns an empty string rather than null, and Member overrides this and getHeightFt with its
     * own text fields.
     */
    @Override
    public String getBodyType() {
        return "";
    }

    @Override
    public int getHeight() {
        return this.Height;
    }

    @Override
    public int getWeight() {
        return this.Weight;
    }

    @Override
    public String getHeightFt() {
        return "";
    }
}
