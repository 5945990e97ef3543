/*
 * Retrofit interface for reverse geocoding. getDetails sends latitude and longitude as lat and lon
 * query parameters on a fixed reverse.php path and returns the raw JSON to the callback.
 */
package com.rallevia.smartsiddur.model;

import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GeocodingService {
    @GET("/reverse.php?format=json&key=YOUR_API_KEY")
    void getDetails(
            @Query("lat")
            double latitude,
            @Query("lon")
            double longitude,
            Callback<JsonObject> callback
    );
}
