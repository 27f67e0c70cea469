/*
 * Bundles the logged-in member with options, areas and a password.
 */
package com.norrivan.cecommon.data;

import java.util.List;

public class UserV2_Login2 {

    public Member.MemberWithOptions Member;
    public List<AreaInfo> Area;
    public String password;
}
