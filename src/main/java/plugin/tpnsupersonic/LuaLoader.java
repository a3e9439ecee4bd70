/*
 * Adapts the IronSource mediation SDK to the TPN ad network interface for interstitial and
 * rewarded video ads. init reads userId and appKey from the bundle, installs the two listeners and
 * starts the SDK, while addWrappers creates the wrappers that every SDK callback reports through.
 * Show calls check readiness first, and when nothing is ready they report failure or a close at
 * once. The rewarded listener uses hasReward and closedBeforeReward so that a reward arriving in
 * either order around the close still produces a close notification with the reward set. onResume
 * and onPause pass the activity lifecycle to the SDK.
 */
package plugin.tpnsupersonic;

import android.os.Bundle;
import android.util.Log;

import br.com.draderex.tpnads.IncentivizedInterstitialWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;
import br.com.draderex.tpnads.TPNAdNetwork;
import br.com.draderex.tpnads.TPNIncentivizedInterstitialNetwork;
import br.com.draderex.tpnads.TPNInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 *
 * @file LuaLoader.java
 * Implementation for the Supersonic plugin
 */
public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedInterstitialNetwork {

    /**
     * Assigned in addWrappers; show calls and SDK callbacks dereference them, so that must run
     * first.
     */
    private InterstitialWrapper interstitialWrapper;
    private IncentivizedInterstitialWrapper incentivizedInterstitialWrapper;

    private String mAppKey;
    private String mUserId;
    private IronSource mMediationAgent;
    /**
     * Set when the reward callback comes while the video is still open; read and cleared by the
     * close callback.
     */
    private boolean hasReward = false;
    /**
     * Set when a close was reported before the reward callback, so a reward arriving after the
     * close is still reported.
     */
    private boolean closedBeforeReward = false;
    @Override
    public void cacheIncentivizedInterstitial() {
        // Does nothing
    }

    /**
     * Readiness is queried from the SDK on each call, not tracked locally.
     */
    @Override
    public void showIncentivizedInterstitial() {
        if(this.hasIncentivizedInterstitialReady()) {
            Log.d("TPSupersonic", "showIncentivizedInterstitial");
            // Both flags are reset before each show, so state from an earlier video cannot carry
            // into this one.
            hasReward = false;
            closedBeforeReward = false;
            IronSource.showRewardedVideo();
        } else {
            // When not ready, failure is reported immediately without calling the SDK.
            incentivizedInterstitialWrapper.notifyFailed();
        }
    }

    @Override
    public boolean hasIncentivizedInterstitialReady() {
        Log.d("TPSupersonic", "hasIncentivizedInterstitialReady");
        return IronSource.isRewardedVideoAvailable();
    }

    @Override
    public void showInterstitial(String placementID) {
        // placementID is not passed to the readiness check, which covers interstitials as a whole.
        if(this.hasInterstitialReady(placementID)) {
            Log.d("TPSupersonic", "showInterstitial");
            IronSource.showInterstitial(placementID);
        } else {
            // When nothing is ready the caller is told the interstitial closed, which ends the
            // show flow without an ad.
            interstitialWrapper.notifyInterstitialClosed();
        }
    }

    @Override
    public void cacheInterstitial(String placementID) {
        // Loads without regard to placementID; the result arrives through onInterstitialAdReady or
        // onInterstitialAdLoadFailed.
        IronSource.loadInterstitial();
    }

    @Override
    public boolean hasInterstitialReady(String placementID) {
        Log.d("TPSupersonic", "hasInterstitialReady");
        return IronSource.isInterstitialReady();
    }

    @Override
    protected void init(Bundle params){
        // Bundle.getString gives null for a missing key.
        mUserId = params.getString("userId");
        mAppKey = params.getString("appKey");

        IronSource.setRewardedVideoListener(mRewardedVideoListener);
        IronSource.setInterstitialListener(mInterstitialListener);
        IronSource.setUserId(mUserId);
        IronSource.init(TPNEnvironment.getActivity(),
                        mAppKey,
                        IronSource.AD_UNIT.OFFERWALL,
                        IronSource.AD_UNIT.INTERSTITIAL,
                        IronSource.AD_UNIT.REWARDED_VIDEO);

        IronSource.init(TPNEnvironment.getActivity(), mAppKey);

        IntegrationHelper.validateIntegration(TPNEnvironment.getActivity());
    }

    @Override
    protected void addWrappers(){
        this.wrappers.add(this.interstitialWrapper = new InterstitialWrapper(this));
        this.wrappers.add(this.incentivizedInterstitialWrapper = new IncentivizedInterstitialWrapper(this));
    }

    RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAdOpened() {

        }

        @Override
        public void onRewardedVideoAdClosed() {
            // The reward callback may arrive before or after close. If it comes after close, the
            // reward callback reports the close again, with the reward.
            incentivizedInterstitialWrapper.notifyClosed(hasReward);
            // Records a close that came with no reward yet. For example, close then reward gives
            // notifyClosed(false) followed by notifyClosed(true), while reward then close gives a
            // single notifyClosed(true).
            closedBeforeReward = !hasReward;
            hasReward = false;
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            incentivizedInterstitialWrapper.notifyAvailabilityChanged(available);
        }

        @Override
        public void onRewardedVideoAdStarted() {

        }

        @Override
        public void onRewardedVideoAdEnded() {

        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            // A reward after the close clears the flag and sends the rewarded close now; a reward
            // before the close is only recorded for onRewardedVideoAdClosed.
            if (closedBeforeReward) {
                closedBeforeReward = false;
                incentivizedInterstitialWrapper.notifyClosed(true);
            } else {
                hasReward = true;
            }
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            // A failed show grants nothing, so any earlier reward flag is dropped.
            hasReward = false;
            incentivizedInterstitialWrapper.notifyFailed();
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            incentivizedInterstitialWrapper.notifyClicked();
        }
    };

    InterstitialListener mInterstitialListener = new InterstitialListener() {
        @Override
        public void onInterstitialAdReady() {
            interstitialWrapper.notifyInterstitialLoaded(true);
        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
            interstitialWrapper.notifyInterstitialLoaded(false);
        }

        @Override
        public void onInterstitialAdOpened() {

        }

        @Override
        public void onInterstitialAdClosed(){
            interstitialWrapper.notifyInterstitialClosed();

        }

        @Override
        public void onInterstitialAdShowSucceeded() {

        }

        @Override
        public void onInterstitialAdShowFailed (IronSourceError ironSourceError){
            // A failed show is reported as a close, the same as showing when nothing was ready.
            interstitialWrapper.notifyInterstitialClosed();
        }

        @Override
        public void onInterstitialAdClicked(){
            interstitialWrapper.notifyClicked();
        }

    };

    @Override
    public void onResume() {
        // The base class handles the lifecycle change before the SDK is told of it.
        super.onResume();
        IronSource.onResume(TPNEnvironment.getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        IronSource.onPause(TPNEnvironment.getActivity());
    }
}
