/*
 * Two mutable fields, both null until assigned; nothing here attaches the watcher to the edit
 * text.
 */
package app.billing.model;

import android.text.TextWatcher;
import android.widget.EditText;

/**
 * An edit text and the watcher that follows its text.
 */
public final class DeleteWarningListener {
    public EditText editText;
    public TextWatcher textWatcher;
}
