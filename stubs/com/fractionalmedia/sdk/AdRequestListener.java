// Stand-in for the AdZone SDK's AdRequestListener (not served by any registry here): only the members the plug-in calls.
package com.fractionalmedia.sdk;

public interface AdRequestListener {
    void OnLoaded(AdRequest request);
    void OnFailed(AdRequest request, AdZoneError error);
    void OnClicked(AdRequest request);
    void OnExpanded(AdRequest request);
    void OnCollapsed(AdRequest request);
}
