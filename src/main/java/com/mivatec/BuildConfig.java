package com.mivatec;

public final class BuildConfig {

    public static final boolean ACRA_ENABLED = true;
    public static final String ACRA_REPORT_URL = "https://reports.example/bugreport/bugreport422.php";
    public static final String ACRA_BASIC_AUTH_LOGIN = "YOUR_ACRA_LOGIN";
    public static final String ACRA_BASIC_AUTH_PASSWORD = "YOUR_ACRA_PASSWORD";
    public static final String APPLICATION_ID = "com.mivatec.ae";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "google_ae";
    public static final int VERSION_CODE = 245;
    public static final String VERSION_NAME = "5.2.3 AE";
    public static final String ADS_PUBLISCHER_ID = "YOUR_ADS_PUBLISHER_ID";
    public static final String PROVIDER_AUTHORITY = "com.mivatec.ae.provider";
    public static final int FM_FORCE_IF_OLDER = 107;
}
