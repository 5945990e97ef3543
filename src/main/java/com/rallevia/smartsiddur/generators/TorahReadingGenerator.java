/*
 * Builds the Torah-reading part of a service as rows appended in a fixed order: opening, taking
 * out the scroll, Brich Shmeh, Gadelu, the reader's blessings, the day's reading, half kaddish,
 * raising the scroll, and then sections that only some days or nusachim add, such as Yom Haatzmaut
 * prayers, the Tisha B'Av haftara, Yehi Razon, returning the scroll and the Megilla. Each choice
 * reads the app singleton's nusach, Jewish date, location and prayer mode at call time, plus the
 * constructor's prayer type and no-Tahanun flag. Rows go into the inherited rows list, and only
 * section heads get a rowTitles entry keyed by the row's 1-based position; getMenu returns that
 * map.
 */
package com.rallevia.smartsiddur.generators;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.generators.shacharit.AbsShacharitGenerator;
import com.rallevia.smartsiddur.model.ExpandState;
import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.util.ParashaHeadings;
import com.rallevia.smartsiddur.util.SSApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.CHOL_HAMOED_PESACH;
import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.CHOL_HAMOED_SUCCOS;
import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.HOSHANA_RABBA;
import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.TISHA_BEAV;
import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.YOM_HAATZMAUT;

public class TorahReadingGenerator extends AbsShacharitGenerator {

    /**
     * Only consulted for the Tisha B'Av haftara, where SHACHARIT selects the morning text whatever
     * the nusach.
     */
    private SSApp.PrayerType tefilaType;
    /**
     * Controls three things: whether Sfarad and Ashkenaz get the opening row, which opening text
     * Edot gets, and whether Yehi Razon is added.
     */
    private boolean noTahanun;

    public TorahReadingGenerator(SSApp.PrayerType pTefilaType, ArrayList<TfilaRow> pRows, LinkedHashMap<Integer,String> pMenu, boolean pNoTahanun) {
        super(pRows, pMenu);
        tefilaType = pTefilaType;
        noTahanun = pNoTahanun;
    }

