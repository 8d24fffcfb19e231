package ru.zendenex.app;

public final class BuildConfig {
  public static final String APPLICATION_ID = "ru.zendenex.app";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "direct";

  public static final int VERSION_CODE = 6;

  public static final String VERSION_NAME = "0.1.5";

  public static final boolean DEBUG = false;

  public static final boolean RUSTORE_BUILD = false;
}
