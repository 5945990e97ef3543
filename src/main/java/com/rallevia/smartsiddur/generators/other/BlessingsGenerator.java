/*
 * Builds six fixed blessing rows and, for each one, records a menu entry mapping its 1-based
 * position to its title. Both the row list and the menu map are inherited fields and are cleared
 * at the start of every generate() call. Because of that, getMenu() reflects the most recent
 * generate(). The nusach affects only the hagefen/hagafen wording and which olamim template is
 * used.
 */
package com.rallevia.smartsiddur.generators.other;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.generators.GeneratorCreator;
import com.rallevia.smartsiddur.generators.TfilaGenerator;
import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.util.SSApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class BlessingsGenerator extends TfilaGenerator {
    public static final GeneratorCreator<BlessingsGenerator> CREATOR = new GeneratorCreator<>(BlessingsGenerator.class);

    @Override
    public ArrayList<TfilaRow> generate() {

        rows.clear();
        menu.clear();

        // Only Edot gets the hagefen spelling; every other nusach gets hagafen. The chosen word
        // becomes the last format argument.
        String hagefan = SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT) ? SSApp.getInstance().getString(R.string.hagefen) : SSApp.getInstance().getString(R.string.hagafen);

        TfilaRow row = new TfilaRow();
        row.setTitle(R.string.food_blessing_title);
        row.setText(String.format(SSApp.getInstance().getString(R.string.food_blessings),
                SSApp.getInstance().getString(R.string.netilaBlessTitle),
                SSApp.getInstance().getString(R.string.breadBlessTitle),
                SSApp.getInstance().getString(R.string.mezonotBlessTitle),
                SSApp.getInstance().getString(R.string.gefenBlessTitle),
                SSApp.getInstance().getString(R.string.etsBlessTitle),
                SSApp.getInstance().getString(R.string.adamaBlessTitle),
                SSApp.getInstance().getString(R.string.shehakolBlessTitle),
                hagefan));
        rows.add(row);
        // The key is the list size after the add, so keys start at 1. The third row, for example,
        // is stored under 3.
        menu.put(rows.size(), row.getTitle());

        TfilaRow rowOlamimBless = new TfilaRow();
        rowOlamimBless.setTitle(R.string.olamimBlessTitle);
        // Edot gets olamimBless and Chabad its own template. Every other nusach, Ashkenaz
        // included, gets the Sefarad template.
        String baruh = SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT) ? SSApp.getInstance().getString(R.string.olamimBless) :
                (SSApp.getInstance().getNusach().equals(SSApp.Nusach.CHABAD) ? SSApp.getInstance().getString(R.string.olamimBlessChabad) : SSApp.getInstance().getString(R.string.olamimBlessSefarad));
        rowOlamimBless.setText(String.format(baruh, SSApp.getInstance().getString(R.string.olamimBlessDesc)));
        rows.add(rowOlamimBless);
        menu.put(rows.size(), rowOlamimBless.getTitle());

        TfilaRow seasonsBlessing = new TfilaRow();
        seasonsBlessing.setTitle(R.string.shehehiyanuBlessTitle);
        seasonsBlessing.setText(R.string.shehehiyanuBless);
        rows.add(seasonsBlessing);
        menu.put(rows.size(), seasonsBlessing.getTitle());

        TfilaRow rowPleasantSmelling = new TfilaRow();
        rowPleasantSmelling.setTitle(R.string.smell_blessing_title);
        rowPleasantSmelling.setText(String.format(SSApp.getInstance().getString(R.string.smell_blessings),
                SSApp.getInstance().getString(R.string.atseiTitle),
                SSApp.getInstance().getString(R.string.isbeiTitle),
                SSApp.getInstance().getString(R.string.perotSmellTitle),
                SSApp.getInstance().getString(R.string.mineiTitle)));
        rows.add(rowPleasantSmelling);
        menu.put(rows.size(), rowPleasantSmelling.getTitle());

        TfilaRow rowMitsvaBlessings = new TfilaRow();
        rowMitsvaBlessings.setTitle(R.string.mitsvaBlessingTitle);
        // This getString overload formats the mitzva template with the four section titles.
        rowMitsvaBlessings.setText(SSApp.getInstance().getString(R.string.mitsvaBlessings,
                SSApp.getInstance().getString(R.string.mezuzaTitle),
                SSApp.getInstance().getString(R.string.maakeTitle),
                SSApp.getInstance().getString(R.string.tvilatKelimTitle),
                SSApp.getInstance().getString(R.string.tvilatKliTitle)));
        rows.add(rowMitsvaBlessings);
        menu.put(rows.size(), rowMitsvaBlessings.getTitle());

        TfilaRow various = new TfilaRow();
        various.setTitle(R.string.eventsBlessingTitle);
        various.setText(String.format(SSApp.getInstance().getString(R.string.eventsBlessings),
                SSApp.getInstance().getString(R.string.maaseBereshitTitle),
                SSApp.getInstance().getString(R.string.gvuratoTitle),
                SSApp.getInstance().getString(R.string.rainbowBlessTitle)));
        rows.add(various);
        menu.put(rows.size(), various.getTitle());

        return rows;
    }

    /**
     * Returns the live map filled by the last generate() call, so it should be read after
     * generate() has run.
     */
    @Override
    public LinkedHashMap<Integer, String> getMenu() {
        return menu;
    }


}
