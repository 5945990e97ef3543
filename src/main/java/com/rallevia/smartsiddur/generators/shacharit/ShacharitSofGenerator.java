/*
 * Builds the closing part of the morning service as an ordered list of TfilaRow objects. Each text
 * is chosen from the user's nusach, prayer mode, civil and Jewish dates, location and locale, and
 * the noTahanun and avel flags given at construction. generate appends rows to the inherited rows2
 * list in display order. For rows that should show in the navigation menu, it records each row's
 * 1-based position and title in rowTitles. KadishGenerator receives the same list and map at
 * several fixed points, and getMenu returns that same map, so it is filled only after generate has
 * run.
 */
package com.rallevia.smartsiddur.generators.shacharit;

import android.text.TextUtils;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.generators.KadishGenerator;
import com.rallevia.smartsiddur.model.ExpandState;
import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.util.JewishDate;
import com.rallevia.smartsiddur.util.OmerTexts;
import com.rallevia.smartsiddur.util.SSApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.FAST_OF_ESTHER;
import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.FAST_OF_GEDALYAH;
import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.SEVENTEEN_OF_TAMMUZ;
import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.TENTH_OF_TEVES;
import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.TISHA_BEAV;

public class ShacharitSofGenerator extends AbsShacharitGenerator {
    /**
     * Read in generate to decide Yaancha under Edot and Chabad, to drop Tefila LeDavid for
     * non-Ashkenaz nusachs, and to choose which row carries the daily psalm menu title.
     */
    private boolean noTahanun;
    /**
     * Selects mourner texts for Uva Lezion, blocks Yaancha for nusachs other than Edot and Chabad,
     * and adds the mourner row for every nusach except Chabad.
     */
    private boolean avel;

    /**
     * noTahanun moves the daily psalm title marker from the Tefila LeDavid row to the
     * Bet Yaakov row, and also suppresses the Yaancha row for Edot and Chabad. avel switches
     * several texts to their mourner variants.
     */
    public ShacharitSofGenerator(ArrayList<TfilaRow> rows, LinkedHashMap<Integer, String> rowTitles, boolean noTahanun, boolean avel) {
        super(rows, rowTitles);
        this.noTahanun = noTahanun;
        this.avel = avel;
    }

