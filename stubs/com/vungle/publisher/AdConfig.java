// Stand-in for the Vungle SDK's AdConfig (not served by any registry here): only the members the plug-in calls.
package com.vungle.publisher;

public class AdConfig {}
