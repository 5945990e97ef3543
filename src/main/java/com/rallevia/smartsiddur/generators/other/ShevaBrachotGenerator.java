/*
 * Builds a one-row page with the seven wedding blessings, using the EDOT text for EDOT and the
 * sefarad one for every other nusach. The expand state given at construction is applied to that
 * row, so the caller decides how the row opens.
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

public class ShevaBrachotGenerator extends TfilaGenerator {
    public static final GeneratorCreator<ShevaBrachotGenerator> CREATOR =
            new GeneratorCreator<>(ShevaBrachotGenerator.class);

    /**
     * Set once by a constructor and read on each generate call.
     */
    private ExpandState displayMode;

    /**
     * The given mode is applied to the row unchanged.
     */
    public ShevaBrachotGenerator() {
        this(ExpandState.NONE);
    }

    /**
     * The mode is stored as given, null included.
     */
    public ShevaBrachotGenerator(ExpandState displayMode) {
        this.displayMode = displayMode;
    }

    @Override
    public ArrayList<TfilaRow> generate() {
        rows.clear();

        TfilaRow row = new TfilaRow();
        row.setTitle(SSApp.getInstance().getString(R.string.sheva_brachot));
        row.setText(SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT ?
                SSApp.getInstance().getString(R.string.shevaBerachot) :
                SSApp.getInstance().getString(R.string.shevaBrachotSfarad));
        row.setExpandState(displayMode);
        rows.add(row);

        return rows;
    }

    @Override
    public LinkedHashMap<Integer, String> getMenu() {
        // No menu is built, so null is returned in place of a map.
        return null;
    }
}
