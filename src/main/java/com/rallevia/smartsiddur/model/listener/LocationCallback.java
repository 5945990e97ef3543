/*
 * Reports a location lookup's outcome: either a found Location, or a failure with no details.
 */
package com.rallevia.smartsiddur.model.listener;

import com.rallevia.smartsiddur.model.Location;

public interface LocationCallback {
    void onLocationFound(Location location);
    void onLocationFailed();
}
