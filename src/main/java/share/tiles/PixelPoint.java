/*
 * Holds a pair of doubles that ShareMapView uses as map pixel coordinates. The same two fields
 * also serve as the delay state of the filter step in transform, which reset clears.
 */
package share.tiles;

import filter.BaseAuthProvider;

public final class PixelPoint {
	public double pixelX;
	public double pixelY;

	public PixelPoint(double pixelX, double pixelY) {
		this.pixelX = pixelX;
		this.pixelY = pixelY;
	}

	// One step of a second-order filter; pixelX and pixelY hold the filter state.
	public double transform(double input, BaseAuthProvider coefficients) {
		// With null coefficients the input passes through unchanged and the stored state is left
		// as it was.
		if (coefficients != null) {
			double state = input - coefficients.a1 * this.pixelX - coefficients.a2 * this.pixelY;
			double output = coefficients.b0 * state;
			output += coefficients.b1 * this.pixelX;
			output += coefficients.b2 * this.pixelY;
			// The shift must run in this order: pixelY takes the old pixelX before pixelX is
			// overwritten with the new state.
			this.pixelY = this.pixelX;
			this.pixelX = state;
			return output;
		}
		return input;
	}

	public void reset() {
		this.pixelX = 0.0D;
		this.pixelY = 0.0D;
	}

	public PixelPoint() {}
}
