// Stand-in for the Vungle SDK's VungleAdEventListener (not served by any registry here): only the members the plug-in calls.
package com.vungle.publisher;

public interface VungleAdEventListener {
    void onAdEnd(String placement, boolean fullyWatched, boolean clicked);
    void onAdStart(String placement);
    void onAdAvailabilityUpdate(String placement, boolean isAdPlayable);
    void onUnableToPlayAd(String placement, String reason);
}
