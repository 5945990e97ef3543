/*
 * Builds two hidden rows for the challah separation, an introduction and the blessing, into the
 * cleared rows list, and returns no menu. Strings come from the inherited resources field, and the
 * nusach only changes which wording fills the blessing template.
 */
package com.rallevia.smartsiddur.generators.other;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.generators.GeneratorCreator;
import com.rallevia.smartsiddur.generators.TfilaGenerator;
import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.util.SSApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class HalaGenerator extends TfilaGenerator {
    public static final GeneratorCreator<HalaGenerator> CREATOR = new GeneratorCreator<>(HalaGenerator.class);

    @Override
    public ArrayList<TfilaRow> generate() {
        rows.clear();

        // Hidden row with a literal title, whose template is formatted with the intro text.
        TfilaRow intro = TfilaRow.builder()
                .setText(resources.getString(R.string.halaIntro, resources.getString(R.string.halaIntroText)))
                .setVisible(false)
                .setTitle("hala intro")
                .build();
        rows.add(intro);

        TfilaRow blessing = TfilaRow.builder()
                .setText(resources.getString(R.string.halaBlessing,
                        SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT) ? resources.getString(R.string.halaEdot) : resources.getString(R.string.halaSfarad)))
                .setVisible(false)
                .setTitle(R.string.halaTitle)
                .build();
        rows.add(blessing);

        return rows;
    }

    @Override
    public LinkedHashMap<Integer, String> getMenu() {
        return null;
    }
}
