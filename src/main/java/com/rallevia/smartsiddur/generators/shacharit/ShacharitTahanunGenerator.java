/*
 * Builds the Shacharit section that follows the Amidah: Tachanun, fast-day Slichot, Avinu Malkenu,
 * the closing passages and, when praying with a minyan, half Kaddish, chosen from the app's
 * current nusach, prayer mode and Jewish date. generate() reads all of this from SSApp and appends
 * rows in prayer order to the list it shares with the caller. For some rows it also records the
 * row's 1-based position and title in the shared title map, which getMenu() hands back as the
 * navigation menu. The one flag computed up front, isTachanunOmitted, decides whether the plain
 * Tachanun path or the fast-day Slichot path is taken for each nusach.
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
import java.util.Calendar;
import java.util.LinkedHashMap;

import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.FAST_OF_ESTHER;
import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.FAST_OF_GEDALYAH;
import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.SEVENTEEN_OF_TAMMUZ;
import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.TENTH_OF_TEVES;
import static com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.TISHA_BEAV;

/**
 * Appends to the row list and title map owned by the base class, so one instance adds its rows
 * after whatever earlier sections already put there.
 */
public class ShacharitTahanunGenerator extends AbsShacharitGenerator {

	/**
	 * Both arguments are kept by the base class and changed in place by generate(); the caller
	 * sees every added row without using the return value.
	 */
	public ShacharitTahanunGenerator(ArrayList<TfilaRow> rows2, LinkedHashMap<Integer, String> rowTitles) {
		super(rows2, rowTitles);
	}

