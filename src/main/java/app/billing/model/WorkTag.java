package app.billing.model;

import checks.NullChecks;

/**
 * Links one tag to one work spec id; neither field may be null.
 */
public final class WorkTag {
    public final String tag;
    public final String workSpecId;

    public WorkTag(String tag, String workSpecId) {
        NullChecks.checkParameter(tag, "tag");
        NullChecks.checkParameter(workSpecId, "workSpecId");
        this.tag = tag;
        this.workSpecId = workSpecId;
    }
}
