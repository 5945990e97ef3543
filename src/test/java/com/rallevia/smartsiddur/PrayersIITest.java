/*
 * Checks Mincha, Arvit, Omer, Birkat Hamazon, Me'ein Shalosh and Havdalah, either through screens
 * opened from MainActivity or by running generators directly. setUp fixes Jerusalem, the nusach
 * preference, and both the app date and the Joda clock at 08:00 on a day in 2025. open() builds
 * the activity first, then calls setUp and opens the menu item. Assertions read rows through the
 * generator's menu, which maps 1-based keys to titles, or through all row texts joined by
 * newlines.
 */
package com.rallevia.smartsiddur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;

import com.rallevia.smartsiddur.fragments.TfilaFragment;
import com.rallevia.smartsiddur.generators.MazonGenerator;
import com.rallevia.smartsiddur.generators.MinchaGenerator;
import com.rallevia.smartsiddur.generators.OmerGenerator;
import com.rallevia.smartsiddur.generators.TfilaGenerator;
import com.rallevia.smartsiddur.generators.other.ThreefoldGenerator;
import com.rallevia.smartsiddur.model.ExpandState;
import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.util.JewishDate;
import com.rallevia.smartsiddur.util.SSApp;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Mincha, Arvit, Omer, Birkat Hamazon, Me'ein Shalosh and Havdalah. The clock is fixed in the
 * past (14 April 2025, 16 Nisan 5785, the first day of the Omer, Chol Hamoed in Israel): the
 * screens compare it with times of the real day, which then always lie later.
 */
@RunWith(RobolectricTestRunner.class)
public class PrayersIITest {

  /**
   * Every test fixes the clock, so the system clock comes back after each one.
   */
  @After
  public void resetClock() {
    DateTimeUtils.setCurrentMillisSystem();
  }

  /**
   * Each call resets place, nusach, app date and clock, so a loop can move to another day; month
   * and day are Gregorian dates in 2025.
   */
  private static void setUp(String nusach, int month, int day) {
    Start.usePlace("Jerusalem", 31.778, 35.235, "Asia/Jerusalem", true);
    Start.writePrefs(RuntimeEnvironment.application, "nusach=" + nusach);
    DateTime when = new DateTime(2025, month, day, 8, 0, DateTimeZone.forID("Asia/Jerusalem"));
    SSApp.getInstance().setDate(when);
    DateTimeUtils.setCurrentMillisFixed(when.getMillis());
  }

