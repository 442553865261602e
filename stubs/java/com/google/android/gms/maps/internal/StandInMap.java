/*
 * Keeps a map's camera, settings, polylines and markers as plain fields that tests can read
 * through StandInMap.of(view), drawing none of them, unlike the real map delegate.
 */
package com.google.android.gms.maps.internal;

import android.content.Context;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Cap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/**
 * Part of the plain stand-in for the Google Maps renderer (see CreatorImpl): one map, as the client's
 * GoogleMap reaches it. It draws nothing; it keeps what the app asks of it (camera, map type,
 * padding, style, polylines, markers, UI settings) in public fields, calls the app's camera-change
 * listener when the camera moves and its map-loaded callback once it is set, and shows itself as a
 * plain view, from which StandInMap.of(view) finds it again.
 */
public final class StandInMap extends RendererObject {

    public final Surface view;
    public final List<Line> lines = new ArrayList<>();
    public final List<Mark> markers = new ArrayList<>();
    /** The UI settings as set, by the number of their setter. */
    public final boolean[] uiSettings = new boolean[21];
    public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    public int mapType = 1;
    public int[] padding = new int[4];
    public MapStyleOptions style;
    public boolean indoorEnabled = true;
    private IBinder cameraListener;
    private int ids;

    StandInMap(Context context) {
        super("com.google.android.gms.maps.internal.IGoogleMapDelegate");
        view = new Surface(context, this);
        Arrays.fill(uiSettings, true);
    }

    /** The stand-in map shown in this view or in a view under it, or null. */
    public static StandInMap of(View view) {
        if (view instanceof Surface) {
            return ((Surface) view).map;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            StandInMap map = of(((ViewGroup) view).getChildAt(i));
            if (map != null) {
                return map;
            }
        }
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    void call(int code, Parcel in, Parcel out) {
        switch (code) {
            case 1: // getCameraPosition()
                write(out, camera);
                break;
            case 2: // getMaxZoomLevel()
                // The zoom range is fixed at 2 to 21 here, while Google Maps gives limits that
                // vary with the map type and the place shown.
                out.writeFloat(21);
                break;
            case 3: // getMinZoomLevel()
                out.writeFloat(2);
                break;
            case 4: // moveCamera(update)
            case 5: // animateCamera(update)
                // Both moveCamera and animateCamera jump straight to the new camera, with no
                // animation and one camera-change call.
                camera = ((Function<StandInMap, CameraPosition>) unwrap(in)).apply(this);
                CameraPosition moved = camera;
                post(cameraListener, "com.google.android.gms.maps.internal.IOnCameraChangeListener",
                        data -> write(data, moved));
                break;
            case 9: // addPolyline(options)
                Line line = new Line(read(in, PolylineOptions.CREATOR), "pl" + ids++);
                lines.add(line);
                out.writeStrongBinder(line);
                break;
            case 11: // addMarker(options)
                Mark mark = new Mark(read(in, MarkerOptions.CREATOR), "m" + ids++);
                markers.add(mark);
                out.writeStrongBinder(mark);
                break;
            case 14: // clear()
                lines.clear();
                markers.clear();
                break;
            case 15: // getMapType()
                out.writeInt(mapType);
                break;
            case 16: // setMapType(type)
                mapType = in.readInt();
                break;
            case 19: // isIndoorEnabled()
                out.writeInt(indoorEnabled ? 1 : 0);
                break;
            case 20: // setIndoorEnabled(enabled)
                indoorEnabled = readBoolean(in);
                out.writeInt(1);
                break;
            case 25: // getUiSettings()
                out.writeStrongBinder(new UiSettings());
                break;
            case 27: // setOnCameraChangeListener(listener)
                cameraListener = in.readStrongBinder();
                break;
            case 39: // setPadding(left, top, right, bottom)
                padding = new int[]{in.readInt(), in.readInt(), in.readInt(), in.readInt()};
                break;
            case 42: // setOnMapLoadedCallback(callback): nothing is left to load
                post(in.readStrongBinder(), "com.google.android.gms.maps.internal.IOnMapLoadedCallback", data -> {
                });
                break;
            case 60: // onSaveInstanceState(state): nothing to add
                out.writeInt(0);
                break;
            case 91: // setMapStyle(style)
                style = read(in, MapStyleOptions.CREATOR);
                // Always reports success without parsing the style, while Google Maps reports
                // false when the style cannot be parsed.
                out.writeInt(1);
                break;
            // Calls not listed (circles, polygons, other listeners and the like) are accepted and
            // change nothing; a getter among them gets an empty reply.
            default:
                break;
        }
    }

    /**
     * The camera that shows bounds in a map of width x height pixels, padding left free on each side:
     * Web Mercator, 256 density-independent pixels for the world at zoom 0.
     */
    CameraPosition fit(LatLngBounds bounds, int width, int height, int padding) {
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. Most"
                    + " likely, layout has not yet occured for the map view.");
        }
        double world = 256 * view.getResources().getDisplayMetrics().density;
        double spanX = ((bounds.northeast.longitude - bounds.southwest.longitude) + 360) % 360 / 360;
        double spanY = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoom = Math.min(Math.log(Math.max(width - 2 * padding, 1) / (world * spanX)),
                Math.log(Math.max(height - 2 * padding, 1) / (world * spanY))) / Math.log(2);
        return new CameraPosition(bounds.getCenter(), (float) Math.max(2, Math.min(21, zoom)), 0, 0);
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    /** The map's view: a plain area. */
    public static final class Surface extends FrameLayout {
        public final StandInMap map;

