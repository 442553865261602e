/*
 * Walks the views produced by a sequence built from the given view and calls onRelease on every
 * PoolingContainerListener each one holds. Each view keeps its listeners in a
 * PoolingContainerListenerHolder stored under listenerTagKey. A view lacking a holder gets an
 * empty one attached during the walk, so the pass both releases listeners and sets up tags.
 */
package pooling;

import android.view.View;

import androidx.customview.poolingcontainer.PoolingContainerListener;
import androidx.customview.poolingcontainer.R;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import collections.CollectionsUtils;
import healthconnect.BadgeOwner;
import sequences.SequenceIterator;
import views.ViewSequence;

public abstract class PoolingContainerHelper {
    /**
     * listenerTagKey is the tag id under which each view's PoolingContainerListenerHolder is
     * stored.
     */
    public static final int listenerTagKey = R.id.pooling_container_listener_holder_tag;
    public static final int poolingContainerTagKey = R.id.is_pooling_container_tag;

    public static final void dispatchPoolingListeners(View view) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        ViewSequence viewSequence = new ViewSequence(view, null);
        SequenceIterator it = new SequenceIterator();
        // Wires the iterator to the sequence built from the view; the loop below pulls the views
        // from it one at a time.
        it.continuation = BadgeOwner.buildSequence(it, it, viewSequence);
        while (it.hasNext()) {
            View child = (View) it.next();
            int i = listenerTagKey;
            PoolingContainerListenerHolder poolingContainerListenerHolder = (PoolingContainerListenerHolder) child.getTag(i);
            // A missing holder is created and stored so later lookups on this view find the same
            // list. Its list starts empty, so nothing is released for that view now.
            if (poolingContainerListenerHolder == null) {
                poolingContainerListenerHolder = new PoolingContainerListenerHolder();
                child.setTag(i, poolingContainerListenerHolder);
            }
            ArrayList listeners = poolingContainerListenerHolder.listeners;
            // For an empty list lastIndex is -1, so the loop body never runs.
            int lastIndex = CollectionsUtils.lastIndex(listeners);
            // Each registered listener is released, the last registered first.
            for (int j = lastIndex; -1 < j; j--) {
                ((PoolingContainerListener) listeners.get(j)).onRelease();
            }
        }
    }
}
