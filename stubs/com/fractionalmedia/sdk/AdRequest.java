// Stand-in for the AdZone SDK's AdRequest (not served by any registry here): only the members the plug-in calls.
package com.fractionalmedia.sdk;

import android.util.Log;

public class AdRequest {
    public enum AdZoneAdRequestState { LOADING, READYTOSHOW, FAILED, SHOWN }

    private final AdRequestListener listener;
    private final boolean rewarded;
    private AdZoneAdRequestState state = AdZoneAdRequestState.LOADING;

    AdRequest(String zoneId, AdRequestListener listener, boolean rewarded) {
        this.listener = listener;
        this.rewarded = rewarded;
        String error = !AdZone.started ? "AdZone.Start was not called" : zoneId == null ? "no zone id" : null;
        // Fetches no ad: the result depends only on AdZone.Start and a non-null zone id, unlike
        // the real SDK's network load.
        AdZone.post(() -> {
            if (error == null) {
                state = AdZoneAdRequestState.READYTOSHOW;
                listener.OnLoaded(this);
            } else {
                state = AdZoneAdRequestState.FAILED;
                listener.OnFailed(this, new AdZoneError(error));
            }
        });
    }

    public AdZoneAdRequestState getAdRequestState() { return state; }

    public void Show() {
        if (state != AdZoneAdRequestState.READYTOSHOW) {
            Log.w("AdZone", "Show() on a request in state " + state);
            return;
        }
        state = AdZoneAdRequestState.SHOWN;
        AdZone.post(() -> {
            listener.OnExpanded(this);
            if (rewarded) ((RewardedAdRequestListener) listener).shouldRewardUser();
            listener.OnCollapsed(this);
        });
    }
}
