/*
 * Builds, section by section, the rows of a prayer text for display. generate picks string
 * resources by the app's current nusach, by the day's calendar checks and by the brit, hatan and
 * avel flags set beforehand, fills the %s slot of several templates with a day-specific fragment,
 * and appends rows to the inherited rows list in a fixed order. A few sections also record a menu
 * entry in the inherited menu map, which getMenu returns. The setters must run before generate to
 * affect its result, and when the hatan flag is on the rows of a ShevaBrachotGenerator are
 * appended at the end.
 */
package com.rallevia.smartsiddur.generators;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.generators.other.ShevaBrachotGenerator;
import com.rallevia.smartsiddur.model.ExpandState;
import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.util.SSApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.CHOL_HAMOED_PESACH;
import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.CHOL_HAMOED_SUCCOS;
import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.HOSHANA_RABBA;

/**
 * Subclass of TfilaGenerator whose generate fills the inherited rows and menu from the app
 * singleton's nusach and the inherited calendar, together with three local flags.
 */
public class MazonGenerator extends TfilaGenerator {

    /**
     * Shared creator built from this class object, exposed as a public constant for code that
     * needs to produce generators of this type.
     */
    public static final GeneratorCreator<MazonGenerator> CREATOR = new GeneratorCreator<>(MazonGenerator.class);

    /**
     * Read in the Sfarad and Ashkenaz zimun and closing-fragment choices, and for the extra mila
     * rows in Edot and Chabad; it stays as last set, since nothing here resets it.
     */
    private boolean isBrit;
    /**
     * Chooses the groom zimun in every nusach, adds the Edot groom row, and appends the sheva
     * brachot rows at the end of generate.
     */
    private boolean isHatan;
    /**
     * Read only inside Edot branches: for Edot it picks the mourner zimun and ends generate right
     * after the second section; other nusachim ignore it.
     */
    private boolean isAvel;

    /**
     * Takes effect only on the next call to generate, which reads the field while choosing texts.
     */
    public void setBrit(boolean brit) {
        this.isBrit = brit;
    }

    /**
     * Like setBrit, this only stores the flag; generate reads it several times, so every
     * hatan-dependent row follows the same value.
     */
    public void setHatan(boolean hatan) {
        this.isHatan = hatan;
    }

    /**
     * The avel flag is stored in this generator's own isAvel field, which its mourner texts read,
     * not in the inherited one.
     */
    @Override
    public void setAvel(boolean avel) {
        this.isAvel = avel;
    }

    /**
     * Rebuilds rows from scratch on each call and returns the same inherited list object, so a
     * caller keeping an earlier result sees it replaced.
     */
    @Override
    public ArrayList<TfilaRow> generate() {

        // Clearing first keeps rows from a previous call from piling up, since every step below
        // only appends.
        rows.clear();
        // noTahanun is only ever turned on here, never off: a no-Tahanun civil date forces it
        // true, and a true value already set stays true across calls.
        noTahanun = SSApp.getInstance().getCivilDate().isTodayRestricted() || noTahanun;

        // First section. Edot uses one fixed text, while the other three nusachim choose between
        // two texts according to noTahanun. A nusach outside these four leaves the text unset but
        // still adds the row.
        TfilaRow psukimBeforMazonRow = new TfilaRow();
        psukimBeforMazonRow.setTitle(SSApp.getInstance().getString(R.string.psukimBeforMazon));
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            psukimBeforMazonRow.setText(SSApp.getInstance().getString(R.string.avarecha));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
            // Sfarad joins two resources: a prefix chosen by noTahanun followed by the same
            // avarecha text Edot uses. Ashkenaz below uses only the prefix, reusing the Sefarad
            // resource keys.
            if (noTahanun) {
                psukimBeforMazonRow.setText(SSApp.getInstance().getString(R.string.avarechaSefaradNoTahanun) + SSApp.getInstance().getString(R.string.avarecha));
            } else {
                psukimBeforMazonRow.setText(SSApp.getInstance().getString(R.string.averchaSefarad) + SSApp.getInstance().getString(R.string.avarecha));
            }
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
            if (noTahanun) {
                psukimBeforMazonRow.setText(SSApp.getInstance().getString(R.string.avarechaSefaradNoTahanun));
            } else {
                psukimBeforMazonRow.setText(SSApp.getInstance().getString(R.string.averchaSefarad));
            }
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
            if (noTahanun) {
                psukimBeforMazonRow.setText(SSApp.getInstance().getString(R.string.avarechaChabadNoTahanun));
            } else {
                psukimBeforMazonRow.setText(SSApp.getInstance().getString(R.string.avarechaChabad));
            }
        }
        // Collapsed sections get a menu entry. The key is rows.size() just after the add, so this
        // first row is keyed 1 and the zimun row below is keyed 2.
        psukimBeforMazonRow.setExpandState(ExpandState.COLLAPSED);
        rows.add(psukimBeforMazonRow);
        menu.put(rows.size(), psukimBeforMazonRow.getTitle());

