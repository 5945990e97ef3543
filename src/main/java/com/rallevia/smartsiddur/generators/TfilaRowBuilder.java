/*
 * Builds the Amida rows for one service by appending a fixed sequence of TfilaRow entries to a
 * list the caller supplies. Each row's text comes from string resources and depends on the
 * app-wide nusach, tfila mode and preferences, the Jewish date and the seasonal state. Most
 * blessing texts are format templates whose slots get either an occasion-specific insert or the
 * klum string, so every template is formatted even when nothing is added today. Some rows appear
 * only for certain services, modes or days, and five kinds of them also record an anchor in the
 * shared map, keyed by the list size right after the row is added.
 */
package com.rallevia.smartsiddur.generators;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.model.ExpandState;
import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.util.JewishDate;
import com.rallevia.smartsiddur.util.SSApp;
import com.rallevia.smartsiddur.util.SSApp.Nusach;
import com.rallevia.smartsiddur.util.SSApp.PrayerType;
import com.rallevia.smartsiddur.util.SSApp.TfilaMode;
import com.rallevia.smartsiddur.util.ZmanimDay;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.CHOL_HAMOED_PESACH;
import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.CHOL_HAMOED_SUCCOS;
import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.HOSHANA_RABBA;
import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.TISHA_BEAV;
import static com.rallevia.smartsiddur.util.SSApp.Nusach.ASHKENAZ;
import static com.rallevia.smartsiddur.util.SSApp.Nusach.CHABAD;
import static com.rallevia.smartsiddur.util.SSApp.Nusach.EDOT;
import static com.rallevia.smartsiddur.util.SSApp.Nusach.SFARAD;
import static com.rallevia.smartsiddur.util.SSApp.PrayerType.ARVIT;
import static com.rallevia.smartsiddur.util.SSApp.PrayerType.MINCHA;
import static com.rallevia.smartsiddur.util.SSApp.PrayerType.SHACHARIT;
import static com.rallevia.smartsiddur.util.SSApp.TfilaMode.YAHID;
import static com.rallevia.smartsiddur.util.SSApp.getInstance;

/**
 * Holds the service, the two output collections and the date and season inputs given at
 * construction. Every other setting is read from getInstance() while generate runs, so changing
 * nusach, mode or preferences between two calls changes the rows produced.
 */
public class TfilaRowBuilder implements RowGenerator {
    /**
     * Owned by the caller and only appended to here. Rows already in it stay ahead of the Amida,
     * and a second call to generate appends a second Amida after the first.
     */
    private ArrayList<TfilaRow> rows;
    /**
     * Owned by the caller; maps a 1-based row position to a row title. Entries are added only for
     * the Amida title, Kdusha, the chazan's Anenu, Modim Drabnan and Birkat Kohanim rows, in that
     * order.
     */
    private LinkedHashMap<Integer, String> anchors;
    /**
     * Answers the date questions used below: aseret yemei teshuva, fast day, Chanukah, Purim, Rosh
     * Chodesh and the yom tov index.
     */
    private JewishDate calendar;
    /**
     * Decides the rain and dew inserts in blessings 2 and 9 and the after-Shabbat-or-fast insert
     * in blessing 4.
     */
    private ZmanimDay season;
    /**
     * Compared against ARVIT, MINCHA and SHACHARIT below to switch optional rows on or off.
     */
    private SSApp.PrayerType service;

