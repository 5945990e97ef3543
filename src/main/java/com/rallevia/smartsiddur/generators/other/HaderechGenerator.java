/*
 * Builds a single tfilat haderech row into the cleared rows list and offers no menu. Chabad gets
 * its own template, and every other nusach gets the shared one. Either template is filled with the
 * "three times" instruction and the return text.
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

public class HaderechGenerator extends TfilaGenerator {
	public static final GeneratorCreator<HaderechGenerator>CREATOR = new GeneratorCreator<>(HaderechGenerator.class);

    // not time dependant!
    @Override
    public ArrayList<TfilaRow> generate() {
        rows.clear();
        TfilaRow tr = new TfilaRow();
        tr.setTitle(SSApp.getInstance().getString(R.string.haderech));
        String baruh = SSApp.getInstance().getString(R.string.tfilatHaderech);
        // The ternary picks only the template. Both choices receive the same two arguments in the
        // same order.
        tr.setText(String.format(
                SSApp.getInstance().getNusach().equals(SSApp.Nusach.CHABAD) ?
                        SSApp.getInstance().getString(R.string.tfilatHaderechChabad) : baruh,
                                SSApp.getInstance().getString(R.string.threeTimes),
                        SSApp.getInstance().getString(R.string.tfila_haderech_return)));
        tr.setExpandState(ExpandState.NONE);
        rows.add(tr);

        return rows;
    }

    /**
     * There is no section menu for this single row, so callers receive null.
     */
    @Override
    public LinkedHashMap<Integer, String> getMenu() {
        return null;
    }


}
