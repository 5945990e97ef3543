/*
 * Builds the ordered list of rows for the evening prayer. Each row's text, visibility and expand
 * state come from the chosen nusach, from whether the user prays alone (YAHID) or with a
 * congregation, and from the Hebrew calendar day and the zmanim flags. generate() clears the
 * inherited rows list and menu map, then refills both in one top-to-bottom pass, so the order of
 * the blocks is the order shown. KadishGenerator and TfilaRowBuilder are handed the same rows and
 * menu at fixed points, while OmerGenerator's output is appended with addAll. The menu maps a
 * row's 1-based position to a navigation title, and getMenu() exposes that map.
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

import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.TISHA_BEAV;
import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.YOM_HAATZMAUT;
import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.YOM_YERUSHALAYIM;

/**
 * Generator for the evening service. The collections it fills (rows, menu) and the values it reads
 * (calendar, zmanim, zmanimCalendar, resources, avel, noTahanun) are fields not declared in this
 * class. Every setting is read through SSApp.getInstance() while generating, so a change in
 * settings shows only after generate() runs again.
 */
public class ArvitGenerator extends TfilaGenerator {

    /**
     * Static GeneratorCreator bound to ArvitGenerator.class; what it does with the class object is
     * defined in GeneratorCreator.
     */
    public static final GeneratorCreator<ArvitGenerator> CREATOR = new GeneratorCreator<>(ArvitGenerator.class);

    /**
     * Rebuilds the whole prayer from scratch on each call and returns the same rows list instance
     * it fills, so a caller that keeps the returned list will see it cleared and refilled by the
     * next call. Each menu key is taken as rows.size() right after its row is added, which is that
     * row's 1-based position: the first row added gets key 1.
     */
    @Override
    public ArrayList<TfilaRow> generate() {
        // Both collections are fields reused across calls. Clearing them first stops a second call
        // from appending to the previous result and from leaving stale menu keys that point at old
        // positions.
        rows.clear();
        menu.clear();

        // On Yom HaAtzmaut, and only with a congregation, a collapsed psalms row opens the service
        // with its own menu entry. Since the list was just cleared, this row is at position 1 and
        // its menu key is 1.
        if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID && calendar.getYomTovIndex() == YOM_HAATZMAUT) { //atsmaut
            TfilaRow tfilaRow = new TfilaRow();
            tfilaRow.setTitle(SSApp.getInstance().getString(R.string.atsmaut_title));
            tfilaRow.setText(SSApp.getInstance().getString(R.string.tehilimBeforeAtsmaut));
            tfilaRow.setExpandState(ExpandState.COLLAPSED);
            rows.add(tfilaRow);
            menu.put(rows.size(), tfilaRow.getTitle());
        }

