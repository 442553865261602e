/*
 * Builds the running statistics of one recorded workout: heart-rate samples and GPS track points
 * update the Workout held in trip, and each sample or point is queued on the store's executor for
 * saving. init creates a fresh Workout whose start and end time are the same elapsed-time value,
 * and both constructors go through it. recordSample acts only while state equals 2, and
 * updateSegment needs previous to hold the prior point on every call except the very first point
 * of a trip. The firstPoint flag and the trip's GPS count choose between the trip-start path, the
 * segment-start path and the normal path. saveTrip writes the whole Workout through the store.
 */
package app.workout;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import app.billing2.AppRepository;
import app.billing2.WorkoutUpdateTask;
import app.energy.EnergyCalculator;
import app.dispatch.ActionRunnable;
import app.format.NumberLabelFormatter;
import app.log.CrashReporter;
import app.log.LocalDataStore;

public final class TripRecorder {
    /**
     * Copied in init from params.getHeight(), which buildParameters fills with the package
     * versionCode.
     */
    public int appVersion;
    /**
     * Value of distanceSegments when the last max-speed window of more than MAX_SPEED_SEGMENT was
     * closed; starts at 0.
     */
    public double lastDistance;

    /**
     * Value of segmentsDuration at the same moment as lastDistance, so the two together give the
     * speed over one window.
     */
    public long lastTime;
    /**
     * Holds an altitude, not a speed: updateSegment stores its newSpeed here, which follows the
     * point altitude only once it differs by more than 3 from the held value (held 100, altitude
     * 102 keeps 100, altitude 104 replaces it).
     */
    public double lastSpeed;
    /**
     * Replaced by a new Workout on every init call; all statistics below are written into it.
     */
    public Workout trip;
    /**
     * When null, nothing is persisted and saveTrip does nothing.
     */
    public AppRepository store;

    public String tag;
    /**
     * Passed to EnergyCalculator after each track point; init takes it from params.getScale(),
     * which buildParameters fills with the profile weight.
     */
    public float threshold;
    /**
     * Set to false after the first recorded sample; nothing in this class sets it back to true.
     */
    public boolean firstSample = true; // Erste ermittelte Herzfrequenz?
    /**
     * Defaults to false, so the first-point branches run only after this is set to true elsewhere;
     * updateSegment clears it after one point.
     */
    public boolean firstPoint;         // Erster Geo-Punkt?
    /**
     * Subtracted from the GPS altitude when neither web altitude nor the startpoint flag applies;
     * this class never assigns it.
     */
    public double segmentStartDistance; // Höhenversatz
    public final NumberLabelFormatter window = new NumberLabelFormatter(4);
    /**
     * Set to the newest track point at the start of updateSegment, before its statistics are
     * computed.
     */
    public TrackPoint current;
    public TrackPoint previous;
    public boolean paused = false;
    public int pendingCount = 0;
    /**
     * recordSample stores samples only while this equals STARTING; it starts at 1, so samples are
     * dropped until it is changed.
     */
    public int state = 1;             // Aufzeichnungsstatus
    private static final int STARTING = 2;   // 2: Herzfrequenzwerte werden aufgezeichnet
    /**
     * Distance window used twice in updateSegment: a window must exceed it before its speed counts
     * toward the maximum, and below it the average speed is capped at the maximum.
     */
    private static final double MAX_SPEED_SEGMENT = 250D;

    /**
     * Konstruktor
     *
     * @param params Fahrt-Parameter
     */
    public TripRecorder(final CanvasSpec params) {
        // Tag and store are null, so samples and points are counted but never persisted.
        init(params, null, null);

    }

    /**
     * Konstruktor
     *
     * @param params Fahrt-Parameter
     * @param tag    Start-Marke
     * @param db     Datenbank-Objekt
     */
    @SuppressWarnings("unused")
    public TripRecorder(final CanvasSpec params, final String tag, final AppRepository db) {
        // Same set-up as the one-argument constructor, but with a store so values are queued for
        // saving.
        init(params, tag, db);

    }

