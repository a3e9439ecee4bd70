// Stand-in for the AdZone SDK's RewardedAdRequestListener (not served by any registry here): only the members the plug-in calls.
package com.fractionalmedia.sdk;

public interface RewardedAdRequestListener extends AdRequestListener { void shouldRewardUser(); }
