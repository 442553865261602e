/*
 * Builds a new segment from the points up to an index and rebuilds its statistics point by point:
 * heart rate from samples, distances, durations, elevation, speeds and bounds. Workout metadata is
 * copied across, and energy is then computed from the user's weight. lastDistance, lastTime and
 * previousPoint are fields of this source object, not of the result, and the loop updates them.
 * Point and sample objects are added by reference, so they are shared with the source lists.
 */
package app.workout2;

import app.billing2.UserProfile;
import app.energy.EnergyCalculator;

import app.workout.TrackPoint;
import app.workout.Workout;
import app.workout.WorkoutSegment;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class TrackSegment
{
	public Workout stats;
	public ArrayList<TrackPoint> points;
	public ArrayList<WorkoutSegment> samples;
	/**
	 * lastDistance and lastTime hold distanceSegments and segmentsDuration as they were at the
	 * last max-speed window check.
	 */
	public double lastDistance;
	public long lastTime;
	/**
	 * A null value marks the next point as the start of a segment.
	 */
	public TrackPoint previousPoint = null;

	public final TrackSegment copyUpTo(final Context context, final int endIndexInclusive)
	{
		int lastPointIndex = points.size() - 1;
		int lastSampleIndex = samples.size() - 1;

		// An index of 0 is rejected as well, so at least two points are kept.
		if (endIndexInclusive < 0 || endIndexInclusive == 0 || endIndexInclusive > lastPointIndex)
			return null;

		TrackSegment result = new TrackSegment();

		result.stats = new Workout();

		result.points = new ArrayList<TrackPoint>(Math.max(endIndexInclusive, 100));
		// If there are no samples, lastSampleIndex is -1 and the max gives 100, which avoids a
		// negative capacity.
		result.samples = new ArrayList<WorkoutSegment>(Math.max(lastSampleIndex, 100));

		result.stats.rowId = stats.rowId;
		result.stats.hasWebAltitude = stats.hasWebAltitude;
		result.stats.elevationStatus = stats.elevationStatus;
		result.stats.fileName = stats.fileName;
		result.stats.status = stats.status;
		result.stats.deleted = stats.deleted;
		result.stats.uuid = stats.uuid;
		result.stats.appVersionCode = stats.appVersionCode;
		result.stats.hasRtTimeoutException = stats.hasRtTimeoutException;
		result.stats.pendingFlag = stats.pendingFlag;
		result.stats.timeZoneOffset = stats.timeZoneOffset;
		result.stats.gpsRateDisplayOn = stats.gpsRateDisplayOn;
		result.stats.gpsRateDisplayOff = stats.gpsRateDisplayOff;
		result.stats.hasAutoPause = stats.hasAutoPause;
		result.stats.hasTimeZoneOffset = stats.hasTimeZoneOffset;
		result.stats.goalUuid = stats.goalUuid;
		result.stats.goalType = stats.goalType;
		result.stats.goalData = stats.goalData;

		// elevationStep is the elevation threshold and elevationReference the last altitude counted.
		result.stats.elevationStep = stats.elevationStep;
		// The threshold totals are reset so they are rebuilt from the kept points only.
		result.stats.elevationReference = 0;
		result.stats.thresholdDescent = 0;
		result.stats.thresholdClimbing = 0;

		result.stats.startTime = stats.startTime;

		result.stats.title = stats.title;
		result.stats.note = stats.note;
		result.stats.type = stats.type;
		result.stats.sport = stats.sport;
		result.stats.weather = stats.weather;
		result.stats.hasTemperature = stats.hasTemperature;
		result.stats.temperature = stats.temperature;
		result.stats.wind = stats.wind;
		result.stats.windDirection = stats.windDirection;
		result.stats.humidity = stats.humidity;
		result.stats.rating = stats.rating;
		result.stats.fitness = stats.fitness;
		result.stats.hasEnergy = stats.hasEnergy;

		int sampleIndex = 0;
		WorkoutSegment sample;
		Workout sw;

		for (int pointIndex = 0; pointIndex <= endIndexInclusive; pointIndex++) {
			TrackPoint point = points.get(pointIndex);

			// The point is shared with the source list, so the source point gets type 4 too.
			if (pointIndex == endIndexInclusive)
				point.typeNumber = 4;


			// Samples are read in order, and sampleIndex carries across points, so each sample is
			// looked at once. A sample is kept when its duration is not past the point's relative
			// time. Samples after the end point's time are never added.
			while (sampleIndex <= lastSampleIndex) {
				sample = samples.get(sampleIndex);
				if (sample.duration> point.timeRelative)
					break;else {
					result.samples.add(sample);
					sw =result.stats;
					// heartRate works as a sample count here. When it is 0, the first sample sets
					// min, max and average.
					if (sw.heartRate == 0) {
						sw.minHeartRate = sample.heartRate;
						sw.maxHeartRate = sample.heartRate;
						sw.evrHeartRate = sample.heartRate;
					} else {
						if (sw.minHeartRate > sample.heartRate)
							sw.minHeartRate = sample.heartRate;
						if (sw.maxHeartRate < sample.heartRate)
							sw.maxHeartRate = sample.heartRate;
						// This is a running mean. For example, an average of 100 over 2 samples
						// plus a new 130 gives (200+130)/3 = 110.
						sw.evrHeartRate = ((sw.evrHeartRate*(double)(sw.heartRate))+(double)sample.heartRate)/((double)(sw.heartRate+1));
					}
					sw.heartRate++;

				}
				sampleIndex++;
			}


			result.points.add(point);

			sw =result.stats;

			long pointStartTimeAbs = sw.startTime + (long)point.timeRelative;

			// A new segment starts at the first point, or when the point's segment value differs
			// from the previous point's.
			boolean segmentStart = previousPoint == null || (point.segment!=previousPoint.segment);
			if (segmentStart) {
				sw.segments++;
				sw.segmentStartMark = pointStartTimeAbs;
			}

			long duration = 0;

			double distance = 0;
			double altitudeDiff = 0;
			double distanceFlat = 0;

			double altitude = point.altitude;

			if (segmentStart == false) {
				long timeSegment = point.timeRelative - previousPoint.timeRelative;
				duration += timeSegment;
				altitudeDiff = Math.abs(altitude - previousPoint.altitude);
				distance = point.distance - previousPoint.distance;
				// Horizontal distance comes from the slope distance and the rise: 5 m with a 3 m
				// rise gives 4 m. If the rise is larger than the distance, the result is 0.
				distanceFlat = Math.sqrt(Math.max(0, Math.pow(distance, 2)-Math.pow(altitudeDiff, 2)));
				// The sign is applied after distanceFlat is worked out, and the sign decides the
				// mode below.
				if (point.altitude < previousPoint.altitude)
					altitudeDiff = -altitudeDiff;
			}
			else if (sw.gps != 0) {
				// gps counts the points already processed. A segment start after the first point
				// still measures the gap from the previous point, and that gap goes into the
				// totals only.
				double elevationDiff = altitude - previousPoint.altitude;
				distance = point.distance - previousPoint.distance;
				distanceFlat = Math.sqrt(Math.max(0, Math.pow(distance, 2)-Math.pow(elevationDiff, 2)));
			}

			// climb and descent beyond the elevation threshold
			if (segmentStart)
				sw.elevationReference = altitude;
			else {
				// With a step of 5, a reference of 100 and a new altitude of 104, nothing is
				// counted. At 106, climbing grows by 6 and the reference becomes 106. A negative
				// step turns this off.
				double elevationDiff = altitude - sw.elevationReference;
				if (sw.elevationStep>=0 && elevationDiff>=sw.elevationStep) {
					sw.thresholdClimbing += Math.abs(elevationDiff);
					sw.elevationReference = altitude;
				}
				else if (sw.elevationStep>=0 && elevationDiff<=-sw.elevationStep) {
					sw.thresholdDescent += Math.abs(elevationDiff);
					sw.elevationReference = altitude;
				}
			}

			// mode: 0 flat, 1 climbing, 2 descending
			int mode = 0;
			if (segmentStart == false) {
				// A grade above 10% counts as climbing. For example, a rise of 2 over a flat 10
				// gives 0.2, which is mode 1. When there is no flat distance, the sign of the rise
				// decides.
				if (distanceFlat > 0) {
					double v = altitudeDiff / distanceFlat;
					if (v > 0.1) {
						mode = 1;
					} else if (v < -0.1) {
						mode = 2;
					}
				} else if (altitudeDiff > 0) {
					mode = 1;
				} else if (altitudeDiff < 0) {
					mode = 2;
				}
			}

			// ---- concrete data gathering ---- //
			// distance
			if (segmentStart) {
				// The totals are reset only at the first point. Later segment starts add the gap
				// to the totals but not to flat, climb, descent or distanceSegments.
				if (sw.gps == 0) {
					sw.distanceFlat = 0;
					sw.distanceClimbing = 0;
					sw.distanceDescent = 0;
					sw.totalDistance = 0;
					sw.totalDistanceFlat = 0;
					sw.distanceSegments = 0;
				} else {
					sw.totalDistance += distance;
					sw.totalDistanceFlat += distanceFlat;
				}
			} else {
				sw.totalDistance += distance;
				sw.totalDistanceFlat += distanceFlat;

				switch (mode) {
					case 0:
						sw.distanceFlat += distanceFlat;
						break;
					case 1:
						sw.distanceClimbing += distanceFlat;
						break;
					case 2:
						sw.distanceDescent += distanceFlat;
						break;
				}

				// distanceSegments counts only in-segment distance, and the speed figures below
				// use it.
				sw.distanceSegments += distance;
			}

			// duration
			if (segmentStart) {
				if (sw.gps == 0) {
					sw.durationFlat = 0;
					sw.durationDescent = 0;
					sw.durationClimbing = 0;
				}

				// endTime moves with every point, so overallDuration includes gaps between
				// segments while segmentsDuration does not. At a segment start, duration is 0.
				sw.endTime = pointStartTimeAbs;

				sw.overallDuration = sw.endTime - sw.startTime;
				sw.segmentsDuration += duration;

			} else {
				sw.endTime = pointStartTimeAbs;

				sw.overallDuration = sw.endTime - sw.startTime;

				sw.segmentsDuration += duration;

				switch (mode) {
					case 0:
						sw.durationFlat += duration;
						break;
					case 1:
						sw.durationClimbing += duration;
						break;
					case 2:
						sw.durationDescent += duration;
						break;
				}

			}

			// altitude stuff
			if (segmentStart) {
				if (sw.gps==0) {
					sw.minElevation = sw.maxElevation = sw.startElevation = sw.endElevation = point.altitude;
					sw.totalElevationClimbing = 0;
					sw.totalElevationDescent = 0;
					sw.meanElevation = point.altitude;
				}
				else {
					if (sw.maxElevation < point.altitude)
						sw.maxElevation = point.altitude;
					if (sw.minElevation > point.altitude)
						sw.minElevation = point.altitude;
					double d = sw.meanElevation;
					// gps is the count of earlier points. For example, a mean of 100 over 3 points
					// plus a new 120 gives (300+120)/4 = 105.
					sw.meanElevation = ((d*sw.gps)+point.altitude)/(sw.gps+1);
					sw.endElevation = point.altitude;

				}
			} else {
				if (sw.maxElevation < point.altitude)
					sw.maxElevation = point.altitude;
				if (sw.minElevation > point.altitude)
					sw.minElevation = point.altitude;
				double d = sw.meanElevation;
				sw.meanElevation = ((d*sw.gps)+point.altitude)/(sw.gps+1);
				sw.endElevation = point.altitude;
				// Unlike the threshold totals, every raw change is counted here.
				double elevationDiff = altitude - previousPoint.altitude;
				if (elevationDiff>0)
					sw.totalElevationClimbing += elevationDiff;
				else if (elevationDiff<0)
					sw.totalElevationDescent += -elevationDiff;
			}

			// speed
			if (segmentStart) {
				if (sw.gps == 0) {
					sw.maxSpeed = 0;
					sw.evrSpeed = 0;

					sw.meanSpeedClimbing = 0;
					sw.meanSpeedDescent = 0;
				}
			}
			else {
				if (sw.maxSpeed < point.speed)
					sw.maxSpeed = point.speed;

				final double dTrigger = 250.0; // distance threshold in m
				final long tTrigger = 1000; // time threshold in ms
				double distanceShown = sw.distanceSegments;
				double dDiff = (distanceShown - lastDistance);
				// speed over each stretch longer than dTrigger can raise maxSpeed
				if (dDiff > dTrigger) {
					long tDiff = sw.segmentsDuration - lastTime;
					if (tDiff > tTrigger) {

						// maxSpeed update
						double approxSpeed = dDiff / tDiff * 1000; // m/s
						if (sw.maxSpeed < approxSpeed) {
							sw.maxSpeed = approxSpeed;

						}
					}
					lastDistance = distanceShown;
					lastTime = sw.segmentsDuration;
				}

				double eval = 0;
				if (sw.segmentsDuration> 0) {
					// For example, 1000 m over 200000 ms gives 5 m/s. Under 250 m, the result is
					// capped at maxSpeed.
					eval = distanceShown / sw.segmentsDuration * 1000;
					if (eval > sw.maxSpeed && distanceShown < dTrigger)
						eval = sw.maxSpeed;
				}
				sw.evrSpeed = eval;

				switch (mode) {
					case 1: {
						double val1 = Math.pow(sw.distanceClimbing, 2);
						double val2 = Math.pow(sw.totalElevationClimbing, 2);
						// The slope length comes from the flat climbing distance and the total
						// climb. For example, 400 m and 300 m give 500 m, and over 250000 ms that
						// is 2 m/s.
						double total = Math.sqrt(val1 + val2);

						if (sw.durationClimbing > 0)
							sw.meanSpeedClimbing = total / sw.durationClimbing * 1000;
						break;
					}
					case 2: {
						double val1 = Math.pow(sw.distanceDescent, 2);
						double val2 = Math.pow(sw.totalElevationDescent, 2);
						double total = Math.sqrt(val1 + val2);

						if (sw.durationDescent > 0)
							sw.meanSpeedDescent = total / sw.durationDescent * 1000;
						break;
					}
				}

			}



			// final min/max lat/lon
			if (segmentStart) {
				if (sw.gps == 0) {
					// The first point sets the start, the bounds and the end. Later points only
					// widen the bounds and move the end.
					sw.startLat = point.lat;
					sw.startLon = point.lon;

					sw.minLat = sw.maxLat = point.lat;
					sw.minLon = sw.maxLon = point.lon;

					sw.endLat = point.lat;
					sw.endLon = point.lon;
				} else {
					if (sw.minLat > point.lat)
						sw.minLat = point.lat;
					if (sw.maxLat < point.lat)
						sw.maxLat = point.lat;
					if (sw.minLon > point.lon)
						sw.minLon = point.lon;
					if (sw.maxLon < point.lon)
						sw.maxLon = point.lon;

					sw.endLat = point.lat;
					sw.endLon = point.lon;
				}
			} else {
				if (sw.minLat > point.lat)
					sw.minLat = point.lat;
				if (sw.maxLat < point.lat)
					sw.maxLat = point.lat;
				if (sw.minLon > point.lon)
					sw.minLon = point.lon;
				if (sw.maxLon < point.lon)
					sw.maxLon = point.lon;

				sw.endLat = point.lat;
				sw.endLon = point.lon;
			}

			// gps has to grow after every point, because the first-point checks and the running
			// means depend on it.
			sw.gps++;

			previousPoint = point;




		}

		sw =result.stats;
		UserProfile userProfile = UserProfile.getInstance(context);
		userProfile.getAge();
		userProfile.getGender();
		userProfile.getSize();

		// The weight is read under the profile's read lock and then released in finally, even if
		// the read throws.
		ReentrantReadWriteLock lock = userProfile.weightLock;
		lock.readLock().lock();
		float weight;
		try
		{
			weight = userProfile.weight;
		}
		finally
		{
			lock.readLock().unlock();
		}

		// The cast to int drops the fraction of the calculated energy.
		sw.setEnergy((int) (double) EnergyCalculator.calculateEnergy(sw, weight));

		long newDate = System.currentTimeMillis();
		// The version must be greater than the source's even if the clock is behind. For example,
		// a source version of 1000 with a current time of 900 gives 1001.
		if (newDate<=stats.workoutVersion)
			newDate = stats.workoutVersion + 1;
		sw.workoutVersion = newDate;

		return result;
	}

}
