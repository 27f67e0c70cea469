/*
 * Records one gift sending: the gift, the amount, sender details and time, with cost and charm
 * gain as text.
 */
package com.norrivan.cecommon.data;

import java.util.Date;

public class UserSendGift {
    public long SendId;
    public Gift Gift;
    public int Amount;
    public long SendUserId;

    public Date SendTime;
    public String SendUserIcon;
    public String SendUserName;
    public String CoinsCost;
    public String CharmIncrease;
}
