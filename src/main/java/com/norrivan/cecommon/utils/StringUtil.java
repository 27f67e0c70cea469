/*
 * Shared string helpers: resource lookups through the application instance, placeholder and empty
 * checks, date and stack-trace formatting, and an integer parse that falls back to zero. The date
 * formatters and the placeholder set are static, so every caller shares them.
 */
package com.norrivan.cecommon.utils;

import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

public class StringUtil {
    public final static String Empty = "";

    static SimpleDateFormat todayFormatter = new SimpleDateFormat("hh:mm a", Locale.getDefault());
    static SimpleDateFormat otherDayFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public  static final HashSet<String> notEditSet = new HashSet<String>();
    public static boolean isNullOrEmpty(String s){
       return  s == null || s.isEmpty();
    }

    /**
     * True for null, empty, any of the fixed placeholder strings in several languages, or the
     * current not_edit resource. The set is filled by the first call that finds it empty, and the
     * null-or-empty test runs before equals, so a null argument never reaches s.equals.
     */
    public static boolean isNotEdit(String s){
        if(notEditSet.size()==0) {
            notEditSet.add("未填写");
            notEditSet.add("Nicht gefüllt");
            notEditSet.add("Not Edit");
            notEditSet.add("No ha editado");
            notEditSet.add("未編集");
            notEditSet.add("Não editado");
            notEditSet.add("未填寫");
        }
        return  notEditSet.contains(s) || StringUtil.isNullOrEmpty(s) || s.equals(StringUtil.getString(R.string.not_edit));
    }
    public static String getDateDescription(Date date){
        Date now = new Date();
        // A date on the same calendar day in the default time zone gives a 12-hour time with an
        // AM/PM marker; any other day, yesterday included, gives the full date with a 24-hour
        // time.
        boolean isToday = date.getYear() == now.getYear() && date.getMonth() == now.getMonth() && date.getDate() == now.getDate();
        return isToday ? todayFormatter.format(date) : otherDayFormatter.format(date);
    }
    public static String getStackTraceString(Throwable t){
        String s;
        if(t != null){
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            // The message is put in front of the trace, so it shows twice when the trace's first
            // line also contains it.
            s = t.getMessage() + "\n" + sw.toString();
        }else s="null";
        return s;
    }

    public static String getMessage(Throwable t){
        if( t== null ) return "null";
        else return  t.getMessage();
    }

    public static String empty(){
        return "";
    }

    public static String notEdit(){ return DatingAppApplication.getAppContext().getString(R.string.not_edit);}

    public static String noPreference(){return getString(R.string.not_limit);}


    public static String getResourceFromName(String name) {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        return DatingAppApplication.getInstance().getString(DatingAppApplication.getAppContext().getResources().getIdentifier(name, "string", DatingAppApplication.getAppContext().getPackageName()));
    }

    public static String getString(int resId){
        return DatingAppApplication.getInstance().getString(resId);
    }

    public static boolean getBoolean(int resId){
        return DatingAppApplication.getInstance().getResources().getBoolean(resId);
    }

    /**
     * Null, non-numeric and out-of-range input such as "2147483648" all give 0, the same result as
     * "0".
     */
    public static int tryParseInt(String s) {
        int i = 0;
        try {
            i = Integer.parseInt(s);
        } catch (Exception ignored) {
        }

        return i;
    }

}
