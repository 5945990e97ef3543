/*
 * Builds the bedtime shema rows for the active nusach into the inherited rows list, which is
 * cleared first. Edot gets the longest sequence and the only time-dependent choices. The hamapil
 * wording depends on where now falls relative to sunset and the computed midnight. Viduy is left
 * out on restricted days and their eves, and before midnight when today or tomorrow is restricted.
 * The last row repeats the weekday's ana line three times. Chabad gets a fixed sequence in which
 * only viduy is conditional, Ashkenaz gets a shema row plus a hidden Adon Olam, Sfarad gets a
 * single row, and any other nusach gets no rows. There is no section menu.
 */
package com.rallevia.smartsiddur.generators.other;

import android.util.SparseIntArray;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.generators.GeneratorCreator;
import com.rallevia.smartsiddur.generators.TfilaGenerator;
import com.rallevia.smartsiddur.model.ExpandState;
import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.util.SSApp;
import com.rallevia.smartsiddur.util.UiUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.joda.time.DateTime;

public class AlMitaGenerator extends TfilaGenerator {
    /**
     * Maps the Jewish day of week, keys 1 through 7, to the string resource of that day's ana
     * line. The lookups in generate() depend on getDayOfWeek staying in that range.
     */
    SparseIntArray anaResIds = new SparseIntArray();
    public static final GeneratorCreator<AlMitaGenerator> CREATOR = new GeneratorCreator<>(AlMitaGenerator.class);

    /**
     * The field initializer has already created the map, so the body only fills its seven entries.
     */
    public AlMitaGenerator() {
        super();
        anaResIds.put(1, R.string.ana1);
        anaResIds.put(2, R.string.ana2);
        anaResIds.put(3, R.string.ana3);
        anaResIds.put(4, R.string.ana4);
        anaResIds.put(5, R.string.ana5);
        anaResIds.put(6, R.string.ana6);
        anaResIds.put(7, R.string.ana7);

    }

