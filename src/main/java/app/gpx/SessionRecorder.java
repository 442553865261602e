/*
 * Records one workout into a Workout stats object. start, pause, resume and stop move it between
 * UNSTARTED, RUNNING and PAUSED. Heart-rate values from addSample and location fixes from
 * recordLocation, which calls addSegment, are taken only while RUNNING. They update running totals
 * in place. The restart flag marks the first point after start or resume, which sets baselines
 * instead of adding deltas. sessionStartPending stays set until the first straight point, so a
 * session that only received external distances is relabelled at stop. addSegment is not
 * synchronized itself and is called here only from synchronized methods.
 */
package app.gpx;

import app.energy.EnergyCalculator;
import app.workout.TrackPoint;
import app.workout.UserProfile;
import app.workout.Workout;
import app.workout.WorkoutSegment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public final class SessionRecorder
{
	
	public Workout stats;
	
	/**
	 * Makes the first heart-rate value after start seed the min, max and mean instead of being
	 * compared with values from an earlier session.
	 */
	public boolean firstSample = true;
	private static final int UNSTARTED = 0;
	private static final int RUNNING = 1;
	private static final int PAUSED = 2;
	
	public int state = UNSTARTED;
	
	public boolean restart;
	public boolean pendingResume = false;
	
	/**
	 * Holds one heart-rate entry per accepted addSample call; init pre-sizes it for 10000.
	 */
	public ArrayList<WorkoutSegment> samples;
	public ArrayList<TrackPoint> segments;
	/**
	 * The last point built by addSegment since the latest start or resume. pause and stop repeat
	 * it at their own time so the track reaches that moment.
	 */
	public TrackPoint currentSegment = null;
	/**
	 * The point each straight fix measures from. It is kept across a pause, so the first fix after
	 * a resume can bridge the gap.
	 */
	public TrackPoint previousSegment = null;
	/**
	 * Holds the weight from UserProfile, which EnergyCalculator receives for every point.
	 */
	public float calibration;
	
	public int appVersionCode;
	/**
	 * The last cumulative external distance seen; each later mDistance is turned into a step by
	 * subtracting it.
	 */
	public double lastDistance;
	public double lastAltitude;
	public boolean sessionStartPending;
	/**
	 * When set, stop writes this value as the energy, replacing the computed one.
	 */
	public Integer pendingLabel = null;
	
	public SessionRecorder(Context context, int elevationThreshold)
	{
		init(context, elevationThreshold);
	}
	
	public final void init(Context context, int elevationThreshold)
	{
		Context appCtx = context.getApplicationContext();
		
		stats = new Workout();
		
		stats.elevationStep = elevationThreshold;
		samples = new ArrayList<>(10000);
		segments = new ArrayList<>(10000);
		
		appCtx.getContentResolver();
		UserProfile user = new UserProfile(appCtx);
		user.getAge();
		user.getHeight();
		calibration = user.getWeight();
		user.getGender();
		
		try
		{
			String pkgName = appCtx.getPackageName();
			PackageManager pm = appCtx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(pkgName, 0);
			// If the package lookup fails, appVersionCode keeps its default of 0 and the stack
			// trace is printed.
			appVersionCode = pi.versionCode;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
	}
	
	public final synchronized void addSample(int value, long time)
	{
		if (this.state == RUNNING)
		{
			// The sample time is relative to session start. Its distance is that of the last track
			// point, or 0 before any fix.
			long relativeTime = time - this.stats.startTime;
			TrackPoint previous = this.previousSegment;
			double distance = previous != null ? previous.distance : 0.0;
			WorkoutSegment sample = new WorkoutSegment();
			sample.localId = -1L;
			sample.workoutId = getStats().rowId;
			sample.heartRate = value;
			sample.duration = relativeTime;
			sample.distance = distance;
			sample.segment = this.stats.segments;
			if (this.firstSample)
			{
				this.stats.minHeartRate = value;
				this.stats.maxHeartRate = value;
				this.stats.evrHeartRate = value;
				this.firstSample = false;
			}
			else
			{
				if (this.stats.minHeartRate > value) this.stats.minHeartRate = value;
				if (this.stats.maxHeartRate < value) this.stats.maxHeartRate = value;
				double mean = this.stats.evrHeartRate;
				double count = this.stats.heartRate;
				// Running mean without keeping all values, e.g. mean 100 over 3 samples plus 120
				// gives (300 + 120) / 4 = 105. heartRate (the sample count) must still hold the old count here,
				// which is why it is incremented only afterwards.
				this.stats.evrHeartRate = (mean * count + value) / (count + 1.0);
			}
			this.samples.add(sample);
			this.stats.heartRate++;
		}
	}
	
	public final synchronized void start(long now)
	{
		if (this.state == UNSTARTED)
		{
			sessionStartPending = true;
			this.state = RUNNING;
			this.restart = true;
			
			this.stats.segments = 1;
			this.stats.startTime = now;
			
			// The name is "t_", the start time and a random number from 0 to 64000; for example,
			// now 5000 could give "t_5000_812".
			this.stats.fileName = "t_" + now + "_" + Math.round(Math.random() * 64000.0);
			
			this.stats.segmentStartMark = now;
			// Makes the first fix insert an extra point at the start time (see recordLocation).
			this.pendingResume = true;
			this.currentSegment = null;
			this.firstSample = true;
			this.stats.hasWebAltitude = true;
			this.stats.elevationStatus = -1;
			this.stats.appVersionCode = appVersionCode;
			this.stats.workoutVersion = now;
			// Status 0 means recording; pause sets 2 and stop sets 3.
			this.stats.status = 0;
			this.lastDistance = 0;
		}
	}
	
	public final synchronized void pause(long now)
	{
		if (this.state == RUNNING)
		{
			this.state = PAUSED;
			// The point is added only when the last point is strictly older than now, so a pause
			// right after a fix adds no zero-length step. The repeated point takes the last
			// point's position and distance, and the step's slope and time go into the usual
			// totals.
			if (this.currentSegment != null && this.currentSegment.timeRelative < now - this.stats.startTime)
			{
				addSegment(
					this.currentSegment.lat,
					this.currentSegment.lon,
					this.currentSegment.altitude,
					now,
					0.0,
					this.currentSegment.distance,
					this.currentSegment.typeNumber == 5
				                                         );
			}
			this.stats.updateSegmentsDuration(now);
			this.stats.segmentAccumulated = this.stats.segmentsDuration;
			this.stats.status = 2;
			this.stats.endTime = now;
		}
	}
	
	public final synchronized void resume(long now)
	{
		if (this.state == PAUSED)
		{
			this.state = RUNNING;
			// Each resume opens a new segment number. restart makes the next fix a baseline, so
			// the paused time is not added to the flat, climbing or descent durations.
			this.stats.segments += 1;
			this.restart = true;
			this.stats.segmentStartMark = now;
			this.pendingResume = true;
			this.currentSegment = null;
			this.stats.status = 0;
		}
	}
	
	public final synchronized void stop(long now)
	{
		if (this.state == RUNNING)
		{
			this.state = UNSTARTED;
			this.stats.updateSegmentsDuration(now);
			this.stats.endTime = now;
			if (this.currentSegment != null && this.currentSegment.timeRelative < now - this.stats.startTime)
			{
				addSegment(
					this.currentSegment.lat,
					this.currentSegment.lon,
					this.currentSegment.altitude,
					now,
					0.0,
					this.currentSegment.distance,
					this.currentSegment.typeNumber == 5
				                                         );
			}
			this.stats.status = 3;
			
			// no location point was recorded during the session
			if(sessionStartPending){
				// Only sport codes 0, 1 and 22 are remapped, and type is set to 1; other codes are
				// kept as they are.
				if (stats.sport == 0) stats.sport = 39;
				else if (stats.sport == 1)
					stats.sport = 41;
				else if (stats.sport == 22) stats.sport = 38;
				
				stats.type = 1;
			}
			if (pendingLabel != null)
			{
				stats.setEnergy(pendingLabel);
			}
		}
		else if (this.state == PAUSED)
		{
			// From PAUSED, pause has already fixed endTime and the durations, so only the status,
			// the relabel and the label are applied.
			this.state = UNSTARTED;
			this.stats.status = 3;
			if(sessionStartPending){
				if (stats.sport == 0) stats.sport = 39;
				else if (stats.sport == 1) stats.sport = 41;
				else if (stats.sport == 22) stats.sport = 38;
				
				stats.type = 1;
			}
			if(pendingLabel != null)
			{
				stats.setEnergy(pendingLabel);
			}
		}
	}
	
	
	public final synchronized void recordLocation(
		double lat,
		double lon,
		double altitude,
		long gpsTime,
		Double speed,
		Double mDistance,
		boolean straight
	                                       )
	{
		if (this.state == RUNNING)
		{
			// On the first fix after start or resume, a copy of it is first added at
			// segmentStartMark with speed 0, unless the fix falls exactly on that mark. The copy
			// takes the restart path, and the real fix is then measured from it; for example, mark
			// 10000 and fix 13000 give a 3000 ms step.
			if (this.pendingResume)
			{
				long resumeMark = this.stats.segmentStartMark;
				if (gpsTime != resumeMark) addSegment(lat, lon, altitude, resumeMark, 0.0, mDistance, straight);
				this.pendingResume = false;
			}
			
			addSegment(lat, lon, altitude, gpsTime, speed, mDistance, straight);
			
			this.stats.updateSegmentsDuration(gpsTime);
		}
	}
	
	
	/**
	 * With straight true, this builds a TrackPoint and updates distance, duration, elevation,
	 * speed, bounds and energy from the step to previousSegment. With straight false, it only
	 * applies the cumulative external distance mDistance to the totals, and does nothing when
	 * mDistance is null.
	 */
	public final void addSegment(
		double lat,
		double lon,
		double elevation,
		long gpsTime,
		Double speedExtern,
		Double mDistance,
		boolean straight
	                       )
	{
		double segmentDistance = 0.0;
		Double speed = 0.0;
		
		if (straight)
		{
			// The first straight point discards totals built by earlier non-straight calls and
			// becomes the baseline.
			if (this.sessionStartPending)
			{
				this.lastDistance = 0.0;
				this.stats.totalDistance = 0.0;
				this.stats.totalDistanceFlat = 0.0;
				this.stats.distanceSegments = 0.0;
				this.stats.distanceFlat = 0.0;
				this.stats.endTime = 0L;
				this.stats.overallDuration = 0L;
				this.stats.segmentsDuration = 0L;
				this.stats.durationFlat = 0L;
				this.stats.maxSpeed = 0.0;
				this.stats.evrSpeed = 0.0;
				this.restart = true;
				this.sessionStartPending = false;
			}
			
			TrackPoint tps = new TrackPoint();
			tps.accuracy = -1.0;
			tps.bearing = 0.0;
			tps.lat = lat;
			tps.lon = lon;
			tps.altitude = elevation;
			tps.gpsAltitude = elevation;
			tps.segment = stats.segments;
			tps.gpsTime = gpsTime;
			tps.typeNumber = 0;
			
			this.stats.hasWebAltitude = false;
			this.stats.elevationStatus = 0;
			
			this.currentSegment = tps;
			
			double flatSegmentDistance;
			long timeDiference;
			double verticalDifference;
			double horizontalDifference;
			double stepDistance;
			double filteredAltitude;
			// This is the baseline point after start or resume. With no earlier points (gps 0) it
			// starts at distance 0. After a resume, it adds the gap from the last point before the
			// pause to its distance, but records no step duration, class distance or raw climb for
			// it.
			if (this.restart)
			{
				if (getStats().gps == 0)
				{
					tps.distance = 0.0;
					tps.timeRelative = gpsTime - this.stats.startTime;
					tps.speed = 0.0;
					flatSegmentDistance = 0.0;
				}
				else
				{
					TrackPoint previous = this.previousSegment;
					double verticalDelta = tps.altitude - previous.altitude;
					if (mDistance == null)
					{
						flatSegmentDistance = TrackPoint.distanceBetweenPoints(tps, previous);
						segmentDistance = Math.sqrt(Math.pow(flatSegmentDistance, 2.0) + Math.pow(verticalDelta, 2.0));
					}
					else
					{
						// mDistance is cumulative, so the step is its increase since lastDistance;
						// a zero or negative increase counts as no movement.
						segmentDistance = mDistance - this.lastDistance;
						
						if (segmentDistance > 0.0)
						{
							// The flat part follows from the slope distance by Pythagoras; for
							// example, step 5 and climb 3 give flat 4. When the climb is at least
							// as large as the step, the step itself is used.
							if (segmentDistance > Math.abs(verticalDelta))
							{
								flatSegmentDistance = Math.sqrt(
									Math.pow(segmentDistance, 2.0) - Math.pow(verticalDelta, 2.0));
							}
							else
							{
								flatSegmentDistance = segmentDistance;
							}
						}
						else
						{
							segmentDistance = 0.0;
							flatSegmentDistance = 0.0;
						}
					}
					tps.distance = previous.distance + segmentDistance;
					tps.timeRelative = gpsTime - this.stats.startTime;
					tps.speed = 0.0;
				}
				filteredAltitude = elevation;
				timeDiference = 0L;
				verticalDifference = 0.0;
				horizontalDifference = 0.0;
				stepDistance = 0.0;
			}
			else
			{
				TrackPoint previous = this.previousSegment;
				tps.timeRelative = gpsTime - this.stats.startTime;
				timeDiference = tps.timeRelative - previous.timeRelative;
				
				verticalDifference = elevation - previous.altitude;
				if (mDistance == null)
				{
					horizontalDifference = TrackPoint.distanceBetweenPoints(tps, previous);
					stepDistance = Math.sqrt(Math.pow(horizontalDifference, 2.0) + Math.pow(verticalDifference, 2.0));
				}
				else
				{
					stepDistance = mDistance - this.lastDistance;
					
					if (stepDistance > 0.0)
					{
						if (stepDistance > Math.abs(verticalDifference))
						{
							horizontalDifference = Math.sqrt(
								Math.pow(stepDistance, 2.0) - Math.pow(verticalDifference, 2.0));
						}
						else
						{
							horizontalDifference = stepDistance;
						}
					}
					else
					{
						horizontalDifference = 0.0;
						stepDistance = 0.0;
					}
				}
				
				tps.distance = previous.distance + stepDistance;
				
				if (speedExtern == null)
				{
					// Speed is computed per second from the step; for example, 10 over 2000 ms
					// gives 5. For steps of 500 ms or less, the fallback of 0 is used.
					if (timeDiference > 500L)
					{
						tps.speed = stepDistance / (timeDiference / 1000.0);
					}
					else
					{
						tps.speed = speed;
					}
				}
				else
				{
					tps.speed = speedExtern;
				}
				
				// small altitude changes keep the previous altitude
				if (Math.abs(elevation - this.lastAltitude) > 3.0)
				{
					filteredAltitude = elevation;
				}
				else
				{
					filteredAltitude = this.lastAltitude;
				}
				flatSegmentDistance = horizontalDifference;
				segmentDistance = stepDistance;
			}
			
			// climb and descent are only counted once the change passes the threshold
			if (this.restart)
			{
				this.stats.elevationReference = elevation;
			}
			else
			{
				double altitudeChange = elevation - this.stats.elevationReference;
				int threshold = this.stats.elevationStep;
				// stats.elevationReference is the reference for gain and loss and moves only once the change
				// reaches the threshold, e.g. with threshold 5 a rise of 3 then 3 counts as one 6
				// m gain. A negative threshold disables counting.
				if (threshold >= 0 && altitudeChange >= threshold)
				{
					this.stats.thresholdClimbing += Math.abs(altitudeChange);
					this.stats.elevationReference = elevation;
				}
				else if (threshold >= 0 && altitudeChange <= -threshold)
				{
					this.stats.thresholdDescent += Math.abs(altitudeChange);
					this.stats.elevationReference = elevation;
				}
			}
			
			
			// 0 means flat, 1 climbing and 2 descending. A slope above 10 percent climbs, for
			// example 2 m up over 10 m gives 0.2. With no horizontal movement, the sign of the
			// height change decides.
			int verticalAction;
			
			if (this.restart)
			{
				verticalAction = 0;
			}
			else if (horizontalDifference > 0.0)
			{
				double slope = verticalDifference / horizontalDifference;
				if (slope > 0.1)
				{
					verticalAction = 1;
				}
				else if (slope < -0.1)
				{
					verticalAction = 2;
				}
				else
				{
					verticalAction = 0;
				}
				
			}
			else if (verticalDifference > 0.0)
			{
				verticalAction = 1;
			}
			else
			{
				if (verticalDifference < 0.0)
				{
					verticalAction = 2;
				}
				else
				{
					verticalAction = 0;
				}
			}
			
			
			if (this.restart)
			{
				if (getStats().gps == 0)
				{
					this.stats.totalDistance = 0.0;
					this.stats.totalDistanceFlat = 0.0;
					this.stats.distanceFlat = 0.0;
					this.stats.distanceClimbing = 0.0;
					this.stats.distanceDescent = 0.0;
					this.stats.distanceSegments = 0.0;
				}
				else
				{
					// The gap after a resume counts toward these two totals only, not toward
					// distanceSegments or the flat, climbing and descent splits.
					this.stats.totalDistance += segmentDistance;
					this.stats.totalDistanceFlat += flatSegmentDistance;
				}
			}
			else
			{
				this.stats.totalDistance += stepDistance;
				this.stats.totalDistanceFlat += horizontalDifference;
				switch (verticalAction)
				{
					// The horizontal distance goes to the step's class, while distanceSegments
					// gets the full slope distance.
					case 0 -> this.stats.distanceFlat += horizontalDifference;
					case 1 -> this.stats.distanceClimbing += horizontalDifference;
					case 2 -> this.stats.distanceDescent += horizontalDifference;
				}
				this.stats.distanceSegments += stepDistance;
			}
			
			if (this.restart)
			{
				if (getStats().gps == 0)
				{
					this.stats.endTime = gpsTime;
					this.stats.overallDuration = gpsTime - this.stats.startTime;
					this.stats.updateSegmentsDuration(gpsTime);
					this.stats.durationClimbing = 0L;
					this.stats.durationDescent = 0L;
					this.stats.durationFlat = 0L;
				}
				else
				{
					this.stats.endTime = gpsTime;
					this.stats.overallDuration = gpsTime - this.stats.startTime;
					this.stats.updateSegmentsDuration(gpsTime);
				}
			}
			else
			{
				this.stats.endTime = gpsTime;
				this.stats.overallDuration = gpsTime - this.stats.startTime;
				this.stats.updateSegmentsDuration(gpsTime);
				switch (verticalAction)
				{
					case 0 -> this.stats.durationFlat += timeDiference;
					case 1 -> this.stats.durationClimbing += timeDiference;
					case 2 -> this.stats.durationDescent += timeDiference;
				}
			}
			
			if (this.restart)
			{
				if (getStats().gps == 0)
				{
					double altitude = tps.altitude;
					this.stats.minElevation = altitude;
					this.stats.maxElevation = altitude;
					this.stats.startElevation = altitude;
					this.stats.endElevation = altitude;
					this.stats.meanElevation = altitude;
					this.stats.totalElevationClimbing = 0.0;
					this.stats.totalElevationDescent = 0.0;
				}
				else
				{
					double altitude = tps.altitude;
					if (this.stats.maxElevation < altitude) this.stats.maxElevation = altitude;
					if (this.stats.minElevation > altitude) this.stats.minElevation = altitude;
					
					// A running mean that uses gps as the old count, because gps is incremented
					// only at the end; for example, mean 100 over 4 points plus 110 gives 102.
					this.stats.meanElevation = (this.stats.meanElevation * this.stats.gps + altitude) / (this.stats.gps + 1.0);
					this.stats.endElevation = altitude;
				}
			}
			else
			{
				double altitude = tps.altitude;
				if (this.stats.maxElevation < altitude) this.stats.maxElevation = altitude;
				if (this.stats.minElevation > altitude) this.stats.minElevation = altitude;
				
				this.stats.meanElevation = (this.stats.meanElevation * this.stats.gps + altitude) / (this.stats.gps + 1.0);
				this.stats.endElevation = altitude;
				// The raw climb and descent sum every height change, unlike the thresholded
				// figures above.
				if (verticalDifference > 0.0)
				{
					this.stats.totalElevationClimbing += verticalDifference;
				}
				else if (verticalDifference < 0.0)
				{
					this.stats.totalElevationDescent += -verticalDifference;
				}
			}
			
			if (this.restart)
			{
				if (getStats().gps == 0)
				{
					this.stats.maxSpeed = 0.0;
					this.stats.evrSpeed = 0.0;
					this.stats.meanSpeedClimbing = 0.0;
					this.stats.meanSpeedDescent = 0.0;
				}
			}
			else
			{
				if (this.stats.maxSpeed < tps.speed) this.stats.maxSpeed = tps.speed;
				double averageSpeed;
				if (this.stats.segmentsDuration > 0L)
				{
					// The mean moving speed per second comes from segment distance over the ms
					// duration, capped at maxSpeed; for example, 1200 over 600000 ms gives 2.
					averageSpeed = this.stats.distanceSegments / this.stats.segmentsDuration * 1000.0;
					if (averageSpeed > this.stats.maxSpeed) averageSpeed = this.stats.maxSpeed;
				}
				else
				{
					averageSpeed = 0.0;
				}
				this.stats.evrSpeed = averageSpeed;
				
				if (verticalAction == 1)
				{
					// The climbing speed is the hypotenuse of the total raw climb and the climbing
					// horizontal distance, divided by climbing time. It is updated only on
					// climbing steps, and descent works the same way.
					double climbDistance = Math.sqrt(Math.pow(this.stats.totalElevationClimbing, 2.0) + Math.pow(this.stats.distanceClimbing, 2.0));
					if (this.stats.durationClimbing > 0L)
					{
						this.stats.meanSpeedClimbing = climbDistance / this.stats.durationClimbing * 1000.0;
					}
				}
				else if (verticalAction == 2)
				{
					double descentDistance = Math.sqrt(Math.pow(this.stats.totalElevationDescent, 2.0) + Math.pow(this.stats.distanceDescent, 2.0));
					if (this.stats.durationDescent > 0L)
					{
						this.stats.meanSpeedDescent = descentDistance / this.stats.durationDescent * 1000.0;
					}
				}
			}
			
			// The first point ever sets the start, the end and the bounding box; later points
			// widen the box and move the end.
			if (this.restart && getStats().gps == 0)
			{
				this.stats.startLat = tps.lat;
				this.stats.startLon = tps.lon;
				this.stats.minLat = tps.lat;
				this.stats.minLon = tps.lon;
				this.stats.maxLat = tps.lat;
				this.stats.maxLon = tps.lon;
				this.stats.endLat = tps.lat;
				this.stats.endLon = tps.lon;
			}
			else
			{
				if (this.stats.minLat > tps.lat) this.stats.minLat = tps.lat;
				if (this.stats.maxLat < tps.lat) this.stats.maxLat = tps.lat;
				
				if (this.stats.minLon > tps.lon) this.stats.minLon = tps.lon;
				if (this.stats.maxLon < tps.lon) this.stats.maxLon = tps.lon;
				
				this.stats.endLat = tps.lat;
				this.stats.endLon = tps.lon;
			}
			
			// Energy is recomputed from the updated stats and the weight after every point, then
			// truncated to int.
			double energy = EnergyCalculator.calculateEnergy(getStats(), calibration);
			this.stats.setEnergy((int) energy);
			
			this.segments.add(tps);
			// gps counts points and is incremented only after the mean elevation has used the old
			// count. The fields after it are updated last because every step above needs their old
			// values.
			this.stats.gps += 1;
			
			if (this.restart) this.restart = false;
			
			this.previousSegment = tps;
			
			// A null mDistance leaves lastDistance unchanged, so a later mDistance is measured
			// from the last value seen.
			if (mDistance != null)
			{
				this.lastDistance = mDistance;
			}
			
			this.lastAltitude = filteredAltitude;
		}
		else if (mDistance != null)
		{
			// mDistance is cumulative. Its increase over totalDistance is added to the segment and
			// flat distances, and both totals are set to mDistance itself.
			double incr = mDistance - this.stats.totalDistance;
			this.stats.totalDistance = mDistance;
			this.stats.totalDistanceFlat = mDistance;
			// On a baseline call only the totals move, so distance gathered before it does not
			// count as moving distance.
			if (!this.restart)
			{
				this.stats.distanceSegments += incr;
				this.stats.distanceFlat += incr;
			}
			// The step time runs from the previous endTime; for example, end 60000 and a fix at
			// 62000 give 2000 ms.
			long timeIncr = gpsTime - this.stats.endTime;
			this.stats.endTime = gpsTime;
			this.stats.overallDuration = gpsTime - this.stats.startTime;
			if (this.restart)
			{
				this.stats.updateSegmentsDuration(gpsTime);
			}
			else
			{
				this.stats.segmentsDuration += timeIncr;
				this.stats.durationFlat += timeIncr;
			}
			double cal;
			if (this.restart)
			{
				this.stats.maxSpeed = 0.0;
				this.stats.evrSpeed = 0.0;
			}
			else
			{
				if (speedExtern == null)
				{
					// Speed follows the straight path's rule: the external speed if given,
					// otherwise the increase per second for steps over 500 ms, otherwise 0.
					if (timeIncr > 500L)
					{
						cal = incr / (timeIncr / 1000.0);
					}
					else
					{
						cal = speed;
					}
				}
				else cal = speedExtern;
				if (this.stats.maxSpeed < cal) this.stats.maxSpeed = cal;
				this.stats.evrSpeed = this.stats.segmentsDuration > 0L ? this.stats.distanceSegments / this.stats.segmentsDuration * 1000.0 : 0.0;
				if (this.stats.evrSpeed > this.stats.maxSpeed) this.stats.evrSpeed = this.stats.maxSpeed;
			}
			
			if (this.restart) this.restart = false;
		}
	}
	
	/**
	 * Returns the same Workout object the recorder keeps updating.
	 */
	public final synchronized Workout getStats()
	{
		return stats;
	}
}
