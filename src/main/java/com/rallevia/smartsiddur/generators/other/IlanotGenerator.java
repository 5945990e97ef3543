/*
 * Builds the one-row page for the blessing on trees, using the EDOT text for EDOT and the sefarad
 * one for every other nusach.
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

public class IlanotGenerator extends TfilaGenerator {
    public static final GeneratorCreator<IlanotGenerator> CREATOR =
            new GeneratorCreator<>(IlanotGenerator.class);

    @Override
    public ArrayList<TfilaRow> generate() {
        // Only rows is reset here, and no menu entries are made.
        rows.clear();
        TfilaRow row = new TfilaRow();
        row.setTitle(SSApp.getInstance().getString(R.string.ilanot_title));
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            row.setText(SSApp.getInstance().getString(R.string.ilanot));
        } else {
            row.setText(SSApp.getInstance().getString(R.string.ilanotSefarad));
        }
        row.setExpandState(ExpandState.NONE);
        rows.add(row);

        return rows;
    }

    @Override
    public LinkedHashMap<Integer, String> getMenu() {
        // A caller reading the menu gets null, not an empty map.
        return null;
    }
}
