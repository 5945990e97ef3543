/*
 * Builds the opening rows of the morning service, from waking through the morning blessings, by
 * appending TfilaRow objects to the shared row list in prayer order. It also records menu titles
 * in rowTitles. Every branch reads the nusach, prayer mode or Jewish date from the SSApp singleton
 * when it is reached, so the output reflects that state at the moment generate() runs. Text comes
 * from string resources, usually a format string filled with instruction strings through
 * String.format. Only some rows get a menu entry, keyed by the list size right after that row is
 * added, so each key is the row's 1-based position in the whole list. getMenu() then hands back
 * the map that generate() wrote into.
 */
package com.rallevia.smartsiddur.generators.shacharit;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.model.ExpandState;
import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.util.SSApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.HOSHANA_RABBA;
import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.TISHA_BEAV;

/**
 * Nothing is cleared at the start of generate(), so calling it twice appends a second copy of
 * every row, and a second set of menu entries, to the same list.
 */
public class ShacharitShacharGenerator extends AbsShacharitGenerator {
    /**
     * Scratch reference reused by every block, and each block assigns a fresh TfilaRow before
     * setting it, so a row already in the list is not touched again here.
     */
    TfilaRow currentRow;
    /**
     * Assigned only in the Ashkenaz/Sefarad tefillin branch, just before it is used as the format
     * there, and read nowhere else.
     */
    String tefilinTemplate = "";

    /**
     * Hands the caller's row list and title map to the base class, and generate() appends to them
     * there instead of building new collections.
     */
    public ShacharitShacharGenerator(final ArrayList<TfilaRow> rows, LinkedHashMap<Integer, String> rowTitles) {
        super(rows, rowTitles);
    }

    /**
     * Appends rows to the shared list and returns that list. Because of this, the caller's earlier
     * rows stay in front and shift every menu key computed below.
     */
    @Override
    public ArrayList<TfilaRow> generate() {
        //modeh ani
        currentRow = new TfilaRow();
        currentRow.setTitle(SSApp.getInstance().getString(R.string.mode_title));

        // The Edot format takes three arguments (modeInstruction, isha, goodCustomMorning),
        // Sefarad and Chabad take only modeInstruction, and Ashkenaz takes modeInstruction plus
        // goodCustomMorning.
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            currentRow.setText(
                    String.format(SSApp.getInstance().getString(R.string.modeh),
                            SSApp.getInstance().getString(R.string.modeInstruction),
                            SSApp.getInstance().getString(R.string.isha),
                            SSApp.getInstance().getString(R.string.goodCustomMorning))
            );
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
            currentRow.setText(String.format(
                    SSApp.getInstance().getString(R.string.modehSefarad),
                    SSApp.getInstance().getString(R.string.modeInstruction))
            );
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
            currentRow.setText(String.format(
                    SSApp.getInstance().getString(R.string.modehAshkenaz),
                    SSApp.getInstance().getString(R.string.modeInstruction),
                    SSApp.getInstance().getString(R.string.goodCustomMorning))
            );

        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
            currentRow.setText(String.format(
                    SSApp.getInstance().getString(R.string.modehChabad),
                    SSApp.getInstance().getString(R.string.modeInstruction))
            );
        }

        currentRow.setExpandState(ExpandState.NONE);
        rows.add(currentRow);

        // Key is rows.size() after the add, which is the row's 1-based position: if the list was
        // empty before, Modeh Ani gets key 1.
        rowTitles.put(rows.size(), currentRow.getTitle());