    @Override
    public ArrayList<TfilaRow> generate() {
        // Clearing first keeps repeated generate() calls from stacking the same rows.
        rows.clear();
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            TfilaRow ihudRow = new TfilaRow();
            ihudRow.setTitle(SSApp.getInstance().getString(R.string.ihudTitle));
            ihudRow.setText(SSApp.getInstance().getString(R.string.ihudAlHamita));
            ihudRow.setExpandState(ExpandState.COLLAPSED);
            rows.add(ihudRow);

            // A hidden row with a literal title, text given by resource id, and no expand control.
            TfilaRow ribonRow = new TfilaRow();
            ribonRow.setTitle("ribon al mita");
            ribonRow.setVisible(false);
            ribonRow.setExpandState(ExpandState.NONE);
            ribonRow.setText(R.string.ribonAlMita);
            rows.add(ribonRow);

            // Chatzos from the active location's calendar plus twelve hours gives tonight's
            // midnight. Sunset is taken from the same calendar.
            DateTime midnight = UiUtils.toAppDateTime(SSApp.getInstance().getActiveLocation().getCalendar().getChatzos()).plusHours(12);
            DateTime sunset = UiUtils.toAppDateTime(SSApp.getInstance().getActiveLocation().getCalendar().getSunset());

            TfilaRow hamapil = new TfilaRow();
            hamapil.setTitle(SSApp.getInstance().getString(R.string.hamapilTitle));
            // After sunset, hamapil is used until midnight and the after-hatzot wording after it.
            // For example, with sunset at 19:30 and midnight at 00:40, a time of 22:00 gives
            // hamapil.
            if (sunset.isBeforeNow()) {
            	if(midnight.isAfterNow()) {
            		hamapil.setText(SSApp.getInstance().getString(R.string.hamapil));
            	} else {
            		hamapil.setText(SSApp.getInstance().getString(R.string.hamapilAfterHatzot));
            	}
            } else {
            	// still before this evening, so the relevant midnight is last night's
            	midnight = midnight.minusDays(1);
            	// Before sunset, the midnight shifted back by a day is also used later in the viduy
            	// test.
            	if(midnight.isAfterNow()) {
            		hamapil.setText(SSApp.getInstance().getString(R.string.hamapil));
            	} else {
            		hamapil.setText(SSApp.getInstance().getString(R.string.hamapilAfterHatzot));
            	}
            }
            hamapil.setExpandState(ExpandState.NONE);
            rows.add(hamapil);

            TfilaRow hashkivenuRow = new TfilaRow();
            hashkivenuRow.setTitle(SSApp.getInstance().getString(R.string.hashkivenuTitle));
            hashkivenuRow.setText(SSApp.getInstance().getString(R.string.hashkivenu));
            hashkivenuRow.setExpandState(ExpandState.COLLAPSED);
            rows.add(hashkivenuRow);

            TfilaRow shmaRow = new TfilaRow();
            shmaRow.setTitle(SSApp.getInstance().getString(R.string.shmaTitle));
            // The shema template takes the whisper and repeat instructions as its two arguments.
            shmaRow.setText(String.format(SSApp.getInstance().getString(R.string.shmaAlMita), SSApp.getInstance().getString(R.string.whisper), SSApp.getInstance().getString(R.string.repeat)));
            shmaRow.setExpandState(ExpandState.NONE);
            rows.add(shmaRow);

            TfilaRow yalezuRow = new TfilaRow();
            yalezuRow.setTitle(SSApp.getInstance().getString(R.string.yalezuTitle));
            // The yalezu template takes the "three times" instruction as its argument.
            yalezuRow.setText(String.format(SSApp.getInstance().getString(R.string.yalezu), SSApp.getInstance().getString(R.string.threeTimes)));
            yalezuRow.setExpandState(ExpandState.NONE);
            rows.add(yalezuRow);

            boolean exemptDay = false;
            
            // Marks the day exempt when either today or tomorrow is restricted by the civil date.
            if (SSApp.getInstance().getCivilDate().isNextDayRestricted() || SSApp.getInstance().getCivilDate().isTodayRestricted()) {
            	exemptDay = true;
            }

            // on exempt days viduy is left out before midnight
            if (!SSApp.getInstance().getCivilDate().isRestrictedOrEve() && !(exemptDay && midnight.isAfterNow())) {
                TfilaRow viduAlHamita = new TfilaRow();
                viduAlHamita.setTitle(SSApp.getInstance().getString(R.string.viduyTitle));
                viduAlHamita.setText(SSApp.getInstance().getString(R.string.viduyAlMita));
                viduAlHamita.setExpandState(ExpandState.NONE);
                rows.add(viduAlHamita);
            }
            TfilaRow anaRow = new TfilaRow();
            anaRow.setTitle(SSApp.getInstance().getString(R.string.anaTitle));
            anaRow.setText(SSApp.getInstance().getString(R.string.ana));
            anaRow.setExpandState(ExpandState.NONE);
            rows.add(anaRow);

            TfilaRow anaRepeatRow = new TfilaRow();
            anaRepeatRow.setTitle(SSApp.getInstance().getString(R.string.anaRepeat));
            // The ana line for the day of the week is repeated three times, each followed by a
            // break tag.
            String anaRepeat = SSApp.getInstance().getString(anaResIds.get(SSApp.getInstance().getJewishDate().getDayOfWeek()))+"<br>";
            anaRepeat += SSApp.getInstance().getString(anaResIds.get(SSApp.getInstance().getJewishDate().getDayOfWeek()))+"<br>";
            anaRepeat += SSApp.getInstance().getString(anaResIds.get(SSApp.getInstance().getJewishDate().getDayOfWeek()))+"<br>";
            // The closing text has no trailing break and is formatted with the whisper
            // instruction.
            anaRepeat += String.format(SSApp.getInstance().getString(R.string.alHamitaSof), SSApp.getInstance().getString(R.string.whisper));
            anaRepeatRow.setText(anaRepeat);
            anaRepeatRow.setExpandState(ExpandState.NONE);
            rows.add(anaRepeatRow);

        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
            // Chabad uses its own opening text and leaves out hamapil and the time tests.
            TfilaRow alMita = new TfilaRow();
            alMita.setTitle(SSApp.getInstance().getString(R.string.al_mita));
            alMita.setText(SSApp.getInstance().getString(R.string.beforeAlHamitaChabad));
            alMita.setExpandState(ExpandState.NONE);
            rows.add(alMita);

            TfilaRow shmaRow = new TfilaRow();
            shmaRow.setTitle(SSApp.getInstance().getString(R.string.shmaTitle));
            shmaRow.setText(String.format(SSApp.getInstance().getString(R.string.shmaAlMita), SSApp.getInstance().getString(R.string.whisper), SSApp.getInstance().getString(R.string.repeat)));
            shmaRow.setExpandState(ExpandState.NONE);
            rows.add(shmaRow);

            TfilaRow yalezuRow = new TfilaRow();
            yalezuRow.setTitle(SSApp.getInstance().getString(R.string.yalezuTitle));
            yalezuRow.setText(SSApp.getInstance().getString(R.string.afterShmaChabad));
            yalezuRow.setExpandState(ExpandState.NONE);
            rows.add(yalezuRow);

            // Unlike the Edot branch, only the restricted-or-eve test applies here; there is no
            // midnight check.
            if (!SSApp.getInstance().getCivilDate().isRestrictedOrEve()) {
                TfilaRow viduAlHamita = new TfilaRow();
                viduAlHamita.setTitle(SSApp.getInstance().getString(R.string.viduyTitle));
                viduAlHamita.setText(SSApp.getInstance().getString(R.string.ViduyAlHamitaChabad));
                viduAlHamita.setExpandState(ExpandState.NONE);
                rows.add(viduAlHamita);
            }

            // The ana text and the whispered baruch shem line are joined by a break tag into one
            // row.
            String str = SSApp.getInstance().getString(R.string.ana);
            str += "<br>";
            str += String.format(SSApp.getInstance().getString(R.string.baruchShem), SSApp.getInstance().getString(R.string.whisper));
            TfilaRow anaRow = new TfilaRow();
            anaRow.setTitle(SSApp.getInstance().getString(R.string.anaTitle));
            anaRow.setText(str);
            anaRow.setExpandState(ExpandState.NONE);
            rows.add(anaRow);

            TfilaRow lamnatzeachRow = new TfilaRow();
            lamnatzeachRow.setTitle(SSApp.getInstance().getString(R.string.lamnatzeachAlMitaTitle));
            lamnatzeachRow.setText(SSApp.getInstance().getString(R.string.lamanatzezchAlHamitaChabad));
            lamnatzeachRow.setExpandState(ExpandState.NONE);
            rows.add(lamnatzeachRow);

            TfilaRow sofRow = new TfilaRow();
            // The closing row reuses the yalezu title, so two rows in this sequence share that
            // heading.
            sofRow.setTitle(SSApp.getInstance().getString(R.string.yalezuTitle));
            sofRow.setText(SSApp.getInstance().getString(R.string.alHamitaSofChabad));
            sofRow.setExpandState(ExpandState.NONE);
            rows.add(sofRow);

        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {

            TfilaRow shmaRow = new TfilaRow();
            shmaRow.setTitle(SSApp.getInstance().getString(R.string.al_mita));
            shmaRow.setText(String.format(SSApp.getInstance().getString(R.string.shmaAlHamitaAshkenaz), SSApp.getInstance().getString(R.string.whisper)));
            shmaRow.setExpandState(ExpandState.NONE);
            rows.add(shmaRow);

            // Built through the builder and hidden, with the title and text given as resource ids.
            TfilaRow adonOlam = TfilaRow.builder()
                    .setVisible(false)
                    .setTitle(R.string.adonTitle)
                    .setText(R.string.adonOlamAlMita)
                    .build();
            rows.add(adonOlam);
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
            TfilaRow shma = new TfilaRow();
            shma.setTitle(SSApp.getInstance().getString(R.string.al_mita));
            // The Android getString overload formats the Sfarad template with the whisper
            // instruction and the sgula text.
            shma.setText(SSApp.getInstance().getString(R.string.shmaAlHamitaSefarad, SSApp.getInstance().getString(R.string.whisper), SSApp.getInstance().getString(R.string.sgulaAlMitaSfarad)));
            shma.setExpandState(ExpandState.NONE);
            rows.add(shma);
        }

        return rows;
    }

    /**
     * There is no section menu, so callers receive null here and must handle it.
     */
    @Override
    public LinkedHashMap<Integer, String> getMenu() {
        return null;
    }
}