        // Same pattern for Yom Yerushalayim. Both conditions compare the same getYomTovIndex()
        // value, so at most one of these two opening rows is added.
        if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID && calendar.getYomTovIndex() == YOM_YERUSHALAYIM) { //jerusalem
            TfilaRow tfilaRow = new TfilaRow();
            tfilaRow.setTitle(SSApp.getInstance().getString(R.string.yerushalyim_title));
            tfilaRow.setText(SSApp.getInstance().getString(R.string.yerushalyimMizmorim));
            tfilaRow.setExpandState(ExpandState.COLLAPSED);
            rows.add(tfilaRow);
            menu.put(rows.size(), tfilaRow.getTitle());
        }

        // EDOT-only opening section, added in a fixed order: the Rosh Chodesh psalm, the Tisha
        // BeAv pair, the leshem row, then a hidden row titled by a fixed key.
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            // The Rosh Chodesh row needs both a congregation and isRoshChodesh(); it starts
            // collapsed.
            if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID && calendar.isRoshChodesh()) { //barechi
                TfilaRow tfilaRow = new TfilaRow();
                tfilaRow.setTitle(SSApp.getInstance().getString(R.string.barechi_title));
                tfilaRow.setText(SSApp.getInstance().getString(R.string.barechiNafshi));
                tfilaRow.setExpandState(ExpandState.COLLAPSED);
                rows.add(tfilaRow);
                menu.put(rows.size(), tfilaRow.getTitle());
            }
            // On Tisha BeAv two rows are added, but only the first gets a menu entry; the second
            // is reached only by scrolling on from the first.
            if (calendar.getYomTovIndex() == TISHA_BEAV) {
                TfilaRow tfilaRow = new TfilaRow();
                tfilaRow.setTitle(SSApp.getInstance().getString(R.string.al_nahharot_title));
                tfilaRow.setText(SSApp.getInstance().getString(R.string.alNahharot));
                tfilaRow.setExpandState(ExpandState.NONE);
                rows.add(tfilaRow);
                menu.put(rows.size(), tfilaRow.getTitle());

                tfilaRow = new TfilaRow();
                tfilaRow.setTitle(SSApp.getInstance().getString(R.string.haazinu_title));
                tfilaRow.setText(SSApp.getInstance().getString(R.string.haazinu));
                tfilaRow.setExpandState(ExpandState.NONE);
                rows.add(tfilaRow);
            }
            // Added on every EDOT day, with a menu entry pointing at it.
            TfilaRow tfilaRow = new TfilaRow();
            tfilaRow.setTitle(SSApp.getInstance().getString(R.string.leshemTitle));
            tfilaRow.setText(SSApp.getInstance().getString(R.string.yichudArvit));
            tfilaRow.setExpandState(ExpandState.NONE);
            rows.add(tfilaRow);
            menu.put(rows.size(), tfilaRow.getTitle());

            // Hidden row: its title is a fixed identifier string rather than a translated
            // resource, setVisible(false) keeps it out of view, and it gets no menu entry.
            tfilaRow = new TfilaRow();
            tfilaRow.setTitle("beforeKadishArvit");
            tfilaRow.setText(SSApp.getInstance().getString(R.string.beforKadishArvit));
            tfilaRow.setExpandState(ExpandState.NONE);
            tfilaRow.setVisible(false);
            rows.add(tfilaRow);

        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD || SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
            // SFARAD and CHABAD share one hidden row whose text depends on which of the two is
            // active; ASHKENAZ gets no row at this point.
            TfilaRow tfilaRow = new TfilaRow();
            tfilaRow.setTitle("shirBeforeArvit");
            tfilaRow.setVisible(false);
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
                tfilaRow.setText(SSApp.getInstance().getString(R.string.shirArvitSefarad));
            } else {
                tfilaRow.setText(SSApp.getInstance().getString(R.string.shirArvitChabad));
            }
            tfilaRow.setExpandState(ExpandState.NONE);
            rows.add(tfilaRow);
        }

        // Half kaddish for every nusach except ASHKENAZ, and only with a congregation. For EDOT it
        // follows the hidden beforeKadishArvit row; for SFARAD and CHABAD it follows the hidden
        // shir row.
        if (SSApp.getInstance().getNusach() != SSApp.Nusach.ASHKENAZ) {
            if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {
                // KadishGenerator receives the kaddish type, an expand state, and the shared rows
                // and menu; the return value of its generate() is not used here.
                new KadishGenerator(SSApp.KadishType.HATZI, ExpandState.NONE, rows, menu).generate();
            }

        }

        // Hidden row after that kaddish for every nusach except CHABAD. This includes ASHKENAZ,
        // which had no kaddish just before it.
        if (SSApp.getInstance().getNusach() != SSApp.Nusach.CHABAD) {
            TfilaRow tfilaRow = new TfilaRow();
            tfilaRow.setTitle("afterKadishArvit");
            tfilaRow.setVisible(false);
            tfilaRow.setText(SSApp.getInstance().getString(R.string.afterKadishArvit));
            tfilaRow.setExpandState(ExpandState.NONE);
            rows.add(tfilaRow);
        }

        // Barechu row for congregational prayer. The resource is a format string filled with the
        // cantor label and then the congregation label, so it must hold two string placeholders in
        // that order.
        if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {

            TfilaRow tfilaRow = new TfilaRow();
            tfilaRow.setTitle(SSApp.getInstance().getString(R.string.barechuTitle));
            tfilaRow.setText(String.format(SSApp.getInstance().getString(R.string.barechu), SSApp.getInstance().getString(R.string.chazanSays), SSApp.getInstance().getString(R.string.kahalSays)));
            tfilaRow.setExpandState(ExpandState.NONE);
            rows.add(tfilaRow);
        }

        // First blessing before the Shema. The title is shared, and the text is picked by an
        // if-chain over the four nusach values.
        TfilaRow r1 = new TfilaRow();
        r1.setTitle(SSApp.getInstance().getString(R.string.b1Arvit_title));
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
            r1.setText(SSApp.getInstance().getString(R.string.b1ArvitAshkenaz));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
            r1.setText(SSApp.getInstance().getString(R.string.b1ArvitChabad));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
            r1.setText(SSApp.getInstance().getString(R.string.b1ArvitSefarad));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            r1.setText(SSApp.getInstance().getString(R.string.b1Arvit));
        }
        r1.setExpandState(ExpandState.NONE);
        rows.add(r1);

        // Second blessing, using the same per-nusach selection as the first.
        r1 = new TfilaRow();
        r1.setTitle(SSApp.getInstance().getString(R.string.b2Arvit_title));
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
            r1.setText(SSApp.getInstance().getString(R.string.b2ArvitAshkenaz));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
            r1.setText(SSApp.getInstance().getString(R.string.b2ArvitChabad));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
            r1.setText(SSApp.getInstance().getString(R.string.b2ArvitSefarad));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            r1.setText(SSApp.getInstance().getString(R.string.b2Arvit));
        }
        r1.setExpandState(ExpandState.NONE);
        rows.add(r1);

        // Time row shown only when the isZman setting is on. The Calendar declared here shadows
        // the calendar field, so the field is untouched.
        if (SSApp.getInstance().isZman()) {
            // The app's day in the place's zone, as the Zmanim screen gives zmanimCalendar.
            Calendar calendar = UiUtils.toAppZone(SSApp.getInstance().getDate()).toGregorianCalendar();
            // zmanimCalendar is a field, so setting its calendar here changes the date it computes
            // for, and that setting stays in place after generate() returns.
            zmanimCalendar.setCalendar(calendar);

            // The row's text is only the formatted time wrapped in a font tag and followed by a
            // line break, so it holds markup rather than plain text.
            TfilaRow line = new TfilaRow();
            line.setTitle(SSApp.getInstance().getString(R.string.tzetZmanTitle));

            DateTime tzetHocavim = null;

            // Each opinion reads a different getter from zmanimCalendar; the result is wrapped in a
            // Joda DateTime and then moved into the app's time zone before comparison and
            // formatting.
            switch (SSApp.getInstance().getTzetOpinion()) {
                case HARAV_OVADIA:
                    tzetHocavim = new DateTime(zmanimCalendar.getTzaisGeonim3Point7Degrees());
                    break;
                case GRA:
                    tzetHocavim = new DateTime(zmanimCalendar.getTzaisGeonim4Point61Degrees());
                    break;
                case BAAL_HATANIA:
                    tzetHocavim = new DateTime(zmanimCalendar.getTzaisBaalHatanya());
                    break;
                case CHAZON_ISH:
                    tzetHocavim = new DateTime(zmanimCalendar.getTzaisGeonim5Point95Degrees());
                    break;
                case RABENU_TAM:
                    tzetHocavim = new DateTime(zmanimCalendar.getTzais72());
                    break;
            }

            // Converting once after the switch puts every opinion on one path for the comparison
            // and formatting below.
            tzetHocavim = UiUtils.toAppZone(tzetHocavim);

            String time;
            // isBeforeNow() compares with the current moment, not with the app's chosen date. The
            // two font colors mark a time that has already passed versus one still ahead, and the
            // hour format follows is24Hours().
            if (tzetHocavim.isBeforeNow()) {
                time = "<font color=\"#009688\" face=\"arial\">" + UiUtils.formatTime(tzetHocavim, SSApp.getInstance().is24Hours()) + "</font><br>";
            } else {
                time = "<font color=\"#FF5722\" face=\"arial\">" + UiUtils.formatTime(tzetHocavim, SSApp.getInstance().is24Hours()) + "</font><br>";
            }

            line.setText(time);
            line.setExpandState(ExpandState.NONE);
            rows.add(line);
        }

        // Hidden elMelech row, added only for ASHKENAZ or SFARAD when praying as YAHID, just
        // before the Shema.
        if (!SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT) && !SSApp.getInstance().getNusach().equals(SSApp.Nusach.CHABAD) && SSApp.getInstance().getTfilaMode().equals(SSApp.TfilaMode.YAHID)) {
            TfilaRow tfilaRow = new TfilaRow();
            tfilaRow.setTitle("elMelech");
            tfilaRow.setVisible(false);
            tfilaRow.setText(SSApp.getInstance().getString(R.string.elMelech));
            tfilaRow.setExpandState(ExpandState.NONE);
            rows.add(tfilaRow);
        }

        // The Shema row is present in every case and gets a menu entry.
        TfilaRow shmaRow = new TfilaRow();
        shmaRow.setTitle(SSApp.getInstance().getString(R.string.shmaTitle));

        // The shma resource takes four string arguments: the whisper label, then klum passed three
        // times.
        String shma = String.format(SSApp.getInstance().getString(R.string.shma), SSApp.getInstance().getString(R.string.whisper), SSApp.getInstance().getString(R.string.klum), SSApp.getInstance().getString(R.string.klum), SSApp.getInstance().getString(R.string.klum));
        // The closing words, formatted with the shazRepeat label, are appended for EDOT in every
        // mode and for the other nusachim only with a congregation. ASHKENAZ, SFARAD or CHABAD
        // praying as YAHID get the Shema with nothing appended.
        if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT) || !SSApp.getInstance().getTfilaMode().equals(SSApp.TfilaMode.YAHID)) {
            boolean ariYahid = SSApp.getInstance().getNusach().equals(SSApp.Nusach.CHABAD) && SSApp.getInstance().getTfilaMode().equals(SSApp.TfilaMode.YAHID);
            shma += ariYahid ? resources.getString(R.string.hashemEmetAri) : SSApp.getInstance().getString(R.string.hashemEmet, SSApp.getInstance().getString(R.string.shazRepeat));
        }
        shmaRow.setText(shma);
        shmaRow.setExpandState(ExpandState.NONE);
        rows.add(shmaRow);
        menu.put(rows.size(), shmaRow.getTitle());

        // The third and fourth blessings after the Shema follow the same per-nusach pattern as the
        // first two.
        r1 = new TfilaRow();
        r1.setTitle(SSApp.getInstance().getString(R.string.b3Arvit_title));
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
            r1.setText(SSApp.getInstance().getString(R.string.b3ArvitAshkenaz));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
            r1.setText(SSApp.getInstance().getString(R.string.b3ArvitChabad));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
            r1.setText(SSApp.getInstance().getString(R.string.b3ArvitSefarad));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            r1.setText(SSApp.getInstance().getString(R.string.b3Arvit));
        }
        r1.setExpandState(ExpandState.NONE);
        rows.add(r1);

        r1 = new TfilaRow();
        r1.setTitle(SSApp.getInstance().getString(R.string.b4Arvit_title));
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
            r1.setText(SSApp.getInstance().getString(R.string.b4ArvitAshkenaz));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
            r1.setText(SSApp.getInstance().getString(R.string.b4ArvitChabad));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
            r1.setText(SSApp.getInstance().getString(R.string.b4ArvitSefarad));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            r1.setText(SSApp.getInstance().getString(R.string.b4Arvit));
        }
        r1.setExpandState(ExpandState.NONE);
        rows.add(r1);

        // Extra blessing row for ASHKENAZ and SFARAD. When the active location is in Israel it
        // starts collapsed; elsewhere it uses ExpandState.NONE like the rows around it.
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ || SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
            TfilaRow tfilaRow = new TfilaRow();
            tfilaRow.setTitle(SSApp.getInstance().getString(R.string.baruchArvit_title));
            tfilaRow.setText(SSApp.getInstance().getString(R.string.barushHashm));
            if (SSApp.getInstance().getActiveLocation().isInIsrael()) {
                tfilaRow.setExpandState(ExpandState.COLLAPSED);
            } else {
                tfilaRow.setExpandState(ExpandState.NONE);
            }
            rows.add(tfilaRow);
        }

        // Half kaddish before the section built next, for every nusach when praying with a
        // congregation.
        if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {
            new KadishGenerator(SSApp.KadishType.HATZI, ExpandState.NONE, rows, menu).generate();
        }

        // TfilaRowBuilder gets the ARVIT type, the shared rows and menu, and the calendar and
        // zmanim fields. Every row added below comes after this call.
        new TfilaRowBuilder(SSApp.PrayerType.ARVIT, rows, menu, calendar, zmanim).generate();

        // EDOT only, directly after the builder's section.
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            TfilaRow tfilaRow = new TfilaRow();
            tfilaRow.setTitle(SSApp.getInstance().getString(R.string.yeshemTitle));
            tfilaRow.setText(SSApp.getInstance().getString(R.string.yeshem));
            tfilaRow.setExpandState(ExpandState.NONE);
            rows.add(tfilaRow);
        }

        // When zmanim.isWeekWithoutRestriction() holds, a half kaddish precedes the extra section
        // and the titkabal kaddish follows it; otherwise only the titkabal kaddish is added. Both
        // paths skip kaddish when praying as YAHID.
        if (zmanim.isWeekWithoutRestriction()) {
            if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {
                new KadishGenerator(SSApp.KadishType.HATZI, ExpandState.NONE, rows, menu).generate();
            }
            // The title is shared. On Tisha BeAv or Purim, day-specific texts take precedence over
            // the per-nusach choice.
            TfilaRow tfilaRow = new TfilaRow();
            tfilaRow.setTitle(SSApp.getInstance().getString(R.string.moztash_title));
            // On Tisha BeAv or Purim only two texts exist: one for EDOT and one shared by all
            // other nusachim.
            if (calendar.getYomTovIndex() == TISHA_BEAV || calendar.isPurim()) {
                if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                    tfilaRow.setText(SSApp.getInstance().getString(R.string.mozashTishaBov));
                } else {
                    tfilaRow.setText(SSApp.getInstance().getString(R.string.mozashAshkenazTishaBov));
                }
            } else {
                if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
                    tfilaRow.setText(SSApp.getInstance().getString(R.string.mozashAshkenaz));
                } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
                    tfilaRow.setText(SSApp.getInstance().getString(R.string.mozashChabad));
                } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
                    tfilaRow.setText(SSApp.getInstance().getString(R.string.mozashSefarad));
                } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                    tfilaRow.setText(SSApp.getInstance().getString(R.string.mozash));
                }
            }
            tfilaRow.setExpandState(ExpandState.NONE);
            rows.add(tfilaRow);
            // This menu entry is added whether or not the kaddish rows around it are.
            menu.put(rows.size(), tfilaRow.getTitle());
            if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {
                new KadishGenerator(SSApp.KadishType.TITKABAL, ExpandState.NONE, rows, menu).generate();
            }
        } else {
            if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {
                new KadishGenerator(SSApp.KadishType.TITKABAL, ExpandState.NONE, rows, menu).generate();
            }
        }

        // Purim Megillah block. The menu key goes on the blessing row before the reading but
        // carries the Ester title, so that label points at the blessing's position. For example,
        // with 30 rows before it, the blessing is row 31 and key 31 maps to the Ester title. The
        // reading row itself gets no entry.
        if (calendar.isPurim()) {
            TfilaRow tfilaRow = new TfilaRow();
            tfilaRow.setTitle(SSApp.getInstance().getString(R.string.blessBeforeEster_title));
            tfilaRow.setText(SSApp.getInstance().getString(R.string.blessBeforeEster));
            tfilaRow.setExpandState(ExpandState.NONE);
            rows.add(tfilaRow);
            menu.put(rows.size(), SSApp.getInstance().getString(R.string.ester_title));

            tfilaRow = new TfilaRow();
            tfilaRow.setTitle(SSApp.getInstance().getString(R.string.ester_title));
            // The reading is one row made of the three resources concatenated in order.
            tfilaRow.setText(SSApp.getInstance().getString(R.string.ester1) + SSApp.getInstance().getString(R.string.ester2) + SSApp.getInstance().getString(R.string.ester3));
            tfilaRow.setExpandState(ExpandState.NONE);
            rows.add(tfilaRow);

            tfilaRow = new TfilaRow();
            tfilaRow.setTitle(SSApp.getInstance().getString(R.string.blessAfterEster_title));
            // EDOT gets its own closing blessing; every other nusach uses the Sefarad text.
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                tfilaRow.setText(SSApp.getInstance().getString(R.string.blessAfterEster));
            } else {
                tfilaRow.setText(SSApp.getInstance().getString(R.string.blessAfterEsterSefarad));
            }
            tfilaRow.setExpandState(ExpandState.NONE);
            rows.add(tfilaRow);
            menu.put(rows.size(), tfilaRow.getTitle());

            // Hidden asherHeni row for every nusach except EDOT.
            if (SSApp.getInstance().getNusach() != SSApp.Nusach.EDOT) {
                tfilaRow = new TfilaRow();
                tfilaRow.setTitle("asherHeni");
                tfilaRow.setVisible(false);
                tfilaRow.setText(SSApp.getInstance().getString(R.string.asherHeni));
                tfilaRow.setExpandState(ExpandState.NONE);
                rows.add(tfilaRow);
            }

            // Hidden row for every nusach, with one text for EDOT and another for the rest.
            tfilaRow = new TfilaRow();
            tfilaRow.setTitle("arurHaman");
            tfilaRow.setVisible(false);
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                tfilaRow.setText(SSApp.getInstance().getString(R.string.arur));
            } else {
                tfilaRow.setText(SSApp.getInstance().getString(R.string.shoshana));
            }
            tfilaRow.setExpandState(ExpandState.NONE);
            rows.add(tfilaRow);

            // Each of these resources is a format string with one placeholder for the whisper
            // label. The same four-way choice is repeated in the Tisha BeAv block below, so a
            // change to one should be matched in the other.
            tfilaRow = new TfilaRow();
            tfilaRow.setTitle(SSApp.getInstance().getString(R.string.uvaTitle));
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                tfilaRow.setText(String.format(SSApp.getInstance().getString(R.string.ataKadosh), SSApp.getInstance().getString(R.string.whisper)));
            } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
                tfilaRow.setText(String.format(SSApp.getInstance().getString(R.string.ataKadoshSefarad), SSApp.getInstance().getString(R.string.whisper)));
            } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
                tfilaRow.setText(String.format(SSApp.getInstance().getString(R.string.ataKadoshAshkenaz), SSApp.getInstance().getString(R.string.whisper)));
            } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
                tfilaRow.setText(String.format(SSApp.getInstance().getString(R.string.uvaLezionChabad), SSApp.getInstance().getString(R.string.whisper)));
            }
            tfilaRow.setExpandState(ExpandState.NONE);
            rows.add(tfilaRow);

            // The titkabal kaddish closes the Purim block only with a congregation and only for
            // nusachim other than EDOT; EDOT has no kaddish here.
            if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID && SSApp.getInstance().getNusach() != SSApp.Nusach.EDOT) {
                new KadishGenerator(SSApp.KadishType.TITKABAL, ExpandState.NONE, rows, menu).generate();
            }
        }

        // Tisha BeAv night readings, in this order: an EDOT-only opening row, Eicha with a menu
        // entry, kinot, an EDOT-only year row, Uva, and then either the EDOT kaddish and
        // consolation rows or, for the others, a congregational titkabal kaddish.
        if (calendar.getYomTovIndex() == TISHA_BEAV) {
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                TfilaRow tfilaRow = new TfilaRow();
                tfilaRow.setTitle(SSApp.getInstance().getString(R.string.lemiEvke_title));
                tfilaRow.setText(SSApp.getInstance().getString(R.string.lemiEvke));
                tfilaRow.setExpandState(ExpandState.NONE);
                rows.add(tfilaRow);
            }

            TfilaRow tfilaRow = new TfilaRow();
            tfilaRow.setTitle(SSApp.getInstance().getString(R.string.eicha_title));
            tfilaRow.setText(SSApp.getInstance().getString(R.string.eicha));
            tfilaRow.setExpandState(ExpandState.NONE);
            rows.add(tfilaRow);
            menu.put(rows.size(), tfilaRow.getTitle());

            tfilaRow = new TfilaRow();
            tfilaRow.setTitle(SSApp.getInstance().getString(R.string.kinot_title));

            // There are three kinot texts: one for EDOT, one for ASHKENAZ, and one Sefarad text
            // shared by SFARAD and CHABAD.
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                tfilaRow.setText(SSApp.getInstance().getString(R.string.kinot));
            } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
                // The kinaMotash text is inserted only when getZmanim().isAfterShabbatOrFast() holds;
                // otherwise the format slot receives an empty string, so the resource must still
                // contain exactly one placeholder.
                tfilaRow.setText(String.format(SSApp.getInstance().getString(R.string.kinotAshkenaz), !getZmanim().isAfterShabbatOrFast() ? "" : SSApp.getInstance().getString(R.string.kinaMotash)));
            } else {
                // Same conditional insertion as the Ashkenaz branch, using the Sefarad resource,
                // which likewise needs one string placeholder.
                tfilaRow.setText(String.format(SSApp.getInstance().getString(R.string.kinotSefarad), !getZmanim().isAfterShabbatOrFast() ? "" : SSApp.getInstance().getString(R.string.kinaMotash)));
            }

            tfilaRow.setExpandState(ExpandState.NONE);
            rows.add(tfilaRow);

            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                // Subtracts 5773 and adds 1945, a net shift of -3828 from calendar.getJewishYear();
                // for example 5785 gives year = 1957. The result fills the integer placeholder
                // of the shanim resource.
                int year = calendar.getJewishYear() - 5773 + 1945;
                tfilaRow = new TfilaRow();
                tfilaRow.setTitle(SSApp.getInstance().getString(R.string.shanim_title));
                tfilaRow.setText(String.format(SSApp.getInstance().getString(R.string.shanim), year));
                tfilaRow.setExpandState(ExpandState.NONE);
                rows.add(tfilaRow);
            }

            tfilaRow = new TfilaRow();
            tfilaRow.setTitle(SSApp.getInstance().getString(R.string.uvaTitle));
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                tfilaRow.setText(String.format(SSApp.getInstance().getString(R.string.ataKadosh), SSApp.getInstance().getString(R.string.whisper)));
            } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
                tfilaRow.setText(String.format(SSApp.getInstance().getString(R.string.ataKadoshSefarad), SSApp.getInstance().getString(R.string.whisper)));
            } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
                tfilaRow.setText(String.format(SSApp.getInstance().getString(R.string.ataKadoshAshkenaz), SSApp.getInstance().getString(R.string.whisper)));
            } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
                tfilaRow.setText(String.format(SSApp.getInstance().getString(R.string.uvaLezionChabad), SSApp.getInstance().getString(R.string.whisper)));
            }
            tfilaRow.setExpandState(ExpandState.NONE);
            rows.add(tfilaRow);

            // EDOT uses a fixed kaddish text row instead of KadishGenerator, added whatever the
            // tfila mode, followed by a collapsed consolation row.
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                tfilaRow = new TfilaRow();
                tfilaRow.setTitle(SSApp.getInstance().getString(R.string.kadishTitle));
                tfilaRow.setText(SSApp.getInstance().getString(R.string.kadishTishBov));
                tfilaRow.setExpandState(ExpandState.NONE);
                rows.add(tfilaRow);

                tfilaRow = new TfilaRow();
                tfilaRow.setTitle(SSApp.getInstance().getString(R.string.nechama_title));
                tfilaRow.setText(SSApp.getInstance().getString(R.string.nechamaErev));
                tfilaRow.setExpandState(ExpandState.COLLAPSED);
                rows.add(tfilaRow);
            } else {
                // Other nusachim close the readings with the shared titkabal kaddish, with a
                // congregation only.
                if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {
                    new KadishGenerator(SSApp.KadishType.TITKABAL, ExpandState.NONE, rows, menu).generate();
                }
            }
        }

        // Closing row for Yom Yerushalayim, with a congregation only. It pairs with the opening
        // row added at the start under the same condition.
        if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID && calendar.getYomTovIndex() == YOM_YERUSHALAYIM) {
            TfilaRow tfilaRow = new TfilaRow();
            tfilaRow.setTitle(SSApp.getInstance().getString(R.string.yerushalyim_title));
            tfilaRow.setText(SSApp.getInstance().getString(R.string.afterKadishYerushalyim));
            tfilaRow.setExpandState(ExpandState.NONE);
            rows.add(tfilaRow);
        }

        // Congregational Yom HaAtzmaut Hallel: an opening blessing that starts collapsed and is
        // the only row here with a menu entry, six section rows, a closing blessing, then a
        // closing row that pairs with the opening psalms row.
        if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID && calendar.getYomTovIndex() == YOM_HAATZMAUT) {
            TfilaRow tfilaRow = new TfilaRow();
            tfilaRow.setTitle(SSApp.getInstance().getString(R.string.halelStartBlessTitle));
            // EDOT has its own text; the other three nusachim use the Sefarad text.
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                tfilaRow.setText(SSApp.getInstance().getString(R.string.halelStartBless));
            } else {
                tfilaRow.setText(SSApp.getInstance().getString(R.string.halelStartBlessSefarad));
            }
            tfilaRow.setExpandState(ExpandState.COLLAPSED);
            rows.add(tfilaRow);
            menu.put(rows.size(), tfilaRow.getTitle());

            tfilaRow = new TfilaRow();
            tfilaRow.setTitle(SSApp.getInstance().getString(R.string.halelS1Title));
            tfilaRow.setText(SSApp.getInstance().getString(R.string.halelS1));
            tfilaRow.setExpandState(ExpandState.NONE);
            rows.add(tfilaRow);

            tfilaRow = new TfilaRow();
            tfilaRow.setTitle(SSApp.getInstance().getString(R.string.halelS2Title));
            tfilaRow.setText(SSApp.getInstance().getString(R.string.halelS2));
            tfilaRow.setExpandState(ExpandState.NONE);
            rows.add(tfilaRow);

            tfilaRow = new TfilaRow();
            tfilaRow.setTitle(SSApp.getInstance().getString(R.string.halelS3Title));
            tfilaRow.setText(SSApp.getInstance().getString(R.string.halelS3));
            tfilaRow.setExpandState(ExpandState.NONE);
            rows.add(tfilaRow);

            // From here the title numbers and text numbers diverge: this row joins texts 4 and 5,
            // the next joins texts 6 to 8, and the last section row holds text 9.
            tfilaRow = new TfilaRow();
            tfilaRow.setTitle(SSApp.getInstance().getString(R.string.halelS4Title));
            tfilaRow.setText(SSApp.getInstance().getString(R.string.halelS4) + SSApp.getInstance().getString(R.string.halelS5));
            tfilaRow.setExpandState(ExpandState.NONE);
            rows.add(tfilaRow);

            tfilaRow = new TfilaRow();
            tfilaRow.setTitle(SSApp.getInstance().getString(R.string.halelS5Title));
            tfilaRow.setText(SSApp.getInstance().getString(R.string.halelS6) + SSApp.getInstance().getString(R.string.halelS7) + SSApp.getInstance().getString(R.string.halelS8));
            tfilaRow.setExpandState(ExpandState.NONE);
            rows.add(tfilaRow);

            tfilaRow = new TfilaRow();
            tfilaRow.setTitle(SSApp.getInstance().getString(R.string.halelS6Title));
            tfilaRow.setText(SSApp.getInstance().getString(R.string.halelS9));
            tfilaRow.setExpandState(ExpandState.NONE);
            rows.add(tfilaRow);

            tfilaRow = new TfilaRow();
            tfilaRow.setTitle(SSApp.getInstance().getString(R.string.halelEndBlessingTitle));
            // The final else serves any nusach other than the three tested, which includes CHABAD.
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
                tfilaRow.setText(SSApp.getInstance().getString(R.string.halelEndBless));
            } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
                tfilaRow.setText(SSApp.getInstance().getString(R.string.halelEndBlessAshkenaz));
            } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
                tfilaRow.setText(SSApp.getInstance().getString(R.string.halelEndBlessSefarad));
            } else {
                tfilaRow.setText(SSApp.getInstance().getString(R.string.halelEndBlessChabad));
            }
            tfilaRow.setExpandState(ExpandState.NONE);
            rows.add(tfilaRow);

            tfilaRow = new TfilaRow();
            tfilaRow.setTitle(SSApp.getInstance().getString(R.string.atsmaut_title));
            tfilaRow.setText(SSApp.getInstance().getString(R.string.afterKadishAtsmaut));
            tfilaRow.setExpandState(ExpandState.NONE);
            rows.add(tfilaRow);
        }

        // Omer counting for ASHKENAZ and CHABAD goes here, before Aleinu; the matching block at
        // the end handles every other nusach. The two conditions exclude each other, so Omer is
        // added at most once.
        if (calendar.isOmer() && (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ || SSApp.getInstance().getNusach().equals(SSApp.Nusach.CHABAD))) {
            OmerGenerator generator = new OmerGenerator(calendar);
            // The key is computed before addAll, so rows.size() + 1 is the 1-based position of the
            // first Omer row: with 50 rows already added, the Omer title maps to 51.
            menu.put(rows.size() + 1, SSApp.getInstance().getString(R.string.omer_title));
            rows.addAll(generator.generate());
        }

        // EDOT and SFARAD section: the psalm row (collapsed for SFARAD) with a menu entry, then,
        // with a congregation, the YEHE kaddish and a second Barechu. A lone EDOT worshipper gets
        // a builder-made row instead.
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT || SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
            TfilaRow tfilaRow = new TfilaRow();
            tfilaRow.setTitle(SSApp.getInstance().getString(R.string.shirLama_title));
            tfilaRow.setText(SSApp.getInstance().getString(R.string.shirLama));
            if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
                tfilaRow.setExpandState(ExpandState.COLLAPSED);
            } else {
                tfilaRow.setExpandState(ExpandState.NONE);
            }
            rows.add(tfilaRow);
            menu.put(rows.size(), tfilaRow.getTitle());

            if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {
                new KadishGenerator(SSApp.KadishType.YEHE, ExpandState.NONE, rows, menu).generate();

                // The second Barechu uses the same two-label format string as the first.
                tfilaRow = new TfilaRow();
                tfilaRow.setTitle(SSApp.getInstance().getString(R.string.barechuTitle));
                tfilaRow.setText(String.format(SSApp.getInstance().getString(R.string.barechu), SSApp.getInstance().getString(R.string.chazanSays), SSApp.getInstance().getString(R.string.kahalSays)));
                tfilaRow.setExpandState(ExpandState.NONE);
                rows.add(tfilaRow);
            } else if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT)) {
                // This row is built through TfilaRow.builder() with resource ids passed directly
                // and visibility set explicitly. No expand state is set here, so it keeps the
                // builder's default.
                tfilaRow = TfilaRow.builder()
                        .setTitle(R.string.barechuTitle)
                        .setVisible(true)
                        .setText(R.string.baraytaYahid)
                        .build();
                rows.add(tfilaRow);
            }
        }

        // Aleinu is present for every nusach and gets a menu entry.
        TfilaRow tfilaRow = new TfilaRow();
        tfilaRow.setTitle(SSApp.getInstance().getString(R.string.aleinuTitle));
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            tfilaRow.setText(SSApp.getInstance().getString(R.string.aleinu));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
            tfilaRow.setText(SSApp.getInstance().getString(R.string.aleinuSefarad));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
            tfilaRow.setText(SSApp.getInstance().getString(R.string.aleinuAshkenaz));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
            tfilaRow.setText(SSApp.getInstance().getString(R.string.aleinuChabad));
        }
        tfilaRow.setExpandState(ExpandState.NONE);
        rows.add(tfilaRow);
        menu.put(rows.size(), tfilaRow.getTitle());

        // Hidden row after Aleinu for CHABAD and ASHKENAZ; unlike the other hidden rows, its title
        // comes from a string resource.
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD || SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
            tfilaRow = new TfilaRow();
            tfilaRow.setTitle(SSApp.getInstance().getString(R.string.afterAleinuChabadTitle));
            tfilaRow.setVisible(false);
            tfilaRow.setText(SSApp.getInstance().getString(R.string.afterAleinuChabad));
            tfilaRow.setExpandState(ExpandState.NONE);
            rows.add(tfilaRow);
        }

        // Reached only for nusachim other than EDOT and SFARAD, which got their YEHE kaddish
        // earlier, after the psalm row; here the kaddish follows Aleinu instead.
        if (SSApp.getInstance().getNusach() != SSApp.Nusach.EDOT && SSApp.getInstance().getNusach() != SSApp.Nusach.SFARAD) {

            if (SSApp.getInstance().getTfilaMode() != SSApp.TfilaMode.YAHID) {
                new KadishGenerator(SSApp.KadishType.YEHE, ExpandState.NONE, rows, menu).generate();
                if (SSApp.getInstance().getNusach().equals(SSApp.Nusach.SFARAD)) {
                    tfilaRow = new TfilaRow();
                    tfilaRow.setTitle(SSApp.getInstance().getString(R.string.barechuTitle));
                    tfilaRow.setText(String.format(SSApp.getInstance().getString(R.string.barechu), SSApp.getInstance().getString(R.string.chazanSays), SSApp.getInstance().getString(R.string.kahalSays)));
                    tfilaRow.setExpandState(ExpandState.NONE);
                    rows.add(tfilaRow);
                }
            }
        }

        // This psalm row depends on the civil date's isTfilaLedavid() rather than on the Hebrew
        // calendar field, and it is skipped for CHABAD.
        if (SSApp.getInstance().getCivilDate().isTfilaLedavid() && !SSApp.getInstance().getNusach().equals(SSApp.Nusach.CHABAD)) {
            tfilaRow = new TfilaRow();
            tfilaRow.setTitle(SSApp.getInstance().getString(R.string.ledavidTitle));
            tfilaRow.setText(SSApp.getInstance().getString(R.string.ledavid));
            tfilaRow.setExpandState(ExpandState.NONE);
            rows.add(tfilaRow);
            menu.put(rows.size(), tfilaRow.getTitle());
        }

        // avel and noTahanun are fields set elsewhere; noTahanun chooses between the two
        // mourner texts.
        if (avel && (SSApp.getInstance().getNusach().equals(SSApp.Nusach.ASHKENAZ) || SSApp.getInstance().getNusach().equals(SSApp.Nusach.SFARAD))) {
            tfilaRow = new TfilaRow();
            tfilaRow.setTitle(SSApp.getInstance().getString(R.string.avelTitle));
            if (noTahanun) {
                tfilaRow.setText(SSApp.getInstance().getString(R.string.avelNoTahanun));
            } else {
                tfilaRow.setText(SSApp.getInstance().getString(R.string.avel));
            }
            tfilaRow.setExpandState(ExpandState.NONE);
            rows.add(tfilaRow);
        }

        // Omer for every nusach not handled before Aleinu, so for EDOT and SFARAD it is the last
        // section; its menu key follows the same rows.size() + 1 rule.
        if (calendar.isOmer() && SSApp.getInstance().getNusach() != SSApp.Nusach.ASHKENAZ && !SSApp.getInstance().getNusach().equals(SSApp.Nusach.CHABAD)) {
            OmerGenerator generator = new OmerGenerator(calendar);
            menu.put(rows.size() + 1, SSApp.getInstance().getString(R.string.omer_title));
            rows.addAll(generator.generate());
        }

        // Returns the field itself, not a copy.
        return rows;
    }

    /**
     * Returns the same map instance that generate() clears and refills, so it reflects only the
     * most recent call; its keys are 1-based row positions.
     */
    @Override
    public LinkedHashMap<Integer, String> getMenu() {
        return menu;
    }
}
