// Stands in for PrimeCalendar's CivilCalendar: the Gregorian calendar, set to now when made.
package com.aminography.primecalendar.civil;

import com.aminography.primecalendar.PrimeCalendar;
import java.util.GregorianCalendar;

public class CivilCalendar extends PrimeCalendar {

    public CivilCalendar() {
        super(new GregorianCalendar());
    }
}
