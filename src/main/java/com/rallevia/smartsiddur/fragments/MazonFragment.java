/*
 * Shows the grace after meals text produced by a MazonGenerator, on top of the generator, adapters
 * and toolbar of TfilaFragment. On a first creation, if today is Purim or Rosh Chodesh and the
 * time is past sunset at the active location, a dialog offers to recalculate. Confirming gives the
 * generator today's date and zmanim and keeps that day in recalculatedDay. Four option flags
 * toggled from the toolbar menu live in fields, and each menu click rebuilds the generator from
 * all four flags, and from the confirmed day if there is one.
 */
package com.rallevia.smartsiddur.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;

import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.util.GeoLocation;
import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.generators.MazonGenerator;
import com.rallevia.smartsiddur.model.Location;
import com.rallevia.smartsiddur.util.JewishDate;
import com.rallevia.smartsiddur.util.SSApp;
import com.rallevia.smartsiddur.util.UiUtils;

import java.util.Date;

import org.joda.time.DateTime;

public class MazonFragment extends TfilaFragment {
    /**
     * All four flags start false and flip on each click of their menu item.
     */
    private boolean optionHatan;
    private boolean optionBrit;
    private boolean optionNoTahanun;
    private boolean optionAvel;
    // the day a confirmed recalculation chose; null until one is confirmed
    private JewishDate recalculatedDay;

    public static MazonFragment newInstance() {
        MazonFragment fragment = new MazonFragment();
        MazonGenerator generator = new MazonGenerator();
        Bundle bundle = new Bundle();
        // The generator is stored under the key "generator" with no calendar or zmanim set here,
        // unlike in MinchaFragment.
        bundle.putParcelable("generator", generator);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // The question is asked only on a first creation, not when the fragment is rebuilt from
        // saved state.
        if (savedInstanceState == null) {
            JewishDate currentDay = new JewishDate(new Date());
            boolean noTahanun = currentDay.isPurim() || currentDay.isRoshChodesh();
            Location loc = SSApp.getInstance().getActiveLocation();
            // Built from the active location's name, coordinates and elevation, with its Joda time
            // zone converted to a java.util.TimeZone.
            GeoLocation geoLocation = new GeoLocation(loc.getName(), loc.getLatitude(), loc.getLongitude(),
                    loc.getElevation(), loc.getDateTimeZone().toTimeZone());
            Date sunset = new ComplexZmanimCalendar(geoLocation).getSunset();
            // The dialog shows only on a no-tahanun day when the current day's time is past today's
            // sunset.
            if (noTahanun && currentDay.getGregorianCalendar().getTime().after(sunset)) {
                // Yes runs the recalculation; No has no listener and only closes the dialog.
                new AlertDialog.Builder(view.getContext()).setMessage(getString(R.string.startBeforeSunset,
                        UiUtils.formatTime(new DateTime(sunset)))).setPositiveButton(R.string.yes, (dialog, which) -> {
                    onRecalculateConfirmed(dialog, which);
                }).setNegativeButton(R.string.no, null).show();
            }
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The dialog can still be answered after the fragment is detached, and then nothing is
     * recalculated.
     */
    private void onRecalculateConfirmed(DialogInterface dialog, int which) {
        if (isAdded())
            recalculate();
    }

    /**
     * Does nothing until the inherited generator and adapter exist. Storing the day in
     * recalculatedDay is what lets later menu rebuilds keep this date.
     */
    private void recalculate() {
        if (generator != null && adapter != null) {
            Location loc = SSApp.getInstance().getActiveLocation();
            ComplexZmanimCalendar calendar = new ComplexZmanimCalendar(new GeoLocation(loc.getName(), loc.getLatitude(),
                    loc.getLongitude(), loc.getElevation(), loc.getDateTimeZone().toTimeZone()));
            generator.setZmanimCalendar(calendar);
            recalculatedDay = new JewishDate(new Date());
            generator.setCalendar(recalculatedDay);
            generator.generate();
            generator.getMenu();
            adapter.notifyDataSetChanged();
            spinnerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void setupMenu() {
        // The avel option appears only when the app's nusach is EDOT.
        toolbar.inflateMenu(R.menu.mazon);
        toolbar.getMenu().findItem(R.id.options).setVisible(true);
        toolbar.getMenu().findItem(R.id.option_avel).setVisible(SSApp.getInstance().getNusach()
                .equals(SSApp.Nusach.EDOT));
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Unmatched items toggle no flag, but like every other item they still flip their checked
        // state and trigger the rebuild below, share and theme included.
        if (item.getItemId() == R.id.option_hatan)
            optionHatan = !optionHatan;
        else if (item.getItemId() == R.id.option_brit)
            optionBrit = !optionBrit;
        else if (item.getItemId() == R.id.option_no_tahanun)
            optionNoTahanun = !optionNoTahanun;
        else if (item.getItemId() == R.id.option_avel)
            optionAvel = !optionAvel;
        else if (item.getItemId() == R.id.menu_item_share)
            shareTfila();
        else if (item.getItemId() == R.id.theme_menu)
            showThemePopup();
        item.setChecked(!item.isChecked());
        if (adapter != null) {
            // A new generator is built from all four flags so earlier toggles are kept, with the
            // calendar and zmanim of a confirmed recalculation.
            ComplexZmanimCalendar zmanimCalendar = generator.getZmanimCalendar();
            generator = new MazonGenerator();
            if (recalculatedDay != null) {
                generator.setZmanimCalendar(zmanimCalendar);
                generator.setCalendar(recalculatedDay);
            }
            ((MazonGenerator) generator).setHatan(optionHatan);
            ((MazonGenerator) generator).setBrit(optionBrit);
            ((MazonGenerator) generator).setNoTahanun(optionNoTahanun);
            ((MazonGenerator) generator).setAvel(optionAvel);
            generator.generate();
            adapter.notifyDataSetChanged();
            spinnerAdapter.setItems(generator.getMenu());
        }
        // Returns false on every path, handled item or not.
        return false;
    }

}
