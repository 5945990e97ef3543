/*
 * Builds the Hanuka candle-lighting page as a list of rows for the current nusach and day, and
 * resets the shared rows and menu on each generate call. A collapsed leshem row comes first, then
 * the lighting blessings, then Maoz Tzur, each text picked by nusach. Only the last two rows get
 * menu entries, keyed by their 1-based row position. The day of Hanuka decides what fills the
 * single format slot of the lighting text.
 */
package com.rallevia.smartsiddur.generators.other;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.generators.GeneratorCreator;
import com.rallevia.smartsiddur.generators.TfilaGenerator;
import com.rallevia.smartsiddur.model.ExpandState;
import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.util.SSApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class HanukaGenerator extends TfilaGenerator {
    public static final GeneratorCreator<HanukaGenerator> CREATOR =
            new GeneratorCreator<>(HanukaGenerator.class);

    @Override
    public ArrayList<TfilaRow> generate() {
        rows.clear();
        menu.clear();
        int n = SSApp.getInstance().getJewishDate().getDayOfChanukah();
        // getDayOfChanukah gives -1 outside Hanuka, so the page falls back to the first day,
        // Shehecheyanu included.
        if (n == -1) {
            // -1 is treated as the first day
            n = 1;
        }
        // The leshem row is built from resource ids and is never put in the menu, so menu keys on
        // this page start at 2.
        TfilaRow row = TfilaRow.builder().setTitle(R.string.leshemTitle)
                .setText(SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT) ? R.string.leshemHanuka : R.string.leshemHanukaSfarad)
                .setExpandState(ExpandState.COLLAPSED)
                .build();
        rows.add(row);

        row = new TfilaRow();
        row.setTitle(SSApp.getInstance().getString(R.string.hanuka));
        String text;
        // Chabad has its own lighting text, and every nusach other than EDOT and CHABAD shares the
        // sefarad one.
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            text = SSApp.getInstance().getString(R.string.hanuka_hadlaka);
        } else if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.CHABAD)) {
            text = SSApp.getInstance().getString(R.string.hanuka_hadlaka_chabad);
        } else {
            text = SSApp.getInstance().getString(R.string.hanuka_hadlaka_sefarad);
        }

        // The lighting text holds one format slot. On day 1 it takes the Shehecheyanu blessing and
        // on any later day the klum string, so n = 3 formats with klum.
        row.setText(n == 1 ?
                String.format(text, SSApp.getInstance().getString(R.string.shehehiyanuBless)) :
                String.format(text, SSApp.getInstance().getString(R.string.klum)));
        row.setExpandState(ExpandState.NONE);
        rows.add(row);
        // The key here is 2, since the leshem row already sits at position 1.
        menu.put(rows.size(), row.getTitle());

        row = new TfilaRow();
        row.setTitle(SSApp.getInstance().getString(R.string.maoz_zur_title));
        // Only EDOT has its own Maoz Tzur text, and Chabad and all other nusachs get the sefarad
        // one. This row's menu key is 3.
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            row.setText(SSApp.getInstance().getString(R.string.maoz_zur));
        } else {
            row.setText(SSApp.getInstance().getString(R.string.maoz_zur_sefarad));
        }
        row.setExpandState(ExpandState.NONE);
        rows.add(row);
        menu.put(rows.size(), row.getTitle());
        return rows;
    }

    @Override
    public LinkedHashMap<Integer, String> getMenu() {
        return menu;
    }
}
