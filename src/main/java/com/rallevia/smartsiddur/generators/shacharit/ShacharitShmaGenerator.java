/*
 * Builds the Shema section of the morning service, plus the rows that follow it in the same call,
 * by appending to the shared row list in order. That order is: an optional latest-prayer time, the
 * blessings before Shema, an optional Shema deadline, Shema, the blessing after it, and optional
 * sunrise; then whatever TfilaRowBuilder adds, then Yeshem and Avinu Malkeinu when their
 * conditions hold. Choices depend on nusach, prayer mode and the Jewish and civil dates read from
 * SSApp, plus the noTahanun flag fixed at construction. In this file's own code only Yotser, Shema
 * and Avinu Malkeinu get menu entries, each keyed by the list size right after its add.
 */
package com.rallevia.smartsiddur.generators.shacharit;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.generators.KadishGenerator;
import com.rallevia.smartsiddur.generators.TfilaRowBuilder;
import com.rallevia.smartsiddur.model.ExpandState;
import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.util.SSApp;
import com.rallevia.smartsiddur.util.UiUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import org.joda.time.DateTime;

import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.TISHA_BEAV;

/**
 * Like the other section generators, it appends to shared state, so it has to run after the
 * earlier sections for menu keys and row order to come out right.
 */
public class ShacharitShmaGenerator extends AbsShacharitGenerator {

    /**
     * Fixed at construction and never reassigned. It is one of the conditions for both Yeshem and
     * Avinu Malkeinu.
     */
    private boolean noTahanun;

    /**
     * Passes the shared row list and title map to the base class and keeps the caller's noTahanun
     * flag for generate().
     */
    public ShacharitShmaGenerator(final ArrayList<TfilaRow> rows, LinkedHashMap<Integer, String>
            rowTitles, boolean noTahanun) {
        super(rows, rowTitles);
        this.noTahanun = noTahanun;
    }


