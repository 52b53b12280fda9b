/*
 * Static helpers that parse, format and compare dates and times with SimpleDateFormat and Calendar
 * in the default time zone. Most take date strings in yyyy-MM-dd or yyyy-MM-dd HH:mm:ss. On a
 * parse failure they return a sentinel value such as -1, 0, null, false or "" instead of throwing.
 * getWeekCount and getWeekList divide a date range into calendar weeks running Sunday to Saturday,
 * using the 0 to 6 weekday index from getWeekOfDateindex. beforToDay and getDateArray rely on
 * differentDays for whole calendar-day distances.
 */
package com.valreno.douxue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateTools {

    /**
     * Takes an "H:M:S" string and returns total seconds, e.g. "01:02:03" gives 3 + 3600 + 120 =
     * 3723. Fewer than three fields throws ArrayIndexOutOfBoundsException, and non-digits throw
     * NumberFormatException.
     */
    public static int secToTime(String time) {
        String[] fields = time.split(":");
        int hour = Integer.parseInt(fields[0]);
        int minute = Integer.parseInt(fields[1]);
        int second = Integer.parseInt(fields[2]);
        return second + hour * 3600 + minute * 60;//时分秒转换为秒
    }

    /**
     * 获取两个日期之间的整周数
     *
     * @param startTime yyyy-MM-dd
     * @param endTime   yyyy-MM-dd
     * @return
     */
    public static int getWeekCount(String startTime, String endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        int count = 0;
        try {
            long smille = sdf.parse(startTime).getTime();
            long emille = sdf.parse(endTime).getTime();
            // Counts whole days between the two local midnights. The same date, or an end before
            // the start, gives a count below 1 and the method returns -1.
            count = (int) ((emille - smille) / (1000 * 3600 * 24));
            if (count < 1) {
                return -1;
            }
            int week = count / 7;

            int day = count % 7;

            Date date = new Date(smille);
            int weekStart = DateTools.getWeekOfDateindex(date);
            // The first week holds 7 - weekStart days and the leftover days spill into one or two
            // more weeks. Example: Wednesday (3) to the Saturday ten days later gives week 1 and
            // day 3; 4 >= 3, so the result is 2 (Wed to Sat, then Sun to Sat). Twelve days from
            // Wednesday gives day 5; 4 < 5, so the result is 3.
            if ((7 - weekStart) >= day) {
                return week + 1;
            } else {
                return week + 2;
            }


        } catch (ParseException e) {
            e.printStackTrace();
            // A parse failure also yields -1.
            count = -1;
        }
        return count;
    }


    /**
     * 获取两个时间之间相差的秒数
     *
     * @param startTime yyyy-MM-dd HH:mm:ss
     * @param endTime   yyyy-MM-dd HH:mm:ss
     * @return
     */
    public static int getTimeCount(String startTime, String endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            long smille = sdf.parse(startTime).getTime();
            long emille = sdf.parse(endTime).getTime();
            // Truncates to whole seconds and is negative when the end precedes the start. The int
            // cast holds differences up to about 68 years.
            long count = (emille - smille) / 1000;

            return (int) count;


        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }

    }


    /**
     * 获取两个日期之间的整周的日期
     *
     * @param startTime yyyy-MM-dd
     * @param endTime   yyyy-MM-dd
     * @param index     当前周数，从0开始
     * @return
     */
    public static List<String> getWeekList(String startTime, String endTime, int index) {
        List<String> date = null;
        // index is zero-based, so it must be below the week count. A span under one day has a
        // count of -1, so every index returns null.
        int count = getWeekCount(startTime, endTime);
        if (count <= index) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            long smille = sdf.parse(startTime).getTime();
            long emille = sdf.parse(endTime).getTime();


            Date date1 = new Date(smille);
            int weekStart = DateTools.getWeekOfDateindex(date1);

            date1 = new Date(emille);
            int weekEnd = DateTools.getWeekOfDateindex(date1);


            date = new ArrayList<>();
            // count now holds the index of the last week.
            count = count - 1;

            if (index == 0) {

                // The first week runs from the start date to Saturday, 7 - weekStart dates;
                // starting on a Wednesday (3) lists four dates.
                for (int i = 0; i < 7 - weekStart; i++) {
                    date.add(sdf.format(new Date(smille)));
                    // One day in milliseconds is 86,400,000, which still fits in an int.
                    smille = smille + 1000 * 60 * 60 * 24;

                }

            } else if (index == count) {

                // Skips the partial first week plus index - 1 full weeks to land on the Sunday
                // that opens this week. It then lists weekEnd dates, weekEnd being the end date's
                // weekday index. Long literals keep the offset from overflowing an int for large
                // indexes.
                smille += (7 - weekStart) * (24 * 3600 * 1000L) + (index - 1) * 7 * (24 * 3600 * 1000L);
                for (int i = 0; i < weekEnd; i++) {
                    date.add(sdf.format(new Date(smille)));
                    smille = smille + 1000 * 60 * 60 * 24;

                }

            } else {
                // Same offset as the last-week branch, but a middle week always lists seven dates,
                // Sunday to Saturday.
                smille += (7 - weekStart) * (24 * 3600 * 1000L) + (index - 1) * 7 * (24 * 3600 * 1000L);
                for (int i = 0; i < 7; i++) {
                    date.add(sdf.format(new Date(smille)));
                    smille = smille + 1000 * 60 * 60 * 24;

                }
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Parsing happens before the list is created, so a parse failure returns null.
        return date;

    }

    /**
     * 获取两个日期之间的所有日期
     *
     * @param startTime yyyy-MM-dd
     * @param endTime   yyyy-MM-dd
     * @return
     */
    public static List<String> getDate(String startTime, String endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        List<String> date = new ArrayList<>();

        try {

            Date sDate = sdf.parse(startTime);
            Date eDate = sdf.parse(endTime);

            Calendar calendar = Calendar.getInstance();// 获取日历对象


            // Includes both ends. Stepping with Calendar keeps each day's local time, so a
            // daylight-saving change does not skip or repeat a date; "2024-01-30" to "2024-02-01"
            // gives three dates. An end before the start, or a parse failure, gives an empty list.
            while (sDate.getTime() <= eDate.getTime()) {
                date.add(sdf.format(sDate));
                calendar.setTime(sDate);
                calendar.add(Calendar.DATE, 1);
                sDate = calendar.getTime();


            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;

    }


    /**
     * dat类型返回星期几
     *
     * @param date
     * @return
     */
    public static String getWeekOfDate(Date date) {
        // Indexed by DAY_OF_WEEK - 1, which runs from 0 for Sunday to 6 for Saturday. A null date
        // uses the current time.
        String[] weekOfDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return weekOfDays[w];
    }


    /**
     * dat类型返回星期几
     *
     * @param date
     * @return
     */
    public static int getWeekOfDateindex(Date date) {
        // Returns the same 0 (Sunday) to 6 (Saturday) index as getWeekOfDate, without the name
        // lookup. The week arithmetic in getWeekCount and getWeekList depends on Sunday being 0.
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return w;
    }


    /**
     * 时间戳转换成字符窜
     *
     * @param time
     * @param format
     * @return
     */
    public static String timeToString(long time, String format) {


        // time is in epoch milliseconds and is formatted in the default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);


        return dateFormat.format(new Date(time));


    }

    /**
     * 秒转时分秒
     *
     * @return
     */
    public static String longToCount(long time) {

        // Takes seconds; 3725 gives hour 1, minute 2 and second 5, printed as "01:02:05". Hours do
        // not wrap at 24, so 90000 prints "25:00:00". Each part is padded with a leading zero only
        // when it is below 10.
        long hour = (time) / (60 * 60);//小时

        long minute = (time) % (60 * 60) / (60);//分钟

        long second = (time) % (60);//秒

        String temp = "";
        if (hour < 10) {
            temp += ("0" + hour + ":");
        } else {
            temp += (hour + ":");
        }


        if (minute < 10) {
            temp += ("0" + minute + ":");
        } else {
            temp += (minute + ":");
        }

        if (second < 10) {
            temp += ("0" + second);
        } else {
            temp += (second);
        }
        return temp;
    }


    /**
     * 日期字符串转换为时间戳
     *
     * @param time
     * @param format
     * @return
     */
    public static long StringToTime(String time, String format) {


        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        try {
            // Returns epoch milliseconds in the default zone, or -1 when parsing fails.
            return dateFormat.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return -1;


    }

    /**
     * 日期转换
     *
     * @param dateStr
     * @param format
     * @param format2
     * @return
     */
    public static String timeFormat(String dateStr, String format, String format2) {


        SimpleDateFormat sdf = new SimpleDateFormat(format);

        SimpleDateFormat sdf2 = new SimpleDateFormat(format2);

        try {
            // Parses with format and prints with format2; "2024-03-05" read as yyyy-MM-dd and
            // printed as MM/dd gives "03/05". An empty string means the parse failed.
            return sdf2.format(sdf.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";


    }
    /**
     * Works like timeFormat, with the input pattern fixed to yyyy-MM-dd HH:mm:ss.
     */
    public static String allTimeFormat(String dateStr,String format2){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        SimpleDateFormat sdf2 = new SimpleDateFormat(format2);

        try {
            return sdf2.format(sdf.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 根据日期计算是否早于当前日期
     *
     * @param dateStr
     * @return
     */
    public static boolean beforToDay(String dateStr) {


        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        try {
            // True only when the date falls on an earlier calendar day than today. Today, a later
            // day, or unparsable input gives false.
            if (differentDays(sdf.parse(dateStr), new Date()) > 0) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;


    }

    /**
     * 根据时间计算是否大于当前时间
     *
     * @param dateTime yyyy-MM-dd HH:mm:ss
     * @return
     */
    public static boolean beforToNow(String dateTime) {


        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date date = sdf.parse(dateTime);
            Date now = new Date();
            // True when the current time is before the given time, i.e. the time still lies ahead.
            // Unparsable input gives false.
            return now.before(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;


    }


    /**
     * 计算指定时间距当前时间的毫秒数
     *
     * @param dateTime yyyy-MM-dd HH:mm:ss
     * @return
     */
    public static long MillToNow(String dateTime) {


        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date date = sdf.parse(dateTime);
            Date now = new Date();
            // Positive when the time lies ahead and negative when it has passed. A parse failure
            // returns 0, the same as an exact match.
            return date.getTime() - now.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;

    }


    /**
     * 返回距离当前时间前后数组
     *
     * @return
     */
    public static Date[] getDateArray(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        try {
            Date date = sdf.parse(dateStr);
            Date now = new Date();
            // A negative daysAgo means the date is after today, and the method returns null.
            int daysAgo = differentDays(date, now);
            if (daysAgo < 0) {// 字段日期在当日之后
                return null;
            }

            Date[] array = new Date[5];

            Calendar calendar = Calendar.getInstance();// 获取日历对象

            calendar.add(Calendar.DAY_OF_MONTH, -daysAgo);
            // The calendar sits on the given date, at the current time of day, and is moved back
            // so the five days never pass today. A date of today or yesterday yields the five days
            // ending today. An older date yields the five days centred on it; 10 days ago fills
            // today-8 down to today-12.
            switch (daysAgo) {
                case 0:
                    calendar.add(Calendar.DATE, -5);
                    break;
                case 1:
                    calendar.add(Calendar.DATE, -4);
                    break;
                default:
                    calendar.add(Calendar.DATE, -3);
                    break;
            }
            // Filled from index 4 downwards, so array[0] holds the latest day and array[4] the
            // earliest.
            for (int i = 4; i >= 0; i--) {
                calendar.add(Calendar.DATE, 1);

                Date time = calendar.getTime();
                array[i] = time;
            }

            return array;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;

    }


    /**
     * Returns the five days ending today: array[0] is today and array[4] is four days ago, each at
     * the current time of day.
     */
    public static Date[] getDateArray() {

        Date[] array = new Date[5];

        Calendar calendar = Calendar.getInstance();// 获取日历对象
        calendar.add(Calendar.DATE, -5);

        for (int i = 4; i >= 0; i--) {
            calendar.add(Calendar.DATE, 1);

            Date time = calendar.getTime();
            array[i] = time;
        }

        return array;
    }

    /**
     * 两个时间比较
     *
     * @param d1
     * @param d2
     * @return
     */
    public static int differentDays(Date d1, Date d2) {
        // Counts calendar-day boundaries from d1 to d2 in the default zone, ignoring time of day.
        // The result is positive when d2 is later.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(d1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(d2);
        int index1 = cal1.get(Calendar.DAY_OF_YEAR);
        int index2 = cal2.get(Calendar.DAY_OF_YEAR);
        int year1 = cal1.get(Calendar.YEAR);
        int year2 = cal2.get(Calendar.YEAR);
        if (year1 != year2) //不同年
        {
            if (year1 > year2) {
                // Swapping the dates and negating the result keeps year1 below year2 for the loop.
                return -differentDays(d2, d1);
            }
            int timeDistance = 0;
            // Adds each whole year from year1 up to year2, then the day-of-year difference adjusts
            // both ends. For 2023-12-31 (day 365) to 2024-01-01 (day 1), the result is 365 + (1 -
            // 365) = 1.
            for (int i = year1; i < year2; i++) {
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) //闰年
                {
                    timeDistance += 366;
                } else //不是闰年
                {
                    timeDistance += 365;
                }
            }
            timeDistance += (index2 - index1);
            return timeDistance;
        } else //同一年
        {
            // Within one year, the day-of-year difference is the answer.
            index2 = index2 - index1;
            System.out.println("判断day2 - day1 : " + index2);
            return index2;
        }
    }


}
