/*
 * Keeps the weekly radio schedule as one stored record: shows that repeat on a named weekday, plus
 * exception shows tied to a single calendar date. getShowForToday checks exceptions before
 * dailies, so a dated exception overrides the regular show for that weekday, while
 * getShowForYesterday looks only at dailies. Day matching uses the device's current date and
 * clock.
 */
package com.galmetor.sportsdaytalk.models.radio;

import com.welvotec.library.logging.Log;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Represents the radio schedule for a whole week, holding both daily and exceptional days
 *
 */
public class Schedule extends RealmObject {

    @PrimaryKey
    private String id;
    private RealmList<Show> dailies;
    private RealmList<Show> exceptions;

    public Schedule() {
        // A fixed id gives every Schedule the same primary key, so only one can be stored at a
        // time.
        id = "com.galmetor.sportsdaytalk.models.radio.SCHEDULE_ID";
        dailies = new RealmList<Show>();
        exceptions = new RealmList<Show>();
    }

    public void addDaily(Show daily) {
        dailies.add(daily);
    }

    public void addException(Show exception) {
        exceptions.add(exception);
    }

    public Show getShowForToday() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        // For exceptions, dayName holds a "yyyy-MM-dd" date, and an unparsable one is logged and
        // skipped.
        for (Show show : exceptions) {
            try {
                Date exceptionDate = df.parse(show.dayName);
                if (exceptionDateIsToday(exceptionDate)) {
                    return show;
                }
            } catch (ParseException pe) {
                Log.e("Invalid date format in show: " + show.toString());
            }
        }
        // For dailies, dayName holds an English weekday name, matched without regard to case.
        for (Show show : dailies) {
            if (dayIsToday(show.dayName)) {
                return show;
            }
        }

        // Null when neither list has a match for today.
        return null;
    }

    public Show getShowForYesterday() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        for (Show show : dailies) {
            if (dayIsYesterday(show.dayName)) {
                return show;
            }
        }

        return null;
    }

    private boolean exceptionDateIsToday(Date exceptionDate) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date today = new Date();

        try {
            // Formatting and reparsing strips the time of day, leaving midnight of today.
            today = df.parse(df.format(today));
        } catch (ParseException pe) {
            Log.e("Error parsing today's date: " + pe.getMessage());
            return false;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        Calendar exceptionDateCalendar = Calendar.getInstance();
        exceptionDateCalendar.setTime(exceptionDate);

        // Year plus day-of-year identifies a single calendar day.
        return (exceptionDateCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && exceptionDateCalendar.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR));
    }

    private boolean dayIsToday(String dayName) {
        // Locale.US makes the result an English full name such as "Monday", the form that daily
        // dayName values are compared with.
        SimpleDateFormat df = new SimpleDateFormat("EEEE", Locale.US); //or "EE" for short name form
        String todayString = df.format(Calendar.getInstance().getTime());
        return todayString.equalsIgnoreCase(dayName);
    }

    private boolean dayIsYesterday(String dayName) {
        SimpleDateFormat df = new SimpleDateFormat("EEEE", Locale.US);
        Calendar cal = Calendar.getInstance();
        // Calendar.add rolls over month and year boundaries, so the first of a month still gives
        // the previous weekday.
        cal.add(Calendar.DATE, -1);
        String yesterdayString = df.format(cal.getTime());
        return yesterdayString.equalsIgnoreCase(dayName);
    }
}
