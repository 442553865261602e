/*
 * Margin-aware layout params for a chip group, built from explicit sizes, from XML attributes, or
 * by copying another params object.
 */
package app.chip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class ChipGroupLayoutParams extends ViewGroup.MarginLayoutParams {

  public ChipGroupLayoutParams(int width, int height) {
    super(width, height);
  }

  public ChipGroupLayoutParams(Context c, AttributeSet attrs) {
    super(c, attrs);
  }

  public ChipGroupLayoutParams(ViewGroup.LayoutParams p) {
    super(p);
  }
}
