/*
 * Hands the Maps client renderer objects that keep what the app sets but draw nothing, unlike the
 * Google Maps renderer, which draws tiles, shapes and markers.
 */
package com.google.android.gms.maps.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.view.LayoutInflater;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.function.Function;

/**
 * A plain stand-in for the Google Maps renderer of Google Play services, which these machines lack: it
 * draws nothing, it keeps what the app puts on a map so that it can be read (StandInMap).
 * <p>
 * The real play-services-maps client finds its renderer by itself: once Google Play services are
 * installed (GooglePlayServicesUtil's check of the com.google.android.gms package, which the host
 * installs), it loads the class com.google.android.gms.maps.internal.CreatorImpl from that
 * package's context and speaks to it through Binder calls, numbered as in its ICreator,
 * IMapFragmentDelegate, IMapViewDelegate, IGoogleMapDelegate, ICameraUpdateFactoryDelegate and
 * IBitmapDescriptorFactoryDelegate. This class is that creator, and answers those of the calls that
 * the app makes.
 */
public final class CreatorImpl extends RendererObject {

    public CreatorImpl() {
        super("com.google.android.gms.maps.internal.ICreator");
    }

    @Override
    void call(int code, Parcel in, Parcel out) {
        switch (code) {
            case 2: // newMapFragmentDelegate(activity)
                out.writeStrongBinder(new MapHost((Context) unwrap(in), true));
                break;
            case 3: // newMapViewDelegate(context, options)
                out.writeStrongBinder(new MapHost((Context) unwrap(in), false));
                break;
            case 4: // newCameraUpdateFactoryDelegate()
                out.writeStrongBinder(new CameraUpdates());
                break;
            case 5: // newBitmapDescriptorFactoryDelegate()
                out.writeStrongBinder(new Icons());
                break;
            case 9: // getRendererType(): the legacy renderer
                out.writeInt(1);
                break;
            default: // init, logInitialization
                break;
        }
    }

    /** A map fragment's or a map view's part of the renderer: its view, and its one map. */
    static final class MapHost extends RendererObject {
        final boolean fragment;
        Context context;
        StandInMap map;

        MapHost(Context context, boolean fragment) {
            super(fragment ? "com.google.android.gms.maps.internal.IMapFragmentDelegate"
                    : "com.google.android.gms.maps.internal.IMapViewDelegate");
            this.context = context;
            this.fragment = fragment;
        }

        StandInMap map() {
            if (map == null) {
                map = new StandInMap(context);
            }
            return map;
        }

        @Override
        void call(int code, Parcel in, Parcel out) {
            if (code == 1) { // getMap()
                out.writeStrongBinder(map());
            } else if (fragment ? code == 4 : code == 8) { // onCreateView(inflater, container, state), getView()
                if (fragment) {
                    context = ((LayoutInflater) unwrap(in)).getContext();
                }
                out.writeStrongBinder(ObjectWrapper.wrap(map().view).asBinder());
            } else if (fragment ? code == 12 : code == 9) { // getMapAsync(callback)
                StandInMap ready = map();
                post(in.readStrongBinder(), "com.google.android.gms.maps.internal.IOnMapReadyCallback",
                        data -> data.writeStrongBinder(ready));
            } else if (fragment ? code == 10 : code == 7) { // onSaveInstanceState(state): nothing to add
                // Writing 0 means no state Bundle, so camera and map settings are not kept when
                // the fragment or view is recreated, whereas the real delegate saves them.
                out.writeInt(0);
            } else if (fragment && code == 11) { // isReady()
                out.writeInt(1);
            }
        }
    }

    /** The camera updates: each one, applied to a map, gives the camera it moves to. */
    static final class CameraUpdates extends RendererObject {
        CameraUpdates() {
            super("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
        }

        @Override
        void call(int code, Parcel in, Parcel out) {
            Function<StandInMap, CameraPosition> update = null;
            if (code == 9) { // newLatLngZoom(target, zoom)
                LatLng target = read(in, LatLng.CREATOR);
                float zoom = in.readFloat();
                update = map -> new CameraPosition(target, zoom, 0, 0);
            } else if (code == 10) { // newLatLngBounds(bounds, padding), within the map's view
                LatLngBounds bounds = read(in, LatLngBounds.CREATOR);
                int padding = in.readInt();
                update = map -> map.fit(bounds, map.view.getWidth(), map.view.getHeight(), padding);
            } else if (code == 11) { // newLatLngBoundsWithSize(bounds, width, height, padding)
                LatLngBounds bounds = read(in, LatLngBounds.CREATOR);
                int width = in.readInt();
                int height = in.readInt();
                int padding = in.readInt();
                update = map -> map.fit(bounds, width, height, padding);
            }
            // Only newLatLngZoom and the two bounds fits are built; every other camera update,
            // such as zoomIn, scrollBy or newCameraPosition, gives a null binder here, whereas the
            // real factory builds all of them.
            out.writeStrongBinder(update == null ? null : ObjectWrapper.wrap(update).asBinder());
        }
    }

    /** The marker icons: a map keeps each as what it was made from (a resource id, a bitmap, a hue). */
    static final class Icons extends RendererObject {
        Icons() {
            super("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
        }

        @Override
        void call(int code, Parcel in, Parcel out) {
            Object source;
            switch (code) {
                case 1: // fromResource(id)
                    source = in.readInt();
                    break;
                case 2: // fromAsset(name)
                case 3: // fromFile(name)
                case 7: // fromPath(path)
                    source = in.readString();
                    break;
                case 5: // defaultMarkerWithHue(hue)
                    source = in.readFloat();
                    break;
                case 6: // fromBitmap(bitmap)
                    source = read(in, Bitmap.CREATOR);
                    break;
                default: // defaultMarker()
                    // Any code not listed above gives the default marker here too, not only
                    // defaultMarker.
                    source = 0f;
                    break;
            }
            out.writeStrongBinder(ObjectWrapper.wrap(source).asBinder());
        }
    }
}
