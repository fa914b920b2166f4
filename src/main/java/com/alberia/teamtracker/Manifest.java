/*
 * Holds one permission name constant, scoped to this app's package.
 */
package com.alberia.teamtracker;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.alberia.teamtracker.permission.C2D_MESSAGE";
    }
}
