/*
 * Feeds a ViewPager with one user detail fragment for each member, titling each page with the
 * member's name. setData either appends to the current list or replaces it.
 */
package com.norrivan.latin01.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norrivan.cecommon.data.Member;
import com.norrivan.latin01.activity.fragment.UserDetailFragment;

import java.util.ArrayList;
import java.util.List;

public class UserDetailPagerAdapter extends FragmentPagerAdapter {
    private List<Member> memberList = new ArrayList<>();

    public UserDetailPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setData(List<Member> list, boolean isReset) {
        // A null or empty list leaves the current data as it is, even when isReset is true.
        if (list != null && list.size() != 0) {
            if (isReset) {     // true: 先清空原来数据
                memberList.clear();
            }
            memberList.addAll(list);
        }
    }

    /**
     * 需要在外侧做越界保护
     */
    public Member getData(int position) {
        return memberList.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        // Each page gets a new fragment built from the member's Id and the member itself.
        return UserDetailFragment.newInstance(memberList.get(position).Id, memberList.get(position));
    }

    @Override
    public int getCount() {
        // The page count always matches the member list, so positions from the pager stay in
        // range.
        return memberList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) { //返回每个页签的标题
        return memberList.get(position).Name;
    }
}
