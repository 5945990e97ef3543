/*
 * Builds the ordered list of rows for the Mussaf service and the menu that points into it. Each
 * row's text is chosen from string resources according to the nusach, the prayer mode, the Jewish
 * and civil dates, the active location and a stored preference, all read through the SSApp
 * singleton. generate() appends rows to the inherited rows2 list in prayer order. For each row
 * that should appear in the menu, it records the row's one-based position in rowTitles. Kaddish
 * rows come from KadishGenerator, which is handed the same two collections. getMenu() then exposes
 * the map that generate() filled, so it gives a full menu only after generate() has run.
 */
package com.rallevia.smartsiddur.generators.shacharit;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.generators.KadishGenerator;
import com.rallevia.smartsiddur.model.ExpandState;
import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.util.JewishDate;
import com.rallevia.smartsiddur.util.OmerTexts;
import com.rallevia.smartsiddur.util.SSApp;
import com.rallevia.smartsiddur.util.SukkotMusafReadings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.CHOL_HAMOED_PESACH;
import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.CHOL_HAMOED_SUCCOS;
import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.HOSHANA_RABBA;

/**
 * Generator for the Mussaf section that follows Shacharit. It keeps no state of its own beyond
 * what AbsShacharitGenerator supplies: rows2, rowTitles, avel, noTahanun and calendar are all used
 * here as inherited fields.
 */
public class MussafGenerator extends AbsShacharitGenerator {


    /**
     * @param rows              Row list to be added to
     * @param rowTitles Menu to be added to
     */
    public MussafGenerator(ArrayList<TfilaRow> rows, LinkedHashMap<Integer, String> rowTitles) {
        // The caller's row list and title map are passed to the superclass. generate() appends to
        // rows2 and rowTitles, so rows from this section follow whatever the caller has already
        // put in those collections.
        super(rows, rowTitles);
    }

    /**
     * Runs once from top to bottom and makes no early return. The order of the add calls is the
     * order the rows are shown. Every branch reads SSApp.getInstance() again, so the nusach, mode
     * and dates are expected not to change while this method runs.
     */
    @Override
    public ArrayList<TfilaRow> generate() {
        // row and textStr are scratch variables reused section after section. textStr in
        // particular can carry a value from one section into the next when no branch assigns it.
        TfilaRow row;
        String textStr;

        // Ashrei opens the section and gets a menu entry.
        row = new TfilaRow();
        row.setTitle(SSApp.getInstance().getString(R.string.ashreiTitle));
        row.setText(SSApp.getInstance().getString(R.string.ashrei));
        row.setExpandState(ExpandState.NONE);
        rows2.add(row);
        // The menu key is rows2.size() taken after the add, which is the one-based position of the
        // row just added. For example, if the caller passed a list with 10 rows, Ashrei becomes
        // row 11 and the key is 11. LinkedHashMap keeps entries in insertion order, so menu order
        // follows prayer order.
        rowTitles.put(rows2.size(), row.getTitle());

        row = new TfilaRow();
        // Uva LeZion has a text per nusach. The template is then formatted with the whisper
        // string, so each nusach template takes at least one format argument.
        row.setTitle(SSApp.getInstance().getString(R.string.uvaTitle));
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            textStr = SSApp.getInstance().getString(R.string.uvaLezion);
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
            textStr = (SSApp.getInstance().getString(R.string.uvaLezionAshkenaz));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
            textStr = (SSApp.getInstance().getString(R.string.uvaLezionChabad));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
            textStr = SSApp.getInstance().getString(R.string.uvaLezionSefarad);
        } else {
            textStr = "";
        }
        // String.format ignores extra arguments but throws MissingFormatArgumentException if a
        // template has more placeholders than arguments given. That holds for every format call in
        // this method.
        row.setText(String.format(textStr, SSApp.getInstance().getString(R.string.whisper)));
        row.setExpandState(ExpandState.NONE);
        rows2.add(row);
        // Only Edot gets Beit Yaakov, the daily psalm and Hoshienu at this point. The other
        // nusachs get their daily psalm later, or not at all.
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            row = new TfilaRow();
            row.setTitle(SSApp.getInstance().getString(R.string.betYaakovTitle));
            row.setText(SSApp.getInstance().getString(R.string.betYaakov));
            row.setExpandState(ExpandState.NONE);
            rows2.add(row);

            row = new TfilaRow();
            row.setTitle(SSApp.getInstance().getString(R.string.shirShelTitle));
            // The psalm is picked by the value of getDayOfWeek(). Values 1 to 6 each select a
            // template. Any other value keeps the text chosen for UVa LeZion above, because textStr
            // is reused.
            if (SSApp.getInstance().getJewishDate().getDayOfWeek() == Calendar.SUNDAY) {
                textStr = SSApp.getInstance().getString(R.string.shirShel1);
            } else if (SSApp.getInstance().getJewishDate().getDayOfWeek() == Calendar.MONDAY) {
                textStr = SSApp.getInstance().getString(R.string.shirShel2);
            } else if (SSApp.getInstance().getJewishDate().getDayOfWeek() == Calendar.TUESDAY) {
                textStr = SSApp.getInstance().getString(R.string.shirShel3);
            } else if (SSApp.getInstance().getJewishDate().getDayOfWeek() == Calendar.WEDNESDAY) {
                textStr = SSApp.getInstance().getString(R.string.shirShel4);
            } else if (SSApp.getInstance().getJewishDate().getDayOfWeek() == Calendar.THURSDAY) {
                textStr = SSApp.getInstance().getString(R.string.shirShel5);
            } else if (SSApp.getInstance().getJewishDate().getDayOfWeek() == Calendar.FRIDAY) {
                textStr = SSApp.getInstance().getString(R.string.shirShel6);
            }
            // The daily psalm template is filled with klum here. The Ashkenaz psalm further down
            // uses sheboHayu in the same slot.
            row.setText(String.format(textStr, SSApp.getInstance().getString(R.string.klum)));
            row.setExpandState(ExpandState.NONE);
            rows2.add(row);

