/*
 * Turns two resource flags, height in centimetres or in feet and weight in kilograms or as a body
 * type, into matching display strings, unit suffixes, server parameter names and choice lists. So
 * one flag decides what a profile shows, what a picker offers and which field name is sent. The
 * other methods build KeyValuePair lists for profile pickers and search filters, mostly by asking
 * KeyValuePair for a numbered run of string resources under a prefix. Each call builds a fresh
 * list, and the work, income, education and online-status filter lists start with the no-limit
 * entry from getInitFilterList.
 */
package com.norrivan.cecommon.utils;

import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.data.AreaInfo;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.IHeightWeight;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.storage.CEStorage;

import java.util.ArrayList;
import java.util.List;

public class ProfileUtil
{
    public static boolean hasFaithOrEthnicity()
    {
        return DatingAppApplication.getAppContext().getResources().getBoolean(R.bool.has_faith_ethnicity);
    }
    public static boolean isHeightUseCM()
    {
        return DatingAppApplication.getAppContext().getResources().getBoolean(R.bool.is_height_cm);
    }
    /**
     * Negation of is_use_body_type, so exactly one of this and isUseBodyType is true for any
     * resource configuration.
     */
    public static boolean isWeightUserKG()
    {
        return !DatingAppApplication.getAppContext().getResources().getBoolean(R.bool.is_use_body_type);
    }
    public static boolean isUseBodyType()
    {
        return DatingAppApplication.getAppContext().getResources().getBoolean(R.bool.is_use_body_type);
    }
    public static boolean isCN(){

        // Compares the current_language string resource with "zh-CN", so the result follows
        // whichever resource set the app context resolves.
        return  "zh-CN".equals(DatingAppApplication.getAppContext().getString(R.string.current_language));
    }

    /**
     * In centimetre mode a height of 175 gives "175CM"; otherwise the item's own feet string is
     * returned unchanged, which is why getHeightMetrics adds no suffix in that mode.
     */
    public static String getHeightDescription(IHeightWeight item)
    {
        return  isHeightUseCM() ?
                (item.getHeight() + "CM") :
                (item.getHeightFt());
    }



    public static String getHeightMetrics(){
        return isHeightUseCM() ? "CM" : "";
    }
    /**
     * Body-type mode returns the item's body type text as is; otherwise a weight of 60 gives
     * "60KG".
     */
    public static String getWeightDescription(IHeightWeight item)
    {
        return  isUseBodyType() ?
                (item.getBodyType()) :
                (item.getWeight() + "KG");
    }
    public static String getWeightMetrics(){
        return isUseBodyType() ? "" : "KG";
    }
    public static int getWeightNameRes()
    {
        return isUseBodyType() ? R.string.body_type : R.string.weight;
    }
    /**
     * Switches on the same flag as getWeightChoiceList, so a value picked from that list is sent
     * under the matching key.
     */
    public static String getWeightServerParamName()
    {
        return isUseBodyType() ? "BodyType" : "Weight";
    }
    /**
     * Centimetre mode sends "height", feet mode "HeightFt", matching the two string forms
     * getHeightChoiceList produces.
     */
    public static String getHeightServerParamName()
    {
        return isHeightUseCM() ? "height" : "HeightFt";
    }
    public static int placeHolderImageId(CoreEnums.Gender gender){
        // Any gender other than Female, including null, gets the male image.
        return gender == CoreEnums.Gender.Female ? R.drawable.female_default : R.drawable.male_default;
    }

    /**
     * A null area list from CEStorage gives an empty list rather than null; each entry pairs the
     * area's Value with its Key turned into a string, the same order as the filter entries whose
     * second part is a code such as "0".
     */
    public static List<KeyValuePair<String, String>> getAreaChoiceList() {
        List<AreaInfo> areas = CEStorage.inst().getArea();
        List<KeyValuePair<String, String>> choices = new ArrayList<KeyValuePair<String, String>>(areas != null ? areas.size() : 0);
        if (areas != null) {
            for (AreaInfo i : areas) {
                choices.add(new KeyValuePair<String, String>(i.Value, "" + i.Key));
            }
        }
        return choices;
    }

