/*
 * Declares one permission name string under a nested permission class.
 */
package com.teldavio.activity;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.naveeds.permission.C2D_MESSAGE";
    }
}
