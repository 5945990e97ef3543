package com.rallevia.smartsiddur.generators.shacharit;

import com.rallevia.smartsiddur.generators.GeneratorCreator;
import com.rallevia.smartsiddur.generators.HalelGenerator;
import com.rallevia.smartsiddur.generators.KadishGenerator;
import com.rallevia.smartsiddur.generators.TfilaGenerator;
import com.rallevia.smartsiddur.generators.TorahReadingGenerator;
import com.rallevia.smartsiddur.model.ExpandState;
import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.util.SSApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ShacharitGenerator extends TfilaGenerator {

  public static final GeneratorCreator<ShacharitGenerator> CREATOR = new GeneratorCreator<>(ShacharitGenerator.class);

  @Override
  public ArrayList<TfilaRow> generate() {
    // noTahanun ends up true if any of the three checks holds: avel, the no-tahanun setting, or a
    // no-tahanun civil date.
    noTahanun = SSApp.getInstance().isNoTahanun();
    avel = SSApp.getInstance().isAvel();
    noTahanun = avel || noTahanun;
    if (!noTahanun) noTahanun = SSApp.getInstance().getCivilDate().isTodayRestricted();

    // Both are cleared, then each sub-generator appends in turn, so the order of the calls below
    // is the order of the prayer.
    rows.clear();
    menu.clear();

    new ShacharitShacharGenerator(rows, menu).generate();
    new ShacharitOpeningGenerator(rows, menu).generate();
    new ShacharitZimraGenerator(rows, menu).generate();
    // Only the shma part gets noTahanun passed in; the earlier parts read their own field, which
    // is never set from this value.
    new ShacharitShmaGenerator(rows, menu, noTahanun).generate();

    // When isHalelDay holds, halel takes the place of tahanun and of the half kadish.
    if (SSApp.getInstance().getCivilDate().isHalelDay()) {
      new HalelGenerator(rows, menu).generate();
    } else {
      if (!noTahanun) {
        new ShacharitTahanunGenerator(rows, menu).generate();
      } else if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {
        // Half kadish is said only when not praying alone (YAHID).
        new KadishGenerator(SSApp.KadishType.HATZI, ExpandState.NONE, rows, menu).generate();
      }
    }

    if (SSApp.getInstance().getCivilDate().isSpecialDay()
        && !SSApp.getInstance().getTfilaMode().equals(SSApp.TfilaMode.YAHID)) {
      new TorahReadingGenerator(SSApp.PrayerType.SHACHARIT, rows, menu, noTahanun).generate();
    }

    // isNonRestrictedDay selects Mussaf in place of the regular closing section.
    if (SSApp.getInstance().getCivilDate().isNonRestrictedDay()) {
      new MussafGenerator(rows, menu).generate();
    } else {
      new ShacharitSofGenerator(rows, menu, noTahanun, avel).generate();
    }

    return rows;
  }

  @Override
  public LinkedHashMap<Integer, String> getMenu() {
    return menu;
  }
}
