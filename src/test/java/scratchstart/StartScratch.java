package scratchstart;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import static org.robolectric.Shadows.shadowOf;
import com.mivatec.activity.*;

@RunWith(RobolectricTestRunner.class)
public class StartScratch {
    @Test
    public void start() throws Exception {
        android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS);
        for (android.content.pm.ProviderInfo p : info.providers) {
            System.out.println("SCRATCH provider " + p.name + " " + p.authority + " " + p.processName + " " + p.initOrder);
            if (p.processName == null || p.processName.equals(c.getPackageName())) c.getContentResolver().acquireContentProviderClient(p.authority);
        }
        System.out.println("SCRATCH apps " + com.google.firebase.FirebaseApp.getApps(c) + " opts " + com.google.firebase.FirebaseOptions.fromResource(c));
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        for (int i = 0; i < 10; i++) { Thread.sleep(200); ShadowLooper.idleMainLooper(); }
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("SCRATCH next " + next + " " + (next == null ? null : next.getExtras()));
    }
}
