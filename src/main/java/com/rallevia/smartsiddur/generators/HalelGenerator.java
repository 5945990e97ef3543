/*
 * Builds the Halel section of the morning service, plus the rows that follow it, as TfilaRow
 * entries. It appends to the rows2 list and the rowTitles menu map. generate() reads the Jewish
 * date, nusach, prayer mode and civil-date flags from the SSApp singleton. From these it decides
 * which blessings, psalm parts, Hoshanot, Kadish forms, daily psalm, closing psalms and the Yom
 * HaAtzmaut rows apply. HoshanotGenerator and KadishGenerator get the same two collections and add
 * their rows in turn. Menu keys come from rows2.size() after each add, so the order of appends
 * fixes every key. getMenu() hands back that same map.
 */
package com.rallevia.smartsiddur.generators;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.generators.shacharit.AbsShacharitGenerator;
import com.rallevia.smartsiddur.model.ExpandState;
import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.util.SSApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.CHOL_HAMOED_SUCCOS;
import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.HOSHANA_RABBA;
import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.YOM_HAATZMAUT;
import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.YOM_YERUSHALAYIM;

public class HalelGenerator extends AbsShacharitGenerator {

    /**
     * Passes both collections to the superclass constructor; generate() then appends to the rows2
     * and rowTitles fields.
     */
    public HalelGenerator(ArrayList<TfilaRow> rows2, LinkedHashMap<Integer, String> rowTitles) {
        super(rows2, rowTitles);
    }

