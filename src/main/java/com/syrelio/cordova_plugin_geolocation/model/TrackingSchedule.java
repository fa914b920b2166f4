/*
 * Plain bean for one day's tracking window, held as separate hour and minute fields; nothing
 * checks their ranges or that the end comes after the start.
 */
package com.syrelio.cordova_plugin_geolocation.model;

/**
 * Tracking hours of one day of the week (1 to 7).
 */
public class TrackingSchedule {

    private int day;
    private int startTimeHour;
    private int startTimeMinute;
    private int endTimeHour;
    private int endTimeMinute;

    /**
     * Leaves every field at 0, giving day 0 with a window from 00:00 to 00:00.
     */
    public TrackingSchedule() {
    }

    /**
     * The arguments go in the order day, start hour, start minute, end hour, end minute; for
     * example, (2, 9, 0, 17, 30) is day 2 from 09:00 to 17:30.
     */
    public TrackingSchedule(int day, int startTimeHour, int startTimeMinute, int endTimeHour, int endTimeMinute) {
        this.day = day;
        this.startTimeHour = startTimeHour;
        this.startTimeMinute = startTimeMinute;
        this.endTimeHour = endTimeHour;
        this.endTimeMinute = endTimeMinute;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getStartTimeHour() {
        return startTimeHour;
    }

    public void setStartTimeHour(int startTimeHour) {
        this.startTimeHour = startTimeHour;
    }

    public int getStartTimeMinute() {
        return startTimeMinute;
    }

    public void setStartTimeMinute(int startTimeMinute) {
        this.startTimeMinute = startTimeMinute;
    }

    public int getEndTimeHour() {
        return endTimeHour;
    }

    public void setEndTimeHour(int endTimeHour) {
        this.endTimeHour = endTimeHour;
    }

    public int getEndTimeMinute() {
        return endTimeMinute;
    }

    public void setEndTimeMinute(int endTimeMinute) {
        this.endTimeMinute = endTimeMinute;
    }
}
