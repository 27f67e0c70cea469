/*
 * Holds one message: its id, a user id, a time and its text.
 */
package com.norrivan.cecommon.data;

import java.util.Date;

public class Message {
    public long MessageId;
    public long UserId;
    public Date Time;
    public String Content;
}
