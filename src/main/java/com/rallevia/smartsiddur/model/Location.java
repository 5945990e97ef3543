package com.rallevia.smartsiddur.model;

import android.text.TextUtils;

import com.rallevia.smartsiddur.model.response.TimeZoneResponse;
import com.rallevia.smartsiddur.util.SSApp;

import io.realm.i;
import io.realm.internal.RealmObjectProxy;
import io.realm.RealmObject;

import java.util.Calendar;
import java.util.TimeZone;

import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.util.GeoLocation;

import org.joda.time.DateTimeZone;

public class Location extends RealmObject implements i {

    private String name;
    private double latitude;
    private double longitude;
    private double elevation;
    private boolean automatic;
    private boolean visible;
    private boolean selected;
    private String zoneName;
    private int gmtOffset;
    private boolean inIsrael;

    private ComplexZmanimCalendar calendar;

    public Location() {
        // Realm proxy initialization
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getName() {
        return j();
    }

    public void setName(String name) {
        this.c(name);
    }

    public double getLatitude() {
        return k();
    }

    public void setLatitude(double latitude) {
        this.d(latitude);
    }

    public double getLongitude() {
        return l();
    }

    public void setLongitude(double longitude) {
        this.e(longitude);
    }

    public double getElevation() {
        return m();
    }

    public void setElevation(double elevation) {
        this.f(elevation);
    }

    public DateTimeZone getDateTimeZone() {
        if (TextUtils.isEmpty(getZoneName()) || TextUtils.isEmpty(getZoneName().trim())) {
            return DateTimeZone.forTimeZone(TimeZone.getDefault());
        }

        return DateTimeZone.forID(getZoneName());
    }

    public void applyTimeZone(TimeZoneResponse timezone) {
        setZoneName(timezone.getZoneName());
        setGmtOffset(timezone.getGmtOffset() * 1000);
    }

    public ComplexZmanimCalendar getCalendar() {
        if (calendar == null) {
            GeoLocation geoLocation = new GeoLocation(
                    getName(),
                    getLatitude(),
                    getLongitude(),
                    getElevation(),
                    getDateTimeZone().toTimeZone()
            );

            calendar = new ComplexZmanimCalendar(geoLocation);
            Calendar dateTime = Calendar.getInstance();
            dateTime.setTime(SSApp.getInstance().getDate().toDate());
            calendar.setCalendar(dateTime);
        }

        return calendar;
    }

    public void setCalendar(ComplexZmanimCalendar calendar) {
        this.calendar = calendar;
    }

    public boolean isSelected() {
        return r();
    }

    public boolean isAutomatic() {
        return p();
    }

    public void setAutomatic(boolean automatic) {
        this.d(automatic);
    }

    public void setVisible(boolean visible) {
        this.e(visible);
    }

    public String getZoneName() {
        return n();
    }

    public void setZoneName(String zoneName) {
        this.d(zoneName);
    }

    public void setGmtOffset(int gmtOffset) {
        b(gmtOffset);
    }

    public void setSelected(boolean selected) {
        this.f(selected);
    }

    public boolean isInIsrael() {
        return inIsrael;
    }

    public void setInIsrael(boolean inIsrael) {
        this.inIsrael = inIsrael;
    }

    @Override
    public void b(int i) {
        this.gmtOffset = i;
    }

    @Override
    public void c(String s) {
        this.name = s;
    }

    @Override
    public void d(double v) {
        this.latitude = v;
    }

    @Override
    public void d(String s) {
        this.zoneName = s;
    }

    @Override
    public void d(boolean b) {
        this.automatic = b;
    }

    @Override
    public void e(double v) {
        this.longitude = v;
    }

    @Override
    public void e(boolean b) {
        this.visible = b;
    }

    @Override
    public void f(double v) {
        this.elevation = v;
    }

    @Override
    public void f(boolean b) {
        this.selected = b;
    }

    @Override
    public String j() {
        return this.name;
    }

    @Override
    public double k() {
        return this.latitude;
    }

    @Override
    public double l() {
        return this.longitude;
    }

    @Override
    public double m() {
        return this.elevation;
    }

    @Override
    public String n() {
        return this.zoneName;
    }

    @Override
    public int o() {
        return this.gmtOffset;
    }

    @Override
    public boolean p() {
        return this.automatic;
    }

    @Override
    public boolean q() {
        return this.visible;
    }

    @Override
    public boolean r() {
        return this.selected;
    }
}
