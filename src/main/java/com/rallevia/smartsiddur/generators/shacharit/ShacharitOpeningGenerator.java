/*
 * Appends the opening section of Shacharit, from the akeda through kal vachomer, to a row list and
 * title map that the caller shares with the other Shacharit part generators. Each block picks its
 * text by SSApp's nusach: EDOT, CHABAD and SFARAD are tested explicitly and every other value
 * falls to the last branch. Some blocks are added for only certain nusachot. Rows go into rows2,
 * and chosen rows also get a rowTitles entry keyed by the list size after the add, so keys are
 * positions in the whole shared list. A kadish derabanan closes the section except in YAHID mode.
 */
package com.rallevia.smartsiddur.generators.shacharit;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.generators.KadishGenerator;
import com.rallevia.smartsiddur.model.ExpandState;
import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.util.SSApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ShacharitOpeningGenerator extends AbsShacharitGenerator {

  public ShacharitOpeningGenerator(ArrayList<TfilaRow> rows, LinkedHashMap<Integer, String> rowTitles) {
    // The base constructor stores both arguments as given, so generate writes straight into the
    // caller's list and map.
    super(rows, rowTitles);
  }

  @Override
  public ArrayList<TfilaRow> generate() {
    TfilaRow r;

    if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
      r = new TfilaRow();
      r.setTitle(SSApp.getInstance().getString(R.string.leshemTitle));
      r.setText(SSApp.getInstance().getString(R.string.leshemShaharit));
      r.setExpandState(ExpandState.NONE);
      rows2.add(r);
      // The key counts rows from the earlier parts too: if the shared list already held 12 rows,
      // this one sits at index 12 and is keyed 13.
      rowTitles.put(rows2.size(), r.getTitle());
    }

    // The Chabad pyut row is appended without a rowTitles entry, so it is reachable only by
    // scrolling.
    if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
      r = new TfilaRow();
      r.setTitle(SSApp.getInstance().getString(R.string.pyutTitle));
      r.setText(SSApp.getInstance().getString(R.string.adonChabad));
      r.setExpandState(ExpandState.NONE);
      rows2.add(r);
    }

    // The akeda row is added for every nusach; only its text varies, and for Chabad it also
    // depends on the noTahanun field.
    r = new TfilaRow();
    r.setTitle(SSApp.getInstance().getString(R.string.akedaTitle));
    if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
      r.setText(SSApp.getInstance().getString(R.string.akeda));
    } else if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.CHABAD)) {
      String beforeAkeda = "";
      String afterAkeda = "";
      // noTahanun here is the field of this instance; this constructor never sets it, so it holds
      // whatever the base class gives it.
      if (!noTahanun) {
        beforeAkeda = SSApp.getInstance().getString(R.string.akedaBeforeChabad);
        afterAkeda = SSApp.getInstance().getString(R.string.akedaAfterChabad);
      }
      String akedaChabadText = SSApp.getInstance().getString(R.string.akedaChabad);
      // The akedaChabad resource needs two %s slots; both are empty strings when noTahanun is
      // true.
      r.setText(String.format(akedaChabadText, beforeAkeda, afterAkeda));

    } else if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.SFARAD)) {
      r.setText(SSApp.getInstance().getString(R.string.akedaSefarad));
    } else {
      // Reached by ASHKENAZ and by any nusach not tested above.
      r.setText(SSApp.getInstance().getString(R.string.akedaAshkenaz));
    }
    r.setExpandState(ExpandState.NONE);
    rows2.add(r);
    rowTitles.put(rows2.size(), r.getTitle());

    // Elu dvarim is EDOT only and gets no menu entry.
    if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
      r = new TfilaRow();
      r.setTitle(SSApp.getInstance().getString(R.string.eluDvarimTitle));
      r.setText(SSApp.getInstance().getString(R.string.elu_dvarim));
      r.setExpandState(ExpandState.NONE);
      rows2.add(r);
    }

    r = new TfilaRow();
    r.setTitle(SSApp.getInstance().getString(R.string.leolamTitle));
    if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
      r.setText(SSApp.getInstance().getString(R.string.leolam));
    } else if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.CHABAD)) {
      // leolamChabad, like leolamAshkenaz below, has one %s slot that receives the whisper string.
      r.setText(String.format(SSApp.getInstance().getString(R.string.leolamChabad),
          SSApp.getInstance().getString(R.string.whisper)));
    } else if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.SFARAD)) {
      r.setText(SSApp.getInstance().getString(R.string.leolamSefarad));
    } else {
      r.setText(String.format(SSApp.getInstance().getString(R.string.leolamAshkenaz),
          SSApp.getInstance().getString(R.string.whisper)));
    }
    r.setExpandState(ExpandState.NONE);
    rows2.add(r);
    rowTitles.put(rows2.size(), r.getTitle());

    // Kior is added only for Ashkenaz and Sfarad; EDOT and Chabad skip it.
    if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ ||
        SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
      r = new TfilaRow();
      r.setTitle(SSApp.getInstance().getString(R.string.kyorTitle));
      r.setText(SSApp.getInstance().getString(R.string.kior));
      r.setExpandState(ExpandState.NONE);
      rows2.add(r);
      rowTitles.put(rows2.size(), r.getTitle());
    }

    // Deshen is added for every nusach except EDOT and gets no menu entry.
    if (!SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT)) {
      r = new TfilaRow();
      r.setTitle(SSApp.getInstance().getString(R.string.deshenTitle));
      r.setText(SSApp.getInstance().getString(R.string.deshen));
      r.setExpandState(ExpandState.NONE);
      rows2.add(r);
    }

    r = new TfilaRow();
    r.setTitle(SSApp.getInstance().getString(R.string.tamidTitle));
    if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
      r.setText(SSApp.getInstance().getString(R.string.yehiShelTamid) +
          SSApp.getInstance().getString(R.string.tamid));
    } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
      // For Chabad the opening text before tamid is left out when noTahanun is true.
      r.setText((noTahanun ? "" : SSApp.getInstance().getString(R.string.tamidBeforeChabad)) +
          SSApp.getInstance().getString(R.string.tamidChabad));
    } else {
      // Sfarad prefixes yehiShelTamidSefarad and every other nusach here prefixes
      // yehiBeforeTamidAshkenaz; both are followed by the same tamidSefarad text.
      r.setText((SSApp.getInstance().getNusach().equals(SSApp.Nusach.SFARAD) ?
              SSApp.getInstance().getString(R.string.yehiShelTamidSefarad) :
              SSApp.getInstance().getString(R.string.yehiBeforeTamidAshkenaz)) +
          SSApp.getInstance().getString(R.string.tamidSefarad));
    }
    r.setExpandState(ExpandState.NONE);
    rows2.add(r);
    rowTitles.put(rows2.size(), r.getTitle());

    r = new TfilaRow();
    r.setTitle(SSApp.getInstance().getString(R.string.ktoretTitle));
    if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
      r.setText(SSApp.getInstance().getString(R.string.ktoret));
    } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
      // ktoretChabad takes two %s arguments in order, threeTimes then klum; the Sfarad format
      // below takes only threeTimes.
      r.setText(String.format(SSApp.getInstance().getString(R.string.ktoretChabad),
          SSApp.getInstance().getString(R.string.threeTimes),
          SSApp.getInstance().getString(R.string.klum)));
    } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
      r.setText(String.format(SSApp.getInstance().getString(R.string.ktoretSefaradShacharit),
          SSApp.getInstance().getString(R.string.threeTimes)));
    } else {
      r.setText(SSApp.getInstance().getString(R.string.ktoretAshkenaz));
    }
    r.setExpandState(ExpandState.NONE);
    rows2.add(r);
    rowTitles.put(rows2.size(), r.getTitle());

    r = new TfilaRow();
    // Abbaye has one EDOT text and one for all other nusachot, and no menu entry.
    r.setTitle(SSApp.getInstance().getString(R.string.abbayeTitle));
    if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT)) {
      r.setText(SSApp.getInstance().getString(R.string.abbaye));
    } else {
      r.setText(SSApp.getInstance().getString(R.string.abbayeAshkenaz));
    }
    r.setExpandState(ExpandState.NONE);
    rows2.add(r);

    r = new TfilaRow();
    r.setTitle(SSApp.getInstance().getString(R.string.anaTitle));
    // ASHKENAZ alone uses anaAshkenaz; every other nusach, EDOT included, uses ana. The baruchShem
    // line, its slot filled with whisper, is appended in each case.
    r.setText((SSApp.getInstance().getNusach().equals(SSApp.Nusach.ASHKENAZ) ?
        SSApp.getInstance().getString(R.string.anaAshkenaz) :
        SSApp.getInstance().getString(R.string.ana)) +
        String.format(SSApp.getInstance().getString(R.string.baruchShem),
            SSApp.getInstance().getString(R.string.whisper)));
    r.setExpandState(ExpandState.NONE);
    rows2.add(r);

    r = new TfilaRow();
    r.setTitle(SSApp.getInstance().getString(R.string.korbanotTitle));
    if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
      r.setText(SSApp.getInstance().getString(R.string.korbanot));
    } else if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.CHABAD)) {
      String korbanotChabadText = SSApp.getInstance().getString(R.string.korbanotChabad);
      // For Chabad the beforeKorbanotChabad text is prefixed only when the noTahanun field is
      // false.
      if (!noTahanun) {
        korbanotChabadText = SSApp.getInstance().getString(R.string.beforeKorbanotChabad) +
            korbanotChabadText;
      }
      r.setText(korbanotChabadText);

    } else if (SSApp.getInstance().getJewishDate().isRoshChodesh()) {
      // The rosh chodesh check is reached only for nusachot other than EDOT and CHABAD, so Sfarad
      // and Ashkenaz share both korbanot texts.
      r.setText(SSApp.getInstance().getString(R.string.korbanotRoshHodeshSefarad));
    } else {
      r.setText(SSApp.getInstance().getString(R.string.korbanotSefarad));
    }
    r.setExpandState(ExpandState.NONE);
    rows2.add(r);
    rowTitles.put(rows2.size(), r.getTitle());

    r = new TfilaRow();
    r.setTitle(SSApp.getInstance().getString(R.string.kalTitle));
    if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
      r.setText(SSApp.getInstance().getString(R.string.kal) +
          SSApp.getInstance().getString(R.string.yehudaBenTema));
    } else if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.ASHKENAZ)) {
      // Ashkenaz pairs its own kal text with the Sefarad yehuda ben tema text.
      r.setText(SSApp.getInstance().getString(R.string.kalAshkenaz) +
          SSApp.getInstance().getString(R.string.yehudaBenTemaSefarad));
    } else if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.CHABAD)) {
      // This branch passes the resource id to the int overload of setText, while the other
      // branches pass already resolved strings.
      r.setText(R.string.kalChabad);
    } else {
      r.setText(SSApp.getInstance().getString(R.string.kalSefarad) +
          SSApp.getInstance().getString(R.string.yehudaBenTemaSefarad));
    }
    r.setExpandState(ExpandState.NONE);
    rows2.add(r);

    // The kadish generator appends to the same rows2 and rowTitles, so it must run last to close
    // the section.
    if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {
      KadishGenerator kadishGenerator = new KadishGenerator(SSApp.KadishType.DERABANAN,
          ExpandState.NONE, rows2, rowTitles);
      kadishGenerator.generate();
    }

    // Returns the caller's own list object, now holding the appended rows.
    return rows2;
  }

  @Override
  public LinkedHashMap<Integer, String> getMenu() {
    // Returns the shared rowTitles map; the inherited menu field is not used by this class.
    return rowTitles;
  }
}
