/*
 * Builds the Kiddush or Birkat Levana page for the current nusach. Shared label strings are loaded
 * once and passed as format arguments into the main text, whose argument list differs by nusach.
 * Chabad and Sfarad then get an Aleinu row, while EDOT gets a Kaddish derabanan section and a
 * hidden closing row. No menu entries are made directly here, and getMenu returns null.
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

public class LevanaGenerator extends TfilaGenerator {
    public static final GeneratorCreator<LevanaGenerator> CREATOR =
            new GeneratorCreator<>(LevanaGenerator.class);

    @Override
    public ArrayList<TfilaRow> generate() {
        // These five labels are formatted into several of the texts below, so they are fetched
        // once, before the switch.
        String lookForMoon, threeTimes, jogAndSay, shalomAleichem,
                aleichemShalom;

        rows.clear();

        //Birchat/kidush levana.
        TfilaRow row = new TfilaRow();
        // EDOT uses the Birkat title, and every other nusach gets the Kiddush title.
        row.setTitle(SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT) ?
                R.string.levana_birkat : R.string.levana_kidush);
        lookForMoon = SSApp.getInstance().getString(R.string.look_for_moon);
        threeTimes = SSApp.getInstance().getString(R.string.threeTimes);
        jogAndSay = SSApp.getInstance().getString(R.string.jog_and_say);
        shalomAleichem = SSApp.getInstance().getString(R.string.shalom_aleichem);
        aleichemShalom = SSApp.getInstance().getString(R.string.aleichem_shalom);

        // The Chabad and EDOT texts take two arguments, look-for-moon then three-times. Sfarad and
        // Ashkenaz take four, starting with three-times. The argument order must match the
        // placeholders of each resource.
        switch (SSApp.getInstance().getNusach()) {
            case CHABAD:
                row.setText(SSApp.getInstance().getString(R.string.levanaChabad, lookForMoon, threeTimes));
                break;
            case EDOT:
                row.setText(SSApp.getInstance().getString(R.string.levana, lookForMoon, threeTimes));
                break;
            case SFARAD:
                row.setText(SSApp.getInstance().getString(R.string.levanaSefarad, threeTimes, jogAndSay, shalomAleichem, aleichemShalom));
                break;
            case ASHKENAZ:
                row.setText(SSApp.getInstance().getString(R.string.levanaAshkenaz, threeTimes, jogAndSay, shalomAleichem, aleichemShalom));
                break;
        }
        row.setExpandState(ExpandState.NONE);
        rows.add(row);

        // Only Chabad and Sfarad get Aleinu, so Ashkenaz and EDOT end without it.
        if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.CHABAD) ||
                SSApp.getInstance().getNusach().equals(SSApp.Nusach.SFARAD)) {
            row = new TfilaRow();
            row.setTitle(R.string.aleinuTitle);
            if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.CHABAD)) {
                row.setText(R.string.aleinuChabad);
            } else {
                row.setText(R.string.aleinuSefarad);
            }
            row.setExpandState(ExpandState.NONE);
            rows.add(row);
        }
        if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT)) {
            // The Kaddish generator receives this page's rows and menu, and its return value is
            // ignored, so anything it adds reaches the page through those shared collections. The
            // menu is not cleared beforehand in this method.
            KadishGenerator generator = new KadishGenerator(SSApp.KadishType.DERABANAN,
                    ExpandState.EXPAND, rows, menu);

            generator.generate();

            row = new TfilaRow();
            // The closing row comes after the Kaddish, uses a fixed title string rather than a
            // resource, and is marked not visible. Its text reuses the shalom aleichem greeting
            // pair.
            row.setTitle("levanaEnd");
            row.setVisible(false);
            row.setText(SSApp.getInstance().getString(R.string.levanaEnd, shalomAleichem, aleichemShalom));
            row.setExpandState(ExpandState.NONE);
            rows.add(row);
        }

        return rows;
    }

    @Override
    public LinkedHashMap<Integer, String> getMenu() {
        return null;
    }
}
