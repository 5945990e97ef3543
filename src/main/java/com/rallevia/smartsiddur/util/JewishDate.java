package com.rallevia.smartsiddur.util;

import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.rallevia.smartsiddur.model.Location;

import java.util.Calendar;
import java.util.Date;

/**
 * The app's Jewish-calendar day. It follows the active location's Israel scheme and the user's
 * choice of the modern Israeli days, and keeps the time of day it was made from (the library keeps
 * only the day).
 */
public class JewishDate extends JewishCalendar {
  // milliseconds since the start of the held day
  private long timeOfDay;

  /** Now. */
  public JewishDate() {
    this(new Date());
  }

  public JewishDate(Date date) {
    super(date);
    applySettings();
    // A date at 14:30 gives 14.5 × 3,600,000 = 52,200,000 ms.
    timeOfDay = date.getTime() - dayStart().getTimeInMillis();
  }

  public JewishDate(Calendar calendar) {
    this(calendar.getTime());
  }

  /** Months are KosherJava's: Nisan 1 ... Tishrei 7 ... Adar II 13. */
  public JewishDate(int year, int month, int day) {
    // timeOfDay stays 0, so getGregorianDate() gives the day's midnight.
    super(year, month, day);
    applySettings();
  }

  public JewishDate(int year, int month, int day, boolean inIsrael) {
    super(year, month, day, inIsrael);
    // Israel is given here, so only the modern-holidays choice comes from the app.
    setUseModernHolidays(SSApp.getInstance() != null && SSApp.getInstance().isMizrochnik());
  }

  private void applySettings() {
    SSApp app = SSApp.getInstance();
    // Without an app instance the library's defaults stay.
    if (app != null) {
      Location location = app.getActiveLocation();
      setInIsrael(location != null && location.isInIsrael());
      setUseModernHolidays(app.isMizrochnik());
    }
  }

  /** A year of 13 months. */
  public static boolean isLeapYear(int jewishYear) {
    // 5784 gives (40,488 + 1) % 19 = 0, a leap year. 5785 gives 7, a common year.
    return ((7 * jewishYear) + 1) % 19 < 7;
  }

  /** The civil date with the held time of day. */
  public Date getGregorianDate() {
    return new Date(dayStart().getTimeInMillis() + timeOfDay);
  }

  // getGregorianCalendar() carries the clock's time of day; this is the day's first moment
  private Calendar dayStart() {
    Calendar calendar = getGregorianCalendar();
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar;
  }

  public int getHour() {
    // The hour in the device's default time zone.
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(getGregorianDate());
    return calendar.get(Calendar.HOUR_OF_DAY);
  }

  public boolean isShabbat() {
    return getDayOfWeek() == Calendar.SATURDAY;
  }

  /** Tomorrow is Tisha B'Av, so the fast starts this evening. */
  public boolean isErevTishaBav() {
    // A clone, so moving a day forward leaves this date alone.
    JewishDate tomorrow = (JewishDate) clone();
    tomorrow.forward(Calendar.DATE, 1);
    return tomorrow.isTishaBav();
  }

  /** Avinu Malkenu is said: the ten days, except Shabbat, Erev Yom Kippur and Yom Kippur. */
  public boolean isAvinuMalkenuDay() {
    return isAseresYemeiTeshuva() && !isShabbat() && getYomTovIndex() != EREV_YOM_KIPPUR
        && getYomTovIndex() != YOM_KIPPUR;
  }

  /** Days on which Edot say Brich Shmeh at a weekday reading. */
  public boolean isSpecialTorahDay() {
    return isCholHamoed() || isChanukah() || isPurim() || getYomTovIndex() == YOM_HAATZMAUT;
  }

  public boolean isOmer() {
    return getDayOfOmer() != -1;
  }

  /** Month and day as month.day, the day zero-padded: 3.05 is 5 Sivan. */
  public double getDecimalDate() {
    int day = getJewishDayOfMonth();
    return Double.parseDouble(getJewishMonth() + "." + (day < 10 ? "0" : "") + day);
  }

  /** The OmerTexts key of an Omer day (its decimal date), -1 outside the Omer. */
  public double getOmerDay() {
    return isOmer() ? getDecimalDate() : -1;
  }

  /**
   * Day of the Selichot season counted from 1 Elul (1 Elul is 1, 9 Tishrei is 38, Yom Kippur 39),
   * the N of the day's string thinaN; 0 outside the season.
   */
  public int getThinaIndex() {
    // Before Elul the year has already turned at Tishrei, so the count starts at last year's Elul.
    // Every date outside Elul and early Tishrei then gives an index above 39, which becomes 0.
    JewishDate elul = new JewishDate(getJewishMonth() == ELUL ? getJewishYear()
        : getJewishYear() - 1, ELUL, 1);
    int index = getAbsDate() - elul.getAbsDate() + 1;
    return index < 40 ? index : 0;
  }

  /**
   * Day of the Ashkenaz Selichot, the key of the day's list in slihot.json: 1 is the Sunday that
   * leaves at least four Selichot days before Rosh Hashana, the count runs on through Erev Yom
   * Kippur (at most 19); 0 outside those days, the key of the list without a day number.
   */
  public int getSelichotDay() {
    // In Elul the coming Rosh Hashana belongs to next year.
    int year = getJewishMonth() == ELUL ? getJewishYear() + 1 : getJewishYear();
    JewishDate first = new JewishDate(year, TISHREI, 1);
    // At least four days back, then on back to a Sunday. With Rosh Hashana on a Thursday, the
    // first day is the Sunday before, 1 Tishrei is day 5 and 9 Tishrei is day 13.
    for (int i = 0; i < 4 || first.getDayOfWeek() != Calendar.SUNDAY; i++) {
      first.back();
    }
    int offset = getAbsDate() - first.getAbsDate() + 1;
    return offset >= 1 && getAbsDate() <= new JewishDate(year, TISHREI, 9).getAbsDate() ? offset : 0;
  }

  public Date getCandleLightingTime() {
    ComplexZmanimCalendar zmanim = zmanim();
    // The library takes this offset in minutes before sunset.
    zmanim.setCandleLightingOffset(SSApp.getInstance().getShabbatStart());
    return zmanim.getCandleLighting();
  }

  /** Nightfall by Harav Ovadia, as the Edot opinion in the zmanim list. */
  public Date getTzeitEdot() {
    return zmanim().getTzaisGeonim3Point7Degrees();
  }

  /** Nightfall by the GRA, as for the other nusachs in the zmanim list. */
  public Date getTzeitGeneral() {
    return zmanim().getTzaisGeonim4Point61Degrees();
  }

  // this day's zmanim at the active location, leaving the location's shared calendar alone
  private ComplexZmanimCalendar zmanim() {
    // Needs an active location. The clone keeps setCalendar from moving the location's own
    // calendar to this day.
    ComplexZmanimCalendar zmanim =
        (ComplexZmanimCalendar) SSApp.getInstance().getActiveLocation().getCalendar().clone();
    zmanim.setCalendar(dayStart());
    return zmanim;
  }
}
