package com.rallevia.smartsiddur.generators;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.util.JewishDate;
import com.rallevia.smartsiddur.util.SSApp;
import com.rallevia.smartsiddur.util.UiUtils;
import com.rallevia.smartsiddur.util.ZmanimDay;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Base for the prayer generators: holds the shared rows, the menu and the date state; subclasses
 * override generate and getMenu.
 */
public class TfilaGenerator implements Parcelable, RowGenerator {

    /**
     * Parcelable interface: make it possible to create an instance of this Generator from a
     * parcel.
     */
    @SuppressWarnings("unused")
    public static final GeneratorCreator<TfilaGenerator> CREATOR = new GeneratorCreator<>(TfilaGenerator.class);

    protected Resources resources;
    // the generated rows
    protected ArrayList<TfilaRow> rows;
    // menu titles keyed by row count
    protected LinkedHashMap<Integer, String> menu;
    protected boolean noTahanun;
    protected boolean avel;
    protected long millis;
    protected ZmanimDay zmanim;
    protected com.kosherjava.zmanim.ComplexZmanimCalendar zmanimCalendar;
    protected JewishDate calendar;

    public TfilaGenerator() {
        // rows is always null at this point, so every field is loaded from the app state; only
        // resources is set outside the check.
        if (rows == null) {
            rows = new ArrayList<>();
            menu = new LinkedHashMap<>();
            noTahanun = SSApp.getInstance().isNoTahanun();
            avel = SSApp.getInstance().isAvel();
            millis = SSApp.getInstance().getDate().getMillis();
            calendar = SSApp.getInstance().getJewishDate();
            zmanimCalendar = SSApp.getInstance().getActiveLocation().getCalendar();
            zmanim = SSApp.getInstance().getCivilDate();
        }
        resources = SSApp.getInstance().getResources();
    }

    public void setNoTahanun(boolean noTahanun) {
        this.noTahanun = noTahanun;
    }

    public void setAvel(boolean avel) {
        this.avel = avel;
    }

    public void setCalendar(JewishDate calendar) {
        this.calendar = calendar;
        // Changing the calendar also rebuilds zmanim from the new date, so the two stay in step.
        zmanim = new ZmanimDay(calendar.getGregorianDate());
    }

    public void setZmanimCalendar(com.kosherjava.zmanim.ComplexZmanimCalendar zmanimCalendar) {
        this.zmanimCalendar = zmanimCalendar;
    }

    public com.kosherjava.zmanim.ComplexZmanimCalendar getZmanimCalendar() {
        return zmanimCalendar;
    }

    public ZmanimDay getZmanim() {
        return zmanim;
    }

    public ArrayList<TfilaRow> getRows() {
        return rows;
    }

    @Override
    public ArrayList<TfilaRow> generate() {
        // The base generator yields no rows; callers must use a subclass.
        return null;
    }

    public LinkedHashMap<Integer, String> getMenu() { return null; }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the rows, the menu, both flags and the date millis to the parcel.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The field order written here must match the order in which GeneratorCreator reads the
        // parcel back.
        out.writeTypedList(rows);
        UiUtils.writeSerializableMap(out, flags, menu);
        // Booleans are written as single bytes, 1 for true and 0 for false.
        out.writeByte((byte) (noTahanun ? 1 : 0));     // true is written as 1
        out.writeByte((byte) (avel ? 1 : 0));
        out.writeLong(millis);
    }

}
