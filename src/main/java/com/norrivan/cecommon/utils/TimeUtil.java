/*
 * Shared date formatters with thin format and parse wrappers around them. The SimpleDateFormat
 * patterns take the default locale and time zone in effect when the class loads, and shortDate
 * uses that locale's short date style.
 */
package com.norrivan.cecommon.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    public static final DateFormat shortDate = DateFormat.getDateInstance(DateFormat.SHORT);
    public static final DateFormat fullTime = new SimpleDateFormat("MM-dd HH:mm:ss");
    public static final DateFormat mmTime = new SimpleDateFormat("MM-dd HH:mm");
    public static final DateFormat fullAllTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final DateFormat dashedDate = new SimpleDateFormat("yyyy-MM-dd");
    public static final DateFormat dashedDateMMdd = new SimpleDateFormat("MM-dd");
    public static Date max(Date d1, Date d2){
        // On equal dates d2 is returned; a null argument throws NullPointerException.
        return d1.compareTo(d2) > 0 ? d1 : d2;
    }

    public static String getShortDate(Date time){
        return shortDate.format(time);
    }
    public static String getFullTime(Date time){
        return fullTime.format(time);
    }
    public static String getMMTime(Date time){
        return mmTime.format(time);
    }
    public static String getFullAllTime(Date time){
        return fullAllTime.format(time);
    }


    public static String getDashedDate(Date time){
        return dashedDate.format(time);
    }

    public static String getDashedDateMMdd(Date time){
        return dashedDateMMdd.format(time);
    }

    public static Date fromDashedDate(String time) throws ParseException {
        // Parses with dashedDate's default lenient setting, so an out-of-range month such as 13
        // rolls into the following year instead of throwing; only text that doesn't match
        // yyyy-MM-dd throws ParseException.
        return dashedDate.parse(time);
    }
}
