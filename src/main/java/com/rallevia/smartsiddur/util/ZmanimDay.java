package com.rallevia.smartsiddur.util;

import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;

/**
 * Wraps one civil date with its Jewish-calendar view, zmanim times for the active location and a
 * numeric month.day key that the range checks below compare against.
 */
public class ZmanimDay {
    final net.a.a.b_2 zmanimTimes;
    Date date;
    JewishDate jewishDate;
    net.a.a.a.d calendar;
    double monthDay;

    public ZmanimDay(Date date) {
        this.date = date;
        jewishDate = new JewishDate(date);
        jewishDate.setIsrael(SSApp.getInstance().getActiveLocation().isUsingGps());
        jewishDate.setMizrochnik(SSApp.getInstance().isMizrochnik());
        calendar = new net.a.a.a.d(date);
        // Must run after calendar is assigned, since computeMonthDay reads it.
        monthDay = computeMonthDay();

        this.zmanimTimes = SSApp.getInstance().getActiveLocation().getZmanimTimes();
        Calendar currentDay = Calendar.getInstance();
        currentDay.setTime(date);
        // The active location's zmanim object is shared, so setting its day here changes it for
        // every other holder of the same instance.
        zmanimTimes.a(currentDay);
    }


    // encodes the date as a number, the day zero-padded to two digits
    public double computeMonthDay() {
        int day = calendar.U();
        return Double.parseDouble(calendar.T() + "." + (day < 10 ? "0" : "") + day);
    }

    public boolean isTodayRestricted() {
        return isRestrictedDay(jewishDate);
    }

    /**
     * Reads the monthDay of this object, not of the date passed in, so the month.day ranges and
     * the Chabad dates always test the constructed date.
     */
    public boolean isRestrictedDay(JewishDate jewishDate) {
        if (jewishDate.isShabbat()
                || jewishDate.isYomTov()
                || jewishDate.isCholHamoed()
                || jewishDate.isRoshChodesh()
                || jewishDate.isFastDay()
                || jewishDate.getHolidayIndex() == 17
                || jewishDate.getHolidayIndex() == 25
                || jewishDate.getHolidayIndex() == 27
                || jewishDate.getHolidayIndex() == 34
                || jewishDate.getHolidayIndex() == 26
                || jewishDate.getHolidayIndex() == 8
                || jewishDate.getHolidayIndex() == 7
                || jewishDate.getHolidayIndex() == 23
                || jewishDate.getHolidayIndex() == 33
                || jewishDate.getHolidayIndex() == 3
                || jewishDate.getHolidayIndex() == 0
                || jewishDate.getHolidayIndex() == 9
                || jewishDate.getHolidayIndex() == 4
                || jewishDate.getHolidayIndex() == 14
                || jewishDate.getHolidayIndex() == 12
                || jewishDate.getDayOfWeek() == 1 // first day of week
                || isRainPrayerSeason()
                || (SSApp
                .getInstance()
                .getNusach()
                .equals(SSApp.Nusach.CHABAD) && (monthDay == 9.09
                || monthDay == 9.1 || monthDay == 9.19
                || monthDay == 9.2 || monthDay == 4.12 || monthDay == 4.13))
                || jewishDate.getHolidayIndex() == 31
                || jewishDate.getHolidayIndex() == 32) {
            return true;
        } else return monthDay > 7.1 && monthDay < 8.0;
    }

