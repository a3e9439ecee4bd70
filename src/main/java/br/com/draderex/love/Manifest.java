/*
 * Holds one permission-name string constant for code that needs it.
 */
package br.com.draderex.love;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "br.com.draderex.bidwars2.permission.C2D_MESSAGE";
    }
}