	/**
	 * Each call appends again, so calling it twice on the same list duplicates the whole section.
	 */
	@Override
	public ArrayList<TfilaRow> generate() {
		// True on a fast day when the day is treated as a Slichot day: always for Edot, and for
		// the other nusachim on any fast except the Fast of Gedalya. Sfarad on the Tenth of Tevet
		// gives true; Sfarad on the Fast of Gedalya gives false, so that day follows the ordinary
		// Tachanun path.
		boolean isTachanunOmitted;
		// Edot puts Avinu Malkenu before Tachanun, while Sfarad and Ashkenaz add it after Tachanun
		// in the block further down.
		if ((SSApp.getInstance().getNusach() == Nusach.EDOT)
				&& SSApp.getInstance().getJewishDate().isAvinuMalkenuDay()) {
			TfilaRow row = new TfilaRow();
			row.setTitle(SSApp.getInstance().getString(R.string.avinuTitle));
			row.setText(SSApp.getInstance().getString(R.string.avinu));
			row.setExpandState(ExpandState.NONE);
			rows2.add(row);
			// The key is the list size after the add, which is the new row's 1-based position;
			// sizes only grow, so no earlier menu entry is overwritten.
			rowTitles.put(rows2.size(), row.getTitle());
		}

		// fast day with slichot (Edot always, others except on Gedalya's fast)
		isTachanunOmitted = SSApp.getInstance().getJewishDate().isTaanis()
				&& (SSApp.getInstance().getNusach().equals(Nusach.EDOT)
						|| SSApp.getInstance().getJewishDate().getYomTovIndex() != FAST_OF_GEDALYAH);

		// tachanun if not omitted
		if (!isTachanunOmitted ||
				(SSApp.getInstance().getNusach().equals(Nusach.EDOT))) {

			// Reached when Tachanun is not replaced by Slichot, and always for Edot, whose
			// fast-day rows come later and do not replace this one.
			TfilaRow row = new TfilaRow();
			row.setTitle(SSApp.getInstance().getString(R.string.tahanunTitle));

			if (SSApp.getInstance().getNusach() == Nusach.EDOT) {
				row.setText(SSApp.getInstance().getString(R.string.tahanun));
			} else if (SSApp.getInstance().getNusach() == Nusach.SFARAD) {
				// The Sfarad text takes one format argument: with a minyan it is filled with the
				// yagSefarad passage, and alone it gets an empty argument, so that passage is left
				// out.
				if (!SSApp.getInstance().getTfilaMode()
						.equals(TfilaMode.YAHID)) {
					row.setText(SSApp.getInstance().getString(
							R.string.tahanunSefarad,
							SSApp.getInstance().getString(R.string.yagSefarad)));
				} else {
					row.setText(SSApp.getInstance().getString(
							R.string.tahanunSefarad, ""));
				}
			} else if (SSApp.getInstance().getNusach().equals(Nusach.ASHKENAZ)) {
				// Ashkenaz is the only nusach whose Tachanun row starts collapsed; the other rows
				// keep the TfilaRow default.
				row.setText(R.string.yagAshkenaz);
				row.setExpandState(ExpandState.COLLAPSED);
			} else if (SSApp.getInstance().getNusach() == Nusach.CHABAD) {
				row.setText(SSApp.getInstance().getString(R.string.tahanunChabad));
			}
			rows2.add(row);
			rowTitles.put(rows2.size(), row.getTitle());
		}

		// On an Avinu Malkenu day Sfarad and Ashkenaz get it here, after Tachanun. On a fast where
		// Tachanun is omitted, the fast version is added instead inside the Slichot block.
		if (SSApp
				.getInstance()
				.getJewishDate()
				.isAvinuMalkenuDay()
				&& (SSApp.getInstance().getNusach() == Nusach.SFARAD || SSApp
						.getInstance().getNusach() == Nusach.ASHKENAZ)) {

			TfilaRow row = new TfilaRow();
			row.setTitle(SSApp.getInstance().getString(R.string.avinuTitle));

			if (SSApp.getInstance().getNusach() == Nusach.SFARAD) {
				if (SSApp.getInstance().getJewishDate().isAvinuMalkenuDay()) {
					row.setText(SSApp.getInstance().getString(
							R.string.avinuSefarad));
				} else {
					row.setText(SSApp.getInstance().getString(
							R.string.avinuTaanitSefarad));
				}
			} else if (SSApp.getInstance().getNusach() == Nusach.ASHKENAZ) {
				if (SSApp.getInstance().getJewishDate().isAvinuMalkenuDay()) {
					row.setText(SSApp.getInstance().getString(
							R.string.avinuAshkenaz));
				} else {
					row.setText(SSApp.getInstance().getString(
							R.string.avinuTaanitAshkenaz));
				}
			}
			row.setExpandState(ExpandState.NONE);
			rows2.add(row);
			rowTitles.put(rows2.size(), row.getTitle());
		}

		// Ashkenaz on a day other than Monday or Thursday gets only its short Tachanun text here.
		// Monday, Thursday and every omitted-Tachanun fast take the else branch, which adds the
		// longer additions and the fast Slichot.
		if (!(isTachanunOmitted) && SSApp.getInstance().getJewishDate().getDayOfWeek() != Calendar.MONDAY
				&& SSApp.getInstance().getJewishDate().getDayOfWeek() != Calendar.THURSDAY) {

			if (SSApp.getInstance().getNusach() == Nusach.ASHKENAZ) {
				TfilaRow row = new TfilaRow();
				row.setTitle(SSApp.getInstance().getString(R.string.tahanunTitle));
				row.setText(SSApp.getInstance().getString(
						R.string.tahanunAshkenaz));
				row.setExpandState(ExpandState.NONE);
				rows2.add(row);
				rowTitles.put(rows2.size(), row.getTitle());
			}

		} else {
			// The El Melech Yoshev text is formatted once with the klum string and reused for
			// every El Melech row in the Edot sequences below.
			String sTitle =
					resources.getString(R.string.elMelechYoshev, resources.getString(R.string.klum));

			// Fast-specific Edot Slichot go before the shared Edot sequence. Tevet and Tammuz get
			// an opening passage before the common alYedeRahamecha row.
			if (SSApp.getInstance().getJewishDate().isTaanis()) {
				if (SSApp.getInstance().getNusach().equals(Nusach.EDOT)) {

					if (SSApp.getInstance().getJewishDate().getYomTovIndex() == TENTH_OF_TEVES) {
						TfilaRow sText = TfilaRow.builder()
								.setTitle(R.string.slichot_title).setText(R.string.betevet1).build();
						rows2.add(sText);
					} else if (SSApp.getInstance().getJewishDate().getYomTovIndex() == SEVENTEEN_OF_TAMMUZ) {
						TfilaRow sText = TfilaRow.builder()
								.setTitle(R.string.slichot_title).setText(R.string.yazTamuz1).build();
						rows2.add(sText);
					}

					TfilaRow sText = TfilaRow.builder()
							.setTitle(R.string.slichot_title).setText(R.string.alYedeRahamecha).build();
					rows2.add(sText);

					// After the common row, each fast adds its own hidden passages, with an El
					// Melech row between two passages on Tevet, Esther and Tammuz. Gedalya adds
					// only one passage and no El Melech row.
					if (SSApp.getInstance().getJewishDate().getYomTovIndex() == FAST_OF_GEDALYAH) {
						sText = TfilaRow.builder().setTitle("")
								.setText(R.string.gedalya1).setVisible(false).build();
						rows2.add(sText);
					} else if (SSApp.getInstance().getJewishDate().getYomTovIndex() == TENTH_OF_TEVES) {
						sText = TfilaRow.builder().setTitle("")
								.setText(R.string.betevet2).setVisible(false).build();
						rows2.add(sText);

						sText = TfilaRow.builder().setTitle(R.string.elMelechTitle).setText(sTitle)
								.build();
						rows2.add(sText);

						sText = TfilaRow.builder().setTitle("")
								.setText(R.string.betevet3).setVisible(false).build();
						rows2.add(sText);
					} else if (SSApp.getInstance().getJewishDate().getYomTovIndex() == FAST_OF_ESTHER) {
						sText = TfilaRow.builder().setTitle("")
								.setText(R.string.esterFast1).setVisible(false).build();
						rows2.add(sText);

						sText = TfilaRow.builder().setTitle(R.string.elMelechTitle).setText(sTitle)
								.build();
						rows2.add(sText);

						sText = TfilaRow.builder().setTitle("")
								.setText(R.string.esterFast2).setVisible(false).build();
						rows2.add(sText);
					} else if (SSApp.getInstance().getJewishDate().getYomTovIndex() == SEVENTEEN_OF_TAMMUZ) {
						sText = TfilaRow.builder().setTitle("")
								.setText(R.string.yazTamuz2).setVisible(false).build();
						rows2.add(sText);

						sText = TfilaRow.builder().setTitle(R.string.elMelechTitle).setText(sTitle)
								.build();
						rows2.add(sText);

						sText = TfilaRow.builder().setTitle("")
								.setText(R.string.yazTamuz3).setVisible(false).build();
						rows2.add(sText);
					}

				}
			}

			// For Edot this sequence is added on every day that reaches the else branch, not only
			// on fasts. Rows that belong to fasts are gated separately by isTaanis().
			if (SSApp.getInstance().getNusach().equals(Nusach.EDOT)) {
				// The passages alternate with El Melech Yoshev, so three El Melech rows appear
				// around Anshei Emuna and Tamahnu before Al Taas.
				TfilaRow sText = TfilaRow.builder().setTitle(R.string.elMelechTitle)
						.setText(sTitle).build();
				rows2.add(sText);

				sText = TfilaRow.builder().setTitle(R.string.ansheiEmunaTitle)
						.setText(R.string.ansheiEmuna).build();
				rows2.add(sText);

				sText = TfilaRow.builder().setTitle(R.string.elMelechTitle)
						.setText(sTitle).build();
				rows2.add(sText);

				sText = TfilaRow.builder().setTitle(R.string.tamahnuTitle)
						.setText(R.string.tamahnu).build();
				rows2.add(sText);

				sText = TfilaRow.builder().setTitle(R.string.elMelechTitle)
						.setText(sTitle).build();
				rows2.add(sText);

				// On a fast Uchshechatu is slotted before Al Taas, and Ashamnu with the Ezra
				// passage after it; other days go straight from El Melech to Al Taas.
				if (SSApp.getInstance().getJewishDate().isTaanis()) {

					sText = TfilaRow.builder().setTitle("uch").setVisible(false)
							.setText(R.string.uchshechatu).build();
					rows2.add(sText);
				}

				sText = TfilaRow.builder().setTitle(R.string.alTaasTitle)
						.setText(R.string.alTaas).build();
				rows2.add(sText);

				if (SSApp.getInstance().getJewishDate().isTaanis()) {

					sText = TfilaRow.builder().setTitle(R.string.ashamnuTitle)
							.setText(R.string.ashamnu).build();
					rows2.add(sText);

					sText = TfilaRow.builder().setTitle("").setVisible(false)
							.setText(R.string.ezraHasofer).build();
					rows2.add(sText);
				}

			}

			// fast day slichot for every nusach except Edot
			if (isTachanunOmitted && !SSApp.getInstance().getNusach().equals(Nusach.EDOT)) {
				// Runs only for nusachim other than Edot on a fast other than Gedalya. Only this
				// first Slichot row gets a menu entry; the hidden rows after it stay out of the
				// menu.
				TfilaRow sText = TfilaRow.builder()
						.setTitle(R.string.slichot_title).setText(R.string.elErechSfarad).build();
				rows2.add(sText);
				rowTitles.put(rows2.size(), sText.getTitle());

				sText = TfilaRow.builder().setTitle("yagSlicha").setVisible(false)
						.setText(R.string.yagSlichotSfarad).build();
				rows2.add(sText);

				// Two format arguments fill in the chazan and kahal cue labels. On Tammuz, Tevet
				// or Esther a fast-specific passage is put in front of the formatted text; any
				// other fast keeps the text unprefixed.
				String sText2 = SSApp
						.getInstance()
						.getString(R.string.afterElErechSfarad,
								SSApp.getInstance().getString(R.string.chazanSays),
								SSApp.getInstance().getString(R.string.kahalSays));

				switch (SSApp.getInstance().getJewishDate().getYomTovIndex()) {
				case SEVENTEEN_OF_TAMMUZ:
					sText2 = SSApp.getInstance().getString(R.string.afterElErechYazTamuzSfarad)
							+ sText2;
					break;
				case TENTH_OF_TEVES:
					sText2 = SSApp.getInstance().getString(R.string.afterElErechTevetSfarad)
							+ sText2;
					break;
				case FAST_OF_ESTHER:
					sText2 = SSApp.getInstance().getString(R.string.afterElErechEsterSfarad)
							+ sText2;
					break;
				}

				sText = TfilaRow.builder().setTitle("afterYagSlicha").setVisible(false).setText(sText2)
						.build();
				rows2.add(sText);

				// One El Melech row object is added after each of the three Slichot of a fast, so
				// the list holds the same instance more than once and a change to it would show at
				// every one of those positions.
				TfilaRow sMelech = TfilaRow.builder().setTitle(R.string.elMelechTitle)
						.setText(R.string.elMelechSfarad).build();

				// Each listed fast adds three hidden Slichot, with El Melech after the first,
				// second and third and a hidden passage between the first and second. A fast not
				// listed here goes straight on to Zechor.
				switch (SSApp.getInstance().getJewishDate().getYomTovIndex()) {
				case SEVENTEEN_OF_TAMMUZ:
					sText = TfilaRow.builder().setTitle("slicha1").setVisible(false)
							.setText(R.string.yazTamuzSfarad1).build();
					rows2.add(sText);

					rows2.add(sMelech);

					sText = TfilaRow.builder().setTitle("afterSlicha1").setVisible(false)
							.setText(R.string.yazTamuzAfterSlichaSfarad1).build();
					rows2.add(sText);

					sText = TfilaRow.builder().setTitle("slicha2").setVisible(false)
							.setText(R.string.yazTamuzSlicha2Sfarad).build();
					rows2.add(sText);

					rows2.add(sMelech);

					sText = TfilaRow.builder().setTitle("slicha3").setVisible(false)
							.setText(R.string.yazTamuzSlicha3Sfarad).build();
					rows2.add(sText);

					rows2.add(sMelech);

					break;
				case TENTH_OF_TEVES:
					sText = TfilaRow.builder().setTitle("slicha1").setVisible(false)
							.setText(R.string.betevet1Sfarad).build();
					rows2.add(sText);

					rows2.add(sMelech);

					sText = TfilaRow.builder().setTitle("afterSlicha1").setVisible(false)
							.setText(R.string.afterTevet1Sfarad).build();
					rows2.add(sText);

					sText = TfilaRow.builder().setTitle("slicha2").setVisible(false)
							.setText(R.string.betevet2Sfarad).build();
					rows2.add(sText);

					rows2.add(sMelech);

					sText = TfilaRow.builder().setTitle("slicha3").setVisible(false)
							.setText(R.string.betevet3Sfarad).build();
					rows2.add(sText);

					rows2.add(sMelech);
					break;
				case FAST_OF_ESTHER:
					sText = TfilaRow.builder().setTitle("slicha1").setVisible(false)
							.setText(R.string.esterFast1Sfarad).build();
					rows2.add(sText);

					rows2.add(sMelech);

					sText = TfilaRow.builder().setTitle("afterSlicha1").setVisible(false)
							.setText(R.string.afterEsterFast1Sfarad).build();
					rows2.add(sText);

					sText = TfilaRow.builder().setTitle("slicha2").setVisible(false)
							.setText(R.string.esterFast2Sfarad).build();
					rows2.add(sText);

					rows2.add(sMelech);

					sText = TfilaRow.builder().setTitle("slicha3").setVisible(false)
							.setText(R.string.esterFast3Sfarad).build();
					rows2.add(sText);

					rows2.add(sMelech);
					break;
				}

				// The common Slichot ending follows: Zechor, Shema Kolenu, Viduy and a hidden
				// closing passage, none of them added to the menu.
				sText = TfilaRow.builder().setTitle(R.string.zchorTitle).setText(R.string.zchorZomSfarad)
						.build();
				rows2.add(sText);

				sText = TfilaRow.builder().setTitle(R.string.shmaKolenuSlihotTitle)
						.setText(R.string.shmaTaanitSfarad).build();
				rows2.add(sText);

				sText = TfilaRow.builder().setTitle(R.string.viduyTitle).setText(R.string.viduySfarad)
						.build();
				rows2.add(sText);

				sText = TfilaRow.builder().setTitle("sofTaanit").setVisible(false)
						.setText(R.string.taanitSofSfarad).build();
				rows2.add(sText);

				// The text is set only for SFARAD and ASHKENAZ; Chabad's Avinu Malkenu follows in
				// its own block below, so the row is added for the other two only.
				TfilaRow row = new TfilaRow();
				row.setTitle(SSApp.getInstance().getString(R.string.avinuTitle));

				if (SSApp.getInstance().getNusach() == Nusach.SFARAD) {
					row.setText(SSApp.getInstance().getString(
							R.string.avinuTaanitSefarad));
				} else if (SSApp.getInstance().getNusach() == Nusach.ASHKENAZ) {
					row.setText(SSApp.getInstance().getString(
							R.string.avinuTaanitAshkenaz));
				}

				row.setExpandState(ExpandState.NONE);
				// Chabad leaves this row without text and adds its own Avinu Malkenu after the
				// else branch, so the row is dropped for Chabad.
				if (SSApp.getInstance().getNusach() != Nusach.CHABAD) {
					rows2.add(row);
					rowTitles.put(rows2.size(), row.getTitle());
				}

				// On a Slichot fast Tachanun comes here, after Slichot and Avinu Malkenu, with the
				// same per-nusach text choices as the first Tachanun row.
				row = new TfilaRow();
				row.setTitle(SSApp.getInstance().getString(R.string.tahanunTitle));

				if (SSApp.getInstance().getNusach() == Nusach.SFARAD) {
					if (!SSApp.getInstance().getTfilaMode()
							.equals(TfilaMode.YAHID)) {
						row.setText(SSApp.getInstance().getString(
								R.string.tahanunSefarad,
								SSApp.getInstance().getString(R.string.yagSefarad)));
					} else {
						row.setText(SSApp.getInstance().getString(
								R.string.tahanunSefarad, ""));
					}
				} else if (SSApp.getInstance().getNusach().equals(Nusach.ASHKENAZ)) {
					row.setText(R.string.yagAshkenaz);
					row.setExpandState(ExpandState.COLLAPSED);
				} else if (SSApp.getInstance().getNusach() == Nusach.CHABAD) {
					row.setText(SSApp.getInstance().getString(R.string.tahanunChabad));
				}
				rows2.add(row);
				rowTitles.put(rows2.size(), row.getTitle());
			}

			// Tachanun 25
			if (!(isTachanunOmitted) || SSApp.getInstance().getNusach().equals(Nusach.EDOT)) {
				// Reached on Mondays and Thursdays, on days where Tachanun is kept, and for Edot
				// on omitted-Tachanun fasts too. Each of the four handled nusachim gets its own
				// text.
				TfilaRow row = new TfilaRow();
				row.setTitle(SSApp.getInstance().getString(R.string.tahanun25Title));

				if (SSApp.getInstance().getNusach() == Nusach.EDOT) {
					row.setText(SSApp.getInstance().getString(R.string.tahanun25));
				} else if (SSApp.getInstance().getNusach() == Nusach.ASHKENAZ) {
					row.setText(SSApp.getInstance().getString(
							R.string.tahanun25Ashkenaz));
				} else if (SSApp.getInstance().getNusach() == Nusach.SFARAD) {
					row.setText(SSApp.getInstance().getString(
							R.string.tahanun25Sefarad));
				} else if (SSApp.getInstance().getNusach() == Nusach.CHABAD) {
					row.setText(SSApp.getInstance().getString(
							R.string.tahanun25Chabad));
				}
				row.setExpandState(ExpandState.NONE);
				rows2.add(row);
				rowTitles.put(rows2.size(), row.getTitle());
			}

		}

		// Tahanun Chabad
		if ((SSApp.getInstance().getJewishDate().isAvinuMalkenuDay() || (SSApp.getInstance()
				.getJewishDate().isTaanis()
				&& SSApp.getInstance().getJewishDate().getYomTovIndex() != TISHA_BEAV))
				&& SSApp.getInstance().getNusach() == Nusach.CHABAD) {
			// Chabad on an Avinu Malkenu day, or on a fast other than Tisha B'Av, gets a
			// menu-listed row (Avinu Malkenu on its days, otherwise tahanunAvinuChabad) and then
			// the closing passage as a separate row left out of the menu.
			TfilaRow row = new TfilaRow();
			row.setTitle(SSApp.getInstance().getString(R.string.avinuTitle));
			if (SSApp.getInstance().getJewishDate().isAvinuMalkenuDay()) {
				row.setText(SSApp.getInstance().getString(R.string.avinuChabad));
			} else {
				row.setText(SSApp.getInstance().getString(
						R.string.tahanunAvinuChabad));
			}
			row.setExpandState(ExpandState.NONE);
			rows2.add(row);
			rowTitles.put(rows2.size(), row.getTitle());

			row = new TfilaRow();
			row.setTitle(SSApp.getInstance().getString(R.string.klum));
			row.setText(R.string.tahanunSofChabad);
			row.setExpandState(ExpandState.NONE);
			rows2.add(row);
		} else if (SSApp.getInstance().getNusach().equals(Nusach.CHABAD)) {
			// On other days Chabad still says tahanunAvinuChabad, joined with the closing passage
			// into one untitled row, so no menu entry is added.
			TfilaRow row = new TfilaRow();
			row.setTitle(SSApp.getInstance().getString(R.string.klum));
			row.setText(SSApp.getInstance().getString(R.string.tahanunAvinuChabad)
					+ SSApp.getInstance().getString(R.string.tahanunSofChabad));
			row.setExpandState(ExpandState.NONE);
			rows2.add(row);
		}

		// end of tachanun for Ashkenaz and Sfarad
		if (SSApp.getInstance().getNusach() != Nusach.EDOT
				&& !SSApp.getInstance().getNusach().equals(Nusach.CHABAD)) {
			// Sfarad and Ashkenaz close with their own final passage. It has the klum title and no
			// menu entry, so the menu stays on the last Tachanun or Avinu Malkenu row.
			TfilaRow row = new TfilaRow();
			row.setTitle(SSApp.getInstance().getString(R.string.klum));

			if (SSApp.getInstance().getNusach() == Nusach.ASHKENAZ) {
				row.setText(SSApp.getInstance().getString(
						R.string.tahanunSofAshkenaz));
			} else if (SSApp.getInstance().getNusach() == Nusach.SFARAD) {
				row.setText(SSApp.getInstance().getString(
						R.string.tahanunSofSfarad));
			}
			row.setExpandState(ExpandState.NONE);
			rows2.add(row);
		}

		// Kadish Chatzi
		if (SSApp.getInstance().getTfilaMode() != TfilaMode.YAHID) {
			// KadishGenerator appends half Kaddish to the same list and map, so it has to run last
			// to come after the closing rows; alone, no Kaddish is added.
			KadishGenerator kadishGenerator = new KadishGenerator(KadishType.HATZI,
					ExpandState.NONE, rows2, rowTitles);
			kadishGenerator.generate();
		}

		// The same list object passed to the constructor, now holding this section's rows as well.
		return rows2;
	}

	/**
	 * Returns the shared map itself, so it also holds entries added by other generators that used
	 * the same map.
	 */
	@Override
	public LinkedHashMap<Integer, String> getMenu() {
		return rowTitles;
	}
}
