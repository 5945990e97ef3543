/*
 * Builds the evening prayer screen on top of TfilaFragment. newInstance picks the prayer's date
 * and passes a configured ArvitGenerator to the fragment as a Parcelable argument. After the view
 * is created, the fragment may show a short alert with the evening prayer time. On Yom Haatzmaut
 * or Yom Yerushalayim, while isMizrochnik is false, it also asks a yes/no question; a yes sets the
 * flag, recomputes the app date and regenerates the prayer text. setupMenu turns on the options
 * menu item.
 */
package com.rallevia.smartsiddur.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.generators.ArvitGenerator;
import com.rallevia.smartsiddur.util.JewishDate;
import com.rallevia.smartsiddur.util.SSApp;
import com.rallevia.smartsiddur.util.UiUtils;
import com.rallevia.smartsiddur.util.ZmanimDay;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import com.kosherjava.zmanim.ComplexZmanimCalendar;

import org.joda.time.DateTime;

import rx.Observable;
import rx.functions.Action1;

public class ArvitAlertFragment
        extends TfilaFragment {

    public static ArvitAlertFragment newInstance() {
        ArvitAlertFragment fragment = new ArvitAlertFragment();

        ArvitGenerator generator = new ArvitGenerator();

        // The location's calendar is first set to now so that getPlagHamincha returns today's plag
        // hamincha.
        ComplexZmanimCalendar zmanimCalendar = SSApp.getInstance().getActiveLocation().getCalendar();
        zmanimCalendar.setCalendar(Calendar.getInstance());

        DateTime plagHamincha = UiUtils.toAppDateTime(zmanimCalendar.getPlagHamincha());
        // Starts from the current instant; this date may be advanced below, before it is given to
        // the generator.
        JewishDate jd = new JewishDate(DateTime.now().toDate());
        // After plag hamincha the Jewish date is moved forward, so the evening prayer uses the
        // coming day's date.
        if (plagHamincha.isBeforeNow()) {
            jd.forward(Calendar.DATE, 1);
        }
        generator.setCalendar(jd);

        Calendar startTime = Calendar.getInstance();
        // The zmanim calendar is moved to the Gregorian time of the possibly advanced date, so the
        // generator's zmanim match its Jewish date. For example, at 19:00 with plag hamincha at
        // 17:45, both move to tomorrow.
        startTime.setTime(jd.getGregorianCalendar().getTime());
        zmanimCalendar.setCalendar(startTime);
        generator.setZmanimCalendar(zmanimCalendar);

        Bundle args = new Bundle();
        args.putParcelable("generator", generator);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get today's date
        JewishDate jewishDate = new JewishDate();
        jewishDate.setUseModernHolidays(true);

        ComplexZmanimCalendar zmanimCalendar = SSApp.getInstance().getActiveLocation().getCalendar();
        zmanimCalendar.setCalendar(Calendar.getInstance());

        Date today = new Date();
        // The same custom evening prayer time bounds the alert window and is shown inside the
        // alert text.
        final Date zmanArvit = new ZmanimDay(today).getCustomTime();

        // The alert shows only in the window after the time from zmanimCalendar.getChatzos() and
        // before the custom evening prayer time.
        if (new Date().before(zmanArvit) && new Date().after(zmanimCalendar.getChatzos())) {
            // The prayer time is converted with toAppDateTime before formatting, so the message
            // shows it in the app's time handling.
            Snackbar.make(view, getString(R.string.arvit_zman_alert, UiUtils.formatTime(UiUtils.toAppDateTime(zmanArvit))), Snackbar.LENGTH_LONG).show(); // + time of arvit
        }
        // ask if israel
        if (jewishDate.getYomTovIndex() == JewishDate.YOM_HAATZMAUT
                || jewishDate.getYomTovIndex() == JewishDate.YOM_YERUSHALAYIM) {
            // The question is asked only while isMizrochnik is false. Answering yes sets it, so
            // later views of this screen skip it.
            if (!SSApp.getInstance().isMizrochnik()) {
                final Snackbar snackbar = Snackbar.make(view, getString(R.string.israel_summery), Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SSApp.getInstance().setMizrochnik(true);

                        SSApp.getInstance().setDate(SSApp.getInstance().computeDate());

                        // generator and adapter are fields inherited from TfilaFragment. The new
                        // generator's text is generated here, and the adapter is then told to
                        // redraw it.
                        generator = new ArvitGenerator();
                        generator.generate();

                        adapter.notifyDataSetChanged();
                    }
                }).show();

                // The snackbar is created as indefinite, and this timer dismisses it after five
                // seconds if it is still shown or queued. That leaves about five seconds to
                // answer.
                Observable.timer(5, TimeUnit.SECONDS).subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (snackbar.isShownOrQueued()) {
                            snackbar.dismiss();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void setupMenu() {
        super.setupMenu();

        // This runs after super.setupMenu(), so the visibility set here is applied on top of the
        // base menu setup.
        toolbar.getMenu().findItem(R.id.options)
                .setVisible(true);
    }
}
