/*
 * Builds the Havdala page: the Havdala blessing for the current nusach, then the Me'en Shalosh
 * rows made by a ThreefoldGenerator for the vine, then Veyiten. generate clears the shared rows
 * and menu and registers each section under the 1-based position of its last row. The date decides
 * whether the spices blessing goes into the Havdala text.
 */
package com.rallevia.smartsiddur.generators.other;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.generators.GeneratorCreator;
import com.rallevia.smartsiddur.generators.TfilaGenerator;
import com.rallevia.smartsiddur.model.ExpandState;
import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.util.JewishDate;
import com.rallevia.smartsiddur.util.SSApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class HavdalaGenerator extends TfilaGenerator {
    public static final GeneratorCreator<HavdalaGenerator> CREATOR =
            new GeneratorCreator<>(HavdalaGenerator.class);

    @Override
    public ArrayList<TfilaRow> generate() {
        rows.clear();
        menu.clear();
        TfilaRow row = new TfilaRow();
        row.setTitle(SSApp.getInstance().getString(R.string.havdala_title));
        // The text starts empty, so a nusach outside the three branches leaves it empty, and
        // formatting an empty string yields an empty string.
        String text = "";
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            text = SSApp.getInstance().getString(R.string.havdala);
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD || SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
            text = SSApp.getInstance().getString(R.string.havadlaSefarad);
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
            text = SSApp.getInstance().getString(R.string.havadalaChabad);
        }
        // On a yom tov that bars work, or on any day in Tishrei, the spice slot takes klum.
        // Otherwise it takes the EDOT spice blessing, or the sefarad one for every non-EDOT nusach
        // including Chabad.
        if (SSApp.getInstance().getJewishDate().isYomTovAssurBemelacha() || SSApp.getInstance().getJewishDate().getJewishMonth() == JewishDate.TISHREI) {
            text = String.format(text, SSApp.getInstance().getString(R.string.klum));
        } else {

            text =
                    String.format(text, SSApp.getInstance().getString(
                            ((SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) ?
                                    R.string.besamim
                                    : R.string.besamimSefarad)));
        }
        row.setText(text);
        row.setExpandState(ExpandState.NONE);
        // The key is taken after the add, the row's 1-based position, as the other keys here.
        rows.add(row);
        menu.put(rows.size(), row.getTitle());

        // Only the vine mode is passed, so the after-blessing is built for wine alone, with its
        // rows collapsed.
        ArrayList<SSApp.BrachaMode> brmds = new ArrayList<>();
        brmds.add(SSApp.BrachaMode.GEFEN);
        TfilaGenerator gen = new ThreefoldGenerator(brmds,
                ExpandState.COLLAPSED);
        rows.addAll(gen.generate());
        // The key is the position of the last threefold row. If that generator adds k rows, this
        // key is 1 + k and Veyiten then gets 2 + k. With k = 0 the key stays 1 and replaces the
        // Havdala title in the map.
        menu.put(rows.size(), SSApp.getInstance().getString(R.string.meen_shalosh));

        row = new TfilaRow();
        row.setTitle(R.string.veyitenTitle);
        if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT)) {
            row.setText(R.string.veyitenEdot);
        } else {
            row.setText(R.string.veyiten);
        }
        rows.add(row);
        menu.put(rows.size(), row.getTitle());
        return rows;
    }

    @Override
    public LinkedHashMap<Integer, String> getMenu() {
        return menu;
    }
}
