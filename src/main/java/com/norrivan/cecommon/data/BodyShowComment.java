/*
 * One comment: author id, name and icon, content, time, and display text for that time.
 */
package com.norrivan.cecommon.data;

import java.util.Date;

public class BodyShowComment {
    public long UserId;
    public String UserName;
    public String HeadIcon;
    public String Content;
    public Date CommmentTime;
    public String DispayCommmentTime;
}