  // Opens a screen through MainActivity's navigation on the given day.
  private static TfilaFragment open(int menuId, String nusach, int month, int day) {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    setUp(nusach, month, day);
    activity.openScreen(menuId);
    ShadowLooper.idleMainLooper();
    // Reads whichever fragment sits in content_frame; the cast expects a prayer screen.
    return (TfilaFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
  }

  // The row a spinner entry with this title jumps to (menu keys are 1-based positions).
  private static TfilaRow rowOf(TfilaGenerator generator, String title) {
    for (Map.Entry<Integer, String> entry : generator.getMenu().entrySet()) {
      if (entry.getValue().equals(title)) {
        // Keys are 1-based, so key 3 gives rows.get(2); a missing title fails with the whole menu
        // in the message.
        return generator.getRows().get(entry.getKey() - 1);
      }
    }
    throw new AssertionError(title + " not in " + generator.getMenu());
  }

  private static String texts(TfilaGenerator generator) {
    StringBuilder all = new StringBuilder();
    for (TfilaRow row : generator.getRows()) {
      // Each text ends with a newline, so a match ending in "\n" pins the end of a row.
      all.append(row.getText()).append('\n');
    }
    return all.toString();
  }

  private static String string(int id) {
    return SSApp.getInstance().getString(id);
  }

  @Test
  public void minchaArvitAndOmerScreensShowTheirRows() {
    TfilaFragment mincha = open(R.id.mincha_menu, "SFARAD", 4, 14);
    assertEquals("ashrei", rowOf(mincha.getGenerator(), string(R.string.ashreiTitle)).getText());
    assertEquals("aleinuSefarad", rowOf(mincha.getGenerator(), string(R.string.aleinuTitle)).getText());

    // Ashkenaz counts the Omer before Aleinu; its menu entry opens the Omer title row
    TfilaFragment arvit = open(R.id.arvit_menu, "ASHKENAZ", 4, 14);
    // The Omer title's menu entry must lead to the Ashkenaz count text, and the count itself
    // appears among the rows.
    assertEquals("sefiraAshkenaz",
        rowOf(arvit.getGenerator(), string(R.string.omer_title)).getText());
    assertTrue(texts(arvit.getGenerator()).contains("Today is 1 day ba-omer"));
    // Arvit's day is the one its evening opens (the clock, set before the real day's plag, keeps
    // it on today): Friday's is Thursday night's, Sunday's Motzei Shabbat's, the same when
    // generated again
    TfilaGenerator thursdayNight = open(R.id.arvit_menu, "ASHKENAZ", 1, 17).getGenerator();
    // 17 January 2025 is a Friday and 19 January a Sunday; each generator is run a second time to
    // show that generate() rebuilds the same rows.
    String thursdayRows = texts(thursdayNight);
    thursdayNight.generate();
    assertEquals(thursdayRows, texts(thursdayNight));
    // Thursday night's Arvit has neither the Motzei Shabbat text nor its menu entry; Saturday
    // night's has both.
    assertFalse(thursdayRows.contains("b4MozashAshkenaz"));
    assertFalse(thursdayNight.getMenu().containsValue(string(R.string.moztash_title)));
    TfilaGenerator saturdayNight = open(R.id.arvit_menu, "ASHKENAZ", 1, 19).getGenerator();
    String saturdayRows = texts(saturdayNight);
    saturdayNight.generate();
    assertEquals(saturdayRows, texts(saturdayNight));
    assertTrue(saturdayRows.contains("b4Ashkenaz b4MozashAshkenaz\n"));
    assertEquals("mozashAshkenaz", rowOf(saturdayNight, string(R.string.moztash_title)).getText());

    // The Omer screen holds the opening, the count and the closing with the day's sefira in rows
    // 0, 1 and 2.
    TfilaFragment omer = open(R.id.omer_menu, "SFARAD", 4, 14);
    assertEquals("sefiraSefarad", omer.getGenerator().getRows().get(0).getText());
    assertTrue(omer.getGenerator().getRows().get(1).getText().contains("Today is 1 day la-omer"));
    assertEquals("sefiraSofSefarad Chesed she-be-Chesed",
        omer.getGenerator().getRows().get(2).getText());

    // A Sfarad mourner's Mincha text follows the day: Tachanun on a Tuesday (21 Tevet), none on
    // Friday or on Chol Hamoed
    String[][] mourner = {{"1", "21", "avel"}, {"1", "24", "avelNoTahanun"},
        {"4", "14", "avelNoTahanun"}};
    // Each entry is Gregorian month, day and the expected last Mincha row text; the day string
    // labels any failure.
    for (String[] day : mourner) {
      setUp("SFARAD", Integer.parseInt(day[0]), Integer.parseInt(day[1]));
      // avel=true is written after setUp, so the generator run next sees a mourner.
      Start.writePrefs(RuntimeEnvironment.application, "avel=true");
      // The generator runs without the activity, reading the date and preferences set just above.
      List<TfilaRow> rows = new MinchaGenerator().generate();
      assertEquals(day[1], day[2], rows.get(rows.size() - 1).getText());
    }
  }

  @Test
  public void omerCountFollowsTheDay() {
    // setUp fixes the place and Edot; each generator below gets its own JewishDate instead of the
    // app date.
    setUp("EDOT", 4, 14);
    // 16 Nisan is the first day, 1 Iyar the 16th, 5 Sivan the 49th
    String[][] days = {{"1", "16", "Today is 1 day la-omer"},
        {"2", "1", "Today is 16 days la-omer, which are 2 weeks and 2 days"},
        {"3", "5", "Today is 49 days la-omer, which are 7 weeks"}};
    // Nisan has 30 days, so 16 to 30 Nisan are days 1 to 15 and 1 Iyar is day 16, two weeks and
    // two days. Iyar's 29 days bring 29 Iyar to day 44, so 5 Sivan is day 49, seven weeks.
    for (String[] day : days) {
      OmerGenerator generator = new OmerGenerator(new JewishDate(5785,
          Integer.parseInt(day[0]), Integer.parseInt(day[1])));
      List<TfilaRow> rows = generator.generate();
      // Row 1 holds the count; the assertion message shows its text on a miss.
      assertTrue(rows.get(1).getText(), rows.get(1).getText().contains(day[2]));
    }
  }

  @Test
  public void mazonOptionsRebuildTheRows() {
    TfilaFragment mazon = open(R.id.mazon_menu, "SFARAD", 5, 6);
    assertEquals("zimunSefarad", rowOf(mazon.getGenerator(), string(R.string.zimun_title)).getText());
    Toolbar toolbar = mazon.getView().findViewById(R.id.toolbar);

    // Toolbar options act on the live generator, which rebuilds its rows; the Brit choice swaps
    // the zimun and adds the Brit ending.
    toolbar.getMenu().performIdentifierAction(R.id.option_brit, 0);
    assertEquals("zimunBrit", rowOf(mazon.getGenerator(), string(R.string.zimun_title)).getText());
    assertTrue(texts(mazon.getGenerator()).contains("sofBritSefarad"));

    // a groom's zimun wins over the brit, and the sheva brachot follow
    toolbar.getMenu().performIdentifierAction(R.id.option_hatan, 0);
    assertEquals("zimunHatanSfarad",
        rowOf(mazon.getGenerator(), string(R.string.zimun_title)).getText());
    // The Hatan item stays checked in the toolbar menu.
    assertTrue(toolbar.getMenu().findItem(R.id.option_hatan).isChecked());
    // rowOf throws if no Sheva Brachot entry exists, so this call is the assertion.
    rowOf(mazon.getGenerator(), string(R.string.sheva_brachot));
  }

  @Test
  public void mazonMournerComesBeforeGroomForEdot() {
    setUp("EDOT", 5, 6);
    MazonGenerator generator = new MazonGenerator();
    // With both groom and mourner set, Edot gives the mourner's zimun in row 1.
    generator.setHatan(true);
    generator.setAvel(true);
    generator.generate();
    assertEquals("zimunAvel", generator.getRows().get(1).getText());
  }

  @Test
  public void threefoldMenuAndHavdalaBlessing() {
    TfilaFragment threefold = open(R.id.threefold_menu, "ASHKENAZ", 5, 6);
    // At first the single row names mezonot; turning gefen on and mezonot off rebuilds it around
    // gefen.
    assertEquals("meenShaloshSefarad mezonot  mezonotSof mezonotSof  ",
        threefold.getGenerator().getRows().get(0).getText());
    Toolbar toolbar = threefold.getView().findViewById(R.id.toolbar);
    toolbar.getMenu().performIdentifierAction(R.id.option_gefen, 0);
    toolbar.getMenu().performIdentifierAction(R.id.option_mezonot, 0);
    assertEquals("meenShaloshSefarad gefen  gefenSof gefenSof  ",
        threefold.getGenerator().getRows().get(0).getText());

    // Havdalah on the same day has a Me'ein Shalosh row that starts with wine, and a Havdalah row
    // that joins the blessing with besamim.
    TfilaFragment havdala = open(R.id.havdala_menu, "SFARAD", 5, 6);
    TfilaRow wine = rowOf(havdala.getGenerator(), string(R.string.meen_shalosh));
    assertTrue(wine.getText(), wine.getText().startsWith("meenShaloshSefarad gefen "));
    assertEquals("havadlaSefarad besamimSefarad",
        rowOf(havdala.getGenerator(), string(R.string.havdala_title)).getText());
  }

  @Test
  public void threefoldNamesTheFoodGroupsInFixedOrder() {
    setUp("CHABAD", 5, 6);
    // Fruits are listed before mezonot, yet the text must name mezonot first and use the Chabad
    // combined fruit ending, so the order comes from the generator and not from the list.
    List<SSApp.BrachaMode> groups = Arrays.asList(SSApp.BrachaMode.FRUITS,
        SSApp.BrachaMode.MEZONOT);
    String text = new ThreefoldGenerator(groups, ExpandState.NONE).generate().get(0).getText();
    assertTrue(text, text.contains("mezonot ets"));
    assertTrue(text, text.contains("mezonotSofChabad etsSofChabadCombined"));
  }
}
