/*
 * Appends one kaddish row of the requested kind to a list owned by the caller and returns that
 * same list. The row text is chosen in two steps. First, the nusach picks a format template for
 * the kind. Then the Aseret Yemei Teshuva flag from the Jewish date, together with the nusach
 * again, decides which phrases fill the template's placeholders. The title comes from an SSApp
 * string resource, and the expand state is the one given to the constructor. The list is shared,
 * not replaced, so each generate() call adds one more row to it.
 */
package com.rallevia.smartsiddur.generators;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.model.ExpandState;
import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.util.SSApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A RowGenerator that produces a single kaddish row rather than a whole prayer; it carries no menu
 * of its own.
 */
public class KadishGenerator implements RowGenerator {

    /**
     * Selects which of the four switch branches in generate() runs.
     */
    private SSApp.KadishType kadishType;
    /**
     * The caller's list; generate() appends to it and never clears it.
     */
    private ArrayList<TfilaRow> rows;
    private LinkedHashMap<Integer, String> menu;
    /**
     * Applied unchanged to the row that is built, so the caller decides whether it shows expanded.
     */
    private ExpandState rowExpansion;


    /**
     * Stores the caller's list and map as they are, so generate() writes into the caller's list.
     * The menu map is kept but never read here.
     */
    public KadishGenerator(SSApp.KadishType kadishType, ExpandState rowExpansion, ArrayList<TfilaRow> rows, LinkedHashMap<Integer, String> menu) {
        this.rowExpansion = rowExpansion;
        this.kadishType = kadishType;
        this.menu = menu;
        this.rows = rows;
    }

