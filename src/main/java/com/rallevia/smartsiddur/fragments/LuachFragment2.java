/*
 * Shows a Hebrew calendar as a swipeable pager with one page per month of the selected Jewish
 * year, plus a month spinner and a year spinner kept in step with it. The fields currentYear and
 * currentMonthIndex are the shared state. The pager adapter builds every page from currentYear and
 * a 1-based month position mapped through UiUtils.getJewishMonth, and loadMonthNames builds the
 * month spinner's names the same way, so page i and name i name the same month. A swipe moves the
 * month spinner through pageChangeListener, and picking a month moves the pager. Picking a year
 * rebuilds the names, swaps the month adapter and forces every page to be rebuilt.
 */
package com.rallevia.smartsiddur.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.rallevia.smartsiddur.MainActivity;
import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.util.JewishDate;
import com.rallevia.smartsiddur.util.SSApp;
import com.rallevia.smartsiddur.util.UiUtils;

public class LuachFragment2 extends Fragment implements AdapterView.OnItemSelectedListener {
    private JazzyViewPager pager;
    private LuachPagerAdapter pagerAdapter;
    /**
     * Read once when the fragment is constructed, from the app's current Jewish date; it changes
     * only when a different year is picked.
     */
    private int currentYear = SSApp.getInstance().getJewishDate().getJewishYear();
    /**
     * Turns the app's Jewish month number into a zero-based page position. It relies on
     * currentYear, which is declared above and so is already set when this initializer runs. In a
     * plain year month 7 gives (7+5)%12 = 0 and month 6 gives 11. In a leap year month 7 gives
     * (7+5+1)%13 = 0 and month 13 gives 19%13 = 6.
     */
    private int currentMonthIndex = (SSApp.getInstance().getJewishDate().getJewishMonth() + 5
            + (JewishDate.isLeapYear(currentYear) ? 1 : 0))
            % (JewishDate.isLeapYear(currentYear) ? 13 : 12);
    private Spinner monthSpinner;
    private Spinner yearSpinner;
    private String[] monthNames;
    private String[] yearNames;
    private ArrayAdapter<String> monthAdapter;
    private ArrayAdapter<String> yearAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.luach_view_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((MainActivity) getActivity()).setupToolbar(toolbar, false);
        toolbar.setTitle(getString(R.string.calendar));

        pager = view.findViewById(R.id.jazzy_pager);
        pager.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
        pager.setPagingEnabled(true);
        pagerAdapter = new LuachPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setPageMargin(30);
        // This runs before the page listener is attached and before the spinners are looked up. A
        // page change that fired now would find monthSpinner still null.
        pager.setCurrentItem(currentMonthIndex);
        pager.setOnPageChangeListener(pageChangeListener);

        monthSpinner = view.findViewById(R.id.luach_month_spinner);
        yearSpinner = view.findViewById(R.id.luach_year_spinner);

        // Index 1 is currentYear, with the year before it at 0 and the year after it at 2;
        // getYearSelection and getYearAtOffset use the same layout.
        yearNames = new String[]{
                SSApp.getInstance().getHebrewDateFormatter().formatHebrewNumber(currentYear - 1),
                SSApp.getInstance().getHebrewDateFormatter().formatHebrewNumber(currentYear),
                SSApp.getInstance().getHebrewDateFormatter().formatHebrewNumber(currentYear + 1)
        };

        // This must run before monthAdapter is built, because the adapter wraps the monthNames
        // array it fills.
        loadMonthNames();

        monthAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, monthNames);
        yearAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, yearNames);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        monthSpinner.setAdapter(monthAdapter);
        yearSpinner.setAdapter(yearAdapter);

        monthSpinner.setOnItemSelectedListener(this);
        yearSpinner.setOnItemSelectedListener(this);

        // The listeners are attached by now, so these selections reach onItemSelected. Both match
        // the current state, so neither branch there changes anything.
        monthSpinner.setSelection(currentMonthIndex);
        yearSpinner.setSelection(getYearSelection());

        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Luach").putContentType("Luach"));
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The spinner change reaches onItemSelected, which stores the position in
            // currentMonthIndex. That is how a swipe updates the shared index.
            monthSpinner.setSelection(position, true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Places currentYear relative to the app's Jewish year: equal gives 1, later gives 2 and
     * earlier gives 0. For example, app year Y with currentYear Y+1 gives 2. Any gap larger than
     * one year still maps to 0 or 2.
     */
    private int getYearSelection() {
        if (SSApp.getInstance().getJewishDate().getJewishYear() == currentYear)
            return 1;
        else if (SSApp.getInstance().getJewishDate().getJewishYear() < currentYear)
            return 2;
        else
            return 0;
    }

    // The year spinner holds the previous, the current and the next year
    private int getYearAtOffset(int offset) {
        // Offset 0 gives the app's year minus one, offset 1 gives the app's year, and any other
        // offset gives it plus one. The year is read from the app's date on each call, not from
        // currentYear.
        if (offset == 0)
            return SSApp.getInstance().getJewishDate().getJewishYear() - 1;
        else if (offset == 1)
            return SSApp.getInstance().getJewishDate().getJewishYear();
        else
            return SSApp.getInstance().getJewishDate().getJewishYear() + 1;
    }

    /**
     * Fills monthNames with 12 or 13 entries for currentYear. Entry i is the formatter's name for
     * the month that UiUtils.getJewishMonth maps position i+1 to. The progress bar is toggled only
     * when a view exists.
     */
    private void loadMonthNames() {
        if (getView() != null)
            getView().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        JewishDate jewishDate = new JewishDate(currentYear, 1, 1,
                SSApp.getInstance().getJewishDate().getInIsrael());
        // The leap test here uses the instance method, while the pager's getCount uses the static
        // JewishDate.isLeapYear. The two must agree, or the month names and the pages fall out of
        // step.
        boolean leap = jewishDate.isJewishLeapYear();
        monthNames = new String[leap ? 13 : 12];
        for (int i = 0; i < monthNames.length; i++) {
            monthNames[i] = SSApp.getInstance().getHebrewDateFormatter()
                    .formatMonth(new JewishDate(currentYear,
                            UiUtils.getJewishMonth(i + 1, currentYear), 1));
        }
        if (getView() != null)
            getView().findViewById(R.id.progressbar).setVisibility(View.GONE);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A reselection of the current index is ignored. After a swipe the index still holds the
        // old page, so this branch runs, records the new position and moves the pager to the page
        // it already shows.
        if (parent.equals(monthSpinner) && position != currentMonthIndex) {
            currentMonthIndex = position;
            pager.setCurrentItem(currentMonthIndex, true);
        } else if (parent.equals(yearSpinner) && getYearAtOffset(position) != currentYear) {
            currentYear = getYearAtOffset(position);
            loadMonthNames();
            monthAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, monthNames);
            monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            monthSpinner.setAdapter(monthAdapter);
            monthSpinner.setOnItemSelectedListener(this);

            pagerAdapter.notifyDataSetChanged();
            pager.setCurrentItem(monthSpinner.getSelectedItemPosition(), true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Builds pages lazily and reads currentYear at call time, so the pages follow a change of year
     * once notifyDataSetChanged is called.
     */
    private class LuachPagerAdapter extends FragmentStatePagerAdapter {

        public LuachPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A zero-based position becomes month position position+1 and then a month number, on
            // day 1, the same mapping that loadMonthNames uses.
            return LuachFragment.newInstance(new JewishDate(currentYear,
                    UiUtils.getJewishMonth(position + 1, currentYear), 1));
        }

        @Override
        public int getCount() {
            return JewishDate.isLeapYear(currentYear) ? 13 : 12;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is rebuilt on notifyDataSetChanged, since a page shows a month of one year.
            return POSITION_NONE;
        }

        /**
         * Pages are fragments, so a view belongs to the page whose fragment root view is that same
         * view. A null object never matches.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            if (object != null)
                return ((Fragment) object).getView() == view;
            else return false;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            // Registers each page object with JazzyViewPager, so its transition effect can find
            // the object for each position.
            pager.setObjectForPosition(obj, position);
            return obj;
        }
    }
}
