package com.rallevia.smartsiddur.model.response;

import android.text.TextUtils;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.util.SSApp;

import java.util.List;

/**
 * {
 * "bbox": [
 * -74.42886160246752,
 * 39.65611420455298,
 * -74.17885760000725,
 * 39.95604330547841
 * ],
 * "features": [
 * {
 * "bbox": [
 * -74.42886160246752,
 * 39.65611420455298,
 * -74.17885760000725,
 * 39.95604330547841
 * ],
 * "geometry": {
 * "coordinates": [
 * -74.3047497,
 * 39.8587331
 * ],
 * "type": "Point"
 * },
 * "properties": {
 * "country": "United States",
 * "gid": "whosonfirst:region:85688091",
 * "layer": "region",
 * "lbl:bbox": [
 * -74.11837439999998,
 * 39.66371579999999,
 * -73.90007569999998,
 * 40.0578529
 * ],
 * "label": "Monmouth, New Jersey, United States",
 * "name": "Monmouth",
 * "qs:p": "New Jersey",
 * "qs:pid": "85688075",
 * "source": "whosonfirst",
 * "source_id": "85688091"
 * },
 * "type": "Feature"
 * }
 * ],
 * "geocoding": {},
 * "type": "FeatureCollection"
 * }
 */
public class LocationResponse {

    /**
     * Field names match the JSON keys directly. There is no SerializedName here, so renaming a
     * field breaks parsing.
     */
    private List<Feature> features;

    public List<Feature> getFeatures() {
        return features;
    }


    public class Feature {

        /**
         * Null when the feature has no "properties" object.
         */
        private Property properties;

        private Geometry geometry;

        public Property getProperties() {
            return properties;
        }

        public Geometry getGeometry() {
            return geometry;
        }

        /**
         * Field names must match the geocoder's keys exactly, including the underscore in
         * country_a.
         */
        public class Property {

            String label;
            String country;
            String name;
            String region;
            String country_a;
            String neighbourhood;
            String localadmin;

            public String getLabel() {
                return label;
            }

            @Override
            public String toString() {
                // This overwrites the country and region fields themselves, not just the returned
                // text. The change persists for later getters and calls.
                if(!TextUtils.isEmpty(country)&&(country.equals("Palestine")||country.equals("Palestinian Territory"))){
                    country = "Israel";
                    // The replacement text comes from app resources through the application
                    // singleton, so the singleton must exist before this runs.
                    region = SSApp.getInstance().getString(R.string.location_name_unkown);
                }
                StringBuilder builder = new StringBuilder();
                // Local admin is included only when it is non-empty. This avoids a dangling ", "
                // between region and country.
                if(!TextUtils.isEmpty(localadmin)){
                    builder.append(localadmin).append(", ");
                }
                // The result has the form "[region, ][localadmin, ]country". For example, "NJ,
                // Monmouth, United States".
                return (TextUtils.isEmpty(region) ? "" : region + ", ")+builder.toString()+country;
            }

            public String getCountrySymbol() {
                return country_a;
            }
        }

        public class Geometry {

            /**
             * Holds the geometry's "coordinates" list as given by the server. In the sample shown
             * it is [-74.3047497, 39.8587331], longitude first.
             */
            public List<Double> coordinates;
        }

    }
}
