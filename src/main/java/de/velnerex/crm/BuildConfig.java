package de.velnerex.crm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.velnerex.crm.v202.enterprise";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "customer";
  public static final int VERSION_CODE = 691;
  public static final String VERSION_NAME = "CURSOR-CRM 20.2.11 (691)";
}
