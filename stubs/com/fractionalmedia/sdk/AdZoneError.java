// Stand-in for the AdZone SDK's AdZoneError (not served by any registry here): only the members the plug-in calls.
package com.fractionalmedia.sdk;

public final class AdZoneError {
    private final String message;

    AdZoneError(String message) { this.message = message; }

    @Override
    public String toString() { return "AdZoneError: " + message; }
}
