/*
 * Builds the one text row for the blessing said after certain foods. It picks a template string by
 * nusach and fills it with four pieces chosen from the selected bracha modes and the current
 * Jewish date. generate clears the inherited rows and menu, builds an opening, a name, a closing
 * and an addition, formats the template with them, and stores one row with its menu entry. Nusach
 * and date are read from the SSApp singleton on each call, so the output follows the app's current
 * settings. The mode list is parceled as ordinals after the base fields, and CREATOR reads it back
 * in that order.
 */
package com.rallevia.smartsiddur.generators.other

import android.os.Parcel
import android.text.TextUtils
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.CHOL_HAMOED_PESACH
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.CHOL_HAMOED_SUCCOS
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.HOSHANA_RABBA
import com.rallevia.smartsiddur.R
import com.rallevia.smartsiddur.generators.GeneratorCreator
import com.rallevia.smartsiddur.generators.TfilaGenerator
import com.rallevia.smartsiddur.model.ExpandState
import com.rallevia.smartsiddur.model.TfilaRow
import com.rallevia.smartsiddur.util.SSApp

/**
 * mType seeds the mutable types list, and mExpandType is copied onto the produced row.
 */
class ThreefoldGenerator (mType : List<SSApp.BrachaMode>, private val mExpandType: ExpandState) : TfilaGenerator()
{
    /**
     * The no-argument form defaults to mezonot only, with ExpandState.NONE.
     */
    constructor() : this(listOf(SSApp.BrachaMode.MEZONOT), ExpandState.NONE)

    /**
     * This is a var so that CREATOR can replace it after unparceling. generate only calls contains
     * on it, so its order and any duplicates have no effect.
     */
    private var types : List<SSApp.BrachaMode> = mType