    @Override
    public ArrayList<TfilaRow> generate() {
        TfilaRow shacharitZman;
        TfilaRow currentRow;

        // isZman() gates all three time rows (prayer deadline, Shema deadline, sunrise). When it
        // is false, none of them is added and the section starts at Yotser.
        if (SSApp.getInstance().isZman()) {
            DateTime tfilaZman;
            shacharitZman = new TfilaRow();
            shacharitZman.setTitle(SSApp.getInstance().getString(R.string.tfilaZmanTitle));

            // A getZamnKlali() value of 1 selects getSofZmanTfilaGRA(). Any other value falls back
            // to getSofZmanTfilaMGA().
            if (SSApp.getInstance().getZamnKlali() == 1) {
                tfilaZman = UiUtils.toAppDateTime(SSApp.getInstance().getActiveLocation().getCalendar().getSofZmanTfilaGRA());
            } else {
                tfilaZman = UiUtils.toAppDateTime(SSApp.getInstance().getActiveLocation().getCalendar().getSofZmanTfilaMGA());
            }

            // isBeforeNow() is checked once, when the row is built, so the chosen color stays
            // fixed in the stored text even if the deadline passes while the list is shown.
            if (tfilaZman.isBeforeNow()) {
                shacharitZman.setText("<font color=\"#FF5722\" " +
                        "face=\"arial\">" + UiUtils.formatTime(tfilaZman, SSApp.getInstance()
                        .is24Hours()) + "</font><br>");
            } else {
                shacharitZman.setText("<font color=\"#009688\" " +
                        "face=\"arial\">" + UiUtils.formatTime(tfilaZman, SSApp.getInstance()
                        .is24Hours()) + "</font><br>");
            }

            shacharitZman.setExpandState(ExpandState.NONE);
            rows.add(shacharitZman);
        }

        //Yotser
        currentRow = new TfilaRow();
        currentRow.setTitle(SSApp.getInstance().getString(R.string.yotserTitle));

        int tfilinId = R.string.tfilinYad; //this is the frequent one

        // Chabad swaps tfilinYad for kissTfilin. Either choice is overridden by klum on Chol
        // Hamoed.
        if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.CHABAD)) {
            tfilinId = R.string.kissTfilin;
        }

        String tfilaKit;
        // When isCholHamoed() is true, the tefillin mention is replaced with the klum text.
        if (SSApp.getInstance().getJewishDate().isCholHamoed()) {
            tfilaKit = SSApp.getInstance().getString(R.string.klum);
        } else {
            // Only the Edot and Chabad formats take tfilaKit. The Ashkenaz and Sefarad texts are
            // used without formatting, so this value does not affect them.
            tfilaKit = SSApp.getInstance().getString(tfilinId);
        }

        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            currentRow.setText(String.format(SSApp.getInstance().getString(R.string.bShmaShahar1),
                    tfilaKit));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
            currentRow.setText(SSApp.getInstance().getString(R.string.bShmaShahar1Ashkenaz));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
            currentRow.setText(SSApp.getInstance().getString(R.string.bShmaShahar1Sefarad));
        } else {
            // Any nusach other than Edot, Ashkenaz and Sefarad reaches this branch and gets the
            // Chabad text.
            currentRow.setText(String.format(SSApp.getInstance().getString(R.string
                    .bShmaShahar1Chabad), tfilaKit));
        }

        currentRow.setExpandState(ExpandState.NONE);
        rows.add(currentRow);
        // Menu entry for Yotser; the blessing and zman rows that follow it in this section get
        // none.
        rowTitles.put(rows.size(), currentRow.getTitle());

        //Ahava Raba
        currentRow = new TfilaRow();
        // Only Ashkenaz uses ahavaRabaTitle; every other nusach uses ahavatOlamTitle.
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
            currentRow.setTitle(SSApp.getInstance().getString(R.string.ahavaRabaTitle));
        } else //Edot + Sefarad + Chabad
        {
            currentRow.setTitle(SSApp.getInstance().getString(R.string.ahavatOlamTitle));
        }
        // Nested ternaries pick the format by nusach, falling through to the Chabad one. Every
        // format gets shmaZizit as its only argument.
        currentRow.setText(String.format(SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT ?
                        SSApp.getInstance().getString(R.string.bShmaShahar2) :
                        SSApp.getInstance().getNusach() == SSApp.Nusach
                                .ASHKENAZ ? SSApp.getInstance().getString(R.string
                                .bShmaShahar2Ashkenaz) :
                                SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD ?
                                        SSApp.getInstance().getString(R.string
                                                .bShmaShahar2Sefarad) :
                                        SSApp.getInstance().getString(R.string
                                                .bShmaShahar2Chabad),
                SSApp.getInstance().getString(R.string.shmaZizit)));
        currentRow.setExpandState(ExpandState.NONE);
        rows.add(currentRow);

        TfilaRow shmaZman;
        //Shma Zman
        if (SSApp.getInstance().isZman()) {
            DateTime shmaTime;

            shmaZman = new TfilaRow();
            shmaZman.setTitle(SSApp.getInstance().getString(R.string.shmaZmanTitle));

            // Same setting and same GRA/MGA choice as the prayer-deadline row above, applied to
            // the Shema deadline.
            if (SSApp.getInstance().getZamnKlali() == 1) {
                shmaTime = UiUtils.toAppDateTime(SSApp.getInstance().getActiveLocation().getCalendar().getSofZmanShmaGRA());
            } else {
                shmaTime = UiUtils.toAppDateTime(SSApp.getInstance().getActiveLocation().getCalendar().getSofZmanShmaMGA());
            }

            if (shmaTime.isBeforeNow()) {
                shmaZman.setText("<font color=\"#FF5722\" " +
                        "face=\"arial\">" + UiUtils.formatTime(shmaTime, SSApp.getInstance()
                        .is24Hours()) + "</font><br>");
            } else {
                shmaZman.setText("<font color=\"#009688\" " +
                        "face=\"arial\">" + UiUtils.formatTime(shmaTime, SSApp.getInstance()
                        .is24Hours()) + "</font><br>");
            }

            shmaZman.setExpandState(ExpandState.NONE);
            rows.add(shmaZman);
        }

        //El Melech Ne'eman
        //hidden row, only for Ashkenaz and Sefarad in yahid mode
        if (!SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT) && !SSApp.getInstance()
                .getNusach().equals(SSApp.Nusach.CHABAD) && SSApp.getInstance().getTfilaMode()
                .equals(SSApp.TfilaMode.YAHID)) {
            // The title is a literal rather than a resource, and the row is added invisible with
            // no menu entry. For Edot, for Chabad, or outside YAHID mode, nothing is added.
            currentRow = new TfilaRow();
            currentRow.setTitle("elMelech");
            currentRow.setVisible(false);
            currentRow.setText(SSApp.getInstance().getString(R.string.elMelech));
            currentRow.setExpandState(ExpandState.NONE);
            rows.add(currentRow);
        }

        //Shema
        currentRow = new TfilaRow();
        currentRow.setTitle(SSApp.getInstance().getString(R.string.shmaTitle));

        String twinFormat;
        String shmaText;
        // Edot has its own Shema format, while Ashkenaz, Sefarad and Chabad share shmaSefarad.
        // Either format receives the same four arguments: whisper, two tefillin strings and
        // zizitKissShma.
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            twinFormat = SSApp.getInstance().getString(R.string.shma);
        } else {
            twinFormat = SSApp.getInstance().getString(R.string.shmaSefarad);
        }

        // The tefillin-kissing arguments are used only when isCholHamoed() is false and either
        // getYomTovIndex() is not 7 or the nusach is Edot. This matches the condition in
        // ShacharitShacharGenerator that decides whether tefillin are added.
        if (!SSApp.getInstance().getJewishDate().isCholHamoed() && (SSApp.getInstance().getJewishDate().getYomTovIndex()
                != TISHA_BEAV || SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT)) {
            shmaText = String.format(
                    twinFormat,
                    SSApp.getInstance().getString(R.string.whisper),
                    SSApp.getInstance().getString(R.string.tfilinYad),
                    SSApp.getInstance().getString(R.string.tfilinRosh),
                    SSApp.getInstance().getString(R.string.zizitKissShma)
            );
        } else {
            // Example: on Chol Hamoed, or on Tisha B'Av outside Edot, both tefillin slots get klum
            // while whisper and zizitKissShma stay unchanged.
            shmaText = String.format(
                    twinFormat,
                    SSApp.getInstance().getString(R.string.whisper),
                    SSApp.getInstance().getString(R.string.klum),
                    SSApp.getInstance().getString(R.string.klum),
                    SSApp.getInstance().getString(R.string.zizitKissShma)
            );
        }

        // A non-Edot nusach in YAHID mode (Chabad included) appends emet. Otherwise Chabad appends
        // hashemEmetAri, while Edot in any mode, and Ashkenaz or Sefarad outside YAHID, append
        // hashemEmet formatted with shazRepeat.
        if (!SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT) && SSApp.getInstance()
                .getTfilaMode().equals(SSApp.TfilaMode.YAHID)) {
            shmaText += SSApp.getInstance().getString(R.string.emet);
        } else {
            if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.CHABAD)) {
                // Resolves this string through the resources field inherited from the base class
                // rather than through SSApp.
                shmaText += this.resources.getString(R.string.hashemEmetAri);
            } else {
                shmaText += SSApp.getInstance().getString(R.string.hashemEmet,
                        SSApp.getInstance().getString(R.string.shazRepeat));
            }
        }
        currentRow.setText(shmaText);
        currentRow.setExpandState(ExpandState.NONE);
        rows.add(currentRow);
        rowTitles.put(rows.size(), currentRow.getTitle());

        //Shma Second Part
        currentRow = new TfilaRow();
        currentRow.setTitle(SSApp.getInstance().getString(R.string.yazivTitle));
        // Nested ternaries pick the Yaziv format by nusach, falling through to Chabad. Each format
        // is filled with standBefore and then zizitShmaEnd.
        currentRow.setText(String.format(
                SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT ? SSApp.getInstance()
                        .getString(R.string.bShmaShahar3)
                        : SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ ?
                        SSApp.getInstance().getString(R.string.bShmaShahar3Ashkenaz)
                        : SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD ? SSApp.getInstance
                        ().getString(R.string.bShmaShahar3Sefarad)
                        : SSApp.getInstance().getString(R.string.bShmaShahar3Chabad),
                SSApp.getInstance().getString(R.string.standBefore),
                SSApp.getInstance().getString(R.string.zizitShmaEnd)
        ));
        currentRow.setExpandState(ExpandState.NONE);
        rows.add(currentRow);

        TfilaRow currentRow14;
        //Sunrise Time
        if (SSApp.getInstance().isZman()) {
            DateTime sunrise;
            // The sunrise row shows the time in bold without a passed/upcoming color, and it gets
            // no menu entry.
            currentRow14 = new TfilaRow();
            currentRow14.setTitle(SSApp.getInstance().getString(R.string.sunriseZmanTitle));

            // getSunriseMode() == 0 selects getSunrise(). Any other value selects
            // getSeaLevelSunrise().
            if (SSApp.getInstance().getSunriseMode() == 0) {
                sunrise = UiUtils.toAppDateTime(SSApp.getInstance().getActiveLocation().getCalendar().getSunrise());
            } else {
                sunrise = UiUtils.toAppDateTime(SSApp.getInstance().getActiveLocation().getCalendar().getSeaLevelSunrise());
            }
            currentRow14.setText("<b>" + UiUtils.formatTime(sunrise, SSApp.getInstance().is24Hours()) + "</b>");
            currentRow14.setExpandState(ExpandState.NONE);

            rows.add(currentRow14);

        }

        TfilaRowBuilder tfilaTable;
        // Passes the shared rows and rowTitles to TfilaRowBuilder, together with the calendar and
        // zmanim fields from the base class. Any rows it appends land before Yeshem and Avinu
        // Malkeinu, so this call has to stay between Yaziv and them.
        tfilaTable = new TfilaRowBuilder(SSApp.PrayerType.SHACHARIT, rows, rowTitles, calendar,
                zmanim);
        tfilaTable.generate();

        // Yeshem is added only for Edot with noTahanun set and the isRestrictedOrEve() check on
        // the civil date false.
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT && noTahanun && !SSApp.getInstance().getCivilDate()
                .isRestrictedOrEve()) {
            currentRow14 = new TfilaRow();
            currentRow14.setTitle(SSApp.getInstance().getString(R.string.yeshemTitle));
            currentRow14.setText(SSApp.getInstance().getString(R.string.yeshem));
            currentRow14.setExpandState(ExpandState.NONE);
            rows.add(currentRow14);

            // Outside YAHID mode, KadishGenerator appends an expanded half kaddish to the same
            // rows and rowTitles, directly after Yeshem.
            if (!SSApp.getInstance().getTfilaMode().equals(SSApp.TfilaMode.YAHID)) {
                // Half kadish after Yeshem.
                new KadishGenerator(SSApp.KadishType.HATZI, ExpandState
                        .EXPAND, rows, rowTitles).generate();
            }
        }

        // For non-Edot nusachim the result is true only when the selected day is a Friday. For
        // Edot, edotOrFriday is always true.
        boolean edotOrFriday = SSApp.getInstance().getNusach() != SSApp.Nusach.EDOT
                && SSApp.getInstance().getJewishDate().getDayOfWeek() == Calendar.FRIDAY;
        edotOrFriday = edotOrFriday || SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT);

        //avinu malkeinu
        if (SSApp.getInstance().getJewishDate().isAseresYemeiTeshuva() && noTahanun && edotOrFriday) {
            // Requires the Ten Days of Repentance, noTahanun and edotOrFriday. Example: during
            // those days on a Tuesday with noTahanun set, Ashkenaz adds nothing here, while Edot
            // adds the row.
            currentRow14 = new TfilaRow();
            currentRow14.setTitle(SSApp.getInstance().getString(R.string.avinuTitle));
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
                currentRow14.setText(SSApp.getInstance().getString(R.string.avinuSefarad));
            } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
                currentRow14.setText(SSApp.getInstance().getString(R.string.avinuAshkenaz));
            } else if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT)) {
                // Only the Edot branch passes a resource id straight to setText; the other
                // branches pass resolved strings.
                currentRow14.setText(R.string.avinu);
            } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
                currentRow14.setText(SSApp.getInstance().getString(R.string.avinuChabad));
            }
            currentRow14.setExpandState(ExpandState.NONE);

            rows.add(currentRow14);
            // The menu entry is recorded only when the row is added, so the menu has no Avinu
            // Malkeinu item on other days.
            rowTitles.put(rows.size(), currentRow14.getTitle());
        }
        return rows;
    }

    @Override
    public LinkedHashMap<Integer, String> getMenu() {
        // Returns the title map that generate(), TfilaRowBuilder and KadishGenerator wrote into.
        // Its contents are complete only after generate() has run.
        return rowTitles;
    }
}
