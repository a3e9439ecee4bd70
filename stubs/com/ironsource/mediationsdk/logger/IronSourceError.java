// Stand-in for the IronSource SDK's IronSourceError (not served by any registry here): only the members the plug-in calls.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    private final int code;
    private final String message;

    public IronSourceError(int code, String message) { this.code = code; this.message = message; }

    @Override
    public String toString() { return "IronSourceError " + code + ": " + message; }
}
