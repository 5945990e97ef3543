/*
 * Appends the rows of one prayer section to the inherited list rows2 in a fixed order, taking each
 * text from string resources. The choice of text depends on the nusach, the Jewish date, the civil
 * date and the tfila mode, all read from the SSApp singleton. Some rows also get an entry in
 * rowTitles, keyed by the list size right after they are added, and getMenu hands this map back as
 * the menu. KadishGenerator instances receive the same list and map, so their rows land in
 * sequence among these. generate must run before getMenu for the menu to hold this section's
 * entries.
 */
package com.rallevia.smartsiddur.generators.shacharit;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.generators.KadishGenerator;
import com.rallevia.smartsiddur.model.ExpandState;
import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.util.SSApp;
import com.rallevia.smartsiddur.util.SSApp.Nusach;
import com.rallevia.smartsiddur.util.SSApp.KadishType;
import com.rallevia.smartsiddur.util.SSApp.TfilaMode;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.HOSHANA_RABBA;
import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.YOM_HAATZMAUT;
import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.YOM_YERUSHALAYIM;

public class ShacharitZimraGenerator extends AbsShacharitGenerator {

	public ShacharitZimraGenerator(ArrayList<TfilaRow> rows, LinkedHashMap<Integer, String> rowTitles) {
		super(rows, rowTitles);
	}