    /**
     * Stores the references as given, with no copy and no check. Because generate calls methods on
     * every one of them, all five must be non-null before it runs.
     */
    public TfilaRowBuilder(SSApp.PrayerType service, ArrayList<TfilaRow> rows,
                           LinkedHashMap<Integer, String> anchors,
                           JewishDate calendar, ZmanimDay season) {
        this.service = service;
        this.rows = rows;
        this.anchors = anchors;
        this.calendar = calendar;
        this.season = season;
    }
    /**
     * Appends the Amida rows in prayer order and returns the same rows list. For each row it sets
     * a title and text from resources and an expand state; template texts are filled with
     * String.format. The order of the rows.add calls is the order of the result, and each anchor
     * key is the list size at that moment, so adding or removing a row shifts the anchor keys of
     * every anchored row after it.
     */
    @Override
    public ArrayList<TfilaRow> generate() {
        // Fetched once and reused as the filler for every format slot whose addition does not
        // apply on this day or in this mode.
        String klum = getInstance().getString(R.string.klum);
        String text;

        //Amida title
        TfilaRow amidaTitle = new TfilaRow();
        // Sfarad and Ashkenaz at Mincha get the sfataySefarad opening; every other combination,
        // including Edot and Chabad at any service, gets sfatay.
        amidaTitle.setTitle(getInstance().getString(R.string.amida));

        // Sfatay
        if ((getInstance().getNusach() == Nusach.SFARAD ||
                getInstance().getNusach().equals(Nusach.ASHKENAZ)) && service == MINCHA)
            amidaTitle.setText(getInstance().getString(R.string.sfataySefarad));
        else
            amidaTitle.setText(getInstance().getString(R.string.sfatay));

        // Fixed blessing rows use ExpandState.NONE; only optional rows below are set to COLLAPSED.
        amidaTitle.setExpandState(ExpandState.NONE);
        rows.add(amidaTitle);
        // The key is the size after adding, which is the new row's index plus one: if the list
        // held 10 rows beforehand, the title sits at index 10 and is stored under 11.
        anchors.put(rows.size(), amidaTitle.getTitle());

        //Blessing 1 - Avot
        TfilaRow b1 = new TfilaRow();
        b1.setTitle(getInstance().getString(R.string.avotTitle));

        String formatText;

        // Three Avot templates: Edot, Chabad, and one shared by Sfarad, Ashkenaz and any other
        // nusach.
        if (getInstance().getNusach() == EDOT)
            formatText = getInstance().getString(R.string.Avot);
        else if (getInstance().getNusach() == CHABAD)
            formatText = getInstance().getString(R.string.AvotChabad);
        else
            formatText = getInstance().getString(R.string.AvotSefarad);

        // The template has one slot. During aseret yemei teshuva Edot fills it with AvotAseret and
        // every other nusach with AvotAseretSefarad; on other days it gets klum.
        if (calendar.isAseresYemeiTeshuva()) {
            if (getInstance().getNusach() == EDOT) {
                text = String.format(formatText, getInstance().getString(R.string.AvotAseret));

            } else {
                text = String.format(formatText, getInstance().getString(R.string.AvotAseretSefarad));
            }

        } else {
            text = String.format(formatText, klum);
        }
        b1.setText(text);
        b1.setExpandState(ExpandState.NONE);
        rows.add(b1);

        // Blessing 2 - Mehayey Meytim
        TfilaRow b2Title = new TfilaRow();
        b2Title.setTitle(getInstance().getString(R.string.b2Title));

        // Assigned only in the non-aseret branch below.
        String seasonGev;

        // True only for Ashkenaz when the active location is outside Israel.
        boolean ashkenazAbroad = false;
        if (getInstance().getNusach().equals(Nusach.ASHKENAZ) &&
                !getInstance().getActiveLocation().isInIsrael()) {
            ashkenazAbroad = true;
        }

        // Ashkenaz abroad with the "tal" preference turned off. The preference defaults to true,
        // so an unset preference keeps the dew insert; in Israel or for any other nusach this is
        // always false.
        boolean ashkenazKlumTal = ashkenazAbroad && !getInstance().getPrefs().getBoolean("tal", true);
        // Default insert for the first slot of blessing 2, used during aseret and in the
        // fall-through season case.
        String summerGev = getInstance().getString(R.string.b2Summer);
        // The blessing 2 templates take two slots: first the seasonal rain or dew insert, then the
        // aseret insert.
        if (getInstance().getNusach() == EDOT)
            formatText = getInstance().getString(R.string.b2);
        else if (getInstance().getNusach() == CHABAD)
            formatText = getInstance().getString(R.string.b2Chabad);
        else
            formatText = getInstance().getString(R.string.b2Sefarad);
        // Aseret path: Edot gets summerGev with b2Aseret; Ashkenaz with the dew preference off
        // gets klum with b2AseretAshkenaz; other Ashkenaz gets summerGev with b2AseretAshkenaz;
        // Sfarad and Chabad get summerGev with b2AseretSefarad.
        if (calendar.isAseresYemeiTeshuva()) {
            if (getInstance().getNusach() == EDOT) {
                text = String.format(formatText, summerGev, getInstance().getString(R.string.b2Aseret));
                b2Title.setText(text);
            } else {
                if (ashkenazKlumTal) {
                    text = String.format(formatText, klum,
                            getInstance().getString(R.string.b2AseretAshkenaz));
                    b2Title.setText(text);
                } else {
                    if (getInstance().getNusach() == ASHKENAZ) {
                        String gev = ashkenazKlumTal ? klum : summerGev;
                        text = String.format(formatText, gev,
                                getInstance().getString(R.string.b2AseretAshkenaz));
                        b2Title.setText(text);
                    } else {
                        b2Title.setText(String.format(formatText, summerGev,
                                getInstance().getString(R.string.b2AseretSefarad)));
                    }
                }
            }
        } else {
            // Non-aseret path, where the first match wins: summer season gives b2WinterStarts,
            // then between season dates gives b2Winter, then late winter gives b2SummerStarts
            // unless the dew preference is off, and otherwise summerGev or, with the preference
            // off, klum. The second slot is klum in every case. For example, Ashkenaz abroad with
            // tal off in late winter skips the third branch and gets klum in both slots.
            if (season.isSummerSeason()) {
                seasonGev = getInstance().getString(R.string.b2WinterStarts);
                text = String.format(formatText, seasonGev, klum);

            } else if (season.isBetweenSeasonDates()) {
                seasonGev = getInstance().getString(R.string.b2Winter);
                text = String.format(formatText, seasonGev, klum);
            } else if (season.isLateWinter() && !ashkenazKlumTal) {
                seasonGev = getInstance().getString(R.string.b2SummerStarts);
                text = String.format(formatText, seasonGev, klum);
            } else {
                seasonGev = summerGev;
                text = ashkenazKlumTal ? String.format(formatText, klum, klum) :
                        String.format(formatText, seasonGev, klum);
            }
            b2Title.setText(text);
        }
        b2Title.setExpandState(ExpandState.NONE);
        rows.add(b2Title);

        // Kdusha
        if (!(service == PrayerType.ARVIT || getInstance().getTfilaMode() == TfilaMode.YAHID)) {
            // Reached only at a service other than Arvit and outside YAHID mode. Edot and Sfarad
            // or Chabad use fixed texts, while the Ashkenaz template takes the kahal and chazan
            // labels plus the closing third-blessing phrase, aseret or regular.
            TfilaRow b3Title = new TfilaRow();
            b3Title.setTitle(getInstance().getString(R.string.kdushaTitle));
            if (getInstance().getNusach() == EDOT) {
                b3Title.setText(getInstance().getString(R.string.kdusha));
            } else if (getInstance().getNusach() == ASHKENAZ) {
                formatText = getInstance().getString(R.string.kdushaAshkenaz);
                if (calendar.isAseresYemeiTeshuva()) {
                    b3Title.setText(String.format(formatText, getInstance().getString(R.string.kahalSays),
                            getInstance().getString(R.string.chazanSays), getInstance().getString(R.string.b3Aseret)));
                } else {
                    b3Title.setText(String.format(formatText, getInstance().getString(R.string.kahalSays),
                            getInstance().getString(R.string.chazanSays), getInstance().getString(R.string.b3Sof)));
                }
            } else {
                b3Title.setText(getInstance().getString(R.string.kdushaSefarad));
            }
            // CHAZAN mode gets NONE; any other mode that reaches here gets COLLAPSED.
            if (getInstance().getTfilaMode() == TfilaMode.CHAZAN)
                b3Title.setExpandState(ExpandState.NONE);
            else
                b3Title.setExpandState(ExpandState.COLLAPSED);

            rows.add(b3Title);
            // Same keying as the Amida title anchor: the Kdusha row's index plus one.
            anchors.put(rows.size(), b3Title.getTitle());
        }

        // Blessing 3 Kdusha Hashem
        TfilaRow b4 = new TfilaRow();
        b4.setTitle(getInstance().getString(R.string.b3Title));
        // Edot and Chabad share the b3 template, Ashkenaz has its own, and any other nusach uses
        // b3Sefarad.
        if (getInstance().getNusach() == EDOT ||
                getInstance().getNusach().equals(CHABAD))
            formatText = getInstance().getString(R.string.b3);
        else formatText = getInstance().getNusach() == ASHKENAZ
                ? getInstance().getString(R.string.b3Ashkenaz)
                : getInstance().getString(R.string.b3Sefarad);

        // One slot: b3Aseret during aseret yemei teshuva, b3Sof otherwise.
        if (calendar.isAseresYemeiTeshuva()) {
            text = String.format(formatText, getInstance().getString(R.string.b3Aseret));
        } else {
            text = String.format(formatText, getInstance().getString(R.string.b3Sof));
        }
        b4.setText(text);
        b4.setExpandState(ExpandState.NONE);
        rows.add(b4);

        // Blessing 4
        TfilaRow b5 = new TfilaRow();
        b5.setTitle(getInstance().getString(R.string.b4Title));

        // Sfarad and Chabad share b4Sefarad here, while Edot and Ashkenaz each have their own
        // template.
        if (getInstance().getNusach() == EDOT)
            formatText = getInstance().getString(R.string.b4);
        else if (getInstance().getNusach() == SFARAD || getInstance().getNusach() == CHABAD)
            formatText = getInstance().getString(R.string.b4Sefarad);
        else if (getInstance().getNusach() == ASHKENAZ)
            formatText = getInstance().getString(R.string.b4Ashkenaz);

        // Only Arvit when isAfterShabbatOrFast holds gets the nusach's Mozash insert; every other
        // case fills the slot with klum. From here formatText holds the finished text, which
        // becomes the row text.
        if (service == ARVIT && season.isAfterShabbatOrFast()) {
            if (getInstance().getNusach() == EDOT) {
                formatText = String.format(formatText, getInstance().getString(R.string.b4Mozash));
            } else if (getInstance().getNusach() == SFARAD) {
                formatText = String.format(formatText, getInstance().getString(R.string.b4MozashSefarad));
            } else if (getInstance().getNusach() == ASHKENAZ) {
                formatText = String.format(formatText, getInstance().getString(R.string.b4MozashAshkenaz));

            } else if (getInstance().getNusach() == CHABAD) {
                formatText = String.format(formatText, getInstance().getString(R.string.b4MozashChabad));
            }
        } else {
            formatText = String.format(formatText, klum);
        }

        b5.setText(formatText);
        b5.setExpandState(ExpandState.NONE);
        rows.add(b5);

        // Blessing 5
        TfilaRow b6 = new TfilaRow();
        b6.setTitle(getInstance().getString(R.string.b5Title));
        if (getInstance().getNusach() == EDOT)
            b6.setText(getInstance().getString(R.string.b5));
        else if (getInstance().getNusach().equals(CHABAD))
            b6.setText(getInstance().getString(R.string.b5chabad));
        else
            b6.setText(getInstance().getString(R.string.b5Sefarad));
        b6.setExpandState(ExpandState.NONE);
        rows.add(b6);

        // Blessing 6
        TfilaRow b7 = new TfilaRow();
        b7.setTitle(getInstance().getString(R.string.b6Title));
        if (getInstance().getNusach() == EDOT)
            b7.setText(getInstance().getString(R.string.b6));
        else if (getInstance().getNusach() == ASHKENAZ)
            b7.setText(getInstance().getString(R.string.b6Ashkenaz));
        else if (getInstance().getNusach().equals(CHABAD))
            b7.setText(getInstance().getString(R.string.b6Chabad));
        else
            b7.setText(getInstance().getString(R.string.b6Sefarad));

        b7.setExpandState(ExpandState.NONE);
        rows.add(b7);

        // Blessing 7
        TfilaRow b8 = new TfilaRow();
        b8.setTitle(getInstance().getString(R.string.b7Title));
        if (getInstance().getNusach() == EDOT)
            b8.setText(getInstance().getString(R.string.b7));
        else if (getInstance().getNusach() == ASHKENAZ)
            b8.setText(getInstance().getString(R.string.b7Ashkenaz));
        else if (getInstance().getNusach() == CHABAD)
            b8.setText(getInstance().getString(R.string.b7Chabad));
        else
            b8.setText(getInstance().getString(R.string.b7Sefarad));
        b8.setExpandState(ExpandState.NONE);
        rows.add(b8);

        // Anenu - Chazan
        if (service != ARVIT && calendar.isTaanis() &&
                getInstance().getTfilaMode() != TfilaMode.YAHID) {
            // The chazan's separate Anenu row appears on fast days only, not at Arvit and not in
            // YAHID mode.
            TfilaRow anenuChazan = new TfilaRow();
            anenuChazan.setTitle(getInstance().getString(R.string.anenuTitle));

            if (getInstance().getNusach() == EDOT)
                anenuChazan.setText(getInstance().getString(R.string.anenuChazan));
            else if (getInstance().getNusach() == ASHKENAZ)
                anenuChazan.setText(getInstance().getString(R.string.anenuAshkenazChazan));
            else if (getInstance().getNusach() == CHABAD)
                anenuChazan.setText(getInstance().getString(R.string.anenuChabadChazan));
            else
                anenuChazan.setText(getInstance().getString(R.string.anenuSefaradChazan));
            // REGULAR mode gets COLLAPSED; any other mode reaching here gets NONE.
            if (getInstance().getTfilaMode() == TfilaMode.REGULAR)
                anenuChazan.setExpandState(ExpandState.COLLAPSED);
            else
                anenuChazan.setExpandState(ExpandState.NONE);

            rows.add(anenuChazan);
            // Anchored at its index plus one, so on a fast day it shifts the keys of the later
            // anchors by one.
            anchors.put(rows.size(), anenuChazan.getTitle());
        }

        // Blessing 8 Refaenu
        TfilaRow b9 = new TfilaRow();
        b9.setTitle(getInstance().getString(R.string.b8Title));

        // Edot and Ashkenaz have their own templates; Sfarad, Chabad and any other nusach share
        // b8Sefarad.
        if (getInstance().getNusach() == EDOT)
            formatText = getInstance().getString(R.string.b8);
        else if (getInstance().getNusach() == ASHKENAZ)
            formatText = getInstance().getString(R.string.b8Ashkenaz);
        else formatText = getInstance().getString(R.string.b8Sefarad);

        // With a sick name set, the format runs in two layers: the sick template for Edot, or
        // sickSfarad for any other nusach, is first filled with the name, and that result then
        // fills the blessing's single slot. An empty name gives klum. For example, with the name
        // "X" under Sfarad, sickSfarad is formatted with "X" and the result goes into b8Sefarad.
        if (!getInstance().getSick().equals(""))
            text = String.format(formatText,
                    String.format(getInstance().getNusach().equals(EDOT)
                                    ? getInstance().getString(R.string.sick)
                                    : getInstance().getString(R.string.sickSfarad),
                            getInstance().getSick()));
        else text = String.format(formatText, klum);

        b9.setText(text);
        b9.setExpandState(ExpandState.NONE);
        rows.add(b9);

        // Blessing 9 Barech Alenu
        TfilaRow b10 = new TfilaRow();
        b10.setTitle(getInstance().getString(R.string.b9Title));
        // isSpecialRainPeriod picks the winter or summer template for each of the four nusachs.
        if (getInstance().getNusach() == EDOT)
            formatText = season.isSpecialRainPeriod() ? getInstance().getString(R.string.b9Winter)
                    : getInstance().getString(R.string.b9Summer);
        else if (getInstance().getNusach() == SFARAD)
            formatText = season.isSpecialRainPeriod() ? getInstance().getString(R.string.b9WinterSefarad)
                    : getInstance().getString(R.string.b9SummerSefarad);
        else if (getInstance().getNusach() == ASHKENAZ)
            formatText = season.isSpecialRainPeriod() ? getInstance().getString(R.string.b9WinterAshkenaz) :
                    getInstance().getString(R.string.b9SummerAshkenaz);
        else if (getInstance().getNusach() == CHABAD)
            formatText = season.isSpecialRainPeriod() ? getInstance().getString(R.string.b9WinterChabad) :
                    getInstance().getString(R.string.b9SummerChabad);

        // Within thirty days of the deadline, or in late winter, the template's two slots receive
        // the color_red_start and color_red_end resource strings; otherwise both get klum and the
        // template text carries no marking.
        if (season.isWithinThirtyDaysOfDeadline() || season.isLateWinter())
            formatText = String.format(formatText, getInstance().getString(R.string.color_red_start),
                    getInstance().getString(R.string.color_red_end));
        else
            formatText = String.format(formatText, klum, klum);
        b10.setText(formatText);
        b10.setExpandState(ExpandState.NONE);
        rows.add(b10);

        // Blessing 10
        TfilaRow b11 = new TfilaRow();
        b11.setTitle(getInstance().getString(R.string.b10Title));
        // Edot, Ashkenaz and Chabad each have their own text; Sfarad and any other nusach share
        // b10Sefarad.
        if (getInstance().getNusach() == EDOT)
            b11.setText(getInstance().getString(R.string.b10));
        else if (getInstance().getNusach() == ASHKENAZ)
            b11.setText(getInstance().getString(R.string.b10Ashkenaz));
        else if (getInstance().getNusach() == CHABAD)
            b11.setText(getInstance().getString(R.string.b10Chabad));
        else b11.setText(getInstance().getString(R.string.b10Sefarad));
        b11.setExpandState(ExpandState.NONE);
        rows.add(b11);

        // Blessing 11
        TfilaRow b12 = new TfilaRow();
        b12.setTitle(getInstance().getString(R.string.b11Title));
        if (getInstance().getNusach() == EDOT)
            formatText = getInstance().getString(R.string.b11);
        else if (getInstance().getNusach() == ASHKENAZ)
            formatText = getInstance().getString(R.string.b11Ashkenaz);
        else if (getInstance().getNusach() == CHABAD)
            formatText = getInstance().getString(R.string.b11Chabad);
        else formatText = getInstance().getString(R.string.b11Sefarad);
        // One slot: b11aseret during aseret yemei teshuva, b11Sof otherwise.
        if (calendar.isAseresYemeiTeshuva())
            b12.setText(String.format(formatText, getInstance().getString(R.string.b11aseret)));
        else
            b12.setText(String.format(formatText, getInstance().getString(R.string.b11Sof)));
        b12.setExpandState(ExpandState.NONE);

        rows.add(b12);

        // Blessing 12
        TfilaRow b13 = new TfilaRow();
        b13.setTitle(getInstance().getString(R.string.b12Title));
        // Fixed text per nusach, with Sfarad and any other nusach sharing b12Sefarad.
        if (getInstance().getNusach() == EDOT)
            b13.setText(getInstance().getString(R.string.b12));
        else if (getInstance().getNusach() == ASHKENAZ)
            b13.setText(getInstance().getString(R.string.b12Ashkenaz));
        else if (getInstance().getNusach() == CHABAD)
            b13.setText(getInstance().getString(R.string.b12Chabad));
        else b13.setText(getInstance().getString(R.string.b12Sefarad));
        b13.setExpandState(ExpandState.NONE);
        rows.add(b13);

        // Blessing 13
        TfilaRow b14 = new TfilaRow();
        b14.setTitle(getInstance().getString(R.string.b13Title));
        // Fixed text per nusach, with Sfarad and any other nusach sharing b13Sefarad.
        if (getInstance().getNusach() == EDOT)
            b14.setText(getInstance().getString(R.string.b13));
        else if (getInstance().getNusach() == ASHKENAZ)
            b14.setText(getInstance().getString(R.string.b13Ashkenaz));
        else if (getInstance().getNusach() == CHABAD)
            b14.setText(getInstance().getString(R.string.b13Chabad));
        else b14.setText(getInstance().getString(R.string.b13Sefarad));
        b14.setExpandState(ExpandState.NONE);
        rows.add(b14);

        // Blessing 14
        TfilaRow b15 = new TfilaRow();
        b15.setTitle(getInstance().getString(R.string.b14Title));
        // check if mincha tishaa
        if (calendar.getYomTovIndex() == TISHA_BEAV && (service == MINCHA ||
                getInstance().getPrefs().getBoolean("nachem", false))) {
            // Reached on Tisha B'Av at Mincha, or at any service when the nachem preference is on,
            // which defaults to false. Each of Edot, Chabad and Ashkenaz has its own Nachem
            // variant, and Sfarad uses the shared one.
            if (getInstance().getNusach() == EDOT)
                b15.setText(getInstance().getString(R.string.b14Nachem));
            else if (getInstance().getNusach() == CHABAD)
                b15.setText(getInstance().getString(R.string.b14NachemChabad));
            else if (getInstance().getNusach() == ASHKENAZ)
                b15.setText(getInstance().getString(R.string.b14NachemAshkenaz));
            else b15.setText(getInstance().getString(R.string.b14NachemSefarad));
        } else {
            if (getInstance().getNusach() == EDOT)
                b15.setText(getInstance().getString(R.string.b14));
            else if (getInstance().getNusach() == ASHKENAZ)
                b15.setText(getInstance().getString(R.string.b14Ashkenaz));
            else if (getInstance().getNusach() == CHABAD)
                b15.setText(getInstance().getString(R.string.b14Chabad));
            else b15.setText(getInstance().getString(R.string.b14Sefarad));
        }
        b15.setExpandState(ExpandState.NONE);
        rows.add(b15);


        // Blessing 15
        TfilaRow b16 = new TfilaRow();
        b16.setTitle(getInstance().getString(R.string.b15Title));
        // Only Edot has its own text; every other nusach uses b15Sefarad.
        if (getInstance().getNusach() == EDOT)
            b16.setText(getInstance().getString(R.string.b15));
        else b16.setText(getInstance().getString(R.string.b15Sefarad));
        b16.setExpandState(ExpandState.NONE);
        rows.add(b16);


        // Blessing 16, with Anenu on fast days
        TfilaRow b17 = new TfilaRow();
        b17.setTitle(getInstance().getString(R.string.b16Title));
        // Single-slot template chosen by nusach, with Sfarad and any other nusach falling through
        // to b16Sefarad.
        formatText = getInstance().getNusach() == EDOT
                ? getInstance().getString(R.string.b16)
                : getInstance().getNusach() == ASHKENAZ
                ? getInstance().getString(R.string.b16Ashkenaz)
                : getInstance().getNusach() == CHABAD
                ? getInstance().getString(R.string.b16Chabad)
                : getInstance().getString(R.string.b16Sefarad);
        // Stays klum unless the fast-day condition below adds Anenu.
        String anenu = klum;
        boolean tishaBav = calendar.getYomTovIndex() == TISHA_BEAV;
        // mincha and prefix are the same expression: true for Edot at any service, or for any
        // nusach at Mincha.
        boolean mincha = getInstance().getNusach()
                .equals(EDOT) || service == MINCHA;
        boolean prefix = getInstance().getNusach()
                .equals(EDOT) || service == MINCHA;
        // Anenu is added on a fast day at a service other than Arvit, or on Tisha B'Av when mincha
        // is true.
        if ((calendar.isTaanis() && service != ARVIT)
                ||
                (tishaBav && mincha)) {

            // The closing klum choice applies only to a nusach outside the four named ones.
            anenu = getInstance().getNusach() == EDOT
                    ? getInstance().getString(R.string.anenu)
                    : getInstance().getNusach() == ASHKENAZ
                    ? getInstance().getString(R.string.anenuAshkenaz)
                    : getInstance().getNusach() == CHABAD
                    ? getInstance().getString(R.string.anenuChabad)
                    : getInstance().getNusach() == SFARAD
                    ? getInstance().getString(R.string.anenuSefarad)
                    : klum;

            // Inside this block prefix is false only for a non-Edot nusach on a fast at a service
            // other than Mincha and Arvit. For example, Sfarad at Shacharit gets "<small><br>"
            // followed by some_add, anenuSefarad and "</small>", while at Mincha the same nusach
            // gets anenuSefarad unwrapped.
            if (!prefix) {
                anenu = "<small><br>" + getInstance().getString(R.string.some_add) + anenu + "</small>";
            }
        }
        // When isVanenu is set, the vanenu text is appended after the anenu value, even when that
        // value is still klum.
        formatText = String.format(formatText,
                getInstance().isVanenu() ? anenu + getInstance().getString(R.string.vanenu) : anenu);

        b17.setText(formatText);
        b17.setExpandState(ExpandState.NONE);
        rows.add(b17);


        // Blessing 17 retze & Yaaleh veyavo depends on the holyday
        TfilaRow b18 = new TfilaRow();
        b18.setTitle(getInstance().getString(R.string.b17Title));

        // Single-slot template chosen by nusach, with Sfarad and any other nusach falling through
        // to b17Sefarad.
        if (getInstance().getNusach() == EDOT)
            formatText = getInstance().getString(R.string.b17);
        else if (getInstance().getNusach() == ASHKENAZ)
            formatText = getInstance().getString(R.string.b17Ashkenaz);
        else if (getInstance().getNusach() == CHABAD)
            formatText = getInstance().getString(R.string.b17Chabad);
        else formatText = getInstance().getString(R.string.b17Sefarad);

        // Chol HaMoed Pesach is checked first, then the Sukkot intermediate days together with
        // Hoshana Rabba, then Rosh Chodesh; the first match supplies the nusach's insert.
        if (calendar.getYomTovIndex() == CHOL_HAMOED_PESACH) {
            // passover
            if (getInstance().getNusach() == ASHKENAZ)
                formatText = String.format(formatText, getInstance().getString(R.string.bRahmenPassoverAshkenaz));
            else if (getInstance().getNusach() == EDOT)
                formatText = String.format(formatText, getInstance().getString(R.string.bRahmenPassover));
            else if (getInstance().getNusach() == SFARAD)
                formatText = String.format(formatText, getInstance().getString(R.string.bRahmenPassoverSefarad));
            else if (getInstance().getNusach() == CHABAD)
                formatText = String.format(formatText, getInstance().getString(R.string.bRahmenPassoverChabad));
        } else if (calendar.getYomTovIndex() == CHOL_HAMOED_SUCCOS || calendar.getYomTovIndex() == HOSHANA_RABBA) {
            // sukot
            if (getInstance().getNusach() == ASHKENAZ)
                formatText = String.format(formatText, getInstance().getString(R.string.bRahemSukotAshkenaz));
            else if (getInstance().getNusach() == EDOT)
                formatText = String.format(formatText, getInstance().getString(R.string.bRahemSukot));
            else if (getInstance().getNusach() == SFARAD)
                formatText = String.format(formatText, getInstance().getString(R.string.bRahemSukotSefarad));
            else if (getInstance().getNusach() == CHABAD)
                formatText = String.format(formatText, getInstance().getString(R.string.bRahemSukotChabad));

        } else if (calendar.isRoshChodesh()) {
            // Rosh hodesh
            if (getInstance().getNusach() == ASHKENAZ)
                formatText = String.format(formatText, getInstance().getString(R.string.bRahemRoshHodeshAshkenaz));
            else if (getInstance().getNusach() == EDOT)
                formatText = String.format(formatText, getInstance().getString(R.string.bRahemRoshHodesh));
            else if (getInstance().getNusach() == SFARAD)
                formatText = String.format(formatText, getInstance().getString(R.string.bRahemRoshHodeshSefarad));
            else if (getInstance().getNusach() == CHABAD)
                formatText = String.format(formatText, getInstance().getString(R.string.bRahemRoshHodeshChabad));
        } else {
            // No holiday insert applies, so the slot gets klum.
            formatText = String.format(formatText, klum);
        }
        b18.setText(formatText);
        b18.setExpandState(ExpandState.NONE);
        rows.add(b18);

        // Blessing 18  Hoda'a
        TfilaRow b19 = new TfilaRow();
        b19.setTitle(getInstance().getString(R.string.b18Title));
        // Fixed text per nusach, with Sfarad and any other nusach sharing b18Sefarad.
        if (getInstance().getNusach() == EDOT)
            b19.setText(getInstance().getString(R.string.b18));
        else if (getInstance().getNusach() == ASHKENAZ)
            b19.setText(getInstance().getString(R.string.b18Ashkenaz));
        else if (getInstance().getNusach() == CHABAD)
            b19.setText(getInstance().getString(R.string.b18Chabad));
        else b19.setText(getInstance().getString(R.string.b18Sefarad));
        b19.setExpandState(ExpandState.NONE);
        rows.add(b19);


        // Modim Drabnan
        if (!(service == ARVIT)
                && getInstance().getTfilaMode().equals(TfilaMode.REGULAR)) {

            // Modim Drabnan appears at any service but Arvit, and only in REGULAR mode. Edot and
            // Chabad have their own texts and every other nusach, Ashkenaz included, uses
            // modimDerSefarad.
            TfilaRow modim = new TfilaRow();
            modim.setTitle(getInstance().getString(R.string.modimDrabnanTitle));
            if (getInstance().getNusach() == EDOT)
                modim.setText(getInstance().getString(R.string.modimDer));
            else if (getInstance().getNusach() == CHABAD)
                modim.setText(getInstance().getString(R.string.modimDerChabad));
            else modim.setText(getInstance().getString(R.string.modimDerSefarad));

            // Always collapsed, and anchored like the other optional rows.
            modim.setExpandState(ExpandState.COLLAPSED);
            rows.add(modim);
            anchors.put(rows.size(), modim.getTitle());
        }

        // Blessing 18 sof, with additions on different occasions
        TfilaRow b18sof = new TfilaRow();
        // Unlike the other rows, the title is a literal rather than a resource, and the row is
        // marked not visible; its text is still built in full.
        b18sof.setTitle("b18sof");
        b18sof.setVisible(false);
        // The templates take two slots: the first for the Chanukah or Purim insert, the second for
        // the aseret insert.
        if (getInstance().getNusach() == EDOT)
            formatText = getInstance().getString(R.string.b18Sof);
        else if (getInstance().getNusach() == ASHKENAZ)
            formatText = getInstance().getString(R.string.b18SofAshkenaz);
        else if (getInstance().getNusach() == CHABAD)
            formatText = getInstance().getString(R.string.b18SofChabad);
        else formatText = getInstance().getString(R.string.b18SofSefarad);

        // Aseret is checked first, so during aseret yemei teshuva the first slot gets klum and no
        // Chanukah or Purim check runs.
        if (calendar.isAseresYemeiTeshuva()) {
            formatText = String.format(formatText, klum, getInstance().getString(R.string.b18aseret));
        } else {
            // The per-nusach checks are separate ifs, but only one can match, so the template is
            // formatted once. Chanukah is tested before Purim.
            if (calendar.isChanukah()) {
                if (getInstance().getNusach() == EDOT)
                    formatText = String.format(formatText, getInstance().getString(R.string.bNodeHanuka), klum);
                if (getInstance().getNusach() == ASHKENAZ)
                    formatText = String.format(formatText, getInstance().getString(R.string.bNodeHanukaAshkenaz), klum);
                if (getInstance().getNusach() == SFARAD)
                    formatText = String.format(formatText, getInstance().getString(R.string.bNodeHanukaSefarad), klum);
                if (getInstance().getNusach() == CHABAD)
                    formatText = String.format(formatText, getInstance().getString(R.string.bNodeHanukaChabad), klum);
            } else if (calendar.isPurim()) {
                if (getInstance().getNusach() == EDOT)
                    formatText = String.format(formatText, getInstance().getString(R.string.bNodePurim), klum);
                if (getInstance().getNusach() == ASHKENAZ)
                    formatText = String.format(formatText, getInstance().getString(R.string.bNodePurimAshkenaz), klum);
                if (getInstance().getNusach() == SFARAD)
                    formatText = String.format(formatText, getInstance().getString(R.string.bNodePurimSefarad), klum);
                if (getInstance().getNusach() == CHABAD)
                    formatText = String.format(formatText, getInstance().getString(R.string.bNodePurimChabad), klum);
            } else {
                // Neither occasion applies, so both slots get klum.
                formatText = String.format(formatText, klum, klum);
            }
        }
        b18sof.setText(formatText);
        b18sof.setExpandState(ExpandState.NONE);
        rows.add(b18sof);

        // Kohanim bircat
        boolean cond1 = !getInstance().getTfilaMode().equals(YAHID)
                || getInstance().isAvel() && !getInstance().getNusach().equals(EDOT);
        // cond1, declared above, is true outside YAHID mode, or in YAHID mode when isAvel is set
        // and the nusach is not Edot, because && binds tighter than ||. cond2 holds at Shacharit,
        // except on Tisha B'Av, where only Edot keeps it.
        boolean cond2 = service == SHACHARIT && (calendar.getYomTovIndex() != TISHA_BEAV || getInstance().getNusach().equals(EDOT));
        // Mincha on a fast day also qualifies.
        boolean cond3 = service == MINCHA && calendar.isTaanis();
        // Example: Sfarad in REGULAR mode at Mincha on a fast makes cond1 and cond3 true, so the
        // row is added; Ashkenaz at Shacharit on Tisha B'Av fails cond2 and, unless it is a
        // fast-day Mincha, gets no row.
        if (cond1 && (cond2 || cond3)) {
            TfilaRow kohanim = new TfilaRow();
            kohanim.setTitle(getInstance().getString(R.string.kohanimTitle));
            String base = getInstance().getNusach() == EDOT ? getInstance().getString(R.string.kohanim) :
                    (getInstance().getNusach() == CHABAD ? getInstance().getString(R.string.kohanimChabad) :
                            getInstance().getString(R.string.kohanimSefarad));
            // Both slots are filled with fixed explanatory resources; Ashkenaz and any other
            // nusach besides Edot and Chabad use kohanimSefarad.
            text = String.format(base, getInstance().getString(R.string.kohanim_more_than_two), getInstance().getString(R.string.no_kohen));
            kohanim.setText(text);
            // REGULAR mode gets COLLAPSED; any other mode reaching here gets NONE.
            if (getInstance().getTfilaMode().equals(TfilaMode.REGULAR))
                kohanim.setExpandState(ExpandState.COLLAPSED);
            else kohanim.setExpandState(ExpandState.NONE);
            rows.add(kohanim);
            anchors.put(rows.size(), kohanim.getTitle());
        }

        // blessing 19 sim shalom
        TfilaRow b20 = new TfilaRow();
        b20.setTitle(getInstance().getString(R.string.b19Title));
        if (getInstance().getNusach() == EDOT) {
            formatText = getInstance().getString(R.string.b19);
        } else if (getInstance().getNusach() == ASHKENAZ) {
            // Ashkenaz uses b19Ashkenaz at Shacharit or at Mincha on a fast day, and
            // b19ArvitAshkenaz at an ordinary Mincha or at Arvit.
            formatText = (service == SHACHARIT || (service == MINCHA && calendar.isTaanis()))
                    ? getInstance().getString(R.string.b19Ashkenaz)
                    : getInstance().getString(R.string.b19ArvitAshkenaz);
        } else if (getInstance().getNusach() == CHABAD) {
            formatText = getInstance().getString(R.string.b19Chabad);
        } else formatText = getInstance().getString(R.string.b19Sefarad);

        // Aseret inserts come per nusach; the final else serves Ashkenaz and any nusach not named.
        if (calendar.isAseresYemeiTeshuva()) {
            if (getInstance().getNusach() == EDOT)
                formatText = String.format(formatText, getInstance().getString(R.string.b19Aseret));
            else if (getInstance().getNusach() == CHABAD)
                formatText = String.format(formatText, getInstance().getString(R.string.b19AseretChabad));
            else if (getInstance().getNusach() == SFARAD)
                formatText = String.format(formatText, getInstance().getString(R.string.b19AseretSefarad));
            else formatText = String.format(formatText, getInstance().getString(R.string.b19AseretAshkenaz));
        } else {
            formatText = String.format(formatText, klum);
        }
        b20.setText(formatText);
        b20.setExpandState(ExpandState.NONE);
        rows.add(b20);

        // Shalom Rav
        if (getInstance().getNusach() == SFARAD && service == ARVIT) {
            // Only Sfarad at Arvit gets this extra collapsed row. It reuses the Ashkenaz Arvit
            // template with the Sfarad aseret insert, or klum on other days, and unlike the other
            // optional rows it adds no anchor.
            TfilaRow shlomRav = new TfilaRow();
            shlomRav.setTitle(getInstance().getString(R.string.shlomRav));
            formatText = getInstance().getString(R.string.b19ArvitAshkenaz);
            if (calendar.isAseresYemeiTeshuva()) {
                formatText = String.format(formatText, getInstance().getString(R.string.b19AseretSefarad));

            } else {
                formatText = String.format(formatText, klum);
            }
            shlomRav.setText(formatText);
            shlomRav.setExpandState(ExpandState.COLLAPSED);
            rows.add(shlomRav);

        }

        // Shir Lama
        if (getInstance().getNusach().equals(EDOT)) {
            // Edot only: two collapsed rows placed after blessing 19, the second of which has klum
            // as its whole text.
            TfilaRow shirLama = new TfilaRow();
            shirLama.setTitle(getInstance().getString(R.string.shirLama_title));
            shirLama.setText(getInstance().getString(R.string.shirLama));
            shirLama.setExpandState(ExpandState.COLLAPSED);
            rows.add(shirLama);

            TfilaRow menora = new TfilaRow();
            menora.setTitle(getInstance().getString(R.string.menora));
            menora.setText(klum);
            menora.setExpandState(ExpandState.COLLAPSED);
            rows.add(menora);
        }

        // Sof Amida
        TfilaRow sof = new TfilaRow();
        sof.setTitle(getInstance().getString(R.string.amidaSofTitle));
        // Edot, Ashkenaz and Chabad each have their own closing template; Sfarad and any other
        // nusach share sofSefarad.
        if (getInstance().getNusach() == EDOT)
            formatText = getInstance().getString(R.string.sof);
        else if (getInstance().getNusach() == ASHKENAZ)
            formatText = getInstance().getString(R.string.sofAshkenaz);
        else if (getInstance().getNusach() == CHABAD)
            formatText = getInstance().getString(R.string.sofChabad);
        else formatText = getInstance().getString(R.string.sofSefarad);

        // Two slots: hashalom during aseret yemei teshuva or shalom otherwise, followed by the
        // pasuk returned by getPasuk().
        if (calendar.isAseresYemeiTeshuva()) {
            text = String.format(formatText, getInstance().getString(R.string.hashalom),
                    getInstance().getPasuk());
        } else {
            text = String.format(formatText, getInstance().getString(R.string.shalom),
                    getInstance().getPasuk());
        }
        sof.setText(text);
        sof.setExpandState(ExpandState.NONE);
        rows.add(sof);

        // This uses the same condition as the Kdusha row: not Arvit and not YAHID mode. The last
        // row then is a non-visible "repeat" row built with the builder, whose text is given as
        // the klum resource id rather than a string.
        if (!service.equals(ARVIT) && getInstance().getTfilaMode() != YAHID) {
            TfilaRow repeat = TfilaRow.builder()
                    .setTitle("repeat")
                    .setVisible(false)
                    .setText(R.string.klum).build();
            rows.add(repeat);

        }
        // This is the same list object passed to the constructor, now holding the appended Amida
        // rows.
        return rows;
    }

    /**
     * Returns the same map given to the constructor. Before generate runs, it holds only what the
     * caller put there.
     */
    public LinkedHashMap<Integer, String> getAnchors() {
        return anchors;
    }
}
