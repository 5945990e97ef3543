/*
 * Checks the zmanim list MainActivity shows against SSApp's settings, reading the screen as text
 * through Start's helpers. start() builds the activity, then installs a place and a Friday 08:00
 * date. rows() writes settings, reopens the zmanim screen and keeps the "Row n:" lines without
 * that prefix; row, time and minutes pick a row by its start and parse its last field. Settings
 * written by rows() stay in the preferences until overwritten, so later calls in a test inherit
 * earlier ones. The last test walks both preference screens and checks each value they write is
 * read back by the matching SSApp getter.
 */
package com.rallevia.smartsiddur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.TwoStatePreference;

import com.rallevia.smartsiddur.util.SSApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ZmanimTest {

  private static MainActivity start(String name, double lat, double lng, String zone,
      boolean inIsrael) {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The place is set after setup, so only screens opened later, as rows() does, are built for
    // it.
    Start.usePlace(name, lat, lng, zone, inIsrael);
    // a Friday (2 Nisan 5787)
    SSApp.getInstance().setDate(new DateTime(2027, 4, 9, 8, 0, DateTimeZone.forID(zone)));
    return activity;
  }

  /** The zmanim rows, "title | description | time", after writing the given settings. */
  private static List<String> rows(MainActivity activity, String prefs) {
    Start.writePrefs(activity, prefs);
    activity.openScreen(R.id.zmanim_menu);
    ShadowLooper.idleMainLooper();
    // Example: "Row 3: Sunrise | 06:14" becomes "Sunrise | 06:14"; only the first ": " is cut.
    return Start.screen(activity).stream().filter(line -> line.startsWith("Row "))
        .map(line -> line.substring(line.indexOf(": ") + 2)).collect(Collectors.toList());
  }

  private static String row(List<String> rows, String start) {
    // A missing row gives "none: <start>" instead of throwing, so the failing assertion names the
    // row.
    return rows.stream().filter(r -> r.startsWith(start)).findFirst().orElse("none: " + start);
  }

  private static String time(List<String> rows, String start) {
    String row = row(rows, start);
    // Takes the field after the last " | ": "Sunrise | desc | 06:14" gives "06:14"; for a missing
    // row lastIndexOf is -1, so substring(2) returns junk and minutes then throws.
    return row.substring(row.lastIndexOf(" | ") + 3);
  }

  private static int minutes(String time) {
    String[] hm = time.split("[: ]");
    // Splits on colon or space: "18:45" gives 1125 and "6:05 PM" gives 365, since AM or PM is
    // dropped.
    return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
  }

  @Test
  public void zmanimListInAndOutOfIsrael() {
    MainActivity activity = start("Jerusalem", 31.778, 35.235, "Asia/Jerusalem", true);
    List<String> jerusalem = rows(activity, "");
    assertEquals("Candle lighting | 18:45", jerusalem.get(0));
    // Comparing strings works because times are zero-padded "HH:mm".
    assertTrue(time(jerusalem, "Sunrise").compareTo("06:10") > 0
        && time(jerusalem, "Sunrise").compareTo("06:30") < 0);
    // The same activity is reused; rows() reopens the screen, so it reads the new place and date.
    Start.usePlace("New York", 40.71, -74.0, "America/New_York", false);
    SSApp.getInstance().setDate(new DateTime(2027, 4, 9, 8, 0,
        DateTimeZone.forID("America/New_York")));
    List<String> newYork = rows(activity, "");
    assertEquals(jerusalem.size(), newYork.size());
    assertEquals("Candle lighting | 19:10", newYork.get(0));
    assertNotEquals(time(jerusalem, "Sunrise"), time(newYork, "Sunrise"));
  }

  @Test
  public void eachSettingChoosesItsRows() {
    MainActivity activity = start("Jerusalem", 31.778, 35.235, "Asia/Jerusalem", true);
    // Changed on the active Location object itself, so the next rows() call picks it up.
    SSApp.getInstance().getActiveLocation().setElevation(754);
    SSApp.getInstance().getActiveLocation().setCalendar(null);
    List<String> base = rows(activity, "");
    // dawn: 90 or 72 minutes before sunrise, or 16.1 degrees
    assertTrue(row(base, "Dawn").contains("90 minutes before sunrise"));
    assertTrue(row(rows(activity, "dawn=1"), "Dawn").contains("72 minutes before sunrise"));
    assertTrue(row(rows(activity, "dawn=2"), "Dawn").contains("16.1 degrees"));
    // sunrise at the place's elevation comes before sunrise at sea level
    assertTrue(minutes(time(base, "Sunrise"))
        < minutes(time(rows(activity, "sunrise_mode=1"), "Sunrise")));
    // halachic hours: Mincha and Plag by the Magen Avraham or the Gra
    List<String> mga = rows(activity, "zman_klali=0");
    assertTrue(row(mga, "Mincha Gedola").contains("Magen Avraham"));
    assertTrue(row(mga, "Plag").contains("Magen Avraham"));
    assertTrue(minutes(time(base, "Plag")) < minutes(time(mga, "Plag")));
    // nightfall by opinion; Rabenu Tam's own row only when another opinion is chosen
    assertTrue(row(rows(activity, "tzet_opinion=BAAL_HATANIA"), "Nightfall |").contains("Tanya"));
    assertTrue(row(rows(activity, "tzet_opinion=CHAZON_ISH"), "Nightfall |").contains("Ish"));
    assertTrue(row(rows(activity, "tzet_opinion=HARAV_OVADIA"), "Nightfall |").contains("Ovadia"));
    List<String> tam = rows(activity, "tzet_opinion=RABENU_TAM");
    // With Rabenu Tam as the chosen opinion his separate row is dropped, leaving exactly one row
    // fewer.
    assertEquals(base.size() - 1, tam.size());
    assertEquals(time(base, "Nightfall (Rabenu Tam)"), time(tam, "Nightfall |"));
    // Arvit's nightfall row gives this day's time as well
    activity.openScreen(R.id.arvit_menu);
    ShadowLooper.idleMainLooper();
    // Ends with a newline because the Arvit text line carries one after the time.
    String nightfall = ": " + time(tam, "Nightfall |") + "\n";
    assertTrue(Start.screen(activity).stream().anyMatch(line -> line.endsWith(nightfall)));
    // candle lighting 40 instead of 18 minutes before sunset
    List<String> forty = rows(activity, "tzet_opinion=GRA,zman_klali=1,shabbat_start=40");
    // 40 minus 18 gives the expected 22 minutes.
    assertEquals(22, minutes(time(base, "Candle")) - minutes(time(forty, "Candle")));
    // Shabbat ends 20, 40 or 72 proportional minutes (a little over a minute in April) after
    // sunset
    int sunset = minutes(time(base, "Sunset"));
    int[] low = {20, 40, 72};
    String[] ends = {"0", "2", "3"};
    for (int i = 0; i < ends.length; i++) {
      int end = minutes(time(rows(activity, "shabbat_ends=" + ends[i]), "Shabbat ends")) - sunset;
      // The upper bound is low*11/10 in integer arithmetic: 20 gives 22, 40 gives 44, 72 gives 79;
      // value "1" is not checked here.
      assertTrue(ends[i] + ": " + end, end >= low[i] && end <= low[i] * 11 / 10);
    }
    // the 12-hour clock in every row, midday too
    for (String row : rows(activity, "shabbat_ends=1,is_24_hours=false")) {
      // Each row must end in a 12-hour time such as "| 6:14 AM" or "| 12:45 PM".
      assertTrue(row, row.matches(".*\\| \\d{1,2}:\\d\\d [AP]M"));
    }
  }

  /** Each setting on both screens is read by SSApp under its key, in its value format. */
  @Test
  public void settingsScreensWriteWhatSSAppReads() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    SSApp app = SSApp.getInstance();
    Map<String, Supplier<Object>> read = new HashMap<>();
    read.put("dawn", app::getDawn);
    read.put("sunrise_mode", app::getSunriseMode);
    read.put("zman_klali", app::getZamnKlali);
    read.put("tzet_opinion", app::getTzetOpinion);
    read.put("shabbat_start", app::getShabbatStart);
    read.put("shabbat_ends", app::getShabbatEnds);
    read.put("is_24_hours", app::is24Hours);
    read.put("nusach", app::getNusach);
    read.put("silent_mode", app::getSilentMode);
    read.put("awake", app::isAwake);
    read.put("port", app::isPort);
    read.put("long_press", app::isLongPress);
    read.put("zman", app::isZman);
    read.put("vanenu", app::isVanenu);
    // tal and nachem are read straight from the preferences with these defaults.
    read.put("tal", () -> app.getPrefs().getBoolean("tal", true));
    read.put("nachem", () -> app.getPrefs().getBoolean("nachem", false));
    read.put("track", app::isTrack);
    read.put("sick", app::getSick);
    read.put("pasuk", app::getPasuk);
    Map<String, Object> defaults = new HashMap<>();
    // Defaults are read before usePlace and before any settings screen opens, from preferences
    // still empty.
    read.forEach((key, getter) -> defaults.put(key, getter.get()));
    Start.usePlace("Jerusalem", 31.778, 35.235, "Asia/Jerusalem", true);
    for (int id : new int[] {R.id.zmanim_settings_menu, R.id.settings_menu}) {
      // each settings screen takes the place of the screen shown
      activity.openScreen(R.id.zmanim_menu);
      activity.openScreen(id);
      // The settings screens are platform PreferenceFragments in getFragmentManager, not support
      // fragments, so getScreen is null.
      assertNull(activity.getScreen());
      PreferenceFragment screen =
          (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
      PreferenceGroup group = screen.getPreferenceScreen();
      // Only top-level preferences are walked, so a category here would fail the key check.
      for (int i = 0; i < group.getPreferenceCount(); i++) {
        Preference preference = group.getPreference(i);
        String key = preference.getKey();
        assertTrue(key, read.containsKey(key));
        // opening the screen stored its default: the same as SSApp's own
        assertEquals(key, defaults.get(key), read.get(key).get());
        if (preference instanceof ListPreference) {
          for (CharSequence value : ((ListPreference) preference).getEntryValues()) {
            ((ListPreference) preference).setValue(value.toString());
            Object got = read.get(key).get();
            // Example: "1" equals an Integer 1 by toString, while "40" against a Double 40.0 fails
            // toString ("40.0") and passes only through Double.equals.
            assertTrue(key + "=" + value, got.toString().equals(value.toString())
                || got.equals(Double.parseDouble(value.toString())));
          }
        } else if (preference instanceof TwoStatePreference) {
          ((TwoStatePreference) preference).setChecked(!(Boolean) defaults.get(key));
          assertEquals(key, !(Boolean) defaults.get(key), read.get(key).get());
        } else {
          ((EditTextPreference) preference).setText("Moshe ben Sara");
          assertEquals(key, "Moshe ben Sara", read.get(key).get());
        }
      }
    }
  }
}
