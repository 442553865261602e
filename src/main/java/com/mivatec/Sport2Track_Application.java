package com.mivatec;

import reflect.ConfigKey;

import app.chart.SportType;

import support.BaseAuthProvider;

import reporting.Analytics;

import reportconfig.HttpSenderConfig;
import reportconfig.PluginConfig;
import reportconfig.SenderConfigBuilder;
import reportconfig.WarningAnimatorListener;

import config.ConfigProperty;

import app.log.CrashReporter;

import collections.CollectionUtils;

import runtime.DefaultConstructorMarker;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

import org.acra.data.StringFormat;
import org.acra.sender.HttpSender$Method;

/**
 * Application entry point. It installs secondary dex support and crash reporting before any other
 * component runs.
 */
public class Sport2Track_Application extends Application {

    @Override
    public final void attachBaseContext(Context base) {
        // Every failure here, including checked reflection exceptions, is rethrown unchanged
        // through sneakyThrow.
        try {
            super.attachBaseContext(base);
            Log.i("MultiDex", "Installing application");
            multidex:
            {
                // When the VM loads multiple dex files itself, no patching is needed.
                if (BaseAuthProvider.vmMultidexCapable) {
                    Log.i("MultiDex", "VM has multidex support, MultiDex support library is disabled.");
                } else {
                    try {
                        ApplicationInfo applicationInfo;
                        try {
                            applicationInfo = getApplicationInfo();
                        } catch (RuntimeException e) {
                            Log.w("MultiDex",
                                    "Failure while trying to obtain ApplicationInfo from Context. Must be running in test mode. Skip patching.",
                                    e);
                            applicationInfo = null;
                        }
                        // A null info leaves the labeled block, which skips patching but still
                        // sets up crash reporting below.
                        if (applicationInfo == null) {
                            Log.i("MultiDex",
                                    "No ApplicationInfo available, i.e. running on a test Context: MultiDex support library is disabled.");
                            break multidex;
                        }
                        BaseAuthProvider.installApk(this, new File(applicationInfo.sourceDir),
                                new File(applicationInfo.dataDir));
                    } catch (Exception e) {
                        Log.e("MultiDex", "MultiDex installation failure", e);
                        // Startup is aborted, because classes in secondary dex files would be
                        // unavailable.
                        throw new RuntimeException("MultiDex installation failed (" + e.getMessage() + ").");
                    }
                    Log.i("MultiDex", "install done");
                }
            }

            WarningAnimatorListener builder = new WarningAnimatorListener();
            ConfigKey[] builderKeys = WarningAnimatorListener.properties;
            builder.buildConfigClass.setValue(builderKeys[14], BuildConfig.class);
            builder.reportFormat.setValue(builderKeys[24], StringFormat.JSON);
            // Preference keys matching these entries are left out of crash reports, so that auth
            // configurations and personal data are not sent.
            List excludedKeys = CollectionUtils.listOf(new String[]{"^user.private", "Nokia_auth_config",
                    "Smashrun_auth_config", "Mivatec_auth_config", "GoogleDrive_auth_config",
                    "Twitter_auth_config", "GoogleFit_auth_config", "settings_user_birthday_key",
                    "settings_user_size_float_key"});
            builder.excludedPreferenceKeys.setValue(builderKeys[13], excludedKeys);

            SenderConfigBuilder httpSenderBuilder = new SenderConfigBuilder();
            httpSenderBuilder.uri = BuildConfig.ACRA_REPORT_URL;
            ConfigKey[] senderKeys = SenderConfigBuilder.properties;
            ConfigProperty basicAuthLogin = httpSenderBuilder.basicAuthLogin;
            basicAuthLogin.setValue(senderKeys[1], BuildConfig.ACRA_BASIC_AUTH_LOGIN);
            ConfigProperty basicAuthPassword = httpSenderBuilder.basicAuthPassword;
            basicAuthPassword.setValue(senderKeys[2], BuildConfig.ACRA_BASIC_AUTH_PASSWORD);
            ConfigProperty httpMethod = httpSenderBuilder.httpMethod;
            httpMethod.setValue(senderKeys[3], HttpSender$Method.POST);
            ConfigProperty enabled = httpSenderBuilder.enabled;
            enabled.setValue(senderKeys[0], Boolean.valueOf(BuildConfig.ACRA_ENABLED));
            // The sender cannot be built without a target, so this fails early.
            if (httpSenderBuilder.uri == null) {
                throw new IllegalStateException("uri must be assigned.");
            }

            // The sender configuration is created through its full constructor, defaults applied via the bit field
            Constructor<HttpSenderConfig> constructor = HttpSenderConfig.class.getConstructor(
                    boolean.class, String.class, String.class, String.class, HttpSender$Method.class,
                    int.class, int.class, boolean.class, Class.class, String.class, Integer.class,
                    String.class, boolean.class, List.class, Map.class, int.class,
                    DefaultConstructorMarker.class);
            // Values that were never set come back as null. The boxed primitives are mapped to 0
            // or false below, and defaultsBitField tells the constructor which of them to replace
            // with defaults.
            Boolean enabledValue = (Boolean) enabled.getValue(senderKeys[0]);
            String uri = httpSenderBuilder.uri;
            String login = (String) basicAuthLogin.getValue(senderKeys[1]);
            String password = (String) basicAuthPassword.getValue(senderKeys[2]);
            HttpSender$Method method = (HttpSender$Method) httpMethod.getValue(senderKeys[3]);
            Integer connectionTimeout = (Integer) httpSenderBuilder.connectionTimeout.getValue(senderKeys[4]);
            Integer socketTimeout = (Integer) httpSenderBuilder.socketTimeout.getValue(senderKeys[5]);
            Boolean dropReportsOnTimeout = (Boolean) httpSenderBuilder.dropReportsOnTimeout.getValue(senderKeys[6]);
            Class keyStoreFactoryClass = (Class) httpSenderBuilder.keyStoreFactoryClass.getValue(senderKeys[7]);
            String certificatePath = (String) httpSenderBuilder.certificatePath.getValue(senderKeys[8]);
            Integer resCertificate = (Integer) httpSenderBuilder.resCertificate.getValue(senderKeys[9]);
            String certificateType = (String) httpSenderBuilder.certificateType.getValue(senderKeys[10]);
            Boolean compress = (Boolean) httpSenderBuilder.compress.getValue(senderKeys[11]);
            List tlsProtocols = (List) httpSenderBuilder.tlsProtocols.getValue(senderKeys[12]);
            Map httpHeaders = (Map) httpSenderBuilder.httpHeaders.getValue(senderKeys[13]);
            Integer defaultsBitField = httpSenderBuilder.defaultsBitField;
            // The argument order must match the constructor signature exactly. The final null
            // fills the marker parameter.
            HttpSenderConfig httpSenderConfig = constructor.newInstance(
                    enabledValue != null ? enabledValue.booleanValue() : false,
                    uri,
                    login,
                    password,
                    method,
                    connectionTimeout != null ? connectionTimeout.intValue() : 0,
                    socketTimeout != null ? socketTimeout.intValue() : 0,
                    dropReportsOnTimeout != null ? dropReportsOnTimeout.booleanValue() : false,
                    keyStoreFactoryClass,
                    certificatePath,
                    resCertificate,
                    certificateType,
                    compress != null ? compress.booleanValue() : false,
                    tlsProtocols,
                    httpHeaders,
                    defaultsBitField,
                    null);

            // The HTTP sender is the only plugin configured.
            List pluginConfigurations = CollectionUtils.listOf(new PluginConfig[]{httpSenderConfig});
            builder.pluginConfigurations.setValue(builderKeys[27], pluginConfigurations);

            // Analytics is initialised here, so errorReporter is available by the time onCreate
            // runs.
            Analytics.init(this, builder.build(), true);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        if(null != sp) {
            String newAdid = sp.getString(getResources().getString(R.string.Mivatec_Installation_ID), "");
            // An empty stored ID is not attached, so reports carry INSTID only when one exists.
            if(!newAdid.isEmpty()){
                Analytics.errorReporter.putCustomData("INSTID", newAdid);
            }
        }
        Analytics.errorReporter.putCustomData("FLAVOR", BuildConfig.FLAVOR);
        Analytics.errorReporter.putCustomData("INSTALLER", getInstaller());
        try {
            // The flag is read from the androidx default preferences file by name. Any failure
            // leaves reportingEnabled unchanged.
            String prefname = androidx.preference.PreferenceManager.getDefaultSharedPreferencesName(this);
            SharedPreferences sharedPreferences = this.getSharedPreferences(prefname, MODE_PRIVATE);

            boolean b = sharedPreferences.getBoolean("pref_eren", false);
            CrashReporter.reportingEnabled.set(b);
        }catch (Exception e){
            // nothing to do. we are early in onCreate
        }
        // init utility
        SportType.init(this);
    }

    /**
     * Returns the package name of the application's installer.
     *
     * @return the installer package name, or "Unknown" if it is not available
     */
    private String getInstaller() {
        // Returns "Unknown" both when no installer is recorded and when the lookup throws.
        String appInstaller;
        try {
            PackageManager pm = getPackageManager();
            appInstaller = pm.getInstallerPackageName((pm.getApplicationInfo(this.getPackageName(),
            0)).packageName);
            if (appInstaller != null) {
                return appInstaller;
            } else {
                return "Unknown";
            }

        } catch (Exception e) {
            return "Unknown";
        }
    }

    /**
     * Rethrows the given throwable unchanged without declaring checked exceptions.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original throwable propagates as-is. The declared return
        // value is never produced.
        throw (T) thrown;
    }

}