    /**
     * Works as one pass: each row is appended in the order it is shown, and each branch only picks
     * text and expand state, so moving a block moves it on screen. SSApp is read afresh on every
     * check, so a change of nusach or date between calls gives a different list.
     */
    @Override
    public ArrayList<TfilaRow> generate() {

        TfilaRow row = new TfilaRow();
        row.setTitle(SSApp.getInstance().getString(R.string.ashreiTitle));
        row.setText(SSApp.getInstance().getString(R.string.ashrei));
        row.setExpandState(ExpandState.NONE);
        rows2.add(row);
        // rows2.size() right after the add is this row's 1-based position; if rows2 started empty,
        // Ashrei is keyed 1. Every menu put below uses the same pattern, so a put must follow its
        // own add.
        rowTitles.put(rows2.size(), row.getTitle());

        boolean addYaancha = false;
        // For Edot and Chabad, only noTahanun decides. For other nusachs, Yaancha is
        // added when the civil date is not isHolidayOrSpecial and the user is not avel. The ternary
        // binds looser than &&, so "&& !avel" applies only to the second branch.
        if ((SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT || SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) ? !noTahanun : !SSApp.getInstance().getCivilDate().isHolidayOrSpecial() && !avel) {
            addYaancha = true;
        }

        if (addYaancha) {
            TfilaRow row2 = new TfilaRow();
            row2.setTitle(SSApp.getInstance().getString(R.string.yaanchaTitle));
            row2.setText(SSApp.getInstance().getString(R.string.yaancha));
            row2.setExpandState(ExpandState.NONE);
            rows2.add(row2);
        }

        TfilaRow row3 = new TfilaRow();
        row3.setTitle(SSApp.getInstance().getString(R.string.uvaTitle));

        // Stays empty for a nusach not matched below, and formatting an empty string then yields
        // an empty text.
        String uva = "";
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            if (avel) {
                uva = SSApp.getInstance().getString(R.string.uvaLezionAvel);
            } else {
                uva = SSApp.getInstance().getString(R.string.uvaLezion);
            }
        }
        else if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
            if (avel) {
                uva = SSApp.getInstance().getString(R.string.uvaLezionAshkenazAvel);
            } else {
                uva = SSApp.getInstance().getString(R.string.uvaLezionAshkenaz);
            }
        }
        else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
            // Chabad has a single text, so avel does not change it here.
            uva = SSApp.getInstance().getString(R.string.uvaLezionChabad);
        }
        else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
            if (avel) {
                uva = SSApp.getInstance().getString(R.string.uvaLezionSefaradAvel);
            } else {
                uva = SSApp.getInstance().getString(R.string.uvaLezionSefarad);
            }
        }

        // The chosen text has a format slot that is filled with the whisper label; the unformatted
        // uva is reused later as the daily psalm fallback.
        row3.setText(String.format(uva, SSApp.getInstance().getString(R.string.whisper)));
        row3.setExpandState(ExpandState.NONE);
        rows2.add(row3);

        // Outside YAHID mode only: Titkabal Kaddish comes right after Uva Lezion, and on special
        // days a Torah return row follows it.
        if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {
            KadishGenerator kadishGenerator = new KadishGenerator(SSApp.KadishType.TITKABAL, ExpandState.NONE, rows2, rowTitles);
            kadishGenerator.generate();

            // Ashkenaz never gets this row; for Edot, Chabad and Sfarad the text is picked per
            // nusach, and a nusach outside those three leaves the text unset.
            if ( (SSApp.getInstance().getNusach() != SSApp.Nusach.ASHKENAZ) && SSApp.getInstance().getCivilDate().isSpecialDay()) {
                TfilaRow row4 = new TfilaRow();
                row4.setTitle(SSApp.getInstance().getString(R.string.torahHahzaraTitle));
                if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                    row4.setText(SSApp.getInstance().getString(R.string.yehalelu));
                } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
                    row4.setText(SSApp.getInstance().getString(R.string.yehaleluChabad));
                } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
                    row4.setText(SSApp.getInstance().getString(R.string.yehaleluSefarad));
                }
                row4.setExpandState(ExpandState.NONE);
                rows2.add(row4);
            }

        }

        // Non-Ashkenaz nusachs continue with Tefila LeDavid and Bet Yaakov, while Ashkenaz places
        // its Aleinu here, before its daily psalm.
        if ((SSApp.getInstance().getNusach() != SSApp.Nusach.ASHKENAZ)) {
            if (!noTahanun) {
                TfilaRow row5 = new TfilaRow();
                row5.setTitle(SSApp.getInstance().getString(R.string.tfilaLedavidTitle));
                row5.setText(SSApp.getInstance().getString(R.string.tfilaLedavid));
                if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
                    // Sfarad shows Tefila LeDavid and Bet Yaakov collapsed, and the other nusachs
                    // show them with NONE.
                    row5.setExpandState(ExpandState.COLLAPSED);
                } else {
                    row5.setExpandState(ExpandState.NONE);
                }
                rows2.add(row5);
                // The key points at Tefila LeDavid but uses the daily psalm title, so the menu
                // jumps to the first row of that section.
                rowTitles.put(rows2.size(), SSApp.getInstance().getString(R.string.shirShelTitle));
            }

            TfilaRow row6 = new TfilaRow();
            row6.setTitle(SSApp.getInstance().getString(R.string.betYaakovTitle));
            row6.setText(SSApp.getInstance().getString(R.string.betYaakov));
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
                row6.setExpandState(ExpandState.COLLAPSED);
            } else {
                row6.setExpandState(ExpandState.NONE);
            }
            rows2.add(row6);

            // This is the counterpart of the title placed under !noTahanun above, so
            // exactly one of the two rows carries the daily psalm menu title.
            if (noTahanun) {
                rowTitles.put(rows2.size(), SSApp.getInstance().getString(R.string.shirShelTitle));
            }

        }
        else {
            // Ashkenaz says Aleinu at this point, so it becomes a menu entry here; the other
            // nusachs add their Aleinu after Tana Eliyahu.
            TfilaRow row5 = new TfilaRow();
            row5.setTitle(SSApp.getInstance().getString(R.string.aleinuTitle));
            row5.setText(SSApp.getInstance().getString(R.string.aleinuAshkenaz));
            row5.setExpandState(ExpandState.NONE);
            rows2.add(row5);
            rowTitles.put(rows2.size(), row5.getTitle());

            TfilaRow row64 = new TfilaRow();
            row64.setTitle(SSApp.getInstance().getString(R.string.afterAleinuChabadTitle));
            // Added hidden, with no menu entry.
            row64.setVisible(false);
            row64.setText(SSApp.getInstance().getString(R.string.afterAleinuChabad));
            row64.setExpandState(ExpandState.NONE);
            rows2.add(row64);

            // Yehe Kaddish after the Ashkenaz Aleinu, again only outside YAHID mode.
            if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {
                KadishGenerator kadishGenerator = new KadishGenerator(SSApp.KadishType.YEHE, ExpandState.NONE, rows2, rowTitles);
                kadishGenerator.generate();
            }

        }

        // The daily psalm is skipped only for Ashkenaz on Tisha B'Av (index 7). All other
        // nusachs always get it.
        if (!(SSApp.getInstance().getNusach().equals(SSApp.Nusach.ASHKENAZ) && SSApp.getInstance().getJewishDate().getYomTovIndex() == TISHA_BEAV)) {
            TfilaRow rowSheboHayu = new TfilaRow();
            rowSheboHayu.setTitle(SSApp.getInstance().getString(R.string.shirShelTitle));

            // Starts from the Uva Lezion text, which stays when no day of week matches
            String sheboHayu = uva;
            // The day is taken from the Jewish date and compared to java.util.Calendar constants,
            // and Saturday has no branch.
            if (SSApp.getInstance().getJewishDate().getDayOfWeek() == Calendar.SUNDAY) {
                if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT)) {
                    sheboHayu = SSApp.getInstance().getString(R.string.shirShel1);
                } else {
                    // Sunday, Wednesday and Friday each split Edot from the rest, while Monday,
                    // Tuesday and Thursday use one text for every nusach.
                    sheboHayu = SSApp.getInstance().getString(R.string.shirShel1Sefarad);
                }
            } else if (SSApp.getInstance().getJewishDate().getDayOfWeek() == Calendar.MONDAY) {
                sheboHayu = SSApp.getInstance().getString(R.string.shirShel2);
            } else if (SSApp.getInstance().getJewishDate().getDayOfWeek() == Calendar.TUESDAY) {
                sheboHayu = SSApp.getInstance().getString(R.string.shirShel3);
            } else if (SSApp.getInstance().getJewishDate().getDayOfWeek() == Calendar.WEDNESDAY) {
                if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT)) {
                    sheboHayu = SSApp.getInstance().getString(R.string.shirShel4);
                } else {
                    sheboHayu = SSApp.getInstance().getString(R.string.shirShel4Sefarad);
                }
            } else if (SSApp.getInstance().getJewishDate().getDayOfWeek() == Calendar.THURSDAY) {
                sheboHayu = SSApp.getInstance().getString(R.string.shirShel5);
            } else if (SSApp.getInstance().getJewishDate().getDayOfWeek() == Calendar.FRIDAY) {
                if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                    sheboHayu = SSApp.getInstance().getString(R.string.shirShel6);
                } else {
                    sheboHayu = SSApp.getInstance().getString(R.string.shirShel6Ashkenaz);
                }
            }

            // Each day text has one format slot: Edot fills it with hashirSh and the others with
            // sheboHayu; a Monday under Sfarad formats shirShel2 with sheboHayu.
            sheboHayu = SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT ? String.format(sheboHayu, SSApp.getInstance().getString(R.string.hashirSh)) : String.format(sheboHayu, SSApp.getInstance().getString(R.string.sheboHayu));
            rowSheboHayu.setText(sheboHayu);
            rowSheboHayu.setExpandState(ExpandState.NONE);
            rows2.add(rowSheboHayu);
            // For Edot, the menu reaches this section only through the title put earlier on Tefila
            // LeDavid or Bet Yaakov.
            if (!SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT)) {
                rowTitles.put(rows2.size(), rowSheboHayu.getTitle());
            }
        }

        // Only Edot gets the special psalm row. The checks run in order, so the first match sets
        // the text; on Chanukah, mizmorHanukat wins over any later test.
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            TfilaRow rowmizmor = new TfilaRow();
            rowmizmor.setTitle(SSApp.getInstance().getString(R.string.specialMizmorTitle));
            if (SSApp.getInstance().getJewishDate().isChanukah()) {
                rowmizmor.setText(SSApp.getInstance().getString(R.string.mizmorHanukat));
            } else if (SSApp.getInstance().getJewishDate().getYomTovIndex() == SEVENTEEN_OF_TAMMUZ) {
                rowmizmor.setText(SSApp.getInstance().getString(R.string.yazTamuz));
            } else if (SSApp.getInstance().getJewishDate().getYomTovIndex() == FAST_OF_GEDALYAH || SSApp.getInstance().getJewishDate().getYomTovIndex() == TENTH_OF_TEVES) {
                rowmizmor.setText(SSApp.getInstance().getString(R.string.gdaliaAndAsaraTevet));
            } else if (SSApp.getInstance().getJewishDate().getYomTovIndex() == FAST_OF_ESTHER || SSApp.getInstance().getJewishDate().isYomTov()) {
                rowmizmor.setText(SSApp.getInstance().getString(R.string.purinAndEster));
            } else if (SSApp.getInstance().getJewishDate().getJewishMonth() == JewishDate.TISHREI && SSApp.getInstance().getJewishDate().getJewishDayOfMonth() == 11) {
                rowmizmor.setText(SSApp.getInstance().getString(R.string.afterYomKipur));
            } else {
                rowmizmor.setText(SSApp.getInstance().getString(R.string.klum));
            }

            rowmizmor.setExpandState(ExpandState.NONE);
            // The row is skipped when its text is empty, so whatever klum resolves to decides
            // whether the fallback row appears.
            if (!TextUtils.isEmpty(rowmizmor.getText())) {
                rows2.add(rowmizmor);
            }
        }

        // Mourner row for every nusach except Chabad, placed after the daily and special psalms.
        if (avel && SSApp.getInstance().getNusach() != SSApp.Nusach.CHABAD) {
            TfilaRow row7 = new TfilaRow();
            row7.setTitle(SSApp.getInstance().getString(R.string.avelTitle));
            // Edot always gets the plain avel text; the other nusachs switch to avelNoTahanun when
            // isTodayRestricted reports true.
            if (!SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT) && SSApp.getInstance().getCivilDate().isTodayRestricted()) {
                row7.setText(SSApp.getInstance().getString(R.string.avelNoTahanun));
            } else {
                row7.setText(SSApp.getInstance().getString(R.string.avel));
            }

            row7.setExpandState(ExpandState.NONE);
            rows2.add(row7);
        }

        // Hoshienu for every nusach but Ashkenaz: Edot has its own text, and Sfarad and Chabad
        // share hoshienuSefarad.
        if (!SSApp.getInstance().getNusach().equals(SSApp.Nusach.ASHKENAZ)) {

            TfilaRow hoshienu = new TfilaRow();
            hoshienu.setTitle(SSApp.getInstance().getString(R.string.hoshienuTitle));
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                hoshienu.setText(SSApp.getInstance().getString(R.string.hoshienu));
            } else {
                hoshienu.setText(SSApp.getInstance().getString(R.string.hoshienuSefarad));
            }

            hoshienu.setExpandState(ExpandState.NONE);
            rows2.add(hoshienu);
        }

        // For Chabad and Ashkenaz, LeDavid goes here, before Kaddish and Kave, and only when
        // isTfilaLedavid holds; Edot and Sfarad add it after Aleinu further down.
        if (SSApp.getInstance().getCivilDate().isTfilaLedavid() && (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD || SSApp.getInstance().getNusach().equals(SSApp.Nusach.ASHKENAZ))) {
            TfilaRow row8 = new TfilaRow();
            row8.setTitle(SSApp.getInstance().getString(R.string.ledavidTitle));
            row8.setText(SSApp.getInstance().getString(R.string.ledavid));
            row8.setExpandState(ExpandState.NONE);
            rows2.add(row8);
            rowTitles.put(rows2.size(), row8.getTitle());
        }

        if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ && SSApp.getInstance().getJewishDate().isOmer()) {
            String omer = "";
            OmerTexts ot = new OmerTexts();
            // The count text is looked up in omerCountBeOmer by getOmerDay. The closing tags and
            // line break are appended first and the bold teal opening tags prepended, so the row
            // text is HTML.
            omer = ot.omerCountBeOmer.get(SSApp.getInstance().getJewishDate().getOmerDay()) + "</font></b><br>";
            omer = "<b><font color=\"#009688\">" + omer;

            TfilaRow row9 = new TfilaRow();
            row9.setTitle(SSApp.getInstance().getString(R.string.klum));
            row9.setText(omer);
            row9.setExpandState(ExpandState.NONE);
            rows2.add(row9);
        }
        // Yehe Kaddish before Kave, for every nusach when not in YAHID mode.
        if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {
            KadishGenerator kadishGenerator = new KadishGenerator(SSApp.KadishType.YEHE, ExpandState.NONE, rows2, rowTitles);
            kadishGenerator.generate();
        }

        // This flag is false only for Ashkenaz outside Israel. In that case, Kave, Ktoret and Tana
        // Eliyahu start collapsed instead of expanded.
        final boolean notAshkenazAbroad = !(SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ && !SSApp.getInstance().getActiveLocation().isInIsrael());

        // Kave opens the Ktoret block and is a menu entry; the final else covers Ashkenaz and any
        // nusach not matched.
        TfilaRow line = new TfilaRow();
        line.setTitle(SSApp.getInstance().getString(R.string.kaveTitle));
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            line.setText(SSApp.getInstance().getString(R.string.kaveh));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
            line.setText(SSApp.getInstance().getString(R.string.kavehChabad));
        } else if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.SFARAD)) {
            line.setText(SSApp.getInstance().getString(R.string.kavehSefarad));
        } else {
            line.setText(SSApp.getInstance().getString(R.string.kaveAshkenaz));
        }

        if (notAshkenazAbroad) {
            line.setExpandState(ExpandState.NONE);
        } else {
            line.setExpandState(ExpandState.COLLAPSED);
        }

        rows2.add(line);
        rowTitles.put(rows2.size(), line.getTitle());

        TfilaRow row10 = new TfilaRow();
        row10.setTitle(SSApp.getInstance().getString(R.string.ktoretTitle));
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            row10.setText(SSApp.getInstance().getString(R.string.ktoret));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
            // The Sfarad Ktoret string has one slot, filled with the threeTimes label.
            row10.setText(String.format(SSApp.getInstance().getString(R.string.ktoretSfaradAfterBoker), SSApp.getInstance().getString(R.string.threeTimes)));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
            row10.setText(SSApp.getInstance().getString(R.string.ktoretAshkenazAfterBoker));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
            row10.setText(SSApp.getInstance().getString(R.string.ktoretAfterBokerChabad));
        }

        if (notAshkenazAbroad) {
            row10.setExpandState(ExpandState.NONE);
        } else {
            row10.setExpandState(ExpandState.COLLAPSED);
        }

        rows2.add(row10);

        TfilaRow row11 = new TfilaRow();
        row11.setTitle(SSApp.getInstance().getString(R.string.tanaEliyahuTitle));
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            row11.setText(SSApp.getInstance().getString(R.string.tanaEliyahu));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
            row11.setText(SSApp.getInstance().getString(R.string.tanaEliyahuAshkenaz));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
            row11.setText(SSApp.getInstance().getString(R.string.tanaEliyahuChabad));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
            row11.setText(SSApp.getInstance().getString(R.string.tanaEliyahuSefarad));
        }

        if (notAshkenazAbroad) {
            row11.setExpandState(ExpandState.NONE);
        } else {
            row11.setExpandState(ExpandState.COLLAPSED);
        }

        rows2.add(row11);

        // Derabanan Kaddish after Tana Eliyahu, then Barechu for every nusach but Chabad, both
        // only outside YAHID mode.
        if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {
            KadishGenerator kadishGenerator = new KadishGenerator(SSApp.KadishType.DERABANAN, ExpandState.NONE, rows2, rowTitles);
            kadishGenerator.generate();
            if (!SSApp.getInstance().getNusach().equals(SSApp.Nusach.CHABAD)) {
                TfilaRow rowBarechu = new TfilaRow();
                rowBarechu.setTitle(SSApp.getInstance().getString(R.string.barechuTitle));
                String barechu = "";
                barechu = SSApp.getInstance().getString(R.string.barechu);

                // The barechu template has two slots, filled in order with chazanSays and then
                // kahalSays.
                barechu = String.format(barechu, SSApp.getInstance().getString(R.string.chazanSays), SSApp.getInstance().getString(R.string.kahalSays));
                rowBarechu.setText(barechu);
                rowBarechu.setExpandState(ExpandState.NONE);
                rows2.add(rowBarechu);
            }
        } else {
            // In YAHID mode only Edot gets a row here, built through the builder from resource
            // ids, with baraytaYahid as its text.
            if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT)) {
                TfilaRow rowBarechu2 = TfilaRow.builder().setTitle(R.string.barechuTitle)
                        .setVisible(true).setText(R.string.baraytaYahid).build();

                rows2.add(rowBarechu2);
            }
        }

        // Aleinu block for non-Ashkenaz nusachs, in this order: Aleinu, an optional Omer count,
        // Kaddish, and the Chabad hidden row.
        if (SSApp.getInstance().getNusach() != SSApp.Nusach.ASHKENAZ) {
            TfilaRow row12 = new TfilaRow();
            row12.setTitle(SSApp.getInstance().getString(R.string.aleinuTitle));
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                row12.setText(SSApp.getInstance().getString(R.string.aleinu));
            } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
                row12.setText(SSApp.getInstance().getString(R.string.aleinuChabad));
            } else {
                row12.setText(SSApp.getInstance().getString(R.string.aleinuSefarad));
            }

            rows2.add(row12);
            rowTitles.put(rows2.size(), row12.getTitle());

            if (SSApp.getInstance().getJewishDate().isOmer()) {
                String omer_leomer = "";
                if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT)) {
                    // Edot uses the short LeOmer wording and the others the long one; both look up
                    // the omer day boxed as a Double.
                    omer_leomer = new OmerTexts().omerCountLeOmerShort.get(Double.valueOf(calendar.getOmerDay()));
                } else {
                    omer_leomer = new OmerTexts().omerCountLeOmerLong.get(Double.valueOf(calendar.getOmerDay()));
                }

                omer_leomer = omer_leomer + "</font></b><br>";
                // Same HTML wrapping as the Ashkenaz count placed before Kave.
                omer_leomer = "<b><font color=\"#009688\">" + omer_leomer;

                TfilaRow row13 = new TfilaRow();
                row13.setTitle(SSApp.getInstance().getString(R.string.klum));
                row13.setText(omer_leomer);
                row13.setExpandState(ExpandState.NONE);
                rows2.add(row13);
            }

            // Edot gets no Kaddish after Aleinu, and Chabad and Sfarad get it only outside YAHID
            // mode.
            if (SSApp.getInstance().getNusach() != SSApp.Nusach.EDOT && SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {
                KadishGenerator kadishGenerator = new KadishGenerator(SSApp.KadishType.YEHE, ExpandState.NONE, rows2, rowTitles);
                kadishGenerator.generate();
            }

            if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
                TfilaRow text64 = new TfilaRow();
                text64.setTitle(SSApp.getInstance().getString(R.string.afterAleinuChabadTitle));
                text64.setText(SSApp.getInstance().getString(R.string.afterAleinuChabad));
                // Kept hidden, like the copy Ashkenaz adds after its own Aleinu.
                text64.setVisible(false);
                text64.setExpandState(ExpandState.NONE);
                rows2.add(text64);
            }

        }

        // Edot and Sfarad only: Edot always gets LeDavid, collapsed; Sfarad gets it expanded, and
        // only when isTfilaLedavid holds.
        if (SSApp.getInstance().getNusach() != SSApp.Nusach.CHABAD && SSApp.getInstance().getNusach() != SSApp.Nusach.ASHKENAZ) {
            if (SSApp.getInstance().getCivilDate().isTfilaLedavid() || SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT)) {
                TfilaRow row14 = new TfilaRow();
                row14.setTitle(SSApp.getInstance().getString(R.string.ledavidTitle));
                row14.setText(SSApp.getInstance().getString(R.string.ledavid));

                if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                    row14.setExpandState(ExpandState.COLLAPSED);
                } else {
                    row14.setExpandState(ExpandState.NONE);
                }

                rows2.add(row14);
                rowTitles.put(rows2.size(), row14.getTitle());
            }
        }

        // Chabad closes with Shema for Rabbeinu Tam tefillin, which is also a menu entry.
        if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.CHABAD)) {
            TfilaRow shma = new TfilaRow();
            shma.setTitle(SSApp.getInstance().getString(R.string.tfilinRabeinuTam));

            // The shma template takes four values in order: whisper, the hand and head tefillin
            // labels, and klum; afterTfilin takes the two tefillin labels and follows after two
            // line breaks.
            String shmaText = String.format(SSApp.getInstance().getString(R.string.shma), SSApp.getInstance().getString(R.string.whisper),
                    SSApp.getInstance().getString(R.string.tfilinYad),
                    SSApp.getInstance().getString(R.string.tfilinRosh),
                    SSApp.getInstance().getString(R.string.klum));

            shmaText = shmaText + "<br><br>" + String.format(SSApp.getInstance().getString(R.string.afterTfilin),
                    SSApp.getInstance().getString(R.string.tfilinYad),
                    SSApp.getInstance().getString(R.string.tfilinRosh));

            shma.setText(shmaText);
            shma.setExpandState(ExpandState.NONE);

            rows2.add(shma);
            rowTitles.put(rows2.size(), shma.getTitle());
        }

        // Principles of faith for every nusach except Chabad, always collapsed.
        if (!SSApp.getInstance().getNusach().equals(SSApp.Nusach.CHABAD)) {
            TfilaRow row15 = new TfilaRow();
            row15.setTitle(SSApp.getInstance().getString(R.string.ikarimTitle));

            String ikarim = "";
            if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT)) {
                ikarim = SSApp.getInstance().getString(R.string.ikarimEdot);
            } else {
                ikarim = SSApp.getInstance().getString(R.string.ikarimSfarad);
            }

            // We have in the english translation as well
            if (!SSApp.getInstance().getLocale().getISO3Language().equals("heb")) {
                ikarim = ikarim + SSApp.getInstance().getString(R.string.ikarimSfaradTranslation);
            }

            row15.setText(ikarim);
            row15.setExpandState(ExpandState.COLLAPSED);
            rows2.add(row15);
        }

        TfilaRow row16 = new TfilaRow();
        // Edot shows the ten remembrances and the rest show six; the title, the text and the
        // collapsed row all follow that split.
        row16.setTitle(SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT) ? SSApp.getInstance().getString(R.string.eserZchirotTitle) : SSApp.getInstance().getString(R.string.sheshZchirotTitle));

        String zchirot = "";
        if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT)) {
            zchirot = SSApp.getInstance().getString(R.string.eserZchirot);

            // We have in the english translation as well
            if (!SSApp.getInstance().getLocale().getISO3Language().equals("heb")) {
                zchirot = zchirot + SSApp.getInstance().getString(R.string.eserZchirotEnglish);
            }
        } else {
            // The six parts fill the sheshZchirot template in order, 1 to 6.
            zchirot = String.format(SSApp.getInstance().getString(R.string.sheshZchirot),
                    SSApp.getInstance().getString(R.string.sheshZchirot1),
                    SSApp.getInstance().getString(R.string.sheshZchirot2),
                    SSApp.getInstance().getString(R.string.sheshZchirot3),
                    SSApp.getInstance().getString(R.string.sheshZchirot4),
                    SSApp.getInstance().getString(R.string.sheshZchirot5),
                    SSApp.getInstance().getString(R.string.sheshZchirot6));
        }

        row16.setText(zchirot);
        row16.setExpandState(ExpandState.COLLAPSED);
        rows2.add(row16);

        // Hidden row with a fixed title that is not taken from resources; its text is
        // additional_prayers_link formatted through getString with the additional_prayers label.
        // It gets no menu entry.
        TfilaRow row18 = TfilaRow.builder().setTitle("additional_prayers").
                setText(SSApp.getInstance().getString(R.string.additional_prayers_link, SSApp.getInstance().getString(R.string.additional_prayers)))
                .setVisible(false).build();
        rows2.add(row18);

        // Returns the same rows2 list the rows were appended to.
        return rows2;
    }

    /**
     * Returns the live rowTitles map, which holds this generator's menu entries only after
     * generate has run.
     */
    @Override
    public LinkedHashMap<Integer, String> getMenu() {
        return rowTitles;
    }
}
