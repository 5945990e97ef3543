package com.rallevia.smartsiddur.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * {
 * "authenticationResultCode": "ValidCredentials",
 * "brandLogoUri": "http://dev.virtualearth.net/Branding/logo_powered_by.png",
 * "resourceSets": [
 * {
 * "estimatedTotal": 1,
 * "resources": [
 * {
 * "__type": "Elevations:http://schemas.microsoft.com/search/local/ws/rest/v1",
 * "elevations": [
 * 1632
 * ],
 * "zoomLevel": 15
 * }
 * ]
 * }
 * ],
 * "statusCode": 200,
 * "statusDescription": "OK"
 * }
 */
public class BingElevationResponse {

    /**
     * Any level of this nested structure may be null if the key is absent from the JSON. Callers
     * walk resourceSets, then resources, then elevations.
     */
    @SerializedName("resourceSets")
    private List<ResourceSet> resourceSets;

    public List<ResourceSet> getResourceSets() {
        return resourceSets;
    }

    /**
     * Non-static inner class. Gson builds it without an outer instance, so it must not touch
     * fields of the enclosing object.
     */
    public class Resource {
        @SerializedName("elevations")
        private List<Integer> elevations;

        /**
         * The raw elevation values from the "elevations" key, for example [1632].
         */
        public List<Integer> getElevations() {
            return elevations;
        }
    }

    public class ResourceSet {
        @SerializedName("resources")
        private List<Resource> resources;

        public List<Resource> getResources() {
            return resources;
        }
    }
}
