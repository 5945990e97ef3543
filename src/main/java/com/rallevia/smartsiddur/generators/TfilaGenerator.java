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

    protected Resources mResources;
    // the generated rows
    protected ArrayList<TfilaRow> mList;
    // menu titles keyed by row count
    protected LinkedHashMap<Integer, String> mMenu;
    protected boolean mIsraelMode;
    protected boolean mSummerTime;
    protected long mMillis;
    protected ZmanimDay mZmanim;
    protected com.kosherjava.zmanim.ComplexZmanimCalendar mHebrewDate;
    protected JewishDate mCalendar;

    public TfilaGenerator() {
        // mList is always null at this point, so every field is loaded from the app state; only
        // mResources is set outside the check.
        if (mList == null) {
            mList = new ArrayList<>();
            mMenu = new LinkedHashMap<>();
            mIsraelMode = SSApp.getInstance().isNoTahanun();
            mSummerTime = SSApp.getInstance().isAvel();
            mMillis = SSApp.getInstance().getDate().getMillis();
            mCalendar = SSApp.getInstance().getJewishDate();
            mHebrewDate = SSApp.getInstance().getActiveLocation().getCalendar();
            mZmanim = SSApp.getInstance().getCivilDate();
        }
        mResources = SSApp.getInstance().getResources();
    }

    public void setIsraelMode(boolean israelMode) {
        mIsraelMode = israelMode;
    }

    public void setSummerTime(boolean summerTime) {
        mSummerTime = summerTime;
    }

    public void setCalendar(JewishDate calendar) {
        mCalendar = calendar;
        // Changing the calendar also rebuilds mZmanim from the new date, so the two stay in step.
        mZmanim = new ZmanimDay(mCalendar.getGregorianDate());
    }

    public void setHebrewDate(com.kosherjava.zmanim.ComplexZmanimCalendar hebrewDate) {
        mHebrewDate = hebrewDate;
    }

    public com.kosherjava.zmanim.ComplexZmanimCalendar getHebrewDate() {
        return mHebrewDate;
    }

    public ZmanimDay getZmanim() {
        return mZmanim;
    }

    public ArrayList<TfilaRow> getRows() {
        return mList;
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
        out.writeTypedList(mList);
        UiUtils.writeSerializableMap(out, flags, mMenu);
        // Booleans are written as single bytes, 1 for true and 0 for false.
        out.writeByte((byte) (mIsraelMode ? 1 : 0));     // true is written as 1
        out.writeByte((byte) (mSummerTime ? 1 : 0));
        out.writeLong(mMillis);
    }

}
