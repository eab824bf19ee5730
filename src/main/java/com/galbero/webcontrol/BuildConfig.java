package com.galbero.webcontrol;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.galbero.webcontrol";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "00.01.00";
  public static final int SCPI_WS_SERVER_PORT = 55255;
  public static final int SCPI_SERVER_PORT = 5025;
}