    @Override
    public ArrayList<TfilaRow> generate() {
        // Ptiha
        TfilaRow row;      
        String text = "";
        // Edot and Chabad always get the opening row; Sfarad and Ashkenaz get it only when
        // noTahanun is false.
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT || SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD || 
                (!noTahanun && (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD || SSApp.getInstance().getNusach().equals(SSApp.Nusach.ASHKENAZ)))) { 
                row = new TfilaRow();
                row.setTitle(SSApp.getInstance().getString(R.string.ptihaTitle));
                // The inner if/else-if/else chain is complete, so the following else-if attaches
                // to this nusach test. Because the enclosing condition admits only these four
                // nusachim, the final else is reached only by Chabad. For Edot, noTahanun is
                // checked before Tisha B'Av, so a no-Tahanun day never gets the Tisha B'Av
                // opening.
                if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT)
                	if (noTahanun)
                		row.setText(SSApp.getInstance().getString(R.string.hotsaaTorahNoTahanun));
                	else if (SSApp.getInstance().getJewishDate().getYomTovIndex() == TISHA_BEAV) // Tisha B'Av
                		row.setText(R.string.alHechali);
                	else
                		row.setText(SSApp.getInstance().getString(R.string.hotsaaTorah));
                else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD)
                	row.setText(SSApp.getInstance().getString(R.string.hotsaaTorahSefarad));
                else if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.ASHKENAZ))
                	row.setText(SSApp.getInstance().getString(R.string.hotsaaTorahAshkenaz));
                else
                	row.setText(SSApp.getInstance().getString(R.string.hotsaaTorahChabad));
                row.setExpandState(ExpandState.NONE);
                rows.add(row);
                // Key is the size after the add, i.e. the 1-based position of the row just added:
                // if 5 rows preceded it, the opening row is at index 5 and is keyed 6.
                rowTitles.put(rows.size(), row.getTitle());
        }   
        
            // Hotsaa Sefer Torah
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD || SSApp.getInstance().getNusach().equals(SSApp.Nusach.ASHKENAZ)) {
            row = new TfilaRow();
            row.setTitle(SSApp.getInstance().getString(R.string.hotsaTitle));
            // Ashkenaz is excluded from the Aseret Yemei Teshuva variant, so it always gets the
            // plain Sfarad text, while Sfarad switches during those days.
            if (SSApp.getInstance().getJewishDate().isAseresYemeiTeshuva() && !(SSApp.getInstance().getNusach().equals(SSApp.Nusach.ASHKENAZ)))
                row.setText(SSApp.getInstance().getString(R.string.ptihaAseretSefarad));
            else 
                row.setText(SSApp.getInstance().getString(R.string.ptihaSefarad));
            row.setExpandState(ExpandState.NONE);
            // This row gets no menu entry, so the menu still points at the opening row for this
            // stretch.
            rows.add(row);
        }

        // Brich Shmeh
        // Edot say it only on some days
        if (SSApp.getInstance().getNusach() != SSApp.Nusach.EDOT || (SSApp.getInstance().getJewishDate().isSpecialTorahDay() || 
                SSApp.getInstance().getJewishDate().isRoshChodesh() || 
                SSApp.getInstance().getJewishDate().getYomTovIndex() == HOSHANA_RABBA)) {
            row = new TfilaRow();
            row.setTitle(SSApp.getInstance().getString(R.string.brichTitle));

            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                row.setText(SSApp.getInstance().getString(R.string.brih));
                
            }
            else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
                row.setText(SSApp.getInstance().getString(R.string.brihChabad));
            }
            else {
                // Sfarad and Ashkenaz share this text.
                row.setText(SSApp.getInstance().getString(R.string.brihSefarad));
            }

            row.setExpandState(ExpandState.NONE);
            rows.add(row);
        }

            // Hotsaat Sefer Torah
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) { 
                row = new TfilaRow();
                row.setTitle(SSApp.getInstance().getString(R.string.hotsaTitle));
                text = SSApp.getInstance().getString(R.string.gadelu) + SSApp.getInstance().getString(R.string.hgbaha);
                row.setText(text);
                row.setExpandState(ExpandState.NONE);
                rows.add(row);
                rowTitles.put(rows.size(), row.getTitle());
            }   
        
            // Gadelu                          
            if (SSApp.getInstance().getNusach() != SSApp.Nusach.EDOT) {
                row = new TfilaRow();
                row.setTitle(SSApp.getInstance().getString(R.string.hotsaTitle));      
                // Non-Edot Gadelu: Chabad has its own text, while Sfarad and Ashkenaz share the
                // Sfarad one.
                if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
                    row.setText(SSApp.getInstance().getString(R.string.gadeluChabad));
                } else
                    row.setText(SSApp.getInstance().getString(R.string.gadeluSefarad));
                row.setExpandState(ExpandState.NONE);
                rows.add(row);
            }
        
            // Birkot Torah
            row = new TfilaRow();
            row.setTitle(SSApp.getInstance().getString(R.string.birkotToraTitle));

            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                row.setText(SSApp.getInstance().getString(R.string.birlotOlehTorah));
            }
            else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
                row.setText(SSApp.getInstance().getString(R.string.birkotOlehTorahChabad));
            }
            else {
                row.setText(SSApp.getInstance().getString(R.string.birlotOlehTorahSefarad));
            }
            row.setExpandState(ExpandState.NONE);
            rows.add(row);

            // Torah
            double decimal = SSApp.getInstance().getJewishDate().getDecimalDate();
            row = new TfilaRow();
            row.setTitle(SSApp.getInstance().getString(R.string.torah));

            String aliaText = "";
            // The branches are tested in order and the first match wins: Tisha B'Av, then any
            // fast, then Purim, then Chol HaMoed Pesach, then days outside Sukkot (Chanukah, Rosh
            // Chodesh, weekly reading), and finally Sukkot. Moving a test changes which reading a
            // day that matches several of them receives.
            if (SSApp.getInstance().getJewishDate().getYomTovIndex() == TISHA_BEAV) {
                if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT)
                    aliaText = String.format(SSApp.getInstance().getString(R.string.kriaTishBov), SSApp.getInstance().getString(R.string.aliaKohen), 
                            SSApp.getInstance().getString(R.string.aliaLevi), SSApp.getInstance().getString(R.string.aliaIsrael));
                else
                    aliaText = String.format(SSApp.getInstance().getString(R.string.kriaTishBovAshkenaz), SSApp.getInstance().getString(R.string.aliaKohen), 
                            SSApp.getInstance().getString(R.string.aliaLevi), SSApp.getInstance().getString(R.string.aliaIsrael));
            } else if (SSApp.getInstance().getJewishDate().isTaanis()) {
                if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT))
                    text = SSApp.getInstance().getString(R.string.vaychal);
                else
                    text = SSApp.getInstance().getString(R.string.vaychalAshkenaz);
                aliaText = String.format(text, SSApp.getInstance().getString(R.string.aliaKohen), SSApp.getInstance().getString(R.string.aliaLevi), 
                        SSApp.getInstance().getString(R.string.aliaIsrael));
            } else if (SSApp.getInstance().getJewishDate().isPurim()) {
                text = SSApp.getInstance().getString(R.string.torahPurim);
                aliaText = String.format(text, SSApp.getInstance().getString(R.string.aliaKohen), SSApp.getInstance().getString(R.string.aliaLevi), 
                        SSApp.getInstance().getString(R.string.aliaIsrael));
            } else if (SSApp.getInstance().getJewishDate().getYomTovIndex() == CHOL_HAMOED_PESACH) {           

                // add torah readings for the different days of pesah
                if (decimal == 1.16)
                    text = SSApp.getInstance().getString(R.string.passover1);
                else if (decimal == 1.17)
                    text = SSApp.getInstance().getString(R.string.passover2);
                else if (decimal == 1.18)
                    text = SSApp.getInstance().getString(R.string.passover3);
                else if (decimal == 1.19)
                    if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT))
                        text = SSApp.getInstance().getString(R.string.passover4);
                    else
                        text = SSApp.getInstance().getString(R.string.passover4Ashkenaz);
                else if (decimal == 1.2)
                    text = SSApp.getInstance().getString(R.string.passover5);
                aliaText = String.format(text, SSApp.getInstance().getString(R.string.aliaKohen), SSApp.getInstance().getString(R.string.aliaLevi), 
                        SSApp.getInstance().getString(R.string.aliaShlishi), SSApp.getInstance().getString(R.string.aliaRevi));
            } else if (!(SSApp.getInstance().getJewishDate().getYomTovIndex() == CHOL_HAMOED_SUCCOS || 
                    SSApp.getInstance().getJewishDate().getYomTovIndex() == HOSHANA_RABBA)) {
                // Chanukah is tested before Rosh Chodesh, so a day that is both takes the Chanukah
                // reading from ParashaHeadings, chosen by location and nusach.
                if (SSApp.getInstance().getJewishDate().isChanukah()) {
                    ParashaHeadings rp = new ParashaHeadings();
                    text = rp.getHanukkahReading(SSApp.getInstance().getActiveLocation().isInIsrael(), SSApp.getInstance().getNusach());
                    aliaText = text;
                    } else if (SSApp.getInstance().getJewishDate().isRoshChodesh()) {
                    // Only Ashkenaz in Israel gets the Ashkenaz Rosh Chodesh template; Ashkenaz
                    // abroad and all other nusachim share the general one.
                    if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ && SSApp.getInstance().getActiveLocation().isInIsrael())
                        text = String.format(SSApp.getInstance().getString(R.string.roshHodeshTorahAshkenaz), SSApp.getInstance().getString(R.string.aliaKohen), SSApp.getInstance().getString(R.string.aliaLevi), 
                                SSApp.getInstance().getString(R.string.aliaShlishi), SSApp.getInstance().getString(R.string.aliaRevi));
                    else
                        text = String.format(SSApp.getInstance().getString(R.string.roshHodeshTorah), SSApp.getInstance().getString(R.string.aliaKohen), SSApp.getInstance().getString(R.string.aliaLevi), 
                                SSApp.getInstance().getString(R.string.aliaShlishi), SSApp.getInstance().getString(R.string.aliaRevi));
                    aliaText = text;
                } else {
                    // Weekly reading
                    ParashaHeadings rp = new ParashaHeadings();
                    // Any ordinary day that reaches here takes the weekly portion from
                    // ParashaHeadings.
                    text = rp.getWeeklyReading();
                    aliaText = text;
                }
            } else {
                // Sukkot readings
                ParashaHeadings rp = new ParashaHeadings();
                // Chol HaMoed Sukkot and Hoshana Rabba both read from getSukkotReading, picked by
                // whether the active location is in Israel and by nusach.
                text = rp.getSukkotReading(SSApp.getInstance().getActiveLocation().isInIsrael(), SSApp.getInstance().getNusach());
                aliaText = text;
            }
            row.setText(aliaText);
            row.setExpandState(ExpandState.NONE);
            rows.add(row);
            // The reading row always gets a menu entry, so the menu can jump straight to it.
            rowTitles.put(rows.size(), row.getTitle());

            // Hatzi kadish            
            if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {
                KadishGenerator kadishGenerator = 
                        new KadishGenerator(SSApp.KadishType.HATZI, ExpandState.NONE, rows, rowTitles);
                kadishGenerator.generate();
            }

            // hagbah
            if (SSApp.getInstance().getNusach() != SSApp.Nusach.EDOT) {
                row = new TfilaRow();
                row.setTitle(SSApp.getInstance().getString(R.string.hagbaTitle));

                // Different variants of Hagbah        
                if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
                    row.setText(SSApp.getInstance().getString(R.string.hgbahaChabad));
                } else {
                    row.setText(SSApp.getInstance().getString(R.string.hgbahaSefarad));
                }
                row.setExpandState(ExpandState.NONE);
                rows.add(row);
                rowTitles.put(rows.size(), row.getTitle());
            }

            // Yom Haatzmaut adds three rows, but only the first gets a menu entry, so the menu
            // groups all three under that title.
            if (SSApp.getInstance().getJewishDate().getYomTovIndex() == YOM_HAATZMAUT) {
                row = new TfilaRow();
                row.setTitle(SSApp.getInstance().getString(R.string.odHayomTitle));
                row.setText(SSApp.getInstance().getString(R.string.odHayom));
                row.setExpandState(ExpandState.NONE);
                rows.add(row);
                rowTitles.put(rows.size(), row.getTitle());
                row = new TfilaRow();
                row.setTitle(SSApp.getInstance().getString(R.string.shlomHamdinaTitle));
                row.setText(SSApp.getInstance().getString(R.string.shlomHamdina));
                row.setExpandState(ExpandState.NONE);
                rows.add(row);
                row = new TfilaRow();
                row.setTitle(SSApp.getInstance().getString(R.string.zahalTitle));
                row.setText(SSApp.getInstance().getString(R.string.zahal));
                row.setExpandState(ExpandState.NONE);
                rows.add(row);
            }

            // haftara
            if (SSApp.getInstance().getJewishDate().getYomTovIndex() == TISHA_BEAV) {
                // Blessings before haftara
                row = new TfilaRow();
                row.setTitle(SSApp.getInstance().getString(R.string.haftaraBlessingsTitle));        
                row.setText(SSApp.getInstance().getString(R.string.birkotHaftaraBefore));
                row.setExpandState(ExpandState.NONE);
                rows.add(row);

                // The Haftara menu entry is keyed at the blessings row just added, not at the
                // Haftara text row, so jumping to it starts with the blessings.
                rowTitles.put(rows.size(), SSApp.getInstance().getString(R.string.haftaraTitle));

                // Haftara text
                row = new TfilaRow();
                row.setTitle(SSApp.getInstance().getString(R.string.haftaraTitle));             
                // The prayer type is checked before the nusach, so on Tisha B'Av morning every
                // nusach gets the same Haftara text; later services split between Edot and the
                // others.
                if (tefilaType == SSApp.PrayerType.SHACHARIT) {
                    row.setText(SSApp.getInstance().getString(R.string.hatarahToshBovBoker));
                }
                else if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                    row.setText(SSApp.getInstance().getString(R.string.haftaraTishBov));
                } else {
                    row.setText(SSApp.getInstance().getString(R.string.haftaraTishBovAshkenaz));
                }
                row.setExpandState(ExpandState.NONE);
                rows.add(row);

                // Blessings after haftara
                row = new TfilaRow();
                row.setTitle(SSApp.getInstance().getString(R.string.haftaraBlessingsTitle));             
                row.setText(SSApp.getInstance().getString(R.string.birkotHaftaraAfter));
                row.setExpandState(ExpandState.NONE);
                rows.add(row);
            }

            // Yehi Razon
            if ((SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ || SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) && !noTahanun) {   
                row = new TfilaRow();
                row.setTitle(SSApp.getInstance().getString(R.string.yehiRazonTitle));
                if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ)
                    row.setText(SSApp.getInstance().getString(R.string.yehiRazonAshkenaz));
                else
                    row.setText(SSApp.getInstance().getString(R.string.yehiRazonSefarad));
                row.setExpandState(ExpandState.NONE);
                rows.add(row);
            }

            // Hazarat HaTorah
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
                row = new TfilaRow();
                row.setTitle(SSApp.getInstance().getString(R.string.torahHahzaraTitle));        
                row.setText(SSApp.getInstance().getString(R.string.yehaleluSefarad));
                row.setExpandState(ExpandState.NONE);
                rows.add(row);
            }

            // Megila
            if (SSApp.getInstance().getJewishDate().isPurim()) {
                // Blessing before the megilla
                row = new TfilaRow();
                row.setTitle(SSApp.getInstance().getString(R.string.blessBeforeEster_title));        
                if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT)
                    row.setText(SSApp.getInstance().getString(R.string.blessBeforeEsterMorning));
                else
                    row.setText(SSApp.getInstance().getString(R.string.blessBeforeEster));
                row.setExpandState(ExpandState.NONE);
                rows.add(row);

                // As with the Haftara, the Megilla menu entry is keyed at the blessing row just
                // added, but labelled with the Megilla title.
                rowTitles.put(rows.size(), SSApp.getInstance().getString(R.string.ester_title));

                // Megilla
                row = new TfilaRow();            		            		   
                row.setTitle(SSApp.getInstance().getString(R.string.ester_title));
                // The Megilla text is split across three string resources and joined in order into
                // one row.
                text = SSApp.getInstance().getString(R.string.ester1) + SSApp.getInstance().getString(R.string.ester2);
                text += SSApp.getInstance().getString(R.string.ester3);
                row.setText(text);
                row.setExpandState(ExpandState.NONE);
                rows.add(row);

                row = new TfilaRow();            		            		   
                row.setTitle(SSApp.getInstance().getString(R.string.blessAfterEster_title));
                if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT)
                    row.setText(SSApp.getInstance().getString(R.string.blessAfterEster));
                else
                    row.setText(SSApp.getInstance().getString(R.string.blessAfterEsterSefarad));
                row.setExpandState(ExpandState.NONE);
                rows.add(row);           
                // Only Ashkenaz gets this extra row between the closing blessing and the final
                // text, and it has no menu entry.
                if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) { 
                    row = new TfilaRow();
                    row.setTitle(SSApp.getInstance().getString(R.string.klum));
                    row.setText(SSApp.getInstance().getString(R.string.asherHeni));
                    row.setExpandState(ExpandState.NONE);
                    rows.add(row);
                }
                row = new TfilaRow();
                row.setTitle(SSApp.getInstance().getString(R.string.klum));
                // Edot closes with one text; every other nusach closes with a different shared
                // one.
                if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT)
                    row.setText(SSApp.getInstance().getString(R.string.arur));
                else
                    row.setText(SSApp.getInstance().getString(R.string.shoshana));
                row.setExpandState(ExpandState.NONE);
                rows.add(row);
            }

            // This is the same inherited list the rows were appended to, including any rows that
            // were in it before this call.
            return rows;
        }


    @Override
    public LinkedHashMap<Integer, String> getMenu() {
        // Holds only the entries added for section heads; rows without an entry are reached
        // through the nearest entry before them.
        return rowTitles;
    }	

}
