/*
 * Builds the ordered rows of the Slihot service and the menu that maps row positions to section
 * titles. For the EDOT nusach it appends each row itself, in a fixed order, into the inherited
 * rows and menu. It hands those same two objects to KadishGenerator so the kadish rows land in
 * sequence. Rows guarded by calendar.isAseresYemeiTeshuva() are added, or their text slots filled,
 * only in that period. For any other nusach it delegates to SlihotAshkenazGenerator and adopts
 * that generator's rows and menu, so getMenu is meaningful only after generate.
 */
package com.rallevia.smartsiddur.generators.other;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.generators.GeneratorCreator;
import com.rallevia.smartsiddur.generators.KadishGenerator;
import com.rallevia.smartsiddur.generators.SlihotAshkenazGenerator;
import com.rallevia.smartsiddur.generators.TfilaGenerator;
import com.rallevia.smartsiddur.model.ExpandState;
import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.util.SSApp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SlihotGenerator extends TfilaGenerator {

  public static final GeneratorCreator<SlihotGenerator> CREATOR = new GeneratorCreator<>(SlihotGenerator.class);

  @Override
  public ArrayList<TfilaRow> generate() {
    // Only rows is emptied here, so a repeated call does not append a second copy; in the non-EDOT
    // branch this list is then replaced outright.
    rows.clear();
    if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT)) {

      TfilaRow r = TfilaRow.builder().setTitle(R.string.opening).setText(R.string.kamti).build();
      rows.add(r);
      // The menu key is rows.size() after the add, the 1-based position of the row just added: the
      // opening row sits at index 0 and is keyed 1. Rows with no following put, such as ashrei,
      // get no menu entry.
      menu.put(rows.size(), r.getTitle());

      r = TfilaRow.builder().setTitle(R.string.ashreiTitle).setText(R.string.ashrei).build();
      rows.add(r);

      // The kadish generator appends to the very same rows and menu objects, so calling it here is
      // what places the half kadish between ashrei and ben adam.
      KadishGenerator kadishGenerator = new KadishGenerator(SSApp.KadishType.HATZI, ExpandState.EXPAND, rows, menu);
      kadishGenerator.generate();

      r = TfilaRow.builder().setTitle(R.string.benAdamTitle).setText(R.string.benAdam).build();
      rows.add(r);
      menu.put(rows.size(), r.getTitle());

      // Although built with visible false, this row still takes a position in rows and so shifts
      // every later menu key by one.
      r = TfilaRow.builder().setTitle(R.string.klum).setText(R.string.leachHazedaka).setVisible(false).build();
      rows.add(r);

      // Lamancha is inserted only during the ten days of repentance, so from here on every menu
      // key in that period is one higher than in the rest of the year.
      if (calendar.isAseresYemeiTeshuva()) {
        r = TfilaRow.builder().setTitle(R.string.lamanchaTitle).setText(R.string.lamancha).build();
        rows.add(r);
      }

      r = TfilaRow.builder().setTitle(R.string.shevetTitle).setText(R.string.shevet).build();
      rows.add(r);
      menu.put(rows.size(), r.getTitle());

      // Built once and reused for all five El Melech rows below; the elMelechYoshev resource takes
      // one argument, filled with the vesalachta string.
      String elMelechText = resources.getString(R.string.elMelechYoshev, resources.getString(R.string.vesalachta));

      r = TfilaRow.builder().setTitle(R.string.elMelechTitle).setText(elMelechText).build();
      rows.add(r);

      r = TfilaRow.builder().setTitle(R.string.shemElKamtiTitle)
          .setText(R.string.shemElKamti).setExpandState(ExpandState.COLLAPSED).build();
      rows.add(r);

      // The rahamana resource takes one argument: the rahamanaAsat string during the ten days of
      // repentance, otherwise an empty string.
      r = TfilaRow.builder().setTitle(R.string.bdilTitle)
          .setText(resources.getString(R.string.rahamana, calendar.isAseresYemeiTeshuva() ?
              resources.getString(R.string.rahamanaAsat) : "")).build();
      rows.add(r);
      menu.put(rows.size(), r.getTitle());

      r = TfilaRow.builder().setTitle("").setVisible(false).setText(R.string.vayaavor).build();
      rows.add(r);

      r = TfilaRow.builder().setTitle(R.string.ansheiEmunaTitle).setText(R.string.ansheiEmuna).build();
      rows.add(r);

      r = TfilaRow.builder().setTitle(R.string.elMelechTitle).setText(elMelechText).build();
      rows.add(r);

      r = TfilaRow.builder().setTitle(R.string.tamahnuTitle).setText(R.string.tamahnu).build();
      rows.add(r);

      r = TfilaRow.builder().setTitle(R.string.elMelechTitle).setText(elMelechText).build();
      rows.add(r);

      r = TfilaRow.builder().setTitle(R.string.alTaasTitle).setText(R.string.alTaas).build();
      rows.add(r);

      r = TfilaRow.builder().setTitle(R.string.elMelechTitle).setText(elMelechText).build();
      rows.add(r);

      r = TfilaRow.builder().setTitle(R.string.beforeViduyTitle).setText(R.string.beforeViduy).build();
      rows.add(r);
      menu.put(rows.size(), r.getTitle());

      r = TfilaRow.builder().setTitle(R.string.viduyTitle).setText(R.string.viduySlichot).build();
      rows.add(r);

      r = TfilaRow.builder().setTitle(R.string.ashamnuTitle).setText(R.string.ashamnu).build();
      rows.add(r);

      r = TfilaRow.builder().setTitle(R.string.olMalchutTitle).setText(R.string.olMalchut).build();
      rows.add(r);
      menu.put(rows.size(), r.getTitle());

      // Same pattern as rahamana: eloheinuAsat fills the slot only during the ten days of
      // repentance, otherwise the slot gets an empty string.
      String aloheinuText = resources.getString(R.string.aloheinu,
          calendar.isAseresYemeiTeshuva() ? resources.getString(R.string.eloheinuAsat) : "");
      r = TfilaRow.builder().setTitle(R.string.aloheinuTitle).setText(aloheinuText).build();
      rows.add(r);
      menu.put(rows.size(), r.getTitle());

      r = TfilaRow.builder().setTitle(R.string.anenuSlichotTitle).setText(R.string.anenuSlichot).build();
      rows.add(r);
      menu.put(rows.size(), r.getTitle());

      r = TfilaRow.builder().setTitle(R.string.adonHaslichotTitle).setText(R.string.adonHaslichot).build();
      rows.add(r);
      menu.put(rows.size(), r.getTitle());

      // Both rows exist only in that period and are built with visible false, yet they still move
      // the later menu keys by two.
      if (calendar.isAseresYemeiTeshuva()) {
        r = TfilaRow.builder().setTitle(R.string.elRahumTitle).setText(R.string.elRahum).setVisible(false).build();
        rows.add(r);

        r = TfilaRow.builder().setTitle(R.string.hashenHonenuTitle).setText(R.string.hashenHonenu).setVisible(false).build();
        rows.add(r);
      }

      r = TfilaRow.builder().setTitle(R.string.asehTitle).setText(R.string.asehFirst).build();
      rows.add(r);

      r = TfilaRow.builder().setTitle("").setVisible(false).setText(R.string.ashe).build();
      rows.add(r);

      r = TfilaRow.builder().setTitle(R.string.deaneiTitle).setText(R.string.deanei).build();
      rows.add(r);

      if (calendar.isAseresYemeiTeshuva()) {
        r = TfilaRow.builder().setTitle(R.string.yahShemaTitle).setText(R.string.yahShema).build();
        rows.add(r);
      }

      r = TfilaRow.builder().setTitle(R.string.imAfesTitle).setText(R.string.imAfes).build();
      rows.add(r);
      menu.put(rows.size(), r.getTitle());

      r = TfilaRow.builder().setTitle(R.string.elMelechTitle).setText(elMelechText).build();
      rows.add(r);

      r = TfilaRow.builder().setTitle(R.string.lemitvadeTitle)
          .setText(R.string.lemitvade).setExpandState(ExpandState.COLLAPSED).build();
      rows.add(r);

      r = TfilaRow.builder().setTitle(R.string.bezochriTitle)
          .setText(R.string.bezochri).setExpandState(ExpandState.COLLAPSED).build();
      rows.add(r);

      r = TfilaRow.builder().setTitle(R.string.rahumTitle).setText(R.string.rahum).build();
      rows.add(r);
      menu.put(rows.size(), r.getTitle());

      // thina
      Field thinaResId = null;
      try {
        // The calendar's thina index selects which numbered thina resource is used: the field name
        // is "thina" followed by that number, so an index of 3 looks up R.string.thina3 by
        // reflection.
        int thinaRes = calendar.getThinaIndex();
        thinaResId = R.string.class.getField("thina" + thinaRes);
      } catch (NoSuchFieldException e) {
        e.printStackTrace();
      }
      try {
        // getInt reads the int value of the static resource field; for a static field the object
        // argument is ignored, so passing the Field itself works.
        r = TfilaRow.builder().setTitle("thina").setVisible(false).setText(thinaResId.getInt(thinaResId)).build();
        rows.add(r);
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }

      r = TfilaRow.builder().setTitle("alTikzof").setVisible(false).setText(R.string.alTikzof).build();
      rows.add(r);

      r = TfilaRow.builder().setTitle(R.string.atanuTitle).setText(R.string.atanu).build();
      rows.add(r);
      menu.put(rows.size(), r.getTitle());

      r = TfilaRow.builder().setTitle(R.string.eleichaTitle).setText(R.string.eleicha).build();
      rows.add(r);
      menu.put(rows.size(), r.getTitle());

      r = TfilaRow.builder().setTitle(R.string.avinuTitle).setText(R.string.avinuAv).build();
      rows.add(r);

      r = TfilaRow.builder().setTitle("hamol").setVisible(false).setText(R.string.hamol).build();
      rows.add(r);

      r = TfilaRow.builder().setTitle(R.string.shomerIsraelTitle).setText(R.string.shomerIsrael).build();
      rows.add(r);

      // kadishSlichot takes two arguments: kadishSlichotAsat or an empty string, then hashalom
      // during the ten days of repentance or shalom otherwise.
      String kadishText = resources.getString(R.string.kadishSlichot,
          calendar.isAseresYemeiTeshuva() ? resources.getString(R.string.kadishSlichotAsat) : "",
          calendar.isAseresYemeiTeshuva() ? resources.getString(R.string.hashalom) : resources.getString(R.string.shalom));
      r = TfilaRow.builder().setTitle(R.string.kadishTitle).setText(kadishText).build();
      rows.add(r);

      r = TfilaRow.builder().setTitle(R.string.mimakimTitle).setText(R.string.shirAseret).build();
      rows.add(r);

      // The titkabal kadish is appended after the mimakim row, through the same shared rows and
      // menu, so it closes the service.
      KadishGenerator kadishGenerator1 = new KadishGenerator(SSApp.KadishType.TITKABAL, ExpandState.NONE, rows, menu);
      kadishGenerator1.generate();

    } else {
      // Ashkenaz:
      SlihotAshkenazGenerator slihotAshkenazGenerator = new SlihotAshkenazGenerator();
      // Both fields are swapped for the Ashkenaz generator's objects rather than filled in, so the
      // list cleared above is dropped and getMenu later returns that generator's menu.
      rows = slihotAshkenazGenerator.generate();
      menu = slihotAshkenazGenerator.getMenu();
    }

    return rows;
  }

  @Override
  public LinkedHashMap<Integer, String> getMenu() {
    // Returns the live map held in the field, as left by the last generate call.
    return menu;
  }
}
