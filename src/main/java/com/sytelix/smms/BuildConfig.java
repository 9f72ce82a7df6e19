package com.sytelix.smms;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.sytelix.smms";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "product";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.0.6";
  public static final String GET_HTML = "http://mobile.company.example/mpvm_fkap_prod/ConfigService.svc/GetCompany?jsoncallback";
  public static final String INDEX_URL = "http://10.233.165.150:8085/html/login/index.html";
}
