package br.com.draderex.tpnads;

/**
 * An ad network with interstitials, reached from Lua through InterstitialWrapper.
 */
public interface TPNInterstitialNetwork {
    void showInterstitial(String identifier);

    void cacheInterstitial(String identifier);

    /**
     * The only query here. Readiness is checked per identifier.
     */
    boolean hasInterstitialReady(String identifier);
}
