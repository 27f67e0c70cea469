/*
 * Has the same shape as the login result, plus a numeric id.
 */
package com.norrivan.cecommon.data;

import java.util.List;

public class UserV2_Register {
    public Member.MemberWithOptions Member;
    public List<AreaInfo> Area;
    public String password;
    public long id;
}