        //tzitzit katan, Ashkenaz and Sefarad only
        if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.ASHKENAZ) || SSApp.getInstance
                ().getNusach().equals(SSApp.Nusach.SFARAD)) {
            // Both nusachim here use the zizitKatanAshkenaz format, filled with its matching
            // instruction string.
            currentRow = new TfilaRow();
            currentRow.setTitle(SSApp.getInstance().getString(R.string.zizitKatanTitle));
            currentRow.setText(
                    String.format(SSApp.getInstance().getString(R.string.zizitKatanAshkenaz), SSApp
                            .getInstance().getString(R.string.zizitKatanAshkenazInstruction)
                    ));
            currentRow.setExpandState(ExpandState.COLLAPSED);
            // This row is COLLAPSED and gets no menu entry, but it still counts toward later keys.
            // For Ashkenaz starting from an empty list: Modeh is 1, this row is 2, and netila
            // below gets key 3.
            rows.add(currentRow);
        }


        //netilat yadayim
        currentRow = new TfilaRow();
        currentRow.setTitle(SSApp.getInstance().getString(R.string.netilaTitle));

        // Each nusach has its own netila format, and all of them are filled with the same
        // netilaInstruction string.
        if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT)) {
            currentRow.setText(String.format(SSApp.getInstance().getString(R.string.netila),
                    SSApp.getInstance().getString(R.string.netilaInstruction)));
        }else if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.CHABAD)) {
            currentRow.setText(String.format(SSApp.getInstance().getString(R.string.netilaChabad),
                    SSApp.getInstance().getString(R.string.netilaInstruction)));
        }else if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.ASHKENAZ)) {
            currentRow.setText(String.format(SSApp.getInstance().getString(R.string.netilaAshkenaz),
                    SSApp.getInstance().getString(R.string.netilaInstruction)));
        } else if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.SFARAD)) {
            currentRow.setText(String.format(SSApp.getInstance().getString(R.string.netilaSefarad),
                    SSApp.getInstance().getString(R.string.netilaInstruction)));
        }
        currentRow.setExpandState(ExpandState.NONE);
        rows.add(currentRow);
        // With an initially empty list, netila's key is 2 for Edot and Chabad, which have no
        // tzitzit katan row, and 3 for Ashkenaz and Sefarad.
        rowTitles.put(rows.size(), currentRow.getTitle());

        //blessings on the Torah
        if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.ASHKENAZ) || SSApp.getInstance()
                .getNusach().equals(SSApp.Nusach.SFARAD)) {
            // Ashkenaz and Sefarad place the Torah blessings right after washing and give them a
            // menu entry. Edot and Chabad add theirs later, inside the next block and without a
            // menu entry.
            currentRow = new TfilaRow();
            currentRow.setTitle(SSApp.getInstance().getString(R.string.bTorah_title));

            if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.SFARAD)) {
                currentRow.setText(SSApp.getInstance().getString(R.string.bTorahSefarad));
            } else if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.ASHKENAZ)) {
                currentRow.setText(SSApp.getInstance().getString(R.string.bTorahAshkenaz));
            }

            currentRow.setExpandState(ExpandState.NONE);
            rows.add(currentRow);
            rowTitles.put(rows.size(), currentRow.getTitle());
        }


        // Edot and Chabad add Birchot HaShachar, the Torah blessings and, for Edot only, up to two
        // collapsed extras. None of these rows is put in rowTitles, so the next menu key (tzitzit)
        // jumps past all of them.
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT || SSApp.getInstance()
                .getNusach() == SSApp.Nusach.CHABAD)
        {
            //Birchot HaShachar
            currentRow = new TfilaRow();
            currentRow.setTitle(SSApp.getInstance().getString(R.string.bShahar_title));
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                // When getYomTovIndex() is 7, a different kolZorki argument is used. For Chabad it
                // is replaced by klum. The surrounding comments tie this value to Tisha B'Av.
                if (SSApp.getInstance().getJewishDate().getYomTovIndex() == TISHA_BEAV) {
                    // Both Edot branches fill the same three-slot bShahar format with isha and
                    // manOnly, and differ only in the middle argument.
                    currentRow.setText(
                            String.format(
                                    SSApp.getInstance().getString(R.string.bShahar),
                                    SSApp.getInstance().getString(R.string.isha),
                                    SSApp.getInstance().getString(R.string.kolZorkiTishaBov),
                                    SSApp.getInstance().getString(R.string.manOnly)
                            )
                    );
                } else {
                    currentRow.setText(String.format(SSApp.getInstance().getString(R.string
                                    .bShahar),
                            SSApp.getInstance().getString(R.string.isha),
                            SSApp.getInstance().getString(R.string.kolZorkiChabad),
                            SSApp.getInstance().getString(R.string.manOnly)
                    ));
                }
            } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
                // The Chabad format has two slots. On Tisha B'Av the first slot gets klum in place
                // of kolZorkiChabad, while manOnly stays the same.
                if (SSApp.getInstance().getJewishDate().getYomTovIndex() == TISHA_BEAV) {
                    currentRow.setText(
                            String.format(
                                    SSApp.getInstance().getString(R.string.bShaharChabad),
                                    SSApp.getInstance().getString(R.string.klum),
                                    SSApp.getInstance().getString(R.string.manOnly)
                            )
                    );
                } else {
                    currentRow.setText(String.format(SSApp.getInstance().getString(R.string
                                    .bShaharChabad),
                            SSApp.getInstance().getString(R.string.kolZorkiChabad),
                            SSApp.getInstance().getString(R.string.manOnly)
                    ));
                }
            }
            currentRow.setExpandState(ExpandState.NONE);
            rows.add(currentRow);


            //Birchot HaTorah
            currentRow = new TfilaRow();
            currentRow.setTitle(SSApp.getInstance().getString(R.string.bTorah_title));
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                // Each nusach selects its own unformatted Torah-blessing text. Like the row above,
                // it is added without a menu entry.
                currentRow.setText(SSApp.getInstance().getString(R.string.bTorah));
            } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
                currentRow.setText(SSApp.getInstance().getString(R.string.bTorahChabad));
            }
            currentRow.setExpandState(ExpandState.NONE);
            rows.add(currentRow);

            //patach Eliyahu Hanavi (only for Edot Mizrach)
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                // Collapsed row holding the patah text, added only for Edot.
                currentRow = new TfilaRow();
                currentRow.setTitle(SSApp.getInstance().getString(R.string.patachTitle));
                if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                    currentRow.setText(SSApp.getInstance().getString(R.string.patah));
                }
                currentRow.setExpandState(ExpandState.COLLAPSED);
                rows.add(currentRow);

                //Kadish Der, skipped in chazan mode
                if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.CHAZAN) {
                    currentRow = new TfilaRow();
                    currentRow.setTitle(SSApp.getInstance().getString(R.string.kadishDerTitle));
                    if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                        currentRow.setText(SSApp.getInstance().getString(R.string.kadishDer));
                    }
                    currentRow.setExpandState(ExpandState.COLLAPSED);
                    rows.add(currentRow);
                }
            }
        }


        //WEARING THE FRINGED GARMENT (TALIT KATAN)
        //skipped on Tisha B'Av, except for Edot
        if (SSApp.getInstance().getJewishDate().getYomTovIndex() != TISHA_BEAV || SSApp.getInstance().getNusach() == SSApp
                .Nusach.EDOT) {
            // The tefillin rows are nested inside this block, so a non-Edot list on Tisha B'Av
            // skips tzitzit and tefillin together, while Edot keeps both.
            currentRow = new TfilaRow();
            currentRow.setTitle(SSApp.getInstance().getString(R.string.zizitTitle));

            // Ashkenaz and Sefarad reach the else branch and share the talitAshkenaz format,
            // filled with talitInstrustion.
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                currentRow.setText(SSApp.getInstance().getString(R.string.zizit));
            } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
                currentRow.setText(SSApp.getInstance().getString(R.string.zizitChabad));
            } else {
                currentRow.setText(String.format(
                        SSApp.getInstance().getString(R.string.talitAshkenaz),
                        SSApp.getInstance().getString(R.string.talitInstrustion)
                ));
            }
            currentRow.setExpandState(ExpandState.NONE);
            rows.add(currentRow);
            rowTitles.put(rows.size(), currentRow.getTitle());

            //wearing the phylacteries
            if (!SSApp.getInstance().getJewishDate().isCholHamoed() && SSApp.getInstance().getJewishDate()
                    .getYomTovIndex() != HOSHANA_RABBA) {
                // Tefillin are added unless the day is Chol Hamoed or its yom tov index is
                // HOSHANA_RABBA. Example: on an ordinary weekday, Ashkenaz gets the tefillin row
                // and then the after-tefillin row, and each one gets a menu entry.
                currentRow = new TfilaRow();
                currentRow.setTitle(SSApp.getInstance().getString(R.string.tfilinTitle));
                if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                    currentRow.setText(SSApp.getInstance().getString(R.string.tefilin));
                } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
                    currentRow.setText(SSApp.getInstance().getString(R.string.tefilinChabad));
                } else {
                    // Ashkenaz and Sefarad both use tefilinSefarad, filled in this order with
                    // tfilinYadInstruction, tfilinRoshInstruction and afterTfilinRoshInstruction.
                    tefilinTemplate = SSApp.getInstance().getString(R
                            .string.tefilinSefarad);
                    currentRow.setText(
                            String.format(
                                    tefilinTemplate,
                                    SSApp.getInstance().getString(R.string
                                            .tfilinYadInstruction),
                                    SSApp.getInstance().getString(R.string
                                            .tfilinRoshInstruction),
                                    SSApp.getInstance().getString(R.string.afterTfilinRoshInstruction)
                            )
                    );
                }
                currentRow.setExpandState(ExpandState.NONE);
                rows.add(currentRow);
                rowTitles.put(rows.size(), currentRow.getTitle());

                //after tfilin
                //not in Chabad
                if (SSApp.getInstance().getNusach() != SSApp.Nusach.CHABAD) {
                    currentRow = new TfilaRow();
                    currentRow.setTitle(SSApp.getInstance().getString(R.string.afterTfilinTitle));
                    currentRow.setText(String.format(
                            SSApp.getInstance().getString(R.string.afterTfilin),
                            SSApp.getInstance().getString(R.string.tfilinRosh),
                            SSApp.getInstance().getString(R.string.tfilinYad)
                    ));
                    currentRow.setExpandState(ExpandState.NONE);
                    rows.add(currentRow);
                    rowTitles.put(rows.size(), currentRow.getTitle());
                }
            }
        }

        // The final block branches three ways. Ashkenaz and Sefarad add a collapsed pyut and then
        // Birchot HaShachar with a menu entry. Edot adds three rows with no menu entry. Chabad
        // matches neither branch and adds nothing here, because its morning blessings were added
        // earlier.
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ || SSApp.getInstance()
                .getNusach() == SSApp.Nusach
                .SFARAD) {
            currentRow = new TfilaRow();
            currentRow.setTitle(SSApp.getInstance().getString(R.string.pyutTitle));
            // Ashkenaz and Sefarad both show the adonSefarad text under pyutTitle.
            currentRow.setText(SSApp.getInstance().getString(R.string.adonSefarad));
            currentRow.setExpandState(ExpandState.COLLAPSED);
            rows.add(currentRow);

            //Birchot HaShachar
            currentRow = new TfilaRow();
            currentRow.setTitle(SSApp.getInstance().getString(R.string.bShahar_title));

            if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.SFARAD)) {
                // Both formats receive isha and manOnly in that order; only the format resource
                // differs by nusach.
                currentRow.setText(String.format(SSApp.getInstance().getString(R.string
                                .bShaharSefarad), SSApp.getInstance().getString(R.string.isha),
                        SSApp.getInstance().getString(R.string.manOnly)
                ));
            } else {
                currentRow.setText(String.format(SSApp.getInstance().getString(R.string
                                .bShaharAshkenaz), SSApp.getInstance().getString(R.string.isha),
                        SSApp.getInstance().getString(R.string.manOnly)
                ));
            }
            currentRow.setExpandState(ExpandState.NONE);
            rows.add(currentRow);
            rowTitles.put(rows.size(), currentRow.getTitle());

        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            //entering synagogue (only Edot)
            currentRow = TfilaRow.builder()
                    .setTitle(R.string.enteringShoul)
                    .setVisible(true)
                    .setText(R.string.maTovuEdot)
                    .build();

            // This row is built by TfilaRow.builder() from resource ids rather than resolved
            // strings. No expand state is set on it here, unlike the rows around it.
            rows.add(currentRow);

            currentRow = new TfilaRow();
            currentRow.setTitle(SSApp.getInstance().getString(R.string.adonTitle));
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                currentRow.setText(SSApp.getInstance().getString(R.string.adon));
            }
            currentRow.setExpandState(ExpandState.COLLAPSED);
            rows.add(currentRow);

            currentRow = new TfilaRow();
            currentRow.setTitle(SSApp.getInstance().getString(R.string.hanaTitle));
            currentRow.setText(SSApp.getInstance().getString(R.string.hana));
            currentRow.setExpandState(ExpandState.COLLAPSED);
            rows.add(currentRow);

        }

        // The list now holds the caller's earlier rows followed by this section's rows, in the
        // order they were added above.
        return rows;
    }

    @Override
    public LinkedHashMap<Integer, String> getMenu() {
        // Returns the title map that generate() wrote into, so it is complete only after
        // generate() has run.
        return rowTitles;
    }
}
