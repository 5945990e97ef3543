/*
 * Retrofit interface for a time zone lookup. getTimeZone sends latitude, longitude, response
 * format and key as the lat, lng, format and key query parameters on the root path, and returns a
 * TimeZoneResponse to the callback.
 */
package com.rallevia.smartsiddur.model;

import com.rallevia.smartsiddur.model.response.TimeZoneResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface TimeZoneService {
    @GET("/")
    void getTimeZone(@Query("lat") double latitude,
                     @Query("lng") double longitude,
                     @Query("format") String format,
                     @Query("key") String key,
                     Callback<TimeZoneResponse> callback
    );
}
