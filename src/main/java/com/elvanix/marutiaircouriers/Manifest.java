package com.elvanix.marutiaircouriers;

/**
 * Holds the custom permission name as a constant under the app package.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission to receive Google Cloud Messaging
     */
    public static final String C2D_MESSAGE = "com.elvanix.marutiaircouriers.permission.C2D_MESSAGE";
  }
}