    /**
     * Each call rebuilds from scratch and returns the inherited rows list with exactly one row in
     * it.
     */
    override fun generate(): ArrayList<TfilaRow>
    {
        // This first holds the nusach template and is then overwritten by the formatted result.
        var meenShalosh: String
        var opening = ""
        var meenShaloshName = ""
        var closing = ""
        var addition = ""

        // Clearing first stops rows and menu entries from piling up when generate is called more
        // than once.
        rows.clear()
        menu.clear()

        val row = TfilaRow()
        row.title = SSApp.getInstance().getString(R.string.meen_shalosh)

        // Edot and Chabad each have their own template, and every other nusach shares the Sefarad
        // one.
        meenShalosh = when
        {
            SSApp.getInstance().nusach === SSApp.Nusach.EDOT ->
                SSApp.getInstance().getString(R.string.meenShalosh)

            SSApp.getInstance().nusach === SSApp.Nusach.CHABAD -> SSApp.getInstance().getString(R.string.meenShaloshChabad)
            else -> SSApp.getInstance().getString(R.string.meenShaloshSefarad)
        }

        // Pieces are added in a fixed order: mezonot, then gefen, then ets, each followed by a
        // space. So types [FRUITS, MEZONOT] gives the mezonot text, then the ets text, whatever
        // order the list is in.
        if (types.contains(SSApp.BrachaMode.MEZONOT))
            opening = SSApp.getInstance().getString(R.string.mezonot) + " "

        if(types.contains(SSApp.BrachaMode.GEFEN))
            opening += SSApp.getInstance().getString(R.string.gefen) + " "

        if(types.contains(SSApp.BrachaMode.FRUITS))
            opening += SSApp.getInstance().getString(R.string.ets) + " "

        // holiday code 2 takes the Pesach insertion, 16 and 17 the Sukot insertion
        when
        {
            // For Chabad and Edot the name slot carries the day's insertion. Rosh Chodesh is
            // tested before the holiday indices, so it wins if both match.
            SSApp.getInstance().nusach === SSApp.Nusach.CHABAD ->
                meenShaloshName = when
                {
                    SSApp.getInstance().jewishDate.isRoshChodesh -> SSApp.getInstance().getString(R.string.meenShaloshRoshHodeshChabad)
                    SSApp.getInstance().jewishDate.yomTovIndex == CHOL_HAMOED_PESACH -> SSApp.getInstance().getString(R.string.meenShaloshPesachChabad)
                    SSApp.getInstance().jewishDate.yomTovIndex == CHOL_HAMOED_SUCCOS -> SSApp.getInstance().getString(R.string.meenShaloshSukotChabad)
                    SSApp.getInstance().jewishDate.yomTovIndex == HOSHANA_RABBA -> SSApp.getInstance().getString(R.string.meenShaloshSukotChabad)
                    else -> SSApp.getInstance().getString(R.string.klum)
                }

            // Same choice as Chabad, but with the non-Chabad strings.
            SSApp.getInstance().nusach === SSApp.Nusach.EDOT -> meenShaloshName = when
            {
                SSApp.getInstance().jewishDate.isRoshChodesh -> SSApp.getInstance().getString(R.string.meenShaloshRoshHodesh)
                SSApp.getInstance().jewishDate.yomTovIndex == CHOL_HAMOED_PESACH -> SSApp.getInstance().getString(R.string.meenShaloshPassover)
                SSApp.getInstance().jewishDate.yomTovIndex == CHOL_HAMOED_SUCCOS -> SSApp.getInstance().getString(R.string.meenShaloshSukot)
                SSApp.getInstance().jewishDate.yomTovIndex == HOSHANA_RABBA -> SSApp.getInstance().getString(R.string.meenShaloshSukot)
                else -> SSApp.getInstance().getString(R.string.klum)
            }

            // For Ashkenaz the name slot instead joins the food endings with no space between
            // them, unlike the opening.
            SSApp.getInstance().nusach === SSApp.Nusach.ASHKENAZ ->
            {
                if (types.contains(SSApp.BrachaMode.MEZONOT))
                    meenShaloshName += SSApp.getInstance().getString(R.string.mezonotSof)
                if (types.contains(SSApp.BrachaMode.GEFEN))
                    meenShaloshName += SSApp.getInstance().getString(R.string.gefenSof)
                if (types.contains(SSApp.BrachaMode.FRUITS))
                    meenShaloshName += SSApp.getInstance().getString(R.string.etsSof)
            }

            else ->
            {
                // This branch covers Sfarad and any other nusach. Only the mezonot ending differs
                // from the Ashkenaz branch.
                if (types.contains(SSApp.BrachaMode.MEZONOT))
                    meenShaloshName += SSApp.getInstance().getString(R.string.mezonotSofSefarad)
                if (types.contains(SSApp.BrachaMode.GEFEN))
                    meenShaloshName += SSApp.getInstance().getString(R.string.gefenSof)
                if (types.contains(SSApp.BrachaMode.FRUITS))
                    meenShaloshName += SSApp.getInstance().getString(R.string.etsSof)
            }
        }

        when
        {
            // Trace for mezonot plus fruits: closing becomes the mezonot ending plus a space, and
            // addition copies it because there is no gefen. Then closing adds the plain ets
            // ending, while addition adds the combined ets ending. For fruits only, both strings
            // end up as the plain ets ending. Without fruits, closing equals addition.
            SSApp.getInstance().nusach === SSApp.Nusach.CHABAD ->
            {
                if (types.contains(SSApp.BrachaMode.MEZONOT))
                    closing = SSApp.getInstance().getString(R.string.mezonotSofChabad) + " "

                addition = if (types.contains(SSApp.BrachaMode.GEFEN))
                    closing + SSApp.getInstance().getString(R.string.gefenSofChabad) + " "
                else
                    closing

                if(types.contains(SSApp.BrachaMode.FRUITS)) {

                    closing = addition + SSApp.getInstance().getString(R.string.etsSofChabad) + " "
                    // After trimming, a string of only spaces counts as empty, so the plain ets
                    // ending is used only when no earlier ending was added.
                    addition += if (TextUtils.isEmpty(addition.trim()))
                        SSApp.getInstance().getString(R.string.etsSofChabad) + " "
                    else
                        SSApp.getInstance().getString(R.string.etsSofChabadCombined) + " "
                }
                else
                    closing = addition
            }

            // Sfarad reuses the Chabad mezonot ending but the standard gefen and ets endings. Its
            // addition is set further down.
            SSApp.getInstance().nusach === SSApp.Nusach.SFARAD -> {
                if (types.contains(SSApp.BrachaMode.MEZONOT))
                    closing = SSApp.getInstance().getString(R.string.mezonotSofChabad) + " "

                if (types.contains(SSApp.BrachaMode.GEFEN))
                    closing += SSApp.getInstance().getString(R.string.gefenSof) + " "

                if(types.contains(SSApp.BrachaMode.FRUITS))
                    closing += SSApp.getInstance().getString(R.string.etsSof) + " "
            }

            else -> {
                // This branch covers Ashkenaz, Edot and any other nusach.
                if (types.contains(SSApp.BrachaMode.MEZONOT))
                    closing = SSApp.getInstance().getString(R.string.mezonotSof) + " "

                if (types.contains(SSApp.BrachaMode.GEFEN))
                    closing += SSApp.getInstance().getString(R.string.gefenSof) + " "

                if(types.contains(SSApp.BrachaMode.FRUITS))
                    closing += SSApp.getInstance().getString(R.string.etsSof) + " "

                // Only Edot fills addition with a second set of endings here. Ashkenaz's addition
                // is overwritten below.
                if (SSApp.getInstance().nusach === SSApp.Nusach.EDOT)
                {
                    // second sof
                    if (types.contains(SSApp.BrachaMode.MEZONOT))
                        addition = SSApp.getInstance().getString(R.string.mezonotSofSof) + " "

                    if (types.contains(SSApp.BrachaMode.GEFEN))
                        addition += SSApp.getInstance().getString(R.string.gefenSof) + " "

                    if(types.contains(SSApp.BrachaMode.FRUITS))
                        addition += SSApp.getInstance().getString(R.string.etsSof) + " "
                }
            }
        }
        // For every nusach except Edot and Chabad, addition becomes the day's insertion, replacing
        // anything set above. Rosh Chodesh is checked first. Ashkenaz gets the plain strings, and
        // the others get the Chabad-named Pesach and Sukot strings.
        if (SSApp.getInstance().nusach !== SSApp.Nusach.EDOT && SSApp.getInstance().nusach !== SSApp.Nusach.CHABAD)
            addition = when
            {
                SSApp.getInstance().jewishDate.isRoshChodesh -> SSApp.getInstance().getString(R.string.meenShaloshRoshHodesh)
                SSApp.getInstance().jewishDate.yomTovIndex == CHOL_HAMOED_PESACH -> when {
                    SSApp.getInstance().nusach === SSApp.Nusach.ASHKENAZ -> SSApp.getInstance().getString(R.string.meenShaloshPassover)
                    else -> SSApp.getInstance().getString(R.string.meenShaloshPesachChabad)
                }
                SSApp.getInstance().jewishDate.yomTovIndex == CHOL_HAMOED_SUCCOS -> when {
                    SSApp.getInstance().nusach === SSApp.Nusach.ASHKENAZ -> SSApp.getInstance().getString(R.string.meenShaloshSukot)
                    else -> SSApp.getInstance().getString(R.string.meenShaloshSukotChabad)
                }
                SSApp.getInstance().jewishDate.yomTovIndex == HOSHANA_RABBA -> when {
                    SSApp.getInstance().nusach === SSApp.Nusach.ASHKENAZ -> SSApp.getInstance().getString(R.string.meenShaloshSukot)
                    else -> SSApp.getInstance().getString(R.string.meenShaloshSukotChabad)
                }
                else -> if (SSApp.getInstance().nusach !== SSApp.Nusach.EDOT) SSApp.getInstance().getString(R.string.klum) else addition
            }

        // The array order fixes which format argument each piece fills: opening first, then name,
        // closing and addition.
        val arr = arrayOf(opening, meenShaloshName, closing, addition)
        // String.format uses the default locale and ignores any extra arguments the template does
        // not use.
        meenShalosh = String.format(meenShalosh, *arr)
        row.text = meenShalosh
        row.expandState = mExpandType
        rows.add(row)
        // The key is rows.size after the add, so the single row is filed under 1.
        menu[rows.size] = row.title
        return rows
    }

    /**
     * Returns the same map instance that the most recent generate call filled.
     */
    override fun getMenu(): java.util.LinkedHashMap<Int, String> {
        return menu
    }

    /**
     * Base fields go first, then the mode ordinals as one int array. CREATOR must read them in
     * this order. The ordinals tie the parcel to BrachaMode's declaration order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int)
    {
        super.writeToParcel(dest, flags)
        val array = types.map{it.ordinal}.toIntArray()
        dest.writeIntArray(array)
    }

    companion object
    {
        // JvmField exposes CREATOR as a static field, which is how Android's Parcelable lookup
        // finds it.
        @JvmField
        val CREATOR = object : GeneratorCreator<ThreefoldGenerator>(ThreefoldGenerator::class.java)
        {
            override fun createElement(element: ThreefoldGenerator, source: Parcel?): ThreefoldGenerator
            {
                // The base class's fields come first, as writeToParcel writes them.
                super.createElement(element, source)
                // Each ordinal is mapped back through values(). An ordinal outside the enum would
                // throw, and so would a null source or array, because of the !! operators.
                element.types = source!!.createIntArray()!!.map{SSApp.BrachaMode.values()[it]}.toList()
                return element
            }
        }
    }
}
