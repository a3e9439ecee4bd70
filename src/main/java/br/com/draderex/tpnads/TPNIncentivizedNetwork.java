package br.com.draderex.tpnads;

/**
 * An ad network with rewarded ads by identifier, reached from Lua through IncentivizedWrapper.
 */
public interface TPNIncentivizedNetwork {
    /**
     * Both take the identifier exactly as Lua passed it. No readiness query is offered here.
     */
    void cacheIncentivized(String identifier);

    void showIncentivized(String identifier);
}
