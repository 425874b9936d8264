package com.dorlalio.soft;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
