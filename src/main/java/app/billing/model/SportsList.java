package app.billing.model;

import android.content.Context;
import android.content.res.Resources;

import androidx.preference.Preference;

import com.google.android.datatransport.cct.CctBackendFactory;
import com.mivatec.R;

import app.dialogs2.ListItem;

/**
 * A list behind a setting or a screen; the kind picks it:
 * <ul>
 * <li>made without arguments: the handler of the preferred sports setting, which hands the click
 * to its listener;</li>
 * <li>3: the goal types of a long-term goal, with their values: 0 distance, 1 duration, 2 energy,
 * 3 height gain, 4 height loss, 5 activities;</li>
 * <li>8: the backends that send the app's logged events, by name.</li>
 * </ul>
 */
public final class SportsList implements Preference.OnPreferenceClickListener {
    public final int kind;
    public Context context;
    public Object listener;
    public Object items;
    public Object values;

    public SportsList() {
        this.kind = 0;
    }

    public SportsList(Context context, int kind) {
        this.kind = kind;
        this.context = context;
        if (kind == 3) {
            Resources res = context.getResources();
            int[] labels = {R.string.global_goal_type_distance, R.string.global_goal_type_duration,
                    R.string.global_goal_type_energy, R.string.global_goal_type_height_gain,
                    R.string.global_goal_type_height_loss, R.string.global_goal_type_activities};
            ListItem[] list = new ListItem[labels.length];
            int[] ids = new int[labels.length];
            for (int i = 0; i < labels.length; i++) {
                list[i] = new ListItem(false, res.getString(labels[i]), -1, i);
                ids[i] = i;
            }
            this.items = list;
            this.values = ids;
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return this.listener instanceof Preference.OnPreferenceClickListener
                && ((Preference.OnPreferenceClickListener) this.listener).onPreferenceClick(preference);
    }

    /** The factory of the named event backend; only the "cct" backend is known. */
    public CctBackendFactory getBackendFactory(String name) {
        return "cct".equals(name) ? new CctBackendFactory() : null;
    }
}
