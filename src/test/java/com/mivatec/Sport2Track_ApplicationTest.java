package com.mivatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Context;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;

import androidx.preference.CheckBoxPreference;

import app.log.CrashReporter;
import app.settings.SettingsFragment;

import com.mivatec.activity.MainActivity;

import org.acra.ACRA;
import org.acra.sender.JobSenderService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

import stubs.StubServers;
import stubs.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class Sport2Track_ApplicationTest {

    @Test
    public void startsWithCrashReportsTaggedWithFlavorAndStoredInstallId() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof Sport2Track_Application);
        assertEquals(BuildConfig.FLAVOR, ACRA.getErrorReporter().getCustomData("FLAVOR"));

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.instid_key), "install-42").commit();
        ((Sport2Track_Application) context).onCreate();
        assertEquals("install-42", ACRA.getErrorReporter().getCustomData("INSTID"));
    }

    @Test
    public void crashReportsReachTheVendorOnlyOnceTheUserAllowsThem() throws Exception {
        JobScheduler jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        SettingsFragment settings = (SettingsFragment) AppHost.openDrawerScreen(R.id.nav_view_hormonal);
        String refused = "not allowed " + System.nanoTime();
        CrashReporter.report(new IllegalStateException(refused));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(acraJob(jobs));

        // the user allows error reports; the app reads the setting when it opens again
        CheckBoxPreference allowed = settings.findPreference("pref_eren");
        allowed.performClick();
        assertTrue(allowed.isChecked());
        Robolectric.buildActivity(MainActivity.class).setup();
        String message = "allowed " + System.nanoTime();
        CrashReporter.report(new IllegalStateException(message));

        // the system runs ACRA's sending job, which posts the report to BuildConfig's report URL
        AppHost.waitFor(() -> acraJob(jobs) != null);
        JobInfo job = acraJob(jobs);
        JobSenderService sender = AppHost.runService(JobSenderService.class, null).get();
        sender.onStartJob(JobParameters.class.getConstructor(IBinder.class, String.class, int.class,
                PersistableBundle.class, Bundle.class, ClipData.class, int.class, boolean.class, boolean.class,
                boolean.class, Uri[].class, String[].class, Network.class)
                .newInstance(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        AppHost.waitFor(() -> shadowOf(sender).getIsJobFinished());
        URI reports = URI.create(BuildConfig.ACRA_REPORT_URL);
        String received = ((VendorServer) StubServers.host(reports.getHost())).received(reports.getPath()).toString();
        assertTrue(received.contains("java.lang.IllegalStateException: " + message));
        assertFalse(received.contains(refused));
    }

    private static JobInfo acraJob(JobScheduler jobs) {
        for (JobInfo job : jobs.getAllPendingJobs()) {
            if (job.getService().getClassName().equals(JobSenderService.class.getName())) {
                return job;
            }
        }
        return null;
    }
}
