/*
 * Static helpers that convert between epoch milliseconds, Calendar or Date values and formatted
 * strings, and compare timestamps either by calendar day or by elapsed time. Formatting and
 * parsing use SimpleDateFormat in the default time zone and locale. Several helpers print a caught
 * exception and return a sentinel such as null, -1, 2 or false instead. Day comparisons drop the
 * time of day, either through nullifyTime or by formatting both values as dd/MM/yyyy.
 */
package com.syrelio.cordova_plugin_geolocation.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtility {

    /**
     * 60,000 milliseconds; the 1 * 1 factors do not change the value.
     */
    public static final long ONE_MINUTE = 1 * 1 * (60 * 1000);

    /**
     * Returns null if the pattern is invalid, after printing the exception; format accepts the
     * long boxed as a Number.
     */
    public static String getDateTimeInFormat(long timestamp, String format) {
        String dateTime = null;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            dateTime = simpleDateFormat.format(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateTime;
    }

    /**
     * Returns -1 when the pattern is invalid or the text cannot be parsed.
     */
    public static long getDateTimeInLong(String dateTime, String format) {
        long timestamp = -1;
        try{
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            Date date = simpleDateFormat.parse(dateTime);
            timestamp = date.getTime();
        }catch (Exception e){
            e.printStackTrace();
        }
        return timestamp;
    }

    /**
     * Compares calendar days only: 0 for the same day, -1 when start is earlier, 1 when start is
     * later, and 2 when either value is zero or negative. Example: 09:00 and 17:00 on one day both
     * become midnight, giving 0.
     */
    public static int compareDate(long startDate, long endDate) {
        if (startDate > 0 && endDate > 0) {
            Calendar startCal = nullifyTime(startDate);
            Calendar endCal = nullifyTime(endDate);
            if (startCal != null && endCal != null) {
                if (startCal.equals(endCal)) {
                    return 0;
                } else if (startCal.before(endCal)) {
                    return -1;
                } else if (startCal.after(endCal)) {
                    return 1;
                }
            }
        }
        return 2;
    }

    /**
     * Setting the 12-hour HOUR field to 0 together with AM_PM = AM moves the calendar to midnight
     * of the same day. Example: 3:45:10 PM becomes 12:00:00.000 AM. Non-positive input returns
     * null.
     */
    public static Calendar nullifyTime(long milliSeconds) {
        Calendar cal = null;
        if (milliSeconds > 0) {
            cal = Calendar.getInstance();
            cal.setTimeInMillis(milliSeconds);
            cal.set(Calendar.HOUR, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.AM_PM, Calendar.AM);
        }
        return cal;
    }

    public static Date getDate(long milliSeconds) {
        return new Date(milliSeconds);
    }

    /**
     * Keeps the day of the first timestamp and copies the time of day from the second, through the
     * 12-hour HOUR and AM_PM fields. Example: day D at 08:00 combined with 6:30 PM gives day D at
     * 18:30. Returns -1 unless both values are positive.
     */
    public static long getUpdatedDate(long milliSeconds_DateToConsider, long milliSeconds_TimeToConsider) {
        long updatedDate = -1;
        if (milliSeconds_DateToConsider > 0 && milliSeconds_TimeToConsider > 0) {
            Calendar calTime = Calendar.getInstance();
            calTime.setTimeInMillis(milliSeconds_TimeToConsider);
            Calendar calDate = Calendar.getInstance();
            calDate.setTimeInMillis(milliSeconds_DateToConsider);
            calDate.set(Calendar.HOUR, calTime.get(Calendar.HOUR));
            calDate.set(Calendar.MINUTE, calTime.get(Calendar.MINUTE));
            calDate.set(Calendar.SECOND, calTime.get(Calendar.SECOND));
            calDate.set(Calendar.MILLISECOND, calTime.get(Calendar.MILLISECOND));
            calDate.set(Calendar.AM_PM, calTime.get(Calendar.AM_PM));
            updatedDate = calDate.getTimeInMillis();
        }
        return updatedDate;
    }

    /**
     * Sets the hour and minute of the current day from an "HH:mm" string and keeps the current
     * seconds and milliseconds; "7:05" gives today at 07:05. Input without exactly one colon
     * returns now. A non-numeric part throws NumberFormatException, which is not caught here.
     */
    public static long getTimeInMillis(String timeInHHMM) {
        Calendar calendar = Calendar.getInstance();
        if (timeInHHMM != null) {
            String[] timeArray = timeInHHMM.split(":");
            if (timeArray != null && timeArray.length == 2) {
                if (timeArray[0] != null) {
                    calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeArray[0]));
                }

                if (timeArray[1] != null) {
                    calendar.set(Calendar.MINUTE, Integer.parseInt(timeArray[1]));
                }
            }
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Counts whole 24-hour periods between the two dates in either order, truncating, so 47 hours
     * gives 1. A null date throws inside the try block, and the result is then -1.
     */
    public static long getNoOfDaysBetween2Dates(Date startDate, Date endDate) {
        final long DAY_IN_MILLI_SECONDS = 1000 * 60 * 60 * 24;
        long days = -1;
        try {
            long startTime = startDate.getTime();
            long endTime = endDate.getTime();
            long diffTime = Math.abs(endTime - startTime);
            days = diffTime / (DAY_IN_MILLI_SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return days;
    }

    /**
     * True when both dates fall on the same day in the default time zone, decided by comparing
     * their dd/MM/yyyy strings. A null date makes format throw, which is caught and leaves false.
     */
    public static boolean isDateSame(Date startDate, Date endDate) {
        boolean flag = false;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            String startDateString = dateFormat.format(startDate);
            String endDateString = dateFormat.format(endDate);
            if (startDateString != null && endDateString != null
                    && !startDateString.equals("") && !endDateString.equals("") && startDateString.equals(endDateString))
                flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * The same same-day check for epoch milliseconds.
     */
    public static boolean isDateSame(long startDate, long endDate) {
        boolean flag = false;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            String startDateString = dateFormat.format(startDate);
            String endDateString = dateFormat.format(endDate);
            if (startDateString != null && endDateString != null
                    && !startDateString.equals("") && !endDateString.equals("") && startDateString.equals(endDateString))
                flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Example: 5 minutes gives 300,000 milliseconds.
     */
    public static long getMilliseconds(int min) {
        return ONE_MINUTE * min;
    }

    /**
     * The order of the two timestamps does not matter, and a difference exactly equal to the
     * required one counts as valid.
     */
    public static boolean isLeastTimeDifferenceValid(long firstTimestamp, long secondTimestamp, long requiredLeastDifferenceInMilliseconds) {
        boolean flag = false;
        try {
            long differenceInMilliseconds = Math.abs(firstTimestamp - secondTimestamp);
            if (differenceInMilliseconds >= requiredLeastDifferenceInMilliseconds)
                flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  flag;
    }

    /**
     * Returns the result of Date.compareTo unchanged: negative when the first timestamp is
     * earlier, zero when they are equal, positive when it is later.
     */
    public static int compareDates(long firstTimestamp, long secondTimestamp){
        Date dateTime1=new Date(firstTimestamp);
        Date dateTime2=new Date(secondTimestamp);

        int result=dateTime1.compareTo(dateTime2);
        return result;
    }

    /**
     * Returns the earlier of the two timestamps, or the first one when they are equal.
     */
    public static long getSmallerTimestamp( long firstTimestamp,  long secondTimestamp){
        Date dateTime1=new Date(firstTimestamp);
        Date dateTime2=new Date(secondTimestamp);

        int result=dateTime1.compareTo(dateTime2);
        if(result!=0){
            if(result>0){
                return secondTimestamp;
            }else if(result<0){
                return firstTimestamp;
            }
        }
        return firstTimestamp;
    }

    // The whole elapsed time, in minutes, is compared with the threshold.
    public static boolean isGraterThanThreshold(int threshold, long geofencetime, long lastTimeStamp) {

        SimpleDateFormat format = new SimpleDateFormat("hh:mm a");

        Date date1 = new Date(geofencetime);

        Date date2 = new Date(lastTimeStamp);

        // Positive when lastTimeStamp is later than geofencetime.
        long difference = date2.getTime() - date1.getTime();

        // A day is 86,400,000 milliseconds, which still fits in an int.
        int daysInMilli = 1000 * 60 * 60 * 24;
        int hoursInMilli = daysInMilli / 24;
        int minutesInMilli = hoursInMilli / 60;

        int elapsedDays = (int) (difference / daysInMilli);

        difference = difference % daysInMilli;
        int elapsedHours = (int) difference / hoursInMilli;

        difference = difference % hoursInMilli;
        // Example: a difference of 90 minutes compares 90. A negative difference is made positive
        // below.
        int elapsedMinutes = (int) ((date2.getTime() - date1.getTime()) / minutesInMilli);


        if (elapsedMinutes < 0) {
            elapsedMinutes = -elapsedMinutes;
        }

        // The comparison is strict, so exactly threshold minutes returns false, and the minutes
        // are truncated, so 89.9 minutes counts as 89.
        if (elapsedMinutes > threshold) {
            return true;
        }
        else
            return false;


    }

}