            row = new TfilaRow();
            row.setTitle(SSApp.getInstance().getString(R.string.hoshienuTitle));
            row.setText(SSApp.getInstance().getString(R.string.hoshienu));
            row.setExpandState(ExpandState.NONE);
            rows2.add(row);
        }

        // This block and every later check for YAHID separate communal prayer from praying alone.
        // Here it covers the Torah-return row and the half Kaddish.
        if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {

            // Ashkenaz gets no Yehalelu row. For the three nusachs listed, each gets its own text.
            // A nusach matching none of them would get a titled row with no text.
            if (!SSApp.getInstance().getNusach().equals(SSApp.Nusach.ASHKENAZ)) {
                row = new TfilaRow();
                row.setTitle(SSApp.getInstance().getString(R.string.torahHahzaraTitle));
                if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                    row.setText(SSApp.getInstance().getString(R.string.yehalelu));
                } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
                    row.setText(SSApp.getInstance().getString(R.string.yehaleluSefarad));
                } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
                    row.setText(SSApp.getInstance().getString(R.string.yehaleluChabad));
                }
                row.setExpandState(ExpandState.NONE);
                rows2.add(row);
            }

            // Half Kaddish. KadishGenerator receives the shared rows2 and rowTitles, and its
            // return value is not used. Its effect here is whatever it adds to those collections
            // at this point in the order.
            KadishGenerator kadishGenerator = new KadishGenerator(SSApp.KadishType.HATZI, ExpandState.NONE, rows2, rowTitles);
            kadishGenerator.generate();
        }

        // The Mussaf heading row is also the menu anchor for the Amida.
        row = new TfilaRow();
        row.setTitle(SSApp.getInstance().getString(R.string.mussaf));
        // Sefarad and Ashkenaz share the sfataySefarad opening. Edot and Chabad use the plain
        // sfatay string.
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD || SSApp.getInstance().getNusach().equals(SSApp.Nusach.ASHKENAZ)) {
            row.setText(SSApp.getInstance().getString(R.string.sfataySefarad));
        } else {
            row.setText(SSApp.getInstance().getString(R.string.sfatay));
        }
        row.setExpandState(ExpandState.NONE);
        rows2.add(row);
        rowTitles.put(rows2.size(), row.getTitle());

        row = new TfilaRow();
        row.setTitle(SSApp.getInstance().getString(R.string.avotTitle));
        // Avot has only three variants: Edot, Chabad, and a shared AvotSefarad for every other
        // nusach, Ashkenaz included. The single placeholder gets klum.
        textStr = SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT ? SSApp.getInstance().getString(R.string.Avot) : SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD ? SSApp.getInstance().getString(R.string.AvotChabad) : SSApp.getInstance().getString(R.string.AvotSefarad);
        row.setText(String.format(textStr, SSApp.getInstance().getString(R.string.klum)));
        row.setExpandState(ExpandState.NONE);
        rows2.add(row);

        // ashkenazAbroad is true only for Ashkenaz when the active location is not in Israel.
        boolean ashkenazAbroad = SSApp.getInstance().getNusach().equals(SSApp.Nusach.ASHKENAZ) && !SSApp.getInstance().getActiveLocation().isInIsrael();
        // tal stays true unless ashkenazAbroad is set and the "tal" preference is false. A missing
        // preference counts as true.
        boolean tal = !ashkenazAbroad || SSApp.getInstance().getPrefs().getBoolean("tal", true);

        textStr = SSApp.getInstance().getString(R.string.b2Summer);


        // The second blessing starts from a per-nusach template with two placeholders. The first
        // takes the seasonal insert and the second is always klum.
        row = new TfilaRow();
        row.setTitle(SSApp.getInstance().getString(R.string.b2Title));
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            textStr = SSApp.getInstance().getString(R.string.b2);
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
            textStr = SSApp.getInstance().getString(R.string.b2Chabad);
        } else {
            textStr = SSApp.getInstance().getString(R.string.b2Sefarad);
        }
        // Branch order matters. isSummerSeason() is checked before isBetweenSeasonDates(), and both
        // winter branches ignore tal. The summer texts are used only when tal is true. When both
        // summer branches are skipped, both slots get klum and no seasonal insert is shown.
        if (SSApp.getInstance().getCivilDate().isSummerSeason()) {
            // Even when tal is false, this branch and the next one still supply a winter insert.
            row.setText(String.format(textStr, SSApp.getInstance().getString(R.string.b2WinterStarts), SSApp.getInstance().getString(R.string.klum)));
        } else if (SSApp.getInstance().getCivilDate().isBetweenSeasonDates()) {
            row.setText(String.format(textStr, SSApp.getInstance().getString(R.string.b2Winter), SSApp.getInstance().getString(R.string.klum)));
        } else if (SSApp.getInstance().getCivilDate().isLateWinter() && tal) {
            // Late winter gives the b2SummerStarts insert only when tal is true. For example, for
            // Ashkenaz outside Israel with the "tal" preference stored as false, this branch and
            // the next are both skipped and the else branch below runs.
            row.setText(String.format(textStr, SSApp.getInstance().getString(R.string.b2SummerStarts), SSApp.getInstance().getString(R.string.klum)));
        } else if (tal) {
            row.setText(String.format(textStr, SSApp.getInstance().getString(R.string.b2Summer), SSApp.getInstance().getString(R.string.klum)));
        } else {
            // Reached only when no season check matched and tal is false. That requires
            // ashkenazAbroad, so only Ashkenaz outside Israel with the preference off ends up
            // here.
            row.setText(String.format(textStr, SSApp.getInstance().getString(R.string.klum), SSApp.getInstance().getString(R.string.klum)));
        }
        row.setExpandState(ExpandState.NONE);
        rows2.add(row);

        // Kedusha, for communal prayer only.
        if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {

            row = new TfilaRow();
            // Ashkenaz titles the row with kdushaTitle. Every other nusach uses keterTitle.
            row.setTitle(SSApp.getInstance().getNusach().equals(SSApp.Nusach.ASHKENAZ) ? SSApp.getInstance().getString(R.string.kdushaTitle) : SSApp.getInstance().getString(R.string.keterTitle));
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                // Edot and Chabad each have one Mussaf Kedusha text, whatever the date.
                row.setText(SSApp.getInstance().getString(R.string.kdushaMusaf));
            } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
                row.setText(SSApp.getInstance().getString(R.string.kdushaMusafChabad));
            } else {
                // Only Sefarad and Ashkenaz reach these checks. The getYomTovIndex() == 17 check
                // comes before isRoshChodesh(), so it wins when both hold.
                if (SSApp.getInstance().getJewishDate().getYomTovIndex() == HOSHANA_RABBA) {
                    if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
                        row.setText(SSApp.getInstance().getString(R.string.kdushaHagSfarad));
                    } else {
                        // This line and the other Ashkenaz branches below pass the resource id
                        // straight to the int overload of setText instead of resolving it through
                        // getString.
                        row.setText(R.string.kdushaHagAshkenaz);
                    }
                } else if (SSApp.getInstance().getJewishDate().isRoshChodesh()) {
                    if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
                        row.setText(SSApp.getInstance().getString(R.string.kdushaRoshHodeshSefarad));
                    } else {
                        // For Ashkenaz, Rosh Chodesh uses the same kdushaMoedAshkenaz text as the
                        // plain else branch. Only Hoshana Rabba changes the Ashkenaz text, while
                        // Sefarad has a separate Rosh Chodesh text.
                        row.setText(R.string.kdushaMoedAshkenaz);
                    }
                } else {
                    if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
                        row.setText(SSApp.getInstance().getString(R.string.kdushaMoedSefarad));
                    } else {
                        row.setText(R.string.kdushaMoedAshkenaz);
                    }
                }
            }
            // The chazan mode shows Kedusha open (NONE). Every other communal mode starts it
            // COLLAPSED.
            if (SSApp.getInstance().getTfilaMode() == SSApp.TfilaMode.CHAZAN) {
                row.setExpandState(ExpandState.NONE);
            } else {
                row.setExpandState(ExpandState.COLLAPSED);
            }
            rows2.add(row);
            // Kedusha gets a menu entry only when it is added, so YAHID menus have no Kedusha key.
            rowTitles.put(rows2.size(), row.getTitle());
        }

        row = new TfilaRow();
        row.setTitle(SSApp.getInstance().getString(R.string.b3Title));
        // The third blessing has three variants: Edot, Ashkenaz, and b3Sefarad for every other
        // nusach, Chabad included. The placeholder is filled with b3Sof.
        textStr = SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT ? SSApp.getInstance().getString(R.string.b3) : SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ ? SSApp.getInstance().getString(R.string.b3Ashkenaz) : SSApp.getInstance().getString(R.string.b3Sefarad);
        row.setText(String.format(textStr, SSApp.getInstance().getString(R.string.b3Sof)));
        row.setExpandState(ExpandState.NONE);
        rows2.add(row);

        row = new TfilaRow();
        // The central Mussaf blessing row is always added, even on days that match none of the
        // branches below.
        row.setTitle(SSApp.getInstance().getString(R.string.mussafBlessTitle));
        // Branch order: isRoshChodesh() is checked first, then getYomTovIndex() == 2, then
        // getYomTovIndex() == 16 or 17. If none holds, the row is added with a title and no text.
        if (SSApp.getInstance().getJewishDate().isRoshChodesh()) {
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                // Edot formats its Rosh Chodesh template with kapara in any leap year and with
                // klum otherwise. No month check is made.
                textStr = SSApp.getInstance().getString(R.string.roshHodeshMusaf);
                if (SSApp.getInstance().getJewishDate().isJewishLeapYear()) {
                    row.setText(String.format(textStr, SSApp.getInstance().getString(R.string.kapara)));
                } else {
                    row.setText(String.format(textStr, SSApp.getInstance().getString(R.string.klum)));
                }
            } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
                // Chabad's Rosh Chodesh text has no placeholder to fill, so no leap-year choice is
                // made for it.
                row.setText(SSApp.getInstance().getString(R.string.roshHodeshMusafChabad));
            } else {
                if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
                    textStr = SSApp.getInstance().getString(R.string.roshHodeshMusafAshkenaz);
                } else {
                    textStr = SSApp.getInstance().getString(R.string.roshHodeshMusafSefarad);
                }
                // Ashkenaz and Sefarad need both isJewishLeapYear() and getJewishMonth() > 6 to get
                // the kapara insert. Edot above needs only isJewishLeapYear().
                if (SSApp.getInstance().getJewishDate().isJewishLeapYear() && SSApp.getInstance().getJewishDate().getJewishMonth() > JewishDate.ELUL) {
                    // Worked case: in a leap year, a month number above ELUL gets kapara. A month
                    // at or below ELUL gets klum, even in a leap year.
                    row.setText(String.format(textStr, SSApp.getInstance().getString(R.string.kapara)));
                } else {
                    row.setText(String.format(textStr, SSApp.getInstance().getString(R.string.klum)));
                }
            }
        } else if (SSApp.getInstance().getJewishDate().getYomTovIndex() == CHOL_HAMOED_PESACH) {
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                // Edot's mussafMoed template gets two arguments here. The Sukkot branch fills it
                // the same way with sukot and sukotShort.
                row.setText(String.format(SSApp.getInstance().getString(R.string.mussafMoed), SSApp.getInstance().getString(R.string.mazot), SSApp.getInstance().getString(R.string.mazotShort)));
            } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
                row.setText(String.format(
                        SSApp.getInstance().getString(R.string.musafMoedSefarad),
                        SSApp.getInstance().getString(R.string.mazotSefarad),
                        SSApp.getInstance().getString(R.string.mazotShort),
                        SSApp.getInstance().getString(R.string.passoverPasuk)
                ));
            } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
                row.setText(String.format(
                        SSApp.getInstance().getString(R.string.mussafMoedAshkenaz),
                        SSApp.getInstance().getString(R.string.mazotSefarad),
                        SSApp.getInstance().getString(R.string.mazotShort),
                        SSApp.getInstance().getString(R.string.passoverPasuk)
                ));
            } else {
                // The final else is taken by Chabad and by any nusach not named above. Like Edot,
                // it uses the mazot string rather than mazotSefarad.
                row.setText(String.format(
                        SSApp.getInstance().getString(R.string.mussafMoedChabad),
                        SSApp.getInstance().getString(R.string.mazot),
                        SSApp.getInstance().getString(R.string.mazotShort),
                        SSApp.getInstance().getString(R.string.passoverPasuk)
                ));
            }
        } else if (SSApp.getInstance().getJewishDate().getYomTovIndex() == CHOL_HAMOED_SUCCOS || SSApp.getInstance().getJewishDate().getYomTovIndex() == HOSHANA_RABBA) {
            // Hoshana Rabba is handled together with Chol HaMoed Sukkot here. In the Kedusha
            // section above, it was checked on its own.
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                row.setText(String.format(SSApp.getInstance().getString(R.string.mussafMoed), SSApp.getInstance().getString(R.string.sukot), SSApp.getInstance().getString(R.string.sukotShort)));
            } else {
                if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
                    textStr = SSApp.getInstance().getString(R.string.mussafMoedChabad);
                } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
                    textStr = SSApp.getInstance().getString(R.string.musafMoedSefarad);
                } else {
                    textStr = SSApp.getInstance().getString(R.string.mussafMoedAshkenaz);
                }
                // The reading depends on the civil date and on isInIsrael() of the active location.
                // uminchatam is then appended before the result becomes the third format argument.
                SukkotMusafReadings sukkotMusafReadings = new SukkotMusafReadings(SSApp.getInstance(), SSApp.getInstance().getCivilDate());
                String textStr2 = sukkotMusafReadings.getSukkotMusafReading(SSApp.getInstance().getActiveLocation().isInIsrael());
                textStr2 += SSApp.getInstance().getResources().getString(R.string.uminchatam);
                // The third argument holds the day's reading together with uminchatam. The first
                // argument is sukotSefarad for Chabad, Sefarad and Ashkenaz alike.
                row.setText(String.format(textStr, SSApp.getInstance().getString(R.string.sukotSefarad), SSApp.getInstance().getString(R.string.sukotShort), textStr2));
            }

        }
        // Every date path reaches these two lines. On a day matching no branch, the row keeps its
        // title and has no text set.
        row.setExpandState(ExpandState.NONE);
        rows2.add(row);

        row = new TfilaRow();
        row.setTitle(SSApp.getInstance().getString(R.string.b17Title));
        // The blessing in this row picks one of four templates by nusach, then fills its single
        // placeholder with klum.
        textStr = SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT ? SSApp.getInstance().getString(R.string.b17) : SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ ? SSApp.getInstance().getString(R.string.b17Ashkenaz) : SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD ? SSApp.getInstance().getString(R.string.b17Chabad) : SSApp.getInstance().getString(R.string.b17Sefarad);
        row.setText(String.format(textStr, SSApp.getInstance().getString(R.string.klum)));
        row.setExpandState(ExpandState.NONE);
        rows2.add(row);

        row = new TfilaRow();
        row.setTitle(SSApp.getInstance().getString(R.string.b18Title));
        // The b18 blessing text has a fixed variant per nusach, with no date-dependent inserts.
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            row.setText(SSApp.getInstance().getString(R.string.b18));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
            row.setText(SSApp.getInstance().getString(R.string.b18Ashkenaz));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
            row.setText(SSApp.getInstance().getString(R.string.b18Chabad));
        } else {
            row.setText(SSApp.getInstance().getString(R.string.b18Sefarad));
        }
        row.setExpandState(ExpandState.NONE);
        rows2.add(row);

        // Modim deRabanan appears only in REGULAR mode. That excludes YAHID and CHAZAN. It starts
        // collapsed and has its own menu entry.
        if (SSApp.getInstance().getTfilaMode() == SSApp.TfilaMode.REGULAR) {
            row = new TfilaRow();
            row.setTitle(SSApp.getInstance().getString(R.string.modimDrabnanTitle));
            // Ashkenaz shares modimDerSefarad with Sefarad. Edot and Chabad have their own texts.
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                row.setText(SSApp.getInstance().getString(R.string.modimDer));
            } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
                row.setText(SSApp.getInstance().getString(R.string.modimDerChabad));
            } else {
                row.setText(SSApp.getInstance().getString(R.string.modimDerSefarad));
            }
            row.setExpandState(ExpandState.COLLAPSED);
            rows2.add(row);
            rowTitles.put(rows2.size(), row.getTitle());
        }

        // This row has klum as its title and carries the closing part of the b18 blessing. It gets
        // no menu entry.
        row = new TfilaRow();
        row.setTitle(SSApp.getInstance().getString(R.string.klum));
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            textStr = SSApp.getInstance().getString(R.string.b18Sof);
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
            textStr = SSApp.getInstance().getString(R.string.b18SofAshkenaz);
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
            textStr = SSApp.getInstance().getString(R.string.b18SofChabad);
        } else {
            textStr = SSApp.getInstance().getString(R.string.b18SofSefarad);
        }
        // When isChanukah() holds, each nusach fills the first slot with its own insert. When
        // isChanukah() is false, both slots are klum. The templates here take two arguments.
        if (SSApp.getInstance().getJewishDate().isChanukah()) {
            // These are four separate ifs rather than an else-if chain. Since the nusach is a
            // single value, at most one of them runs. A nusach not listed would leave textStr as
            // the unformatted template.
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                textStr = String.format(textStr, SSApp.getInstance().getString(R.string.bNodeHanuka), SSApp.getInstance().getString(R.string.klum));
            }
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
                textStr = String.format(textStr, SSApp.getInstance().getString(R.string.bNodeHanukaAshkenaz), SSApp.getInstance().getString(R.string.klum));
            }
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
                textStr = String.format(textStr, SSApp.getInstance().getString(R.string.bNodeHanukaSefarad), SSApp.getInstance().getString(R.string.klum));
            }
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
                textStr = String.format(textStr, SSApp.getInstance().getString(R.string.bNodeHanukaChabad), SSApp.getInstance().getString(R.string.klum));
            }
        } else {
            // Outside Chanukah, both placeholders get klum, so every nusach template here needs
            // exactly the two slots that are always supplied.
            textStr = String.format(textStr, SSApp.getInstance().getString(R.string.klum), SSApp.getInstance().getString(R.string.klum));
        }
        row.setText(textStr);
        row.setExpandState(ExpandState.NONE);
        rows2.add(row);

        // The priestly blessing row is only added for communal prayer.
        if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {

            row = new TfilaRow();
            row.setTitle(SSApp.getInstance().getString(R.string.kohanimTitle));
            // Ashkenaz has no separate entry here and falls through to kohanimSefarad along with
            // Sefarad.
            textStr = SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT ? SSApp.getInstance().getString(R.string.kohanim) : SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD ? SSApp.getInstance().getString(R.string.kohanimChabad) : SSApp.getInstance().getString(R.string.kohanimSefarad);
            // Both inserts are always passed. The template itself decides how the case of more
            // than two kohanim and the case of no kohen appear.
            row.setText(String.format(textStr, SSApp.getInstance().getString(R.string.kohanim_more_than_two), SSApp.getInstance().getString(R.string.no_kohen)));
            // REGULAR starts the row collapsed. The other communal mode reached here, CHAZAN,
            // shows it open.
            if (SSApp.getInstance().getTfilaMode() == SSApp.TfilaMode.REGULAR) {
                row.setExpandState(ExpandState.COLLAPSED);
            } else {
                row.setExpandState(ExpandState.NONE);
            }
            rows2.add(row);
            rowTitles.put(rows2.size(), row.getTitle());
        }


        row = new TfilaRow();
        row.setTitle(SSApp.getInstance().getString(R.string.b19Title));
        // The b19 blessing has four nusach templates, and each one gets klum for its single
        // placeholder.
        textStr = SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT ? SSApp.getInstance().getString(R.string.b19) : SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ ? SSApp.getInstance().getString(R.string.b19Ashkenaz) : SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD ? SSApp.getInstance().getString(R.string.b19Chabad) : SSApp.getInstance().getString(R.string.b19Sefarad);
        row.setText(String.format(textStr, SSApp.getInstance().getString(R.string.klum)));
        row.setExpandState(ExpandState.NONE);
        rows2.add(row);

        row = new TfilaRow();
        row.setTitle(SSApp.getInstance().getString(R.string.amidaSofTitle));
        textStr = SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT ? SSApp.getInstance().getString(R.string.sof) : SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ ? SSApp.getInstance().getString(R.string.sofAshkenaz) : SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD ? SSApp.getInstance().getString(R.string.sofChabad) : SSApp.getInstance().getString(R.string.sofSefarad);
        // The closing template takes two arguments: the shalom string and the verse returned by
        // SSApp.getPasuk().
        textStr = String.format(textStr, SSApp.getInstance().getString(R.string.shalom), SSApp.getInstance().getPasuk());
        row.setText(textStr);
        row.setExpandState(ExpandState.NONE);
        rows2.add(row);

        // From here, the concluding part splits three ways. Edot gets Yeshem, Kaddish Titkabal,
        // the day's psalm, the mourner row and Kaddish Yehe. Ashkenaz gets its own sequence,
        // including Aleinu and the daily psalm. Every other nusach gets only Kaddish Titkabal
        // here.
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            row = new TfilaRow();
            row.setTitle(SSApp.getInstance().getString(R.string.yeshemTitle));
            row.setText(SSApp.getInstance().getString(R.string.yeshem));
            row.setExpandState(ExpandState.NONE);
            rows2.add(row);

            if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {
                // Titkabal, Kaddish after the repetition, only for communal prayer.
                KadishGenerator kadishGenerator = new KadishGenerator(SSApp.KadishType.TITKABAL, ExpandState.NONE, rows2, rowTitles);
                kadishGenerator.generate();
            }

            row = new TfilaRow();
            // The special psalm row is always added for Edot and always gets a menu entry, even
            // when no date branch sets its text.
            row.setTitle(SSApp.getInstance().getString(R.string.specialMizmorTitle));
            // Same branch order as the Mussaf blessing: isRoshChodesh() first, then
            // getYomTovIndex() == 2, then getYomTovIndex() == 16 or 17. Otherwise the row has no
            // text.
            if (SSApp.getInstance().getJewishDate().isRoshChodesh()) {
                row.setText(SSApp.getInstance().getString(R.string.roshHodeshSpecialMizmor));
            } else if (SSApp.getInstance().getJewishDate().getYomTovIndex() == CHOL_HAMOED_PESACH) {
                row.setText(SSApp.getInstance().getString(R.string.passoverSpecialMizmor));
            } else if (SSApp.getInstance().getJewishDate().getYomTovIndex() == CHOL_HAMOED_SUCCOS || SSApp.getInstance().getJewishDate().getYomTovIndex() == HOSHANA_RABBA) {
                row.setText(SSApp.getInstance().getString(R.string.sukotSpecialMizmor));
            }
            row.setExpandState(ExpandState.NONE);
            rows2.add(row);
            // The menu entry for the special psalm is recorded before any mourner row, so the menu
            // points to the psalm itself.
            rowTitles.put(rows2.size(), row.getTitle());

            // avel is a field from the superclass. Chabad never gets this row here.
            if (avel && SSApp.getInstance().getNusach() != SSApp.Nusach.CHABAD) {
                row = new TfilaRow();
                row.setTitle(SSApp.getInstance().getString(R.string.avelTitle));
                // Only Edot and the other non-Chabad nusachs reach this line. Edot gets the avel
                // text and any other nusach gets avelNoTahanun.
                if (!SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT)) {
                    row.setText(SSApp.getInstance().getString(R.string.avelNoTahanun));
                } else {
                    row.setText(SSApp.getInstance().getString(R.string.avel));
                }
                row.setExpandState(ExpandState.NONE);
                rows2.add(row);
            }

            // Kaddish Yehe follows the psalm and the optional mourner row in communal prayer.
            if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {
                KadishGenerator kadishGenerator = new KadishGenerator(SSApp.KadishType.YEHE, ExpandState.NONE, rows2, rowTitles);
                kadishGenerator.generate();
            }

        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {

            // Ashkenaz says Kaddish Titkabal before its own Aleinu. That is why the later Aleinu
            // block excludes Ashkenaz.
            if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {
                KadishGenerator kadishGenerator = new KadishGenerator(SSApp.KadishType.TITKABAL, ExpandState.NONE, rows2, rowTitles);
                kadishGenerator.generate();
            }

            // Aleinu for Ashkenaz is placed here, ahead of the daily psalm, and gets a menu entry.
            row = new TfilaRow();
            row.setTitle(SSApp.getInstance().getString(R.string.aleinuTitle));
            row.setText(SSApp.getInstance().getString(R.string.aleinuAshkenaz));
            row.setExpandState(ExpandState.NONE);
            rows2.add(row);
            rowTitles.put(rows2.size(), row.getTitle());

            // A second Kaddish, Yehe, comes after the Ashkenaz Aleinu in communal prayer.
            if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {
                KadishGenerator kadishGenerator = new KadishGenerator(SSApp.KadishType.YEHE, ExpandState.NONE, rows2, rowTitles);
                kadishGenerator.generate();
            }

            row = new TfilaRow();
            row.setTitle(SSApp.getInstance().getString(R.string.shirShelTitle));
            // Ashkenaz uses the Sefarad variants for days 1 and 4. The sheboHayu string fills the
            // placeholder. As in the Edot branch, a getDayOfWeek() outside 1 to 6 reuses the
            // previous textStr.
            if (SSApp.getInstance().getJewishDate().getDayOfWeek() == Calendar.SUNDAY) {
                textStr = SSApp.getInstance().getString(R.string.shirShel1Sefarad);
            } else if (SSApp.getInstance().getJewishDate().getDayOfWeek() == Calendar.MONDAY) {
                textStr = SSApp.getInstance().getString(R.string.shirShel2);
            } else if (SSApp.getInstance().getJewishDate().getDayOfWeek() == Calendar.TUESDAY) {
                textStr = SSApp.getInstance().getString(R.string.shirShel3);
            } else if (SSApp.getInstance().getJewishDate().getDayOfWeek() == Calendar.WEDNESDAY) {
                textStr = SSApp.getInstance().getString(R.string.shirShel4Sefarad);
            } else if (SSApp.getInstance().getJewishDate().getDayOfWeek() == Calendar.THURSDAY) {
                textStr = SSApp.getInstance().getString(R.string.shirShel5);
            } else if (SSApp.getInstance().getJewishDate().getDayOfWeek() == Calendar.FRIDAY) {
                textStr = SSApp.getInstance().getString(R.string.shirShel6);
            }
            // Each daily psalm template gets sheboHayu as its single argument in this branch.
            row.setText(String.format(textStr, SSApp.getInstance().getString(R.string.sheboHayu)));
            row.setExpandState(ExpandState.NONE);
            rows2.add(row);

            // Ashkenaz uses its own Pesach and Sukkot psalm strings and starts the row COLLAPSED,
            // while Edot shows it open. As in the Edot branch, a day matching no branch leaves the
            // row without text.
            row = new TfilaRow();
            row.setTitle(SSApp.getInstance().getString(R.string.specialMizmorTitle));
            if (SSApp.getInstance().getJewishDate().isRoshChodesh()) {
                row.setText(SSApp.getInstance().getString(R.string.roshHodeshSpecialMizmor));
            } else if (SSApp.getInstance().getJewishDate().getYomTovIndex() == CHOL_HAMOED_PESACH) {
                row.setText(SSApp.getInstance().getString(R.string.specailPassoverShir));
            } else if (SSApp.getInstance().getJewishDate().getYomTovIndex() == CHOL_HAMOED_SUCCOS || SSApp.getInstance().getJewishDate().getYomTovIndex() == HOSHANA_RABBA) {
                row.setText(SSApp.getInstance().getString(R.string.specailSukotShir));
            }
            row.setExpandState(ExpandState.COLLAPSED);
            rows2.add(row);
            rowTitles.put(rows2.size(), row.getTitle());
            // Ashkenaz adds the mourner row whenever avel is set, with no nusach exclusion.
            if (avel) {
                row = new TfilaRow();
                row.setTitle(SSApp.getInstance().getString(R.string.avelTitle));
                // noTahanun holds the no-tahanun setting. It chooses the shorter text only when set.
                if (!SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT) && this.noTahanun) {
                    row.setText(SSApp.getInstance().getString(R.string.avelNoTahanun));
                } else {
                    row.setText(SSApp.getInstance().getString(R.string.avel));
                }
                row.setExpandState(ExpandState.NONE);
                rows2.add(row);
            }
            // The omer line is raw HTML wrapped in bold colored markup. The count text is looked up
            // by calendar.getOmerDay() boxed as a Double, the key type of the OmerTexts maps. Each
            // nusach uses its own map.
            if (SSApp.getInstance().getJewishDate().isOmer()) {
                // isOmer() is read from SSApp.getJewishDate(), but the day number below comes from
                // the inherited calendar field. Both must describe the same day for the count to
                // match.
                textStr = "<b><font color=\"#009688\">";
                if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT)) {
                    // In this branch the nusach is Ashkenaz, so only the omerCountBeOmer lookup
                    // actually runs. If a map has no entry for the day, get returns null and
                    // string concatenation inserts the text "null".
                    textStr += new OmerTexts().omerCountLeOmerShort.get(Double.valueOf(calendar.getOmerDay()));

                } else if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.ASHKENAZ)) {
                    textStr += new OmerTexts().omerCountBeOmer.get(Double.valueOf(calendar.getOmerDay()));
                } else {
                    textStr += new OmerTexts().omerCountLeOmerLong.get(Double.valueOf(calendar.getOmerDay()));
                }
                // The markup is closed and followed by a line break. The row has a klum title and
                // no menu entry.
                textStr += "</font></b><br>";
                row = new TfilaRow();
                row.setTitle(SSApp.getInstance().getString(R.string.klum));
                row.setText(textStr);
                row.setExpandState(ExpandState.NONE);
                rows2.add(row);
            }

            // A final Kaddish Yehe closes the Ashkenaz part in communal prayer.
            if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {
                KadishGenerator kadishGenerator = new KadishGenerator(SSApp.KadishType.YEHE, ExpandState.NONE, rows2, rowTitles);
                kadishGenerator.generate();
            }

        } else {
            // Sefarad, Chabad and any other nusach not matched above get only Kaddish Titkabal at
            // this point. Their Aleinu and Kaddish Yehe come later.
            if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {
                KadishGenerator kadishGenerator = new KadishGenerator(SSApp.KadishType.TITKABAL, ExpandState.NONE, rows2, rowTitles);
                kadishGenerator.generate();
            }
        }

        // Kaveh is added for every nusach and gets a menu entry. Ashkenaz uses the kaveAshkenaz
        // string.
        row = new TfilaRow();
        row.setTitle(SSApp.getInstance().getString(R.string.kaveTitle));
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            row.setText(SSApp.getInstance().getString(R.string.kaveh));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
            row.setText(SSApp.getInstance().getString(R.string.kavehChabad));
        } else {
            if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.SFARAD)) {
                row.setText(SSApp.getInstance().getString(R.string.kavehSefarad));
            } else {
                row.setText(SSApp.getInstance().getString(R.string.kaveAshkenaz));
            }
        }
        row.setExpandState(ExpandState.NONE);
        rows2.add(row);
        rowTitles.put(rows2.size(), row.getTitle());

        // Only the Sefarad incense text is a template. It is filled with threeTimes. The other
        // three nusachs use fixed strings.
        row = new TfilaRow();
        row.setTitle(SSApp.getInstance().getString(R.string.ktoretTitle));
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            row.setText(SSApp.getInstance().getString(R.string.ktoret));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
            row.setText(String.format(SSApp.getInstance().getString(R.string.ktoretSfaradAfterBoker), SSApp.getInstance().getString(R.string.threeTimes)));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
            row.setText(SSApp.getInstance().getString(R.string.ktoretAshkenazAfterBoker));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
            row.setText(SSApp.getInstance().getString(R.string.ktoretAfterBokerChabad));
        }
        row.setExpandState(ExpandState.NONE);
        rows2.add(row);

        // Tana Eliyahu has a variant for each of the four nusachs. A nusach matching none would
        // get a titled row with no text.
        row = new TfilaRow();
        row.setTitle(SSApp.getInstance().getString(R.string.tanaEliyahuTitle));
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            row.setText(SSApp.getInstance().getString(R.string.tanaEliyahu));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
            row.setText(SSApp.getInstance().getString(R.string.tanaEliyahuAshkenaz));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
            row.setText(SSApp.getInstance().getString(R.string.tanaEliyahuChabad));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
            row.setText(SSApp.getInstance().getString(R.string.tanaEliyahuSefarad));
        }
        rows2.add(row);

        // Kaddish deRabanan follows Tana Eliyahu in communal prayer. Barechu then follows for
        // every nusach except Chabad.
        if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {

            KadishGenerator kadishGenerator = new KadishGenerator(SSApp.KadishType.DERABANAN, ExpandState.NONE, rows2, rowTitles);
            kadishGenerator.generate();

            if (!SSApp.getInstance().getNusach().equals(SSApp.Nusach.CHABAD)) {
                row = new TfilaRow();
                row.setTitle(SSApp.getInstance().getString(R.string.barechuTitle));
                // The Barechu template takes the chazanSays and kahalSays labels as its two
                // arguments.
                row.setText(String.format(
                        SSApp.getInstance().getString(R.string.barechu),
                        SSApp.getInstance().getString(R.string.chazanSays),
                        SSApp.getInstance().getString(R.string.kahalSays)
                ));
                row.setExpandState(ExpandState.NONE);
                rows2.add(row);
            }
        } else if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT)) {   // Praying alone in Edot: the baraita text goes under the Barechu title
            // When an Edot worshipper prays alone, this builder-made row keeps the Barechu title
            // but carries the baraytaYahid text in place of the call and response. It is set
            // visible explicitly.
            row = TfilaRow.builder()
                    .setTitle(R.string.barechuTitle)
                    .setVisible(true)
                    .setText(R.string.baraytaYahid)
                    .build();
            rows2.add(row);
        }

        // Aleinu for every nusach except Ashkenaz, which already had it before its daily psalm.
        if (SSApp.getInstance().getNusach() != SSApp.Nusach.ASHKENAZ) {

            row = new TfilaRow();
            row.setTitle(SSApp.getInstance().getString(R.string.aleinuTitle));
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                row.setText(SSApp.getInstance().getString(R.string.aleinu));
            } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
                row.setText(SSApp.getInstance().getString(R.string.aleinuChabad));
            } else {
                // Sefarad, and any other nusach that is neither Edot nor Chabad, uses
                // aleinuSefarad. The row gets a menu entry.
                row.setText(SSApp.getInstance().getString(R.string.aleinuSefarad));
            }
            rows2.add(row);
            rowTitles.put(rows2.size(), row.getTitle());

            // The Omer count is shown again after Aleinu for these nusachs. Edot uses the short
            // map and everyone else here uses the long one, with the same markup and the same
            // split between isOmer() and calendar as in the Ashkenaz block.
            if (SSApp.getInstance().getJewishDate().isOmer()) {
                textStr = "<b><font color=\"#009688\">";
                if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT)) {
                    textStr += new OmerTexts().omerCountLeOmerShort.get(Double.valueOf(calendar.getOmerDay()));

                } else {
                    textStr += new OmerTexts().omerCountLeOmerLong.get(Double.valueOf(calendar.getOmerDay()));
                }
                textStr += "</font></b><br>";
                row = new TfilaRow();
                row.setTitle(SSApp.getInstance().getString(R.string.klum));
                row.setText(textStr);
                row.setExpandState(ExpandState.NONE);
                rows2.add(row);
            }

            // Edot is excluded because its Kaddish Yehe was already added before Kaveh. Sefarad
            // and Chabad get theirs here, after Aleinu and any Omer row.
            if (SSApp.getInstance().getNusach() != SSApp.Nusach.EDOT && SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {
                KadishGenerator kadishGenerator = new KadishGenerator(SSApp.KadishType.YEHE, ExpandState.NONE, rows2, rowTitles);
                kadishGenerator.generate();
            }

            // Chabad adds one more text after Aleinu and its Kaddish. This row has no menu entry.
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
                row = new TfilaRow();
                row.setTitle(SSApp.getInstance().getString(R.string.afterAleinuChabadTitle));
                row.setText(SSApp.getInstance().getString(R.string.afterAleinuChabad));
                row.setExpandState(ExpandState.NONE);
                rows2.add(row);
            }


        }
        // Ledavid is added only for nusachs other than Edot, and only when isTfilaLedavid() on the
        // civil date holds.
        if (!(SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT)) && SSApp.getInstance().getCivilDate().isTfilaLedavid()) {
            // Ledavid is added after Aleinu and gets its own menu entry.
            row = new TfilaRow();
            row.setTitle(SSApp.getInstance().getString(R.string.ledavidTitle));
            row.setText(SSApp.getInstance().getString(R.string.ledavid));
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                row.setExpandState(ExpandState.COLLAPSED);
            } else {
                row.setExpandState(ExpandState.NONE);
            }
            rows2.add(row);
            rowTitles.put(rows2.size(), row.getTitle());
        }
        // For Chabad only, a collapsed row is added for Rabbeinu Tam tefillin. It joins the Shema
        // template with the after-tefillin text.
        if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.CHABAD)) {
            row = new TfilaRow();
            row.setTitle(SSApp.getInstance().getString(R.string.tfilinRabeinuTam));
            // The Shema template is filled with five arguments in order: whisper, klum, tfilinYad,
            // tfilinRosh, klum.
            textStr = String.format(SSApp.getInstance().getString(R.string.shma),
                    SSApp.getInstance().getString(R.string.whisper),
                    SSApp.getInstance().getString(R.string.klum),
                    SSApp.getInstance().getString(R.string.tfilinYad),
                    SSApp.getInstance().getString(R.string.tfilinRosh),
                    SSApp.getInstance().getString(R.string.klum));
            // The after-tefillin template gets the hand and head strings again and is separated
            // from the Shema by two HTML line breaks.
            textStr += "<br><br>" + String.format(SSApp.getInstance().getString(R.string.afterTfilin),
                    SSApp.getInstance().getString(R.string.tfilinYad),
                    SSApp.getInstance().getString(R.string.tfilinRosh));
            row.setText(textStr);
            row.setExpandState(ExpandState.COLLAPSED);
            rows2.add(row);
            rowTitles.put(rows2.size(), row.getTitle());
        }

        // The principles of faith row starts collapsed. Edot has its own text and every other
        // nusach shares ikarimSfarad.
        row = new TfilaRow();
        row.setTitle(SSApp.getInstance().getString(R.string.ikarimTitle));
        if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT)) {
            textStr = SSApp.getInstance().getString(R.string.ikarimEdot);
        } else {
            textStr = SSApp.getInstance().getString(R.string.ikarimSfarad);
        }
        // getISO3Language() returns a three-letter code. Any locale whose code is not "heb" gets
        // the translation appended. The same ikarimSfaradTranslation string is used even for the
        // Edot text.
        if (!SSApp.getInstance().getLocale().getISO3Language().equals("heb")) {
            textStr += SSApp.getInstance().getString(R.string.ikarimSfaradTranslation);
        }
        row.setText(textStr);
        row.setExpandState(ExpandState.COLLAPSED);
        rows2.add(row);

        row = new TfilaRow();
        // Edot gets the ten remembrances, with an English addition for non-Hebrew locales. Every
        // other nusach gets the six remembrances, built from a template.
        if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT)) {
            row.setTitle(SSApp.getInstance().getString(R.string.eserZchirotTitle));
            textStr = SSApp.getInstance().getString(R.string.eserZchirot);
            if (!SSApp.getInstance().getLocale().getISO3Language().equals("heb")) {
                textStr += SSApp.getInstance().getString(R.string.eserZchirotEnglish);
            }
        } else {
            row.setTitle(SSApp.getInstance().getString(R.string.sheshZchirotTitle));
            // The six remembrances are filled from six separate strings, so the template must have
            // six placeholders in the same order.
            textStr = String.format(SSApp.getInstance().getString(R.string.sheshZchirot),
                    SSApp.getInstance().getString(R.string.sheshZchirot1),
                    SSApp.getInstance().getString(R.string.sheshZchirot2),
                    SSApp.getInstance().getString(R.string.sheshZchirot3),
                    SSApp.getInstance().getString(R.string.sheshZchirot4),
                    SSApp.getInstance().getString(R.string.sheshZchirot5),
                    SSApp.getInstance().getString(R.string.sheshZchirot6)
            );
        }
        // The last row is set collapsed and gets no menu entry, so the menu's final key points to
        // Kaveh or one of the later menu rows above it.
        row.setText(textStr);
        row.setExpandState(ExpandState.COLLAPSED);
        rows2.add(row);

        // Returns the inherited rows2 list itself, the same instance that every add above and
        // every KadishGenerator call received.
        return rows2;
    }

    /**
     * Returns the rowTitles map instance that generate() filled, not a copy. Its keys are
     * one-based row positions in rows2, and it is complete only after generate() has run.
     */
    @Override
    public LinkedHashMap<Integer, String> getMenu() {
        return rowTitles;
    }

}
