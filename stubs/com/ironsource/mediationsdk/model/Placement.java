// Stand-in for the IronSource SDK's Placement (not served by any registry here): only the members the plug-in calls.
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String name;

    public Placement(String name) { this.name = name; }

    @Override
    public String toString() { return "Placement " + name; }
}
