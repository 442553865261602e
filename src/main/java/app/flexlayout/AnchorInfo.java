/*
 * Holds the anchor state of a FlexboxLayoutManager layout pass: an item position, its flex line, a
 * pixel coordinate and whether filling starts from the end. reset puts sentinel values back and
 * derives layoutFromEnd from the manager's wrap and direction settings. After that,
 * assignCoordinate turns layoutFromEnd into a padded edge coordinate taken from the manager's
 * orientation helper.
 */
package app.flexlayout;

import com.google.android.flexbox.FlexboxLayoutManager;

public final class AnchorInfo {
    public final FlexboxLayoutManager layoutManager;
    public int coordinate;
    public int perpendicularCoordinate;
    public int position; // anchorのposition
    public int flexLinePosition;
    public boolean layoutFromEnd;
    public boolean valid;
    public boolean assignedFromSavedState;

    /**
     * perpendicularCoordinate starts at 0 here and reset never touches it; the other ints keep
     * Java's default 0 until reset runs.
     */
    public AnchorInfo(FlexboxLayoutManager flexboxLayoutManager) {
        layoutManager = flexboxLayoutManager;
        perpendicularCoordinate = 0;
    }

    public final String toString() {
        return "AnchorInfo{mPosition=" + this.position + ", mFlexLinePosition=" + this.flexLinePosition + ", mCoordinate=" + this.coordinate + ", mPerpendicularCoordinate=" + this.perpendicularCoordinate + ", mLayoutFromEnd=" + this.layoutFromEnd + ", mValid=" + this.valid + ", mAssignedFromSavedState=" + this.assignedFromSavedState + "}";
    }

    public static void assignCoordinate(AnchorInfo anchorInfo) {
        // 主軸の向き，RTL，layoutFromEnd に応じて座標を更新
        FlexboxLayoutManager flexboxLayoutManager = anchorInfo.layoutManager;
        // Only a vertical main axis in RTL measures the start edge from mWidth, e.g. mWidth 1080
        // with start padding 40 gives 1040; the end edge is always the helper's end-after-padding.
        if (!flexboxLayoutManager.isMainAxisDirectionHorizontal() && flexboxLayoutManager.mIsRtl) {
            anchorInfo.coordinate = anchorInfo.layoutFromEnd ? flexboxLayoutManager.mOrientationHelper.getEndAfterPadding() : flexboxLayoutManager.mWidth - flexboxLayoutManager.mOrientationHelper.getStartAfterPadding();
        } else {
            anchorInfo.coordinate = anchorInfo.layoutFromEnd ? flexboxLayoutManager.mOrientationHelper.getEndAfterPadding() : flexboxLayoutManager.mOrientationHelper.getStartAfterPadding();
        }
    }

    public static void reset(AnchorInfo anchorInfo) {
        anchorInfo.position = -1;
        anchorInfo.flexLinePosition = -1;
        // -1 and Integer.MIN_VALUE mark the position, flex line and coordinate as not yet chosen.
        anchorInfo.coordinate = Integer.MIN_VALUE;
        anchorInfo.valid = false;
        anchorInfo.assignedFromSavedState = false;
        FlexboxLayoutManager flexboxLayoutManager = anchorInfo.layoutManager;
        if (flexboxLayoutManager.isMainAxisDirectionHorizontal()) {
            // 主軸が横向き
            int flexWrap = flexboxLayoutManager.mFlexWrap;
            // With mFlexWrap 0 the direction decides (1 on this branch, 3 on the vertical one);
            // any other wrap value sets layoutFromEnd only when it is 2, e.g. wrap 2 with
            // direction 0 gives true.
            if (flexWrap == 0) {
                anchorInfo.layoutFromEnd = flexboxLayoutManager.mFlexDirection == 1;
                return;
            } else {
                anchorInfo.layoutFromEnd = flexWrap == 2;
                return;
            }
        }
        // 主軸が縦向き
        int flexWrap2 = flexboxLayoutManager.mFlexWrap;
        if (flexWrap2 == 0) {
            anchorInfo.layoutFromEnd = flexboxLayoutManager.mFlexDirection == 3;
        } else {
            anchorInfo.layoutFromEnd = flexWrap2 == 2;
        }
    }
}
