/*
 * Builds the ordered list of text rows for the afternoon service, and a menu of section titles
 * keyed by row position. Each row's text is picked from the user's nusach, prayer mode (alone or
 * not) and settings, together with the day's calendar and zmanim checks. The inherited rows list
 * and menu map are cleared and then filled strictly top to bottom, so a row's place in the output
 * is set by where its block sits in generate. KadishGenerator and TfilaRowBuilder get the same
 * rows and menu objects and run at fixed points in that sequence. getMenu returns the map that the
 * most recent generate call filled.
 */
package com.rallevia.smartsiddur.generators;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.model.ExpandState;
import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.util.SSApp;
import com.rallevia.smartsiddur.util.UiUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import org.joda.time.DateTime;

import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.CHOL_HAMOED_PESACH;
import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.CHOL_HAMOED_SUCCOS;
import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.HOSHANA_RABBA;
import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.TISHA_BEAV;

/**
*
* This Generator is responsible for generating Mincha tfila array
*
*
*/
public class MinchaGenerator extends TfilaGenerator {

    /**
     * Shared static creator typed to this class, built from the class object instead of an
     * instance.
     */
    public static final GeneratorCreator<MinchaGenerator> CREATOR = new GeneratorCreator<>(MinchaGenerator.class);

    @Override
    public ArrayList<TfilaRow> generate() {
        // One TfilaRow reference is reused: each block assigns a new row, configures it and adds
        // it before the next block reuses the variable.
        TfilaRow tempRow;
        // The builder is shared across blocks, so most uses reset it with setLength(0) first.
        // Otherwise text from an earlier block would lead the next row.
        StringBuilder sb = new StringBuilder();
        // Stays true except in the EDOT closing section, where Friday or Tisha B'Av turns it off
        // and drops the menora row.
        boolean showMenora = true;
        // Both collections are emptied first so that calling generate again rebuilds from scratch
        // instead of appending a second copy.
        rows.clear();
        menu.clear();
        // noTahanun is built in three steps: the no-tahanun setting, then ORed with the avel
        // setting, then zmanim.isTodayRestricted() only if both settings are off. From here on it
        // is true if any one of the three holds.
        noTahanun = SSApp.getInstance().isNoTahanun();
        // avel holds the avel setting itself. The avel row at the end reads it separately
        // from noTahanun.
        avel = SSApp.getInstance().isAvel();
        noTahanun = avel || noTahanun;
        if(!noTahanun)
            noTahanun = zmanim.isTodayRestricted();


        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            tempRow = new TfilaRow();
            tempRow.setTitle(R.string.patachTitle);
            tempRow.setText(SSApp.getInstance().getString(R.string.patah));
            tempRow.setExpandState(ExpandState.COLLAPSED);
            rows.add(tempRow);
            // In this method, every menu key is rows.size() taken right after the add, which is
            // the 1-based position of that row. For example, the patah row here is row 1, so its
            // key is 1. Rows added without a put, such as the leshem row next, get no menu entry.
            menu.put(rows.size(), tempRow.getTitle());

            tempRow = new TfilaRow();
            tempRow.setTitle(SSApp.getInstance().getString(R.string.leshemTitle));
            tempRow.setText(SSApp.getInstance().getString(R.string.leshemMincha));
            tempRow.setExpandState(ExpandState.NONE);
            rows.add(tempRow);
        }
        // CHABAD on Friday starts with two rows, the hodu-titled row and patah. Both keep
        // TfilaRow's default expand state, and only patah gets a menu entry.
        if(SSApp.getInstance().getNusach().equals(SSApp.Nusach.CHABAD) && SSApp.getInstance().getJewishDate().getDayOfWeek() == Calendar.FRIDAY) {
            tempRow = new TfilaRow();
            tempRow.setTitle(R.string.hoduTitle);
            tempRow.setText(SSApp.getInstance().getString(R.string.passoverSpecialMizmor));
            rows.add(tempRow);

            tempRow = new TfilaRow();
            tempRow.setTitle(R.string.patachTitle);
            tempRow.setText(SSApp.getInstance().getString(R.string.patah));
            rows.add(tempRow);
            menu.put(rows.size(), tempRow.getTitle());
        }

