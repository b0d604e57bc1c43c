/*
 * Holds this package's custom permission name as a string constant for code to reference.
 */
package net.selratia.goalgoalpremium;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "net.selratia.goalgoalpremium.permission.C2D_MESSAGE";
    }
}