    /**
     * Fahrtparameter ermitteln
     * @param context  Context
     * @return         Referenz auf Paramter-Objekt
     */
    @SuppressWarnings("unused")
    public static CanvasSpec buildParameters(final Context context) {
        // The profile values land in setters whose names do not match them: age goes to color,
        // height to strokeWidth, weight to scale, gender to width, and the versionCode to height;
        // init reads them back in that mapping.
        CanvasSpec params = new CanvasSpec();

        final UserProfile pp = new UserProfile(context);

        params.setColor(pp.getAge());
        params.setStrokeWidth(pp.getHeight());
        params.setScale(pp.getWeight());
        params.setWidth(pp.getGender());

        // Versionsnr.
        try {
            // If the package lookup fails the error is reported and logged, and the parameters are
            // still returned without the version.
            params.setHeight(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);

        } catch (PackageManager.NameNotFoundException e) {

            CrashReporter.report(e);
            Log.e("V3.p","getParameters()",e);
        }
        return params;
    }

    /**
     * Herzfrequenz hinzufügen
     *
     * @param value    Frequenz
     * @param timestamp Zeitpunkt
     */
    public final synchronized void recordSample(final int value, final long timestamp) {
        long diff;
        double distance = 0;
        WorkoutSegment wrapper;

        // Samples that arrive while recording is not in state 2 are dropped without touching the
        // trip.
        if (state != STARTING) {
            return; // Nur während der Aufzeichnung speichern
        }

        // Zeit pro Fahrt
        diff = timestamp - this.trip.getStartTime();

        // Zurückgelegte Strecke
        if (previous != null) {
            // The sample is tagged with the cumulative distance of the last track point, or 0 when
            // no point has been recorded yet.
            distance = previous.getDistance();
        }

        // The sample is bound to the trip id and the current segment count, with time measured
        // from the trip start.
        wrapper = new WorkoutSegment();
        wrapper.setId(-1);
        wrapper.setWid(this.getTrip().getId());
        wrapper.setValue(value);
        wrapper.setTime(diff);
        wrapper.setDistance(distance); // Zurückgelegte Strecke
        wrapper.setSegment(this.trip.getSegments());

        // Prüfen, ob min., max. und Durchschnittsfrequenz neu ermittelt
        // werden muss
        if (firstSample) {
            // The first sample seeds minimum, maximum and mean, so the later comparisons always
            // have a starting value.
            this.trip.setMinHeartRate(value);
            this.trip.setMaxHeartRate(value);
            this.trip.setEvrHeartRate(value);

            firstSample = false; // Für die nächste Berechnung
        } else {
            // Minimum
            if (this.trip.getMinHeartRate() > value) {
                this.trip.setMinHeartRate(value);
            }

            // Maximum
            if (this.trip.getMaxHeartRate() < value) {
                this.trip.setMaxHeartRate(value);
            }

            // Mittelwert
            this.trip.setEvrHeartRate(
                    (this.trip.getEvrHeartRate() * this.trip.getHeartRate() + value) / (this.trip.getHeartRate() + 1));

        } // firstValue

        // Speichern des Wertes
        try {
            if (this.store != null) {
                // Save code 9 with the sample is queued on the store's executor; only exceptions
                // raised while creating or submitting the task reach the catch below.
                var executor = new ActionRunnable(
                        9,
                        this.store, wrapper);
                this.store.executor.execute(executor);
            }
        } catch (SQLiteException ignored) {
            // Fehler beim Speichern ignorieren
        }
        // The count goes up only after the mean was updated, so the mean formula uses the count
        // without this sample: mean 100 over 3 samples plus a value of 120 gives (300 + 120) / 4 =
        // 105. A failed save does not stop the count.
        this.trip.setHeartRate(this.trip.getHeartRate() + 1);
    }

