/*
 * Lifecycle observer that, on every resume of its owner, refreshes the workout screen's
 * keep-screen icons and then its state icons; the other lifecycle events keep the default no-op
 * methods.
 */
package app.pager;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Brings the workout screen's keep-screen and state icons up to date each time it resumes.
 */
public final class WorkoutLifecycleObserver implements DefaultLifecycleObserver {
    public final WorkoutFragment fragment;

    public WorkoutLifecycleObserver(WorkoutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        fragment.updateKeepScreenIcons();
        fragment.updateStateIcons();
    }
}