    public static List<KeyValuePair<String, String>> getHeightChoiceList() {
        List<KeyValuePair<String, String>> choiceList;
        // Centimetre mode delegates to makeSameKeyValueRange with 110 and 210; feet mode builds 4
        // × 12 = 48 entries from 4'0" to 7'11", each using one string for both parts.
        if (isHeightUseCM())
        {
            choiceList= KeyValuePair.makeSameKeyValueRange(110, 210);
        }else{
            choiceList=  new ArrayList<KeyValuePair<String, String>>();
            for (int i = 4; i <= 7; i++) {
                for (int j = 0; j <= 11; j++) {
                    // For i = 5 and j = 9 this yields 5'9", with the foot and inch marks part of
                    // the value.
                    String value = i + "'" + j + "\"";
                    choiceList.add(new KeyValuePair<String, String>(value, value));
                }
            }
        }
        return choiceList;
    }
    public static List<KeyValuePair<String, String>> getWeightChoiceList() {
        // Body-type mode asks makeResourceStringRange for the profile_bodytype_ prefix with bounds
        // 1 and 6; kilogram mode uses makeSameKeyValueRange with 30 and 200.
        return  isUseBodyType() ?
                KeyValuePair.makeResourceStringRange("profile_bodytype_", 1, 6) :
                KeyValuePair.makeSameKeyValueRange(30, 200);

    }

    public static String getProfileLineWithAgeHWConstellation(Member u){
        // Joins the formatted age, height, weight and Constellation with single spaces, so in
        // centimetre and kilogram mode the middle reads like "175CM 60KG"; u is passed as
        // IHeightWeight to both description helpers.
        return DatingAppApplication.getAppContext().getString(R.string.age_format, u.Age) + " " + getHeightDescription(u) + " " + getWeightDescription(u) + " " + u.Constellation;
    }

    public static List<KeyValuePair<String, String>> getEducationChoiceList() {
        return KeyValuePair.makeResourceStringRange("profile_education_", 1, 6);
    }
       public static List<KeyValuePair<String, String>> getConstellationChoiceList() {
        return KeyValuePair.makeResourceStringRange("profile_constellation_", 1, 12);
    }

    public static List<KeyValuePair<String, String>> getWorkChoiceList() {
        // The upper bound is 12 when current_language is "zh-CN" and 21 otherwise, so fewer work
        // entries are requested for that language.
        return KeyValuePair.makeResourceStringRange("profile_work_", 1, isCN() ? 12 : 21);
    }

    public static List<KeyValuePair<String, String>> getIncomeChoiceList() {
        return KeyValuePair.makeResourceStringRange("profile_income_", 1, 7);
    }

    public static List<KeyValuePair<String, String>> getEthnicityChoiceList() {
        return KeyValuePair.makeResourceStringRange("profile_ethnicity_", 1, 9);
    }

    public static List<KeyValuePair<String, String>> getFaithChoiceList() {
        return KeyValuePair.makeResourceStringRange("profile_faith_", 1, 11);
    }

    public static List<KeyValuePair<String, String>> getLanguageChoiceList() {
        return KeyValuePair.makeResourceStringRange("profile_language_", 1, 32);
    }

    public static List<KeyValuePair<String, String>> getHairColorChoiceList() {
        return KeyValuePair.makeResourceStringRange("profile_hair_color_", 1, 8);
    }

    public static List<KeyValuePair<String, String>> getEyeColorChoiceList() {
        return KeyValuePair.makeResourceStringRange("profile_eye_color_", 1, 6);
    }

    public static List<KeyValuePair<String, String>> getSmokingChoiceList() {
        return KeyValuePair.makeResourceStringRange("profile_smoking_", 1, 4);
    }
    public static List<KeyValuePair<String, String>> getDrinkingChoiceList() {
        return KeyValuePair.makeResourceStringRange("profile_driking_", 1, 4);
    }

    public static List<KeyValuePair<String, String>> getChildChoiceList() {
        return KeyValuePair.makeResourceStringRange("profile_child_", 1, 4);
    }

    public static List<KeyValuePair<String, String>> getNakenChoiceList() {
        return KeyValuePair.makeResourceStringRange("profile_naken_", 1, 4);
    }

    public static List<KeyValuePair<String, String>> getDiscloseReasonList() {
        return KeyValuePair.makeResourceStringRange("profile_disclose_reason_", 1, 6);
    }