    @Override
    public ArrayList<TfilaRow> generate() {
        // Each handled case overwrites this. A kind outside the four cases adds nothing, and the
        // list comes back unchanged.
        String content = "";
        switch (kadishType) {
            case YEHE:
                TfilaRow yeheRow = new TfilaRow();
                yeheRow.setTitle(SSApp.getInstance().getString(R.string.kadishTitle));
                // Edot, Chabad and Sfarad each have their own template. Every other nusach,
                // Ashkenaz included, falls through to the Ashkenaz template.
                if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT)
                    content = SSApp.getInstance().getString(R.string.kadishYehe);
                else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD)
                    content = SSApp.getInstance().getString(R.string.kadishYeheChabad);
                else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD)
                    content = SSApp.getInstance().getString(R.string.kadishYeheSefarad);
                else
                    content = SSApp.getInstance().getString(R.string.kadishYeheAshkenaz);
                // During Aseret Yemei Teshuva, Sfarad gets lelaAseretSefarad plus hashalom,
                // Ashkenaz gets lelaAseretAshkenaz plus hashalom, and any other nusach gets only
                // hashalom. Outside that period, Ashkenaz and Sfarad both get lelaSefarad plus
                // shalom, and the rest get only shalom. For example, Sfarad on an ordinary day
                // formats its template with lelaSefarad first and shalom second.
                yeheRow.setText(SSApp.getInstance().getJewishDate().isAseresYemeiTeshuva() ? ((SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) ? String.format(content, SSApp.getInstance().getString(R.string.lelaAseretSefarad), SSApp.getInstance().getString(R.string.hashalom)) :
                        (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) ? String.format(content, SSApp.getInstance().getString(R.string.lelaAseretAshkenaz), SSApp.getInstance().getString(R.string.hashalom)) : String.format(content, SSApp.getInstance().getString(R.string.hashalom))) :
                        ((SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) || (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD)) ? String.format(content, SSApp.getInstance().getString(R.string.lelaSefarad), SSApp.getInstance().getString(R.string.shalom)) : String.format(content, SSApp.getInstance().getString(R.string.shalom)));
                // The same ExpandState value is shared by whichever row is built.
                yeheRow.setExpandState(rowExpansion);
                // Appending here, rather than returning a fresh list, is what makes the row appear
                // in the caller's list.
                rows.add(yeheRow);
                break;
            case DERABANAN:
                TfilaRow derabananRow = new TfilaRow();
                derabananRow.setTitle(SSApp.getInstance().getString(R.string.kadishDerTitle));
                if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT)
                    content = SSApp.getInstance().getString(R.string.kadishDer);
                else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD)
                    content = SSApp.getInstance().getString(R.string.kadishDerChabad);
                else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD)
                    content = SSApp.getInstance().getString(R.string.kadishDerSefarad);
                else
                    content = SSApp.getInstance().getString(R.string.kadishDerAshkenaz);
                // Same phrase choice as the Yehe case, applied to the derabanan template.
                derabananRow.setText(SSApp.getInstance().getJewishDate().isAseresYemeiTeshuva() ? ((SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) ? String.format(content, SSApp.getInstance().getString(R.string.lelaAseretSefarad), SSApp.getInstance().getString(R.string.hashalom)) :
                        (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) ? String.format(content, SSApp.getInstance().getString(R.string.lelaAseretAshkenaz), SSApp.getInstance().getString(R.string.hashalom)) : String.format(content, SSApp.getInstance().getString(R.string.hashalom))) :
                        ((SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) || (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD)) ? String.format(content, SSApp.getInstance().getString(R.string.lelaSefarad), SSApp.getInstance().getString(R.string.shalom)) : String.format(content, SSApp.getInstance().getString(R.string.shalom)));
                derabananRow.setExpandState(rowExpansion);
                rows.add(derabananRow);
                break;
            case HATZI:
                TfilaRow hatziRow = new TfilaRow();
                // Half kaddish reuses the plain kaddish title, so it looks the same as the Yehe
                // row in a list.
                hatziRow.setTitle(SSApp.getInstance().getString(R.string.kadishTitle));
                if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT)
                    content = SSApp.getInstance().getString(R.string.kadishHazi);
                else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD)
                    content = SSApp.getInstance().getString(R.string.kadishHaziChabad);
                else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD)
                    content = SSApp.getInstance().getString(R.string.kadishHaziSefarad);
                else
                    content = SSApp.getInstance().getString(R.string.kadishHaziAshkenaz);
                // Same phrase choice as the Yehe case, applied to the half-kaddish template.
                hatziRow.setText(SSApp.getInstance().getJewishDate().isAseresYemeiTeshuva() ? ((SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) ? String.format(content, SSApp.getInstance().getString(R.string.lelaAseretSefarad), SSApp.getInstance().getString(R.string.hashalom)) :
                        (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) ? String.format(content, SSApp.getInstance().getString(R.string.lelaAseretAshkenaz), SSApp.getInstance().getString(R.string.hashalom)) : String.format(content, SSApp.getInstance().getString(R.string.hashalom))) :
                        ((SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) || (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD)) ? String.format(content, SSApp.getInstance().getString(R.string.lelaSefarad), SSApp.getInstance().getString(R.string.shalom)) : String.format(content, SSApp.getInstance().getString(R.string.shalom)));
                hatziRow.setExpandState(rowExpansion);
                rows.add(hatziRow);
                break;
            case TITKABAL:
                TfilaRow titkabalRow = new TfilaRow();
                titkabalRow.setTitle(SSApp.getInstance().getString(R.string.kadishTitkTitle));
                if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT)
                    content = SSApp.getInstance().getString(R.string.kadishTitk);
                else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD)
                    content = SSApp.getInstance().getString(R.string.kadishTitkChabad);
                else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD)
                    content = SSApp.getInstance().getString(R.string.kadishTitkSefarad);
                else
                    content = SSApp.getInstance().getString(R.string.kadishTitkAshkenaz);
                // Same phrase choice as the Yehe case, applied to the titkabal template.
                titkabalRow.setText(SSApp.getInstance().getJewishDate().isAseresYemeiTeshuva() ? ((SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) ? String.format(content, SSApp.getInstance().getString(R.string.lelaAseretSefarad), SSApp.getInstance().getString(R.string.hashalom)) :
                        (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) ? String.format(content, SSApp.getInstance().getString(R.string.lelaAseretAshkenaz), SSApp.getInstance().getString(R.string.hashalom)) : String.format(content, SSApp.getInstance().getString(R.string.hashalom))) :
                        ((SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) || (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD)) ? String.format(content, SSApp.getInstance().getString(R.string.lelaSefarad), SSApp.getInstance().getString(R.string.shalom)) : String.format(content, SSApp.getInstance().getString(R.string.shalom)));
                titkabalRow.setExpandState(rowExpansion);
                rows.add(titkabalRow);
                break;
        }
        // The caller's own list is returned, now holding any earlier rows plus at most one new
        // row.
        return rows;
    }
}