        // ASHKENAZ skips tamid and ktoret entirely. CHABAD gets tamid and ktoret but not the
        // opening row, which it already got above on the getDayOfWeek() == 6 branch.
        if (SSApp.getInstance().getNusach() != SSApp.Nusach.ASHKENAZ) {
            // Only SFARAD and EDOT reach this opening row, since ASHKENAZ and CHABAD are filtered
            // out by the two checks.
            if (SSApp.getInstance().getNusach() !=SSApp.Nusach.CHABAD) {
                tempRow = new TfilaRow();
                if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                    tempRow.setTitle(SSApp.getInstance().getString(R.string.lamnatseachMinchaTitle));
                    tempRow.setText(SSApp.getInstance().getString(R.string.lamnetsahMincha));
                } else {
                    tempRow.setTitle(SSApp.getInstance().getString(R.string.kiorTitle));
                    tempRow.setText(SSApp.getInstance().getString(R.string.kior));
                }
                tempRow.setExpandState(ExpandState.NONE);
                rows.add(tempRow);
                menu.put(rows.size(), tempRow.getTitle());
            }

            tempRow = new TfilaRow();
            tempRow.setTitle(SSApp.getInstance().getString(R.string.tamidTitle));
            // The tamid text has three variants. SFARAD's is two resources joined directly, with
            // nothing in between.
            if(SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD)
                tempRow.setText(SSApp.getInstance().getString(R.string.tamidChabad));
            else if(SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD)
                tempRow.setText(SSApp.getInstance().getString(R.string.yehiShelTamidSefarad) +
                        SSApp.getInstance().getString(R.string.tamidSefarad));
            else
                tempRow.setText(SSApp.getInstance().getString(R.string.tamid));
            tempRow.setExpandState(ExpandState.NONE);
            rows.add(tempRow);

