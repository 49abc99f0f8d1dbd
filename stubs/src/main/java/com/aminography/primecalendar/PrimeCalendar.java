// Stands in for PrimeCalendar's base calendar: a date held in a java.util.Calendar.
package com.aminography.primecalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class PrimeCalendar {

    private final Calendar calendar;

    protected PrimeCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public Date getTime() {
        return calendar.getTime();
    }

    /** Month counts from 0, as in java.util.Calendar; the time of day is kept. */
    public void set(int year, int month, int dayOfMonth) {
        calendar.set(year, month, dayOfMonth);
    }

    public String getShortDateString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }
}
