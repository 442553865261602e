/*
 * Represents one recorded track sample: position, altitudes, timing, distance, segment, speed and
 * GPS quality, plus database ids. Static helpers measure great-circle distance between points or
 * Android locations. toJson builds an org.json object, while writeTo and readFrom stream the same
 * lowercase keys through Jackson, so writeTo output can be read back by readFrom. Errors in all
 * three are reported to CrashReporter and not rethrown, so callers learn of a streaming failure
 * only from the boolean results.
 */
package app.workout;

import android.location.Location;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.JsonGenerator;
import app.log.CrashReporter;

public final class TrackPoint implements Serializable {
	
	public double	lat;
	public double	lon;
	public double	altitude;
	public double	gpsAltitude;
	public long		timeRelative;
	public long		duration;
	public double	distance;
	/**
	 * Points sharing a segment number are joined into one line by the thumbnail renderers; a
	 * change of number starts a new line.
	 */
	public int		segment;
	public double	speed;
	public int		typeNumber;
	public long		gpsTime;
	public double	accuracy;
	public double	bearing;
	/**
	 * These stay -1 until set; neither JSON format writes or reads rowId or sessionId.
	 */
	public long		rowId						= -1L;
	public long		sessionId					= -1L;
	public boolean	hasWebAltitude;

	/** in m */
	public static double greatCircleDistance( double latitude1, double longitude1, double latitude2, double longitude2 ) {
		// Haversine formula with degrees converted to radians; a is the squared half-chord between
		// the two points on a unit sphere.
		double dLat = (latitude2 - latitude1) / 180.0 * Math.PI;
		double dLon = (longitude2 - longitude1) / 180.0 * Math.PI;
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(latitude1 / 180.0 * Math.PI) * Math.cos(latitude2 / 180.0 * Math.PI) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		double earthRadiusMeter = 6372800;

		// Example: two points one degree of latitude apart on the same meridian give a central
		// angle of about 0.017453 rad, so about 111,225 m.
		return earthRadiusMeter * 2 * Math.asin(Math.sqrt(a));
	}

	public static double distanceBetweenPoints( TrackPoint p1, TrackPoint p2 ) {
		return greatCircleDistance(p1.lat, p1.lon, p2.lat, p2.lon);
	}

	public static double distanceBetweenLocations( Location l1, Location l2 ) {
		return greatCircleDistance(l1.getLatitude(), l1.getLongitude(), l2.getLatitude(), l2.getLongitude());
	}

	public TrackPoint() {}
	
	/**
	 * Any JSONException is reported, and the object built so far is returned, so a failure yields
	 * an object missing the later keys rather than an exception.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("jsonversion", 1);
			json.put("lat", lat);
			json.put("lon", lon);
			json.put("altitude", altitude);
			json.put("gpsaltitude", gpsAltitude);
			json.put("timerelative", timeRelative);
			json.put("duration", duration);
			json.put("distance", distance);
			json.put("segment", segment);
			json.put("speed", speed);
			json.put("typenumber", typeNumber);
			json.put("gpstime", gpsTime);
			json.put("accuracy", accuracy);
			json.put("bearing", bearing);
			json.put("haswebaltitude", hasWebAltitude);
			
		} catch( JSONException e ) {
			CrashReporter.report(e);
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Returns true only when every field was written; if one write fails, writeEndObject is still
	 * attempted so the object is closed, but the result stays false.
	 */
	final public boolean writeTo( JsonGenerator out ) {
		boolean ret = false;
		try {
			out.writeStartObject();
			{
				try {
					out.writeNumberField("jsonversion", 1);
					out.writeNumberField("lat", lat);
					out.writeNumberField("lon", lon);
					out.writeNumberField("altitude", altitude);
					out.writeNumberField("gpsaltitude", gpsAltitude);
					out.writeNumberField("timerelative", timeRelative);
					out.writeNumberField("duration", duration);
					out.writeNumberField("distance", distance);
					out.writeNumberField("segment", segment);
					out.writeNumberField("speed", speed);
					out.writeNumberField("typenumber", typeNumber);
					out.writeNumberField("gpstime", gpsTime);
					out.writeNumberField("accuracy", accuracy);
					out.writeNumberField("bearing", bearing);
					out.writeBooleanField("haswebaltitude", hasWebAltitude);
					
					ret = true;
				} catch( Exception e ) {
					CrashReporter.report(e);
					e.printStackTrace();
				}
			}
			out.writeEndObject();
		} catch( Exception e ) {
			CrashReporter.report(e);
			e.printStackTrace();
		}

		return ret;
	}