        // Zimun text. The priority differs by nusach: Edot checks avel, then hatan, then default;
        // Sfarad and Ashkenaz check hatan, then brit; Chabad checks only hatan.
        TfilaRow zimunRow = new TfilaRow();
        zimunRow.setTitle(SSApp.getInstance().getString(R.string.zimun_title));
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            // The fragment stays empty unless the app's Jewish date has the Chol Hamoed Succos
            // index. Its value is passed as a format argument to the zimun resource, so on other
            // days an empty string fills the slot.
            String zimunSkt = "";
            if (SSApp.getInstance().getJewishDate().getYomTovIndex() == CHOL_HAMOED_SUCCOS)
                zimunSkt = SSApp.getInstance().getString(R.string.zimunSukot);

            if (isAvel) {
                // Uses the setText overload that takes a resource id instead of a resolved string,
                // unlike the other rows here.
                zimunRow.setText(R.string.zimunAvel);
            } else if (isHatan) {
                zimunRow.setText(SSApp.getInstance().getString(R.string.zimunHatan));
            } else {
                zimunRow.setText(SSApp.getInstance().getString(R.string.zimun, zimunSkt));
            }
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
            // Hatan is tested before brit, so with both flags set the brit zimun is never chosen
            // for Sfarad or Ashkenaz.
            if (isHatan) {
                zimunRow.setText(SSApp.getInstance().getString(R.string.zimunHatanSfarad));
            } else if (isBrit) {
                zimunRow.setText(SSApp.getInstance().getString(R.string.zimunBrit));
            } else {
                zimunRow.setText(SSApp.getInstance().getString(R.string.zimunSefarad));
            }
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
            if (isHatan) {
                zimunRow.setText(SSApp.getInstance().getString(R.string.zimunHatanSfarad));
            } else if (isBrit) {
                zimunRow.setText(SSApp.getInstance().getString(R.string.zimunBrit));
            } else {
                zimunRow.setText(SSApp.getInstance().getString(R.string.zimunSefarad));
            }
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
            // Chabad has no brit or avel zimun; only the hatan flag changes the text.
            if (!isHatan) {
                zimunRow.setText(SSApp.getInstance().getString(R.string.zimunChabad));
            } else {
                zimunRow.setText(SSApp.getInstance().getString(R.string.zimunChatanChabad));
            }
        }
        zimunRow.setExpandState(ExpandState.COLLAPSED);
        rows.add(zimunRow);
        menu.put(rows.size(), zimunRow.getTitle());

        // Rows from here on have ExpandState.NONE and no menu entry, so only the sections with a
        // menu entry can be jumped to.
        TfilaRow firstberakhaRow = new TfilaRow();
        firstberakhaRow.setTitle(SSApp.getInstance().getString(R.string.bHazan_title));
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            firstberakhaRow.setText(SSApp.getInstance().getString(R.string.bHazan));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
            firstberakhaRow.setText(SSApp.getInstance().getString(R.string.bHazanSefarad));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
            firstberakhaRow.setText(SSApp.getInstance().getString(R.string.bHazanAshkenaz));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
            firstberakhaRow.setText(SSApp.getInstance().getString(R.string.bHazanChabad));
        }
        firstberakhaRow.setExpandState(ExpandState.NONE);
        rows.add(firstberakhaRow);

        // The second section's text is a template with one %s slot, filled by a holiday fragment
        // for that nusach or by klum on an ordinary day.
        TfilaRow bNodeRow = new TfilaRow();
        bNodeRow.setTitle(SSApp.getInstance().getString(R.string.bNode_title));

        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            String bodeRow = SSApp.getInstance().getString(R.string.bNode);

            // Chanukah is checked before Purim, so on a day where both checks hold, the Chanukah
            // fragment wins. For example, a Purim day reaches the second branch and formats
            // bNodePurim into the template.
            if (calendar.isChanukah())
                bNodeRow.setText(String.format(bodeRow, SSApp.getInstance().getString(R.string.bNodeHanuka)));
            else if (calendar.isPurim())
                bNodeRow.setText(String.format(bodeRow, SSApp.getInstance().getString(R.string.bNodePurim)));
            else
                bNodeRow.setText(String.format(bodeRow, SSApp.getInstance().getString(R.string.klum)));

        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
            String bodeRowSefarad = SSApp.getInstance().getString(R.string.bNodeSefarad);

            if (calendar.isChanukah())
                bNodeRow.setText(String.format(bodeRowSefarad, SSApp.getInstance().getString(R.string.bNodeHanukaSefarad)));
            else if (calendar.isPurim())
                bNodeRow.setText(String.format(bodeRowSefarad, SSApp.getInstance().getString(R.string.bNodePurimSefarad)));
            else
                bNodeRow.setText(String.format(bodeRowSefarad, SSApp.getInstance().getString(R.string.klum)));

        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
            String bodeRowAshkenaz = SSApp.getInstance().getString(R.string.bNodeAshkenaz);

            if (calendar.isChanukah())
                bNodeRow.setText(String.format(bodeRowAshkenaz, SSApp.getInstance().getString(R.string.bNodeHanukaAshkenaz)));
            else if (calendar.isPurim())
                bNodeRow.setText(String.format(bodeRowAshkenaz, SSApp.getInstance().getString(R.string.bNodePurimAshkenaz)));
            else
                bNodeRow.setText(String.format(bodeRowAshkenaz, SSApp.getInstance().getString(R.string.klum)));

        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
            String bodeRowChabad = SSApp.getInstance().getString(R.string.bNodeChabad);

            if (calendar.isChanukah())
                bNodeRow.setText(String.format(bodeRowChabad, SSApp.getInstance().getString(R.string.bNodeHanukaChabad)));
            else if (calendar.isPurim())
                bNodeRow.setText(String.format(bodeRowChabad, SSApp.getInstance().getString(R.string.bNodePurimChabad)));
            else
                bNodeRow.setText(String.format(bodeRowChabad, SSApp.getInstance().getString(R.string.klum)));
        }
        bNodeRow.setExpandState(ExpandState.NONE);
        rows.add(bNodeRow);

        // An Edot mourner gets a single closing row from a resource id and an immediate return.
        // That skips the expand state, all later sections and the sheva brachot, even when isHatan
        // is set too.
        if (isAvel && SSApp.getInstance().getNusach().equals(SSApp.Nusach.EDOT)) {
            TfilaRow bRahemRow = new TfilaRow();
            bRahemRow.setTitle(SSApp.getInstance().getString(R.string.bRahem_title));
            bRahemRow.setText(R.string.mazonAvel);
            rows.add(bRahemRow);
            return rows;
        }

        // The third section follows the same template pattern. Rosh Chodesh is tested first, then
        // Chol Hamoed Pesach, then Chol Hamoed Succos or Hoshana Rabba, which share one fragment;
        // anything else gets klum.
        TfilaRow bRahamRow = new TfilaRow();
        bRahamRow.setTitle(SSApp.getInstance().getString(R.string.bRahem_title));
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            String bRahem = SSApp.getInstance().getString(R.string.bRahem);
            // Example: on Hoshana Rabba, isRoshChodesh is false and the index is not
            // CHOL_HAMOED_PESACH, so the third condition formats bRahemSukot into the Edot
            // template.
            if (calendar.isRoshChodesh())
                bRahamRow.setText(String.format(bRahem, SSApp.getInstance().getString(R.string.bRahemRoshHodesh)));
            else if (calendar.getYomTovIndex() == CHOL_HAMOED_PESACH)
                bRahamRow.setText(String.format(bRahem, SSApp.getInstance().getString(R.string.bRahmenPassover)));
            else if (calendar.getYomTovIndex() == CHOL_HAMOED_SUCCOS || calendar.getYomTovIndex() == HOSHANA_RABBA) {
                bRahamRow.setText(String.format(bRahem, SSApp.getInstance().getString(R.string.bRahemSukot)));
            } else
                bRahamRow.setText(String.format(bRahem, SSApp.getInstance().getString(R.string.klum)));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
            String bRahemSefarad = SSApp.getInstance().getString(R.string.bRahemSefarad);
            if (calendar.isRoshChodesh())
                bRahamRow.setText(String.format(bRahemSefarad, SSApp.getInstance().getString(R.string.bRahemRoshHodeshSefarad)));
            else if (calendar.getYomTovIndex() == CHOL_HAMOED_PESACH)
                bRahamRow.setText(String.format(bRahemSefarad, SSApp.getInstance().getString(R.string.bRahmenPassoverSefarad)));
            else if (calendar.getYomTovIndex() == CHOL_HAMOED_SUCCOS || calendar.getYomTovIndex() == HOSHANA_RABBA) {
                bRahamRow.setText(String.format(bRahemSefarad, SSApp.getInstance().getString(R.string.bRahemSukotSefarad)));
            } else
                bRahamRow.setText(String.format(bRahemSefarad, SSApp.getInstance().getString(R.string.klum)));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
            String bRahemAshkenaz = SSApp.getInstance().getString(R.string.bRahemAshkenaz);
            if (calendar.isRoshChodesh())
                bRahamRow.setText(String.format(bRahemAshkenaz, SSApp.getInstance().getString(R.string.bRahemRoshHodeshAshkenaz)));
            else if (calendar.getYomTovIndex() == CHOL_HAMOED_PESACH)
                bRahamRow.setText(String.format(bRahemAshkenaz, SSApp.getInstance().getString(R.string.bRahmenPassoverAshkenaz)));
            else if (calendar.getYomTovIndex() == CHOL_HAMOED_SUCCOS || calendar.getYomTovIndex() == HOSHANA_RABBA) {
                bRahamRow.setText(String.format(bRahemAshkenaz, SSApp.getInstance().getString(R.string.bRahemSukotAshkenaz)));
            } else
                bRahamRow.setText(String.format(bRahemAshkenaz, SSApp.getInstance().getString(R.string.klum)));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
            String bRahamChabad = SSApp.getInstance().getString(R.string.bRahemChabad);
            if (calendar.isRoshChodesh())
                bRahamRow.setText(String.format(bRahamChabad, SSApp.getInstance().getString(R.string.bRahemRoshHodeshChabad)));
            else if (calendar.getYomTovIndex() == CHOL_HAMOED_PESACH)
                bRahamRow.setText(String.format(bRahamChabad, SSApp.getInstance().getString(R.string.bRahmenPassoverChabad)));
            else if (calendar.getYomTovIndex() == CHOL_HAMOED_SUCCOS || calendar.getYomTovIndex() == HOSHANA_RABBA) {
                bRahamRow.setText(String.format(bRahamChabad, SSApp.getInstance().getString(R.string.bRahemSukotChabad)));
            } else
                bRahamRow.setText(String.format(bRahamChabad, SSApp.getInstance().getString(R.string.klum)));
        }
        bRahamRow.setExpandState(ExpandState.NONE);
        rows.add(bRahamRow);

        TfilaRow bHatovRow = new TfilaRow();
        bHatovRow.setTitle(SSApp.getInstance().getString(R.string.bHatov_title));
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            bHatovRow.setText(SSApp.getInstance().getString(R.string.bHatov));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
            bHatovRow.setText(SSApp.getInstance().getString(R.string.bHatovSefarad));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
            bHatovRow.setText(SSApp.getInstance().getString(R.string.bHatovAshkenaz));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
            bHatovRow.setText(SSApp.getInstance().getString(R.string.bHatovChabad));
        }
        bHatovRow.setExpandState(ExpandState.NONE);
        rows.add(bHatovRow);

        TfilaRow rahamanRow = new TfilaRow();
        rahamanRow.setTitle(SSApp.getInstance().getString(R.string.rahaman_title));
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            String rahamanPraise = SSApp.getInstance().getString(R.string.rahaman);
            if (calendar.isRoshChodesh())
                rahamanRow.setText(String.format(rahamanPraise, SSApp.getInstance().getString(R.string.yitaRoshHodesh)));
            else if (calendar.getYomTovIndex() == CHOL_HAMOED_PESACH)
                rahamanRow.setText(String.format(rahamanPraise, SSApp.getInstance().getString(R.string.yitaPassover)));
            else if (calendar.getYomTovIndex() == CHOL_HAMOED_SUCCOS || calendar.getYomTovIndex() == HOSHANA_RABBA) {
                rahamanRow.setText(String.format(rahamanPraise, SSApp.getInstance().getString(R.string.yitaSukot)));
            } else
                rahamanRow.setText(String.format(rahamanPraise, SSApp.getInstance().getString(R.string.klum)));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD) {
            // The Sfarad closing fragment has no Pesach case. A brit is checked only after Rosh
            // Chodesh and Succos, so a brit on Rosh Chodesh gets the Rosh Chodesh fragment.
            String rahamanSefarad = SSApp.getInstance().getString(R.string.rahamanSefarad);
            if (calendar.isRoshChodesh())
                rahamanRow.setText(String.format(rahamanSefarad, SSApp.getInstance().getString(R.string.sofRoshHodeshSefarad)));
            else if (calendar.getYomTovIndex() == CHOL_HAMOED_SUCCOS || calendar.getYomTovIndex() == HOSHANA_RABBA)
                rahamanRow.setText(String.format(rahamanSefarad, SSApp.getInstance().getString(R.string.sofSukotSefarad)));
            else if (isBrit)
                rahamanRow.setText(String.format(rahamanSefarad, SSApp.getInstance().getString(R.string.sofBritSefarad)));
            else
                rahamanRow.setText(String.format(rahamanSefarad, SSApp.getInstance().getString(R.string.klum)));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ) {
            // Ashkenaz follows the Sfarad order exactly and reuses the sofBritSefarad fragment for
            // a brit.
            String rahamanAshkenaz = SSApp.getInstance().getString(R.string.rahamanAshkenaz);
            if (calendar.isRoshChodesh())
                rahamanRow.setText(String.format(rahamanAshkenaz, SSApp.getInstance().getString(R.string.sofRoshHodeshAshkenaz)));
            else if (calendar.getYomTovIndex() == CHOL_HAMOED_SUCCOS || calendar.getYomTovIndex() == HOSHANA_RABBA)
                rahamanRow.setText(String.format(rahamanAshkenaz, SSApp.getInstance().getString(R.string.sofSukotAshkenaz)));
            else if (isBrit)
                rahamanRow.setText(String.format(rahamanAshkenaz, SSApp.getInstance().getString(R.string.sofBritSefarad)));
            else
                rahamanRow.setText(String.format(rahamanAshkenaz, SSApp.getInstance().getString(R.string.klum)));
        } else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
            // Chabad checks only Rosh Chodesh and Succos; a brit adds its own separate row further
            // down.
            String rahamanAshkenaz = SSApp.getInstance().getString(R.string.rahamanChabad);
            if (calendar.isRoshChodesh())
                rahamanRow.setText(String.format(rahamanAshkenaz, SSApp.getInstance().getString(R.string.sofRoshHodeshChabad)));
            else if (calendar.getYomTovIndex() == CHOL_HAMOED_SUCCOS || calendar.getYomTovIndex() == HOSHANA_RABBA)
                rahamanRow.setText(String.format(rahamanAshkenaz, SSApp.getInstance().getString(R.string.sofSukotChabad)));
            else
                rahamanRow.setText(String.format(rahamanAshkenaz, SSApp.getInstance().getString(R.string.klum)));
        }
        rahamanRow.setExpandState(ExpandState.NONE);
        rows.add(rahamanRow);

        // Added in every nusach when the day is Purim or Chanukah. Both days use the same
        // yitaHanuka text, under the klum title.
        if (calendar.isPurim() || calendar.isChanukah()) {
            TfilaRow ALHanissim = new TfilaRow();
            ALHanissim.setTitle(SSApp.getInstance().getString(R.string.klum));
            ALHanissim.setText(SSApp.getInstance().getString(R.string.yitaHanuka));
            ALHanissim.setExpandState(ExpandState.NONE);
            rows.add(ALHanissim);
        }

        // Only Edot gets the collapsed guest row, and it has no menu entry. The groom and mila
        // rows follow it, in that order when both flags are set.
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT) {
            TfilaRow guestRow = new TfilaRow();
            guestRow.setTitle(SSApp.getInstance().getString(R.string.geust_title));
            guestRow.setText(SSApp.getInstance().getString(R.string.guest));
            guestRow.setExpandState(ExpandState.COLLAPSED);
            rows.add(guestRow);

            if (isHatan) {
                TfilaRow groomRow = new TfilaRow();
                groomRow.setTitle(SSApp.getInstance().getString(R.string.groom_title));
                groomRow.setText(SSApp.getInstance().getString(R.string.groom));
                groomRow.setExpandState(ExpandState.NONE);
                rows.add(groomRow);
            }
            if (isBrit) {
                TfilaRow milaRow = new TfilaRow();
                milaRow.setTitle(SSApp.getInstance().getString(R.string.mila_title));
                milaRow.setText(SSApp.getInstance().getString(R.string.mila));
                milaRow.setExpandState(ExpandState.NONE);
                rows.add(milaRow);
            }
        }

        // Chabad gets its own mila row with milaChabad text. Sfarad and Ashkenaz carry the brit
        // only through the fragment chosen in the section above.
        if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD) {
            if (isBrit) {
                TfilaRow milaRow = new TfilaRow();
                milaRow.setTitle(SSApp.getInstance().getString(R.string.mila_title));
                milaRow.setText(SSApp.getInstance().getString(R.string.milaChabad));
                milaRow.setExpandState(ExpandState.NONE);
                rows.add(milaRow);
            }
        }
        // The closing row is always added but marked invisible, with an empty title. If the nusach
        // matches no branch, the empty string stays as the format template, so the text ends up
        // empty.
        String sofMazonStr = "";
        TfilaRow sofMazon = new TfilaRow();
        sofMazon.setTitle("");
        sofMazon.setVisible(false);

        if (SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT)
            sofMazonStr = SSApp.getInstance().getString(R.string.sofMazon);
        else if (SSApp.getInstance().getNusach() == SSApp.Nusach.SFARAD)
            sofMazonStr = SSApp.getInstance().getString(R.string.sofMazonSefarad);
        else if (SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ)
            sofMazonStr = SSApp.getInstance().getString(R.string.sofMazonAshkenaz);
        else if (SSApp.getInstance().getNusach() == SSApp.Nusach.CHABAD)
            sofMazonStr = SSApp.getInstance().getString(R.string.sofMazonChabad);

        // The slot gets migdol when any of the three checks holds, otherwise magdil. Hoshana Rabba
        // is tested by its index in addition to isYomTov and isRoshChodesh.
        if (calendar.isYomTov() || calendar.isRoshChodesh() || calendar.getYomTovIndex() == HOSHANA_RABBA)
            sofMazon.setText(String.format(sofMazonStr, SSApp.getInstance().getString(R.string.migdol)));
        else
            sofMazon.setText(String.format(sofMazonStr, SSApp.getInstance().getString(R.string.magdil)));
        sofMazon.setExpandState(ExpandState.NONE);
        rows.add(sofMazon);

        // Sheva Brachot Addition
        if (isHatan) {
            // Built with ExpandState.NONE and generated fresh on each call; its whole list is
            // appended after the hidden closing row.
            ShevaBrachotGenerator shevaGen = new ShevaBrachotGenerator(ExpandState.NONE);
            ArrayList<TfilaRow> shevaBrachot = shevaGen.generate();
            rows.addAll(shevaBrachot);
            // The key is the row count after appending the whole sheva brachot block. For example,
            // 12 rows plus 7 appended gives key 19, the last row of the block and not its first.
            menu.put(rows.size(), SSApp.getInstance().getString(R.string.sheva_brachot));
        }

        // For non-Edot mourners and everyone else, the list ends here with the closing row or the
        // sheva brachot block last.
        return rows;
    }

    /**
     * Returns the inherited map itself, so entries added by generate show up in it; call generate
     * first for the entries to match the current rows.
     */
    @Override
    public LinkedHashMap<Integer, String> getMenu() {
        return menu;
    }

}
