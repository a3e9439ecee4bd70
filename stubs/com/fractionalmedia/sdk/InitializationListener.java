// Stand-in for the AdZone SDK's InitializationListener (not served by any registry here): only the members the plug-in calls.
package com.fractionalmedia.sdk;

public interface InitializationListener { void onSuccess(); void onFailure(AdZoneError error); }
