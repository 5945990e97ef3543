/*
 * Holds the zone name and GMT offset from a time zone lookup reply. Gson fills the @Expose fields,
 * and the setters let code build or change a value directly.
 */
package com.rallevia.smartsiddur.model.response;

import com.google.gson.annotations.Expose;

/**
 * {
 "status" : "OK",
 "zoneName" : "America/Chicago",
 "gmtOffset" : -21600
 }
 */
public class TimeZoneResponse {
    @Expose private int gmtOffset;
    @Expose private String zoneName;

    public int getGmtOffset() {
        return gmtOffset;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setGmtOffset(int gmtOffset) {
        this.gmtOffset = gmtOffset;
    }
}
