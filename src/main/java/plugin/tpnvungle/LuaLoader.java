/*
 * Adapts the VunglePub singleton to the TPN ad-network interfaces, serving both interstitial and
 * incentivized placements through one SDK instance. init reads the app id and placement ids from
 * the options Bundle, then initializes the SDK on the UI thread and installs one event listener. A
 * cache call either reports an already playable ad at once or requests a load, whose result
 * arrives later through onAdAvailabilityUpdate. The listener sends each event to the interstitial
 * or the incentivized wrapper by whether the placement was ever cached as incentivized, so the
 * wrappers set by addWrappers must exist before events arrive.
 */
package plugin.tpnvungle;

import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.draderex.tpnads.IncentivizedWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNIncentivizedNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.HashSet;

public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedNetwork {
    /**
     * Assigned only in init; the lifecycle and ad methods dereference it, so init must run before
     * any of them.
     */
    private VunglePub vg;
    // Placements cached as incentivized; events for any other placement go to the interstitial wrapper.
    private HashSet<String> incentivizedPlacements = new HashSet<>();

    private InterstitialWrapper interstitialWrapper;
    private IncentivizedWrapper incentivizedWrapper;

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        // Forwards the host's resume and pause to the SDK instance obtained in init.
        vg.onResume();
    }

    @Override
    public void onPause() {
        vg.onPause();
    }

    @Override
    public void onStop() {

    }

    @Override
    protected void init(Bundle options) {
        vg = VunglePub.getInstance();
        // A missing key fails fast with a RuntimeException before any SDK work is queued.
        final String appId = options.getString("appId");
        if (appId == null) {
            throw new RuntimeException("appId must not be null");
        }

        final ArrayList<String> placementIds = options.getStringArrayList("placementIds");
        if (placementIds == null) {
            throw new RuntimeException("placementIds must not be null");
        }

        // SDK init and listener registration run later on the UI thread, so init returns before
        // the SDK is initialized; both init callbacks ignore the outcome.
        TPNEnvironment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vg.init(TPNEnvironment.getActivity(), appId, placementIds.toArray(new String[0]), new VungleInitListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure(Throwable throwable) {

                    }
                });
                // clearAndSetEventListeners replaces any earlier listener, so only this one
                // receives ad events.
                vg.clearAndSetEventListeners(new VungleEventListener());
            }
        });
    }

    @Override
    public void showInterstitial(String placementId) {
        vg.playAd(placementId, null);
    }

    @Override
    public void cacheInterstitial(String placementId) {
        // When an ad is already playable, no load is requested and the wrapper is told at once;
        // otherwise availability is reported later through onAdAvailabilityUpdate.
        if (vg.isAdPlayable(placementId)) {
            interstitialWrapper.notifyAvailabilityChanged(placementId, true);
        } else {
            vg.loadAd(placementId);
        }
    }

    @Override
    public boolean hasInterstitialReady(String placementId) {
        return vg.isAdPlayable(placementId);
    }

    @Override
    public void cacheIncentivized(@NonNull String placementId) {
        // Recorded before the load so the availability event for this placement goes to the
        // incentivized wrapper; nothing removes entries, so a placement once cached here stays
        // incentivized.
        incentivizedPlacements.add(placementId);
        if (vg.isAdPlayable(placementId)) {
            incentivizedWrapper.notifyAvailabilityChanged(placementId, true);
        } else {
            vg.loadAd(placementId);
        }
    }

    @Override
    public void showIncentivized(@NonNull String placementId) {
        vg.playAd(placementId, null);
    }

    @Override
    protected void addWrappers() {
        // Assigning inside add keeps each field and its list entry the same object.
        wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
        wrappers.add(incentivizedWrapper = new IncentivizedWrapper(this));
    }

    private class VungleEventListener implements VungleAdEventListener {

        @Override
        public void onAdEnd(@NonNull String placementReferenceId, boolean fullyWatched, boolean clicked) {
            // A click is reported before the close, the incentivized close also carries
            // fullyWatched, and video-ended fires in both branches.
            if (incentivizedPlacements.contains(placementReferenceId)) {
                if (clicked) {
                    incentivizedWrapper.notifyClicked(placementReferenceId);
                }
                incentivizedWrapper.notifyClosed(placementReferenceId, fullyWatched);
            } else {
                if (clicked) {
                    interstitialWrapper.notifyClicked();
                }
                interstitialWrapper.notifyClosed(placementReferenceId);
            }
            notifyVideoEnded();
        }

        @Override
        public void onAdStart(@NonNull String placementReferenceId) {
            notifyVideoStarted();
        }

        @Override
        public void onAdAvailabilityUpdate(@NonNull String placementReferenceId, boolean isAdPlayable) {
            if (incentivizedPlacements.contains(placementReferenceId)) {
                incentivizedWrapper.notifyAvailabilityChanged(placementReferenceId, isAdPlayable);
            } else {
                interstitialWrapper.notifyAvailabilityChanged(placementReferenceId, isAdPlayable);
            }
        }

        @Override
        public void onUnableToPlayAd(@NonNull String placementReferenceId, String reason) {
            // An incentivized placement that cannot play is reported as failed, an interstitial
            // one as closed; the reason string is not passed on.
            if (incentivizedPlacements.contains(placementReferenceId)) {
                incentivizedWrapper.notifyFailed(placementReferenceId);
            } else {
                interstitialWrapper.notifyClosed(placementReferenceId);
            }
        }
    }
}
