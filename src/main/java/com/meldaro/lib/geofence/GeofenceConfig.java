/*
 * Declares an empty final class with no fields or methods.
 */
package com.meldaro.lib.geofence;

public final class GeofenceConfig {
}
