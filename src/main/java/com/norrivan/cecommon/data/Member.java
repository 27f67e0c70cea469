/*
 * Holds a full member profile on top of MemberSummary, and each of the two nested subclasses adds
 * one field: a batch alert flag or a notice text.
 */
package com.norrivan.cecommon.data;

import java.util.Date;
import java.util.List;

public class Member extends MemberSummary {

    public static class MemberWithOptions extends Member {
        public boolean ShowBatchHiAlert;
    }

    public int GoldenCoins;//金币
    public int CharmValue;//魅力值

    public List<String> PrivatePhotosIcon;//图片流图标
    public List<String> PrivatePhotos;//私有照片
    public String Area;//国籍
    public String HeightFt;//身高
    public String BodyType;//体形
    public String HairColor;
    public String EyeColor;
    public String Income;
    public String Education;
    public String Ethnicity;
    public String Language;
    public String Faith;
    public String Work;
    public Date Birthday;//生日
    public String Child;
    /**
     * Drinking and Smoking start as empty strings, while the other text fields start as null.
     */
    public String Drinking = "";
    public String Smoking = "";
    public String Naken;
    public String Description;
    public String Recording;
    public String ContactA;
    public String ContactB;
    public String ContactC;
    public String ContactOther;
    public String Questions;//兴趣
    public String QuestionContent;
    public byte VipLevel;
    public int OnlineStatus;
    //自己展示的包裹
    public String[] Gifts;//自己拥有的礼物
    public int GiftsCount;
    public int BodyShowCount;//体蜜人数量
    public int PrivatePhotosCount;

    public boolean CanSeePrivatePhoto;//是否可以看对方隐私照(已付费等)
    public int ProfileRation;
    public List<BodyShowSummary> BodyShowSummary;

    /**
     * VipLevel is a signed byte, so only levels 1 to 127 count as VIP, and zero or a negative
     * level does not.
     */
    public boolean isVip() {
        return ((VipLevel > 0));
    }

    public String[] Labels;

    /**
     * Replaces the summary's empty-string answer with BodyType, which can be null.
     */
    @Override
    public String getBodyType() {
        return this.BodyType;
    }

    /**
     * Returns the HeightFt text instead of the summary's empty string, and the numeric Height
     * stays a separate field.
     */
    @Override
    public String getHeightFt() {
        return this.HeightFt;
    }

    public static class MemberWithNotice extends Member{
        public String Notice;
    }
}
