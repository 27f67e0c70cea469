/*
 * Reads fields of the profile stored in CEStorage to answer gender, VIP level, user id and
 * placeholder-image questions; each call fetches the profile again.
 */
package com.norrivan.cecommon.utils;

import com.norrivan.cecommon.R;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.storage.CEStorage;

public class MyProfileUtil {
	/**
	 * Picks the opposite gender's default image: a male user gets female_default, and any other
	 * gender value gets male_default.
	 */
	public static int placeHolderImageId() {
		return CEStorage.inst().getProfile().Gender == CoreEnums.Gender.Male.val() ? R.drawable.female_default : R.drawable.male_default;
	}
	
	public static int sameGenderPlaceHolderImageId() {
		return CEStorage.inst().getProfile().Gender == CoreEnums.Gender.Male.val() ? R.drawable.male_default : R.drawable.female_default;
	}
	
	public static CoreEnums.Gender myGender() {
		return CoreEnums.Gender.valueOf(CEStorage.inst().getProfile().Gender);
	}

	public static CoreEnums.VipLevel myVipLevel() {
		return CoreEnums.VipLevel.valueOf(CEStorage.inst().getProfile().VipLevel);
	}
	
	/**
	 * VIP checks compare the stored numeric level with an enum's val(), so a level at or above
	 * MessageVip counts as VIP and one at or above DiamondVip can see contacts.
	 */
	public static boolean isVip() {
		return CEStorage.inst().getProfile().VipLevel >= CoreEnums.VipLevel.MessageVip.val();
	}
	
	public static boolean canSeeContact() {
		return CEStorage.inst().getProfile().VipLevel >= CoreEnums.VipLevel.DiamondVip.val();
	}
	
	public static long myId() {
		return CEStorage.inst().getProfile().Id;
	}
	
	public static Member myProfile() {
		return CEStorage.inst().getProfile();
	}
}
