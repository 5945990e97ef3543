/*
 * Retrofit interface for an elevation lookup. getElevation sends a GET to /Elevation/list with
 * points and key as query parameters and delivers the parsed BingElevationResponse to the callback
 * asynchronously.
 */
package com.rallevia.smartsiddur.model;

import com.rallevia.smartsiddur.model.response.BingElevationResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface ElavationService {
    @GET("/Elevation/list")
    void getElevation(@Query("points")
                      LatLng points,
                      @Query("key")
                      String key,
                      Callback<BingElevationResponse> callback
    );

    class LatLng {
        double latitude;
        double longitude;

        public LatLng(double latitude, double longiutde) {
            this.latitude = latitude;
            this.longitude = longiutde;
        }

        @Override
        public String toString() {
            return latitude + "," + longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