        Surface(Context context, StandInMap map) {
            super(context);
            this.map = map;
            // Only a flat background is shown; no tiles, lines or markers are ever drawn on it.
            setBackgroundColor(Color.rgb(0xE8, 0xE8, 0xE0));
        }
    }

    /** A polyline on the map, as drawn and as changed since. */
    public final class Line extends RendererObject {
        public final String id;
        public List<LatLng> points;
        public int color;
        public float width;
        public float zIndex;
        public boolean visible;
        public final Cap startCap;
        public final Cap endCap;

        Line(PolylineOptions options, String id) {
            super("com.google.android.gms.maps.model.internal.IPolylineDelegate");
            this.id = id;
            points = new ArrayList<>(options.getPoints());
            color = options.getColor();
            width = options.getWidth();
            zIndex = options.getZIndex();
            visible = options.isVisible();
            startCap = options.getStartCap();
            endCap = options.getEndCap();
        }

        @Override
        void call(int code, Parcel in, Parcel out) {
            switch (code) {
                case 1: // remove()
                    lines.remove(this);
                    break;
                case 2: // getId()
                    out.writeString(id);
                    break;
                case 3: // setPoints(points)
                    points = in.createTypedArrayList(LatLng.CREATOR);
                    break;
                case 4: // getPoints()
                    out.writeTypedList(points);
                    break;
                case 5: // setWidth(width)
                    width = in.readFloat();
                    break;
                case 6: // getWidth()
                    out.writeFloat(width);
                    break;
                case 7: // setColor(color)
                    color = in.readInt();
                    break;
                case 8: // getColor()
                    out.writeInt(color);
                    break;
                case 9: // setZIndex(zIndex)
                    zIndex = in.readFloat();
                    break;
                case 10: // getZIndex()
                    out.writeFloat(zIndex);
                    break;
                case 11: // setVisible(visible)
                    visible = readBoolean(in);
                    break;
                case 12: // isVisible()
                    out.writeInt(visible ? 1 : 0);
                    break;
                case 15: // equalsRemote(other)
                    out.writeInt(in.readStrongBinder() == this ? 1 : 0);
                    break;
                case 16: // hashCodeRemote()
                    out.writeInt(hashCode());
                    break;
                // Polyline calls not listed, such as pattern, geodesic or joint type, change
                // nothing and keep no value here.
                default:
                    break;
            }
        }
    }

    /** A marker on the map; its icon is what the icon was made from (see CreatorImpl.Icons). */
    public final class Mark extends RendererObject {
        public final String id;
        public LatLng position;
        public Object icon;
        public float anchorU;
        public float anchorV;
        public float zIndex;
        public boolean visible;
        public String title;

        Mark(MarkerOptions options, String id) {
            super("com.google.android.gms.maps.model.internal.IMarkerDelegate");
            this.id = id;
            position = options.getPosition();
            BitmapDescriptor descriptor = options.getIcon();
            icon = descriptor == null ? null : ObjectWrapper.unwrap(descriptor.zza());
            anchorU = options.getAnchorU();
            anchorV = options.getAnchorV();
            zIndex = options.getZIndex();
            visible = options.isVisible();
            title = options.getTitle();
        }

        @Override
        void call(int code, Parcel in, Parcel out) {
            switch (code) {
                case 1: // remove()
                    markers.remove(this);
                    break;
                case 2: // getId()
                    out.writeString(id);
                    break;
                case 3: // setPosition(position)
                    position = read(in, LatLng.CREATOR);
                    break;
                case 4: // getPosition()
                    write(out, position);
                    break;
                case 5: // setTitle(title)
                    title = in.readString();
                    break;
                case 6: // getTitle()
                    out.writeString(title);
                    break;
                case 14: // setVisible(visible)
                    visible = readBoolean(in);
                    break;
                case 15: // isVisible()
                    out.writeInt(visible ? 1 : 0);
                    break;
                case 16: // equalsRemote(other)
                    out.writeInt(in.readStrongBinder() == this ? 1 : 0);
                    break;
                case 17: // hashCodeRemote()
                    out.writeInt(hashCode());
                    break;
                case 18: // setIcon(icon)
                    icon = unwrap(in);
                    break;
                case 19: // setAnchor(u, v)
                    anchorU = in.readFloat();
                    anchorV = in.readFloat();
                    break;
                case 27: // setZIndex(zIndex)
                    zIndex = in.readFloat();
                    break;
                case 28: // getZIndex()
                    out.writeFloat(zIndex);
                    break;
                // Marker calls not listed, such as snippet, drag, rotation, alpha or info window,
                // change nothing and keep no value here.
                default:
                    break;
            }
        }
    }

    /** The map's UI settings: setters 1 to 7 and 16, 18, 20 each have their getter 8 (or 1) above. */
    final class UiSettings extends RendererObject {
        UiSettings() {
            super("com.google.android.gms.maps.internal.IUiSettingsDelegate");
        }

        @Override
        void call(int code, Parcel in, Parcel out) {
            if (code == 8) { // setAllGesturesEnabled(enabled): scroll, zoom, tilt and rotate
                boolean enabled = readBoolean(in);
                for (int setter = 4; setter <= 7; setter++) {
                    uiSettings[setter] = enabled;
                }
            } else if (code < 8 || code == 16 || code == 18 || code == 20) {
                uiSettings[code] = readBoolean(in);
            } else {
                out.writeInt(uiSettings[code < 16 ? code - 8 : code - 1] ? 1 : 0);
            }
        }
    }
}
