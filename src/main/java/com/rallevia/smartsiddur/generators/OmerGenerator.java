/*
 * Builds the rows for the nightly omer count, with the count and closing texts chosen by the app's
 * nusach and the current date. The base class supplies the rows list, the menu map and calendar,
 * and generate fills the first two from calendar. The title row is the only one added to the menu;
 * the count and closing rows are hidden, and Edot adds a collapsed menora row at the end.
 */
package com.rallevia.smartsiddur.generators;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.model.ExpandState;
import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.util.JewishDate;
import com.rallevia.smartsiddur.util.OmerTexts;
import com.rallevia.smartsiddur.util.SSApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class OmerGenerator extends TfilaGenerator {

    /**
     * Parcelable interface: make it possible to create an instance of this Generator from a
     * parcel.
     */
    public static final GeneratorCreator<OmerGenerator> CREATOR = new GeneratorCreator<>(OmerGenerator.class);

    public OmerGenerator() {
        super();
    }

    /**
     * The base constructor first loads all state from the app, then only calendar is replaced;
     * zmanim is not rebuilt from the given date, unlike setCalendar.
     */
    public OmerGenerator(JewishDate calendar) {
        super();
        this.calendar = calendar;
    }

    @Override
    public ArrayList<TfilaRow> generate() {
        // Clearing both collections first lets generate run again on the same instance without
        // duplicating rows or menu entries.
        rows.clear();
        menu.clear();

        TfilaRow title = new TfilaRow();
        title.setTitle(SSApp.getInstance().getString(R.string.omer_title));
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            title.setText(SSApp.getInstance().getString(R.string.sefira));
        }
        else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD)
        {
            title.setText(SSApp.getInstance().getString(R.string.sefiraSefarad));
        }
        else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD)
        {
            title.setText(SSApp.getInstance().getString(R.string.sefiraChabad));
        }
        else
            title.setText(SSApp.getInstance().getString(R.string.sefiraAshkenaz));
        title.setExpandState(ExpandState.NONE);
        rows.add(title);
        // The key is the list size after adding, so the title is keyed 1 because rows was just
        // cleared.
        menu.put(rows.size(), title.getTitle());

        String sefiraCount;
        // The count is looked up by calendar.getDecimalDate(); Sfarad, Chabad and any other nusach
        // besides Edot and Ashkenaz share the long LeOmer form.
        if(SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT))
            sefiraCount = "<b><font color=\"#009688\">"+new OmerTexts().omerCountLeOmerShort.get(calendar.getDecimalDate())+"</font></b><br>";
        else if(SSApp.getInstance().getNusach().equals(SSApp.Nusach.ASHKENAZ))
            sefiraCount = "<b><font color=\"#009688\">"+new OmerTexts().omerCountBeOmer.get(calendar.getDecimalDate())+"</font></b><br>";
        else
            sefiraCount = "<b><font color=\"#009688\">"+new OmerTexts().omerCountLeOmerLong.get(calendar.getDecimalDate())+"</font></b><br>";
        TfilaRow sefiraCountRow = new TfilaRow();
        sefiraCountRow.setTitle("sefiratHaomer");
        sefiraCountRow.setVisible(false);
        sefiraCountRow.setText(sefiraCount);
        sefiraCountRow.setExpandState(ExpandState.NONE);
        rows.add(sefiraCountRow);

        String text;
        // Outside Edot and Ashkenaz, the placeholder is filled with the sefira combination for the
        // same date key, so this row matches the day in the count row.
        if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT))
            text = String.format(SSApp.getInstance().getString(R.string.sefiraSof), SSApp.getInstance().getString(R.string.whisper));
        else if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.ASHKENAZ))
            text = SSApp.getInstance().getString(R.string.sefiraSofAshkenaz);
        else
            text = String.format(SSApp.getInstance().getString(R.string.sefiraSofSefarad), new OmerTexts().sefirahCombinations.get(calendar.getDecimalDate()));
        TfilaRow row = new TfilaRow();
        row.setTitle("sefiraSof");
        row.setVisible(false);
        row.setText(text);
        row.setExpandState(ExpandState.NONE);
        rows.add(row);

        // Edot alone gets this extra collapsed row, placed after the closing row.
        if(SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT))
        {
            TfilaRow menoraRow = new TfilaRow();
            menoraRow.setTitle(R.string.menora);
            menoraRow.setText(R.string.klum);
            menoraRow.setExpandState(ExpandState.COLLAPSED);
            rows.add(menoraRow);
        }

        // The inherited list itself is returned, so the caller holds the same list that the next
        // generate call clears.
        return rows;
    }

    @Override
    public LinkedHashMap<Integer, String> getMenu() {
        return menu;
    }

}
