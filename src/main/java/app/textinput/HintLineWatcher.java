/*
 * Reacts to each edit of a field inside a TextInputLayout. After calling back into the layout, it
 * tracks the field's line count and resets the field's minimum height to the layout's B0 value
 * when the text shrinks to fewer lines.
 */
package app.textinput;

import app.view.ViewUtils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import java.util.WeakHashMap;

public final class HintLineWatcher implements TextWatcher
{
    public final TextInputLayout inputLayout;
    public final EditText editText;
    /**
     * The line count seen after the last edit, starting from the count at construction.
     */
    public int previousLineCount;

    public HintLineWatcher(TextInputLayout inputLayout, EditText editText) {
        this.inputLayout = inputLayout;
        this.editText = editText;
        previousLineCount = editText.getLineCount();
    }
    
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Intentionally empty
	}
	
	@Override
	public void afterTextChanged(Editable editable) {
		TextInputLayout layout = inputLayout;
		layout.u(!layout.I0, false);
        if (layout.m_3) {
            layout.n(editable);
        }
        if (layout.x) {
            layout.v(editable);
        }
        
        EditText et = editText;
        final int maxLines = et.getLineCount();
        final int previousMaxLines = previousLineCount;
        // For example, going from 3 lines to 2 resets the minimum height, while going from 2 lines
        // to 4 only records the new count of 4.
        if (maxLines != previousMaxLines) {
            if (maxLines < previousMaxLines) {
                final WeakHashMap weakHashMap = ViewUtils.viewMap;
                if (et.getMinimumHeight() != layout.B0)
                	et.setMinimumHeight(layout.B0);
            }
            previousLineCount = maxLines;
        }
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Intentionally empty
	}
}
