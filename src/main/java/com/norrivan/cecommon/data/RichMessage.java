/*
 * Adds a target user and a read state to a message.
 */
package com.norrivan.cecommon.data;

import com.norrivan.cecommon.utils.MyProfileUtil;

public class RichMessage extends Message {
    public int BehaviorType;
    public int ContentType;
    public long ToUserId;
    public CoreEnums.DBReaded Readed = CoreEnums.DBReaded.NotRead;
    /**
     * When UserId is the current user's id, returns ToUserId, and otherwise returns UserId.
     */
    public long getOtherSideUserId() {
        if (UserId == MyProfileUtil.myId()) {
            return ToUserId;
        } else {
            return UserId;
        }
    }
}
