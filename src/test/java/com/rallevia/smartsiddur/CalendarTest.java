/*
 * Checks the calendar logic that the prayer screens use, without opening an activity. It covers
 * `JewishDate` holiday indexes as they change with an in-Israel place and the mizrochnik flag,
 * Omer day keys into `OmerTexts`, `ZmanimDay` day rules, and the custom nightfall for each
 * opinion. Each test first sets a place with `Start.usePlace`, since holidays and day rules read
 * it. `today()` pins both the Joda clock and the app date, and `clock()` releases the Joda clock
 * after every test so the fixed instant doesn't leak into other tests.
 */
package com.rallevia.smartsiddur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.rallevia.smartsiddur.util.JewishDate;
import com.rallevia.smartsiddur.util.OmerTexts;
import com.rallevia.smartsiddur.util.SSApp;
import com.rallevia.smartsiddur.util.ZmanimDay;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** The calendar core every screen rests on: holidays by place, Omer keys, day rules, nightfall. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

  private static Date day(int year, int month, int day) {
    // A fixed morning hour in Jerusalem time, so the `Date` always falls on the requested civil
    // day in that zone.
    return new DateTime(year, month, day, 9, 0, DateTimeZone.forID("Asia/Jerusalem")).toDate();
  }

  // The day made the app's day and the clock's as well: some rules read the app's date.
  private static ZmanimDay today(int year, int month, int day) {
    DateTime time = new DateTime(day(year, month, day), DateTimeZone.forID("Asia/Jerusalem"));
    // Fixes `DateTime.now()` for all Joda callers until `clock()` restores the system clock.
    DateTimeUtils.setCurrentMillisFixed(time.getMillis());
    SSApp.getInstance().setDate(time);
    return new ZmanimDay(time.toDate());
  }

  @After
  public void clock() {
    DateTimeUtils.setCurrentMillisSystem();
  }

  @Test
  public void holidaysFollowThePlaceAndTheModernDaysSetting() {
    // The final `true` marks the place as in Israel; the New York call below passes `false`.
    Start.usePlace("Jerusalem", 31.778, 35.235, "Asia/Jerusalem", true);
    assertEquals(JewishCalendar.PESACH, new JewishDate(day(2027, 4, 22)).getYomTovIndex());
    // Month 7 is Tishrei in this numbering. In Israel its 16th is Chol Hamoed; abroad, below, the
    // same day is still Succos.
    assertEquals(JewishCalendar.CHOL_HAMOED_SUCCOS, new JewishDate(5787, 7, 16).getYomTovIndex());
    assertTrue(new JewishDate(5787, 9, 27).isChanukah());
    assertTrue(new JewishDate(5787, 10, 1).isRoshChodesh());
    assertTrue(new JewishDate(5787, 4, 17).isTaanis());
    // Without the flag the day carries no holiday index, -1, and it gets `YOM_HAATZMAUT` only once
    // the flag is set.
    assertEquals(-1, new JewishDate(5787, 2, 5).getYomTovIndex());
    SSApp.getInstance().setMizrochnik(true);
    assertEquals(JewishCalendar.YOM_HAATZMAUT, new JewishDate(5787, 2, 5).getYomTovIndex());
    // Turned off again so the New York checks run with the default setting.
    SSApp.getInstance().setMizrochnik(false);

    Start.usePlace("New York", 40.71, -74.0, "America/New_York", false);
    assertEquals(JewishCalendar.SUCCOS, new JewishDate(5787, 7, 16).getYomTovIndex());
  }

  @Test
  public void omerDaysKeyTheOmerTexts() {
    Start.usePlace("Jerusalem", 31.778, 35.235, "Asia/Jerusalem", true);
    OmerTexts texts = new OmerTexts();
    JewishDate first = new JewishDate(5787, 1, 16);
    JewishDate last = new JewishDate(5787, 3, 5);
    // The Omer day is month plus day as a decimal, so 16 Nisan, month 1, gives 1.16. That value is
    // the key the text maps use.
    assertEquals(1.16, first.getOmerDay(), 0);
    assertNotNull(texts.omerCountBeOmer.get(first.getOmerDay()));
    assertNotNull(texts.omerCountLeOmerLong.get(last.getOmerDay()));
    // The combinations map is keyed by `getDecimalDate` instead of the Omer day.
    assertNotNull(texts.sefirahCombinations.get(last.getDecimalDate()));
    // The day after the last count is outside the Omer and returns -1.
    assertEquals(-1, new JewishDate(5787, 3, 6).getOmerDay(), 0);
  }

  @Test
  public void dayRulesChooseTahanunTorahHallelAndMusaf() {
    Start.usePlace("Jerusalem", 31.778, 35.235, "Asia/Jerusalem", true);
    // A plain weekday: none of the four flags hold.
    ZmanimDay wednesday = today(2026, 10, 21);
    assertFalse(wednesday.isTodayRestricted());
    assertFalse(wednesday.isSpecialDay());
    assertFalse(wednesday.isHalelDay());
    assertFalse(wednesday.isNonRestrictedDay());

    // Monday is special, for the longer Tachanun and the Torah reading, without being restricted.
    ZmanimDay monday = today(2026, 10, 26);
    assertTrue(monday.isSpecialDay());
    assertFalse(monday.isTodayRestricted());

    ZmanimDay roshChodesh = today(2026, 11, 11);
    assertTrue(roshChodesh.isTodayRestricted());
    assertTrue(roshChodesh.isSpecialDay());
    assertTrue(roshChodesh.isHalelDay());
    assertTrue(roshChodesh.isNonRestrictedDay());

    // Chanukah has Hallel and is restricted, but unlike Rosh Chodesh it is not a non-restricted
    // day.
    ZmanimDay chanukah = today(2026, 12, 7);
    assertTrue(chanukah.isHalelDay());
    assertTrue(chanukah.isTodayRestricted());
    assertFalse(chanukah.isNonRestrictedDay());

    // Sunday's Arvit ends Shabbat, however often asked; its Motzei-Shabbat section waits for a
    // week to Friday without a fast (Friday 10 Tevet 5785 has one)
    ZmanimDay sunday = today(2025, 1, 5);
    assertTrue(sunday.isAfterShabbatOrFast() && sunday.isAfterShabbatOrFast());
    assertFalse(sunday.isWeekWithoutRestriction());
    assertTrue(today(2025, 1, 12).isWeekWithoutRestriction());

    // Sunday's portion is the coming Shabbat's, as Monday's
    assertEquals(today(2026, 10, 26).getSedraIndex(), today(2026, 10, 25).getSedraIndex());
    // 8 Kislev is not restricted, but Chabad's 9 Kislev, the next day, is
    Start.writePrefs(RuntimeEnvironment.getApplication(), "nusach=CHABAD");
    ZmanimDay eightKislev = today(2026, 11, 18);
    assertFalse(eightKislev.isTodayRestricted());
    assertTrue(eightKislev.isNextDayRestricted());
  }

  @Test
  public void eachNightfallOpinionGivesItsOwnTime() {
    Start.usePlace("Jerusalem", 31.778, 35.235, "Asia/Jerusalem", true);
    // One slot per opinion, indexed by ordinal.
    long[] times = new long[SSApp.TzetOpinion.values().length];
    for (SSApp.TzetOpinion opinion : SSApp.TzetOpinion.values()) {
      // `commit()` writes synchronously, so the next `ZmanimDay` reads the new opinion.
      SSApp.getInstance().getPrefs().edit().putString("tzet_opinion", opinion.name()).commit();
      times[opinion.ordinal()] = new ZmanimDay(day(2026, 10, 21)).getCustomTime().getTime();
    }
    long ovadia = times[SSApp.TzetOpinion.HARAV_OVADIA.ordinal()];
    long gra = times[SSApp.TzetOpinion.GRA.ordinal()];
    long chazonIsh = times[SSApp.TzetOpinion.CHAZON_ISH.ordinal()];
    long rabenuTam = times[SSApp.TzetOpinion.RABENU_TAM.ordinal()];
    // The opinions must give times in this ascending order on the same day.
    assertTrue(ovadia < gra && gra < chazonIsh && chazonIsh < rabenuTam);
    // Five distinct values, so no two opinions fall back on the same time.
    assertEquals(5, java.util.Arrays.stream(times).distinct().count());
  }
}
