/*
 * Reads the theme's elevation overlay settings once, at construction, into final fields. These are
 * the enabled flag, the overlay and accent colours, the surface colour and the screen density, all
 * taken from the given Context.
 */
package app.theme;

import android.content.Context;

import app.async.WeightFunctions;

import com.google.android.material.R;

public final class ElevationOverlayConfig {
   /**
    * Math.round(5.1000000000000005) gives 5.
    */
   public static final int DEFAULT_ELEVATION_DP = (int)Math.round(5.1000000000000005);
   public final int accentOverlayColor;
   public final float density;
   public final boolean overlayEnabled;
   public final int overlayColor;
   public final int surfaceColor;

   public ElevationOverlayConfig(Context context) {
      this.overlayEnabled = WeightFunctions.getBooleanAttribute(context, R.attr.elevationOverlayEnabled, false);
      this.overlayColor = WeightFunctions.getColorAttribute(context, R.attr.elevationOverlayColor, 0);
      this.accentOverlayColor = WeightFunctions.getColorAttribute(context, R.attr.elevationOverlayAccentColor, 0);
      this.surfaceColor = WeightFunctions.getColorAttribute(context, R.attr.colorSurface, 0);
      // Scale from dp to pixels. For example, 5 dp at density 2.0 is 10 px.
      this.density = context.getResources().getDisplayMetrics().density;
   }
}
