/*
 * Hands touches that land outside a dialog's content view to the dialog as outside touches, and
 * leaves touches inside unconsumed. The frame origin and the scaled window touch slop are captured
 * once, and each onTouch rebuilds the content bounds from them and rewrites a copy of any event
 * that misses.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class OutsideTouchListener implements View.OnTouchListener {

    public final Dialog dialog;
    public final int left;
    public final int top;
    public final int touchSlop;

    public OutsideTouchListener(Dialog dialog, Rect frame) {
        this.dialog = dialog;
        this.left = frame.left;
        this.top = frame.top;
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        View content = view.findViewById(android.R.id.content);
        // The frame origin is added to the content's offsets, e.g. frame left 10 and content left
        // 5 give 15; "width" then holds the right edge, 15 plus the content width.
        int contentLeft = this.left + content.getLeft();
        int width = content.getWidth() + contentLeft;
        int contentTop = this.top + content.getTop();
        float rectLeft = contentLeft;
        float rectTop = contentTop;
        RectF rectF = new RectF(rectLeft, rectTop, width, content.getHeight() + contentTop);
        if (rectF.contains(motionEvent.getX(), motionEvent.getY())) {
            return false;
        }
        MotionEvent outsideEvent = MotionEvent.obtain(motionEvent);
        // A release outside counts as an outside touch.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            outsideEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        // Below API 28 the copy becomes a DOWN at -1 - slop on both axes, replacing any OUTSIDE
        // set above; a slop of 16 puts it at (-17, -17).
        if (Build.VERSION.SDK_INT < 28) {
            outsideEvent.setAction(MotionEvent.ACTION_DOWN);
            int touchSlop = this.touchSlop;
            int outsideCoordinate = -1 - touchSlop;
            outsideEvent.setLocation(outsideCoordinate, outsideCoordinate);
        }
        view.performClick();
        return this.dialog.onTouchEvent(outsideEvent);
    }
}
