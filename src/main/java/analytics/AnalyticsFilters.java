/*
 * Three fixed name sets, built once when the class loads, against which origins, event names and
 * parameter keys can be checked.
 */
package analytics;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Names that an outside origin may not use when it logs analytics events: the origins the
 * analytics SDK keeps for itself, its reserved event names, and its reserved parameter keys.
 */
public final class AnalyticsFilters {
    public static final Set<String> excludedOrigins = new HashSet<>(Arrays.asList("auto", "app", "am"));
    /**
     * Most reserved event names start with an underscore; campaign_details is the one plain name
     * among them.
     */
    public static final Set<String> excludedEvents = new HashSet<>(Arrays.asList("_in", "_xa", "_xu", "_aq", "_aa", "_ai", "_ac",
            "campaign_details", "_ug", "_iapx", "_exp_set", "_exp_clear", "_exp_activate", "_exp_timeout", "_exp_expire"));
    public static final Set<String> excludedParams = new HashSet<>(Arrays.asList("_e", "_f", "_iap", "_s", "_au", "_ui", "_cd"));
}
