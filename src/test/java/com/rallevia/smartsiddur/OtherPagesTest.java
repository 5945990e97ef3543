/*
 * Opens the navigation-menu prayer pages, or runs their generators directly, on chosen days in
 * Jerusalem. Each test fixes the Joda clock and the app's place, either through useDay or by hand,
 * and picks a nusach by writing preferences. It then reads the rendered screen or matches the
 * "title=text" string that texts() builds from generate(). Clock and nusach are shared state that
 * outlives a test, so resetClock puts back the system clock and Sfarad after each one.
 */
package com.rallevia.smartsiddur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.rallevia.smartsiddur.generators.KinotGenerator;
import com.rallevia.smartsiddur.generators.SlihotAshkenazGenerator;
import com.rallevia.smartsiddur.generators.TfilaGenerator;
import com.rallevia.smartsiddur.generators.other.AlMitaGenerator;
import com.rallevia.smartsiddur.generators.other.HanukaGenerator;
import com.rallevia.smartsiddur.generators.other.HatsotGenerator;
import com.rallevia.smartsiddur.generators.other.SlihotGenerator;
import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.util.JewishDate;
import com.rallevia.smartsiddur.util.SSApp;

import org.json.JSONObject;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.util.List;
import java.util.Scanner;
import java.util.stream.Collectors;

/** The other prayer pages, opened from the navigation menu. */
@RunWith(RobolectricTestRunner.class)
public class OtherPagesTest {

  /**
   * Fourteen menu item ids; the first test opens each in turn, and each id's resource entry name
   * labels its failing assertion.
   */
  private static final int[] PAGES = {R.id.hanuka_menu, R.id.sheva_brachot_menu, R.id.slihot_menu,
      R.id.lag_menu, R.id.mila_menu, R.id.hala_menu, R.id.hatsot_menu, R.id.blessings_menu,
      R.id.levana_menu, R.id.al_hamita_menu, R.id.haderech_menu, R.id.ilanot_menu,
      R.id.maaser_menu, R.id.kinot_menu};

  /**
   * Tests write nusach into the app's preferences, which persist between tests, so each test ends
   * by restoring Sfarad as well as the real clock.
   */
  @After
  public void resetClock() {
    DateTimeUtils.setCurrentMillisSystem();
    Start.writePrefs(SSApp.getInstance(), "nusach=SFARAD");
  }

  // Makes a Jewish day at an hour in Jerusalem the app's day and the clock's time.
  private static void useDay(int year, int month, int day, int hour) {
    JewishDate date = new JewishDate(year, month, day);
    // Joda months run 1 to 12, so one is added to JewishDate's Gregorian month, and the minute is
    // fixed at 30. Example: useDay(5788, KISLEV, 25, 18) fixes the clock at 18:30 Jerusalem time
    // on the Gregorian day of 25 Kislev.
    DateTime time = new DateTime(date.getGregorianYear(), date.getGregorianMonth() + 1,
        date.getGregorianDayOfMonth(), hour, 30, DateTimeZone.forID("Asia/Jerusalem"));
    DateTimeUtils.setCurrentMillisFixed(time.getMillis());
    Start.usePlace("Jerusalem", 31.778, 35.235, "Asia/Jerusalem", true);
  }

  private static String texts(TfilaGenerator generator) {
    // Each row becomes title=text and rows are joined by "; ". Assertions can therefore pin a
    // pair, as "thina=thina26", or the end of a text: "=hamapil;" does not match
    // "=hamapilAfterHatzot;".
    return generator.generate().stream().map(row -> row.getTitle() + "=" + row.getText())
        .collect(Collectors.joining("; "));
  }

