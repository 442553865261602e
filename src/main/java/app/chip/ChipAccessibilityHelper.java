/*
 * Presents a chip to accessibility services as virtual views. One method lists the view ids and
 * the other fills a node for a given id. Id 0 is always listed. Id 1 is listed only when the chip
 * passes three checks, and only id 1 gets a description, bounds and the chip's enabled state. Any
 * other id gets empty text and fixed bounds.
 */
package app.chip;

import P.d_2;
import P.e_2;

import V.b_2;

import android.content.Context;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.R;
import com.google.android.material.chip.Chip;

import java.util.ArrayList;

import app.chip.c_2;

public final class ChipAccessibilityHelper extends b_2 {
  /**
   * The chip whose state is read. It is stored apart from the host view handed to the superclass,
   * so the two may be different objects.
   */
  public final Chip chip;

  public ChipAccessibilityHelper(Chip chip, Chip host) {
    super(host);
    this.chip = chip;
  }

  @Override
  public final void l(ArrayList virtualViewIds) {
    int val = 0; // virtual view of the chip itself
    virtualViewIds.add(val);

    int chipVal = Chip.F;
    Chip chip = this.chip;
    // All three checks must pass before id 1 is added: the chip's check call, a non-null drawable
    // with its flag set, and a non-null field on the chip.
    if (chip.c()) {
      c_2 chipDrawable = chip.e;
      if ((chipDrawable != null && chipDrawable.T)) {

        if (chip.i != null) {

          virtualViewIds.add(1); // virtual view of the close icon
        }
      }
    }
  }

  @Override
  public final void o(
      int virtualViewId, e_2 node) {
    AccessibilityNodeInfo info = node.a;
    // virtual view 1 is the close icon
    if (virtualViewId == 1) {
      Chip chip = this.chip;
      CharSequence contentDescription = chip.getCloseIconContentDescription();
      if (contentDescription != null) {
        info.setContentDescription(contentDescription);
      } else {
        CharSequence text = chip.getText();

        Context context = chip.getContext();

        // With no close-icon description set, the string resource is formatted with the chip's
        // text, or with an empty string when the text is empty. The result is trimmed so no stray
        // spaces are left.
        info.setContentDescription(context.getString(R.string.mtrl_chip_close_icon_content_description, !TextUtils.isEmpty(text) ? text : "").trim());
      }

      info.setBoundsInParent(Chip.a(chip));
      node.b(d_2.g);
      info.setEnabled(chip.isEnabled());
    } else {
      // any other id gets no text and empty bounds
      info.setContentDescription("");

      info.setBoundsInParent(Chip.G);
    }
  }
}