    /**
     * Neuen Trackpunkt mit Geo-Daten hinzufügen.
     *
     * @param lat       Breitengrad
     * @param lon       Längengrad
     * @param alt       Höhe
     * @param gpstime   GPS-Zeit
     * @param timestamp Zeitpunkt
     * @param speed     Geschwindigkeit
     * @param acc       Genauigkeit
     * @param brng      Richtung
     * @param webalt    Höhe vom WEBService
     * @param startpoint  True   := Höhe ohne Versatz übernehmen
     *                    False := Höhe um den Versatz korrigieren
     * @param trackpointcount Typ des Trackpunkts
     */
    public final void updateSegment(final double lat, final double lon, final double alt,
                                    final long gpstime, final long timestamp, final double speed,
                                    final double acc, final double brng, final Double webalt,
                                    final boolean startpoint, final int trackpointcount) {

        double distance;
        double distance_3d;
        double altitude;
        long dur;
        double distanceGrid;
        long timeGrid;
        double elevationGrid;

        int dir = 0;
        // Geglättete Höhe für die nächste Abfrage
        double newSpeed;

        // The point keeps the raw GPS altitude in gpsAltitude, while altitude is replaced below by
        // the altitude chosen for the statistics.
        final TrackPoint point = new TrackPoint();

        point.setSessionid(this.getTrip().getId());
        point.setAccuracy(acc);
        point.setBearing(brng);
        point.setLatitude(lat);
        point.setLongitude(lon);
        point.setAltitude(alt);
        point.setGpsAltitude(alt);
        point.setSegment(this.trip.getSegments());
        point.setGpstime(gpstime);
        point.setType(trackpointcount);

        // Höhe vom WEB-Service bevorzugen
        if (webalt != null && this.trip.isWebaltitude()) {
            // Web altitude wins only while the trip is still flagged for it; the elevation status
            // then becomes 2.
            point.setAltitude(webalt);
            this.trip.setElevationStatus(2);
        } else if (startpoint) {
            point.setAltitude(alt);
        } else {
            // Without web altitude on a non-start point, the offset is subtracted and web altitude
            // is switched off for the whole trip, so later webalt values are ignored.
            point.setAltitude(alt - this.segmentStartDistance);
            point.setwebaltitude(false);
            this.trip.setWebaltitude(false);
            this.trip.setElevationStatus(0);
        }
        // This chosen altitude drives every elevation statistic below.
        altitude = point.getAltitude();

        // Aktuelle Position in temp. Objekt übernehmen
        this.current = point;

        // Strecke und Zeit des Punktes
        if (this.firstPoint) {
            // Nur Startpunkt
            if (this.getTrip().getGps() == 0) {

                // Very first point of the trip (GPS count 0): distance, speed and relative time
                // start from zero.
                point.setDistance(0);

                // Zeit
                point.setTimerelative(timestamp - this.trip.getStartTime());
                point.setSpeed(0.0D);

                distance = 0.0D;
                distance_3d = 0.0D;
            } else { // Erster Punkt eines Segments

                // First point of a later segment: the gap to the previous point still counts. The
                // 3D distance is the hypotenuse of the horizontal and altitude differences, e.g.
                // 30 horizontally and 40 in height give 50. This path needs previous to be set.
                distance = TrackPoint.distanceBetweenPoints(point, this.previous);
                double dist_2 = Math.pow(point.getAltitude() - this.previous.getAltitude(), 2.0D);
                distance_3d = Math.sqrt(Math.pow(distance, 2.0D) + dist_2);

                point.setDistance(this.previous.getDistance() + distance_3d);

                // Zeit
                point.setTimerelative(timestamp - this.trip.getStartTime());
                point.setSpeed(0.0D);
            }
            // On any first point there is no time or height step to the previous point, so both
            // are zero and the held altitude starts at the current one.
            newSpeed = altitude;
            timeGrid = 0L;
            elevationGrid = 0.0D;

        } else {
            // Zeit
            point.setTimerelative(timestamp - this.trip.getStartTime());

            // Zeitgrid: Zeitdifferenz, Höhengrid: Höhendifferenz
            timeGrid = point.getTimerelative() - this.previous.getTimerelative();
            // Normal path: timeGrid is the difference in relative time and elevationGrid the
            // height change, both reused for the direction and duration split below.
            elevationGrid = altitude - this.previous.getAltitude();

            // Horizontaler Abstand zum letzten Punkt
            distance = TrackPoint.distanceBetweenPoints(point, this.previous);

            // Dreidimensionale Strecke
            distance_3d = Math.sqrt(Math.pow(distance, 2.0D) + Math.pow(elevationGrid, 2.0D));

            point.setDistance(this.previous.getDistance() + distance_3d);
            // Only points after the first take the supplied speed; first points keep 0.
            point.setSpeed(speed);

            // Höhe erst ab mehr als drei Metern Änderung übernehmen
            newSpeed = Math.abs(altitude - this.lastSpeed) > 3 ? altitude : this.lastSpeed;
        } // firstPoint

        // Höhenänderungen erst ab dem Schwellwert aufsummieren
        if (this.firstPoint) {
            // The first point only sets the reference height for the threshold-based gain and
            // loss.
            this.trip.setElevationReference(altitude);
        } else {
            // Gain or loss is added only when the height has moved at least elevationStep from the
            // reference, and the reference then moves to the current height; with step 5 and
            // reference 100, altitude 104 adds nothing and 106 adds 6 to the gain. A negative step
            // disables both.
            final double delta = altitude - this.trip.getElevationReference();
            final int step = this.trip.getElevationStep();
            if (step >= 0 && delta >= step) {
                this.trip.setElevationGain(this.trip.getElevationGain() + Math.abs(delta));
                this.trip.setElevationReference(altitude);
            } else if (step >= 0 && delta <= -step) {
                this.trip.setElevationLoss(this.trip.getElevationLoss() + Math.abs(delta));
                this.trip.setElevationReference(altitude);
            }
        }

        // dir 0 := Flach
        // 1 := Steigung
        // 2 := Gefälle
        if (!this.firstPoint) {
            // The slope is the height change over the horizontal distance: 3 over 20 is 0.15 and
            // counts as climbing, 1 over 20 is 0.05 and stays flat. With no horizontal distance,
            // any height change decides the direction.
            if (distance > 0) {
                // Steigung über Verhältnis Höhenmeter zur Strecke
                final double tan = elevationGrid / distance;

                // Steigung oder Gefälle ab 10 %
                if (tan > 0.1D) {
                    dir = 1;
                } else if (tan < -0.1D) {
                    dir = 2;
                }
            } else {
                if (elevationGrid > 0) {
                    dir = 1;
                }
                if (elevationGrid < 0) {
                    dir = 2;
                }
            }
        }

        // Strecken
        if (this.firstPoint) {
            // Nur Startpunkt

            if (this.getTrip().getGps() == 0) {

                // Only at the trip start are the distance totals reset; a segment start keeps
                // them.
                this.trip.setTotalDistance(0);
                this.trip.setTotalDistanceFlat(0);
                this.trip.setDistanceFlat(0);
                this.trip.setDistanceClimbing(0);
                this.trip.setDistanceDescent(0);

                // Strecke
                this.trip.setDistanceSegments(0);

            } else { // Erster Punkt eines Segments

                // Gesamtstrecke
                this.trip.setTotalDistance(this.trip.getTotalDistance() + distance_3d);
                // Gesamtstrecke horizontal
                this.trip.setTotalDistanceFlat(this.trip.getTotalDistanceFlat() + distance);
            }

        } else { // Ab dem zweiten Punkt

            // Gesamtstrecke
            this.trip.setTotalDistance(this.trip.getTotalDistance() + distance_3d);
            // Gesamtstrecke horizontal
            this.trip.setTotalDistanceFlat(this.trip.getTotalDistanceFlat() + distance);

            // The flat, climbing and descent distances take the horizontal distance, while
            // distanceSegments takes the 3D distance; a segment's first point adds to the totals
            // but to neither of these.
            if (dir == 0) {
                this.trip.setDistanceFlat(this.trip.getDistanceFlat() + distance);
            } else if (dir == 1) {
                this.trip.setDistanceClimbing(this.trip.getDistanceClimbing() + distance);
            } else if (dir == 2) {
                this.trip.setDistanceDescent(this.trip.getDistanceDescent() + distance);
            }
            // Strecke
            this.trip.setDistanceSegments(this.trip.getDistanceSegments() + distance_3d);
        } // firstPoint

        // Zeiten
        if (this.firstPoint) {
            // Nur Startpunkt

            if (this.getTrip().getGps() == 0) {
                // End time, overall duration and segment duration are refreshed on every point,
                // from the same timestamp.
                this.trip.setEndTime(timestamp);

                this.trip.setOverallDuration(timestamp - this.trip.getStartTime());
                // Segmentdauer
                this.trip.updateSegmentsDuration(timestamp);

                // Berechnete Zeiten
                this.trip.setDurationClimbing(0);
                this.trip.setDurationDescent(0);
                this.trip.setDurationFlat(0);
            } else { // Erster Punkt eines Segments

                this.trip.setEndTime(timestamp);
                this.trip.setOverallDuration(timestamp - this.trip.getStartTime());
                // Segmentdauer
                this.trip.updateSegmentsDuration(timestamp);
            }

        } else {
            this.trip.setEndTime(timestamp);
            this.trip.setOverallDuration(timestamp - this.trip.getStartTime());
            // Segmentdauer
            this.trip.updateSegmentsDuration(timestamp);

            // The time since the previous point is credited to the duration of the direction found
            // for this step.
            if (dir == 0) {
                this.trip.setDurationFlat(this.trip.getDurationFlat() + timeGrid);
            } else if (dir == 1) {

                this.trip.setDurationClimbing(this.trip.getDurationClimbing() + timeGrid);
            } else if (dir == 2) {
                this.trip.setDurationDescent(this.trip.getDurationDescent() + timeGrid);
            }
        }

        // Höhen

        if (this.firstPoint) {

            if (this.getTrip().getGps() == 0) {
                // Erster Höhenwert
                this.trip.setMinElevation(altitude);
                this.trip.setMaxElevation(altitude);
                this.trip.setStartElevation(altitude);
                this.trip.setEndElevation(altitude);
                this.trip.setMeanElevation(altitude);

                // Gewinn
                this.trip.setTotalElevationClimbing(0);
                this.trip.setTotalElevationDescent(0);
            } else { // Erster Punkt eines Segments

                // Maximale Höhe
                if (this.trip.getMaxElevation() < altitude) {
                    // Maximum, minimum, running mean and end elevation are updated here; the mean
                    // uses the GPS count before this point is counted, e.g. mean 200 over 4 points
                    // plus 210 gives 202.
                    this.trip.setMaxElevation(altitude);
                } // maxElevation

                // Minimale Höhe
                if (this.trip.getMinElevation() > altitude) {
                    this.trip.setMinElevation(altitude);
                } // minElevation

                // Durchschnittliche Höhe
                this.trip.setMeanElevation((this.trip.getMeanElevation() * this.trip.getGps() + altitude)
                        / (this.trip.getGps() + 1));

                // Endhöhe
                this.trip.setEndElevation(altitude);
            }

        } else { // Ab dem 2. Punkt

            // Maximale Höhe
            if (this.trip.getMaxElevation() < altitude) {
                // Same elevation bookkeeping as for a segment's first point, plus the raw climbing
                // and descent totals below.
                this.trip.setMaxElevation(altitude);
            } // maxElevation

            // Minimale Höhe
            if (this.trip.getMinElevation() > altitude) {
                this.trip.setMinElevation(altitude);
            } // minElevation

            // Durchschnittliche Höhe
            this.trip.setMeanElevation((this.trip.getMeanElevation() * this.trip.getGps() + altitude)
                    / (this.trip.getGps() + 1));

            // Endhöhe
            this.trip.setEndElevation(altitude);

            // Segmente mit Steigung oder Gefälle
            if (elevationGrid > 0) { // Steigung
                // Gesamthöhenmeter

                this.trip.setTotalElevationClimbing(this.trip.getTotalElevationClimbing() + elevationGrid);
            } else if (elevationGrid < 0) { // Gefälle
                // Gesamttiefenmeter
                // positiv
                this.trip.setTotalElevationDescent(this.trip.getTotalElevationDescent() - elevationGrid);
            }
        }
        // Geschwindigkeit
        if (this.firstPoint) {

            if (this.getTrip().getGps() == 0) {
                // Speed statistics are reset only at the trip start; a segment's first point
                // leaves them as they are.
                this.trip.setMaxSpeed(0);
                this.trip.setEvrSpeed(0);
                this.trip.setMeanSpeedClimbing(0);
                this.trip.setMeanSpeedDescent(0);
            }
        } else { // Ab dem 2. Punkt

            // Maximale Geschwindigkeit seit Start
            if (this.trip.getMaxSpeed() < speed) {
                // The maximum first follows the speed supplied with the point.
                this.trip.setMaxSpeed(speed);
            } // maxSpeed
            // Window speed: with distanceSegments 1300 and lastDistance 1000 the window of 300
            // counts; over 60000 ms that gives 300 / 60000 * 1000 = 5 per second. The window marks
            // move on even when its time is 1000 ms or less.
            distanceGrid = this.trip.getDistanceSegments() - this.lastDistance;
            if (distanceGrid > MAX_SPEED_SEGMENT) { // Wenigstens 250 Meter
                timeGrid = this.trip.getSegmentsDuration() - this.lastTime;
                // timeGrid hier in ms angegeben
                if (timeGrid > 1000) {
                    final var v = distanceGrid / timeGrid * 1000.0D;
                    if (this.trip.getMaxSpeed() < v) {
                        this.trip.setMaxSpeed(v);
                    }
                }
                this.lastDistance = this.trip.getDistanceSegments();
                this.lastTime = this.trip.getSegmentsDuration();
            } // distanceGrid
            // Durchschnittliche Geschwindigkeit der Segmente
            dur = this.trip.getSegmentsDuration();
            // The average is distance per ms times 1000; under MAX_SPEED_SEGMENT it is capped at
            // the maximum so early noise cannot push it higher.
            if (dur > 0) {
                // Strecke pro ms in Strecke pro s
                var gridSpeed =
                        this.trip.getDistanceSegments() / dur * 1000.0D;
                // Bei kurzer Strecke auf die Höchstgeschwindigkeit begrenzen
                if (gridSpeed > this.trip.getMaxSpeed() && this.trip.getDistanceSegments() < MAX_SPEED_SEGMENT) {
                    gridSpeed = this.trip.getMaxSpeed();
                }
                this.trip.setEvrSpeed(gridSpeed);
            } else {
                this.trip.setEvrSpeed(0);
            }
            // Durchschnittliche Geschwindigkeit bergauf und bergab
            // 0 := Flach
            // 1 := Steigung
            // 2 := Gefälle

            switch (dir) {
                case 0:
                    break;

                case 1:
                    // The climbing speed is the hypotenuse of the climbing distance and all height
                    // climbed, divided by the climbing duration; it is recomputed only on climbing
                    // steps.
                    distance = Math.pow(this.trip.getDistanceClimbing(), 2.0D);
                    distance_3d = Math
                            .sqrt(distance + Math.pow(this.trip.getTotalElevationClimbing(), 2.0D));

                    if (this.trip.getDurationClimbing() > 0) {
                        this.trip.setMeanSpeedClimbing(distance_3d / this.trip.getDurationClimbing() * 1000.0D);
                    }
                    break;

                case 2:

                    // Same calculation for descents, recomputed only on descending steps.
                    distance = Math.pow(this.trip.getDistanceDescent(), 2.0D);
                    distance_3d = Math
                            .sqrt(distance + Math.pow(this.trip.getTotalElevationDescent(), 2.0D));

                    if (this.trip.getDurationDescent() > 0) {
                        this.trip.setMeanSpeedDescent(distance_3d / this.trip.getDurationDescent() * 1000.0D);
                    }
                    break;

                default:
                    break;
            }
        }
        // Geokoordinaten
        if (firstPoint) {

            // The bounding box and the end coordinates start from the first point of the trip and
            // widen from then on.
            if (this.getTrip().getGps() == 0) {
                // Mit Startkoordinaten
                this.trip.setStartLat(lat);
                this.trip.setStartLon(lon);
                this.trip.setMinLat(lat);
                this.trip.setMaxLat(lat);
                this.trip.setMinLon(lon);
                this.trip.setMaxLon(lon);
                this.trip.setEndLat(lat);
                this.trip.setEndLon(lon);
            } else { // Erster Punkt eines Segments

                // Minimum Latitude
                if (this.trip.getMinLat() > lat) {
                    this.trip.setMinLat(lat);
                } // gps_min_lat

                // Maximum Latitude
                if (this.trip.getMaxLat() < lat) {
                    this.trip.setMaxLat(lat);
                } // gps_max_lat

                // Minimum Longitude
                if (this.trip.getMinLon() > lon) {
                    this.trip.setMinLon(lon);
                } // gps_min_lon

                // Maximum Longitude
                if (this.trip.getMaxLon() < lon) {
                    this.trip.setMaxLon(lon);
                } // gps_max_lon

                // Koordinaten der Segment- oder Fahrtendposition
                this.trip.setEndLat(lat);
                this.trip.setEndLon(lon);
            }

        } else { // Ab dem 2. Punkt

            // Minimum Latitude
            if (this.trip.getMinLat() > lat) {
                this.trip.setMinLat(lat);
            } // gps_min_lat

            // Maximum Latitude
            if (this.trip.getMaxLat() < lat) {
                this.trip.setMaxLat(lat);
            } // gps_max_lat

            // Minimum Longitude
            if (this.trip.getMinLon() > lon) {
                this.trip.setMinLon(lon);
            } // gps_min_lon

            // Maximum Longitude
            if (this.trip.getMaxLon() < lon) {
                this.trip.setMaxLon(lon);
            } // gps_max_lon

            // Koordinaten der Segment- oder Fahrtendposition
            this.trip.setEndLat(lat);
            this.trip.setEndLon(lon);
        }

        // Energieverbrauch
        this.trip.setEnergy((int) EnergyCalculator.calculateEnergy(this.getTrip(), this.threshold));


        // Speichern des Wertes
        try {
            // Energy was just recomputed from the updated trip and threshold; now save code 7 with
            // the point is queued, and only exceptions raised while submitting reach the catch.
            if (this.store != null) {
                var executor = new ActionRunnable(
                        7,
                        this.store, point);
                this.store.executor.execute(executor);
            }
        } catch (SQLiteException ignored) {
            // Fehler beim Speichern ignorieren
        }

        // Anzahl Trackpunkte erhöhen
        this.trip.setGps(this.trip.getGps() + 1);
        // The GPS count rises only after all the means above used the old value.
        if (this.firstPoint) {
            this.firstPoint = false;
        }
        // Merken für die nächste Berechnung
        this.previous = point;
        // previous and the held altitude must be set last, because the next call measures its
        // distance and height change against them.
        lastSpeed = newSpeed;
    }

