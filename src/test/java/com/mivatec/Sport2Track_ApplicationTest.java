package com.mivatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
