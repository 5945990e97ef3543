package com.rallevia.smartsiddur.util;

import android.content.Context;

/**
 * The Musaf verses of the day of Sukkot (Numbers 29). Outside Israel, where the day is in doubt,
 * the verses of the two days in doubt are said.
 */
public class SukkotMusafReadings {
  private static final String[] DAYS =
      {"ha-sheni", "ha-shlishi", "ha-revi'i", "ha-chamishi", "ha-shishi", "ha-shvi'i"};
  private final ZmanimDay day;

  public SukkotMusafReadings(Context context, ZmanimDay day) {
    this.day = day;
  }

  /** "u-vayom ha-shlishi (Numbers 29:20-22)" lines, one per day said, each ending with a break. */
  public String getSukkotMusafReading(boolean inIsrael) {
    // 15 Tishrei is the first day
    int dayOfSukkot = (int) Math.round((day.computeMonthDay() - 7) * 100) - 14;
    StringBuilder text = new StringBuilder();
    // 7.16 gives day 2: (7.16 - 7) * 100 is rounded because the double product may fall just below
    // 16. Outside Israel, day 3 gives ha-sheni and ha-shlishi, and days outside 2-7 add nothing.
    for (int d = inIsrael ? dayOfSukkot : dayOfSukkot - 1; d <= dayOfSukkot; d++) {
      if (d >= 2 && d <= 7) {
        int verse = 17 + (d - 2) * 3;
        text.append("u-vayom ").append(DAYS[d - 2]).append(" (Numbers 29:").append(verse)
            .append('-').append(verse + 2).append(")<br>");
      }
    }
    return text.toString();
  }
}
