/*
 * Answers calendar questions about one civil date: which kind of day it is, whether it or the next
 * day is restricted, which seasonal windows it falls in, which weekly reading index applies, and
 * which nightfall time the chosen opinion gives. The constructor builds two Jewish-date views of
 * the date and caches its month.day number. It also points the location's zmanim calendar at the
 * same day. Every other method reads those fields, and many also read the nusach, location or
 * current time from SSApp each time they run. No method after the constructor writes a field, so a
 * change of nusach shows on the next call.
 */
package com.rallevia.smartsiddur.util;

import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;

public class ZmanimDay {
    /**
     * The location's zmanim calendar, set to this date in the constructor; getCustomTime reads its
     * nightfall times.
     */
    final com.kosherjava.zmanim.ComplexZmanimCalendar zmanimTimes;
    Date date;
    /**
     * App calendar date carrying the Israel and modern-holiday flags; most day-type tests read it.
     */
    JewishDate jewishDate;
    /**
     * Library date for the same day, used for weekday and Jewish-year lookups.
     */
    com.kosherjava.zmanim.hebrewcalendar.JewishDate hebrewDate;
    /**
     * Cached month.day number, read by the season tests: 7.15 is day 15 of month 7, and 7.1 is day
     * 10, not day 1.
     */
    double monthDay;

    public ZmanimDay(Date date) {
        this.date = date;
        jewishDate = new JewishDate(date);
        // The flags are read from the settings only here; a later change of location or nusach
        // does not reach this object.
        jewishDate.setInIsrael(SSApp.getInstance().getActiveLocation().isInIsrael());
        jewishDate.setUseModernHolidays(SSApp.getInstance().isMizrochnik());
        hebrewDate = new com.kosherjava.zmanim.hebrewcalendar.JewishDate(date);
        // Must run after jewishDate is assigned, since computeMonthDay reads it.
        monthDay = computeMonthDay();

        this.zmanimTimes = SSApp.getInstance().getActiveLocation().getCalendar();
        Calendar currentDay = Calendar.getInstance();
        currentDay.setTime(date);
        // Without this step getCustomTime would return times for whatever day the calendar last
        // held.
        zmanimTimes.setCalendar(currentDay);
    }


    // encodes the date as a number, the day zero-padded to two digits
    public double computeMonthDay() {
        return jewishDate.getDecimalDate();
    }

    public boolean isTodayRestricted() {
        return isRestrictedDay(jewishDate);
    }

    /**
     * The month.day ranges and the Chabad dates test the date passed in, as the other rules do.
     */
    public boolean isRestrictedDay(JewishDate jewishDate) {
        double monthDay = jewishDate.getDecimalDate();
        // Any single match returns true, and Sunday matches for every nusach. The Chabad extras
        // apply only under CHABAD: 9.09, 9.1, 9.19 and 9.2 are days 9, 10, 19 and 20 of month 9,
        // and 4.12 and 4.13 are days 12 and 13 of month 4.
        if (jewishDate.isShabbat()
                || jewishDate.isYomTov()
                || jewishDate.isCholHamoed()
                || jewishDate.isRoshChodesh()
                || jewishDate.isTaanis()
                || jewishDate.getYomTovIndex() == JewishDate.HOSHANA_RABBA
                || jewishDate.getYomTovIndex() == JewishDate.PURIM
                || jewishDate.getYomTovIndex() == JewishDate.PURIM_KATAN
                || jewishDate.getYomTovIndex() == JewishDate.SHUSHAN_PURIM_KATAN
                || jewishDate.getYomTovIndex() == JewishDate.SHUSHAN_PURIM
                || jewishDate.getYomTovIndex() == JewishDate.TU_BEAV
                || jewishDate.getYomTovIndex() == JewishDate.TISHA_BEAV
                || jewishDate.getYomTovIndex() == JewishDate.TU_BESHVAT
                || jewishDate.getYomTovIndex() == JewishDate.LAG_BAOMER
                || jewishDate.getYomTovIndex() == JewishDate.PESACH_SHENI
                || jewishDate.getYomTovIndex() == JewishDate.EREV_PESACH
                || jewishDate.getYomTovIndex() == JewishDate.EREV_ROSH_HASHANA
                || jewishDate.getYomTovIndex() == JewishDate.EREV_SHAVUOS
                || jewishDate.getYomTovIndex() == JewishDate.EREV_SUCCOS
                || jewishDate.getYomTovIndex() == JewishDate.EREV_YOM_KIPPUR
                || jewishDate.getDayOfWeek() == Calendar.SUNDAY // first day of week
                || isRainPrayerSeason(monthDay)
                || (SSApp
                .getInstance()
                .getNusach()
                .equals(SSApp.Nusach.CHABAD) && (monthDay == 9.09
                || monthDay == 9.1 || monthDay == 9.19
                || monthDay == 9.2 || monthDay == 4.12 || monthDay == 4.13))
                || jewishDate.getYomTovIndex() == JewishDate.YOM_HAATZMAUT
                || jewishDate.getYomTovIndex() == JewishDate.YOM_YERUSHALAYIM) {
            // When nothing above matches, the else below still returns true from day 11 of month 7
            // to the end of that month; day 10 is left out because 7.1 equals 7.10 and the test is
            // strict.
            return true;
        } else return monthDay > 7.1 && monthDay < 8.0;
    }

