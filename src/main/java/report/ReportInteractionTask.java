/*
 * A Callable that runs one of two jobs chosen by kind, with the three object slots meaning
 * different things in each job. Kind 0 runs a report interaction on a report file, using the
 * helper's context and configuration, and returns the interaction's result. Any other kind copies
 * a work spec's tags into the given list and returns that spec's state, both read from the work
 * database.
 */
package report;

import app.health.service.AppContextHelper;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkTagDao;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.acra.config.CoreConfiguration;
import org.acra.interaction.ReportInteraction;

public final class ReportInteractionTask implements Callable {

    /**
     * 0 selects the report job; every other value selects the work lookup.
     */
    public final int kind;
    public final Object source;
    public final Object target;
    public final Object argument;

    public ReportInteractionTask(Object source, Object target, Object argument, int kind) {
        this.kind = kind;
        this.source = source;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                ReportInteraction reportInteraction = (ReportInteraction) this.source;
                // The labels in these null checks name the slot that failed.
                Intrinsics.checkNotNullParameter(reportInteraction, "$it");
                AppContextHelper appContextHelper = (AppContextHelper) this.target;
                Intrinsics.checkNotNullParameter(appContextHelper, "this$0");
                File file = (File) this.argument;
                Intrinsics.checkNotNullParameter(file, "$reportFile");
                return reportInteraction.performInteraction((Context) appContextHelper.context, (CoreConfiguration) appContextHelper.config, file);
            default:
                WorkManagerImpl workManager = (WorkManagerImpl) this.source;
                WorkDatabase workDatabase = workManager.getWorkDatabase();
                WorkTagDao workTagDao = workDatabase.workTagDao();
                String workSpecId = (String) this.argument;
                ((ArrayList) this.target).addAll(workTagDao.getTagsForWorkSpecId(workSpecId));
                return workDatabase.workSpecDao().getState(workSpecId);
        }
    }
}