    /**
     * Picks one of four ranges of the shared profile_label_ prefix by the current user's gender
     * and type: a female user gets bounds 1–9 for type 1 and 10–15 for any other type, anyone else
     * 16–25 or 26–31. So type 0 and type 2 both take the second range.
     */
    public static List<KeyValuePair<String, String>> getLabelChoiceList(int type) {

        CoreEnums.Gender myGender = MyProfileUtil.myGender();
        // Genders are compared by their val() codes, not by enum identity.
        if(myGender.val() == CoreEnums.Gender.Female.val()){
            return type ==1 ?
                    KeyValuePair.makeResourceStringRange("profile_label_", 1, 9):
                    KeyValuePair.makeResourceStringRange("profile_label_", 10, 15);
        }else{
            return type ==1 ?
                    KeyValuePair.makeResourceStringRange("profile_label_", 16, 25):
                    KeyValuePair.makeResourceStringRange("profile_label_", 26, 31);
        }
    }

    /**
     * Seeds a list with the no-limit entry whose code is "0", so the filter lists built on it keep
     * that entry at index 0 ahead of the appended choices.
     */
    private static List<KeyValuePair<String, String>> getInitFilterList(){
        List<KeyValuePair<String, String>> filter = new ArrayList<KeyValuePair<String, String>>();
        filter.add(new KeyValuePair<String, String>(StringUtil.getString(R.string.not_limit), "0"));
        return  filter;
    }


    /**
     * Codes are "min-max" strings: no limit is sent as "0-100" and the "40+" entry as "40-100",
     * while every other label equals its code.
     */
    public static List<KeyValuePair<String, String>> getAgeFilterList(){
        List<KeyValuePair<String, String>> filter = new ArrayList<KeyValuePair<String, String>>();
        filter.add(new KeyValuePair<String, String>(StringUtil.getString(R.string.not_limit), "0-100"));
        filter.add(new KeyValuePair<String, String>("18-22", "18-22"));
        filter.add(new KeyValuePair<String, String>("23-27", "23-27"));
        filter.add(new KeyValuePair<String, String>("28-32", "28-32"));
        filter.add(new KeyValuePair<String, String>("33-40", "33-40"));
        filter.add(new KeyValuePair<String, String>("40+", "40-100"));
        return  filter;
    }
    public static List<KeyValuePair<String, String>> getHeightFilterList(){
        List<KeyValuePair<String, String>> filter = new ArrayList<KeyValuePair<String, String>>();
        // Centimetre mode offers a no-limit "0-300" entry and ten-centimetre bands, with "190+"
        // sent as "190-300"; feet mode offers only four whole-foot values and no no-limit entry.
        if(isHeightUseCM()) {
            filter.add(new KeyValuePair<String, String>(StringUtil.getString(R.string.not_limit), "0-300"));
            filter.add(new KeyValuePair<String, String>("150-159", "150-159"));
            filter.add(new KeyValuePair<String, String>("160-169", "160-169"));
            filter.add(new KeyValuePair<String, String>("170-179", "170-179"));
            filter.add(new KeyValuePair<String, String>("180-189", "180-189"));
            filter.add(new KeyValuePair<String, String>("190+", "190-300"));
        }else
        {
            filter.add(new KeyValuePair<String, String>("4'0\"", "4'0\""));
            filter.add(new KeyValuePair<String, String>("5'0\"", "5'0\""));
            filter.add(new KeyValuePair<String, String>("6'0\"", "6'0\""));
            filter.add(new KeyValuePair<String, String>("7'0\"", "7'0\""));
        }
        return  filter;
    }

    public static List<KeyValuePair<String, String>> getWorkFilterList(){
        List<KeyValuePair<String, String>> filter = getInitFilterList();
        filter.addAll(getWorkChoiceList());
        return  filter;
    }
    public static List<KeyValuePair<String, String>> getIncomeFilterList(){
        List<KeyValuePair<String, String>> filter = getInitFilterList();
        filter.addAll(getIncomeChoiceList());
        return  filter;
    }
    public static List<KeyValuePair<String, String>> getEducationFilterList(){
        List<KeyValuePair<String, String>> filter = getInitFilterList();
        filter.addAll(getEducationChoiceList());
        return  filter;
    }

    public static List<KeyValuePair<String, String>> getOnlineStatusFilterList(){
        List<KeyValuePair<String, String>> filter = getInitFilterList();
        // Codes are "0" for no limit, "1" for online and "2" for offline.
        filter.add(new KeyValuePair<>(StringUtil.getString(R.string.online), "1"));
        filter.add(new KeyValuePair<>(StringUtil.getString(R.string.offline), "2"));
        return  filter;
    }
}