	/**
	 * Runs one of two nusach branches (Ashkenaz, or any other nusach) and then a shared tail, so
	 * row order is the insertion order below. The list returned is the same rows2 object that was
	 * filled.
	 */
	@Override
	public ArrayList<TfilaRow> generate() {
		if (SSApp.getInstance().getNusach() == Nusach.ASHKENAZ) {
			TfilaRow mizmorHanuka = new TfilaRow();
			mizmorHanuka.setTitle(SSApp.getInstance().getString(R.string.zimra));
			mizmorHanuka.setText(SSApp.getInstance().getString(R.string.mizmorHanukatAshkenaz));
			mizmorHanuka.setExpandState(ExpandState.NONE);
			rows2.add(mizmorHanuka);
			// The key is the 1-based position of the row just added: if rows2 held 4 rows before,
			// its size is now 5, so key 5 points at index 4.
			rowTitles.put(rows2.size(), mizmorHanuka.getTitle());

			// KadishGenerator appends its rows straight into rows2 and rowTitles, so the Kaddish
			// sits between the row above and Baruch Sheamar. In YAHID mode nothing is added here.
			if (SSApp.getInstance().getTfilaMode() != TfilaMode.YAHID) {
				KadishGenerator kadishGenerator = new KadishGenerator(KadishType.YEHE, ExpandState.COLLAPSED, rows2, rowTitles);
				kadishGenerator.generate();
			}

			TfilaRow baruchSheamar = new TfilaRow();
			baruchSheamar.setTitle(SSApp.getInstance().getString(R.string.baruchSheamrTitle));
			baruchSheamar.setText(SSApp.getInstance().getString(R.string.baruchSheamarAshkenaz));
			baruchSheamar.setExpandState(ExpandState.NONE);
			rows2.add(baruchSheamar);
			rowTitles.put(rows2.size(), baruchSheamar.getTitle());

			// Hodu gets no rowTitles entry in this branch, unlike the other nusachim, where it is
			// the first menu entry.
			TfilaRow hodu = new TfilaRow();
			hodu.setTitle(SSApp.getInstance().getString(R.string.hoduTitle));
			hodu.setText(SSApp.getInstance().getString(R.string.hoduAshkenaz));
			hodu.setExpandState(ExpandState.NONE);
			rows2.add(hodu);

			// The extra zmirot row is added only when the yom tov index equals Hoshana Rabba, Yom
			// Haatzmaut or Yom Yerushalayim.
			if (SSApp.getInstance().getJewishDate().getYomTovIndex() == HOSHANA_RABBA || SSApp.getInstance().getJewishDate().getYomTovIndex() == YOM_HAATZMAUT
					|| SSApp.getInstance().getJewishDate().getYomTovIndex() == YOM_YERUSHALAYIM) {
				TfilaRow zmirot = new TfilaRow();
				zmirot.setTitle(SSApp.getInstance().getString(R.string.zmirot));
				zmirot.setText(SSApp.getInstance().getString(R.string.zimraYomTov));
				zmirot.setExpandState(ExpandState.NONE);
				rows2.add(zmirot);
			}

		} else {

			TfilaRow hoduRow = new TfilaRow();
			hoduRow.setTitle(SSApp.getInstance().getString(R.string.hoduTitle));
			// For Edot the hodu resource is a format string with one slot. The slot gets
			// hashemMelechAseret during the ten days or on Hoshana Rabba, and the klum string on
			// any other day. Other nusachim use the fixed Sefarad text.
			if (SSApp.getInstance().getNusach() == Nusach.EDOT) {
				if (SSApp.getInstance().getJewishDate().isAseresYemeiTeshuva()
						|| SSApp.getInstance().getJewishDate().getYomTovIndex() == HOSHANA_RABBA) {
					hoduRow.setText(String.format(
							SSApp.getInstance().getString(R.string.hodu),
							SSApp.getInstance().getString(R.string.hashemMelechAseret)));
				} else {
					hoduRow.setText(String.format(SSApp.getInstance().getString(R.string.hodu),
							SSApp.getInstance().getString(R.string.klum)));
				}
			} else {
				hoduRow.setText(SSApp.getInstance().getString(R.string.hoduSefarad));
			}
			hoduRow.setExpandState(ExpandState.NONE);
			rows2.add(hoduRow);

			rowTitles.put(rows2.size(), hoduRow.getTitle());

			// The menora row is added only for Edot and Sfarad. It starts COLLAPSED and its text
			// is the klum string.
			if (SSApp.getInstance().getNusach().equals(Nusach.EDOT) || SSApp.getInstance().getNusach().equals(Nusach.SFARAD)) {
				TfilaRow menora = new TfilaRow();
				menora.setTitle(SSApp.getInstance().getString(R.string.menora));
				menora.setText(SSApp.getInstance().getString(R.string.klum));
				menora.setExpandState(ExpandState.COLLAPSED);
				rows2.add(menora);
			}

			// Zmirot
			if ((!SSApp.getInstance().getNusach().equals(Nusach.EDOT)) && (SSApp.getInstance().getJewishDate().getYomTovIndex() == HOSHANA_RABBA
					|| SSApp.getInstance().getJewishDate().getYomTovIndex() == YOM_HAATZMAUT
					|| SSApp.getInstance().getJewishDate().getYomTovIndex() == YOM_YERUSHALAYIM)) {
				// Reached only for a nusach other than Ashkenaz and Edot on one of the three
				// listed days, so this row comes after the menora row and before Baruch Sheamar.
				TfilaRow zmirot = new TfilaRow();
				zmirot.setTitle(SSApp.getInstance().getString(R.string.zmirot));
				zmirot.setText(SSApp.getInstance().getString(R.string.zimraYomTov));
				zmirot.setExpandState(ExpandState.NONE);
				rows2.add(zmirot);
			}

			// Baruch shamar
			TfilaRow baruchSheamar = new TfilaRow();
			baruchSheamar.setTitle(SSApp.getInstance().getString(R.string.baruchSheamrTitle));
			// Text is picked for Edot, Sfarad or Chabad; for any other value the text stays unset.
			if (SSApp.getInstance().getNusach() == Nusach.EDOT) {
				baruchSheamar.setText(SSApp.getInstance().getString(R.string.baruchSheamar));
			} else if (SSApp.getInstance().getNusach() == Nusach.SFARAD) {
				baruchSheamar.setText(SSApp.getInstance().getString(R.string.baruchSheamarSefarad));
			} else if (SSApp.getInstance().getNusach() == Nusach.CHABAD) {
				baruchSheamar.setText(SSApp.getInstance().getString(R.string.baruchSheamarChabad));
			}
			baruchSheamar.setExpandState(ExpandState.NONE);
			rows2.add(baruchSheamar);
			rowTitles.put(rows2.size(), baruchSheamar.getTitle());
		}

		// Mizmor todah is always added for Edot. For other nusachim it is skipped when the civil
		// date reports isYomTovLike.
		if (SSApp.getInstance().getNusach() == Nusach.EDOT || !SSApp.getInstance().getCivilDate().isYomTovLike()) {
			TfilaRow mizmorHodaya = new TfilaRow();
			mizmorHodaya.setTitle(SSApp.getInstance().getString(R.string.mizmorTodaTitle));
			mizmorHodaya.setText(SSApp.getInstance().getString(R.string.mizmorTodah));
			mizmorHodaya.setExpandState(ExpandState.NONE);
			rows2.add(mizmorHodaya);
		}

		// From here on, the rows are shared by every nusach and come after whichever branch ran.
		TfilaRow yehKevodHaShem = new TfilaRow();
		yehKevodHaShem.setTitle(SSApp.getInstance().getString(R.string.yeheKevodTitle));
		yehKevodHaShem.setText(SSApp.getInstance().getString(R.string.yeheKevod));
		yehKevodHaShem.setExpandState(ExpandState.NONE);
		rows2.add(yehKevodHaShem);

		// Ashrei
		TfilaRow ashrei = new TfilaRow();
		ashrei.setTitle(SSApp.getInstance().getString(R.string.ashreiTitle));
		ashrei.setText(SSApp.getInstance().getString(R.string.ashrei));
		ashrei.setExpandState(ExpandState.NONE);
		rows2.add(ashrei);
		// Ashrei gets a menu entry; the five hal rows after it do not.
		rowTitles.put(rows2.size(), ashrei.getTitle());

		// Hal1
		TfilaRow hal1 = new TfilaRow();
		hal1.setTitle(SSApp.getInstance().getString(R.string.hal1Title));
		hal1.setText(SSApp.getInstance().getString(R.string.hal1));
		hal1.setExpandState(ExpandState.NONE);
		rows2.add(hal1);

		// Hal2
		TfilaRow hal2 = new TfilaRow();
		hal2.setTitle(SSApp.getInstance().getString(R.string.hal2Title));
		hal2.setText(SSApp.getInstance().getString(R.string.hal2));
		hal2.setExpandState(ExpandState.NONE);
		rows2.add(hal2);

		// Hal3
		TfilaRow hal3 = new TfilaRow();
		hal3.setTitle(SSApp.getInstance().getString(R.string.hal3Title));
		hal3.setText(SSApp.getInstance().getString(R.string.hal3));
		hal3.setExpandState(ExpandState.NONE);
		rows2.add(hal3);

		// Hal4
		TfilaRow hal4 = new TfilaRow();
		hal4.setTitle(SSApp.getInstance().getString(R.string.hal4Title));
		hal4.setText(SSApp.getInstance().getString(R.string.hal4));
		hal4.setExpandState(ExpandState.NONE);
		rows2.add(hal4);

		// Hal5
		TfilaRow hal5 = new TfilaRow();
		hal5.setTitle(SSApp.getInstance().getString(R.string.hal5Title));
		hal5.setText(SSApp.getInstance().getString(R.string.hal5));
		hal5.setExpandState(ExpandState.NONE);
		rows2.add(hal5);

		// David
		TfilaRow david = new TfilaRow();
		david.setTitle(SSApp.getInstance().getString(R.string.davidTitle));
		// Ashkenaz and the fallback case pass the standBefore string as a format argument to
		// getString. Edot uses its text unformatted.
		if (SSApp.getInstance().getNusach() == Nusach.EDOT) {
			david.setText(SSApp.getInstance().getString(R.string.david));
		} else if (SSApp.getInstance().getNusach() == Nusach.ASHKENAZ) {
			david.setText(SSApp.getInstance().getString(
					R.string.davidAshkenaz,
					SSApp.getInstance().getString(R.string.standBefore)));
		} else {
			david.setText(SSApp.getInstance().getString(
					R.string.davidSefarad,
					SSApp.getInstance().getString(R.string.standBefore)));
		}
		david.setExpandState(ExpandState.NONE);
		rows2.add(david);

		// Az Yashir
		TfilaRow azYashir = new TfilaRow();
		azYashir.setTitle(SSApp.getInstance().getString(R.string.azYashirTitle));
		azYashir.setText(SSApp.getInstance().getString(R.string.azYashir));
		azYashir.setExpandState(ExpandState.NONE);
		rows2.add(azYashir);

		// Nishmat
		if ((!SSApp.getInstance().getNusach().equals(Nusach.EDOT)) && SSApp.getInstance().getJewishDate().getYomTovIndex() == HOSHANA_RABBA) {
			// Nishmat is added only on Hoshana Rabba and never for Edot. Sfarad and Chabad share
			// one text, and Ashkenaz has its own.
			TfilaRow nishmat = new TfilaRow();
			nishmat.setTitle(SSApp.getInstance().getString(R.string.nishmatTitle));
			if (SSApp.getInstance().getNusach().equals(Nusach.SFARAD) || SSApp.getInstance().getNusach().equals(Nusach.CHABAD)) {
				nishmat.setText(SSApp.getInstance().getString(R.string.nishmatSfarad));
			} else if (SSApp.getInstance().getNusach().equals(Nusach.ASHKENAZ)) {
				nishmat.setText(SSApp.getInstance().getString(R.string.nishmatAshkenaz));
			}
			nishmat.setExpandState(ExpandState.NONE);
			rows2.add(nishmat);
		}

		// Yishtabach
		TfilaRow yishtabach = new TfilaRow();
		yishtabach.setTitle(SSApp.getInstance().getString(R.string.yishtabachTitle));
		// The final else covers Chabad and any nusach not matched above.
		if (SSApp.getInstance().getNusach() == Nusach.EDOT) {
			yishtabach.setText(SSApp.getInstance().getString(R.string.yistabach));
		} else if (SSApp.getInstance().getNusach() == Nusach.ASHKENAZ) {
			yishtabach.setText(SSApp.getInstance().getString(R.string.yistabachAshkenaz));
		} else if (SSApp.getInstance().getNusach() == Nusach.SFARAD) {
			yishtabach.setText(SSApp.getInstance().getString(R.string.yistabachSefarad));
		} else {
			yishtabach.setText(SSApp.getInstance().getString(R.string.yishtabachChabad));
		}
		yishtabach.setExpandState(ExpandState.NONE);
		rows2.add(yishtabach);
		// Yishtabach is the last menu entry this method adds itself; Kaddish entries may still
		// follow through KadishGenerator.
		rowTitles.put(rows2.size(), yishtabach.getTitle());

		// Mimakim
		if (SSApp.getInstance().getJewishDate().isAseresYemeiTeshuva()
				|| (SSApp.getInstance().getNusach() == Nusach.EDOT && SSApp.getInstance()
				.getJewishDate().getYomTovIndex() == HOSHANA_RABBA)) {
			// Mimakim is added during the ten days for every nusach, and also on Hoshana Rabba for
			// Edot only.
			TfilaRow mimakim = new TfilaRow();
			mimakim.setTitle(SSApp.getInstance().getString(R.string.mimakimTitle));
			mimakim.setText(SSApp.getInstance().getString(R.string.shirAseret));
			mimakim.setExpandState(ExpandState.NONE);
			rows2.add(mimakim);
		}

		// Outside YAHID mode, a half Kaddish and then Barchu close the section. In YAHID mode the
		// section ends with Yishtabach or Mimakim.
		if (SSApp.getInstance().getTfilaMode() != TfilaMode.YAHID) {
			// Kadish d'rabanan
			KadishGenerator kdishGenerator = new KadishGenerator(KadishType.HATZI, ExpandState.COLLAPSED, rows2, rowTitles);
			kdishGenerator.generate();

			// Barchu
			TfilaRow barchu = new TfilaRow();
			barchu.setTitle(SSApp.getInstance().getString(R.string.barechuTitle));
			// The barechu format string has two slots, filled in order with the chazanSays and
			// kahalSays labels.
			barchu.setText(String.format(SSApp.getInstance()
							.getString(R.string.barechu),
					SSApp.getInstance().getString(R.string.chazanSays),
					SSApp.getInstance().getString(R.string.kahalSays)));
			barchu.setExpandState(ExpandState.NONE);
			rows2.add(barchu);
		}

		return rows2;
	}

	/**
	 * Returns the live rowTitles map that generate fills, so this section's entries appear only
	 * after generate has run.
	 */
	@Override
	public LinkedHashMap<Integer, String> getMenu() {
		return rowTitles;
	}
}
