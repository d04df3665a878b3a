/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package no.velmeren.onthisdayfree;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "no.velmeren.onthisdayfree.permission.C2D_MESSAGE";
    }
}
