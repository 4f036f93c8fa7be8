// Stand-in for the cosmocalendar library's Day, written from this app's callers. The real library
// is not served by any registry here.
package com.applikeysolutions.cosmocalendar.model;

import java.util.Calendar;

public final class Day {

    private final Calendar calendar;

    public Day(Calendar calendar) {
        this.calendar = (Calendar) calendar.clone();
    }

    public Calendar getCalendar() {
        return calendar;
    }
}