    /**
     * Objektparameter festsetzen
     *
     * @param params Parameter
     * @param ctag   Marke
     * @param store  DB-Objekt
     */
    public final void init(final CanvasSpec params, final String ctag, final AppRepository store) {
        // Each call starts a new Workout, so statistics from an earlier trip are dropped.
        this.trip = new Workout();

        this.trip.setEndTime(LocalDataStore.getInstance2().getElapsedTime()); // Start- mit Endzeit
        // Start and end time are the same elapsed-time value, making the overall duration zero
        // until the first point arrives.
        this.trip.startTime = this.trip.getEndTime();
        // The terrain elevation is taken while every point has one (see updateSegment).
        this.trip.setWebaltitude(true);

        // Without a store, nothing from recordSample, updateSegment or saveTrip is persisted.
        this.store = store;

        this.tag = ctag;

        final int color = params.getColor();
        final float strokeWidth = params.getStrokeWidth();

        // The scale value becomes the threshold passed to the energy calculation.
        this.threshold = params.getScale();

        final int width = params.getWidth();

        // Versionsnr.
        this.appVersion = params.getHeight();
    }

    /**
     * Speichern der Fahrt
     */
    public final void saveTrip() {
        // The store gets the workout as its current one and an immediate update, then a
        // WorkoutUpdateTask with code 1 is queued on its executor; the catch only sees exceptions
        // from these calls themselves.
        try {

            if (this.store != null) {

                this.store.currentWorkout = this.trip;
                this.store.updateWorkout(this.trip, true);

                var executor = new WorkoutUpdateTask(this.store, trip, 1);
                this.store.executor.execute(executor);
            }
        } catch (SQLiteException ignored) {
            // Fehler beim Speichern ignorieren
        }
    } // SaveTrip

