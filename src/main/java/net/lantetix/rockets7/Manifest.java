/*
 * Holds the cloud-to-device messaging permission string for this package.
 */
package net.lantetix.rockets7;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE="net.lantetix.rockets7.permission.C2D_MESSAGE";
    }
}
