/*
 * Shows a month grid of days around a Jewish date and, for a tapped day, a list of its details.
 * The date travels as epoch milliseconds under "calendar", read from saved state or from the
 * arguments. LoadDaysTask builds a list of whole weeks in the background and passes it to setDays.
 * DayAdapter draws those days from the shared days field, coloring them against selectedDate. A
 * tap calls showDayDetails, which reads zmanim from the active location's calendar and fills the
 * details list.
 */
package com.rallevia.smartsiddur.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.util.JewishDate;
import com.rallevia.smartsiddur.util.SSApp;
import com.rallevia.smartsiddur.util.UiUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.kosherjava.zmanim.ComplexZmanimCalendar;

import org.joda.time.DateTime;

public class LuachFragment
        extends Fragment {

    /**
     * The date the grid is built around; its Jewish month decides which cells are active.
     * onSaveInstanceState stores it.
     */
    private JewishDate selectedDate;

    private View progressBar;

    private GridView gridView;
    private ListView detailsList;
    private DayAdapter adapter;
    /**
     * Null until LoadDaysTask finishes. While it is null, DayAdapter reports zero cells, so getDay
     * is not reached.
     */
    private List<JewishDate> days;


    /**
     * The clicked position indexes straight into days through the adapter.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (adapter != null) {
                showDayDetails(adapter.getDay(position));
            }
        }
    };

    /**
     * Only the instant in milliseconds is stored; onViewCreated rebuilds the JewishDate from it.
     */
    public static LuachFragment newInstance(JewishDate date) {
        LuachFragment fragment = new LuachFragment();

        Bundle args = new Bundle();
        args.putLong("calendar", date.getGregorianCalendar().getTime().getTime());
        fragment.setArguments(args);

        return fragment;
    }


    public LuachFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.luach_fragment, container, false);
    }

    /**
     * The list is kept by reference and the adapter is told to redraw.
     */
    public void setDays(List<JewishDate> days) {
        this.days = days;

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        long time;
        // Saved state comes first, so a recreated fragment keeps its date. Without it, the
        // arguments need a "calendar" value; a missing key reads as 0, the epoch start.
        if (savedInstanceState != null) {
            time = savedInstanceState.getLong("calendar");
        } else {
            time = getArguments().getLong("calendar");
        }

        selectedDate = new JewishDate(new Date(time));

        progressBar = view.findViewById(R.id.progressBar);
        // Stays visible until onDaysLoaded hides it.
        progressBar.setVisibility(View.VISIBLE);

        gridView = (GridView) view.findViewById(R.id.luach_grid_view);
        gridView.setOnItemClickListener(itemClickListener);
        adapter = new DayAdapter();
        gridView.setAdapter(adapter);

        detailsList = (ListView) view.findViewById(R.id.date_details_list);

        ViewGroup titleLayout = (ViewGroup) view.findViewById(R.id.day_names);
        String[] titles = getActivity().getResources().getStringArray(R.array.days_array);
        // days_array must have at least as many entries as day_names has children, or the indexing
        // throws.
        for (int i = 0; i < titleLayout.getChildCount(); i ++) {
            ((TextView) titleLayout.getChildAt(i)).setText(titles[i]);
        }

        // Started only after the adapter is set, because onDaysLoaded does nothing while the
        // adapter is null.
        new LoadDaysTask().execute();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("calendar", selectedDate.getGregorianCalendar().getTime().getTime());
    }

    /**
     * Adds lines in a fixed order: Hebrew date, Gregorian date, sunset, Shabbat lines, Rosh
     * Chodesh, holiday, fast start, omer, daf yomi. The setCalendar calls move the calendar object
     * returned by getActiveLocation().getCalendar() to other days, and each move is undone before
     * later lines read it. The candle lighting offset is set on that same calendar object.
     */
    private void showDayDetails(JewishDate date) {
        List<String> details = new ArrayList<>();

        ComplexZmanimCalendar zmanimCalendar = SSApp.getInstance().getActiveLocation().getCalendar();
        zmanimCalendar.setCalendar(UiUtils.toAppDateTime(date.getGregorianCalendar().getTime()).toGregorianCalendar());
        zmanimCalendar.setCandleLightingOffset(SSApp.getInstance().getShabbatStart());

        // The temporal unit is the zmanimCalendar.getShaahZmanisGra() or
        // zmanimCalendar.getShaahZmanisMGA() value divided by 60, chosen by the getZamnKlali setting.
        double proportionalMinute = 0;
        if (SSApp.getInstance().getZamnKlali() == 1) {
            // The shaah zmanis value is divided as a whole number before it becomes a double, so
            // any remainder is dropped. For example, a 75-minute temporal hour is 4,500,000 ms,
            // and dividing by 60 gives 75,000 ms per temporal minute.
            proportionalMinute = zmanimCalendar.getShaahZmanisGra() / 60; // temporal shaot begin
        } else {
            proportionalMinute = zmanimCalendar.getShaahZmanisMGA() / 60; // temporal shaot end
        }

        // hebrew date
        details.add(SSApp.getInstance().getHebrewDateFormatter().format(date));

        // gregorian date
        details.add(UiUtils.toAppDateTime(date.getGregorianCalendar().getTime()).toString("dd MMMMMM yyyy", SSApp.getInstance().getLocale()));

        // sunset
        DateTime sunsetTime = UiUtils.toAppDateTime(zmanimCalendar.getSunset());
        details.add(getString(R.string.sunsetZmanTitle) + " " + UiUtils.formatTime(sunsetTime));

        // shabbat
        if (date.getDayOfWeek() == Calendar.SATURDAY) {
            // Candle lighting is computed for the day before, moving the calendar back by one day
            // from sunset; the end is read from Shabbat's own day.
            zmanimCalendar.setCalendar(sunsetTime.minusDays(1).toGregorianCalendar());
            DateTime candleTime = UiUtils.toAppDateTime(zmanimCalendar.getCandleLighting());
            // Moves the calendar back to Shabbat itself, so the end time and the later fast lines
            // read the shown day.
            zmanimCalendar.setCalendar(sunsetTime.toGregorianCalendar());
            details.add(getString(R.string.shabbat_title)+" " + SSApp.getInstance().getHebrewDateFormatter().formatParsha(date) + " " + UiUtils.formatTime(candleTime));

            // Values 0, 2 and 3 pick 20, 40 or 72 temporal minutes after sunset. Any other value,
            // 1 included, uses getTzaisGeonim8Point5Degrees. With a 75,000 ms temporal minute, 20
            // of them add 1,500,000 ms, which is 25 minutes.
            if (SSApp.getInstance().getShabbatEnds() == 0) {
                // proportionalMinute is in milliseconds; the end is 20, 40 or 72 of them after
                // sunset, by setting.
                sunsetTime = UiUtils.toAppDateTime(zmanimCalendar.getSunset()).plusMillis((int)proportionalMinute*20);
            } else if (SSApp.getInstance().getShabbatEnds() == 2) {
                sunsetTime = UiUtils.toAppDateTime(zmanimCalendar.getSunset()).plusMillis((int)proportionalMinute*40);
            } else if (SSApp.getInstance().getShabbatEnds() == 3) {
                // The (int) cast applies to proportionalMinute before the multiplication. With a
                // 60,000 ms temporal minute, 72 of them add 4,320,000 ms, which is 72 clock
                // minutes.
                sunsetTime = UiUtils.toAppDateTime(zmanimCalendar.getSunset()).plusMillis((int)proportionalMinute*72);
            } else {
                sunsetTime = UiUtils.toAppDateTime(zmanimCalendar.getTzaisGeonim8Point5Degrees());
            }

            details.add(getString(R.string.shabbatEndZmanTitle)+ " " +UiUtils.formatTime(sunsetTime, SSApp.getInstance().is24Hours()));
        }

        if (date.isRoshChodesh()) {
            details.add(SSApp.getInstance().getHebrewDateFormatter().formatRoshChodesh(date));
        }

        // holiday
        if (date.getYomTovIndex() != -1) {
            String name = SSApp.getInstance().getHebrewDateFormatter().formatYomTov(date);

            if (date.isYomTovAssurBemelacha()) {
                // Candle lighting is read from the day before, the end from the holiday's own day.
                DateTime holiday = UiUtils.toAppDateTime(date.getGregorianCalendar().getTime());
                zmanimCalendar.setCalendar(holiday.minusDays(1).toGregorianCalendar());
                DateTime candleTime = UiUtils.toAppDateTime(zmanimCalendar.getCandleLighting());
                // Moves the calendar back to the holiday's own day, so its end time and the erev
                // Tisha Bav line read that day.
                zmanimCalendar.setCalendar(holiday.toGregorianCalendar());
                details.add(name + " " + SSApp.getInstance().getHebrewDateFormatter().formatParsha(date) + " " + UiUtils.formatTime(candleTime, SSApp.getInstance().is24Hours()));

                // The same end-time choice as Shabbat, read from the holiday's own day.
                if (SSApp.getInstance().getShabbatEnds() == 0) {
                    sunsetTime = UiUtils.toAppDateTime(zmanimCalendar.getSunset()).plusMillis((int)proportionalMinute*20);
                } else if (SSApp.getInstance().getShabbatEnds() == 2) {
                    sunsetTime = UiUtils.toAppDateTime(zmanimCalendar.getSunset()).plusMillis((int)proportionalMinute*40);
                } else if (SSApp.getInstance().getShabbatEnds() == 3) {
                    sunsetTime = UiUtils.toAppDateTime(zmanimCalendar.getSunset()).plusMillis((int)proportionalMinute*72);
                } else {
                    sunsetTime = UiUtils.toAppDateTime(zmanimCalendar.getTzaisGeonim8Point5Degrees());
                }

                details.add(getString(R.string.shabbatEndZmanTitle)+ " " + SSApp.getInstance().getHebrewDateFormatter().formatParsha(date) + " " +UiUtils.formatTime(sunsetTime));
            } else if (date.isTaanis()) { // fast days
                // Tisha Bav uses zmanimCalendar.getTzaisGeonim6Point45Degrees() for the fast time;
                // every other fast day uses zmanimCalendar.getTzaisGeonim4Point61Degrees().
                DateTime fastEnd = date.getYomTovIndex() == JewishDate.TISHA_BEAV ? UiUtils.toAppDateTime(zmanimCalendar.getTzaisGeonim6Point45Degrees()) : UiUtils.toAppDateTime(zmanimCalendar.getTzaisGeonim4Point61Degrees());
                details.add(name + " - " + getString(R.string.zomZmanTitle) + " " + UiUtils.formatTime(fastEnd));
            } else {
                details.add(name);
            }
        }

        // fast days standalone
        if (date.isErevTishaBav()) {
            // Reads the sea-level sunset of the shown day, because each earlier block moves the
            // calendar back to that day.
            details.add(getString(R.string.zomStartZmanTitle) + " " + UiUtils.formatTime(UiUtils.toAppDateTime(zmanimCalendar.getSeaLevelSunset())));
        }

        // -1 means the day is not in the omer count.
        if (date.getDayOfOmer() != -1) {
            details.add(SSApp.getInstance().getHebrewDateFormatter().formatOmer(date));
        }

        details.add(SSApp.getInstance().getHebrewDateFormatter().formatDafYomiBavli(date.getDafYomiBavli()));

        // A new adapter is built on every tap and replaces the previous list.
        ArrayAdapter<String> detailsAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_row_alef, details);
        detailsList.setAdapter(detailsAdapter);
    }

    /**
     * Runs the date arithmetic off the UI thread. It reads selectedDate and delivers the result to
     * onDaysLoaded on the UI thread.
     */
    private class LoadDaysTask
            extends AsyncTask<Void, Void, List<JewishDate>> {


        @Override
        protected List<JewishDate> doInBackground(Void... params) {

            Calendar lastDate = Calendar.getInstance();
            lastDate.setTime(selectedDate.getGregorianCalendar().getTime());
            // The last date is the selected date plus selectedDate.getDaysInJewishMonth() days.
            lastDate.add(Calendar.DATE, selectedDate.getDaysInJewishMonth());

            List<JewishDate> datesList = new ArrayList<>();

            Calendar startDay = Calendar.getInstance();
            startDay.setTime(selectedDate.getGregorianCalendar().getTime());
            // Calendar.SUNDAY is the lowest DAY_OF_WEEK value, so this steps back to the Sunday on
            // or before the selected date. A Wednesday steps back three days.
            while (startDay.get(Calendar.DAY_OF_WEEK) > Calendar.SUNDAY) {
                startDay.add(Calendar.DATE, -1);
            }

            // whole weeks: from the Sunday on or before the start until a Sunday past the last date
            while ((!startDay.equals(lastDate) && !startDay.after(lastDate)) ||
                    startDay.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {

                datesList.add(new JewishDate(startDay));
                startDay.add(Calendar.DATE, 1);
            }

            return datesList;
        }

        @Override
        protected void onPostExecute(List<JewishDate> dates) {
            super.onPostExecute(dates);

            onDaysLoaded(dates);
        }

        protected void onDaysLoaded(List<JewishDate> dates) {
            // isAdded() guards a task that finishes after the fragment is detached; in that case
            // the list and the progress bar stay untouched.
            if (isAdded() && adapter != null) {
                setDays(dates);

                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the outer days and selectedDate fields directly, so setDays only needs to notify it.
     */
    private class DayAdapter
            extends BaseAdapter {

        @Override
        public int getCount() {
            return days == null ? 0 : days.size();
        }

        @Override
        public Object getItem(int position) {
            return getDay(position);
        }

        @Override
        public long getItemId(int position) {
            // Every cell has the id 0; clicks are resolved by position.
            return 0;
        }

        public JewishDate getDay(int position) {
            return days.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            DayViewHolder viewHolder;
            // A cell is inflated once, and its text views are kept in a holder stored as the
            // view's tag for reuse.
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.date_cell, parent, false);
                viewHolder = new DayViewHolder();

                viewHolder.hebrewDateView = (TextView) convertView.findViewById(R.id.hebrew_date_textview);
                viewHolder.gregorianDateView = (TextView) convertView.findViewById(R.id.gregorian_date_textview);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DayViewHolder) convertView.getTag();
            }

            // The Jewish day is written as a Hebrew number and the Gregorian day as a plain
            // integer.
            viewHolder.hebrewDateView.setText(SSApp.getInstance().getHebrewDateFormatter().formatHebrewNumber(getDay(position).getJewishDayOfMonth()));
            viewHolder.gregorianDateView.setText(String.valueOf(getDay(position).getGregorianDayOfMonth()));

            // A recycled cell is first reset to a plain enabled day, whatever day it showed before.
            convertView.setEnabled(true);
            convertView.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.hebrewDateView.setTextColor(Color.BLACK);
            viewHolder.gregorianDateView.setTextColor(Color.BLACK);

            // Days whose getJewishMonth() value differs from the selected date's are grayed out and
            // not clickable.
            if (selectedDate.getJewishMonth() != getDay(position).getJewishMonth()) {
                convertView.setEnabled(false);
                convertView.setClickable(false);

                viewHolder.hebrewDateView.setTextColor(Color.GRAY);
                viewHolder.gregorianDateView.setTextColor(Color.GRAY);
            } else {
                // Even positions in the current month get a light stripe, which the highlight
                // colors below paint over.
                if (position % 2 == 0) {
                    convertView.setBackgroundColor(Color.parseColor("#ecf0f1"));
                }

                // Color priority: today first, then Rosh Chodesh, then fasts (including Yom Hashoah
                // and Yom Hazikaron), then holidays or Shabbat.
                if (getDay(position).equals(SSApp.getInstance().getJewishDate())) {
                    convertView.setBackgroundColor(getResources().getColor(R.color.primary));
                    viewHolder.hebrewDateView.setTextColor(Color.WHITE);
                    viewHolder.gregorianDateView.setTextColor(Color.WHITE);
                } else if (getDay(position).isRoshChodesh()) {
                    convertView.setBackgroundColor(Color.parseColor("#33b5e5"));
                    viewHolder.hebrewDateView.setTextColor(Color.WHITE);
                    viewHolder.gregorianDateView.setTextColor(Color.WHITE);
                } else if (getDay(position).isTaanis() || getDay(position).getYomTovIndex() == JewishDate.YOM_HASHOAH || getDay(position).getYomTovIndex() == JewishDate.YOM_HAZIKARON) { // fast day
                    convertView.setBackgroundColor(Color.parseColor("#e74c3c"));
                    viewHolder.hebrewDateView.setTextColor(Color.WHITE);
                    viewHolder.gregorianDateView.setTextColor(Color.WHITE);
                } else if (getDay(position).isYomTovAssurBemelacha() || getDay(position).getDayOfWeek() == Calendar.SATURDAY) {
                    convertView.setBackgroundColor(Color.parseColor("#3498db"));
                    viewHolder.hebrewDateView.setTextColor(Color.WHITE);
                    viewHolder.gregorianDateView.setTextColor(Color.WHITE);
                }
            }

            return convertView;
        }


        /**
         * Stored in the cell's tag so a recycled cell skips findViewById.
         */
        private class DayViewHolder {
            protected TextView hebrewDateView;
            protected TextView gregorianDateView;
        }
    }

}