            tempRow = new TfilaRow();
            tempRow.setTitle(SSApp.getInstance().getString(R.string.ktoretTitle));
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
                // For CHABAD the ana and whispered baruchShem text is built first and then passed
                // as the second format argument of ktoretChabad, after the threeTimes text. The
                // argument order must match that resource's placeholders.
                sb.setLength(0);
                sb.append(SSApp.getInstance().getString(R.string.ana));
                sb.append(String.format(SSApp.getInstance().getString(R.string.baruchShem), SSApp.getInstance().getString(R.string.whisper)));
                String ktoret = String.format(SSApp.getInstance().getString(R.string.ktoretChabad), SSApp.getInstance().getString(R.string.threeTimes), sb.toString());
                tempRow.setText(ktoret);
            }
            else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD){
                sb.setLength(0);
                // For SFARAD the same pieces come in the other order: the ktoret text formatted
                // with threeTimes, then ana, then baruchShem filled with the whisper text.
                sb.append(String.format(SSApp.getInstance().getString(R.string.ktoretSefaradShacharit),
                        SSApp.getInstance().getString(R.string.threeTimes)));
                sb.append(SSApp.getInstance().getString(R.string.ana));
                sb.append(SSApp.getInstance().getString(R.string.baruchShem, SSApp.getInstance().getString(R.string.whisper)));
                tempRow.setText(sb.toString());
            }
            else
                tempRow.setText(SSApp.getInstance().getString(R.string.ktoret));
            tempRow.setExpandState(ExpandState.NONE);
            rows.add(tempRow);
        }

        // True only for ASHKENAZ on Tisha B'Av. ASHKENAZ skipped the ktoret block, so sb still
        // holds nothing when the day-of-week chain below appends to it without a reset.
        boolean shirShelFlag = SSApp.getInstance().getNusach().equals(SSApp.Nusach.ASHKENAZ) && SSApp.getInstance().getJewishDate().getYomTovIndex() == TISHA_BEAV;

        if (shirShelFlag) {
            tempRow = new TfilaRow();
            tempRow.setTitle(SSApp.getInstance().getString(R.string.shirShelTitle));
            if (SSApp.getInstance().getJewishDate().getDayOfWeek() == Calendar.SUNDAY) {
                if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT))
                    sb.append(SSApp.getInstance().getString(R.string.shirShel1));
                else
                    sb.append(SSApp.getInstance().getString(R.string.shirShel1Sefarad));
            } else if (SSApp.getInstance().getJewishDate().getDayOfWeek() == Calendar.MONDAY)
                sb.append(SSApp.getInstance().getString(R.string.shirShel2));
            else if (SSApp.getInstance().getJewishDate().getDayOfWeek() == Calendar.TUESDAY)
                sb.append(SSApp.getInstance().getString(R.string.shirShel3));
            else if (SSApp.getInstance().getJewishDate().getDayOfWeek() == Calendar.WEDNESDAY) {
                if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT))
                    sb.append(SSApp.getInstance().getString(R.string.shirShel4));
                else
                    sb.append(SSApp.getInstance().getString(R.string.shirShel4Sefarad));
            } else if (SSApp.getInstance().getJewishDate().getDayOfWeek() == Calendar.THURSDAY)
                sb.append(SSApp.getInstance().getString(R.string.shirShel5));
            else if (SSApp.getInstance().getJewishDate().getDayOfWeek() == Calendar.FRIDAY)
                sb.append(SSApp.getInstance().getString(R.string.shirShel6));
            // The chosen day text is itself a format pattern. Its one placeholder is filled with
            // hashirSh or sheboHayu depending on nusach.
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                String shirShel = String.format(sb.toString(), SSApp.getInstance().getString(R.string.hashirSh));
                tempRow.setText(shirShel);
            } else {
                String shirShel = String.format(sb.toString(), SSApp.getInstance().getString(R.string.sheboHayu));
                tempRow.setText(shirShel);
            }
            tempRow.setExpandState(ExpandState.NONE);
            rows.add(tempRow);
            //creating Kadish Yehe
            if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {

                // The kadish generator gets the same rows and menu objects this method is filling,
                // and it runs before Ashrei is added.
                KadishGenerator kadishGenerator = new KadishGenerator(SSApp.KadishType.YEHE, ExpandState.NONE, rows, menu);
                kadishGenerator.generate();
            }
        }
        //creating Ashrei
        tempRow = new TfilaRow();
        // Ashrei is added for every nusach on every day, with a menu entry.
        tempRow.setTitle(SSApp.getInstance().getString(R.string.ashreiTitle));
        tempRow.setText(SSApp.getInstance().getString(R.string.ashrei));
        tempRow.setExpandState(ExpandState.NONE);
        rows.add(tempRow);
        menu.put(rows.size(), tempRow.getTitle());

        // The first branch is empty on purpose. The Torah-reading block in the else runs only when
        // calendar.isTaanis() is true and the user is not praying alone (YAHID).
        if (!calendar.isTaanis() || SSApp.getInstance().getTfilaMode() == SSApp.TfilaMode.YAHID) {


        } else {

            //creating Hatzi kadish
            if (!SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT)) {
                // Every nusach except EDOT says a half kadish before the Torah is taken out. The
                // later half kadish before the amida is separate, so on a fast day these nusachs
                // get both.
                KadishGenerator kadishGenerator = new KadishGenerator(SSApp.KadishType.HATZI, ExpandState.NONE, rows, menu);
                kadishGenerator.generate();
            }

            //creating Ptiha
            tempRow = new TfilaRow();
            tempRow.setTitle(SSApp.getInstance().getString(R.string.ptihaTitle));
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                // For EDOT the opening text depends on noTahanun, so any of its three sources
                // changes this row.
                if(noTahanun) tempRow.setText(SSApp.getInstance().getString(R.string.hotsaaTorahNoTahanun));
                else tempRow.setText(SSApp.getInstance().getString(R.string.hotsaaTorah));
            } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
                tempRow.setText(SSApp.getInstance().getString(R.string.hotsaaTorahChabad));
            } else {
                tempRow.setText(SSApp.getInstance().getString(R.string.hotsaaTorahSefarad));
            }
            tempRow.setExpandState(ExpandState.NONE);
            rows.add(tempRow);
            menu.put(rows.size(), tempRow.getTitle());


            // EDOT puts the hotsa and hagbaha rows before the reading. The other nusachs get their
            // hagbaha row only after the Torah row.
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                tempRow = new TfilaRow();
                tempRow.setTitle(SSApp.getInstance().getString(R.string.hotsaTitle));
                tempRow.setText(SSApp.getInstance().getString(R.string.gadelu));
                tempRow.setExpandState(ExpandState.NONE);
                rows.add(tempRow);

                tempRow = new TfilaRow();
                tempRow.setTitle(SSApp.getInstance().getString(R.string.hagbaTitle));
                tempRow.setText(SSApp.getInstance().getString(R.string.hgbaha));
                tempRow.setExpandState(ExpandState.NONE);
                rows.add(tempRow);

            } else {


                // CHABAD skips this second ptiha row. Within SFARAD and ASHKENAZ, only SFARAD
                // picks the aseret text when calendar.isAseresYemeiTeshuva() is true.
                if (!SSApp.getInstance().getNusach().equals(SSApp.Nusach.CHABAD)) {
                    // Together with the check above, this row goes to SFARAD and ASHKENAZ but not
                    // to EDOT or CHABAD.
                    tempRow = new TfilaRow();
                    tempRow.setTitle(SSApp.getInstance().getString(R.string.ptihaTitle));

                    if(calendar.isAseresYemeiTeshuva() && SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD)
                        tempRow.setText(SSApp.getInstance().getString(R.string.ptihaAseretSefarad));
                    else
                        tempRow.setText(SSApp.getInstance().getString(R.string.ptihaSefarad));

                    tempRow.setExpandState(ExpandState.NONE);
                    rows.add(tempRow);
                }

                tempRow = new TfilaRow();
                tempRow.setTitle(SSApp.getInstance().getString(R.string.brichTitle));
                if(SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD)
                    tempRow.setText(SSApp.getInstance().getString(R.string.brihChabad));
                else
                    tempRow.setText(SSApp.getInstance().getString(R.string.brihSefarad));
                tempRow.setExpandState(ExpandState.NONE);
                rows.add(tempRow);

                tempRow = new TfilaRow();
                tempRow.setTitle(R.string.hotsaTitle);
                if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
                    tempRow.setText(SSApp.getInstance().getString(R.string.gadeluChabad));
                } else
                    tempRow.setText(SSApp.getInstance().getString(R.string.gadeluSefarad));
                // Unlike the rows around it, this gadelu row starts collapsed.
                tempRow.setExpandState(ExpandState.COLLAPSED);
                rows.add(tempRow);
            }


            tempRow = new TfilaRow();
            tempRow.setTitle(SSApp.getInstance().getString(R.string.birkotToraTitle));
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT)
                tempRow.setText(SSApp.getInstance().getString(R.string.birlotOlehTorah));
            else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD)
                tempRow.setText(SSApp.getInstance().getString(R.string.birkotOlehTorahChabad));
            else
                tempRow.setText(SSApp.getInstance().getString(R.string.birlotOlehTorahSefarad));
            tempRow.setExpandState(ExpandState.NONE);
            rows.add(tempRow);

            //creating Torah
            tempRow = new TfilaRow();
            tempRow.setTitle(SSApp.getInstance().getString(R.string.torah));
            // vaychal is a format pattern with three placeholders, filled in order with the kohen,
            // levi and israel aliya labels.
            tempRow.setText(String.format(SSApp.getInstance().getString(R.string.vaychal), SSApp.getInstance().getString(R.string.aliaKohen),
                    SSApp.getInstance().getString(R.string.aliaLevi),SSApp.getInstance().getString(R.string.aliaIsrael)));
            tempRow.setExpandState(ExpandState.NONE);
            rows.add(tempRow);
            menu.put(rows.size(), tempRow.getTitle());

            if(SSApp.getInstance().getNusach() != SSApp.Nusach.EDOT) {
                tempRow = new TfilaRow();
                tempRow.setTitle(SSApp.getInstance().getString(R.string.hagbaTitle));
                if(SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD)
                    tempRow.setText(SSApp.getInstance().getString(R.string.hgbahaChabad));
                else
                    tempRow.setText(SSApp.getInstance().getString(R.string.hgbahaSefarad));
                tempRow.setExpandState(ExpandState.NONE);
                rows.add(tempRow);
            }

            // The haftara with its blessings before and after is added for every nusach except
            // EDOT. EDOT gets it only when calendar.getYomTovIndex() == 7. The indentation below
            // does not match the braces: this block closes before the return-of-Torah row, which
            // belongs to the outer else.
            if (SSApp.getInstance().getNusach() != SSApp.Nusach.EDOT || calendar.getYomTovIndex() == TISHA_BEAV /*tishaBov*/){
            //creating HaftaraBlessings
            tempRow = new TfilaRow();
            tempRow.setTitle(SSApp.getInstance().getString(R.string.haftaraBlessingsTitle));
            tempRow.setText(SSApp.getInstance().getString(R.string.birkotHaftaraBefore));
            tempRow.setExpandState(ExpandState.NONE);
            rows.add(tempRow);
            // The menu entry points at the blessings row but is labelled with the haftara title,
            // so the haftara section is entered at its opening blessing.
            menu.put(rows.size(), SSApp.getInstance().getString(R.string.haftaraTitle));

            //creating Haftara
            //todo: handle eretz yisrael mode; handle kriat hatora bkitvi ashekenaz
            tempRow = new TfilaRow();
            tempRow.setTitle(SSApp.getInstance().getString(R.string.haftaraTitle));

            // EDOT reaches this block only on Tisha B'Av and gets its own haftara text. All other
            // nusachs share the Ashkenaz text.
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT)
                tempRow.setText(SSApp.getInstance().getString(R.string.haftaraTishBov));
            else
                tempRow.setText(SSApp.getInstance().getString(R.string.haftaraTishBovAshkenaz));
            tempRow.setExpandState(ExpandState.NONE);
            rows.add(tempRow);

            //creating haftaraBlessingsAfter
            tempRow = new TfilaRow();
            tempRow.setTitle(SSApp.getInstance().getString(R.string.haftaraBlessingsTitle));
            tempRow.setText(SSApp.getInstance().getString(R.string.birkotHaftaraAfter));
            tempRow.setExpandState(ExpandState.NONE);
            rows.add(tempRow);
        }

            //creating HotsaShniya
            tempRow = new TfilaRow();
            tempRow.setTitle(SSApp.getInstance().getString(R.string.torahHahzaraTitle));
            // SFARAD and ASHKENAZ share one return-of-Torah text. Only CHABAD reaches the final
            // else.
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT)
                tempRow.setText(SSApp.getInstance().getString(R.string.yehalelu));
            else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD || SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ)
                tempRow.setText(SSApp.getInstance().getString(R.string.yehaleluSefarad));
            else
                tempRow.setText(SSApp.getInstance().getString(R.string.yehaleluChabad));
            tempRow.setExpandState(ExpandState.NONE);
            rows.add(tempRow);
        }

        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {

            // For EDOT this row's title comes from the klum resource and its text from tikon. It
            // sits between Ashrei or the reading and the half kadish.
            tempRow = new TfilaRow();
            tempRow.setTitle(SSApp.getInstance().getString(R.string.klum));
            tempRow.setText(SSApp.getInstance().getString(R.string.tikon));
            tempRow.setExpandState(ExpandState.NONE);
            rows.add(tempRow);
        }

        // Whenever the user is not praying alone, a half kadish comes right before the amida,
        // whatever the nusach or day.
        if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {
            KadishGenerator kadishGenerator = new KadishGenerator(SSApp.KadishType.HATZI, ExpandState.NONE, rows, menu);
            kadishGenerator.generate();
        }

        // The sunset row appears only when the zman display setting is on, and only as one row
        // just before the amida rows.
        if(SSApp.getInstance().isZman()){

            tempRow = new TfilaRow();
            tempRow.setTitle(SSApp.getInstance().getString(R.string.sunsetZmanTitle));

            // Sunset is zmanimCalendar.getSunset() converted to the app's DateTime. The colour
            // only tells whether it has already passed at build time: orange if passed, teal if
            // still ahead. The row is not rebuilt as time moves on.
            DateTime sunset = UiUtils.toAppDateTime(zmanimCalendar.getSunset());

            sb.setLength(0);
            if(sunset.isBeforeNow())
                sb.append("<font color=\"#FF5722\" face=\"arial\">").append(UiUtils.formatTime(sunset, SSApp.getInstance().is24Hours())).append("</font><br>");
            else
                sb.append("<font color=\"#009688\" face=\"arial\">").append(UiUtils.formatTime(sunset, SSApp.getInstance().is24Hours())).append("</font><br>");
            tempRow.setText(sb.toString());
            tempRow.setExpandState(ExpandState.NONE);

            rows.add(tempRow);
        }