    /**
     * Aufbereitete Objektdaten
     *
     * @return Objektdaten
     */
    @Override
    public final String toString() {
        // Produces key=value lines separated by the platform line separator, with none after the
        // last entry.
        final StringBuilder sb = new StringBuilder();

        sb.append("starttime=");
        sb.append(this.trip.getStartTime());
        sb.append(System.lineSeparator());

        sb.append("mTotdist=");
        sb.append(this.trip.getTotalDistance());
        sb.append(System.lineSeparator());

        sb.append("mId=");
        sb.append(this.trip.getId());
        sb.append(System.lineSeparator());

        sb.append("mEndtime=");
        sb.append(this.trip.getEndTime());
        sb.append(System.lineSeparator());

        sb.append("mSegmentsDuration=");
        sb.append(this.trip.getSegmentsDuration());
        sb.append(System.lineSeparator());

        sb.append("mActSegmentStarttime=");
        sb.append(this.trip.getSegmentStartMark());
        sb.append(System.lineSeparator());

        sb.append("mLastSegmentDuration=");
        sb.append(this.trip.getSegmentAccumulated());
        sb.append(System.lineSeparator());

        sb.append("mSegments=");
        sb.append(this.trip.getSegments());

        return sb.toString();
    }

    /**
     * Liefert die Fahrtdaten
     *
     * @return Referenz auf die Fahrtdaten
     */
    public final synchronized Workout getTrip() {
        // Synchronized like recordSample; updateSegment is not synchronized and calls this getter
        // several times during one update.
        return this.trip;
    } // getTrip

}
