/*
 * Builds the Kinot reading as TfilaRow entries plus a menu map from 1-based row position to title.
 * The layout depends on the nusach. EDOT gets a fixed sequence of named pieces interleaved with
 * hidden rows. Every other nusach gets Eicha, then forty numbered kinot, then a hidden closing
 * row. generate() clears rows and menu first, so each call rebuilds both from scratch, and
 * getMenu() returns the map it filled.
 */
package com.rallevia.smartsiddur.generators;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.model.ExpandState;
import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.util.SSApp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class KinotGenerator extends TfilaGenerator {
    public static final GeneratorCreator<KinotGenerator> CREATOR = new GeneratorCreator<>(KinotGenerator.class);

    @Override
    public ArrayList<TfilaRow> generate() {
        rows.clear();
        menu.clear();

        // The lemiEvke row has no menu entry and takes position 1. This pushes eicha to key 2
        // under EDOT instead of key 1.
        if(SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            TfilaRow line = TfilaRow.builder()
                    .setTitle(R.string.lemiEvke_title)
                    .setText(R.string.lemiEvke)
                    .build();
            rows.add(line);
        }

        TfilaRow eicha = new TfilaRow();
        eicha.setTitle(SSApp.getInstance().getString(R.string.eicha_title));
        eicha.setText(SSApp.getInstance().getString(R.string.eicha));
        eicha.setExpandState(ExpandState.NONE);
        rows.add(eicha);
        menu.put(rows.size(), eicha.getTitle());


        if(SSApp.getInstance().getNusach() != SSApp.Nusach.EDOT) {
            // i runs from 1 to 40, giving forty rows. With eicha at position 1, kina i sits at
            // position i+1, so its menu keys run from 2 to 41.
            for (int i = 1; i < 41; i++) {
                TfilaRow kina = new TfilaRow();
                // each kina text is looked up by its numbered resource name
                Field id = null;
                try {
                    id = R.string.class.getField("kinotSefarad" + i);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
                com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter converter =
                        new com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter();
                // The title comes from converter.formatHebrewNumber(i + 5), so the first kina uses
                // 6 and the last uses 45.
                kina.setTitle(converter.formatHebrewNumber(i + 5));
                try {
                    // For a static field, Field.getInt ignores its object argument. It yields the
                    // int resource id of kinotSefarad i, which setText receives as an id.
                    kina.setText(id.getInt(id));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                kina.setExpandState(ExpandState.NONE);
                rows.add(kina);
                menu.put(rows.size(), kina.getTitle());
            }
            // Hidden row at position 42, with no menu entry.
            TfilaRow nechama = TfilaRow.builder()
                    .setTitle("nechama")
                    .setVisible(false)
                    .setText(R.string.nechamaBokerAshkenaz)
                    .build();
            rows.add(nechama);
        }
        else {
            // Only the titled rows get menu entries, but the hidden kinot2 to kinot5 rows still
            // take positions. With lemiEvke at 1 and eicha at 2, the keys are 3, 4, 6, 8, 9, 11,
            // 13 and 14, and the Kadish comes last at 14.
            TfilaRow adinaSap = TfilaRow.builder()
                    .setTitle(R.string.kinot_title)
                    .setText(R.string.kinotBokerEdot1)
                    .build();
            rows.add(adinaSap);
            menu.put(rows.size(), adinaSap.getTitle());
            TfilaRow elyAdinaSap = TfilaRow.builder()
                    .setTitle(R.string.kinotEliAdinaTitle)
                    .setText(R.string.kinotEliAdina)
                    .build();
            rows.add(elyAdinaSap);
            menu.put(rows.size(), elyAdinaSap.getTitle());
            TfilaRow tachnunBokerEdot = TfilaRow.builder()
                    .setTitle("kinot2")
                    .setVisible(false)
                    .setText(R.string.kinotBokerEdot2)
                    .build();
            rows.add(tachnunBokerEdot);
            TfilaRow sapBaarachDodi = TfilaRow.builder()
                    .setTitle(R.string.kinotBarahDodiTitle)
                    .setText(R.string.kinotBarahDodi)
                    .build();
            rows.add(sapBaarachDodi);
            menu.put(rows.size(), sapBaarachDodi.getTitle());
            TfilaRow selichotBokerEdot = TfilaRow.builder()
                    .setTitle("kinot3")
                    .setVisible(false)
                    .setText(R.string.kinotBokerEdot3)
                    .build();
            rows.add(selichotBokerEdot);
            TfilaRow sapManShtanTitle = TfilaRow.builder()
                    .setTitle(R.string.kinotMaNishtanaTitle)
                    .setText(R.string.kinotMaNishtana)
                    .build();
            rows.add(sapManShtanTitle);
            menu.put(rows.size(), sapManShtanTitle.getTitle());
            TfilaRow galOyevTitle = TfilaRow.builder()
                    .setTitle(R.string.kinotBetsetiTitle)
                    .setText(R.string.kinotBetseti)
                    .build();
            rows.add(galOyevTitle);
            menu.put(rows.size(), galOyevTitle.getTitle());
            TfilaRow selichotBokerEdot4 = TfilaRow.builder()
                    .setTitle("kinot4")
                    .setVisible(false)
                    .setText(R.string.kinotBokerEdot4)
                    .build();
            rows.add(selichotBokerEdot4);
            TfilaRow eliEzkera = TfilaRow.builder()
                    .setTitle(R.string.kinotEleEzkeraTitle)
                    .setText(R.string.kinotEleEzkera)
                    .build();
            rows.add(eliEzkera);
            menu.put(rows.size(), eliEzkera.getTitle());
            TfilaRow  selichotBokerEdot5 = TfilaRow.builder()
                    .setTitle("kinot5")
                    .setVisible(false)
                    .setText(R.string.kinotBokerEdot5)
                    .build();
            rows.add(selichotBokerEdot5);
            TfilaRow nechamaBoker = TfilaRow.builder()
                    .setTitle(R.string.nechama_title)
                    .setText(R.string.nechamaBoker)
                    .build();
            rows.add(nechamaBoker);
            menu.put(rows.size(), nechamaBoker.getTitle());
            TfilaRow kadishTotshbo = TfilaRow.builder()
                    .setTitle(R.string.kadishTitle)
                    .setText(R.string.kadishTishBov)
                    .build();
            rows.add(kadishTotshbo);
            menu.put(rows.size(), kadishTotshbo.getTitle());
        }
        return rows;
    }

    /**
     * Returns the live map, which generate() clears and refills on each call.
     */
    @Override
    public LinkedHashMap<Integer, String> getMenu() {
        return menu;
    }
}
