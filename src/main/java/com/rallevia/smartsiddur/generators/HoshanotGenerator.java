/*
 * Appends the Hoshanot section for the current day to a caller-supplied list of prayer rows and
 * records each added row's title in a caller-supplied menu map. generate picks the text by nusach
 * (Chabad versus every other nusach) and by whether the Jewish date is Hoshana Rabba. On other
 * days a Hoshanot template is filled with a day-specific piece from getHoshanotChabadText or
 * getHoshanotSfaradText, both keyed on the civil date's computeMonthDay value. The list and map
 * are appended to in place, so the rows added here follow whatever the caller already put there.
 */
package com.rallevia.smartsiddur.generators;

import android.content.res.Resources;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.model.ExpandState;
import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.util.SSApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.HOSHANA_RABBA;

public final class HoshanotGenerator implements RowGenerator {

  private final ArrayList<TfilaRow> rows;
  private final LinkedHashMap<Integer, String> menu;

  /**
   * Keeps the caller's list and map themselves, so generate appends into them and returns that
   * same list.
   */
  public HoshanotGenerator(ArrayList<TfilaRow> mList, LinkedHashMap<Integer, String> mMenu) {
    this.rows = mList;
    this.menu = mMenu;
  }

  @Override
  public ArrayList<TfilaRow> generate() {
    TfilaRow row;
    Resources mResources = SSApp.getInstance().getResources();
    // Only Chabad takes this branch; every other nusach, Ashkenaz included, falls to the Sfarad
    // texts below.
    if ((SSApp.getInstance().getNusach().equals(SSApp.Nusach.CHABAD))) {
      // Hoshana Rabba
      if (SSApp.getInstance().getJewishDate().getYomTovIndex() == HOSHANA_RABBA) {
        row = new TfilaRow();
        row.setTitle(mResources.getString(R.string.hoshanotTitle));
        row.setText(mResources.getString(R.string.hoshanotRabaPtichaChabad) +
            mResources.getString(R.string.hoshanotRabaKiAmratiChabad) +
            mResources.getString(R.string.hoshanotRabaChabad));
        rows.add(row);
        // The menu key is the list size after the add, i.e. the row's 1-based position: with 3
        // rows already present the new row sits at index 3 and is keyed 4.
        menu.put(rows.size(), row.getTitle());
      } else {
        row = new TfilaRow();
        row.setTitle(mResources.getString(R.string.hoshanotTitle));
        // The day-specific piece is passed as a format argument to the Chabad template; on a day
        // that matches no case it is an empty string.
        row.setText(mResources.getString(R.string.hoshanotChabad,
            new Object[]{getHoshanotChabadText(mResources, SSApp.getInstance().getCivilDate().computeMonthDay())}));
        rows.add(row);
        menu.put(rows.size(), row.getTitle());
      }
    } else {
      // Hoshana Rabba
      if (SSApp.getInstance().getJewishDate().getYomTovIndex() == HOSHANA_RABBA) {
        row = new TfilaRow();
        row.setTitle(mResources.getString(R.string.hoshanotTitle));
        row.setText(mResources.getString(R.string.hoshanotRabaPtichaSfarad) +
            mResources.getString(R.string.hoshanotRabaKiAmartiSfarad) +
            mResources.getString(R.string.hoshanotRabaSfarad));
        rows.add(row);
        menu.put(rows.size(), row.getTitle());
        (new KadishGenerator(SSApp.KadishType.TITKABAL, ExpandState.COLLAPSED, this.rows, this.menu)).generate();
        row = new TfilaRow();
        row.setTitle(mResources.getString(R.string.aravaTitle));
        row.setText(mResources.getString(R.string.aravaSfarad));
        rows.add(row);
        menu.put(rows.size(), row.getTitle());
      } else {
        row = new TfilaRow();
        row.setTitle(mResources.getString(R.string.hoshanotTitle));
        row.setText(mResources.getString(R.string.hoshanotSfarad,
            new Object[]{getHoshanotSfaradText(mResources, SSApp.getInstance().getCivilDate().computeMonthDay())}));
        rows.add(row);
        menu.put(rows.size(), row.getTitle());
      }
    }
    return rows;
  }

  /**
   * Maps the computeMonthDay value to one day-specific piece by exact double comparison against
   * 7.16, 7.17, 7.18, 7.19 and 7.2. For 7.16 and 7.18 the result also depends on the weekday, and
   * any unmatched value returns an empty string.
   */
  public final String getHoshanotSfaradText(Resources mResources, double day) {
    String remarks;
    String hoshanot = "";
    if (day == 7.16D) {
      // The weekday comes from the device's current date via Calendar.getInstance(), not from the
      // day argument.
      if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
        remarks = mResources.getString(R.string.hoshanotLemaan);
        return remarks;
      } else {
        remarks = mResources.getString(R.string.hoshanotEven);
        return remarks;
      }
    } else if (day == 7.17D) {
      remarks = mResources.getString(R.string.hoshanotEeroch);
      return remarks;
    } else if (day == 7.18D) {
      // For 7.18 only Thursday, Friday, Sunday and Wednesday give a piece; Monday, Tuesday and
      // Saturday fall through to the empty string at the innermost else.
      if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
        remarks = mResources.getString(R.string.hoshanotOmAni);
        return remarks;
      } else {
        if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
          remarks = mResources.getString(R.string.hoshanotElLemoshot);
          return remarks;
        } else {
          if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            remarks = mResources.getString(R.string.hoshanotEeroch);
            return remarks;
          } else {
            if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
              remarks = mResources.getString(R.string.hoshanotEven);
              return remarks;
            } else {
              return hoshanot;
            }
          }
        }
      }
    } else if (day == 7.19D) {
      remarks = mResources.getString(R.string.hoshanotElLemoshot);
      return remarks;
    } else if (day == 7.2D) {
      remarks = mResources.getString(R.string.hoshanotAdon);
      return remarks;
    } else {
      return hoshanot;
    }
  }

  /**
   * Same day values as the Sfarad version, but each maps to one fixed resource with no weekday
   * test; any other value leaves the empty string in place.
   */
  public final String getHoshanotChabadText(Resources mResources, double day) {
    String remarks;
    String hoshanot = "";
    if (day == 7.16D) {
      remarks = mResources.getString(R.string.hoshanChabad1);
      hoshanot = remarks;
    } else if (day == 7.17D) {
      remarks = mResources.getString(R.string.hoshanChabad2);
      hoshanot = remarks;
    } else if (day == 7.18D) {
      remarks = mResources.getString(R.string.hoshanChabad3);
      hoshanot = remarks;
    } else if (day == 7.19D) {
      remarks = mResources.getString(R.string.hoshanChabad4);
      hoshanot = remarks;
    } else if (day == 7.2D) {
      remarks = mResources.getString(R.string.hoshanChabad5);
      hoshanot = remarks;
    }
    return hoshanot;
  }
}
