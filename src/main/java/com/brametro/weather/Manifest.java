/*
 * Holds the app's C2D_MESSAGE permission name as a constant for code referring to it.
 */
package com.brametro.weather;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "com.brametro.weather.permission.C2D_MESSAGE";
    }
}
