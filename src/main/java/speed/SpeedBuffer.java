/*
 * Smooths GPS speed by averaging the Location records in speedList over a trailing time window and
 * writing the result back onto the location. applySpeed picks the window length from the time
 * delta and the distance-per-time ratio. averageSpeed then drops records older than that window
 * and takes a time-weighted mean of the rest. Speeds below 1 km/h are reported as zero.
 */
package speed;

import core.AppContext;
import util.PaintFactory;
import logging.DebugLog;

import android.location.Location;

import java.util.Vector;

public final class SpeedBuffer {

	public final Vector speedList = new Vector();
	public final int windowMillis = 4000;
	public final int highDistance = 9000;
	public final int mediumDistance = 7000;
	public final int lowDistance = 5000;
	public final int minDistance = 1000;
	public final double slowSpeedRatio = 0.03f;
	public final double mediumSpeedRatio = 0.2f;
	public final double minSpeedKmh = 1;
	public double smoothedSpeed = 0;
	public long lastTime = -1;

	public final void applySpeed(Location location, double distance, double timeDelta) {

		int meas;
		// A delta outside (0.5556, 2.7778] falls back to the 1000 ms window. Inside that range, a
		// ratio of 0.2 or more gives 5000 ms, 0.03 or more gives 7000 ms, and anything lower gives
		// 9000 ms; for example, distance 1 over delta 2 is ratio 0.5, so 5000 ms.
		if (timeDelta <= 0 || timeDelta <= 0.5555555555555556
			|| timeDelta > 2.7777777777777777) {
			meas = minDistance;
		} else {
			double ratio = distance / timeDelta;
			meas = ratio >= mediumSpeedRatio ? lowDistance
				: ratio >= slowSpeedRatio ? mediumDistance : highDistance;
		}

		PaintFactory.consume(timeDelta > 0.0 ? (DebugLog) AppContext.getInstance().debugLog
			: (DebugLog) AppContext.getInstance().debugLog);

		double newSpeed = averageSpeed(speedList, meas, true);
		location.setSpeed((float) newSpeed);
	}

	public final double averageSpeed(Vector speedList, int calcSpeedMeas, boolean removeTail) {
		if (speedList != null && !speedList.isEmpty()) {

			int offset = 0;
			if (calcSpeedMeas <= 0) {
				// only the oldest speed is applied
				if (removeTail) {
					int last = speedList.size() - 1;
					if (last > 0) {
						speedList.subList(0, last).clear();
					}
				}
				return ((Location) speedList.get(0)).getSpeed();
			}

			// find the first record newer than the time frame; stays 1 if there is none
			long timeFrameMs = ((Location) speedList.get(speedList.size() - 1)).getTime() - calcSpeedMeas;
			offset = 1;
			for (int i = 0, s = speedList.size(); i < s; i++) {
				if (((Location) speedList.get(i)).getTime() > timeFrameMs) {
					offset = i;
					break;
				}
			}

			if (removeTail) {
				if (offset > 0) {
					speedList.subList(0, offset).clear();
				}
				if (speedList.isEmpty()) {
					return 0.0;
				}
			}

			// After trimming, every remaining record lies inside the window, so the average starts
			// from index 0.
			offset = removeTail ? 0 : offset;

			double speed = 0;
			if (speedList.size() == 1) {
				speed = ((Location) speedList.get(0)).getSpeed();

			} else if (offset < speedList.size() - 1) {

				long cumulatedTimeDelta = 0;
				float totalSpeedxDT = 0;
				long dt = -1;
				Location nextLocation;
				// time-weighted average of the speeds, newest first
				for (int i = speedList.size() - 1; i > offset; i--) {
					nextLocation = (Location) speedList.get(i);
					dt = nextLocation.getTime() - ((Location) speedList.get(i - 1)).getTime();
					totalSpeedxDT = (float) ((double) nextLocation.getSpeed() * dt + totalSpeedxDT);

					cumulatedTimeDelta += dt;
				}
				speed = (double) totalSpeedxDT / cumulatedTimeDelta;
			} else {
				speed = ((Location) speedList.get(speedList.size() - 1)).getSpeed();
			}

			// 1 km/h is about 0.278 m/s.
			double minSpeed = minSpeedKmh / 3.6;
			double velocity = speed < minSpeed ? 0 : speed;

			return velocity;
		}
		return 0;
	}
}
