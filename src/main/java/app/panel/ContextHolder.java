/*
 * Shows one warning at a time in reused views and holds back any others until the visible one is
 * hidden. show checks the current Label's visible flag, hide clears that flag and brings up the
 * oldest held-back warning, and display writes a fresh Label and updates all four views together.
 */
package app.panel;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.chart.Label;

import java.util.List;

/**
 * The warning panel of the workout screen: a title, a message and a close button in a container.
 * One warning shows at a time (label); the ones shown meanwhile wait in items, and hide brings up
 * the next of them, or hides the panel when none waits.
 */
public final class ContextHolder {
    public final int kind;
    /**
     * Must be a list before a warning arrives while another one shows, because show adds to it
     * without a null check.
     */
    public List items;
    public TextView titleView;
    public TextView messageView;
    public ImageView closeButton;
    public View container;
    public Object label;

    public ContextHolder(int kind) {
        this.kind = kind;
    }

    /**
     * links: the message holds links to follow; closable: the close button shows, and closing
     * turns the warning off for good.
     */
    public void show(String title, CharSequence message, boolean links, boolean closable) {
        Label current = (Label) this.label;
        if (current != null && current.visible) {
            items.add(new Object[]{title, message, links, closable});
            return;
        }
        display(title, message, links, closable);
    }

    public void hide() {
        Label current = (Label) this.label;
        if (current != null) {
            current.visible = false;
        }
        if (items != null && !items.isEmpty()) {
            // Taking index 0 makes the queue first-in, first-out: warnings A then B held back
            // appear as A, then B.
            Object[] next = (Object[]) items.remove(0);
            display((String) next[0], (CharSequence) next[1], (Boolean) next[2], (Boolean) next[3]);
            return;
        }
        container.setVisibility(View.GONE);
    }

    private void display(String title, CharSequence message, boolean links, boolean closable) {
        Label shown = new Label();
        shown.key = title;
        shown.text = message;
        shown.enabled = closable;
        shown.visible = true;
        this.label = shown;
        titleView.setText(title);
        messageView.setText(message);
        // Plain messages get a null movement method, which removes a link handler that an earlier
        // warning left on the reused view.
        messageView.setMovementMethod(links ? LinkMovementMethod.getInstance() : null);
        closeButton.setVisibility(closable ? View.VISIBLE : View.GONE);
        container.setVisibility(View.VISIBLE);
    }
}
