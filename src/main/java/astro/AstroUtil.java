/*
 * Astronomical and calendar helpers. daysBetween counts whole days from a timestamp's local
 * midnight to today's, and wrappedStep picks a step on a circular range. LunarCalc turns a
 * Calendar into a Julian Day number and runs a fixed sequence of sun and moon corrections on it:
 * solveKepler for the sun's anomaly, then arcTangent, normalizeDegrees and the moon terms. From
 * that it returns either the moon's age in days or a signed illuminated percentage. LunarCalc
 * keeps its last results in static fields that every call overwrites.
 */
package astro;

import java.util.Calendar;

public class AstroUtil {

    /**
     * Truncates the given time and the current time to local midnight and divides their difference
     * by one day; rounding absorbs a 23- or 25-hour day. A time from yesterday afternoon gives 1,
     * and a future day gives a negative count.
     */
    public static int daysBetween(long time) {
        Calendar dayBefore = Calendar.getInstance();
        dayBefore.setTimeInMillis(time);
        dayBefore.set(Calendar.HOUR_OF_DAY,0);
        dayBefore.set(Calendar.MINUTE,0);
        dayBefore.set(Calendar.SECOND,0);
        dayBefore.set(Calendar.MILLISECOND,0);
        Calendar dayAfter = Calendar.getInstance();
        dayAfter.set(Calendar.HOUR_OF_DAY,0);
        dayAfter.set(Calendar.MINUTE,0);
        dayAfter.set(Calendar.SECOND,0);
        dayAfter.set(Calendar.MILLISECOND,0);
        return Math.round((dayAfter.getTimeInMillis() - dayBefore.getTimeInMillis()) / (1000 * 60 * 60 * 24f));
    }

    /**
     * Returns the step from start toward end on a circle of size range, taking the shorter way
     * round. If the step would cross the ends, it returns plus or minus range instead, to wrap.
     */
    public static float wrappedStep(float start, float end, float inc, int range) {
        float diff = end-start;
        if (diff == -range) return -range;
        // Example with range 24: start 23, end 1 gives diff -22, so end becomes 25 and the step is
        // +1. For start 23.5 the step is -24, which wraps to the low end.
        if (diff > range/2f) end -= range;
        else if (diff < -range/2f) end += range;
        diff = end-start;
        if (diff > 0) return (start > range-inc) ? -range : inc;
        else if (diff < 0) return (start < inc) ? range : -inc;
        else return 0;
    }

    /**
     * Calculates the phase of the moon, either as its age in days
     * (0-29.53058868) or as its illuminated fraction in percent.
     */
    public static class LunarCalc {

        private static double julianDayValue;

        private static double phaseValue;

        private static double phaseAgeDays; //range (0,29.53058868)

        /**
         * Maps any angle into [0, 360), for example -30 to 330 and 725 to 5.
         */
        public static double normalizeDegrees(final double degrees) {
            return degrees - Math.floor(degrees / 360.0) * 360.0;
        }

        public static double moonAge(Calendar calendar) {
            julianDayValue = julianDay(calendar);
            phaseValue = computeMoon(julianDayValue, true);
            return phaseValue;
        }

        public static double moonIllumination(Calendar calendar) {
            julianDayValue = julianDay(calendar);
            phaseValue = computeMoon(julianDayValue, false);
            return phaseValue;
        }

        /**
         * Newton iteration on E - e sin E = M with fixed e = 0.016718, starting at E = M in
         * radians. It stops once the correction is at most 1e-6 and returns E in radians.
         */
        public static double solveKepler(double meanAnomaly) {
            double e = 0.016718;
            double tolerance = 0.000001;
            double meanAnomalyInRadians = toRadians(meanAnomaly);
            double iterationValue = meanAnomalyInRadians;
            double deltaE;
            do {
                deltaE = iterationValue - (Math.sin(iterationValue) * e) - meanAnomalyInRadians;
                iterationValue -= deltaE / (1 - (Math.cos(iterationValue) * e));
            } while ((Math.abs(deltaE) - tolerance) > 0);
            return iterationValue;
        }

