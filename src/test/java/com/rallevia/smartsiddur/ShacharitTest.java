/*
 * Checks the morning service rows that ShacharitGenerator and its Tahanun generator build for
 * chosen days, nusach settings and options. The place is fixed to Jerusalem before each test, and
 * Joda's clock is reset to the system clock after. use() writes the preferences and sets both
 * Joda's current time and the app date to 8:00 on the chosen day, so the generators see the same
 * day whichever clock they read. Rows are compared by their text, which in these tests reads as a
 * resource name, alone or followed by its arguments. find() returns the first row with a given
 * name, and tests check order by comparing those indexes.
 */
package com.rallevia.smartsiddur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.rallevia.smartsiddur.generators.TfilaGenerator;
import com.rallevia.smartsiddur.generators.other.ThreefoldGenerator;
import com.rallevia.smartsiddur.generators.shacharit.ShacharitGenerator;
import com.rallevia.smartsiddur.generators.shacharit.ShacharitTahanunGenerator;
import com.rallevia.smartsiddur.model.ExpandState;
import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.util.SSApp;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShacharitTest {

  @Before
  public void place() {
    Start.usePlace("Jerusalem", 31.778, 35.235, "Asia/Jerusalem", true);
  }

  @After
  public void clock() {
    DateTimeUtils.setCurrentMillisSystem();
  }

  // Chooses the day (8:00 in Jerusalem) and the settings, as the options menu writes them.
  private static void use(int year, int month, int day, String prefs) {
    // The defaults come first and the test's own settings after them, so a key given in prefs,
    // such as avel=true, follows its default in the string.
    Start.writePrefs(SSApp.getInstance(),
        "avel=false,no_tahanun=false,tfila_mode=REGULAR," + prefs);
    DateTime date = new DateTime(year, month, day, 8, 0, DateTimeZone.forID("Asia/Jerusalem"));
    // Fixing Joda's clock covers code that reads the current time rather than the app date, and
    // the @After method undoes it.
    DateTimeUtils.setCurrentMillisFixed(date.getMillis());
    SSApp.getInstance().setDate(date);
  }

  private static List<String> texts(List<TfilaRow> rows) {
    List<String> texts = new ArrayList<>();
    for (TfilaRow row : rows) {
      // String.valueOf turns a row with no text into "null", which the Chabad check looks for.
      texts.add(String.valueOf(row.getText()));
    }
    return texts;
  }

  private static List<String> shacharit(int year, int month, int day, String prefs) {
    use(year, month, day, prefs);
    // Each call builds a new generator after use(), so it reads the settings and date just
    // written.
    return texts(new ShacharitGenerator().generate());
  }

  // index of the first row whose text is the resource name, alone or with its arguments
  private static int find(List<String> rows, String name) {
    for (int i = 0; i < rows.size(); i++) {
      // The space after the name lets rows with arguments match without matching longer names:
      // "avel" does not match "avelNoTahanun".
      if (rows.get(i).equals(name) || rows.get(i).startsWith(name + " ")) {
        return i;
      }
    }
    return -1;
  }

  @Test
  public void shacharitMenuShowsBlessingsShemaAndAmidaInOrder() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The settings and date are written after the activity is set up, and before openScreen builds
    // the menu.
    use(2027, 1, 6, "nusach=SFARAD");
    activity.openScreen(R.id.shacharit_menu);
    ShadowLooper.idleMainLooper();
    List<String> screen = Start.screen(activity);
    int blessing = -1, shema = -1, amida = -1;
    for (int i = 0; i < screen.size(); i++) {
      String line = screen.get(i);
      // Each index is taken at its first occurrence only. The failure message is the whole screen,
      // joined by lines.
      if (blessing < 0 && line.contains("modehSefarad")) blessing = i;
      if (shema < 0 && line.contains("shmaSefarad")) shema = i;
      if (amida < 0 && line.contains("AvotSefarad")) amida = i;
    }
    assertTrue(String.join("\n", screen), blessing >= 0 && blessing < shema && shema < amida);
  }

  @Test
  public void torahIsReadOnMondayAndThursdayWithAMinyan() {
    // Thursday 28 Tevet 5787 and Monday 3 Shevat: the weekly reading after Tahanun
    List<String> thursday = shacharit(2027, 1, 7, "nusach=SFARAD");
    int tahanun = find(thursday, "tahanunSefarad");
    int blessing = find(thursday, "birlotOlehTorahSefarad");
    assertTrue(thursday.toString(), tahanun >= 0 && blessing > tahanun);
    // The row right after the blessing must be a Parashat reading line.
    assertTrue(thursday.get(blessing + 1).startsWith("Parashat "));
    List<String> monday = shacharit(2027, 1, 11, "nusach=EDOT");
    assertTrue(monday.toString(), find(monday, "birlotOlehTorah") >= 0);
    // Wednesday: none; praying alone: none
    assertEquals(-1, find(shacharit(2027, 1, 6, "nusach=SFARAD"), "birlotOlehTorahSefarad"));
    // tfila_mode=YAHID comes after the REGULAR default and removes the reading.
    assertEquals(-1, find(shacharit(2027, 1, 7, "nusach=SFARAD,tfila_mode=YAHID"),
        "birlotOlehTorahSefarad"));
  }

  @Test
  public void roshChodeshBringsHallelTorahAndMussafForEachNusach() {
    // nusach, its Amida, its Rosh Chodesh reading (Ashkenaz in Israel its own) and Mussaf
    String[][] nusachim = {
        {"SFARAD", "AvotSefarad", "roshHodeshTorah", "roshHodeshMusafSefarad"},
        {"ASHKENAZ", "AvotSefarad", "roshHodeshTorahAshkenaz", "roshHodeshMusafAshkenaz"},
        {"CHABAD", "AvotChabad", "roshHodeshTorah", "roshHodeshMusafChabad"},
        {"EDOT", "Avot", "roshHodeshTorah", "roshHodeshMusaf"}};
    for (String[] n : nusachim) {
      // Monday 1 Adar I 5787
      List<String> rows = shacharit(2027, 2, 8, "nusach=" + n[0]);
      int amida = find(rows, n[1]);
      int halel = find(rows, "halelS1");
      int torah = find(rows, n[2]);
      int mussaf = find(rows, n[3]);
      // The message starts with the nusach name, so a failure shows which nusach broke the order.
      assertTrue(n[0] + rows, amida >= 0 && halel > amida && torah > halel && mussaf > torah);
      // a plain Wednesday: neither Hallel nor Mussaf
      List<String> plain = shacharit(2027, 1, 6, "nusach=" + n[0]);
      assertEquals(n[0], -1, find(plain, "halelS1"));
      assertEquals(n[0], -1, find(plain, n[3]));
    }
  }

  @Test
  public void avelAndNoTahanunOptions() {
    List<String> plain = shacharit(2027, 1, 6, "nusach=SFARAD");
    assertTrue(find(plain, "tahanunSefarad") >= 0);
    assertEquals(-1, find(plain, "avel"));
    // a mourner says no Tahanun and gets the mourner's text
    List<String> avel = shacharit(2027, 1, 6, "nusach=SFARAD,avel=true");
    assertEquals(-1, find(avel, "tahanunSefarad"));
    assertTrue(avel.toString(), find(avel, "avel") >= 0);
    // no Tahanun: the half kadish instead, no mourner's text
    List<String> noTahanun = shacharit(2027, 1, 6, "nusach=SFARAD,no_tahanun=true");
    assertEquals(-1, find(noTahanun, "tahanunSefarad"));
    assertEquals(-1, find(noTahanun, "avel"));
    int amida = find(noTahanun, "AvotSefarad");
    // The half kadish is searched only from the Amida on, so an earlier occurrence cannot satisfy
    // the check.
    assertTrue(noTahanun.toString(), amida >= 0 && find(
        noTahanun.subList(amida, noTahanun.size()), "kadishHaziSefarad") >= 0);
    // Rosh Chodesh: Mussaf's mourner text follows the no-Tahanun option
    List<String> mussaf = shacharit(2027, 2, 8, "nusach=ASHKENAZ,avel=true,no_tahanun=true");
    int musafBlessing = find(mussaf, "roshHodeshMusafAshkenaz");
    // The mourner's no-Tahanun text must come after the Mussaf blessing.
    assertTrue(mussaf.toString(), musafBlessing >= 0 && find(mussaf, "avelNoTahanun") > musafBlessing);
    // Edot without Tahanun: Yehi Shem, then the half kadish
    List<String> edot = shacharit(2027, 1, 6, "nusach=EDOT,no_tahanun=true");
    int yeshem = find(edot, "yeshem");
    // The row right after Yehi Shem must be the half kadish, with its arguments after a space.
    assertTrue(edot.toString(), yeshem >= 0 && edot.get(yeshem + 1).startsWith("kadishHazi "));
  }

  // Tachanun as the Shacharit generator builds it after the Amida
  private static List<String> tahanun(int year, int month, int day, String prefs) {
    use(year, month, day, prefs);
    // The Tahanun generator is given a new empty list and a new empty ordered map, and its rows
    // are read as they come.
    return texts(new ShacharitTahanunGenerator(new ArrayList<>(), new LinkedHashMap<>()).generate());
  }

  @Test
  public void fastOfTamuzOnThursdayShowsEachSlichaAndOneAvinuMalkenu() {
    // Thursday 17 Tamuz 5787: Edot's three slichot in order
    List<String> edot = tahanun(2027, 7, 22, "nusach=EDOT");
    int first = edot.lastIndexOf("yazTamuz1");
    // lastIndexOf equal to indexOf means yazTamuz1 occurs exactly once. The second and third
    // slichot must then come after it.
    assertTrue(edot.toString(), first >= 0 && edot.indexOf("yazTamuz1") == first
        && edot.indexOf("yazTamuz2") > first && edot.indexOf("yazTamuz3") > first);
    // Chabad: its own Avinu Malkenu, and no row without text
    List<String> chabad = tahanun(2027, 7, 22, "nusach=CHABAD");
    assertTrue(chabad.toString(), find(chabad, "tahanunAvinuChabad") >= 0);
    // A row whose text was null shows up here as the string "null".
    assertEquals(chabad.toString(), -1, chabad.indexOf("null"));
  }

  @Test
  public void zmirotAndNishmatFollowTheNusach() {
    // Yom Haatzmaut (Wednesday 5 Iyar 5787): the Yom Tov psalms for Sfarad, not for Edot
    assertTrue(find(shacharit(2027, 5, 12, "nusach=SFARAD,mizrochnik=true"), "zimraYomTov") >= 0);
    assertEquals(-1, find(shacharit(2027, 5, 12, "nusach=EDOT,mizrochnik=true"), "zimraYomTov"));
    // Hoshana Rabba 5787: Chabad's Nishmat has its text
    List<String> chabad = shacharit(2026, 10, 2, "nusach=CHABAD");
    assertTrue(chabad.toString(), find(chabad, "nishmatSfarad") >= 0);
  }

  @Test
  public void avinuMalkenuWithoutTahanunOnTheChosenFriday() {
    // Friday 7 Tishrei 5787 without Tahanun: Avinu Malkenu after the Amida, in each nusach's text
    assertTrue(find(shacharit(2026, 9, 18, "nusach=ASHKENAZ,no_tahanun=true"), "avinuAshkenaz") >= 0);
    assertTrue(find(shacharit(2026, 9, 18, "nusach=CHABAD,no_tahanun=true"), "avinuChabad") >= 0);
    // Tuesday 4 Tishrei: none
    assertEquals(-1,
        find(shacharit(2026, 9, 15, "nusach=ASHKENAZ,no_tahanun=true"), "avinuAshkenaz"));
  }

  @Test
  public void ashkenazAbroadWithoutTalHasNoSummerPhraseInAseret() {
    Start.usePlace("New York", 40.71, -74.0, "America/New_York", false);
    List<String> rows = shacharit(2026, 9, 15, "nusach=ASHKENAZ,tal=false");
    // The expected text has two spaces between its two parts and no summer phrase between them.
    assertEquals("b2Sefarad  b2AseretAshkenaz", rows.get(find(rows, "b2Sefarad")));
  }

  private static <T extends TfilaGenerator> T roundTrip(TfilaGenerator generator,
      android.os.Parcelable.Creator<T> creator) {
    Parcel parcel = Parcel.obtain();
    generator.writeToParcel(parcel, 0);
    // Rewinding to position 0 makes the creator read from the start; without it the read would
    // begin after the written data. The parcel is recycled once the copy is made.
    parcel.setDataPosition(0);
    T restored = creator.createFromParcel(parcel);
    parcel.recycle();
    return restored;
  }

  @Test
  public void generatorsSurviveAParcel() {
    use(2027, 2, 8, "nusach=ASHKENAZ,avel=true");
    ShacharitGenerator shacharit = new ShacharitGenerator();
    List<String> rows = texts(shacharit.generate());
    ShacharitGenerator restored = roundTrip(shacharit, ShacharitGenerator.CREATOR);
    // getRows() on the restored generator is compared without calling generate() again, so the
    // rows must come through the parcel. The menu must match too and must not be empty.
    assertEquals(rows, texts(restored.getRows()));
    assertEquals(shacharit.getMenu(), restored.getMenu());
    assertFalse(restored.getMenu().isEmpty());

    ThreefoldGenerator threefold = new ThreefoldGenerator(
        Arrays.asList(SSApp.BrachaMode.GEFEN, SSApp.BrachaMode.FRUITS), ExpandState.NONE);
    List<String> blessing = texts(threefold.generate());
    ThreefoldGenerator again = roundTrip(threefold, ThreefoldGenerator.CREATOR);
    assertEquals(blessing, texts(again.getRows()));
    // the restored one keeps its food groups when it builds the row again
    assertEquals(blessing, texts(again.generate()));
  }
}
