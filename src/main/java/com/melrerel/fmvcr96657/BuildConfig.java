package com.melrerel.fmvcr96657;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
