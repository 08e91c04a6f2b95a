/*
 * Plain JUnit checks of AstroUtil. They cover whole-day counting across a daylight-saving change
 * in Europe/Berlin, stepping by the short way on a wrapping range, and lunar age and illumination
 * at the known phases of January 2000. Any default time zone the checks change is restored in a
 * finally block.
 */
package astro;

import static org.junit.Assert.*;

import java.time.*;
import java.time.temporal.ChronoUnit;
import java.util.*;
import org.junit.Test;

public class AstroUtilTest {
    /** The first day whose midnight lies across a daylight-saving change from today's, back (-1) or ahead (+1). */
    static long acrossDst(int dir) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        int dst = c.get(Calendar.DST_OFFSET);
        // The walk goes one day at a time, at most 400 days, until the DST offset differs from
        // today's.
        for (int i = 0; i < 400 && c.get(Calendar.DST_OFFSET) == dst; i++) c.add(Calendar.DAY_OF_MONTH, dir);
        return c.getTimeInMillis();
    }

    static long calendarDaysTo(long t) {
        // The expected count uses java.time local dates, so a 23- or 25-hour day still counts as
        // one day.
        return ChronoUnit.DAYS.between(Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault()).toLocalDate(), LocalDate.now());
    }

    @Test
    public void daysBetweenCountsWholeDaysAcrossADaylightSavingChange() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            for (long t : new long[] {acrossDst(-1), acrossDst(1)}) assertEquals(calendarDaysTo(t), AstroUtil.daysBetween(t));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    static int steps(float from, float to) {
        int n = 0;
        // n is capped at 60, so a step that never lands on the target still ends the loop.
        for (float x = from; x != to && n < 60; n++) x += AstroUtil.wrappedStep(x, to, 1, 60);
        return n;
    }

    @Test
    public void wrappedSteppingTakesTheShortWayAcrossTheWrapPoint() {
        // From 58 to 2, or back, takes 5 steps across the wrap point at 60; without the wrap, 10
        // to 13 takes 3.
        assertEquals("5 5 3", steps(58, 2) + " " + steps(2, 58) + " " + steps(10, 13));
    }

    static Calendar utc(int day, int h, int min) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes the seconds and milliseconds, so only the day, hour and minute count.
        c.clear();
        c.set(2000, 0, day, h, min);
        return c;
    }

    @Test
    public void moonAgeAndIlluminationMatchTheKnownPhasesOfJanuary2000() {
        double newMoon = AstroUtil.LunarCalc.moonAge(utc(6, 18, 14));
        // An age near 0 or near 29.5306 days both count as a new moon.
        assertEquals(0, Math.min(newMoon, 29.5306 - newMoon), 0.1);
        assertEquals(14.765, AstroUtil.LunarCalc.moonAge(utc(21, 4, 40)), 0.1);
        Calendar[] phases = {utc(6, 18, 14), utc(14, 13, 34), utc(21, 4, 40), utc(28, 7, 57)};
        // The last quarter expects -50 where the first quarter expects 50, so the sign tells the
        // two halves of the cycle apart.
        double[] lit = {0, 50, 100, -50};
        for (int i = 0; i < 4; i++) assertEquals(lit[i], AstroUtil.LunarCalc.moonIllumination(phases[i]), 1);
    }
}
