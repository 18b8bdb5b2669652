/*
 * Holds two permission name constants under Manifest.permission for use elsewhere in the app.
 */
package com.galroren.spencersproximity;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.norvinex.newticktoproximity.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.norvinex.newticktoproximity.permission.MAPS_RECEIVE";
    }
}
