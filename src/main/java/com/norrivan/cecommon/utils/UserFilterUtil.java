/*
 * Drops users from lists of BodyShow, Member and UserSessionStatus entries: the blacklist filters
 * ask CEStorage by user id, and the block filters ask MessageStorageV2. Each method copies the
 * kept entries into a new list in their original order and leaves the input untouched. An empty
 * input gives an empty list, and a null one throws NullPointerException.
 */
package com.norrivan.cecommon.utils;

import com.norrivan.cecommon.data.BodyShow;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.data.UserSessionStatus;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.cecommon.storage.MessageStorageV2;

import java.util.ArrayList;
import java.util.List;

public class UserFilterUtil {


    
    public static List<BodyShow> filterBlacklistBodyShow(List<BodyShow> bodyShows){
        List<BodyShow> filterBodyShows = new ArrayList<BodyShow>();
        for (BodyShow bodyShow: bodyShows
                ) {
            // Body shows are checked by UserId, while filterBlacklistMember checks Member.Id.
            if(!CEStorage.inst().isBlacklist(bodyShow.UserId))
                filterBodyShows.add(bodyShow);
        }
        return filterBodyShows;
    }

    public static List<Member> filterBlacklistMember(List<Member> members){
        List<Member> filterMembers = new ArrayList<Member>();
        for (Member member: members
        ) {
            if(!CEStorage.inst().isBlacklist(member.Id))
                filterMembers.add(member);
        }
        return filterMembers;
    }

    public static List<BodyShow> filterBlockBodyShow(List<BodyShow> bodyShows){
        List<BodyShow> filterBodyShows = new ArrayList<BodyShow>();
        for (BodyShow bodyShow: bodyShows
                ) {
            if(!MessageStorageV2.inst().isBlockedUser(bodyShow.UserId))
                filterBodyShows.add(bodyShow);
        }
        return filterBodyShows;
    }

    public static List<UserSessionStatus> filterBlockUsers(List<UserSessionStatus> statuses){
        List<UserSessionStatus> filterSessionStatuses = new ArrayList<UserSessionStatus>();
        for (UserSessionStatus status : statuses) {
            // The whole status is handed to isBlockedUser, unlike the other block filters, which
            // pass a user id.
            if(!MessageStorageV2.inst().isBlockedUser(status))
                filterSessionStatuses.add(status);
        }
        return filterSessionStatuses;
    }


    public static List<Member> filterBlockMember(List<Member> members){
        List<Member> filterMember = new ArrayList<Member>();
        for (Member member : members) {
            if(!MessageStorageV2.inst().isBlockedUser(member.Id))
                filterMember.add(member);
        }
        return filterMember;
    }

}
