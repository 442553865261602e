/*
 * Tests of the app object in the Robolectric host. They check three things: ACRA crash reports
 * carry the build flavor and the stored install id; reports leave the device only after the user
 * enables them in settings; and a version 3 database is upgraded at start with its workout still
 * listed. Each test drives real screens through AppHost and reads the outcome back from the ACRA
 * reporter, the job scheduler, the vendor server in StubServers or the content provider. acraJob
 * picks ACRA's pending sending job out of all the scheduler's jobs.
 */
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
import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

import com.jalsarix.db.MatDbProvider;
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
import workout.list.WorkoutListFragment;
import workout.list.WorkoutViewHolder;

@RunWith(RobolectricTestRunner.class)
public class Sport2Track_ApplicationTest {

    @Test
    public void startsWithCrashReportsTaggedWithFlavorAndStoredInstallId() {
        // The host's application is the test subclass of Sport2Track_Application, so the
        // instanceof holds, and the FLAVOR tag was already set by the start the host ran before
        // the test.
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof Sport2Track_Application);
        assertEquals(BuildConfig.FLAVOR, ACRA.getErrorReporter().getCustomData("FLAVOR"));

        // commit() writes synchronously, so the id is stored before onCreate runs again. The
        // second onCreate is what puts INSTID into the reporter, since the host's first start ran
        // before the key existed.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.instid_key), "install-42").commit();
        ((Sport2Track_Application) context).onCreate();
        assertEquals("install-42", ACRA.getErrorReporter().getCustomData("INSTID"));
    }

    @Test
    public void crashReportsReachTheVendorOnlyOnceTheUserAllowsThem() throws Exception {
        JobScheduler jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        // The hormonal drawer item yields a SettingsFragment here; the test keeps it so it can
        // toggle the reports preference after the refused report.
        SettingsFragment settings = (SettingsFragment) AppHost.openDrawerScreen(R.id.nav_view_hormonal);
        // System.nanoTime makes each message unique, so the later contains checks cannot match a
        // report from any other test.
        String refused = "not allowed " + System.nanoTime();
        CrashReporter.report(new IllegalStateException(refused));
        // Idling the main looper lets any posted reporting step run; with reports still off, no
        // ACRA job may be pending afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(acraJob(jobs));

        // the user allows error reports; the app reads the setting when it opens again
        CheckBoxPreference allowed = settings.findPreference("pref_eren");
        allowed.performClick();
        assertTrue(allowed.isChecked());
        // Starting MainActivity again makes the app read the changed setting, as the comment above
        // describes, before the second report is made.
        Robolectric.buildActivity(MainActivity.class).setup();
        String message = "allowed " + System.nanoTime();
        CrashReporter.report(new IllegalStateException(message));

        // the system runs ACRA's sending job, which posts the report to BuildConfig's report URL
        AppHost.waitFor(() -> acraJob(jobs) != null);
        JobInfo job = acraJob(jobs);
        // AppHost.runService starts the service inside this test's process;
        // TestSport2Track_Application.afterTest destroys the services started this way.
        JobSenderService sender = AppHost.runService(JobSenderService.class, null).get();
        // JobParameters has no public constructor, so it is built by reflection with this exact
        // 13-parameter signature, and getConstructor throws NoSuchMethodException if the signature
        // differs. Only the job id and its extras are real, carrying what ACRA stored for the
        // report; every other argument is null, 0 or false.
        sender.onStartJob(JobParameters.class.getConstructor(IBinder.class, String.class, int.class,
                PersistableBundle.class, Bundle.class, ClipData.class, int.class, boolean.class, boolean.class,
                boolean.class, Uri[].class, String[].class, Network.class)
                .newInstance(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        // onStartJob returns before the upload ends; the shadow records the service's jobFinished
        // call, so waiting for it ensures the server has received the post.
        AppHost.waitFor(() -> shadowOf(sender).getIsJobFinished());
        URI reports = URI.create(BuildConfig.ACRA_REPORT_URL);
        // Servers in StubServers are looked up by the report URL's host, and received(path)
        // returns what was posted to that path.
        String received = ((VendorServer) StubServers.host(reports.getHost())).received(reports.getPath()).toString();
        assertTrue(received.contains("java.lang.IllegalStateException: " + message));
        // Both reports reach the same server path, so this proves the one made while reports were
        // off was never sent later.
        assertFalse(received.contains(refused));
    }

    /**
     * The app's database as its version 3 created it, by WorkoutDbHelper's upgrade steps: without the columns
     * and tables that later versions add.
     */
    private static final String[] VERSION_3_TABLES = {
            "CREATE TABLE workout (_id INTEGER PRIMARY KEY AUTOINCREMENT,gps INTEGER,hr INTEGER,segments INTEGER,"
                    + "haswebaltitude INTEGER,thumb BLOB,filename TEXT,status INTEGER,title TEXT,note TEXT,type INTEGER,"
                    + "sport INTEGER,weather INTEGER,hastemperature INTEGER,temperature REAL,wind REAL,winddirection REAL,"
                    + "humidity INTEGER,rating INTEGER,minlat REAL,maxlat REAL,minlon REAL,maxlon REAL,startlat REAL,"
                    + "startlon REAL,endlat REAL,endlon REAL,totdist REAL,totdistflat REAL,distflat REAL,distclimbing REAL,"
                    + "distdescent REAL,distsegments REAL,starttime INTEGER,endtime INTEGER,overallduration INTEGER,"
                    + "durationclimbing INTEGER,durationdescent INTEGER,durationflat INTEGER,segmentsduration INTEGER,"
                    + "minele REAL,maxele REAL,toteleclimbing REAL,toteledescent REAL,startele REAL,endele REAL,meanele REAL,"
                    + "maxv REAL,evrv REAL,meanvclimbing REAL,meanvdescent REAL,fitness INTEGER,minhr INTEGER,maxhr INTEGER,"
                    + "evrhr REAL,hasenergy INTEGER,energy INTEGER,steps INTEGER,goal BLOB);",
            "CREATE TABLE views (_id INTEGER PRIMARY KEY AUTOINCREMENT,viewid INTEGER,bindingnr INTEGER);",
            "CREATE TABLE datapoints (_id INTEGER PRIMARY KEY AUTOINCREMENT,workoutid INTEGER,heartrate INTEGER,"
                    + "duration INTEGER,distance FLOAT,segment INTEGER);",
            "CREATE TABLE waypoints (_id INTEGER PRIMARY KEY AUTOINCREMENT,workoutid INTEGER,lat INTEGER,lon INTEGER,"
                    + "altitude FLOAT,webaltitude FLOAT,duration INTEGER,distance FLOAT,segment INTEGER,speed FLOAT,"
                    + "typenumber INTEGER,accuracy FLOAT,bearing FLOAT,gpstime INTEGER);",
            "CREATE TABLE marker (_id INTEGER PRIMARY KEY AUTOINCREMENT,workoutid INTEGER,markertype INTEGER,lat INTEGER,"
                    + "lon INTEGER,altitude FLOAT,unit INTEGER,durationwithpause INTEGER,distancewithpause FLOAT,"
                    + "duration INTEGER,distance FLOAT,segment INTEGER,durationtoprev INTEGER,distancetoprev FLOAT,"
                    + "idprevious INTEGER,speed FLOAT,pace FLOAT,climbing FLOAT,descent FLOAT,steps FLOAT);",
            "CREATE TABLE goal (_id INTEGER PRIMARY KEY AUTOINCREMENT,uuid INTEGER,xml TEXT,title TEXT,image BLOB,"
                    + "type INTEGER,instdate INTEGER,goal BLOB);"};

    @Test
    public void anUpdateFromVersion3UpgradesTheDatabaseAtStartAndKeepsItsWorkoutInTheHistory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the app was updated from its version 3, whose database with one run the phone keeps (in place of the new
        // one that the host's start of this test's app opened)
        try (ContentProviderClient provider = context.getContentResolver().acquireContentProviderClient(MatDbProvider.workoutUri)) {
            ((MatDbProvider) provider.getLocalContentProvider()).database.close();
        }
        // The provider opened the database when the app started; its handle is closed first, so
        // deleteDatabase removes a file that nothing still has open.
        context.deleteDatabase("Mivatec");
        // The file is rebuilt by raw SQL, so the provider's next open meets an older schema and
        // runs the upgrade path from 3.
        try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("Mivatec"), null)) {
            for (String table : VERSION_3_TABLES) {
                old.execSQL(table);
            }
            // Start and end are epoch milliseconds 1,800,000 apart, which equals both duration
            // columns: 30 minutes over the 5000 of both distance columns.
            old.execSQL("INSERT INTO workout (title,status,type,sport,starttime,endtime,totdist,distsegments,overallduration,"
                    + "segmentsduration) VALUES (?,1,0,1,1262340000000,1262341800000,5000,5000,1800000,1800000)", new Object[]{"Old run"});
            // setVersion writes SQLite's user_version, the number SQLiteOpenHelper compares
            // against its own version to decide whether to run onUpgrade.
            old.setVersion(3);
        }
        // the updated app's process starts with its database provider, whose goal table then has the plans' columns
        Robolectric.setupContentProvider(MatDbProvider.class, MatDbProvider.workoutUri.getAuthority());
        // Naming a column the table lacks makes SQLite throw, so an empty result proves the
        // upgrade added plan_uuid and left the goal table without rows.
        try (Cursor goals = context.getContentResolver().query(MatDbProvider.goalInstalledItemUri, new String[]{"plan_uuid"},
                null, null, null)) {
            assertEquals(0, goals.getCount());
        }
        // the user opens the history
        WorkoutListFragment list = (WorkoutListFragment) AppHost.openDrawerScreen(R.id.nav_view_all_workouts);
        // The list loads asynchronously; waiting for loading to end, a cursor and exactly one row
        // shows the old workout survived the upgrade.
        AppHost.waitFor(() -> !list.loading && list.adapter.getCursor() != null && list.adapter.getCount() == 1);
        // getView with a null convertView inflates and binds a new row, whose tag holds its
        // WorkoutViewHolder.
        assertEquals("Old run", ((WorkoutViewHolder) list.adapter.getView(0, null, list.listView).getTag()).nameText.getText().toString());
    }

    /**
     * Returns the first pending job whose service is ACRA's JobSenderService, or null when none is
     * scheduled; other jobs of the app are ignored.
     */
    private static JobInfo acraJob(JobScheduler jobs) {
        for (JobInfo job : jobs.getAllPendingJobs()) {
            if (job.getService().getClassName().equals(JobSenderService.class.getName())) {
                return job;
            }
        }
        return null;
    }
}
