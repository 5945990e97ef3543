package com.rallevia.smartsiddur.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The Omer count of each of the 49 days, keyed by the day's decimal date (month.day, the day
 * zero-padded: 1.16 is the first day, 3.05 the last), the key of JewishDate.getDecimalDate() and
 * getOmerDay().
 */
public class OmerTexts {
  private static final String[] SEFIROT =
      {"Chesed", "Gevurah", "Tiferet", "Netzach", "Hod", "Yesod", "Malchut"};

  /** Edot: "la-omer" after the days. */
  public final Map<Double, String> omerCountLeOmerShort = new HashMap<>();
  /** Ashkenaz: "ba-omer" at the end. */
  public final Map<Double, String> omerCountBeOmer = new HashMap<>();
  /** Sfarad and Chabad: "la-omer" at the end. */
  public final Map<Double, String> omerCountLeOmerLong = new HashMap<>();
  /** The day's sefirah, e.g. "Gevurah she-be-Chesed" on the second day. */
  public final Map<Double, String> sefirahCombinations = new HashMap<>();

  public OmerTexts() {
    // Day 1 is 16 Nisan, and day 49 is 5 Sivan.
    for (int day = 1; day <= 49; day++) {
      // 15 days of Nisan (16-30), 29 of Iyar, then Sivan
      int month = day <= 15 ? 1 : day <= 44 ? 2 : 3;
      // Day 20 is 5 Iyar (20 - 15), and day 45 is 1 Sivan (45 - 44).
      int dayOfMonth = day <= 15 ? day + 15 : day <= 44 ? day - 15 : day - 44;
      // The zero-pad keeps 10 Iyar (2.1) apart from 1 Iyar (2.01), and day 20 gives 2.05. Lookups
      // must build the double in the same way.
      Double key = Double.parseDouble(month + "." + (dayOfMonth < 10 ? "0" : "") + dayOfMonth);
      String days = "Today is " + day + (day == 1 ? " day" : " days");
      String weeks = weeks(day);
      omerCountLeOmerShort.put(key, days + " la-omer" + (weeks.isEmpty() ? "" : ", " + weeks));
      // Day 10 reads "Today is 10 days, which are 1 week and 3 days, ba-omer".
      omerCountBeOmer.put(key, days + (weeks.isEmpty() ? "" : ", " + weeks + ",") + " ba-omer");
      omerCountLeOmerLong.put(key, days + (weeks.isEmpty() ? "" : ", " + weeks + ",") + " la-omer");
      // Day 9 is Gevurah she-be-Gevurah: first the day's place in its week, then its week. Day 49
      // is Malchut she-be-Malchut.
      sefirahCombinations.put(key, SEFIROT[(day - 1) % 7] + " she-be-" + SEFIROT[(day - 1) / 7]);
    }
  }

  // "which are 1 week and 3 days", empty before the seventh day
  private static String weeks(int day) {
    if (day < 7) {
      return "";
    }
    int weeks = day / 7;
    int rest = day % 7;
    // Day 14 gives "which are 2 weeks", with no days part.
    return "which are " + weeks + (weeks == 1 ? " week" : " weeks")
        + (rest == 0 ? "" : " and " + rest + (rest == 1 ? " day" : " days"));
  }
}