	public double getLatitude() {
		return lat;
	}

	public double getLongitude() {
		return lon;
	}

	/**
	 * Called with the parser on the object's START_OBJECT, it reads until END_OBJECT and returns
	 * true once any token came before it, so an empty object gives false. Keys without a branch,
	 * such as jsonversion, are stepped over: the next pass moves onto their value, whose name
	 * matches no branch either. Missing keys leave fields at their current values.
	 */
	final public boolean readFrom( JsonParser in ) {
		boolean ret = false;
		try {
			while( in.nextToken() != JsonToken.END_OBJECT ) {
				String fieldName = in.currentName();
				if( "lat".equals(fieldName) ) {
					// Each match advances from the field name to its value token before reading
					// it.
					in.nextToken();
					lat = in.getDoubleValue();
				}
				if( "lon".equals(fieldName) ) {
					in.nextToken();
					lon = in.getDoubleValue();
				}
				if( "altitude".equals(fieldName) ) {
					in.nextToken();
					altitude = in.getDoubleValue();
				}
				if( "gpsaltitude".equals(fieldName) ) {
					in.nextToken();
					gpsAltitude = in.getDoubleValue();
				}
				if( "timerelative".equals(fieldName) ) {
					in.nextToken();
					timeRelative = in.getLongValue();
				}
				if( "duration".equals(fieldName) ) {
					in.nextToken();
					duration = in.getLongValue();
				}
				if( "distance".equals(fieldName) ) {
					in.nextToken();
					distance = in.getDoubleValue();
				}
				if( "segment".equals(fieldName) ) {
					in.nextToken();
					segment = in.getIntValue();
				}
				if( "speed".equals(fieldName) ) {
					in.nextToken();
					speed = in.getDoubleValue();
				}
				if( "typenumber".equals(fieldName) ) {
					in.nextToken();
					typeNumber = in.getIntValue();
				}
				if( "gpstime".equals(fieldName) ) {
					in.nextToken();
					gpsTime = in.getLongValue();
				}
				if( "accuracy".equals(fieldName) ) {
					in.nextToken();
					accuracy = in.getDoubleValue();
				}
				if( "bearing".equals(fieldName) ) {
					in.nextToken();
					bearing = in.getDoubleValue();
				}
				if( "haswebaltitude".equals(fieldName) ) {
					in.nextToken();
					hasWebAltitude = in.getBooleanValue();
				}
				// This is set for any token, known or not, so true does not mean every field was
				// present.
				ret = true;
			}
		} catch( Exception e ) {
			CrashReporter.report(e);
			e.printStackTrace();
		}

		return ret;
	}

	// Accessors used by TripRecorder.
	public double getDistance() { return distance; }
	public double getAltitude() { return altitude; }
	public long getTimerelative() { return timeRelative; }
	public void setSessionid(long value) { sessionId = value; }
	public void setAccuracy(double value) { accuracy = value; }
	public void setBearing(double value) { bearing = value; }
	public void setLatitude(double value) { lat = value; }
	public void setLongitude(double value) { lon = value; }
	public void setAltitude(double value) { altitude = value; }
	public void setGpsAltitude(double value) { gpsAltitude = value; }
	public void setSegment(int value) { segment = value; }
	public void setGpstime(long value) { gpsTime = value; }
	public void setType(int value) { typeNumber = value; }
	public void setwebaltitude(boolean value) { hasWebAltitude = value; }
	public void setDistance(double value) { distance = value; }
	public void setTimerelative(long value) { timeRelative = value; }
	public void setSpeed(double value) { speed = value; }
}
