package com.rallevia.smartsiddur.util;

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;

/**
 * The weekday Torah readings of the app's day, with the aliyot already named: Chanukah, Chol
 * HaMoed Sukkot and the Monday, Thursday and Shabbat Mincha reading.
 */
public class ParashaHeadings {

  /** Numbers 7: the day's prince; outside Israel the third aliyah reads the next day's. */
  public String getHanukkahReading(boolean isIsrael, SSApp.Nusach nusach) {
    JewishDate date = SSApp.getInstance().getJewishDate();
    // A value below 1 is read as the first day.
    int day = Math.max(1, date.getDayOfChanukah());
    String first;
    String second;
    String third;
    if (day == 1) {
      // Every nusach but Edot opens the first day with the priestly blessing (6:22-27) and then
      // gives Levi 7:1-11.
      boolean blessing = nusach != SSApp.Nusach.EDOT;
      first = blessing ? "Numbers 6:22-27" : "Numbers 7:1-3";
      second = blessing ? "Numbers 7:1-11" : "Numbers 7:4-11";
      third = "Numbers 7:12-17";
    } else if (day == 8) {
      first = "Numbers 7:54-56";
      second = "Numbers 7:57-59";
      third = "Numbers 7:60-8:4";
    } else {
      // Day n's prince starts at 7:12 + 6(n-1). Day 2 starts at 7:18, so Kohen reads 18-20 and
      // Levi 21-23.
      int verse = 12 + 6 * (day - 1);
      first = "Numbers 7:" + verse + "-" + (verse + 2);
      second = "Numbers 7:" + (verse + 3) + "-" + (verse + 5);
      // Outside Israel, Israel reads the next day's prince: on day 7 that is day 8's, 7:54-59.
      third = isIsrael ? princes(day) : princes(day + 1);
    }
    // On Rosh Chodesh its reading takes the first three aliyot, and Chanukah gets only the fourth.
    if (date.isRoshChodesh()) {
      return "Rosh Chodesh, Numbers 28:1-15: Kohen, Levi, Israel<br>Chanukah, day " + day
          + ": Revi'i " + princes(day);
    }
    return "Chanukah, day " + day + ": Kohen " + first + ", Levi " + second + ", Israel " + third;
  }

  // the verses of one day's prince
  private static String princes(int day) {
    if (day == 8) {
      return "Numbers 7:54-59";
    }
    int verse = 12 + 6 * (day - 1);
    return "Numbers 7:" + verse + "-" + (verse + 5);
  }

  /** The opening of the coming Shabbat's parasha, in three aliyot. */
  public String getWeeklyReading() {
    String parasha = new HebrewDateFormatter().getTransliteratedParshiosList()
        .get(SSApp.getInstance().getJewishDate().getUpcomingParshah());
    return "Parashat " + parasha + ", its opening: Kohen, Levi, Israel";
  }

  /**
   * Numbers 29, the offerings of the days of Sukkot. In Israel: the day, the next two days, and
   * the day again; outside Israel each of the two days in doubt, the next day, and both again.
   */
  public String getSukkotReading(boolean isIsrael, SSApp.Nusach nusach) {
    // 15 Tishrei is day 1, so 17 Tishrei is day 3.
    int day = SSApp.getInstance().getJewishDate().getJewishDayOfMonth() - 14;
    if (isIsrael) {
      return "Chol HaMoed Sukkot, day " + day + ": Kohen " + offerings(day) + ", Levi "
          + offerings(day + 1) + ", Shlishi " + offerings(day + 2) + ", Revi'i " + offerings(day);
    }
    // On day 3: Kohen 29:17-19, Levi 29:20-22, Shlishi 29:23-25, Revi'i 29:17-19 and 29:20-22.
    return "Chol HaMoed Sukkot, day " + day + ": Kohen " + offerings(day - 1) + ", Levi "
        + offerings(day) + ", Shlishi " + offerings(day + 1) + ", Revi'i " + offerings(day - 1)
        + " and " + offerings(day);
  }

  // the verses of one day's offerings, days past the seventh read as the seventh
  private static String offerings(int day) {
    // Day 2 starts at 29:17 and each day moves on three verses, so day 7 is 29:32-34.
    int verse = 17 + (Math.min(day, 7) - 2) * 3;
    return "Numbers 29:" + verse + "-" + (verse + 2);
  }
}
