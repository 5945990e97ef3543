/*
 * Builds the Lag BaOmer page from five fixed hymn rows that are the same for every nusach. Each
 * row is set by resource id with ExpandState.NONE. Every row gets a menu entry keyed by its
 * 1-based position, so the keys run from 1 to 5 in insertion order.
 */
package com.rallevia.smartsiddur.generators.other;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.generators.GeneratorCreator;
import com.rallevia.smartsiddur.generators.TfilaGenerator;
import com.rallevia.smartsiddur.model.ExpandState;
import com.rallevia.smartsiddur.model.TfilaRow;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class LagGenerator extends TfilaGenerator {
    public static final GeneratorCreator<LagGenerator> CREATOR =
            new GeneratorCreator<>(LagGenerator.class);

    @Override
    public ArrayList<TfilaRow> generate() {
        // Fresh collections are assigned instead of being cleared, so a list or map returned by an
        // earlier call is left unchanged by this one.
        rows = new ArrayList<>();
        menu = new LinkedHashMap<>();

        TfilaRow row = new TfilaRow();
        row.setTitle(R.string.barYohaiTitle);
        row.setText(R.string.barYohai);
        row.setExpandState(ExpandState.NONE);
        rows.add(row);
        // rows.size() is read after the add, so this first row gets key 1 and each later row gets
        // the next number.
        menu.put(rows.size(), row.getTitle());

        row = new TfilaRow();
        row.setTitle(R.string.koLechaiTitle);
        row.setText(R.string.koLechai);
        row.setExpandState(ExpandState.NONE);
        rows.add(row);
        menu.put(rows.size(), row.getTitle());

        row = new TfilaRow();
        row.setTitle(R.string.amarRabiAkivaTitle);
        row.setText(R.string.amarRabiAkiva);
        row.setExpandState(ExpandState.NONE);
        rows.add(row);
        menu.put(rows.size(), row.getTitle());

        row = new TfilaRow();
        row.setTitle(R.string.ashrenuBarYohaiTitle);
        row.setText(R.string.ashrenuBarYohai);
        row.setExpandState(ExpandState.NONE);
        rows.add(row);
        menu.put(rows.size(), row.getTitle());

        row = new TfilaRow();
        row.setTitle(R.string.maLachemTitle);
        row.setText(R.string.maLachem);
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
