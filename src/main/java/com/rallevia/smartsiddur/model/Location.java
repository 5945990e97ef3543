/*
 * Realm-persisted place record holding coordinates, elevation, time zone name and GMT offset, plus
 * automatic, visible and selected flags. Most public getters and setters go through the matching
 * realmGet$ or realmSet$ method, which here read and write the plain fields. getDateTimeZone turns
 * the stored zone name into a Joda zone. getCalendar builds a zmanim calendar once from the stored
 * fields and the app's current date, then caches it. The inIsrael flag and the cached calendar are
 * read and written directly, with no realm accessor.
 */
package com.rallevia.smartsiddur.model;

import android.text.TextUtils;

import com.rallevia.smartsiddur.model.response.TimeZoneResponse;
import com.rallevia.smartsiddur.util.SSApp;

import io.realm.LocationRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import io.realm.RealmObject;

import java.util.Calendar;
import java.util.TimeZone;

import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.util.GeoLocation;

import org.joda.time.DateTimeZone;

public class Location extends RealmObject implements LocationRealmProxyInterface {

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

    /**
     * When Realm creates this class as a proxy, the proxy's object context is injected before any
     * accessor is used.
     */
    public Location() {
        // Realm proxy initialization
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public double getLatitude() {
        return realmGet$latitude();
    }

    public void setLatitude(double latitude) {
        realmSet$latitude(latitude);
    }

    public double getLongitude() {
        return realmGet$longitude();
    }

    public void setLongitude(double longitude) {
        realmSet$longitude(longitude);
    }

    public double getElevation() {
        return realmGet$elevation();
    }

    public void setElevation(double elevation) {
        realmSet$elevation(elevation);
    }

    /**
     * Falls back to the device's default time zone when the zone name is null, empty or only
     * whitespace. Otherwise the name goes to DateTimeZone.forID, which throws
     * IllegalArgumentException for an ID Joda does not know.
     */
    public DateTimeZone getDateTimeZone() {
        if (TextUtils.isEmpty(getZoneName()) || TextUtils.isEmpty(getZoneName().trim())) {
            return DateTimeZone.forTimeZone(TimeZone.getDefault());
        }

        return DateTimeZone.forID(getZoneName());
    }

    /**
     * The response's offset is multiplied by 1000 before it is stored, so an offset of 3600 is
     * stored as 3600000.
     */
    public void applyTimeZone(TimeZoneResponse timezone) {
        setZoneName(timezone.getZoneName());
        setGmtOffset(timezone.getGmtOffset() * 1000);
    }

    /**
     * Built on the first call and then reused, so later changes to name, coordinates, elevation or
     * zone do not reach the cached calendar until setCalendar(null) clears it. The date comes from
     * SSApp's current date only at build time.
     */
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

    /**
     * Replaces the cached calendar. Passing null makes the next getCalendar rebuild it from the
     * current fields and date.
     */
    public void setCalendar(ComplexZmanimCalendar calendar) {
        this.calendar = calendar;
    }

    public boolean isSelected() {
        return realmGet$selected();
    }

    public boolean isAutomatic() {
        return realmGet$automatic();
    }

    public void setAutomatic(boolean automatic) {
        realmSet$automatic(automatic);
    }

    public void setVisible(boolean visible) {
        realmSet$visible(visible);
    }

    public String getZoneName() {
        return realmGet$zoneName();
    }

    public void setZoneName(String zoneName) {
        realmSet$zoneName(zoneName);
    }

    public void setGmtOffset(int gmtOffset) {
        realmSet$gmtOffset(gmtOffset);
    }

    public void setSelected(boolean selected) {
        realmSet$selected(selected);
    }

    /**
     * Plain field read and written without a realm accessor, unlike the other flags.
     */
    public boolean isInIsrael() {
        return inIsrael;
    }

    public void setInIsrael(boolean inIsrael) {
        this.inIsrael = inIsrael;
    }

    /**
     * The public getters and setters above delegate to these accessors, which read and write the
     * backing fields directly.
     */
    @Override
    public void realmSet$gmtOffset(int value) {
        this.gmtOffset = value;
    }

    @Override
    public void realmSet$name(String value) {
        this.name = value;
    }

    @Override
    public void realmSet$latitude(double value) {
        this.latitude = value;
    }

    @Override
    public void realmSet$zoneName(String value) {
        this.zoneName = value;
    }

    @Override
    public void realmSet$automatic(boolean value) {
        this.automatic = value;
    }

    @Override
    public void realmSet$longitude(double value) {
        this.longitude = value;
    }

    @Override
    public void realmSet$visible(boolean value) {
        this.visible = value;
    }

    @Override
    public void realmSet$elevation(double value) {
        this.elevation = value;
    }

    @Override
    public void realmSet$selected(boolean value) {
        this.selected = value;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public double realmGet$latitude() {
        return this.latitude;
    }

    @Override
    public double realmGet$longitude() {
        return this.longitude;
    }

    @Override
    public double realmGet$elevation() {
        return this.elevation;
    }

    @Override
    public String realmGet$zoneName() {
        return this.zoneName;
    }

    @Override
    public int realmGet$gmtOffset() {
        return this.gmtOffset;
    }

    @Override
    public boolean realmGet$automatic() {
        return this.automatic;
    }

    @Override
    public boolean realmGet$visible() {
        return this.visible;
    }

    @Override
    public boolean realmGet$selected() {
        return this.selected;
    }
}
