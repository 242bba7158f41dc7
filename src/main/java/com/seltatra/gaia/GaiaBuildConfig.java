/*
 * Fixed build-time values for a release build with debugging off. The helper and main package
 * fields hold the same strings as PACKAGE_NAME_64 and PACKAGE_NAME in GaiaConstants, so the two
 * must be changed together.
 */
package com.seltatra.gaia;

public final class GaiaBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.seltatra.gaia";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 20000;
  public static final String VERSION_NAME = "2.0.0";
  public static final boolean ENABLE_ANALYTICS = false;
  public static final boolean ENABLE_ADS = false;
  public static final boolean ENABLE_BETA = false;
  public static final String HELPER64_PACKAGE = "com.parallelapps.dualappspro.helper64";
  public static final boolean ENABLE_64BIT = true;
  public static final boolean ENABLE_MULTI_USER = true;
  public static final String MAIN_PACKAGE = "com.parallelapps.dualappspro";
  public static final int RESERVED_INT_A = 0;
  public static final int RESERVED_INT_B = 0;
}
