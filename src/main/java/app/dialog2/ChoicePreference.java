package app.dialog2;

import app.chart.LabeledCount;

import androidx.core.view.ViewPropertyAnimatorListener;

import app.log.CrashReporter;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ScrollingTabContainerView;

public final class ChoicePreference implements ViewPropertyAnimatorListener {

	/**
	 * Holds a LabeledCount array, a View or an ActionBarContextView, depending on the constructor
	 * used; each method casts it to the type it needs.
	 */
	public final Object options;
	public boolean active = false;
	public int selected = 0;

	public ChoicePreference(Context context) {
		LabeledCount[] items = new LabeledCount[3];
		items[0] = new LabeledCount(context.getString(2131952009), 1);
		items[1] = new LabeledCount(context.getString(2131952176), 2);
		items[2] = new LabeledCount(context.getString(2131952353), 3);
		options = items;
	}

	public ChoicePreference(ScrollingTabContainerView provider) {
		this.options = (View) provider;
		active = false;
		selected = 0;
	}

	public ChoicePreference(ActionBarContextView owner) {
		this.options = owner;
		this.active = false;
	}

	@Override
	public void onAnimationCancel(View view) {
		this.active = true;
	}

	@Override
	public void onAnimationStart(View view) {
		((ActionBarContextView) this.options).setVisibility(View.VISIBLE);
		this.active = false;
	}

	@Override
	public void onAnimationEnd(View view) {
		// a cancelled animation leaves the view as it is
		if (this.active) {
			return;
		}

		ActionBarContextView owner = (ActionBarContextView) this.options;
		// The owner's reference to its animation is appcompat's own (protected); setVisibility cancels
		// that animation first, which has ended here and so does nothing.
		owner.setVisibility(selected);
	}

	public int getSelectedValue() {
		// Any index outside the array falls back to 1, the value of the first item.
		if (selected >= 0) {
			LabeledCount[] items = (LabeledCount[]) options;
			if (selected < items.length) {
				return items[selected].count;
			}
		}
		return 1;
	}

    // Stored as "false;<value>;<active>"
    public String serialize() {
        StringBuilder builder = keys.StringUtils2.surround(getSelectedValue(), "false;", ";");
        builder.append(active);
        return builder.toString();
    }

    public void setSelected(int value) {
        // Maps values 1, 2 and 3 to indexes 0, 1 and 2; any other value keeps the current
        // selection.
        if (value == 1 || value == 2 || value == 3) {
            if (value == 1) {
                this.selected = 0;
            } else if (value == 2) {
                this.selected = 1;
            } else if (value == 3) {
                this.selected = 2;
            }
        }
    }

    public void restore(String str) {
        if (str == null) {
            return;
        }
        if (str.equals("")) {
            return;
        }
        String[] parts = str.split(";");
        // Needs exactly three fields; the first is never read.
        if (parts.length != 3) {
            return;
        }
        try {
            int v = Integer.parseInt(parts[1]);
            setSelected(v);
            // Boolean.parseBoolean never throws; any text but "true", in any case, gives false.
            this.active = Boolean.parseBoolean(parts[2]);
        } catch (Exception e) {
            CrashReporter.report(e);
            Log.d("S2tMapAdapter", "No preferences for dialog.");
        }
    }
}