        /**
         * jd is a Julian Day number. The result is the moon's age in days when moon_age is true,
         * otherwise the illuminated percentage.
         */
        public static double computeMoon(double jd, boolean moon_age) {
            // days since the reference epoch
            final double day = jd - 2444238.5;

            // mean anomaly of the sun
            final double sunMeanAnomaly = normalizeDegrees(normalizeDegrees(0.9856473320990837 * day)
                    + 278.83354 - 282.596403);
            final double eccentricAnomaly = solveKepler(sunMeanAnomaly);

            // true longitude of the sun
            final double sunLongitude = normalizeDegrees(toDegrees(arcTangent(Math.sqrt(1.0340044870138985)
                    * Math.tan(eccentricAnomaly / 2.0))) * 2.0 + 282.596403);

            // mean longitude of the moon
            final double moonMeanLongitude = normalizeDegrees(13.1763966 * day + 64.975464);

            // mean anomaly of the moon
            final double moonMeanAnomaly = normalizeDegrees(moonMeanLongitude - day * 0.1114041 - 349.383063);

            final double evection = Math.sin(toRadians((moonMeanLongitude - sunLongitude) * 2.0
                    - moonMeanAnomaly)) * 1.2739;
            final double annualEquation = Math.sin(toRadians(sunMeanAnomaly)) * 0.1858;
            final double correctedAnomaly = moonMeanAnomaly + evection - annualEquation
                    - Math.sin(toRadians(sunMeanAnomaly)) * 0.37;

            //longitude of the Moon
            final double moonLongitude = moonMeanLongitude + evection
                    + Math.sin(toRadians(correctedAnomaly)) * 6.2886 - annualEquation
                    + Math.sin(toRadians(correctedAnomaly * 2.0)) * 0.214;

            // age of the moon in degrees
            final double moonPhaseAngle = moonLongitude
                    + Math.sin(toRadians((moonLongitude - sunLongitude) * 2.0)) * 0.6583 - sunLongitude;
            // Fraction lit as (1 - cos angle) / 2, times 100: an angle of 90 gives 50 and age 7.38
            // days, and 270 gives -50 and age 22.15 days.
            double disc = (1 - Math.cos(toRadians(moonPhaseAngle))) / 2;
            disc *= 100d;

            // negative values mark the waning half of the cycle
            if (0d < normalizeDegrees(moonPhaseAngle) - 180)
                disc = -disc;

            //lunar age from the given moon phase
            phaseAgeDays = (normalizeDegrees(moonPhaseAngle) / 360d) * 29.53058868;

            if (moon_age) return phaseAgeDays;

            return disc;
        }

        /**
         * Julian Day from the calendar's own local fields, so no time-zone offset is applied.
         * January and February count as months 13 and 14 of the previous year. Example: 2000
         * January 1 12:00 gives 2452653 + 428 + 1 - 13 - 1524.5 + 0.5 = 2451545.0.
         */
        public static double julianDay(final Calendar calendar){
            int dia = calendar.get(Calendar.DAY_OF_MONTH);
            int mes = calendar.get(Calendar.MONTH);
            int ano = calendar.get(Calendar.YEAR);
            int hora = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            int seg = calendar.get(Calendar.SECOND);

            int mesAjustado = mes + 1;
            int anoAjustado = ano;
            if(mesAjustado <= 2) {
                anoAjustado = ano-1;
                mesAjustado += 12;
            }
            int codCalendar;
            // Gregorian correction, using the unadjusted year and zero-based month
            if(ano < 1582 || (ano == 1582 && (mes < 9 || (mes == 9 && dia < 5)))) {
                codCalendar = 0;
            } else {
                int seculo = anoAjustado / 100;
                codCalendar = 2 - seculo + (seculo / 4);
            }
            return (long) (365.25d * (anoAjustado + 4716L)) + (int)
                    (30.6001d * (mesAjustado + 1)) + dia + codCalendar - 1524.5d +
                    (seg + (min + hora * 60L) * 60L) / 86400d;
        }


        public static double toDegrees(double arc) {
            return (arc * (180D / Math.PI));
        }

        public static double toRadians(double degrees) {
            return (degrees * (Math.PI / 180D));
        }

        /**
         * Reduces x to 0..1 using odd symmetry and atan(x) = pi/2 - atan(1/x). Each loop pass then
         * subtracts pi/6 via (x*sqrt3 - 1)/(x + sqrt3), and a rational approximation is applied
         * before the pi/6 steps are added back. Example: x = 1 takes two passes down to about
         * -0.268, approximates about -0.2618, and returns 1.0472 - 0.2618 = 0.7854.
         */
        public static double arcTangent(double x) {
            boolean neg = x < 0;
            if (neg) x = -x;
            boolean inv = x > 1;
            if (inv) x = 1 / x;
            int reductions = 0;
            // each step reduces the angle by pi/6
            while (x > 0.2617993877991494) {
                x = (x * 1.7320508075688772 - 1) * (1 / (x + 1.7320508075688772));
                reductions++;
            }
            double x2 = x * x;
            x *= 0.55913709 / (1.4087812 + x2) + 0.60310579 - x2 * 0.05160454;
            while (reductions > 0) {
                x += 0.5235987755982988;
                reductions--;
            }
            if (inv) x = 1.5707963267948966 - x;
            return neg ? -x : x;
        }
    }

}
