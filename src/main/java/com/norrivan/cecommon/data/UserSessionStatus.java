/*
 * Holds one session's state, and its defaults are Id -1, no other user, Chat behavior, the
 * NotExist read state and an empty message.
 */
package com.norrivan.cecommon.data;

import java.util.Date;

public class UserSessionStatus {
    public long Id = -1;
    public long OtherSideUserId = 0;
    public Date Time;
    public CoreEnums.MessageBehaviorType BehaviorType = CoreEnums.MessageBehaviorType.Chat;
    public int SessionStatus = 0;
    public long ExtendStatus = 0;
    public CoreEnums.DBReaded Readed = CoreEnums.DBReaded.NotExist;
    public String Message = "";
}
