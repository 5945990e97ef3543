/*
 * Drives the Jewish calendar screen, a `LuachFragment2` whose `ViewPager` holds one
 * `LuachFragment` per month. It checks the month and position mapping, the times listed for a day,
 * and grid cell reuse. `field()` reads private fields by reflection, since the pages expose none
 * of what is checked. `setToday` pins the Joda clock and the app date at noon. `monthPage` opens
 * the screen and waits for one month's grid to fill, and `tap` clicks a day and returns its detail
 * lines as strings. `resetClock` releases the clock after each test.
 */
package com.rallevia.smartsiddur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.rallevia.smartsiddur.fragments.LuachFragment;
import com.rallevia.smartsiddur.fragments.LuachFragment2;
import com.rallevia.smartsiddur.util.JewishDate;
import com.rallevia.smartsiddur.util.SSApp;
import com.rallevia.smartsiddur.util.UiUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LuachTest {

  private static final DateTimeZone ZONE = DateTimeZone.forID("Asia/Jerusalem");

  @After
  public void resetClock() {
    DateTimeUtils.setCurrentMillisSystem();
  }

  @SuppressWarnings("unchecked")
  private static <T> T field(Object owner, String name) throws Exception {
    // `getDeclaredField` searches only the owner's own class, not its superclasses, so the field
    // must be declared there. The unchecked cast fails only where the caller assigns the result.
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return (T) field.get(owner);
  }

  private static void setToday(int year, int month, int day) {
    // Midday, far from midnight, so the app date is the intended day in Jerusalem time.
    DateTime today = new DateTime(year, month, day, 12, 0, ZONE);
    DateTimeUtils.setCurrentMillisFixed(today.getMillis());
    SSApp.getInstance().setDate(today);
  }

  /** Opens the calendar (on today's month) and gives one month's page once its days are loaded. */
  private static LuachFragment monthPage(MainActivity activity, int month) throws Exception {
    activity.openScreen(R.id.luach_menu);
    ShadowLooper.idleMainLooper();
    // Keeps the last attached page whose `calendar` argument falls in the month. If none matches,
    // `page` stays null and `field()` below fails on it.
    LuachFragment page = null;
    for (Fragment fragment : activity.getScreen().getChildFragmentManager().getFragments()) {
      // Pages the pager hasn't created a view for yet are skipped.
      if (fragment instanceof LuachFragment && fragment.getView() != null
          && new JewishDate(new java.util.Date(fragment.getArguments().getLong("calendar")))
              .getJewishMonth() == month) {
        page = (LuachFragment) fragment;
      }
    }
    GridView grid = field(page, "gridView");
    // Polls up to 200 times at 20 ms, about four seconds, for the month's days to reach the
    // adapter. It returns the page even if they never arrive.
    for (int i = 0; i < 200 && grid.getAdapter().getCount() == 0; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    return page;
  }

  /** The details the month page lists for one day, tapped in its grid. */
  private static List<String> tap(LuachFragment page, JewishDate day) throws Exception {
    GridView grid = field(page, "gridView");
    List<JewishDate> days = field(page, "days");
    // A day's index in the page's `days` list is its grid position. `indexOf` relies on
    // `JewishDate` equality and gives -1 if the day is absent.
    int position = days.indexOf(day);
    // No view is passed; the click listener fills `detailsList` for that position.
    grid.performItemClick(null, position, position);
    ListView details = field(page, "detailsList");
    List<String> lines = new ArrayList<>();
    for (int i = 0; i < details.getAdapter().getCount(); i++) {
      lines.add(details.getAdapter().getItem(i).toString());
    }
    return lines;
  }

  private static int minutes(String line) {
    // Takes the text after the last space as `H:mm` and converts it to minutes since midnight, so
    // "Sunset 19:05" gives 19*60+5 = 1145.
    String[] hm = line.substring(line.lastIndexOf(' ') + 1).split(":");
    return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
  }

  @Test
  public void calendarOpensOnTodaysMonthAndListsADay() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    Start.usePlace("Jerusalem", 31.778, 35.235, "Asia/Jerusalem", true);
    setToday(2027, 4, 12); // 5 Nisan 5787, a leap year
    LuachFragment page = monthPage(activity, JewishDate.NISSAN);
    LuachFragment2 calendar = (LuachFragment2) activity.getScreen();
    ViewPager pager = field(calendar, "pager");
    assertEquals(7, pager.getCurrentItem());
    List<String> monday = tap(page, SSApp.getInstance().getJewishDate());
    // The third detail line, index 2, holds the sunset.
    assertTrue(monday.toString(), monday.get(2).startsWith("Sunset "));
    // the first day of Pesach ends by the setting, 72 proportional minutes here
    Start.writePrefs(activity, "shabbat_ends=3");
    List<String> pesach = tap(page, new JewishDate(5787, JewishDate.NISSAN, 15));
    // The second-to-last line holds the end time. The range allows 72 proportional minutes to
    // differ somewhat from 72 clock minutes.
    int end = minutes(pesach.get(pesach.size() - 2)) - minutes(pesach.get(2));
    assertTrue(pesach.toString(), end >= 70 && end <= 80);

    // Candle lighting comes from the eve's sunset and each end from its own day's nightfall
    Start.writePrefs(activity, "shabbat_ends=1");
    assertOwnDayTimes(page, new DateTime(2027, 4, 22, 12, 0, ZONE), 1); // Pesach on Thursday
    assertOwnDayTimes(page, new DateTime(2027, 4, 24, 12, 0, ZONE), 1); // Shabbat Chol Hamoed
    // Moves today to Tishrei so `monthPage` finds that month's page.
    setToday(2027, 10, 2); // Rosh Hashana on Shabbat: its Shabbat lines, then its holiday lines
    assertOwnDayTimes(monthPage(activity, JewishDate.TISHREI),
        new DateTime(2027, 10, 2, 12, 0, ZONE), 2);
  }

  /** The day's first candle-lighting and end pairs: the eve's candles, the day's own nightfall. */
  private static void assertOwnDayTimes(LuachFragment page, DateTime day, int pairs)
      throws Exception {
    List<String> lines = tap(page, new JewishDate(day.toDate()));
    // Expected times come from the active place's calendar: candle lighting on the eve, then
    // nightfall at 8.5 degrees on the day itself.
    ComplexZmanimCalendar zmanim = SSApp.getInstance().getActiveLocation().getCalendar();
    zmanim.setCalendar(day.minusDays(1).toGregorianCalendar());
    String candles = UiUtils.formatTime(UiUtils.toAppDateTime(zmanim.getCandleLighting()));
    zmanim.setCalendar(day.toGregorianCalendar());
    String nightfall =
        UiUtils.formatTime(UiUtils.toAppDateTime(zmanim.getTzaisGeonim8Point5Degrees()));
    // From index 3 the lines alternate candle lighting and end. With two pairs, indexes 3 and 4
    // are checked, then 5 and 6.
    for (int i = 3; i < 3 + 2 * pairs; i += 2) {
      assertTrue(lines.toString(), lines.get(i).endsWith(" " + candles));
      assertTrue(lines.toString(), lines.get(i + 1).endsWith(" " + nightfall));
    }
  }

  /** A year chosen in the spinner shows its own months; the pages leave with the calendar. */
  @Test
  public void aChosenYearShowsItsMonthsAndThePagesLeaveWithTheCalendar() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    Start.usePlace("Jerusalem", 31.778, 35.235, "Asia/Jerusalem", true);
    setToday(2027, 4, 12);
    monthPage(activity, JewishDate.NISSAN);
    Fragment calendar = activity.getScreen();
    ((Spinner) field(calendar, "yearSpinner")).setSelection(0); // 5786
    // Lets the spinner's selection listener rebuild the pages before they are read.
    ShadowLooper.idleMainLooper();
    int pages = 0;
    for (Fragment page : calendar.getChildFragmentManager().getFragments()) {
      if (page instanceof LuachFragment && page.getView() != null) {
        pages++;
        assertEquals(5786, new JewishDate(new java.util.Date(page.getArguments()
            .getLong("calendar"))).getJewishYear());
      }
    }
    // At least one page must exist for the check above to prove anything.
    assertTrue(pages > 0);
    activity.openScreen(R.id.zmanim_menu);
    // After leaving the screen, none of the activity's fragments may be a month page.
    for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
      assertFalse(fragment instanceof LuachFragment);
    }
  }

  /** A recycled grid cell shows only its own day, not the colours or state of its last day. */
  @Test
  public void aRecycledDayCellShowsOnlyItsOwnDay() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    Start.usePlace("Jerusalem", 31.778, 35.235, "Asia/Jerusalem", true);
    setToday(2027, 4, 12);
    LuachFragment page = monthPage(activity, JewishDate.NISSAN);
    GridView grid = field(page, "gridView");
    List<JewishDate> days = field(page, "days");
    int plain = days.indexOf(new JewishDate(5787, JewishDate.NISSAN, 8)); // an odd cell
    // Reference look of a fresh cell, with no view passed in for reuse.
    String own = look(grid.getAdapter().getView(plain, null, grid));
    // an Adar day (grey, disabled), today, and Shabbat 17 Nisan
    for (JewishDate other : new JewishDate[] {days.get(0), SSApp.getInstance().getJewishDate(),
        new JewishDate(5787, JewishDate.NISSAN, 17)}) {
      // Renders a differently styled day first, then hands that view back for the plain day. Any
      // colour or enabled state left over would change the look.
      View cell = grid.getAdapter().getView(days.indexOf(other), null, grid);
      assertEquals(own, look(grid.getAdapter().getView(plain, cell, grid)));
    }
  }

  private static String look(View cell) {
    Drawable background = cell.getBackground();
    // Background colour (0 when the background is not a `ColorDrawable`), both text colours and
    // the enabled flag, joined into one comparable string.
    return (background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0)
        + " " + ((TextView) cell.findViewById(R.id.hebrew_date_textview)).getCurrentTextColor()
        + " " + ((TextView) cell.findViewById(R.id.gregorian_date_textview)).getCurrentTextColor()
        + " " + cell.isEnabled();
  }

  /** Pager positions run Tishrei to Elul; today's month opens; the year spinner follows. */
  @Test
  public void monthsAndYearsMapBothWays() throws Exception {
    Start.usePlace("Jerusalem", 31.778, 35.235, "Asia/Jerusalem", true);
    for (int year : new int[] {5786, 5787}) {
      int months = JewishDate.isLeapYear(year) ? 13 : 12;
      Set<Integer> positions = new HashSet<>();
      for (int month = 1; month <= months; month++) {
        JewishDate first = new JewishDate(year, month, 1);
        // No lifecycle runs on the new `LuachFragment2`, so `currentMonthIndex` must be derived
        // from the app date when the fragment is constructed.
        SSApp.getInstance().setDate(new DateTime(first.getGregorianCalendar().getTime(), ZONE)
            .withHourOfDay(12));
        int position = field(new LuachFragment2(), "currentMonthIndex");
        // One-based position `position + 1` must map back to the same month.
        assertEquals(year + "/" + month, month, UiUtils.getJewishMonth(position + 1, year));
        positions.add(position);
      }
      // Every month gets its own position.
      assertEquals(months, positions.size());
      assertEquals(JewishDate.TISHREI, UiUtils.getJewishMonth(1, year));
      // Nisan is six from the end: 7th of 12, or 8th of 13, which matches pager index 7 above.
      assertEquals(JewishDate.NISSAN, UiUtils.getJewishMonth(months - 5, year));
      assertEquals(JewishDate.ELUL, UiUtils.getJewishMonth(months, year));
    }
    assertEquals(JewishDate.ADAR_II, UiUtils.getJewishMonth(7, 5787));
    setToday(2027, 4, 12);
    LuachFragment2 calendar = new LuachFragment2();
    Method selection = LuachFragment2.class.getDeclaredMethod("getYearSelection");
    selection.setAccessible(true);
    Field year = LuachFragment2.class.getDeclaredField("currentYear");
    year.setAccessible(true);
    // Years from 5786 onward map to spinner selections 0, 1 and 2 in order.
    for (int offset = 0; offset < 3; offset++) {
      year.set(calendar, 5786 + offset);
      assertEquals(offset, selection.invoke(calendar));
    }
  }
}
