package br.com.draderex.tpnads;

/**
 * An ad network with one rewarded interstitial, reached from Lua through IncentivizedInterstitialWrapper.
 */
public interface TPNIncentivizedInterstitialNetwork {
    void cacheIncentivizedInterstitial();

    void showIncentivizedInterstitial();

    /**
     * hasIncentivizedInterstitialReady hands this to Lua as its one result.
     */
    boolean hasIncentivizedInterstitialReady();
}