//invoke TfilaRowBuilder here. get back arraylist rows
        TfilaRowBuilder rowBuilder = new TfilaRowBuilder(SSApp.PrayerType.MINCHA, rows, menu, calendar, zmanim);
        // TfilaRowBuilder runs on the same rows and menu at this point. Anything it adds falls
        // after the sunset row and before the avinu and tahanun rows.
        rowBuilder.generate();
        rowBuilder.getAnchors();


        if (!SSApp.getInstance().getNusach().equals(SSApp.Nusach.CHABAD)){
        // This row is added when calendar.isAseresYemeiTeshuva() is true. Otherwise it needs
        // calendar.isTaanis() true, calendar.getYomTovIndex() not 7, zmanim.isNextDayRestricted()
        // false, a nusach other than EDOT and CHABAD, and noTahanun false. The outer CHABAD check
        // makes the inner CHABAD test redundant.
        if (calendar.isAseresYemeiTeshuva() || (calendar.isTaanis() && !(calendar.getYomTovIndex() == TISHA_BEAV) && !zmanim.isNextDayRestricted()
                && SSApp.getInstance().getNusach() != SSApp.Nusach.EDOT && SSApp.getInstance().getNusach() != SSApp.Nusach.CHABAD && !noTahanun)) {
            tempRow = new TfilaRow();
            tempRow.setTitle(SSApp.getInstance().getString(R.string.avinuTitle));
            // EDOT can reach this row only through isAseresYemeiTeshuva, because the fast-day half
            // of the condition excludes it. For example, EDOT on a fast day outside the Ten Days
            // gets no avinu here.
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT)
                tempRow.setText(SSApp.getInstance().getString(R.string.avinu));
            else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
                // SFARAD and ASHKENAZ choose between two texts by calendar.isAseresYemeiTeshuva().
                // When only the second half of the condition holds, they use the taanit text.
                if (calendar.isAseresYemeiTeshuva()) {
                    tempRow.setText(SSApp.getInstance().getString(R.string.avinuSefarad));
                } else {
                    tempRow.setText(SSApp.getInstance().getString(R.string.avinuTaanitSefarad));
                }
            } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
                if (calendar.isAseresYemeiTeshuva()) {
                    tempRow.setText(SSApp.getInstance().getString(R.string.avinuAshkenaz));
                } else {
                    tempRow.setText(SSApp.getInstance().getString(R.string.avinuTaanitAshkenaz));
                }

            }
            tempRow.setExpandState(ExpandState.NONE);
            rows.add(tempRow);
            menu.put(rows.size(), tempRow.getTitle());
        }
        }


        // noTahanun or zmanim.isNextDayRestricted() suppresses tahanun. In that case only EDOT
        // gets the yeshem row, and no other nusach gets anything here.
        if (noTahanun || zmanim.isNextDayRestricted()) {
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                tempRow = new TfilaRow();
                tempRow.setTitle(SSApp.getInstance().getString(R.string.yeshemTitle));
                tempRow.setText(SSApp.getInstance().getString(R.string.yeshem));
                tempRow.setExpandState(ExpandState.NONE);
                rows.add(tempRow);
            }
        } else {


            // Only when tahanun is said, ASHKENAZ gets a collapsed viduy row first. It is set from
            // resource ids directly, not from looked-up strings.
            if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.ASHKENAZ)) {
                tempRow = new TfilaRow();
                tempRow.setTitle(R.string.viduyTitle);
                tempRow.setText(R.string.yagAshkenaz);
                tempRow.setExpandState(ExpandState.COLLAPSED);
                rows.add(tempRow);
            }

            //creating Tahanun
            tempRow = new TfilaRow();
            tempRow.setTitle(SSApp.getInstance().getString(R.string.tahanunTitle));
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT)
                tempRow.setText(SSApp.getInstance().getString(R.string.tahanun));
            else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
                sb.setLength(0);
                // The two SFARAD tahanun resources are joined into one format pattern. Its single
                // placeholder gets yagSefarad in a group, or the klum string when praying alone.
                sb.append(SSApp.getInstance().getString(R.string.tahanunSefarad)).append(SSApp.getInstance().getString(R.string.tahanunSofSfarad));
                if (!SSApp.getInstance().getTfilaMode().equals(SSApp.TfilaMode.YAHID)) {
                    String tahanun = String.format(sb.toString(), SSApp.getInstance().getString(R.string.yagSefarad));
                    tempRow.setText(tahanun);
                } else {
                    String sod = String.format(sb.toString(), SSApp.getInstance().getString(R.string.klum));
                    tempRow.setText(sod);
                }
            } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ)
                tempRow.setText(SSApp.getInstance().getString(R.string.tahanunMinchaAshkenaz));
            else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
                sb.setLength(0);
                sb.append(SSApp.getInstance().getString(R.string.tahanunChabad));
                // CHABAD appends the avinu closing only when both calendar.isTaanis() and
                // calendar.isAseresYemeiTeshuva() are false. When calendar.isAseresYemeiTeshuva()
                // is true, the separate CHABAD avinu row below carries that closing instead.
                if (!calendar.isTaanis() && !calendar.isAseresYemeiTeshuva()) {
                    sb.append(SSApp.getInstance().getString(R.string.tahanunAvinuChabad));
                    sb.append(SSApp.getInstance().getString(R.string.tahanunSofChabad));
                }
                tempRow.setText(sb.toString());
            }

            tempRow.setExpandState(ExpandState.NONE);
            rows.add(tempRow);
            menu.put(rows.size(), tempRow.getTitle());
        }

        // CHABAD adds avinu after tahanun, not before it as the other nusachs do. It is gated on
        // calendar.isAseresYemeiTeshuva() alone and is unaffected by noTahanun.
        if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.CHABAD) && calendar.isAseresYemeiTeshuva()) {
            tempRow = new TfilaRow();
            tempRow.setTitle(SSApp.getInstance().getString(R.string.avinuTitle));
            sb.setLength(0);
            sb.append(calendar.isAseresYemeiTeshuva() ? SSApp.getInstance().getString(R.string.avinuChabad) : SSApp.getInstance().getString(R.string.avinuTaanitSefarad));
            sb.append(SSApp.getInstance().getString(R.string.tahanunAvinuChabad));
            sb.append(SSApp.getInstance().getString(R.string.tahanunSofChabad));
            tempRow.setText(sb.toString());
            tempRow.setExpandState(ExpandState.NONE);
            rows.add(tempRow);
            menu.put(rows.size(), tempRow.getTitle());
        }

        //creating Kadish Titkabal
        if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {
            // Kadish titkabal follows tahanun or avinu for every nusach, skipped only when praying
            // alone.
            KadishGenerator kadishGenerator = new KadishGenerator(SSApp.KadishType.TITKABAL, ExpandState.NONE, rows, menu);
            kadishGenerator.generate();
        }


        // From here to the end of this block is EDOT's closing sequence: nechama, special mizmor,
        // shir mincha, menora and kadish yehe.
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            if(calendar.getYomTovIndex() == TISHA_BEAV) {
                tempRow = new TfilaRow();
                tempRow.setTitle(SSApp.getInstance().getString(R.string.nechamaTitle));
                tempRow.setText(SSApp.getInstance().getString(R.string.nechamMincha));
                tempRow.setExpandState(ExpandState.NONE);
                rows.add(tempRow);
                menu.put(rows.size(), tempRow.getTitle());
            }


            // The special mizmor is chosen by day. Chol HaMoed Sukkot or Hoshana Rabba gives the
            // Sukkot psalm, Chol HaMoed Pesach gives the Pesach psalm, and otherwise a fast day
            // gives tfilaLeani. Each branch resets sb before appending.
            if(calendar.isCholHamoed() || calendar.isTaanis()){
                if(calendar.getYomTovIndex() == CHOL_HAMOED_SUCCOS || calendar.getYomTovIndex() == HOSHANA_RABBA) {
                    sb.setLength(0);
                    sb.append(SSApp.getInstance().getString(R.string.specailSukotShir));
                } else if (calendar.getYomTovIndex() == CHOL_HAMOED_PESACH) {
                    sb.setLength(0);
                    sb.append(SSApp.getInstance().getString(R.string.specailPassoverShir));
                } else if (calendar.isTaanis()) {
                    sb.setLength(0);
                    sb.append(SSApp.getInstance().getString(R.string.tfilaLeani));
                }

                // This row is made with the TfilaRow builder and starts expanded. It gets no menu
                // entry.
                tempRow = TfilaRow.builder()
                        .setTitle(R.string.specialMizmorTitle)
                        .setText(sb.toString())
                        .setExpandState(ExpandState.EXPAND)
                        .build();
                rows.add(tempRow);
            }

            tempRow = new TfilaRow();
            tempRow.setTitle(SSApp.getInstance().getString(R.string.shirMinchaTitle));
            // On calendar.getDayOfWeek() == 6 and on calendar.getYomTovIndex() == 7 the psalm is
            // replaced and the menora row that follows is left out.
            if (calendar.getDayOfWeek() == Calendar.FRIDAY) {
                tempRow.setText(SSApp.getInstance().getString(R.string.hashemMalach));
                showMenora = false;
            } else if (!(calendar.getYomTovIndex() == TISHA_BEAV)) {
                tempRow.setText(SSApp.getInstance().getString(R.string.shirMincha));
            } else {
                tempRow.setText(SSApp.getInstance().getString(R.string.shirTishaBovMincha));
                showMenora = false;
            }
            tempRow.setExpandState(ExpandState.NONE);
            rows.add(tempRow);
            menu.put(rows.size(), tempRow.getTitle());


            //creating menora
            if (showMenora && SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT)) {
                tempRow = new TfilaRow();
                tempRow.setTitle(SSApp.getInstance().getString(R.string.menora));
                tempRow.setText(SSApp.getInstance().getString(R.string.klum));
                tempRow.setExpandState(ExpandState.COLLAPSED);
                rows.add(tempRow);
            }
            // EDOT's kadish yehe comes here, before Aleinu. The later kadish yehe excludes EDOT,
            // so EDOT gets only this one.
            if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {
                KadishGenerator kadishGenerator = new KadishGenerator(SSApp.KadishType.YEHE, ExpandState.NONE, rows, menu);
                kadishGenerator.generate();
            }

        }

        // SFARAD adds its shir mincha and menora as collapsed rows with no menu entries, after
        // kadish titkabal and before Aleinu.
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {

            tempRow = new TfilaRow();
            tempRow.setTitle(SSApp.getInstance().getString(R.string.shirMinchaTitle));
            tempRow.setText(SSApp.getInstance().getString(R.string.shirMincha));
            tempRow.setExpandState(ExpandState.COLLAPSED);
            rows.add(tempRow);

            //creating menora
            tempRow = new TfilaRow();
            tempRow.setTitle(SSApp.getInstance().getString(R.string.menora));
            tempRow.setText(SSApp.getInstance().getString(R.string.klum));
            tempRow.setExpandState(ExpandState.COLLAPSED);
            rows.add(tempRow);
        }


        // CHABAD's ledavid row comes before Aleinu and starts expanded. SFARAD's comes after
        // Aleinu and its kadish, and it gets a menu entry.
        if (zmanim.isTfilaLedavid() && SSApp.getInstance().getNusach().equals(SSApp.Nusach.CHABAD)) {
            tempRow = new TfilaRow();
            tempRow.setTitle(SSApp.getInstance().getString(R.string.ledavidTitle));
            tempRow.setText(SSApp.getInstance().getString(R.string.ledavid));
            tempRow.setExpandState(ExpandState.EXPAND);
            rows.add(tempRow);

        }


        //Aleinu creation
        tempRow = new TfilaRow();
        tempRow.setTitle(SSApp.getInstance().getString(R.string.aleinuTitle));
        // Each of the four nusachs has its own Aleinu text, and the menu entry uses the Aleinu
        // title string.
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT)
            tempRow.setText(SSApp.getInstance().getString(R.string.aleinu));
        else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD)
            tempRow.setText(SSApp.getInstance().getString(R.string.aleinuSefarad));
        else if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ)
            tempRow.setText(SSApp.getInstance().getString(R.string.aleinuAshkenaz));
        else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD)
            tempRow.setText(SSApp.getInstance().getString(R.string.aleinuChabad));
        tempRow.setExpandState(ExpandState.NONE);
        rows.add(tempRow);
        menu.put(rows.size(), SSApp.getInstance().getString(R.string.aleinuTitle));

        // CHABAD and ASHKENAZ both get this row, titled and filled from the CHABAD after-Aleinu
        // resources. It is added hidden through setVisible(false).
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD || SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
            tempRow = new TfilaRow();
            tempRow.setTitle(SSApp.getInstance().getString(R.string.afterAleinuChabadTitle));
            tempRow.setVisible(false);
            tempRow.setText(SSApp.getInstance().getString(R.string.afterAleinuChabad));
            tempRow.setExpandState(ExpandState.NONE);
            rows.add(tempRow);
        }

        //creating Kadish Yehe
        if (SSApp.getInstance().getNusach() != SSApp.Nusach.EDOT && SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {
            KadishGenerator kadishGenerator = new KadishGenerator(SSApp.KadishType.YEHE, ExpandState.NONE, rows, menu);
            kadishGenerator.generate();
        }

        if (zmanim.isTfilaLedavid() && SSApp.getInstance().getNusach().equals(SSApp.Nusach.SFARAD)) {
            tempRow = new TfilaRow();
            tempRow.setTitle(SSApp.getInstance().getString(R.string.ledavidTitle));
            tempRow.setText(SSApp.getInstance().getString(R.string.ledavid));
            tempRow.setExpandState(ExpandState.NONE);
            rows.add(tempRow);
            menu.put(rows.size(), tempRow.getTitle());

        }

        // noTahanun also holds the avel setting, so the mourner's text is chosen from the other
        // reasons Tachanun is left out above: the no-tahanun setting, a restricted day or its eve.
        if(avel && SSApp.getInstance().getNusach().equals(SSApp.Nusach.SFARAD)){
            tempRow = new TfilaRow();
            tempRow.setTitle(SSApp.getInstance().getString(R.string.avelTitle));
            if(SSApp.getInstance().isNoTahanun() || zmanim.isTodayRestricted() || zmanim.isNextDayRestricted()) tempRow.setText(SSApp.getInstance().getString(R.string.avelNoTahanun));
            else tempRow.setText(SSApp.getInstance().getString(R.string.avel));
            tempRow.setExpandState(ExpandState.NONE);
            rows.add(tempRow);
        }

        // The returned list is the inherited rows field itself, so a later generate call clears
        // and refills the same object a caller may still hold.
        return rows;
    }

      /**
       * Returns the live menu map, in insertion order, filled by the most recent generate. Before
       * generate runs it holds whatever the field already had, and a later generate clears and
       * refills it.
       */
      @Override
    public LinkedHashMap<Integer,String> getMenu(){
          return menu;
      }
}
