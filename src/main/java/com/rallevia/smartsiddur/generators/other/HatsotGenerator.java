/*
 * Builds the midnight Tikkun page from up to two rows, Tikkun Rachel and Tikkun Leah, chosen from
 * today's Jewish and civil date. generate clears the shared rows and menu first, then adds each
 * row with a menu entry keyed by its 1-based position. In Elul only Rachel is shown. Outside Elul
 * Leah is always shown, with Rachel added before it on a regular day, so the page never comes out
 * empty.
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

public class HatsotGenerator extends TfilaGenerator {
    public static final GeneratorCreator<HatsotGenerator> CREATOR =
            new GeneratorCreator<>(HatsotGenerator.class);
    @Override
    public ArrayList<TfilaRow> generate() {
        rows.clear();
        menu.clear();
        // A regular day is neither yom tov, nor a restricted civil day, nor Rosh Chodesh; any one
        // of these drops Tikkun Rachel outside Elul.
        boolean regDay = (!SSApp.getInstance().getJewishDate().isYomTov() && !SSApp.getInstance().getCivilDate().isTodayRestricted() && !SSApp.getInstance().getJewishDate().isRoshChodesh());
        // Elul is month 6 in this date's numbering (7 is Tishrei).
        boolean isElul = SSApp.getInstance().getJewishDate().getJewishMonth() == JewishDate.ELUL;
        TfilaRow row;
        // Elul gives Rachel only, at key 1. A regular non-Elul day gives Rachel then Leah, at keys
        // 1 and 2. A non-regular non-Elul day gives Leah alone, at key 1.
        if (isElul || regDay) {

            row = new TfilaRow();
            row.setTitle(SSApp.getInstance().getString(R.string.tikunRachelTitle));
            // EDOT and CHABAD each have their own Rachel text, and every other nusach falls back
            // to the sefarad one.
            row.setText(SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT ? SSApp.getInstance().getString(R.string.tikunRachel) :
                    (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD ? SSApp.getInstance().getString(R.string.tikunRachelChabad) : SSApp.getInstance().getString(R.string.tikunRachelSefarad)));
            row.setExpandState(ExpandState.NONE);
            rows.add(row);
            menu.put(rows.size(), row.getTitle());
        }
        if (!isElul) {

            row = new TfilaRow();
            row.setTitle(SSApp.getInstance().getString(R.string.tikunLeaTitle));
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                // The EDOT Leah text has two format slots. On a restricted day both take klum;
                // otherwise they take yaancha and adAna, in that order.
                if (SSApp.getInstance().getCivilDate().isTodayRestricted()) {
                    row.setText(
                            String.format(
                                    SSApp.getInstance().getString(R.string.tikunLea),
                                    SSApp.getInstance().getString(R.string.klum),
                                    SSApp.getInstance().getString(R.string.klum)
                            )
                    );
                } else {
                    row.setText(String.format(
                            SSApp.getInstance().getString(R.string.tikunLea),
                            SSApp.getInstance().getString(R.string.yaancha),
                            SSApp.getInstance().getString(R.string.adAna)
                    ));
                }
            } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
                // The Chabad Leah text has a single slot, filled with klum on a restricted day and
                // with the Chabad closing passage otherwise.
                if (SSApp.getInstance().getCivilDate().isTodayRestricted()) {
                    row.setText(String.format(SSApp.getInstance().getString(R.string.tikunLeaChabad), SSApp.getInstance().getString(R.string.klum)));
                } else {
                    row.setText(String.format(SSApp.getInstance().getString(R.string.tikunLeaChabad), SSApp.getInstance().getString(R.string.tikunLeaSofChabad)));
                }
            } else {
                // Any other nusach uses the sefarad Leah text as it stands, with no formatting and
                // no change on restricted days.
                row.setText(SSApp.getInstance().getString(R.string.tikunLeaSefarad));
            }
            row.setExpandState(ExpandState.NONE);
            rows.add(row);
            menu.put(rows.size(), row.getTitle());
        }
        return rows;
    }

    @Override
    public LinkedHashMap<Integer, String> getMenu() {
        return menu;
    }
}