  @Test
  public void everyPageOpensFromTheMenuAndShowsItsRows() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    Start.usePlace("Jerusalem", 31.778, 35.235, "Asia/Jerusalem", true);
    // The activity is built before the place, clock and app date are set, so every page opened in
    // the loop generates for this fixed evening.
    DateTime day = new DateTime(2027, 9, 28, 22, 0, DateTimeZone.forID("Asia/Jerusalem"));
    DateTimeUtils.setCurrentMillisFixed(day.getMillis());
    SSApp.getInstance().setDate(day);
    for (int page : PAGES) {
      activity.openScreen(page);
      // Running the main looper lets the fragment change and the list layout finish before the
      // screen is read.
      ShadowLooper.idleMainLooper();
      List<String> lines = Start.screen(activity);
      String name = activity.getResources().getResourceEntryName(page);
      // Start.screen lists rows as lines beginning "Row N: ", so a "Row 0: " line means the page
      // produced at least one row.
      assertTrue(name + ": " + lines, lines.stream().anyMatch(line -> line.startsWith("Row 0: ")));
      // the first row starts below the toolbar, which shows the title where there are no sections
      View screen = activity.getScreen().getView();
      RecyclerView list = screen.findViewById(R.id.recycler);
      assertTrue(name, list.getChildAt(0).getTop()
          >= screen.findViewById(R.id.toolbarContainer).getBottom());
      CharSequence title = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
          .findItem(page).getTitle();
      // Pages with sections show the spinner in the toolbar; every other page must show the same
      // title as its navigation menu item.
      assertTrue(name, screen.findViewById(R.id.toolbar_spinner).getVisibility() == View.VISIBLE
          || title.equals(((Toolbar) screen.findViewById(R.id.toolbar)).getTitle()));
    }
    // the menu gives Edot the Edot Selichot, with the day's thina (26 Elul)
    Start.writePrefs(activity, "nusach=EDOT");
    activity.openScreen(R.id.slihot_menu);
    String screen = Start.screen(activity).toString();
    assertTrue(screen, screen.contains("thina26"));
  }

  @Test
  public void hanukaDayChoosesShehecheyanuOnlyOnTheFirstDay() {
    String blessing = SSApp.getInstance().getString(R.string.shehehiyanuBless);
    useDay(5788, JewishDate.KISLEV, 25, 18);
    assertTrue(texts(new HanukaGenerator()).contains(blessing));
    useDay(5788, JewishDate.KISLEV, 27, 18);
    assertFalse(texts(new HanukaGenerator()).contains(blessing));
    useDay(5788, JewishDate.TEVES, 15, 18);
    assertTrue(texts(new HanukaGenerator()).contains(blessing));
  }

  @Test
  public void nusachChoosesTheSelichotAndKinotTexts() {
    useDay(5787, JewishDate.ELUL, 26, 5); // Ashkenaz Selichot day 3, Edot day 26 of Elul
    Start.writePrefs(SSApp.getInstance(), "nusach=ASHKENAZ");
    String ashkenaz = texts(new SlihotAshkenazGenerator());
    assertTrue(ashkenaz, ashkenaz.contains("Selichot, day \u05d2\u05f3=slichotAshkenaz"));
    String kinot = texts(new KinotGenerator());
    // Both the first and the fortieth Sefarad-named kinah must appear; the trailing ';' makes each
    // match a whole row text.
    assertTrue(kinot, kinot.contains("\u05d5\u05f3=kinotSefarad1;")
        && kinot.contains("=kinotSefarad40;"));
    Start.writePrefs(SSApp.getInstance(), "nusach=SFARAD");
    assertTrue(texts(new SlihotAshkenazGenerator()).contains("=slichotSfarad"));
    Start.writePrefs(SSApp.getInstance(), "nusach=EDOT");
    assertTrue(texts(new SlihotGenerator()).contains("thina=thina26"));
    assertFalse(texts(new KinotGenerator()).contains("kinotSefarad"));
  }

  @Test
  public void selichotDaysReachOnlyTextsThatExist() throws Exception {
    InputStream in = SSApp.getInstance().getAssets().open("slihot.json");
    // The "\A" delimiter makes next() return the whole asset as one token, parsed as an object
    // holding "ashkenaz" and "sfarad" lists keyed by day number.
    JSONObject lists = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    for (int year = 5780; year < 5800; year++) {
      JewishDate day = new JewishDate(year, JewishDate.AV, 1);
      // Ninety days from 1 Av cover Av (30 days), Elul (29) and the next 31 days, so every day
      // through 10 Tishrei and a little past it is checked in each of twenty years.
      for (int i = 0; i < 90; i++, day.forward(java.util.Calendar.DATE, 1)) {
        int offset = day.getSelichotDay();
        // Every Selichot day value, including 0 outside the season, must be a key in both lists.
        assertTrue(day + " " + offset, lists.getJSONObject("ashkenaz").has("" + offset)
            && lists.getJSONObject("sfarad").has("" + offset));
        // Reflection throws NoSuchFieldException, failing the test, when no string resource thinaN
        // exists for the day's index.
        R.string.class.getField("thina" + day.getThinaIndex());
        boolean selichot = day.getJewishMonth() == JewishDate.ELUL
            || day.getJewishMonth() == JewishDate.TISHREI && day.getJewishDayOfMonth() < 11;
        // A thina index above zero must belong exactly to Elul and to 1 through 10 Tishrei.
        assertEquals(day.toString(), selichot, day.getThinaIndex() > 0);
      }
    }
    // Worked cases: the Ashkenaz Selichot count is 1 on 24 Elul 5787 and 0 the day before. It
    // reaches 15 on 9 Tishrei 5788 and is 0 again on Yom Kippur.
    assertEquals(1, new JewishDate(5787, JewishDate.ELUL, 1).getThinaIndex());
    assertEquals(1, new JewishDate(5787, JewishDate.ELUL, 24).getSelichotDay()); // Sunday
    assertEquals(0, new JewishDate(5787, JewishDate.ELUL, 23).getSelichotDay());
    assertEquals(15, new JewishDate(5788, JewishDate.TISHREI, 9).getSelichotDay());
    assertEquals(0, new JewishDate(5788, JewishDate.TISHREI, 10).getSelichotDay());
    useDay(5788, JewishDate.KISLEV, 10, 5);
    Start.writePrefs(SSApp.getInstance(), "nusach=ASHKENAZ");
    // On 10 Kislev, outside the season, the Ashkenaz generator still yields a row titled Slichot
    // with the Ashkenaz text.
    assertTrue(texts(new SlihotAshkenazGenerator()).contains("Slichot=slichotAshkenaz"));
  }

  @Test
  public void tikunChatzotInElulKeepsRachelAndOnSukkotOnlyLea() {
    useDay(5787, JewishDate.ELUL, 1, 12); // Rosh Chodesh Elul
    // The greedy ".*=" strips everything up to the last '=', leaving only the last row's text for
    // the comparison.
    assertEquals("tikunRachelSefarad", texts(new HatsotGenerator()).replaceAll(".*=", ""));
    useDay(5788, JewishDate.TISHREI, 16, 12); // Sukkot
    assertEquals("tikunLeaSefarad", texts(new HatsotGenerator()).replaceAll(".*=", ""));
    useDay(5788, JewishDate.CHESHVAN, 8, 12); // a regular day
    // On a day with neither exception the page has exactly two rows.
    assertEquals(2, new HatsotGenerator().generate().size());
  }

  @Test
  public void shemaAlHamitaForEdotFollowsMidnight() {
    // Nusach is written before useDay fixes the day; resetClock restores Sfarad afterwards.
    Start.writePrefs(SSApp.getInstance(), "nusach=EDOT");
    useDay(5788, JewishDate.CHESHVAN, 8, 21);
    String evening = texts(new AlMitaGenerator());
    assertTrue(evening, evening.contains("=hamapil;"));
    // At 02:30, past midnight, the Edot text switches to the after-midnight Hamapil row.
    useDay(5788, JewishDate.CHESHVAN, 8, 2);
    String night = texts(new AlMitaGenerator());
    assertTrue(night, night.contains("=hamapilAfterHatzot;"));
  }
}
