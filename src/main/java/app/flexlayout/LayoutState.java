/*
 * Mutable scratch state for a layout or scroll pass: where to place next (position, flex line,
 * offset), how much space is available and which direction to move in.
 */
package app.flexlayout;

public final class LayoutState {

    public final int type;

    public int layoutDirection;
    public int lastScrollDelta; // 前回スクロールで動かした値
    public int offset;
    public boolean fill;
    public int flexLinePosition; // フレックスラインのno

    public int position;

    public boolean recycle;
    public int itemDirection;
    public int available;
    public int scrollingOffset;

    public LayoutState(int type) {
        this.type = type;
    }

    /**
     * Only type 0 prints the fields; any other type falls back to Object.toString.
     */
    public String toString() {
        // type が 0 のときだけ状態を文字列にする
        switch (this.type) {
            case 0:
                return "LayoutState{mAvailable=" + this.available + ", mFlexLinePosition=" + this.flexLinePosition + ", mPosition=" + this.position + ", mOffset=" + this.offset + ", mScrollingOffset=" + this.scrollingOffset + ", mLastScrollDelta=" + this.lastScrollDelta + ", mItemDirection=" + this.itemDirection + ", mLayoutDirection=" + this.layoutDirection + "}";
            default:
                return super.toString();
        }
    }
}
