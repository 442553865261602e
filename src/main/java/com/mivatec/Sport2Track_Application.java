/*
 * Sets up process-wide services before any activity starts. attachBaseContext first loads extra
 * dex files through BaseAuthProvider on runtimes without built-in multidex support. It then
 * configures ACRA to send JSON crash reports by HTTP POST, leaving some preference keys out.
 * onCreate, which runs after attachBaseContext, tags reports with an install id, the build flavor
 * and the installer package, copies the pref_eren flag into CrashReporter.reportingEnabled and
 * finally calls SportType.init.
 */
package com.mivatec;

import app.chart.SportType;

import support.BaseAuthProvider;

import app.log.CrashReporter;

import kotlin.collections.CollectionsKt;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.util.List;

import org.acra.ACRA;
import org.acra.config.Configuration;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.HttpSenderConfiguration;
import org.acra.config.HttpSenderConfigurationBuilder;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;

public class Sport2Track_Application extends Application {

    @Override
    public final void attachBaseContext(Context base) {
        // Any Throwable from this setup, checked ones included, leaves through sneakyThrow
        // unchanged, so a failed setup aborts startup.
        try {
            // The base context must be attached first, because getApplicationInfo below is
            // answered by that base context.
            super.attachBaseContext(base);
            Log.i("MultiDex", "Installing application");
            multidex:
            {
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
                        // A RuntimeException from getApplicationInfo is logged and turned into
                        // null. A null here leaves the labelled block by break, skipping
                        // installApk and the install-done log, and setup goes on to ACRA.
                        if (applicationInfo == null) {
                            Log.i("MultiDex",
                                    "No ApplicationInfo available, i.e. running on a test Context: MultiDex support library is disabled.");
                            break multidex;
                        }
                        // installApk receives the installed package path and the app's private
                        // data directory as File objects.
                        BaseAuthProvider.installApk(this, new File(applicationInfo.sourceDir),
                                new File(applicationInfo.dataDir));
                    } catch (Exception e) {
                        Log.e("MultiDex", "MultiDex installation failure", e);
                        // Any failure is rethrown as a RuntimeException carrying only the original
                        // message; the outer catch then passes it on unchanged.
                        throw new RuntimeException("MultiDex installation failed (" + e.getMessage() + ").");
                    }
                    Log.i("MultiDex", "install done");
                }
            }

            CoreConfigurationBuilder builder = new CoreConfigurationBuilder();
            builder.setBuildConfigClass(BuildConfig.class);
            builder.setReportFormat(StringFormat.JSON);
            // ACRA treats these entries as regular expressions for SharedPreferences keys whose
            // values are left out of reports; the dot in ^user.private matches any character.
            List excludedKeys = CollectionsKt.listOf(new String[]{"^user.private", "Nokia_auth_config",
                    "Smashrun_auth_config", "Mivatec_auth_config", "GoogleDrive_auth_config",
                    "Twitter_auth_config", "GoogleFit_auth_config", "settings_user_birthday_key",
                    "settings_user_size_float_key"});
            builder.setExcludeMatchingSharedPreferencesKeys(excludedKeys);

            HttpSenderConfigurationBuilder httpSenderBuilder = new HttpSenderConfigurationBuilder();
            httpSenderBuilder.setUri(BuildConfig.ACRA_REPORT_URL);
            httpSenderBuilder.setBasicAuthLogin(BuildConfig.ACRA_BASIC_AUTH_LOGIN);
            httpSenderBuilder.setBasicAuthPassword(BuildConfig.ACRA_BASIC_AUTH_PASSWORD);
            httpSenderBuilder.setHttpMethod(HttpSender.Method.POST);
            httpSenderBuilder.setEnabled(Boolean.valueOf(BuildConfig.ACRA_ENABLED));
            if (httpSenderBuilder.getUri() == null) {
                throw new IllegalStateException("uri must be assigned.");
            }
            // Values that were never set take the sender's defaults.
            HttpSenderConfiguration httpSenderConfig = httpSenderBuilder.build();

            List pluginConfigurations = CollectionsKt.listOf(new Configuration[]{httpSenderConfig});
            builder.setPluginConfigurations(pluginConfigurations);

            // ACRA is initialised here, so its errorReporter is available by the time onCreate
            // runs.
            ACRA.init(this, builder.build(), true);
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so this throw never executes; it only tells the compiler
            // that this path ends.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // The install id is read under the key text that R.string.instid_key resolves to. An
        // absent key yields the empty default, and then no INSTID field is added.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        if(null != sp) {
            String newAdid = sp.getString(getResources().getString(R.string.instid_key), "");
            if(!newAdid.isEmpty()){
                ACRA.getErrorReporter().putCustomData("INSTID", newAdid);
            }
        }
        ACRA.getErrorReporter().putCustomData("FLAVOR", BuildConfig.FLAVOR);
        ACRA.getErrorReporter().putCustomData("INSTALLER", getInstaller());
        try {
            String prefname = PreferenceManager.getDefaultSharedPreferencesName(this);
            // getDefaultSharedPreferencesName names the same file that getDefaultSharedPreferences
            // opened above, so both reads use one preferences file.
            SharedPreferences sharedPreferences = this.getSharedPreferences(prefname, MODE_PRIVATE);

            // pref_eren defaults to false when unset. If anything in this block throws,
            // reportingEnabled keeps whatever value it held before.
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
        String appInstaller;
        try {
            PackageManager pm = getPackageManager();
            // Asking for the app's own ApplicationInfo gives back the same package name. A lookup
            // exception or a null installer both end in Unknown.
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
        // The cast to T is unchecked and erased at run time, so the original throwable is thrown
        // as is; at the call site T is inferred as RuntimeException, so no throws clause is
        // needed.
        throw (T) thrown;
    }

}
