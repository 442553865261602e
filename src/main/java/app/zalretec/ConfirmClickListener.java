/*
 * Handles the confirm button of the reset dialogs that ZalretecListFragment shows, by starting a
 * DataResetTask built from the fragment's loader and storageHelper. The mode given at construction
 * only picks the dispatcher tag: 22 for mode 0 and 23 for any other value. The index of the
 * pressed button is ignored.
 */
package app.zalretec;

import android.content.DialogInterface;

import app.task.DataResetTask;
import app.dispatch2.TaggedDispatcher;
import core.AppContext;
import core.AppContext2;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ZalretecListFragment fragment;

    public ConfirmClickListener(ZalretecListFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(this.mode) {
            case 0: {
                ZalretecListFragment fragment = this.fragment;
                // storageHelper is null below API 29, because the fragment creates it only from
                // that level.
                new DataResetTask(AppContext2.getInstance(), AppContext.getInstance(), new TaggedDispatcher(22, this, dialog),
                        fragment.loader, fragment.storageHelper, 2).start();
                return;
            }
            default: {
                ZalretecListFragment fragment = this.fragment;
                new DataResetTask(AppContext2.getInstance(), AppContext.getInstance(), new TaggedDispatcher(23, this, dialog),
                        fragment.loader, fragment.storageHelper, 2).start();
                return;
            }
        }
    }
}
