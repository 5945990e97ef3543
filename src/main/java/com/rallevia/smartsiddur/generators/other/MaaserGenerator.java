/*
 * Builds a single-row page holding the tithe text, which is the same for every nusach.
 */
package com.rallevia.smartsiddur.generators.other;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.generators.GeneratorCreator;
import com.rallevia.smartsiddur.generators.TfilaGenerator;
import com.rallevia.smartsiddur.model.ExpandState;
import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.util.SSApp;

import java.util.ArrayList;

public class MaaserGenerator extends TfilaGenerator {
    public static final GeneratorCreator<MaaserGenerator> CREATOR =
            new GeneratorCreator<>(MaaserGenerator.class);

    @Override
    public ArrayList<TfilaRow> generate() {
        // Only rows is reset. getMenu is not overridden, so the menu comes from TfilaGenerator.
        rows.clear();

        TfilaRow row = new TfilaRow();
        row.setTitle(SSApp.getInstance().getString(R.string.maaser));
        row.setText(SSApp.getInstance().getString(R.string.maaserText));
        row.setExpandState(ExpandState.NONE);
        rows.add(row);

        return rows;
    }
}
