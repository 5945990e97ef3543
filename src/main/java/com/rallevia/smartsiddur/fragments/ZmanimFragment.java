/*
 * Computes the halachic times for the app's date at the active location and shows them as a list.
 * onCreateView moves the app date into the app zone, points the location's ComplexZmanimCalendar
 * and a JewishDate at it, and then calls buildRows. buildRows appends one map per row, keyed
 * "title", "zman" and sometimes "description". Rows that depend on the day (Erev Tisha Bav, fasts,
 * candle-lighting days, Erev Pesach) come first, followed by the daily times in a fixed order.
 * SSApp settings choose which calendar method feeds several rows. The finished list goes to
 * ZmanimAdapter, which binds each map to a zmanim_row view.
 */
package com.rallevia.smartsiddur.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.rallevia.smartsiddur.MainActivity;
import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.util.JewishDate;
import com.rallevia.smartsiddur.util.SSApp;
import com.rallevia.smartsiddur.util.UiUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.joda.time.DateTime;

/**
 * A fragment that is used to calculate the zmanim and 
 * show them.
 *
 */
public class ZmanimFragment extends Fragment {

	View rootView;
	/**
	 * Static, so it is shared by every instance and rewritten on each onCreateView.
	 */
	public static DateTime date;
	/**
	 * Re-dated in onCreateView; buildRows also sets its candle-lighting offset before reading that
	 * time.
	 */
	com.kosherjava.zmanim.ComplexZmanimCalendar zmanimCalendar;
	JewishDate jewishCalendar;
	/**
	 * The same list object is handed to the adapter, which reads it directly.
	 */
	ArrayList<HashMap<String, String>> rows;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.tfilot, container, false);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((MainActivity) getActivity()).setupToolbar(toolbar, false);
        toolbar.setTitle(getString(R.string.zmanim));

    	date = UiUtils.toAppZone(SSApp.getInstance().getDate());
		
		zmanimCalendar = SSApp.getInstance().getActiveLocation().getCalendar();

		// Must come before buildRows, since every getter computes for the calendar's current date.
		zmanimCalendar.setCalendar(date.toGregorianCalendar());
		
		jewishCalendar = new JewishDate(date.toGregorianCalendar());
		
		// A fresh list on each view creation keeps rows from piling up when the view is rebuilt.
		rows = new ArrayList<HashMap<String, String>>();
		
		buildRows();

        // Records one content view event each time the view is created.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Zmanim")
                .putContentType("Luach"));


		return rootView;
	}

	/**
	 * Builds every row for the current date and then installs the adapter; it must run after
	 * zmanimCalendar, jewishCalendar and rows are set.
	 */
	void buildRows() {
		double proportionalMinute;
		// A zamnKlali value of 1 selects the GRA hour here and any other value selects MGA, while
		// the Mincha Gedola and Plag rows below test for 0 instead.
		if (SSApp.getInstance().getZamnKlali() == 1) {
			// The proportional hour in milliseconds divided by 60: a proportional minute, which
			// the Shabbat-end offsets multiply. Since the division is integral, the fraction of a
			// millisecond is dropped.
			proportionalMinute = zmanimCalendar.getShaahZmanisGra() / 60L;
		} else {
			proportionalMinute = zmanimCalendar.getShaahZmanisMGA() / 60L;
		}

		// The fast start row shows sea-level sunset.
		if (jewishCalendar.isErevTishaBav()) {
			HashMap<String, String> row;

			row = new HashMap<String, String>();

			row.put("title", getString(R.string.zomStartZmanTitle));
			row.put("zman", UiUtils.formatTime(UiUtils.toAppDateTime(zmanimCalendar.getSeaLevelSunset()), SSApp.getInstance().is24Hours()));
			rows.add(row);
		}

		// Tisha Bav ends at the 6.45-degree tzais and every other fast at the 4.61-degree one.
		if (jewishCalendar.isTaanis()) {
			HashMap<String, String> row;

			row = new HashMap<String, String>();

			row.put("title", getString(R.string.zomZmanTitle));
			row.put(
					"zman",
					UiUtils.formatTime(jewishCalendar.getYomTovIndex() == JewishDate.TISHA_BEAV ? UiUtils.toAppDateTime(zmanimCalendar.getTzaisGeonim6Point45Degrees())
							: UiUtils.toAppDateTime(zmanimCalendar.getTzaisGeonim4Point61Degrees()), SSApp.getInstance().is24Hours()));
			rows.add(row);
		}

		// Friday or a candle-lighting day adds two rows, Shabbat start and Shabbat end.
		if (jewishCalendar.getDayOfWeek() == Calendar.FRIDAY || jewishCalendar.hasCandleLighting()) {
			HashMap<String, String> row;

			row = new HashMap<String, String>();

			row.put("title", getString(R.string.shabbatEnterZmanTitle));

			// Must run before getCandleLighting(), since it sets the Shabbat-start offset that
			// getCandleLighting() reflects.
			zmanimCalendar.setCandleLightingOffset(SSApp.getInstance().getShabbatStart());
			row.put("zman",
					UiUtils.formatTime(UiUtils.toAppDateTime(zmanimCalendar.getCandleLighting()), SSApp.getInstance().is24Hours()));
			rows.add(row);

			row = new HashMap<String, String>();

			row.put("title", getString(R.string.shabbat_end_title));
			// Mode 0 adds 20 proportional minutes to sunset, 2 adds 40 and 3 adds 72, and any
			// other value (1 included) uses the 8.5-degree tzais. For example, with a 3,600,000 ms
			// hour a minute is 60,000 ms, so mode 0 gives sunset plus 1,200,000 ms, i.e. 20
			// minutes. The cast applies to proportionalMinute before the multiplication.
			row.put(
					"zman",
					UiUtils.formatTime(
					SSApp.getInstance().getShabbatEnds() == 0 ?
					UiUtils.toAppDateTime(zmanimCalendar.getSunset()).plusMillis((int) proportionalMinute * 20)
					: SSApp.getInstance().getShabbatEnds() == 2 ?
					UiUtils.toAppDateTime(zmanimCalendar.getSunset()).plusMillis((int) proportionalMinute * 40)
					: SSApp.getInstance().getShabbatEnds() == 3 ?
					UiUtils.toAppDateTime(zmanimCalendar.getSunset()).plusMillis((int) proportionalMinute * 72)
					: UiUtils.toAppDateTime(zmanimCalendar.getTzaisGeonim8Point5Degrees()), SSApp.getInstance().is24Hours()));
			rows.add(row);
		}

		// Erev Pesach adds the two extra rows. The "arrow" key is stored, but the adapter does
		// not read it.
		if (jewishCalendar.getYomTovIndex() == JewishDate.EREV_PESACH) {
			HashMap<String, String> row;

			row = new HashMap<String, String>();

			row.put("title", getString(R.string.sofZmanAchilaTitle));
			row.put("zman",
					UiUtils.formatTime(UiUtils.toAppDateTime(zmanimCalendar.getSofZmanAchilasChametzMGA72Minutes()), SSApp.getInstance().is24Hours()));
			row.put("arrow", getString(R.string.yes));
			rows.add(row);

			row = new HashMap<String, String>();

			row.put("title", getString(R.string.sofZmanBiurTitle));
			row.put("zman",
					UiUtils.formatTime(UiUtils.toAppDateTime(zmanimCalendar.getSofZmanBiurChametzMGA72Minutes()), SSApp.getInstance().is24Hours()));

			rows.add(row);
		}

		// The rows from here on are added every day, in the order they are shown.
		HashMap<String, String> row;

		row = new HashMap<String, String>();

		row.put("title", getString(R.string.alotZmanTitle));
		DateTime time;
		// Dawn setting 0 gives 90 minutes, 1 gives 72 minutes and any other value the 16.1-degree
		// angle; each choice stores a matching description.
		if (SSApp.getInstance().getDawn() == 0){
			time = UiUtils.toAppDateTime(zmanimCalendar.getAlos90());
			row.put("description", getString(R.string.alot90Des));
		} else if (SSApp.getInstance().getDawn() == 1) {
			time = UiUtils.toAppDateTime(zmanimCalendar.getAlos72());
			row.put("description", getString(R.string.alot72Des));
		} else {
			time = UiUtils.toAppDateTime(zmanimCalendar.getAlos16Point1Degrees());
			row.put("description", getString(R.string.alot72DegDes));
		}
		row.put(
				"zman",
				UiUtils.formatTime(time, SSApp.getInstance().is24Hours()));
		row.put("arrow", getString(R.string.yes));
		rows.add(row);
		
		row = new HashMap<String, String>();

		row.put("title", getString(R.string.zizitZmanTitle));
		row.put(
				"zman",
				UiUtils.formatTime(UiUtils.toAppDateTime(zmanimCalendar.getMisheyakir11Point5Degrees()), SSApp.getInstance().is24Hours()));
		row.put("description", getString(R.string.zizitDes));

		rows.add(row);

		row = new HashMap<String, String>();

		row.put("title", getString(R.string.sunriseZmanTitle));
		// Sunrise mode 0 uses getSunrise and any other value the sea-level sunrise.
		row.put(
				"zman",
				UiUtils.formatTime(SSApp.getInstance().getSunriseMode() == 0 ? UiUtils.toAppDateTime(zmanimCalendar.getSunrise())
						: UiUtils.toAppDateTime(zmanimCalendar.getSeaLevelSunrise()), SSApp.getInstance().is24Hours()));
		row.put("description", getString(R.string.sunriseDes));

		rows.add(row);

		row = new HashMap<String, String>();

		// Both the MGA and GRA Shma rows are always listed, whatever the settings; each fills the
		// shared description template with its opinion label, and the same pattern repeats for
		// Tfila.
		row.put("title", getString(R.string.shmaZmanTitle));
		time = UiUtils.toAppDateTime(zmanimCalendar.getSofZmanShmaMGA());
		row.put("description", String.format(getString(R.string.shmaDes), getString(R.string.mgaDes)));
		row.put("zman", UiUtils.formatTime(time, SSApp.getInstance().is24Hours()));

		rows.add(row);

		row = new HashMap<String, String>();

		row.put("title", getString(R.string.shmaZmanTitle));
		time = UiUtils.toAppDateTime(zmanimCalendar.getSofZmanShmaGRA());
		row.put("description", String.format(getString(R.string.shmaDes), getString(R.string.graDes)));
		row.put("zman", UiUtils.formatTime(time, SSApp.getInstance().is24Hours()));
		
		rows.add(row);

		row = new HashMap<String, String>();

		row.put("title", getString(R.string.tfilaZmanTitle));
		time = UiUtils.toAppDateTime(zmanimCalendar.getSofZmanTfilaMGA());
		row.put("description", String.format(getString(R.string.shachritDes), getString(R.string.mgaDes)));
		row.put("zman", UiUtils.formatTime(time, SSApp.getInstance().is24Hours()));

		rows.add(row);

		row = new HashMap<String, String>();

		row.put("title", getString(R.string.tfilaZmanTitle));
		time = UiUtils.toAppDateTime(zmanimCalendar.getSofZmanTfilaGRA());
		row.put("description", String.format(getString(R.string.shachritDes), getString(R.string.graDes)));
		row.put("zman", UiUtils.formatTime(time, SSApp.getInstance().is24Hours()));

		rows.add(row);

		row = new HashMap<String, String>();

		row.put("title", getString(R.string.hatzotZmanTitle));
		row.put("zman",
				UiUtils.formatTime(UiUtils.toAppDateTime(zmanimCalendar.getChatzos()), SSApp.getInstance().is24Hours()));

		rows.add(row);

		row = new HashMap<String, String>();

		// A zamnKlali of 0 picks the 72-minute Mincha Gedola and the MGA label; any other value
		// picks the default calculation and the GRA label.
		row.put("title", getString(R.string.minchaBigZmanTitle));
		row.put(
				"zman",
				UiUtils.formatTime(SSApp.getInstance().getZamnKlali() == 0 ? UiUtils.toAppDateTime(zmanimCalendar.getMinchaGedola72Minutes())
						: UiUtils.toAppDateTime(zmanimCalendar.getMinchaGedola()), SSApp.getInstance().is24Hours()));
		if (SSApp.getInstance().getZamnKlali() == 0){
			row.put("description", String.format(getString(R.string.minchaDes), getString(R.string.mgaDes)));
		} else {
			row.put("description", String.format(getString(R.string.minchaDes), getString(R.string.graDes)));
		}
		rows.add(row);

		row = new HashMap<String, String>();

		// Uses the same zamnKlali rule as Mincha Gedola, so the time and its label always agree.
		row.put("title", getString(R.string.plagZmanTitle));
		row.put(
				"zman",
				UiUtils.formatTime(SSApp.getInstance().getZamnKlali() == 0 ? UiUtils.toAppDateTime(zmanimCalendar.getPlagHamincha72Minutes())
						: UiUtils.toAppDateTime(zmanimCalendar.getPlagHamincha()), SSApp.getInstance().is24Hours()));
		if (SSApp.getInstance().getZamnKlali() == 0){
			row.put("description", String.format(getString(R.string.plagDes), getString(R.string.mgaDes)));
		} else {
			row.put("description", String.format(getString(R.string.plagDes), getString(R.string.graDes)));
		}
		rows.add(row);

		row = new HashMap<String, String>();

		row.put("title", getString(R.string.sunsetZmanTitle));
		time = UiUtils.toAppDateTime(zmanimCalendar.getSunset());
		row.put("zman", UiUtils.formatTime(time, SSApp.getInstance().is24Hours()));
		row.put("description", getString(R.string.sunsetDes));

		rows.add(row);

		row = new HashMap<String, String>();

		row.put("title", getString(R.string.tzetZmanTitle));
		// If the opinion matches none of these cases, time keeps the Shma/Tfila/sunset value from the
		// previous rows, so the nightfall row shows the sunset time.
		switch (SSApp.getInstance().getTzetOpinion()){
		case HARAV_OVADIA:
			time = UiUtils.toAppDateTime(zmanimCalendar.getTzaisGeonim3Point7Degrees());
			row.put("description", getString(R.string.nightfallRabbiOvadiaDes));
			break;

		case GRA:
			time = UiUtils.toAppDateTime(zmanimCalendar.getTzaisGeonim4Point61Degrees());
			row.put("description", getString(R.string.nightfallGraDes));
			break;

		case BAAL_HATANIA:
			time = UiUtils.toAppDateTime(zmanimCalendar.getTzaisBaalHatanya());
			row.put("description", getString(R.string.nightfallTaniaDes));
			break;

		case CHAZON_ISH:
			time = UiUtils.toAppDateTime(zmanimCalendar.getTzaisGeonim5Point95Degrees());
			row.put("description", getString(R.string.nightfallIshDes));
			break;

		case RABENU_TAM:
			time = UiUtils.toAppDateTime(zmanimCalendar.getTzais72());
			row.put("description", getString(R.string.nightfallRabenuTamDes));
			break;
		}
		row.put("zman",
				UiUtils.formatTime(time, SSApp.getInstance().is24Hours()));

		rows.add(row);

		// The separate Rabenu Tam row is added only when that opinion isn't the main nightfall
		// choice, so the 72-minute time never shows up twice.
		if (SSApp.getInstance().getTzetOpinion().equals(SSApp.TzetOpinion.RABENU_TAM) == false){
			row = new HashMap<String, String>();

			row.put("title", getString(R.string.tzetRabenuTamTitle));
			row.put(
					"zman",
					UiUtils.formatTime(UiUtils.toAppDateTime(zmanimCalendar.getTzais72()), SSApp.getInstance()
							.is24Hours()));
			row.put("description", getString(R.string.nightfallRabenuTamDes));

			rows.add(row);
		}
		
		// A new adapter goes onto the layout's list view after all rows are in place.
		ListView lv = (ListView) rootView.findViewById(R.id.list);
		lv.setAdapter(new ZmanimAdapter(rows));
	}
	
	/**
	 * An inner class so that it can take the fragment's activity when built; the field initializer
	 * runs before the constructor, so it must be created while the fragment is attached.
	 */
	public class ZmanimAdapter extends BaseAdapter {

		private ArrayList<HashMap<String, String>> rows;
		private LayoutInflater inflater = null;
		View currentView;
		Activity activity = getActivity();

		public ZmanimAdapter(ArrayList<HashMap<String, String>> rows) {
			this.rows = rows;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the row map; getView reads rows directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled view when one is offered and inflates zmanim_row only otherwise;
			// currentView is overwritten on every call.
			currentView = convertView;
			if (convertView == null) {
				currentView = inflater.inflate(R.layout.zmanim_row, null);
			}

			TextView title, description, zman;

			title = (TextView) currentView.findViewById(R.id.title);
			description = (TextView) currentView.findViewById(R.id.description);
			zman = (TextView) currentView.findViewById(R.id.zman);

			HashMap<String, String> row = rows.get(position);

			title.setText(row.get("title"));
			// Rows with no description key yield null, which TextView shows as empty text, and
			// setting it on every call clears any old text on a recycled view.
			description.setText(row.get("description"));
			zman.setText(row.get("zman"));
			
			return currentView;
		}

	}

}
