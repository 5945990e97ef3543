/*
 * Builds the brit mila page for the current nusach, clearing the shared rows and menu first. EDOT
 * starts with a collapsed piyut row, and every nusach then gets the main ceremony text. Non-EDOT
 * nusachs continue with a Kaddish section, and Sfarad also gets a collapsed closing row. Each row
 * added directly here is registered in the menu under its 1-based position.
 */
package com.rallevia.smartsiddur.generators.other;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.generators.GeneratorCreator;
import com.rallevia.smartsiddur.generators.KadishGenerator;
import com.rallevia.smartsiddur.generators.TfilaGenerator;
import com.rallevia.smartsiddur.model.ExpandState;
import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.util.SSApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MilaGenerator extends TfilaGenerator {
    public static final GeneratorCreator<MilaGenerator> CREATOR =
            new GeneratorCreator<>(MilaGenerator.class);

    @Override
    public ArrayList<TfilaRow> generate() {
        rows.clear();
        menu.clear();
        TfilaRow row;

        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            row = new TfilaRow();
            row.setTitle(SSApp.getInstance().getString(R.string.milaPyutTitle));
            row.setText(SSApp.getInstance().getString(R.string.pyutMila));
            row.setExpandState(ExpandState.COLLAPSED);
            rows.add(row);
            menu.put(rows.size(), row.getTitle());
        }

        row = new TfilaRow();
        row.setTitle(SSApp.getInstance().getString(R.string.britMilaTitle));
        // EDOT and Ashkenaz have their own texts, while Sfarad and Chabad share the sefarad one.
        // The menu key is 2 for EDOT, after the piyut, and 1 for every other nusach.
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            row.setText(SSApp.getInstance().getString(R.string.britMila));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
            row.setText(SSApp.getInstance().getString(R.string.milaAshkenaz));
        } else {
            row.setText(SSApp.getInstance().getString(R.string.milaSefarad));
        }
        row.setExpandState(ExpandState.NONE);
        rows.add(row);
        menu.put(rows.size(), row.getTitle());

        if (SSApp.getInstance().getNusach() != SSApp.Nusach.EDOT) {
            // This Kaddish generator gets this page's rows and menu, and its result is discarded,
            // so its output arrives through those shared collections ahead of the Sfarad closing
            // row.
            KadishGenerator generator = new KadishGenerator(SSApp.KadishType.YEHE,
                    ExpandState.NONE, rows, menu);

            generator.generate();

            if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
                row = new TfilaRow();
                row.setTitle(SSApp.getInstance().getString(R.string.afterMilaTitle));
                row.setText(SSApp.getInstance().getString(R.string.afterMilaSefarad));
                row.setExpandState(ExpandState.COLLAPSED);
                rows.add(row);
                // The key is read after the Kaddish section, so it counts any rows that section
                // appended.
                menu.put(rows.size(), row.getTitle());
            }
        }

        return rows;
    }

    @Override
    public LinkedHashMap<Integer, String> getMenu() {
        return menu;
    }
}