    /**
     * Nothing is cleared before building, so rows go after whatever rows2 already holds and menu
     * keys continue that numbering.
     */
    @Override
    public ArrayList<TfilaRow> generate() {
        boolean singleHalel=false;
        // singleHalel is set on Chanukah or when the holiday index is 16, 31, 32 or 17. It decides
        // whether the blessings are forced and whether the S3 and S5 texts are added.
        if(SSApp.getInstance().getJewishDate().isChanukah() || SSApp.getInstance().getJewishDate().getYomTovIndex()==CHOL_HAMOED_SUCCOS || SSApp.getInstance().getJewishDate().getYomTovIndex()==YOM_HAATZMAUT || SSApp.getInstance().getJewishDate().getYomTovIndex()==YOM_YERUSHALAYIM || SSApp.getInstance().getJewishDate().getYomTovIndex()==HOSHANA_RABBA) {
            singleHalel = true;
        }
        // The lulav blessing row is added only when the index is 16 or 17, which are the same two
        // values that trigger the Hoshanot call further down.
        if(SSApp.getInstance().getJewishDate().getYomTovIndex()==CHOL_HAMOED_SUCCOS || SSApp.getInstance().getJewishDate().getYomTovIndex()==HOSHANA_RABBA) {
            TfilaRow lulavBless = new TfilaRow();
            lulavBless.setTitle(SSApp.getInstance().getString(R.string.lulavBless));
            lulavBless.setText(SSApp.getInstance().getString(R.string.lulav));
            lulavBless.setExpandState(ExpandState.NONE);
            rows2.add(lulavBless);
            // The key is the new row's 1-based position. For example, with 5 rows already present,
            // the lulav row becomes the 6th and is keyed 6.
            rowTitles.put(rows2.size(), lulavBless.getTitle());
        }
        // This test is the exact negation of the EDOT-and-not-singleHalel test at the first psalm
        // row. So exactly one of the two places adds the generic halel menu entry, keyed either to
        // this blessing or to the S1 row.
        if(SSApp.getInstance().getNusach()!= SSApp.Nusach.EDOT || singleHalel) {
            TfilaRow halelBless = new TfilaRow();
            halelBless.setTitle(SSApp.getInstance().getString(R.string.halelStartBlessTitle));
            // Inside this block an EDOT nusach implies singleHalel. Every other nusach gets the
            // Sefarad opening text.
            if(SSApp.getInstance().getNusach()== SSApp.Nusach.EDOT)
                halelBless.setText(SSApp.getInstance().getString(R.string.halelStartBless));
            else
                halelBless.setText(SSApp.getInstance().getString(R.string.halelStartBlessSefarad));
            halelBless.setExpandState(ExpandState.NONE);
            rows2.add(halelBless);
            rowTitles.put(rows2.size(), SSApp.getInstance().getString(R.string.halel));
        }
        TfilaRow halelS1 = new TfilaRow();
        halelS1.setTitle(SSApp.getInstance().getString(R.string.halelS1Title));
        halelS1.setText(SSApp.getInstance().getString(R.string.halelS1));
        halelS1.setExpandState(ExpandState.NONE);
        rows2.add(halelS1);
        if(SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT && !singleHalel){
            rowTitles.put(rows2.size(), SSApp.getInstance().getString(R.string.halel));
        }
        TfilaRow halelS2 = new TfilaRow();
        halelS2.setTitle(SSApp.getInstance().getString(R.string.halelS2Title));
        halelS2.setText(SSApp.getInstance().getString(R.string.halelS2));
        halelS2.setExpandState(ExpandState.NONE);
        rows2.add(halelS2);

        // Row names and resource names are offset. The row named halelS3 shows halelS4, with
        // halelS3 placed in front of it when singleHalel. The optional row after it shows halelS5.
        TfilaRow halelS3 = new TfilaRow();
        halelS3.setTitle(SSApp.getInstance().getString(R.string.halelS3Title));
        String halelS4Text = SSApp.getInstance().getString(R.string.halelS4);
        if(singleHalel) {
            halelS4Text = SSApp.getInstance().getString(R.string.halelS3) + halelS4Text;
        }
        halelS3.setText(halelS4Text);
        halelS3.setExpandState(ExpandState.NONE);
        rows2.add(halelS3);

        if(singleHalel) {
            TfilaRow halelS4 = new TfilaRow();
            halelS4.setTitle(SSApp.getInstance().getString(R.string.halelS4Title));
            halelS4.setText(SSApp.getInstance().getString(R.string.halelS5));
            halelS4.setExpandState(ExpandState.NONE);
            rows2.add(halelS4);
        }

        TfilaRow halelS5 = new TfilaRow();
        halelS5.setTitle(SSApp.getInstance().getString(R.string.halelS5Title));
        // Joins three resources in the order S6, S7, S8 into one row text; the next row shows
        // halelS9.
        String halelS6Text = SSApp.getInstance().getString(R.string.halelS6);
        halelS6Text+= SSApp.getInstance().getString(R.string.halelS7);
        halelS6Text+= SSApp.getInstance().getString(R.string.halelS8);
        halelS5.setText(halelS6Text);
        halelS5.setExpandState(ExpandState.NONE);
        rows2.add(halelS5);

        TfilaRow halelS6 = new TfilaRow();
        halelS6.setTitle(SSApp.getInstance().getString(R.string.halelS6Title));
        halelS6.setText(SSApp.getInstance().getString(R.string.halelS9));
        halelS6.setExpandState(ExpandState.NONE);
        rows2.add(halelS6);

        // Same inclusion test as the opening blessing, so both blessings appear together or
        // neither does. Any nusach that is not EDOT, ASHKENAZ or SFARAD falls through to the
        // Chabad closing text.
        if(SSApp.getInstance().getNusach()!= SSApp.Nusach.EDOT || singleHalel) {
        TfilaRow halelEndBless = new TfilaRow();
        halelEndBless.setTitle(SSApp.getInstance().getString(R.string.halelEndBlessingTitle));
        if(SSApp.getInstance().getNusach()== SSApp.Nusach.EDOT)
            halelEndBless.setText(SSApp.getInstance().getString(R.string.halelEndBless));
        else if(SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
            halelEndBless.setText(SSApp.getInstance().getString(R.string.halelEndBlessAshkenaz));
        } else if(SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
            halelEndBless.setText(SSApp.getInstance().getString(R.string.halelEndBlessSefarad));
        } else {
            halelEndBless.setText(SSApp.getInstance().getString(R.string.halelEndBlessChabad));
        }
        halelEndBless.setExpandState(ExpandState.NONE);
        rows2.add(halelEndBless);
    }

    if(SSApp.getInstance().getJewishDate().isRoshChodesh() && (SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT)||SSApp.getInstance().getNusach().equals(SSApp.Nusach.CHABAD))) {
        // Hidden row with no menu entry, added on Rosh Chodesh for EDOT or CHABAD. It is built
        // through the builder with a resource id rather than a resolved string.
        TfilaRow zekAvraham = TfilaRow.builder()
                .setTitle("avraham")
                .setVisible(false)
                .setText(R.string.avrahamZaken)
                .build();
        rows2.add(zekAvraham);

    }
    // Because && binds tighter than ||, index 17 runs Hoshanot for every nusach, while index 16
    // runs it only for nusachs other than EDOT.
    if(!SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT) && SSApp.getInstance().getJewishDate().getYomTovIndex()==CHOL_HAMOED_SUCCOS || SSApp.getInstance().getJewishDate().getYomTovIndex()==HOSHANA_RABBA )
            new HoshanotGenerator(rows2, rowTitles).generate();

        // Kadish is skipped for YAHID mode. On Chanukah or index 31 the HATZI form is used;
        // otherwise TITKABAL is used.
        if(SSApp.getInstance().getTfilaMode()!= SSApp.TfilaMode.YAHID) {
            boolean hatziKadish = false;
            if (SSApp.getInstance().getJewishDate().isChanukah() || (SSApp.getInstance().getJewishDate().getYomTovIndex() == YOM_HAATZMAUT)) {
                hatziKadish = true;
            }

            // KadishGenerator appends to the same rows2 and rowTitles. This Kadish therefore lands
            // right after the Hoshanot rows when those ran, and otherwise right after the Halel
            // rows.
            new KadishGenerator(hatziKadish ? SSApp.KadishType.HATZI : SSApp.KadishType.TITKABAL, ExpandState.NONE, rows2, rowTitles).generate();

        }

        // The rest of this block runs only for CHABAD or SFARAD on a day that isNonRestrictedDay()
        // accepts. It adds the daily psalm, hoshienu, the optional Rosh Chodesh, Ledavid and
        // mourner parts, and a closing Kadish.
        if((SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD  || SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD)&& SSApp.getInstance().getCivilDate().isNonRestrictedDay()) {
            TfilaRow shir = new TfilaRow();
            shir.setTitle(SSApp.getInstance().getString(R.string.shirShelTitle));
            // getDayOfWeek() values outside 1 to 6 match no case, so the row is added with no text
            // set.
            switch (SSApp.getInstance().getJewishDate().getDayOfWeek()) {
                case Calendar.SUNDAY:
                    if(SSApp.getInstance().getNusach()== SSApp.Nusach.EDOT)
                        shir.setText(String.format(
                            SSApp.getInstance().getString(R.string.shirShel1),
                            SSApp.getInstance().getString(R.string.sheboHayu)));
                    else
                        shir.setText(String.format(
                                SSApp.getInstance().getString(R.string.shirShel1Sefarad),
                                SSApp.getInstance().getString(R.string.sheboHayu)));
                    break;
                case Calendar.MONDAY:
                    shir.setText(String.format(
                            SSApp.getInstance().getString(R.string.shirShel2),
                            SSApp.getInstance().getString(R.string.sheboHayu)));
                    break;
                case Calendar.TUESDAY:
                    shir.setText(String.format(
                            SSApp.getInstance().getString(R.string.shirShel3),
                            SSApp.getInstance().getString(R.string.sheboHayu)));
                    break;
                case Calendar.WEDNESDAY:
                    shir.setText(String.format(
                            SSApp.getInstance().getString(R.string.shirShel4),
                            SSApp.getInstance().getString(R.string.sheboHayu)));
                    break;
                case Calendar.THURSDAY:
                    shir.setText(String.format(
                            SSApp.getInstance().getString(R.string.shirShel5),
                            SSApp.getInstance().getString(R.string.sheboHayu)));
                    break;
                case Calendar.FRIDAY:
                    shir.setText(String.format(
                            SSApp.getInstance().getString(R.string.shirShel6),
                            SSApp.getInstance().getString(R.string.sheboHayu)));
                    break;
            }
            shir.setExpandState(ExpandState.NONE);
            rows2.add(shir);
            // Of the rows this block creates directly, only the daily psalm gets a menu entry.
            rowTitles.put(rows2.size(), shir.getTitle());

            TfilaRow hoshienu = new TfilaRow();
            hoshienu.setTitle(SSApp.getInstance().getString(R.string.hoshienuTitle));
            hoshienu.setText(SSApp.getInstance().getString(R.string.hoshienuSefarad));
            hoshienu.setExpandState(ExpandState.NONE);
            rows2.add(hoshienu);

            // Outside YAHID mode, each optional closing psalm is preceded by an expanded YEHE
            // Kadish. On a Rosh Chodesh that also passes isTfilaLedavid(), two such calls come
            // before the final one.
            if(SSApp.getInstance().getJewishDate().isRoshChodesh()) {
                if(!SSApp.getInstance().getTfilaMode().equals(SSApp.TfilaMode.YAHID))
                    new KadishGenerator(SSApp.KadishType.YEHE, ExpandState.EXPAND, rows2, rowTitles).generate();
                TfilaRow barchi = new TfilaRow();
                barchi.setTitle(SSApp.getInstance().getString(R.string.barchiTitle));
                barchi.setText(SSApp.getInstance().getString(R.string.barechiNafshi));
                barchi.setExpandState(ExpandState.NONE);
                rows2.add(barchi);
            }
            // This repeats the nusach test from the enclosing block, so inside it only
            // isTfilaLedavid() actually varies.
            if((SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD  || SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD)&& SSApp.getInstance().getCivilDate().isTfilaLedavid()) {
                if(!SSApp.getInstance().getTfilaMode().equals(SSApp.TfilaMode.YAHID))
                    new KadishGenerator(SSApp.KadishType.YEHE, ExpandState.EXPAND, rows2, rowTitles).generate();
                TfilaRow lidavidNoam = new TfilaRow();
                lidavidNoam.setTitle(SSApp.getInstance().getString(R.string.ledavidTitle));
                lidavidNoam.setText(SSApp.getInstance().getString(R.string.ledavid));
                lidavidNoam.setExpandState(ExpandState.NONE);
                rows2.add(lidavidNoam);
            }

            // The mourner row is left out for CHABAD.
            if(avel && SSApp.getInstance().getNusach() != SSApp.Nusach.CHABAD) {
                if(!SSApp.getInstance().getTfilaMode().equals(SSApp.TfilaMode.YAHID))
                    new KadishGenerator(SSApp.KadishType.YEHE, ExpandState.EXPAND, rows2, rowTitles).generate();
                TfilaRow avel = new TfilaRow();
                avel.setTitle(SSApp.getInstance().getString(R.string.avelTitle));
                // The avelNoTahanun text is used only when noTahanun is set and the nusach is not
                // EDOT.
                if(SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT) || !noTahanun)
                    avel.setText(SSApp.getInstance().getString(R.string.avel));
                else
                    avel.setText(SSApp.getInstance().getString(R.string.avelNoTahanun));
                avel.setExpandState(ExpandState.NONE);
                rows2.add(avel);
            }
            // Closing YEHE Kadish, added outside YAHID mode whether or not any optional psalm was
            // added.
            if(!SSApp.getInstance().getTfilaMode().equals(SSApp.TfilaMode.YAHID))
                new KadishGenerator(SSApp.KadishType.YEHE, ExpandState.EXPAND, rows2, rowTitles).generate();

        }
        // When the index is 31 and isSpecialDay() is false, three rows are appended, and only
        // odHayom gets a menu entry.
        if(SSApp.getInstance().getJewishDate().getYomTovIndex()==YOM_HAATZMAUT && !SSApp.getInstance().getCivilDate().isSpecialDay()) {

            TfilaRow odHayom = new TfilaRow();
            odHayom.setTitle(SSApp.getInstance().getString(R.string.odHayomTitle));
            odHayom.setText(SSApp.getInstance().getString(R.string.odHayom));
            odHayom.setExpandState(ExpandState.NONE);
            rows2.add(odHayom);
            rowTitles.put(rows2.size(), odHayom.getTitle());

            TfilaRow shlomHamdina = new TfilaRow();
            shlomHamdina.setTitle(SSApp.getInstance().getString(R.string.shlomHamdinaTitle));
            shlomHamdina.setText(SSApp.getInstance().getString(R.string.shlomHamdina));
            shlomHamdina.setExpandState(ExpandState.NONE);
            rows2.add(shlomHamdina);

            TfilaRow zahal = new TfilaRow();
            zahal.setTitle(SSApp.getInstance().getString(R.string.zahalTitle));
            zahal.setText(SSApp.getInstance().getString(R.string.zahal));
            zahal.setExpandState(ExpandState.NONE);
            rows2.add(zahal);
        }
    // Returns the same list it appended to, so a caller already holding rows2 sees the new rows.
    return rows2;
    }



    /**
     * Returns rowTitles itself, which holds these entries only after generate() has run.
     */
    @Override
    public LinkedHashMap<Integer, String> getMenu() {
        return rowTitles;
    }
}
