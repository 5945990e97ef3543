/*
 * Shows the mincha prayer text. newInstance builds a MinchaGenerator for today and gives it the
 * active location's zmanim calendar set to the same day, passing the generator under "generator".
 * After the base view setup, a snackbar with the sunset time appears if sunset has already passed,
 * and the menu shows the options item.
 */
package com.rallevia.smartsiddur.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.generators.MinchaGenerator;
import com.rallevia.smartsiddur.util.JewishDate;
import com.rallevia.smartsiddur.util.SSApp;
import com.rallevia.smartsiddur.util.UiUtils;

import java.util.Calendar;
import java.util.Date;

public class MinchaFragment extends TfilaFragment {

    public static MinchaFragment newInstance() {
        MinchaFragment fragment = new MinchaFragment();
        MinchaGenerator generator = new MinchaGenerator();
        JewishDate currentDay = new JewishDate(new Date());
        generator.setCalendar(currentDay);
        com.kosherjava.zmanim.ComplexZmanimCalendar zmanCalendar = SSApp.getInstance().getActiveLocation().getCalendar();
        Calendar cal = Calendar.getInstance();
        // A new default-zone Calendar is set to the instant of the Jewish date's Gregorian
        // calendar, so the zmanim are computed for that day.
        cal.setTime(currentDay.getGregorianCalendar().getTime());
        zmanCalendar.setCalendar(cal);
        generator.setZmanimCalendar(zmanCalendar);
        Bundle bundle = new Bundle();
        bundle.putParcelable("generator", generator);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sunset comes from the generator's calendar, so it is the sunset of the day chosen in
        // newInstance, converted to the app's time zone for display.
        Date zman = UiUtils.toAppDateTime(generator.getZmanimCalendar().getSunset()).toDate();
        if (new Date().after(zman))
            Snackbar.make(view, getString(R.string.mincha_zman_alert,
                    UiUtils.formatTime(UiUtils.toAppDateTime(zman))), Snackbar.LENGTH_LONG).show();
    }

    @Override
    protected void setupMenu() {
        super.setupMenu();
        toolbar.getMenu().findItem(R.id.options).setVisible(true);
    }
}
