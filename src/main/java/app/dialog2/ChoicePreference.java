package app.dialog2;

import app.chart.NamedItem;

import app.view.Callback;

import app.log.CrashReporter;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

public final class ChoicePreference implements Callback {

	/**
	 * Holds a NamedItem array, a View or an ActionBarContextView, depending on the constructor
	 * used; each method casts it to the type it needs.
	 */
	public final Object options;
	public boolean active = false;
	public int selected = 0;

	public ChoicePreference(Context context) {
		NamedItem[] items = new NamedItem[3];
		items[0] = new NamedItem(context.getString(2131952009), 1);
		items[1] = new NamedItem(context.getString(2131952176), 2);
		items[2] = new NamedItem(context.getString(2131952353), 3);
		options = items;
	}

	public ChoicePreference(BaseAuthProvider provider) {
		this.options = (View) provider;
		active = false;
		selected = 0;
	}

	public ChoicePreference(ActionBarContextView owner) {
		this.options = owner;
		this.active = false;
	}

	@Override
	public void onAnimationCancel() {
		this.active = true;
	}

	@Override
	public void onAnimationStart() {
		ActionBarContextView.a((ActionBarContextView) this.options);
		this.active = false;
	}

	@Override
	public void onAnimationEnd() {
		// a cancelled animation leaves the view as it is
		if (this.active) {
			return;
		}

		ActionBarContextView owner = (ActionBarContextView) this.options;
		// Cleared before calling b, so the owner no longer refers to this callback.
		owner.f = null;
		ActionBarContextView.b(owner, selected);
	}

	public int getSelectedValue() {
		// Any index outside the array falls back to 1, the value of the first item.
		if (selected >= 0) {
			NamedItem[] items = (NamedItem[]) options;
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