    private boolean isRainPrayerSeason() {
        if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.ASHKENAZ)) {
            // Ashkenaz ends the window at day 8 of month 3, other nusachs at day 12; day 1 is
            // excluded in both.
            return monthDay > 3.0 && monthDay <= 3.08;
        } else
            return monthDay > 3.0 && monthDay <= 3.12;
    }

    public boolean isNextDayRestricted() {
        int dow = calendar.W();
        // W() returning 6 counts as restricted outright, before the next day is examined.
        if (dow == 6) {
            return true;
        }
        // Works on a copy so the shared jewishDate is not advanced.
        JewishDate nextDate = jewishDate.copy();
        nextDate.nextDay();
        // The holiday indices excluded here are a subset of those isRestrictedDay accepts, so
        // those days count for the day itself but not as a restricted next day.
        return isRestrictedDay(nextDate) &&
                !(nextDate.getHolidayIndex() == 0
                        || nextDate.getHolidayIndex() == 9
                        || nextDate.getHolidayIndex() == 4
                        || nextDate.getHolidayIndex() == 14
                        || nextDate.getHolidayIndex() == 12);
    }


    /**
     * Side effect: every path moves jewishDate to the start of the following day, so a second call
     * tests a different day and later checks on this object see the advanced date.
     */
    public boolean isBeforeShabbat() {
        jewishDate.toDayStart();
        if (jewishDate.getWeekday() == 7) {
            jewishDate.nextDay();
            return true;
        }
        if (jewishDate.isFastDay()) {
            jewishDate.nextDay();
            return true;
        }
        jewishDate.nextDay();
        return false;
    }

    /**
     * Same side effect as isBeforeShabbat: jewishDate ends one day ahead.
     */
    public boolean isBeforeRestrictedDay() {
        jewishDate.toDayStart();
        if (jewishDate.isFastDay()) {
            jewishDate.nextDay();
            return true;
        }
        jewishDate.nextDay();
        return false;
    }

    public boolean isWeekWithoutRestriction() {
        // Built fresh from date because isBeforeShabbat below advances jewishDate.
        JewishDate nextDate = new JewishDate(date);

        if (isBeforeShabbat()) {
            // The start weekday is read after isBeforeShabbat has already advanced jewishDate by
            // one day.
            for (int i = jewishDate.getWeekday(); i < 8; i++) {
                if (nextDate.isFastDay() &&
                        !SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT)) {
                    return false;
                }
                nextDate.nextDay();
            }
            return true;
        }
        return false;
    }

    public boolean isShabbatEve() {
        // Weekday 7 counts only up to hour 22 inclusive.
        return ((jewishDate.getDayOfWeek() == 6) || ((jewishDate.getDayOfWeek() == 7) && (jewishDate
                .getHour() <= 22)));
    }

    public boolean isSummerSeason() {
        return monthDay > 7.21 && monthDay < 9.0;
    }

    public boolean isLateWinter() {
        return monthDay > 1.15 && monthDay < 2.26;
    }

    public boolean isWithinThirtyDaysOfDeadline() {
        if (SSApp.getInstance().getActiveLocation().isUsingGps()) {
            // The GPS branch uses a Jewish-calendar date; the other branch a fixed civil date in
            // December whose day depends on the leap status of next year's civil year.
            JewishDate deadline = new JewishDate(calendar.V(), 8, 6);

            final DateTime deadlineTime = new DateTime(deadline.getGregorianDate());

            return deadlineTime.isBefore(SSApp.getInstance().getCurrentDateTime()) &&
                    deadlineTime.plusDays(30).isAfter(SSApp.getInstance().getCurrentDateTime());
        } else {
            net.a.a.a.d deadline = new net.a.a.a.d(calendar.V(), 7, 1);
            // Leap status comes from the current clock plus one year, not from the date this
            // object holds.
            final DateTime nowDateTime = new DateTime().plusYears(1);
            boolean isLeapYear = nowDateTime.toGregorianCalendar().isLeapYear(nowDateTime.getYear());
            int winterDeadlineDay = isLeapYear ? 6 : 5;
            final DateTime deadlineTime = new DateTime(deadline.S(), 12, winterDeadlineDay, 3, 10);
            // True only strictly within the 30 days after the deadline moment.
            return deadlineTime.isBefore(SSApp.getInstance().getCurrentDateTime()) &&
                    deadlineTime.plusDays(30).isAfter(SSApp.getInstance().getCurrentDateTime());
        }
    }


    public boolean isBetweenSeasonDates() {
        JewishDate startDate = new JewishDate(calendar.V(), 7, 21);
        // Both dates use the same year value V(), so the result is true only if that year's start
        // date falls before its end date.
        JewishDate endDate = new JewishDate(calendar.V(), 1, 15);

        final DateTime startDateTime = new DateTime(startDate.getGregorianDate());
        final DateTime endDateTime = new DateTime(endDate.getGregorianDate());
        return startDateTime.isBefore(SSApp.getInstance().getCurrentDateTime()) &&
                endDateTime.isAfter(SSApp.getInstance().getCurrentDateTime());
    }

    public boolean isNonRestrictedDay() {
        if (jewishDate.isRoshChodesh()) {
            return true;
        } else {
            return isRestrictedOrEve() &&
                    !(SSApp.getInstance().getJewishDate().getHolidayIndex() == 31 ||
                            SSApp.getInstance().getJewishDate().getHolidayIndex() == 32 ||
                            SSApp.getInstance().getJewishDate().getHolidayIndex() == 21);
        }
    }

    public boolean isSpecialRainPeriod() {
        // Any date before day 15 of month 1 returns true in both branches.
        if (monthDay < 1.15) {
            return true;
        }

        if (SSApp.getInstance().getActiveLocation().isUsingGps()) {
            if (monthDay >= 8.07)
                return true;
        } else {
            net.a.a.a.d tibetStart = new net.a.a.a.d(calendar.V(), 1, 15);

            final DateTime pesach = new DateTime(tibetStart.M());

            net.a.a.a.d winterDeadline = new net.a.a.a.d(calendar.V(), 7, 1);
            final DateTime winterDeadlineTime = new DateTime(winterDeadline.S(), 12, 4, 3, 10);

            // Without GPS the result is the date window alone; the monthDay >= 8.07 rule applies
            // only with GPS.
            return winterDeadlineTime.isBefore(SSApp.getInstance().getCurrentDateTime()) &&
                    pesach.isAfter(SSApp.getInstance().getCurrentDateTime());
        }

        return false;
    }

    public boolean isSpecialDay() {
        return calendar.W() == 2
                || calendar.W() == 5
                || jewishDate.isRoshChodesh() // Rosh Chodesh
                || jewishDate.isYomTov() // Jewish holiday day (Yom tov)
                || jewishDate.getHolidayIndex() == 17
                || jewishDate.isPurim()
                || jewishDate.isHolidayEve() // Erev Jewish holiday
                || jewishDate.isShabbat();
    }

    public boolean isYomTovLike() {
        return (jewishDate.getHolidayIndex() == 0
                || jewishDate.getHolidayIndex() == 2
                || jewishDate.getHolidayIndex() == 12);
    }

    public boolean isHolidayOrSpecial() {
        return isYomTovLike()
                || jewishDate.getHolidayIndex() == 25
                || jewishDate.getHolidayIndex() == 26
                || jewishDate.getHolidayIndex() == 21
                || jewishDate.getHolidayIndex() == 7
                || jewishDate.getHolidayIndex() == 31
                || jewishDate.getHolidayIndex() == 32;
    }

    public boolean isRestrictedOrEve() {
        return jewishDate.isShabbat() ||
                jewishDate.isYomTov() || // Jewish holiday day (Yom tov)
                jewishDate.getHolidayIndex() == 17 ||
                jewishDate.isRoshChodesh() || // Rosh Chodesh
                jewishDate.getHolidayIndex() == 31 ||
                jewishDate.getHolidayIndex() == 32;
    }

    public int getSedraIndex() {
        DateTime actualDate = new DateTime(date);

        // Moves to day 6 of the Joda week (Monday=1..Sunday=7); from Sunday, 6 - 7 steps back one
        // day.
        DateTime shabbat = actualDate.plusDays(6 - actualDate.getDayOfWeek());

        JewishDate shabbatDate = new JewishDate(shabbat.toDate());

        // Skips up to two weeks when the Shabbat found is a holiday; index 17 is checked on the
        // original date, not the Shabbat.
        if (shabbatDate.isYomTov() || (isHolidayStart(shabbatDate) && !shabbatDate.isCholHamoed())
                || jewishDate.getHolidayIndex() == 17) {
            shabbat = shabbat.plusDays(7);
            shabbatDate = new JewishDate(shabbat.toDate());
            if (isSukkotDay(shabbatDate)) {
                // 61 is returned directly instead of a year-day index.
                return 61;
            }
            if (shabbatDate.isYomTov() || shabbatDate.isFastDay()
                    || jewishDate.getHolidayIndex() == 17) {
                if (isSukkotDay(shabbatDate))
                    return 61;
                shabbat = shabbat.plusDays(7);
                shabbatDate = new JewishDate(shabbat.toDate());
            }
        }
        // One-based index of the chosen Shabbat within the Jewish year.
        return shabbatDate.getYearDayIndex() + 1;

    }


    private boolean isSukkotDay(JewishDate shabbatDate) {
        // Index 17 is tested on this object's jewishDate, not on the argument.
        return (shabbatDate.getHolidayIndex() == 15
                || shabbatDate.getHolidayIndex() == 16 || jewishDate
                .getHolidayIndex() == 17);
    }


    private boolean isRoshHashanah(JewishDate shabbatDate) {
        return (shabbatDate.getHolidayIndex() == 1 || shabbatDate
                .getHolidayIndex() == 2);
    }

    private boolean isHolidayStart(JewishDate shabbatDate) {
        return (isRoshHashanah(shabbatDate)
                || isSukkotDay(shabbatDate)
                || shabbatDate.getHolidayIndex() == 5
                || shabbatDate.getHolidayIndex() == 18
                || shabbatDate.getHolidayIndex() == 10 || shabbatDate
                .getHolidayIndex() == 13);
    }

    public boolean isInRestrictedWindow() {
        // True only between the opinion's nightfall time and candle lighting; EDOT uses its own
        // nightfall time.
        if (date.before(jewishDate.getCandleLightingTime())) {
            if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT)
                    && date.after(jewishDate.getTzeitEdot())) {
                return true;
            } else if (!SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT)
                    && date.after(jewishDate.getTzeitGeneral())) {
                return true;
            }
        }
        return false;
    }


    public Date getCustomTime() {
        // Unlisted opinions return null, so callers must handle a missing time.
        switch (SSApp.getInstance().getTzetOpinion()) {
            case GRA:
                return UiUtils.formatTime(zmanimTimes.r()).toDate();
            case BAAL_HATANIA:
                return UiUtils.formatTime(zmanimTimes.p()).toDate();
            case CHAZON_ISH:
                return UiUtils.formatTime(zmanimTimes.q()).toDate();
            case HARAV_OVADIA:
                return UiUtils.formatTime(zmanimTimes.t()).toDate();
            case RABENU_TAM:
                return UiUtils.formatTime(zmanimTimes.D()).toDate();
            default:
                return null;
        }
    }
}
