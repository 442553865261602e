/*
 * Of the three callbacks only afterTextChanged acts, so each change gives one layout request, made
 * once the text is already updated.
 */
package editing;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Watches the text of one edit text; a change asks the edit text to lay out again.
 */
public final class TextWatcherAdapter implements TextWatcher {
    public final EditText editText;

    public TextWatcherAdapter(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // requestLayout has the edit text measured again against its new text.
        this.editText.requestLayout();
    }
}
