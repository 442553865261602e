package text;

import com.google.android.material.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;


import app.async.WeightFunctions;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Applies a text appearance's line height on top of the base appearance handling, when the theme
 * flag allows it.
 */
public final class LineHeightTextView extends AppCompatTextView {
  public LineHeightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public final void setTextAppearance(Context context, int resId) {
    super.setTextAppearance(context, resId);
    if (WeightFunctions
      .getBooleanAttribute(context, R.attr.textAppearanceLineHeightEnabled, true)) {
      TypedArray ta = context
        .getTheme().obtainStyledAttributes(resId, R.styleable.MaterialTextAppearance);
      // android:lineHeight is listed first, so it wins over the app lineHeight when both are set.
      int lineHeight = getFirstDimensionPixelSize(getContext(), ta,
        R.styleable.MaterialTextAppearance_android_lineHeight,
        R.styleable.MaterialTextAppearance_lineHeight);
      ta.recycle();
      // -1 means neither attribute gave a size, and the current line height is left unchanged.
      if (lineHeight >= 0) {
        setLineHeight(lineHeight);
      }
    }
  }

  /**
   * This function is the same as getDimensionPixelSize in a typedArray, but returns the first
   * dimension available in the list of provided attributes. Returns -1 if no dimension was found in
   * any of the attributes.
   */
  public static int getFirstDimensionPixelSize(Context context, TypedArray a, int... indices) {
    int result = -1;
    // The loop stops at the first index that yields a non-negative size, so order sets priority.
    for (int i = 0; i < indices.length && result < 0; i++) {
      int index = indices[i];
      TypedValue value = new TypedValue();
      if (a.getValue(index, value) && value.type == TypedValue.TYPE_ATTRIBUTE) {
        // If the attribute is a theme reference, resolve it before resolving dimension.
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[] {value.data});
        result = ta.getDimensionPixelSize(0, -1);
        ta.recycle();
      } else {
        result = a.getDimensionPixelSize(index, -1);
      }
    }
    return result;
  }
}
