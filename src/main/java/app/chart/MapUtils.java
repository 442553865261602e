/*
 * Copies into target every key of source that target lacks, keeping target's own value when both
 * have a key. A null target is replaced by a new map and a null source leaves target unchanged.
 */
package app.chart;

import android.content.Context;

import com.mivatec.fragments.workouteditor.WorkoutEditortFragmentV7;

import java.util.HashMap;

public final class MapUtils {
    public Context context;
    public WorkoutEditortFragmentV7 editorFragment;

    /**
     * Example: target {a=1}, source {a=2, b=3} gives {a=1, b=3}; the target passed in is changed
     * in place and returned.
     */
    public static HashMap mergeMissingEntries(HashMap target, HashMap source) {
        if (target == null)
            target = new HashMap();
        if (source != null){
            for (Object obj : source.keySet()) {
                if (!target.containsKey(obj))
                    target.put(obj, source.get(obj));
            }
        }
        return target;
    }
}
