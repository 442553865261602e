/*
 * Shows one stored route on an embedded Google map and in a card with title, description, file
 * name and an optional elevation plot, or shows file-pick controls when there is no route.
 * onCreate sizes the line and padding from screen density, creates the MapView and observes the
 * repository's routesLiveData. onCreateView then inflates the layout, re-adds that MapView and
 * requests the map, and onMapReady styles it. showRoute renders the routeData field, and
 * updateCamera fits the camera to it; both draw on the map only while googleMap is set and
 * mapReady is true. The file picker and the map-loaded and LiveData events are handed to
 * RouteFragmentCallbacks objects built with this fragment, and each lifecycle method forwards to
 * the MapView.
 */
package com.mivatec.fragments.route;

import app.chart.Route;
import app.chart.RouteRepository;
import app.chart.UnitFormatter;

import app.elevation.ElevationChart;
import app.elevation.RouteFragmentCallbacks;

import androidx.core.content.ContextCompat;
import app.log.AppUtils;
import app.core.AppLifecycleTracker;
import app.chart.series.ChartSeries;
import androidx.documentfile.provider.DocumentFile;
import app.billing.model.Dispatcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.android.material.card.MaterialCardView;
import com.mivatec.R;
import com.mivatec.dataplot.DataPlotV2;

