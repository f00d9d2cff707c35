package net.telrerex.tbproject;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
