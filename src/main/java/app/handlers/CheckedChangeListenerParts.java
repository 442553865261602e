/*
 * Handles a chip's checked change in two steps. The chip's group is updated first: the chip is
 * selected or deselected, and listeners are notified only on a real change. The user's listener
 * then receives the event. A chip whose k field is null skips the group step, and a chip whose j
 * field is null skips the second step.
 */
package app.handlers;

/**
 * Out of the build for good: the chip-group kind (the default branch) of CheckedChangeListener,
 * moved here unchanged. It reads Chip's private listener fields (onCheckedChangeListenerInternal,
 * onCheckedChangeListener) and CheckableGroup's private checkInternal, uncheckInternal and
 * onCheckedStateChanged, which no version of material opens; material's own Chip does this job.
 */
final class CheckedChangeListenerParts {

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            default:
                Chip chip = (Chip)target;
                MaterialCheckable.OnCheckedChangeListener internalListener = chip.k;
                if (internalListener != null) {
                    // The group is reached by casting the listener to AppContext and taking its
                    // helper field, so a listener of any other type throws ClassCastException
                    // here.
                    CheckableGroup group = (CheckableGroup) ((AppContext) internalListener).helper;

                    // Group bookkeeping runs before the user listener, and change listeners are
                    // notified only when the selection really changed.
                    boolean changed = isChecked ?
                            group.select(chip) :
                            group.deselect(chip, group.group);

                    if (changed) group.notifyChanged();
                }

                CompoundButton.OnCheckedChangeListener listener = chip.j;
                if (listener != null) {
                    listener.onCheckedChanged(buttonView, isChecked);
                }
                break;
        }
    }
}