    /**
     * Covers days 1 to 8 of month 3 under ASHKENAZ and days 1 to 12 under every other nusach, so
     * 3.10 is true only outside Ashkenaz.
     */
    private boolean isRainPrayerSeason(double monthDay) {
        if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.ASHKENAZ)) {
            return monthDay > 3.0 && monthDay <= 3.08;
        } else
            return monthDay > 3.0 && monthDay <= 3.12;
    }

    public boolean isNextDayRestricted() {
        int dow = hebrewDate.getDayOfWeek();
        // A Friday counts as restricted outright, before the next day is
        // examined.
        if (dow == Calendar.FRIDAY) {
            return true;
        }
        // Cloned so that advancing a day leaves jewishDate, which every other method reads, on
        // this date.
        JewishDate nextDate = (JewishDate) jewishDate.clone();
        nextDate.forward(Calendar.DATE, 1);
        // The next day counts only if it is restricted and is not one of the five holiday eves. A
        // Thursday followed by Erev Pesach therefore gives false, even though isRestrictedDay is
        // true for Erev Pesach.
        return isRestrictedDay(nextDate) &&
                !(nextDate.getYomTovIndex() == JewishDate.EREV_PESACH
                        || nextDate.getYomTovIndex() == JewishDate.EREV_ROSH_HASHANA
                        || nextDate.getYomTovIndex() == JewishDate.EREV_SHAVUOS
                        || nextDate.getYomTovIndex() == JewishDate.EREV_SUCCOS
                        || nextDate.getYomTovIndex() == JewishDate.EREV_YOM_KIPPUR);
    }


    /**
     * Whether the evening that opens this day (Arvit's day: Saturday night is Sunday) ends a
     * Shabbat or a fast; asks the day before on a copy, so jewishDate is left as it is.
     */
    public boolean isAfterShabbatOrFast() {
        JewishDate jewishDate = (JewishDate) this.jewishDate.clone();
        jewishDate.back();
        if (jewishDate.getDayOfWeek() == Calendar.SATURDAY) {
            return true;
        }
        if (jewishDate.isTaanis()) {
            return true;
        }
        return false;
    }

    public boolean isBeforeRestrictedDay() {
        // Tests only this day: true when this date is itself a fast, whatever the following days
        // are.
        if (jewishDate.isTaanis()) {
            return true;
        }
        return false;
    }

    public boolean isWeekWithoutRestriction() {
        // Built fresh from date: the walk starts on this day.
        JewishDate nextDate = new JewishDate(date);

        if (isAfterShabbatOrFast()) {
            // Counts from the weekday after this one, so the walk ends on Friday.
            for (int i = jewishDate.getDayOfWeek() % 7 + 1; i < 8; i++) {
                // A walk from Sunday (1) runs i from 2 to 7, which is six checks, Sunday to
                // Friday. From Saturday, 7 % 7 = 0, so i runs from 1 to 7, which is seven checks,
                // Saturday to Friday. Under EDOT no fast stops the walk.
                if (nextDate.isTaanis() &&
                        !SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT)) {
                    return false;
                }
                nextDate.forward(Calendar.DATE, 1);
            }
            return true;
        }
        return false;
    }

    public boolean isShabbatEve() {
        // True on all of Friday, and on Saturday only while getHour() is at most 22.
        return ((jewishDate.getDayOfWeek() == Calendar.FRIDAY) || ((jewishDate.getDayOfWeek() == Calendar.SATURDAY) && (jewishDate
                .getHour() <= 22)));
    }

    public boolean isSummerSeason() {
        // Runs from day 22 of month 7 to the end of month 8; 7.21 and 9.0 themselves are excluded.
        return monthDay > 7.21 && monthDay < 9.0;
    }

    public boolean isLateWinter() {
        // Runs from day 16 of month 1 through day 25 of month 2; both bounds are exclusive.
        return monthDay > 1.15 && monthDay < 2.26;
    }

    public boolean isWithinThirtyDaysOfDeadline() {
        if (SSApp.getInstance().getActiveLocation().isInIsrael()) {
            // The Israel branch uses a Jewish-calendar date; the other branch a fixed civil date in
            // December whose day depends on the leap status of next year's civil year.
            JewishDate deadline = new JewishDate(hebrewDate.getJewishYear(), JewishDate.CHESHVAN, 6);

            final DateTime deadlineTime = new DateTime(deadline.getGregorianDate());

            // True only when deadline < now < deadline + 30 days, with now taken from
            // SSApp.getCurrentDateTime and not from this object's date.
            return deadlineTime.isBefore(SSApp.getInstance().getCurrentDateTime()) &&
                    deadlineTime.plusDays(30).isAfter(SSApp.getInstance().getCurrentDateTime());
        } else {
            com.kosherjava.zmanim.hebrewcalendar.JewishDate deadline =
                    new com.kosherjava.zmanim.hebrewcalendar.JewishDate(hebrewDate.getJewishYear(), JewishDate.TISHREI, 1);
            // Leap status comes from the device clock plus one year. If that year is a leap year,
            // the deadline is December 6 at 03:10 of the civil year holding 1 Tishrei, and the
            // window closes January 5 at 03:10.
            final DateTime nowDateTime = new DateTime().plusYears(1);
            boolean isLeapYear = nowDateTime.toGregorianCalendar().isLeapYear(nowDateTime.getYear());
            int winterDeadlineDay = isLeapYear ? 6 : 5;
            final DateTime deadlineTime = new DateTime(deadline.getGregorianYear(), 12, winterDeadlineDay, 3, 10);
            return deadlineTime.isBefore(SSApp.getInstance().getCurrentDateTime()) &&
                    deadlineTime.plusDays(30).isAfter(SSApp.getInstance().getCurrentDateTime());
        }
    }


    public boolean isBetweenSeasonDates() {
        // Both bounds are exclusive and are compared with the app's current time rather than with
        // date.
        JewishDate startDate = new JewishDate(hebrewDate.getJewishYear(), JewishDate.TISHREI, 21);
        // Both dates use the same year value getJewishYear(), so the result is true only if that
        // year's start date falls before its end date.
        JewishDate endDate = new JewishDate(hebrewDate.getJewishYear(), JewishDate.NISSAN, 15);

        final DateTime startDateTime = new DateTime(startDate.getGregorianDate());
        final DateTime endDateTime = new DateTime(endDate.getGregorianDate());
        return startDateTime.isBefore(SSApp.getInstance().getCurrentDateTime()) &&
                endDateTime.isAfter(SSApp.getInstance().getCurrentDateTime());
    }

    public boolean isNonRestrictedDay() {
        // Rosh Chodesh returns true at once; otherwise the result is the isRestrictedOrEve set
        // minus three indices. A Shabbat whose index is CHANUKAH gives false, unless it is also
        // Rosh Chodesh.
        if (jewishDate.isRoshChodesh()) {
            return true;
        } else {
            return isRestrictedOrEve() &&
                    !(jewishDate.getYomTovIndex() == JewishDate.YOM_HAATZMAUT ||
                            jewishDate.getYomTovIndex() == JewishDate.YOM_YERUSHALAYIM ||
                            jewishDate.getYomTovIndex() == JewishDate.CHANUKAH);
        }
    }

    public boolean isSpecialRainPeriod() {
        // Days 1 to 14 of month 1 return true everywhere, before the location is checked.
        if (monthDay < 1.15) {
            return true;
        }

        if (SSApp.getInstance().getActiveLocation().isInIsrael()) {
            // In Israel, month 8 from day 7 and every higher month value return true; any other
            // Israeli date falls through to the final false.
            if (monthDay >= 8.07)
                return true;
        } else {
            com.kosherjava.zmanim.hebrewcalendar.JewishDate pesachDate =
                    new com.kosherjava.zmanim.hebrewcalendar.JewishDate(hebrewDate.getJewishYear(), JewishDate.NISSAN, 15);

            final DateTime pesach = new DateTime(pesachDate.getGregorianCalendar().getTime());

            com.kosherjava.zmanim.hebrewcalendar.JewishDate winterDeadline =

                    new com.kosherjava.zmanim.hebrewcalendar.JewishDate(hebrewDate.getJewishYear(), JewishDate.TISHREI, 1);
            // The window opens December 4 at 03:10 of the civil year holding 1 Tishrei and closes
            // at the pesach time. Both ends are exclusive and checked against the app's current
            // time.
            final DateTime winterDeadlineTime = new DateTime(winterDeadline.getGregorianYear(), 12, 4, 3, 10);

            // Outside Israel the result is the date window alone; the monthDay >= 8.07 rule
            // applies only in Israel.
            return winterDeadlineTime.isBefore(SSApp.getInstance().getCurrentDateTime()) &&
                    pesach.isAfter(SSApp.getInstance().getCurrentDateTime());
        }

        return false;
    }

    public boolean isSpecialDay() {
        // Monday and Thursday come from hebrewDate's weekday and the rest from jewishDate; any one
        // match is enough.
        return hebrewDate.getDayOfWeek() == Calendar.MONDAY
                || hebrewDate.getDayOfWeek() == Calendar.THURSDAY
                || jewishDate.isRoshChodesh() // Rosh Chodesh
                || jewishDate.isYomTov() // Jewish holiday day (Yom tov)
                || jewishDate.getYomTovIndex() == JewishDate.HOSHANA_RABBA
                || jewishDate.isPurim()
                || jewishDate.isErevYomTov() // Erev Jewish holiday
                || jewishDate.isShabbat();
    }

    public boolean isYomTovLike() {
        // Only these three indices count; Pesach itself and the other holidays are not included.
        return (jewishDate.getYomTovIndex() == JewishDate.EREV_PESACH
                || jewishDate.getYomTovIndex() == JewishDate.CHOL_HAMOED_PESACH
                || jewishDate.getYomTovIndex() == JewishDate.EREV_YOM_KIPPUR);
    }

    public boolean isHolidayOrSpecial() {
        return isYomTovLike()
                || jewishDate.getYomTovIndex() == JewishDate.PURIM
                || jewishDate.getYomTovIndex() == JewishDate.SHUSHAN_PURIM
                || jewishDate.getYomTovIndex() == JewishDate.CHANUKAH
                || jewishDate.getYomTovIndex() == JewishDate.TISHA_BEAV
                || jewishDate.getYomTovIndex() == JewishDate.YOM_HAATZMAUT
                || jewishDate.getYomTovIndex() == JewishDate.YOM_YERUSHALAYIM;
    }

    public boolean isRestrictedOrEve() {
        // No holiday eve is tested here; isNonRestrictedDay builds on this set and removes the two
        // modern days.
        return jewishDate.isShabbat() ||
                jewishDate.isYomTov() || // Jewish holiday day (Yom tov)
                jewishDate.getYomTovIndex() == JewishDate.HOSHANA_RABBA ||
                jewishDate.isRoshChodesh() || // Rosh Chodesh
                jewishDate.getYomTovIndex() == JewishDate.YOM_HAATZMAUT ||
                jewishDate.getYomTovIndex() == JewishDate.YOM_YERUSHALAYIM;
    }

    // Hallel days: Rosh Chodesh, Chanukah, Chol HaMoed (with Hoshana Rabba) and the modern days
    public boolean isHalelDay() {
        return jewishDate.isRoshChodesh()
                || jewishDate.isChanukah()
                || jewishDate.isCholHamoed()
                || jewishDate.getYomTovIndex() == JewishDate.YOM_HAATZMAUT
                || jewishDate.getYomTovIndex() == JewishDate.YOM_YERUSHALAYIM;
    }

    // Le-David (Psalm 27) from 1 Elul through Hoshana Rabba, for Ashkenaz through Shemini Atzeret
    public boolean isTfilaLedavid() {
        double last = SSApp.getInstance().getNusach().equals(SSApp.Nusach.ASHKENAZ) ? 7.22 : 7.21;
        return monthDay >= 6.01 && monthDay <= last;
    }

    public int getSedraIndex() {
        DateTime actualDate = new DateTime(date);

        // Moves to the coming Shabbat, day 6 of the Joda week (Monday=1..Sunday=7); from Sunday
        // that is six days on.
        DateTime shabbat = actualDate.plusDays((13 - actualDate.getDayOfWeek()) % 7);

        JewishDate shabbatDate = new JewishDate(shabbat.toDate());

        // Moves on one week if the Shabbat is a Yom Tov or a holiday day outside Chol HaMoed, or
        // whenever this object's own date is Hoshana Rabba.
        if (shabbatDate.isYomTov() || (isHolidayStart(shabbatDate) && !shabbatDate.isCholHamoed())
                || jewishDate.getYomTovIndex() == JewishDate.HOSHANA_RABBA) {
            shabbat = shabbat.plusDays(7);
            shabbatDate = new JewishDate(shabbat.toDate());
            // isSukkotDay also tests this object's own date, so a call made on Hoshana Rabba
            // always ends here with 61.
            if (isSukkotDay(shabbatDate)) {
                return 61;
            }
            // A Yom Tov or fast on the next Shabbat moves one more week, so the walk goes at most
            // two weeks past the first Shabbat.
            if (shabbatDate.isYomTov() || shabbatDate.isTaanis()
                    || jewishDate.getYomTovIndex() == JewishDate.HOSHANA_RABBA) {
                if (isSukkotDay(shabbatDate))
                    return 61;
                shabbat = shabbat.plusDays(7);
                shabbatDate = new JewishDate(shabbat.toDate());
            }
        }
        // The index is the chosen Shabbat's day count from the start of its Jewish year.
        return shabbatDate.getDaysSinceStartOfJewishYear();

    }


    private boolean isSukkotDay(JewishDate shabbatDate) {
        // Mixes sources: the first two tests use the argument, but the Hoshana Rabba test uses
        // this object's jewishDate. When today is Hoshana Rabba the result is true for any
        // argument.
        return (shabbatDate.getYomTovIndex() == JewishDate.SUCCOS
                || shabbatDate.getYomTovIndex() == JewishDate.CHOL_HAMOED_SUCCOS || jewishDate
                .getYomTovIndex() == JewishDate.HOSHANA_RABBA);
    }


    private boolean isPesach(JewishDate shabbatDate) {
        return (shabbatDate.getYomTovIndex() == JewishDate.PESACH || shabbatDate
                .getYomTovIndex() == JewishDate.CHOL_HAMOED_PESACH);
    }

    private boolean isHolidayStart(JewishDate shabbatDate) {
        // Pesach and Sukkot here include their Chol HaMoed days; getSedraIndex removes those with
        // its own isCholHamoed test.
        return (isPesach(shabbatDate)
                || isSukkotDay(shabbatDate)
                || shabbatDate.getYomTovIndex() == JewishDate.SHAVUOS
                || shabbatDate.getYomTovIndex() == JewishDate.SHEMINI_ATZERES
                || shabbatDate.getYomTovIndex() == JewishDate.ROSH_HASHANA || shabbatDate
                .getYomTovIndex() == JewishDate.YOM_KIPPUR);
    }

    public boolean isInRestrictedWindow() {
        // True only after nightfall and before candle lighting. EDOT uses getTzeitEdot and every
        // other nusach uses getTzeitGeneral; a time at either edge gives false.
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
        // Each opinion maps to one ComplexZmanimCalendar nightfall getter for the day set in the
        // constructor, converted through UiUtils.toAppDateTime. Any opinion not listed returns
        // null, which callers must handle.
        switch (SSApp.getInstance().getTzetOpinion()) {
            case GRA:
                return UiUtils.toAppDateTime(zmanimTimes.getTzaisGeonim4Point61Degrees()).toDate();
            case BAAL_HATANIA:
                return UiUtils.toAppDateTime(zmanimTimes.getTzaisBaalHatanya()).toDate();
            case CHAZON_ISH:
                return UiUtils.toAppDateTime(zmanimTimes.getTzaisGeonim5Point95Degrees()).toDate();
            case HARAV_OVADIA:
                return UiUtils.toAppDateTime(zmanimTimes.getTzaisGeonim3Point7Degrees()).toDate();
            case RABENU_TAM:
                return UiUtils.toAppDateTime(zmanimTimes.getTzais72()).toDate();
            default:
                return null;
        }
    }
}
