/*
 * Formats epoch-millisecond and Date values as strings with SimpleDateFormat patterns, measures
 * the whole-day gap between two timestamps, and renders a second count as hour/minute/second text.
 */
package com.elmetec.manager;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtil {
    /**
     * These patterns are public static but not final, so assigning one changes it for every later
     * caller in the process.
     */
    public static String DATE_FORMAT = "yyyy-MM-dd";
    public static String DATE_FORMA1 = "yyyy/M/d";
    public static String DATE_FORMAT_2 = "MM.dd" ;
    public static String TIME_FORMAT = "yyyy-MM-dd HH:mm";
    public static String TIME_FORMAT_2 = "MM月dd日 HH:mm";
    public static String TIME_FORMAT_CALL = "yy/MM/dd" ;
    public static String TIME_FORMAT_CALL_2 = "MM/dd HH:mm" ;
    public static String TIME_FORMAT_CALL_3 = "H:m";
    public static String TIME_FORMAT_CALL_4 = "yy/M/d H:m" ;

    public static String TIME_FORMAT_CALL_MONTH = "M/d H:m" ;
    /**
     * long 类型转转成日期格式
     */
    public static String longToDateString(long dataLong, String format) {
        // Input of 0 or below gives "" rather than a 1970 date. A new formatter is made on each
        // call, so no SimpleDateFormat instance is shared between callers.
        String dateStr = "";
        if (dataLong > 0) {
            SimpleDateFormat sf = new SimpleDateFormat(format);
            Date date = new Date(dataLong);
            dateStr = sf.format(date);
        }
        return dateStr;
    }

    /**
     * 日期格式转转成日期格式
     */
    public static String dateToDateString(Date date, String format) {
        String dateStr = "";
        if (date != null) {
            SimpleDateFormat sf = new SimpleDateFormat(format);
            dateStr = sf.format(date);
        }
        return dateStr;
    }


    public static long comparDate(long dataLong1,long dataLong2){
        // Rounds up to whole days: timestamps 1 ms apart give 1, 86,400,001 ms apart give 2, and
        // equal ones give 0. If either argument is 0 or below, the result is 0.
        long val = 0l;
        if(dataLong1 > 0 && dataLong2 > 0 ){
            long second = Math.abs(dataLong1-dataLong2);
            val = (long)Math.ceil(second/86400000.0);
        }
        return val ;
    }


    public static String getTimeStrWithSecond(int seconds){
        String hour = "小时", minute = "分", scondStr = "秒";
        String time = "" ;
        // 3725 gives "1小时2分5秒", and 3605 gives "1小时5秒" because a zero minute part is skipped. The
        // second part is always appended, so 0 gives "0秒".
        int hours = seconds / 3600 ;
        if(hours != 0){
            time = time + hours + hour ;
        }

        int minutes = (seconds % 3600) / 60 ;
        if(minutes != 0){
            time = time + minutes + minute;
        }
        time = time + (seconds%60) + scondStr ;

        return time;
    }
}
