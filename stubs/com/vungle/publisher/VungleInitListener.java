// Stand-in for the Vungle SDK's VungleInitListener (not served by any registry here): only the members the plug-in calls.
package com.vungle.publisher;

public interface VungleInitListener { void onSuccess(); void onFailure(Throwable error); }
