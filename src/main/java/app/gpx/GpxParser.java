/*
 * Turns a GPX stream into a SessionRecorder by replaying each track point through the recorder's
 * start, resume, pause and stop calls, as if the points were being recorded live. The constructor
 * reads smoothing preferences to size a speed ring buffer and an elevation SampleBuffer. parse
 * wraps the stream for progress reporting, finds the gpx element and hands the pull parser to
 * parseElements, which walks metadata, tracks, segments and points. The buffers, state, lastTime
 * and metadata are fields shared by these methods and across parse calls: the buffers are cleared
 * at each gpx and trkseg element, while parse resets none of the others.
 */
package app.gpx;

import com.mivatec.R;

import app.chart.ProgressInputStream;

import app.chart.ProgressListener;

import app.log.CrashReporter;
import app.log.DateUtils;
import app.log.SampleBuffer;

import app.workout.TrackPoint;

import metadata.GpxMetadata;

import util.SpeedWindow;

import keys.StringUtils2;

import strings.ActionType;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class GpxParser {
	public final Context context;
	/**
	 * Ring buffer of recent point-to-point speeds; position is the next slot to write and count
	 * the number of filled slots, capped at the array length.
	 */
	public final SpeedWindow speedWindow;
	/**
	 * Source of smoothed elevation; parseElements writes its samples array as a ring and reads it
	 * back through average().
	 */
	public final SampleBuffer elevationWindow;
	/**
	 * Passed to each new SessionRecorder; it stays 0 when the preference index is outside the
	 * resource array or reading it throws.
	 */
	public int windowSize;
	public int state; // 1 = Uninitialized, 2 = Recording, 3 = Paused
	/**
	 * Timestamp of the latest time element, used both for recorder transitions and for the
	 * recorded point; it carries over into later points and segments until another time element is
	 * read.
	 */
	public long lastTime;
	/**
	 * Null after parse fails or gets no stream; otherwise the recorder built at the last gpx
	 * element read.
	 */
	public SessionRecorder track;
	/**
	 * Set whenever a metadata element is read (null if its closing tag never came), and otherwise
	 * kept from earlier parse calls; applied to the recorder's stats at the closing gpx tag.
	 */
	public GpxMetadata metadata;

	public GpxParser(final Context context) {
		this.state = 1;
		this.context = context;

		// Speed preference values "0" to "3" map to 1, 4, 8 or 16 slots; the default "2" gives 8
		// and any other value gives 4.
		int capacity;
		String resourceId1 = context.getResources().getString(R.string.pref_smoothing_speed_key);
		String capacity1 = PreferenceManager.getDefaultSharedPreferences(context).getString(resourceId1, "2");
		if ("0".equalsIgnoreCase(capacity1)) {
			capacity = 1;
		} else if ("1".equalsIgnoreCase(capacity1)) {
			capacity = 4;
		} else if ("2".equalsIgnoreCase(capacity1)) {
			capacity = 8;
		} else if ("3".equalsIgnoreCase(capacity1)) {
			capacity = 16;
		} else {
			capacity = 4;
		}
		SpeedWindow speedWindow = new SpeedWindow();
		speedWindow.position = 0;
		speedWindow.count = 0;
		speedWindow.samples = new double[capacity];
		this.speedWindow = speedWindow;

        // Grade preference values "0" to "3" map to 1, 5, 10 or 20 for the SampleBuffer; the
        // default "2" gives 10 and any other value gives 1.
        int step;
        String resourceId2 = context.getResources().getString(R.string.pref_smoothing_grade_key);
        String capacity2 = PreferenceManager.getDefaultSharedPreferences(context).getString(resourceId2, "2");
        if ("0".equalsIgnoreCase(capacity2)) {
            step = 1;
        } else if ("1".equalsIgnoreCase(capacity2)) {
            step = 5;
        } else if ("2".equalsIgnoreCase(capacity2)) {
            step = 10;
        } else if ("3".equalsIgnoreCase(capacity2)) {
            step = 20;
        } else {
            step = 1;
        }
        this.elevationWindow = new SampleBuffer(step);

		// Any exception here, such as a non-numeric array entry, is swallowed and windowSize keeps
		// its default of 0.
		try {
			String resourceId = context.getResources().getString(R.string.pref_grade_smoothing_interval_key);
			int smoothingIntervalIndex = PreferenceManager.getDefaultSharedPreferences(context).getInt(resourceId, 5);
			String[] screenData = context.getResources().getStringArray(R.array.grade_smoothing_indexes);
			if (smoothingIntervalIndex < screenData.length) {
				this.windowSize = Integer.parseInt(screenData[smoothingIntervalIndex]);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Leaves its result in track rather than returning it; on a null stream, or on any exception
	 * while reading or parsing (a NumberFormatException from a malformed number included), the
	 * listener gets 0 and track is null.
	 */
	public final void parse(ProgressListener listener, InputStream inputStream, long fileSize) {
		this.track = null;

		if (inputStream != null) {
			// The wrapper reports read progress to listener and is closed when the block exits.
			try (ProgressInputStream geoStream = new ProgressInputStream(inputStream, fileSize)) {
				geoStream.listener = listener;

				final XmlPullParser parser = Xml.newPullParser();
				parser.setInput(geoStream, null);

				for (int eventAction = parser.getEventType(); eventAction != XmlPullParser.END_DOCUMENT; eventAction = parser.next()) {
					switch (eventAction) {
					case XmlPullParser.START_TAG:
						// Each gpx element starts with empty smoothing buffers and a fresh
						// recorder, so track ends up as the recorder of the last gpx element read.
						if ("gpx".equals(parser.getName())) {
							SampleBuffer elevationWindow = this.elevationWindow;
							elevationWindow.index = 0;
							elevationWindow.full = false;
							SpeedWindow speedWindow = this.speedWindow;
							speedWindow.position = 0;
							speedWindow.count = 0;
							this.parseElements(parser, this.track = new SessionRecorder(this.context.getApplicationContext(), this.windowSize));
						}
						break;
					case XmlPullParser.END_TAG:
						parser.getName();
						break;
					}
				}
			} catch (Exception e) {
				CrashReporter.report(e);
				listener.onProgress(0);
				this.track = null;
			}
		} else {
			listener.onProgress(0);
			this.track = null;
		}
	}

	/**
	 * Consumes events until the closing gpx tag, where it applies metadata and returns, or until
	 * the end of the document. The metadata sport is written through this.track, which parse sets
	 * to the same recorder it passes in.
	 */
	public final void parseElements(final XmlPullParser parser, SessionRecorder track) throws IOException,
			XmlPullParserException {
		for (int eventTag = parser.next(); eventTag != XmlPullParser.END_DOCUMENT; eventTag = parser.next()) {
			if (eventTag == XmlPullParser.START_TAG) {
				final String tag = parser.getName();
				// All twelve fields start as null, and every copy to stats at the closing gpx tag
				// is null-checked, so only values found in the file are applied.
				if ("metadata".equals(tag)) {
					GpxMetadata parsed = null;
					GpxMetadata metadata = new GpxMetadata(0);
					metadata.minLat = null;
					metadata.maxLat = null;
					metadata.minLon = null;
					metadata.maxLon = null;
					metadata.sport = null;
					metadata.fitness = null;
					metadata.weather = null;
					metadata.temperature = null;
					metadata.energy = null;
					metadata.minHr = null;
					metadata.maxHr = null;
					metadata.meanHr = null;
					for (int metaTag = parser.next(); metaTag != XmlPullParser.END_DOCUMENT; metaTag = parser.next()) {
						if (metaTag == XmlPullParser.START_TAG) {
							final String startTag = parser.getName();
							// Empty text is skipped, but non-numeric text throws
							// NumberFormatException, which aborts the whole parse.
							switch (startTag) {
							case "fitness":
								String fitness = parser.nextText();
								if (fitness != null && !fitness.isEmpty()) {
									metadata.fitness = Integer.parseInt(fitness);
								}
								break;
							case "energy":
								String energy = parser.nextText();
								if (energy != null && !energy.isEmpty()) {
									metadata.energy = Integer.parseInt(energy);
								}
								break;
							case "weather":
								String weather = parser.nextText();
								if (weather != null && !weather.isEmpty()) {
									metadata.weather = Integer.parseInt(weather);
								}
								break;
							case "temperature":
								String temperature = parser.nextText();
								if (temperature != null && !temperature.isEmpty()) {
									metadata.temperature = Double.parseDouble(temperature);
								}
								break;
							case "sport":
								String sport = parser.nextText();
								if (sport != null && !sport.isEmpty()) {
									metadata.sport = Integer.parseInt(sport);
								}
								break;
							case "maxhr":
								String maxhr = parser.nextText();
								if (maxhr != null && !maxhr.isEmpty()) {
									metadata.maxHr = Integer.parseInt(maxhr);
								}
								break;
							case "minhr":
								String minhr = parser.nextText();
								if (minhr != null && !minhr.isEmpty()) {
									metadata.minHr = Integer.parseInt(minhr);
								}
								break;
							case "meanhr":
								String meanhr = parser.nextText();
								if (meanhr != null && !meanhr.isEmpty()) {
									metadata.meanHr = Double.parseDouble(meanhr);
								}
								break;
							// Bounds come from attributes, not child text; each missing or empty
							// attribute leaves its field null.
							case "bounds":
								String minlat = parser.getAttributeValue(null, "minlat");
								if (minlat != null && !minlat.isEmpty()) {
									metadata.minLat = Double.parseDouble(minlat);
								}
								String minlon = parser.getAttributeValue(null, "minlon");
								if (minlon != null && !minlon.isEmpty()) {
									metadata.minLon = Double.parseDouble(minlon);
								}
								String maxlat = parser.getAttributeValue(null, "maxlat");
								if (maxlat != null && !maxlat.isEmpty()) {
									metadata.maxLat = Double.parseDouble(maxlat);
								}
								String maxlon = parser.getAttributeValue(null, "maxlon");
								if (maxlon != null && !maxlon.isEmpty()) {
									metadata.maxLon = Double.parseDouble(maxlon);
								}
								break;
							default:
								break;
							}
						} else if (metaTag == XmlPullParser.END_TAG && "metadata".equals(parser.getName())) {
							parsed = metadata;
							break;
						}
					}
					// metadata is only kept when its closing tag was reached
					this.metadata = parsed;
					// Sport is applied at once, unlike the other metadata fields, which wait for
					// the closing gpx tag.
					if (parsed != null && parsed.sport != null) {
						this.track.getStats().sport = (Integer) this.metadata.sport;
					}
					continue;
				}
				if ("trk".equals(tag)) {
					for (int trkTag = parser.next(); trkTag != XmlPullParser.END_DOCUMENT; trkTag = parser.next()) {
						if (trkTag == XmlPullParser.START_TAG) {
							final String startTag = parser.getName();
							switch (startTag) {
							// The smoothing buffers, the previous-point flag and the coordinates
							// start over for each segment, so no speed is derived across a segment
							// boundary.
							case "trkseg": {
								SampleBuffer elevationWindow = this.elevationWindow;
								elevationWindow.index = 0;
								elevationWindow.full = false;
								SpeedWindow speedWindow = this.speedWindow;
								speedWindow.position = 0;
								speedWindow.count = 0;
								int segTag = parser.next();
								boolean hasPreviousPoint = false;
								boolean hasTime = false;
								int heartRate = -1;
								double latitude = 0.0, longitude = 0.0;
								for (; segTag != XmlPullParser.END_DOCUMENT; segTag = parser.next()) {
									if (segTag == XmlPullParser.START_TAG) {
										final String segName = parser.getName();
										switch (segName) {
										case "hr":
											String hr = parser.nextText();
											if (hr != null && !hr.isEmpty()) {
												heartRate = Integer.parseInt(hr);
											}
											break;
										case "ele":
											String ele = parser.nextText();
											if (ele != null && !ele.isEmpty()) {
												double elevation = Double.parseDouble(ele);
												// ring buffer of recent elevations
												double[] samples = elevationWindow.samples;
												// Wraps before writing rather than after, so index
												// equals the length right after the last slot is
												// filled and full turns true then; with 10 slots,
												// the tenth elevation sets index to 10 and full to
												// true, and the eleventh goes into slot 0.
												if (elevationWindow.index == samples.length) {
													elevationWindow.index = 0;
												}
												int index = elevationWindow.index;
												samples[index] = elevation;
												if ((elevationWindow.index = index + 1) == samples.length) {
													elevationWindow.full = true;
												}
											}
											break;
										// hasTime marks that the current point carried its own
										// time; without it the point is not recorded.
										case "time":
											String time = parser.nextText();
											if (time != null && !time.isEmpty()) {
												this.lastTime = DateUtils.parseXmlDateTime(time);
												hasTime = true;
											}
											break;
										// Starting a point resets the per-point flags; a missing
										// or empty lat or lon keeps the previous point's value, or
										// 0.0 for the first point of a segment. The children ele,
										// time and hr are read before the closing trkpt tag, where
										// the point is recorded.
										case "trkpt":
											String lat = parser.getAttributeValue(null, "lat");
											if (lat != null && !lat.isEmpty()) {
												latitude = Double.parseDouble(lat);
											}
											String lon = parser.getAttributeValue(null, "lon");
											if (lon != null && !lon.isEmpty()) {
												longitude = Double.parseDouble(lon);
											}
											hasTime = false;
											heartRate = -1;
											break;
										default:
											break;
										}
									} else if (segTag == XmlPullParser.END_TAG) {
										final String endTag = parser.getName();
										if (endTag.equals("trkseg")) {
											// Only when transition returns 1 is the recorder
											// paused at lastTime and state set to 3; either way
											// the segment loop ends here.
											if (ActionType.transition(this.state) != 1) {
												break;
											}
											this.state = 3;
											track.pause(this.lastTime);
											break;
										}
										if (endTag.equals("trkpt")) {
											// The recorder is started when transition returns 0
											// and resumed when it returns 2; other results leave
											// state and recorder unchanged. This also happens for
											// points without a time, using the carried-over
											// lastTime.
											int cardinality = ActionType.transition(this.state);
											if (cardinality != 0) {
												if (cardinality == 2) {
													this.state = 2;
													track.resume(this.lastTime);
												}
											} else {
												this.state = 2;
												track.start(this.lastTime);
											}
											// A point without a time element adds no location,
											// speed or heart-rate sample.
											if (hasTime) {
												int trackPointCount = track.segments.size();
												double[] speeds = (double[]) speedWindow.samples;
												// A speed needs an earlier timed point in this
												// segment and a non-empty segments list.
												if (trackPointCount > 0 && hasPreviousPoint) {
													TrackPoint lastTrackPoint = (TrackPoint) StringUtils2.nthLast(track.segments, 1);
													// points closer than 700 ms add no speed sample
													if (this.lastTime - lastTrackPoint.gpsTime > 700L) {
														double elevation = elevationWindow.average();
														double previousLat = lastTrackPoint.lat;
														double previousLon = lastTrackPoint.lon;
														double previousAltitude = lastTrackPoint.altitude;
														// The previous point's stored altitude is compared
														// with the current smoothed elevation. For example,
														// a horizontal distance of 30 and an altitude change
														// of 4 give sqrt(900 + 16) ≈ 30.27, and a 3000 ms
														// gap gives 3.0 s and a speed of about 10.09 per
														// second.
														double horizontalDistance = TrackPoint.greatCircleDistance(latitude, longitude, previousLat, previousLon);
														double verticalDistance = Math.pow(previousAltitude - elevation, 2.0);
														double distance = Math.sqrt(Math.pow(horizontalDistance, 2.0) + verticalDistance);
														double duration = (this.lastTime - lastTrackPoint.gpsTime) / 1000.0;
														double speed = duration != 0.0 ? distance / duration : 0.0;
														// Writes at position and then advances, wrapping to
														// 0; count rises by one per sample and stops at the
														// array length, so with 8 slots the ninth sample
														// overwrites slot 0 while count stays 8.
														int position = speedWindow.position;
														speeds[position] = speed;
														if ((speedWindow.position = position + 1) >= speeds.length) {
															speedWindow.position = 0;
														}
														if (++speedWindow.count >= speeds.length) {
															speedWindow.count = speeds.length;
														}
													}
												}
												// The recorded elevation is the buffer average, not
												// the raw ele value of this point.
												double elevation = elevationWindow.average();
												long time = this.lastTime;
												// average speed over the filled part of the window
												int i = 0;
												// Summing slots 0 to count - 1 covers exactly the
												// written slots, since writing starts at 0 and count
												// reaches the length only once every slot is filled;
												// three samples 2, 4 and 6 average to 4.0.
												double speedSum = 0.0;
												int count;
												while (true) {
													count = speedWindow.count;
													if (i >= count) {
														break;
													}
													speedSum += speeds[i];
													i++;
												}
												// With no speed samples yet, count is 0 and the
												// speed is recorded as 0.
												track.recordLocation(latitude, longitude, elevation, time, count != 0 ? speedSum / count : 0.0, null, true);
												// Later points in this segment may now derive a
												// speed from this one.
												hasPreviousPoint = true;
											}
											// Heart rate is only sampled for timed points with a
											// parsed hr, because each trkpt start resets it to -1.
											if (hasTime && heartRate >= 0) {
												track.addSample(heartRate, this.lastTime);
											}
										}
									}
								}
								break;
							}
							// desc and name met inside trk but outside a segment set the
							// recorder's note and title.
							case "desc":
								String desc = parser.nextText();
								track.getStats().note = desc;
								break;
							case "name":
								String name = parser.nextText();
								track.getStats().title = name;
								break;
							default:
								break;
							}
						} else if (trkTag == XmlPullParser.END_TAG && "trk".equals(parser.getName())) {
							// The recorder is stopped and state set back to 1 only when transition
							// gives 1 or 2; the trk loop ends either way.
							final int cardinality = ActionType.transition(this.state);
							if (cardinality != 1 && cardinality != 2) {
								break;
							}
							this.state = 1;
							track.stop(this.lastTime);
							break;
						}
					}
				}
			} else if (eventTag == XmlPullParser.END_TAG && "gpx".equals(parser.getName())) {
				if (this.metadata != null) {
					if (this.metadata.fitness != null) {
						this.track.getStats().fitness = (Integer) this.metadata.fitness;
					}
					if (this.metadata.weather != null) {
						this.track.getStats().weather = (Integer) this.metadata.weather;
					}
					// Temperature also sets hasTemperature, and energy goes through setEnergy
					// instead of a direct field write.
					if (this.metadata.temperature != null) {
						this.track.getStats().temperature = (Double) this.metadata.temperature;
						this.track.getStats().hasTemperature = true;
					}
					if (this.metadata.energy != null) {
						this.track.getStats().setEnergy((Integer) this.metadata.energy);
					}
					if (this.metadata.minHr != null) {
						this.track.getStats().minHeartRate = (Integer) this.metadata.minHr;
					}
					if (this.metadata.maxHr != null) {
						this.track.getStats().maxHeartRate = (Integer) this.metadata.maxHr;
					}
					if (this.metadata.meanHr != null) {
						this.track.getStats().evrHeartRate = (Double) this.metadata.meanHr;
					}
					if (this.metadata.minLat != null) {
						this.track.getStats().minLat = (Double) this.metadata.minLat;
					}
					if (this.metadata.maxLat != null) {
						this.track.getStats().maxLat = (Double) this.metadata.maxLat;
					}
					if (this.metadata.minLon != null) {
						this.track.getStats().minLon = (Double) this.metadata.minLon;
					}
					if (this.metadata.maxLon != null) {
						this.track.getStats().maxLon = (Double) this.metadata.maxLon;
					}
				}
				return;
			}
		}
	}
}
