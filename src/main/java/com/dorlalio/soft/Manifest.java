/*
 * Holds the name of the app's custom push-message permission as a constant.
 */
package com.dorlalio.soft;

public final class Manifest {
  public static final class permission {
    public final static String JPUSH_MESSAGE="com.dorlalio.soft.permission.JPUSH_MESSAGE";
  }
}