public class RouteFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Host activity, captured in onCreate and used as the Context for colours, preferences and the
     * unit formatters.
     */
    public FragmentActivity activity;
    /**
     * Polyline width in pixels, 3 dp times density; at density 2.0 it is 6 px.
     */
    public float lineWidth;
    public GoogleMap googleMap;
    public TextView subtitleView, titleView, detailView;
    public DataPlotV2 dataPlot;
    /**
     * Route being displayed; null means no route, and showRoute then shows the pick-file label and
     * button instead of the card.
     */
    public Route routeData = null;

    /**
     * Pixel padding around the route bounds when fitting the camera, 24 dp truncated to int;
     * density 2.75 gives 66.
     */
    public int cameraPadding;

    public ProgressBar progressBar;

    public TextView pickFileLabel;
    public ImageButton pickFileButton;

    public MapView mapView;
    public MaterialCardView cardView;

    /**
     * Gate for map drawing, checked with googleMap != null; onCreateView and onMapReady both set
     * it back to false.
     */
    public boolean mapReady;

    public ViewGroup mapContainer;

    /**
     * Registered while the field is initialised, during construction, because the Activity Result
     * API requires registration before the fragment reaches CREATED; the chosen document's result
     * goes to a RouteFragmentCallbacks bound to this fragment.
     */
    public final ActivityResultLauncher<Intent> pickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new RouteFragmentCallbacks(this));

    public SharedPreferences preferences;

    /**
     * Repository taken from AppLifecycleTracker's database; onClick clears the stored route
     * through saveRoute(null).
     */
    public RouteRepository viewModel;


    /**
     * Fits the whole route into the map view; does nothing if there is no route, no map, or
     * mapReady is false. The camera button animates, while showRoute jumps.
     */
    public final void updateCamera(boolean animate) {
        if (this.routeData != null && googleMap != null && mapReady) {
            // A bounds-based CameraUpdate needs the map view to have a size; the Maps SDK throws
            // if it is applied before layout.
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(routeData.getBounds(), cameraPadding);
            if (animate) {
                googleMap.animateCamera(update);
            } else {
                googleMap.moveCamera(update);
            }
        }
    }

    public final void openFilePicker() {
        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE offers only documents that can be opened as
        // a stream; any MIME type, single selection.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        intent.setType("*/*");

        // EXTRA_INITIAL_URI exists from API 26. The saved folder is a tree URI, so
        // DocumentFile.fromTreeUri turns it into a document URI the picker can start in. Any
        // failure, such as a malformed stored value, is printed and the picker opens at its
        // default location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                String defaultFolderUri = preferences.getString(getString(R.string.preference_gpx_folder_uri_key), null);
                if (defaultFolderUri != null) {
                    Uri routeUri = Uri.parse(defaultFolderUri);
                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, (Uri) DocumentFile.fromTreeUri(getActivity(), routeUri).getUri());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Extra read by the system document picker to show device storage roots.
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        pickerLauncher.launch(intent);
    }

    /**
     * Renders the current routeData state; the progress bar is hidden in every case before
     * anything else.
     */
    public final void showRoute() {
        progressBar.setVisibility(View.GONE);

        if (routeData != null) {
            cardView.setVisibility(View.VISIBLE);

            pickFileLabel.setVisibility(View.GONE);
            pickFileButton.setVisibility(View.GONE);

            if (googleMap != null && mapReady) {
                // Clears earlier overlays first so repeated calls do not stack polylines.
                googleMap.clear();

                int lineColor = ContextCompat.getColor(activity, R.color.red);
                RoundCap roundCap = new RoundCap();
                // Red line with round joints and caps at the density-scaled width; zIndex 100 puts
                // it above overlays with lower z.
                PolylineOptions lineOptions = new PolylineOptions()
                        .addAll(routeData.points)
                        .width(lineWidth)
                        .color(lineColor)
                        .zIndex(100)
                        .jointType(JointType.ROUND)
                        .startCap(roundCap)
                        .endCap(roundCap);
                googleMap.addPolyline(lineOptions);

                // Jumps without animation, since this runs on every redraw.
                updateCamera(false);
            }

            // Each text view is null-checked before it is written.
            if (titleView != null) {
                titleView.setText(routeData.name);
            }
            if (detailView != null) {
                detailView.setText(routeData.filename);
            }
            if (subtitleView != null) {
                // The subtitle stays visible only for a non-null, non-empty description; an empty
                // string hides it the same as null.
                if (routeData.description != null && !routeData.description.isEmpty()) {
                    subtitleView.setVisibility(View.VISIBLE);
                    subtitleView.setText(routeData.description);
                } else {
                    subtitleView.setVisibility(View.GONE);
                }
            }
            if (dataPlot != null) {
                // The elevation plot is shown only when routeData.elevationProfile is set, and hidden
                // otherwise.
                if (routeData.elevationProfile != null) {
                    dataPlot.setVisibility(View.VISIBLE);

                    // Build and style the elevation profile series
                    Context context = activity;
                    // A new chart is built on every showRoute call; it is also the ChartSeries
                    // attached to the plot below.
                    ElevationChart elevationChart = new ElevationChart(1, 6, 0);
                    elevationChart.padding = 4.0F;
                    elevationChart.pointRadius = 4.0F;
                    elevationChart.markerRadius = 4.0F;
                    elevationChart.topInset = 24.0F;
                    Paint linePaint = new Paint();
                    Paint thinLinePaint = new Paint();
                    Paint secondaryLinePaint = new Paint();
                    Paint tertiaryLinePaint = new Paint();
                    Paint textPaint = new Paint();
                    elevationChart.labelPaint = textPaint;
                    Paint markerLinePaint = new Paint();
                    elevationChart.markerStrokePaint = markerLinePaint;
                    Paint markerFillPaint = elevationChart.markerFillPaint = new Paint();
                    Paint cursorLinePaint = elevationChart.cursorPaint = new Paint();
                    Paint gridPaint = new Paint();
                    elevationChart.gridPaint = gridPaint;
                    Paint roundLinePaint = new Paint();
                    Paint areaPaint = elevationChart.areaPaint = new Paint();
                    Paint fillPaint = new Paint();
                    elevationChart.pointPaint = fillPaint;
                    Paint valueTextPaint = elevationChart.emptyTextPaint = new Paint();
                    Paint valueBackgroundPaint = elevationChart.rangePaint = new Paint();
                    Paint borderPaint = elevationChart.clipPaint = new Paint();
                    elevationChart.chartRect = new RectF();
                    elevationChart.linePath = new Path();
                    elevationChart.areaPath = new Path();
                    elevationChart.scratchPath = new Path();
                    elevationChart.pointBuffer = new double[2];
                    elevationChart.context = context;
                    elevationChart.formatter = new UnitFormatter(context);
                    (elevationChart.titles = new String[6])[3] = "Elevation";
                    (elevationChart.units = new String[6])[3] = "m";
                    elevationChart.backgroundColor = context.getResources().getColor(2131100513);
                    // Sizes below are dp values times density; at density 2.5, margin is 10 px,
                    // thinStroke 5, hairline 2.5, thickStroke 7.5, textSize 30, valueTextSize 35
                    // and topInset 60.
                    float density = context.getResources().getDisplayMetrics().density;
                    float margin = density * 4.0F;
                    elevationChart.padding = margin;
                    float thinStroke = density * 2.0F;
                    float textSize = density * 12.0F;
                    elevationChart.markerRadius = margin;
                    float hairline = density * 1.0F;
                    elevationChart.pointRadius = margin;
                    float thickStroke = density * 3.0F;
                    elevationChart.topInset = density * 24.0F;
                    // FILL and STROKE are reused for every paint below; only the value background
                    // uses FILL_AND_STROKE.
                    Paint.Style fill = Paint.Style.FILL;
                    fillPaint.setStyle(fill);
                    Resources resources = context.getResources();
                    float valueTextSize = density * 14.0F;
                    fillPaint.setColor(resources.getColor(2131100512));
                    fillPaint.setAntiAlias(true);
                    Paint.Style stroke = Paint.Style.STROKE;
                    linePaint.setStyle(stroke);
                    linePaint.setColor(context.getResources().getColor(2131100512));
                    linePaint.setStrokeWidth(margin);
                    linePaint.setAntiAlias(true);
                    thinLinePaint.setStyle(stroke);
                    thinLinePaint.setColor(context.getResources().getColor(2131100512));
                    thinLinePaint.setStrokeWidth(thinStroke);
                    thinLinePaint.setAntiAlias(true);
                    secondaryLinePaint.setStyle(stroke);
                    secondaryLinePaint.setColor(context.getResources().getColor(2131100503));
                    secondaryLinePaint.setStrokeWidth(thinStroke);
                    secondaryLinePaint.setAntiAlias(true);
                    tertiaryLinePaint.setStyle(stroke);
                    tertiaryLinePaint.setColor(context.getResources().getColor(2131100492));
                    tertiaryLinePaint.setStrokeWidth(thinStroke);
                    tertiaryLinePaint.setAntiAlias(true);
                    gridPaint.setStyle(stroke);
                    gridPaint.setColor(context.getResources().getColor(2131100513));
                    gridPaint.setStrokeWidth(hairline);
                    gridPaint.setAntiAlias(true);
                    textPaint.setStyle(fill);
                    textPaint.setColor(context.getResources().getColor(2131100512));
                    textPaint.setTextSize(textSize);
                    textPaint.setAntiAlias(true);
                    markerLinePaint.setStyle(stroke);
                    markerLinePaint.setColor(context.getResources().getColor(2131100509));
                    markerLinePaint.setStrokeWidth(thinStroke);
                    markerLinePaint.setAntiAlias(true);
                    markerFillPaint.setStyle(fill);
                    markerFillPaint.setColor(context.getResources().getColor(2131100512));
                    markerFillPaint.setAntiAlias(true);
                    cursorLinePaint.setStyle(stroke);
                    cursorLinePaint.setColor(context.getResources().getColor(2131100509));
                    cursorLinePaint.setStrokeWidth(thinStroke);
                    cursorLinePaint.setAntiAlias(true);
                    roundLinePaint.setStyle(stroke);
                    roundLinePaint.setColor(context.getResources().getColor(2131100498));
                    roundLinePaint.setStrokeWidth(thickStroke);
                    roundLinePaint.setAntiAlias(true);
                    roundLinePaint.setStrokeCap(Paint.Cap.ROUND);
                    areaPaint.setStyle(fill);
                    areaPaint.setColor(context.getResources().getColor(2131100512));
                    areaPaint.setAntiAlias(true);
                    // Alpha 180 of 255 makes the elevation area about 71 percent opaque.
                    areaPaint.setAlpha(180);
                    valueTextPaint.setStyle(fill);
                    valueTextPaint.setColor(context.getResources().getColor(2131100610));
                    valueTextPaint.setTextSize(valueTextSize);
                    valueTextPaint.setAntiAlias(true);
                    // FILL_AND_STROKE with a hairline width widens the filled shape by half a
                    // hairline on each side.
                    valueBackgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    valueBackgroundPaint.setColor(context.getResources().getColor(2131100620));
                    valueBackgroundPaint.setStrokeWidth(hairline);
                    valueBackgroundPaint.setAntiAlias(true);
                    borderPaint.setStyle(stroke);
                    borderPaint.setStrokeWidth(hairline);
                    borderPaint.setColor(context.getResources().getColor(2131100512));
                    borderPaint.setAntiAlias(true);

                    ChartSeries dataSet = elevationChart;
                    // clearData before applyData replaces the series content with this route's
                    // profile instead of adding to it.
                    dataSet.clearData();
                    dataSet.applyData(routeData.elevationProfile);
                    dataPlot.attachBottomDataSet(dataSet);
                    dataPlot.setBottomAxisTimeBase(false);
                    dataPlot.setBottomAxisNetto(true);
                    // Bottom axis settings are applied before invalidate, so the redraw uses both
                    // them and the new series.
                    dataPlot.invalidate();
                } else {
                    dataPlot.setVisibility(View.GONE);
                }
            }
        } else {
            // A deleted route's line goes with it.
            if (googleMap != null) {
                googleMap.clear();
            }
            // No route: the card is hidden and both pick-file controls come back.
            cardView.setVisibility(View.GONE);
            pickFileLabel.setVisibility(View.VISIBLE);
            pickFileButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onClick(View v) {
        // Dispatches on view id; every listener registered in onCreateView is this fragment.
        int id = v.getId();
        if (id == R.id.pick_from_phone_button) {
            openFilePicker();
        } else if (id == R.id.pick_from_phone_label) {
            viewModel.saveRoute(null);
            openFilePicker();
        } else if (id == R.id.route_delete_button) {
            // Only the repository is changed here; any redraw depends on the routesLiveData
            // observer registered in onCreate.
            viewModel.saveRoute(null);
        } else if (id == R.id.camera_update_button) {
            updateCamera(true);
        } else if (id == R.id.fragment_close_button) {
            // getActivity returns null once the fragment is detached, so finish is skipped then.
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The MapView is created here rather than in onCreateView, so the same instance outlives
        // view recreation until onDestroy; it gets no saved state.
        super.onCreate(savedInstanceState);

        activity = getActivity();
        float scale = activity.getResources().getDisplayMetrics().density;

        // Example: density 3.0 gives lineWidth 9 px and cameraPadding 72 px.
        lineWidth = 3f * scale;
        cameraPadding = (int) (24f * scale);

        mapView = new MapView(getActivity());
        mapView.onCreate(null);

        preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        viewModel = AppLifecycleTracker.getInstance(activity.getApplicationContext()).database;
        // Observed with the fragment as LifecycleOwner, so updates stop once the fragment itself
        // is destroyed, not when its view is.
        viewModel.routesLiveData.observe(this, new RouteFragmentCallbacks(this));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_route, container, false);

        cardView = view.findViewById(R.id.card);

        mapContainer = view.findViewById(R.id.map_frame);
        // A view can have only one parent, so this works on recreation only because onDestroyView
        // removes the MapView from the old container.
        mapContainer.addView(mapView);
        // mapReady is reset before the async request; onMapReady is delivered later on the main
        // thread.
        mapReady = false;
        mapView.getMapAsync(this);

        titleView = view.findViewById(R.id.route_title);
        subtitleView = view.findViewById(R.id.route_subtitle);
        detailView = view.findViewById(R.id.route_detail);

        dataPlot = view.findViewById(R.id.route_data_map);
        // The bottom axis labels go through a Dispatcher that targets a UnitFormatter.
        Dispatcher labelFormatter = new Dispatcher(14);
        labelFormatter.target = new UnitFormatter(activity);
        dataPlot.setBottomAxisLabelFormatter(labelFormatter);

        Button button = view.findViewById(R.id.route_delete_button);
        button.setOnClickListener(this);

        ImageView imageView = view.findViewById(R.id.camera_update_button);
        imageView.setOnClickListener(this);

        pickFileLabel = view.findViewById(R.id.pick_from_phone_label);
        pickFileLabel.setOnClickListener(this);
        pickFileButton = view.findViewById(R.id.pick_from_phone_button);
        pickFileButton.setOnClickListener(this);

        progressBar = view.findViewById(R.id.progress);

        // The button variable is reused for the close button, which finishes the host activity.
        button = view.findViewById(R.id.fragment_close_button);
        button.setOnClickListener(this);

        return view;
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        // Stores the map; the style follows the dark-mode check, and loadRawResourceStyle's
        // NotFoundException is caught so the default style stays.
        this.googleMap = googleMap;
        mapReady = false;

        FragmentActivity context = getActivity();
        try {
            if (context != null) {
                if (AppUtils.isDarkMode(context)) {
                    googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style_dark));
                } else {
                    googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style_light));
                }
            }
        } catch (Resources.NotFoundException e) {
            // Oops, looks like the map style resource couldn't be found!
        }
        // Indoor maps and zoom controls are off and the plain road map is used.
        googleMap.setIndoorEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // The map-loaded event, raised once the map has finished rendering, is handled by
        // RouteFragmentCallbacks.
        googleMap.setOnMapLoadedCallback(new RouteFragmentCallbacks(this));
    }

    @Override
    public final void onDestroy() {
        // MapView needs every host lifecycle event forwarded; each forwarder below null-checks
        // mapView.
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Detaching the MapView here lets onCreateView add the same instance to the next layout.
        mapContainer.removeView(mapView);
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            // Gives the MapView its own entries in the fragment's saved-state bundle.
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onStop();
        }
    }
}
