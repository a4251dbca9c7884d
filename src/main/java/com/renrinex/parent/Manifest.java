/*
 * Holds the custom permission name string for push messages.
 */
package com.renrinex.parent;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.renrinex.parent.permission.JPUSH_MESSAGE";
  }
}
