/*
 * Shows the omer counting text for the Hebrew day being counted. newInstance uses today until plag
 * hamincha at the active location has passed and the next day after that. It builds an
 * OmerGenerator for that day and moves the zmanim calendar to the same date. onViewCreated shows a
 * snackbar with a time taken from ZmanimDay when the current time lies in the window the inline
 * comment describes.
 */
package com.rallevia.smartsiddur.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.generators.OmerGenerator;
import com.rallevia.smartsiddur.util.JewishDate;
import com.rallevia.smartsiddur.util.SSApp;
import com.rallevia.smartsiddur.util.UiUtils;
import com.rallevia.smartsiddur.util.ZmanimDay;

import java.util.Calendar;
import java.util.Date;

import com.kosherjava.zmanim.ComplexZmanimCalendar;

import org.joda.time.DateTime;

public class OmerFragment extends TfilaFragment {

    public static OmerFragment newInstance() {
        OmerFragment fragment = new OmerFragment();
        ComplexZmanimCalendar zmanCalendar = SSApp.getInstance().getActiveLocation().getCalendar();
        // Set to now first, so plag hamincha is computed for today's date.
        zmanCalendar.setCalendar(Calendar.getInstance());
        DateTime plagHamincha = UiUtils.toAppDateTime(zmanCalendar.getPlagHamincha());
        JewishDate currentDay = new JewishDate(DateTime.now().toDate());
        // Advances the date once plag hamincha has passed, as the Hebrew day begins at evening.
        if (plagHamincha.isBeforeNow())
            currentDay.forward(Calendar.DATE, 1);
        OmerGenerator generator = new OmerGenerator(currentDay);
        Calendar cal = Calendar.getInstance();
        // The calendar then moves to the chosen day, so after plag the generator gets the next
        // day's zmanim.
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
        // Computed afresh from the current time, separately from the generator's calendar, so
        // chatzos is today's.
        ComplexZmanimCalendar zmanCalendar = SSApp.getInstance().getActiveLocation().getCalendar();
        zmanCalendar.setCalendar(Calendar.getInstance());
        Date time = new ZmanimDay(new Date()).getCustomTime();
        // Alert only between the calendar's getChatzos() time and the custom time, which must be
        // later for it to ever show.
        if (new Date().before(time) && new Date().after(zmanCalendar.getChatzos()))
            Snackbar.make(view, getString(R.string.arvit_zman_alert,
                    UiUtils.formatTime(UiUtils.toAppDateTime(time))), Snackbar.LENGTH_LONG).show();
    }
}
