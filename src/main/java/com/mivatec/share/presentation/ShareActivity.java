/*
 * Builds a square workout image from a photo or a tile map plus a stats strip, and hands it to
 * another app through the system share chooser. onCreate binds the views, builds the map renderer
 * and its 1080-pixel bitmap, gets ShareViewModel, observes its LiveData with ShareResultListener
 * instances and starts ShareStateLoader for the requested workout. refreshUi redraws the preview
 * from shareSettings and the view model's workout and bitmaps. The first time it runs with a
 * loaded workout, it also fits the tile map to the route. Most buttons do not change the views
 * directly: they edit the view model's selectedMedia and pass it to AsyncActionTask with code 7.
 * mapRenderer lives from onCreate to onDestroy and is attached as listener only between onStart
 * and onStop; its receiver, paints, tiles and bitmap are released on destroy.
 */
package com.mivatec.share.presentation;

import app.share2.ShareViewModel;
import app.share2.ShareResultListener;
import app.share2.ShareClickListener;
import app.share2.LayoutListener;

import settings.ShareSettings;

import app.chart.SportType;
import app.chart.UnitFormatter;

import com.google.android.material.snackbar.Snackbar;

import share.tiles.RouteLoadTask;
import share.tiles.ShareMapView;
import share.tiles.Viewport;
import share.tiles.TileDownloader;
import share.tiles.PixelPoint;
import share.tiles.ShareMapListener;

import app.workout.StatsOwner;
import app.workout.ThumbnailRenderer;
import app.workout.Workout;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.InitializerViewModelFactory;
import androidx.lifecycle.viewmodel.ViewModelInitializer;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.mivatec.R;

import androidx.activity.result.ActivityResultLauncher;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import app.tracking.NetworkReceiver;

import app.support.ShareRepository;

import storage.WorkSpecUtil;

import app.task.AsyncActionTask;
import app.share.ShareStateLoader;
import app.async.WeightFunctions;
import app.background.FeatureFlags;
import app.log.AppUtils;
import app.log.CrashReporter;
import core.AppContext2;
import core.AppContext;
import strings.ActionType;

/**
 * Implements View.OnClickListener, so the single onClick serves every button, the container and
 * the share actions. It receives ShareMapListener callbacks from mapRenderer only while it is
 * registered as that renderer's listener.
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener, ShareMapListener, StatsOwner {

    public static final int DEFAULT_STATE;
    /**
     * Created in onCreate with its settings field pointing back to this activity; onDestroy clears
     * that link, so the renderer keeps no reference to a destroyed activity.
     */
    public ThumbnailRenderer controller;
    public UnitFormatter formatter;
    /**
     * Built field by field in onCreate rather than inflated. It draws into its own 1080×1080
     * bitmap, which refreshUi fits to the route and which is shared in display modes other than 2.
     * It is null after onDestroy.
     */
    public ShareMapView mapRenderer;
    public ShareViewModel viewModel;
    public RelativeLayout mapContainer;
    public View mapControlsPanel;
    /**
     * Output target of the camera capture. It is kept across recreation by onSaveInstanceState and
     * the bundle read in onCreate, so the camera result handler can still find the file.
     */
    public Uri cameraImageUri;
    /**
     * Read by refreshUi, buildStatsRows, updateMapControls and onClick. refreshUi also switches
     * flags off when the workout lacks the matching metric.
     */
    public ShareSettings shareSettings;
    public ImageView backgroundImage, previewImage, photoView, mapView;
    public ImageButton btnMapView, btnPhotoView, btnDistance, btnTime, btnElevation, btnMapStyle, btnAddPhoto, btnLock;
    public TextView emptyMapText;
    public ProgressBar loadingBar;

    // Padding of the route inside the map bitmap (left, top, right, bottom) and the route's bounds
    public final int[] mapPadding = {50, 50, 50, 266};
    /**
     * Null until refreshUi first fits the map to a workout; once set, it keeps that fitting from
     * running again in this activity.
     */
    public Viewport mapBounds;

    public final ActivityResultLauncher pickImageLauncher, cameraLauncher, permissionLauncher;


    static {
        DEFAULT_STATE = 0;
    }

    /**
     * The launchers are created at construction because registerForActivityResult must be called
     * before the activity is STARTED. Listener ids 3, 4 and 5 select the image-pick, camera and
     * permission handlers.
     */
    public ShareActivity() {
        super();
        this.shareSettings = new ShareSettings();
        this.pickImageLauncher = this.registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), new ShareResultListener(this, 3));
        this.cameraLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ShareResultListener(this, 4));
        this.permissionLauncher = this.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ShareResultListener(this, 5));
    }

    /**
     * Width in physical pixels of the default display; refreshUi uses it as the width of the
     * overlay and stats preview bitmaps.
     */
    public static int getScreenWidth(final Context context) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

     /**
      * Composes the 1080×1080 shared image and opens the chooser. bitmap is the background,
      * bitmap2 an optional picture passed on to the overlay builder (callers pass null for it in
      * several paths), and statsRows holds the value and label pairs from buildStatsRows. On
      * success the activity is finished right after the chooser starts, so callers must not use it
      * afterwards.
      */
     public static void shareWorkoutImage( final Activity activity,  final String title,  final String date,  final String[][] statsRows, final Bitmap bitmap, final Bitmap bitmap2) {
        // A missing background, title or date shows the general error snackbar and returns before
        // any file is written.
        if (bitmap == null || title == null || date == null) {
            final Snackbar messageBar = Snackbar.make(activity.findViewById(R.id.message_layout), R.string.general_error, Snackbar.LENGTH_LONG);
            messageBar.getView().setBackgroundColor(ContextCompat.getColor(activity, R.color.dark_red_600));
            ((TextView) messageBar.getView().findViewById(R.id.snackbar_text)).setTextColor(ContextCompat.getColor(activity, R.color.message_text));
            messageBar.show();
            return;
        }
        // An empty stats array gets its own message instead of an image without stats. This
        // happens when every row is switched off, or when buildStatsRows ran without a workout.
        if (statsRows == null || statsRows.length < 1) {
            final Snackbar messageBar = Snackbar.make(activity.findViewById(R.id.message_layout), R.string.zero_data_set, Snackbar.LENGTH_LONG);
            messageBar.getView().setBackgroundColor(ContextCompat.getColor(activity, R.color.dark_red_600));
            ((TextView) messageBar.getView().findViewById(R.id.snackbar_text)).setTextColor(ContextCompat.getColor(activity, R.color.message_text));
            messageBar.show();
            return;
        }
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The output size is fixed whatever the input is. The background's full source rectangle
        // is scaled into the whole square, so a 2160×1620 photo is scaled by 0.5 horizontally and
        // about 0.67 vertically.
        final Bitmap shareBitmap = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(shareBitmap);
        final Rect rect = new Rect();
        rect.top = 0;
        rect.left = 0;
        rect.right = bitmap.getWidth();
        rect.bottom = bitmap.getHeight();
        final RectF rectF = new RectF();
        rectF.left = 0.0f;
        rectF.right = (float)1080;
        rectF.top = 0.0f;
        rectF.bottom = (float)1080;
        canvas.drawBitmap(bitmap, rect, rectF, paint);
        // The overlay is built at the same 1080 width and drawn from the top-left corner over the
        // background.
        final Bitmap overlay = WeightFunctions.createOverlayBitmap(activity, 1080, bitmap2);
        canvas.drawBitmap(overlay, 0.0f, 0.0f, paint);
        // Each intermediate bitmap is recycled as soon as it is drawn; only shareBitmap is kept.
        overlay.recycle();
        final Bitmap statsBitmap = WeightFunctions.createStatsBitmap(activity, 1080, statsRows, title, date);
        // Bottom-aligned: a stats bitmap 300 pixels high is drawn with its top edge at y = 1080 −
        // 300 = 780.
        canvas.drawBitmap(statsBitmap, 0.0f, (float)(1080 - statsBitmap.getHeight()), paint);
        statsBitmap.recycle();
        final File filesDir = activity.getApplicationContext().getFilesDir();
        // mkdir returns false when the directory already exists, and that result is ignored. The
        // file name is fixed, so each share overwrites the previous image.
        final File sharedDir = new File(filesDir, "shared_files");
        sharedDir.mkdir();
        final File shareFile = new File(sharedDir.getPath(), "workout_share.jpg");
        try {
            final FileOutputStream fileOutputStream = new FileOutputStream(shareFile);
            // JPEG at quality 100. A write failure is only logged, and the chooser is still opened
            // for the same file.
            shareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        }
        catch (Exception ex) {
            Log.e("ShareActivity", "Close FileOutputStream", ex);
        }
        // The file is exposed through the app's FileProvider authority as a content URI instead of
        // a file path.
        final Uri shareUri = FileProvider.getUriForFile(activity, "com.mivatec.ae.fileprovider", shareFile);
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("image/jpeg");
        intent.putExtra("android.intent.extra.STREAM", shareUri);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_via)));
        activity.finish();
    }

    /**
     * Collects [value, label] pairs in a fixed order: duration, distance, energy, then pace or
     * speed. Each row appears only while its flag in shareSettings is on. Without a pendingResult
     * the array is empty, which shareWorkoutImage rejects with the zero-data message.
     */
    public final String[][] buildStatsRows() {
        final ArrayList<String[]> list = new ArrayList<String[]>();
        if (this.viewModel.pendingResult != null) {
            if (this.shareSettings.isDurationOn) {
                // Duration is formatted statically and labelled with a short string resource; the
                // other rows take their unit text from the formatter.
                list.add(new String[] { UnitFormatter.formatDuration(this.viewModel.pendingResult.segmentsDuration), this.getString(R.string.duration_short) });
            }
            if (this.shareSettings.isDistanceOn) {
                list.add(new String[] { this.formatter.formatDistance(this.viewModel.pendingResult.distanceSegments, 2, false), this.formatter.getDistanceUnit() });
            }
            if (this.shareSettings.isEnergyOn) {
                list.add(new String[] { this.formatter.formatEnergy(this.viewModel.pendingResult.energy, false), this.formatter.getEnergyUnit() });
            }
            // Speed-pace ordinal 0 adds a pace row, 1 adds a speed row, and any other choice adds
            // none.
            switch (ActionType.ordinal(this.shareSettings.speedPace)) {
                case 0: {
                    // Pace and speed are both formatted from evrSpeed. refreshUi sets speedPace to
                    // 3 when evrSpeed is zero or less.
                    list.add(new String[] { this.formatter.formatPace(this.viewModel.pendingResult.evrSpeed, false), this.formatter.getPaceUnit() });
                    break;
                }
                case 1: {
                    list.add(new String[] { this.formatter.formatSpeed(this.viewModel.pendingResult.evrSpeed, false), this.formatter.getSpeedUnit() });
                    break;
                }
                default: {
                    break;
                }
            }
        }
        return list.toArray(new String[list.size()][]);
    }

    /**
     * Sets the map controls to match the display mode. refreshUi calls this last, so the panel
     * visibility chosen here overrides the one set earlier in refreshUi. It does nothing until
     * both shareSettings and the panel exist.
     */
    public final void updateMapControls() {
        if (this.shareSettings != null && this.mapControlsPanel != null) {
            // Mode 2: the panel is shown, the add-photo button appears only once a thumbnail
            // exists, and the lock button is hidden with the open-lock icon.
            if (this.shareSettings.displayMode == 2) {
                this.mapControlsPanel.setVisibility(View.VISIBLE);
                if (this.viewModel.thumbnailBitmap != null) {
                    this.btnAddPhoto.setVisibility(View.VISIBLE);
                } else {
                    this.btnAddPhoto.setVisibility(View.GONE);
                }
                this.btnLock.setVisibility(View.GONE);
                this.btnLock.setImageResource(R.drawable.ic_lock_open_white_24dp);
            } else {
                // Other modes: the panel keeps its space but stays invisible until the renderer's
                // first load-state flag is true. The lock button, which in mode 1 reloads the
                // tiles, is shown.
                if (this.mapRenderer.getLoadState()[0]) {
                    this.mapControlsPanel.setVisibility(View.VISIBLE);
                } else {
                    this.mapControlsPanel.setVisibility(View.INVISIBLE);
                }
                this.btnAddPhoto.setVisibility(View.GONE);
                this.btnLock.setVisibility(View.VISIBLE);
                this.btnLock.setImageResource(R.drawable.ic_lock_white_24dp);
            }
        }
    }

    /**
     * Rebuilds the screen from shareSettings and the view model: toggle states, metric
     * availability, background overlay, stats preview, and then either the photo-side layout with
     * map fitting (mode 1) or the map-side layout (other modes). It may run many times; the map
     * fitting runs once, guarded by mapBounds and the view model's mediaChanged.
     */
    public final void refreshUi() {
        // Pressed toggles are tinted teal and released ones white; the same pattern repeats for
        // time and energy.
        if (this.shareSettings.isDistanceOn) {
            this.btnDistance.setPressed(true);
            this.btnDistance.setColorFilter(ContextCompat.getColor(this, R.color.teal_200));
        } else {
            this.btnDistance.setPressed(false);
            this.btnDistance.setColorFilter(ContextCompat.getColor(this, R.color.white));
        }
        if (this.shareSettings.isDurationOn) {
            this.btnTime.setPressed(true);
            this.btnTime.setColorFilter(ContextCompat.getColor(this, R.color.teal_200));
        } else {
            this.btnTime.setPressed(false);
            this.btnTime.setColorFilter(ContextCompat.getColor(this, R.color.white));
        }
        if (this.shareSettings.isEnergyOn) {
            this.btnElevation.setPressed(true);
            this.btnElevation.setColorFilter(ContextCompat.getColor(this, R.color.teal_200));
        } else {
            this.btnElevation.setPressed(false);
            this.btnElevation.setColorFilter(ContextCompat.getColor(this, R.color.white));
        }
        // Ordinal 2 shows the style button released with the casino icon. 1 and 0 show it pressed,
        // with the satellite and casino icons. Any other ordinal leaves the button unchanged.
        switch (ActionType.ordinal(this.shareSettings.speedPace)) {
            case 2: {
                this.btnMapStyle.setPressed(false);
                this.btnMapStyle.setImageResource(R.drawable.ic_casino_white_24dp);
                this.btnMapStyle.setColorFilter(ContextCompat.getColor(this, R.color.white));
                break;
            }
            case 1: {
                this.btnMapStyle.setPressed(true);
                this.btnMapStyle.setImageResource(R.drawable.ic_satellite_white_24dp);
                this.btnMapStyle.setColorFilter(ContextCompat.getColor(this, R.color.teal_200));
                break;
            }
            case 0: {
                this.btnMapStyle.setPressed(true);
                this.btnMapStyle.setImageResource(R.drawable.ic_casino_white_24dp);
                this.btnMapStyle.setColorFilter(ContextCompat.getColor(this, R.color.teal_200));
                break;
            }
        }
        String title;
        String date;
        if (this.viewModel.pendingResult != null) {
            // Workout types 1 and 4 hide both view toggles, so the screen stays in whichever mode
            // shareSettings holds.
            if (this.viewModel.pendingResult.type != 1 && this.viewModel.pendingResult.type != 4) {
                this.btnPhotoView.setVisibility(View.VISIBLE);
                this.btnMapView.setVisibility(View.VISIBLE);
            } else {
                this.btnPhotoView.setVisibility(View.GONE);
                this.btnMapView.setVisibility(View.GONE);
            }
            // A metric of zero or less hides its toggle and forces its flag off. This runs before
            // buildStatsRows below, so such a row reaches neither the preview nor the shared
            // image.
            if (this.viewModel.pendingResult.energy <= 0) {
                this.btnElevation.setVisibility(View.GONE);
                this.shareSettings.isEnergyOn = false;
            }
            if (this.viewModel.pendingResult.segmentsDuration <= 0L) {
                this.btnTime.setVisibility(View.GONE);
                this.shareSettings.isDurationOn = false;
            }
            if (this.viewModel.pendingResult.totalDistance <= 0.0) {
                this.btnDistance.setVisibility(View.GONE);
                this.shareSettings.isDistanceOn = false;
            }
            // Without an average speed, speedPace becomes 3, which adds no row in buildStatsRows,
            // and the style button is hidden.
            if (this.viewModel.pendingResult.evrSpeed <= 0.0) {
                this.shareSettings.speedPace = 3;
                this.btnMapStyle.setVisibility(View.GONE);
            }
            // The title is the sport's string resource, a comma and the workout title. The date is
            // format 3 of the start time. Both stay empty without a workout.
            title = this.getString(SportType.fromId(this.viewModel.pendingResult.sport).sportCount) + ", " + this.viewModel.pendingResult.title;
            final UnitFormatter formatter = this.formatter;
            final long startTime = this.viewModel.pendingResult.startTime;
            // getClass() throws NullPointerException if formatter is null; formatDate itself is
            // static and does not use the instance.
            formatter.getClass();
            date = UnitFormatter.formatDate(3, startTime);
        } else {
            title = "";
            date = "";
        }
        // Mode 1 builds the overlay without a picture; other modes pass scaledBitmap, which may
        // still be null here.
        if (this.shareSettings.displayMode == 1) {
            this.backgroundImage.setImageBitmap(WeightFunctions.createOverlayBitmap(this, getScreenWidth(this), null));
        } else {
            this.backgroundImage.setImageBitmap(WeightFunctions.createOverlayBitmap(this, getScreenWidth(this), this.viewModel.scaledBitmap));
        }
        // The preview uses the same rows and texts that a later share passes to shareWorkoutImage,
        // but at screen width instead of 1080.
        this.previewImage.setImageBitmap(WeightFunctions.createStatsBitmap(this, getScreenWidth(this), this.buildStatsRows(), title, date));
        if (this.shareSettings.displayMode == 1) {
            this.loadingBar.setVisibility(View.GONE);
            // Fitting runs only for sourceKind 2, with a loaded workout, before mapBounds exists
            // and while mediaChanged is false. It ends by setting mediaChanged, so it does not run
            // again while the view model lives.
            if (this.shareSettings.sourceKind == 2) {
                final ShareViewModel viewModel = this.viewModel;
                final Workout pendingResult = viewModel.pendingResult;
                if (pendingResult != null && this.mapBounds == null) {
                    if (!viewModel.mediaChanged) {
                        final double maxLat = pendingResult.maxLat;
                        final double minLon = pendingResult.minLon;
                        final double minLat = pendingResult.minLat;
                        final double maxLon = pendingResult.maxLon;
                        final Viewport mapBounds = new Viewport();
                        // Each pair is ordered so that north ≥ south and east ≥ west, whichever
                        // way the workout stores its extremes.
                        if (maxLat > minLat) {
                            mapBounds.north = maxLat;
                            mapBounds.south = minLat;
                        }
                        else {
                            mapBounds.south = maxLat;
                            mapBounds.north = minLat;
                        }
                        if (maxLon > minLon) {
                            mapBounds.east = maxLon;
                            mapBounds.west = minLon;
                        }
                        else {
                            mapBounds.west = maxLon;
                            mapBounds.east = minLon;
                        }
                        this.mapBounds = mapBounds;
                        final ShareMapView mapRenderer = this.mapRenderer;
                        final long rowId = pendingResult.rowId;
                        mapRenderer.bottomOffset = 216.0f;
                        // The tile cache is prepared before any tile is requested further down.
                        WorkSpecUtil.initTileCache(mapRenderer.context);
                        // Largest zoom level (at most 18) at which the route fits into the padded bitmap
                        final int availableWidth = mapRenderer.viewWidth - this.mapPadding[0] - this.mapPadding[2];
                        final int availableHeight = mapRenderer.viewHeight - this.mapPadding[1] - this.mapPadding[3];
                        final double latSpan = (FeatureFlags.latitudeToMercator(mapBounds.north) - FeatureFlags.latitudeToMercator(mapBounds.south)) / 3.141592653589793;
                        double lonSpan;
                        if ((lonSpan = mapBounds.east - mapBounds.west) < 0.0) {
                            lonSpan += 360.0;
                        }
                        // Each axis gives floor(log2(available pixels / 256 / the span's fraction
                        // of the world)), and the smaller zoom wins. A 0.1° longitude span gives
                        // floor(log2(980 / 256 × 3600)) = floor(log2(13781)) = 13. A zero span on
                        // both axes makes both quotients infinite and both casts
                        // Integer.MAX_VALUE, so the cap below yields 18.
                        final int zoom = Math.min((int)Math.floor(Math.log(availableHeight / 256.0 / latSpan) / Math.log(2.0)), (int)Math.floor(Math.log(availableWidth / 256.0 / (lonSpan / 360.0)) / Math.log(2.0)));
                        mapRenderer.zoom = Math.min(zoom, 18);
                        // World-pixel positions of the route's north-west and south-east corners
                        // at the chosen zoom.
                        final PixelPoint topLeft = mapRenderer.projectToPixel(mapBounds.north, mapBounds.west, mapRenderer.zoom);
                        final PixelPoint bottomRight = mapRenderer.projectToPixel(mapBounds.south, mapBounds.east, mapRenderer.zoom);
                        final double rightX = bottomRight.pixelX;
                        final double leftX = topLeft.pixelX;
                        final double bottomY = bottomRight.pixelY;
                        final double topY = topLeft.pixelY;
                        // Center the route horizontally and in the area above the bottom padding
                        final double marginX = (mapRenderer.viewWidth - (rightX - leftX)) / 2.0;
                        final double marginY = (mapRenderer.viewHeight - (bottomY - topY) - this.mapPadding[3]) / 2.0;
                        // center becomes the world-pixel position of the bitmap's top-left corner,
                        // so the route's north-west pixel lands at (marginX, marginY) inside the
                        // bitmap.
                        final double offsetX = leftX - marginX;
                        final double offsetY = topY - marginY;
                        mapRenderer.center = new PixelPoint(offsetX, offsetY);
                        // Geographic coordinates of the bitmap's corners
                        final double scale = 1 << mapRenderer.zoom;
                        final PixelPoint origin = mapRenderer.origin;
                        // Inverse projection: the pixel is divided by 2^zoom back to the zoom-0
                        // world, shifted by origin and divided by the scale factor. For latitude,
                        // 2·atan(e^y) − π/2 gives radians, and dividing by π/180 gives degrees.
                        final double westLon = ((offsetX + 0.0) / scale - origin.pixelX) / mapRenderer.worldScale;
                        final double northLat = (Math.atan(Math.exp(((offsetY + 0.0) / scale - origin.pixelY) / (-mapRenderer.mercatorScale))) * 2.0 - 1.5707963267948966) / 0.017453292519943295;
                        final double width = mapRenderer.viewWidth;
                        final double height = mapRenderer.viewHeight;
                        final PixelPoint offset = mapRenderer.center;
                        // The south-east corner is the top-left offset plus the bitmap's width and
                        // height.
                        final double rightPx = width + offset.pixelX;
                        final double bottomPx = height + offset.pixelY;
                        final double scale2 = 1 << mapRenderer.zoom;
                        final PixelPoint origin2 = mapRenderer.origin;
                        final double eastLon = ((rightPx / scale2 - origin2.pixelX) / mapRenderer.worldScale);
                        final double southLat = (Math.atan(Math.exp((bottomPx / scale2 - origin2.pixelY) / -mapRenderer.mercatorScale)) * 2.0 - 1.5707963267948966) / 0.017453292519943295;
                        // Range of map tiles covering the bitmap
                        final double pow = Math.pow(2.0, mapRenderer.zoom);
                        // Web Mercator tile indices, truncated: x = (lon + 180) / 360 · 2^zoom and
                        // y = (1 − ln(tan φ + sec φ) / π) / 2 · 2^zoom. At zoom 13, longitude 0
                        // gives tile x 4096. The southern edge has the larger y, so tileBottom ≥
                        // tileTop.
                        mapRenderer.tileLeft = (int)((westLon + 180.0) / 360.0 * pow);
                        mapRenderer.tileRight = (int)((eastLon + 180.0) / 360.0 * pow);
                        mapRenderer.tileBottom = (int)((1.0 - Math.log(1.0 / Math.cos(Math.toRadians(southLat)) + Math.tan(Math.toRadians(southLat))) / 3.141592653589793) * pow / 2.0);
                        mapRenderer.tileTop = (int)((1.0 - Math.log(1.0 / Math.cos(Math.toRadians(northLat)) + Math.tan(Math.toRadians(northLat))) / 3.141592653589793) * pow / 2.0);
                        // The renderer is hooked to its network receiver and marked initialized
                        // before loadTiles is called with the range just computed.
                        mapRenderer.networkReceiver.listener = mapRenderer;
                        mapRenderer.initialized = true;
                        mapRenderer.loadTiles(mapRenderer.tileLeft, mapRenderer.tileRight, mapRenderer.tileBottom, mapRenderer.tileTop);
                        mapRenderer.redraw();
                        mapRenderer.notifyChanged();
                        // Route points are loaded only for a rowId of 0 or more; otherwise only
                        // the tiles are drawn.
                        if (rowId >= 0L) {
                            final AsyncTask routeTask = mapRenderer.routeTask;
                            // An earlier route task that is still pending or running is cancelled,
                            // so only the newest task is left working for this renderer.
                            if (routeTask != null && (routeTask.getStatus() == AsyncTask.Status.RUNNING || mapRenderer.routeTask.getStatus() == AsyncTask.Status.PENDING)) {
                                mapRenderer.routeTask.cancel(true);
                            }
                            // The task holds the renderer through a weak reference, so the
                            // renderer can be collected while the task runs. It also gets copies
                            // of the zoom, origin, scales and center as they are at this moment.
                            final RouteLoadTask task = new RouteLoadTask();
                            task.viewRef = new WeakReference<>(mapRenderer);
                            task.zoom = mapRenderer.zoom;
                            task.originX = mapRenderer.origin.pixelX;
                            task.originY = mapRenderer.origin.pixelY;
                            task.scaleX = mapRenderer.worldScale;
                            task.scaleY = mapRenderer.mercatorScale;
                            task.offsetX = mapRenderer.center.pixelX;
                            task.offsetY = mapRenderer.center.pixelY;
                            mapRenderer.routeTask = task;
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Long[] { rowId });
                        }
                        this.viewModel.mediaChanged = true;
                    }
                }
            }
            else {
                this.emptyMapText.setVisibility(View.INVISIBLE);
            }
            // Mode 1 layout: the photo view is shown, the map view and map container are hidden,
            // and the photo toggle is highlighted.
            this.btnPhotoView.setPressed(true);
            this.btnPhotoView.setColorFilter(ContextCompat.getColor(this, R.color.teal_200));
            this.photoView.setVisibility(View.VISIBLE);
            this.mapView.setVisibility(View.GONE);
            this.mapControlsPanel.setVisibility(View.GONE);
            this.btnMapView.setColorFilter(ContextCompat.getColor(this, R.color.white));
            this.btnMapView.setPressed(false);
            this.btnMapView.setSelected(false);
            // The empty-map text is hidden when the renderer's first load-state flag is true or
            // when the view model is ready, a value set from the connection check in onResume.
            // Otherwise it shows the not-available message.
            if (this.mapRenderer.getLoadState()[0]) {
                this.emptyMapText.setVisibility(View.GONE);
            }
            else if (this.viewModel.ready) {
                this.emptyMapText.setVisibility(View.GONE);
            }
            else {
                this.emptyMapText.setText(R.string.workout_map_NA);
                this.emptyMapText.setVisibility(View.VISIBLE);
            }
            this.mapContainer.setVisibility(View.GONE);
        }
        else {
            // Other modes show the map side. A present bitmapData value hides the container and
            // the spinner; while loading, the spinner shows over an invisible container; otherwise
            // the container is visible.
            this.btnPhotoView.setPressed(false);
            this.btnMapView.setPressed(true);
            this.btnMapView.setSelected(true);
            this.btnPhotoView.setColorFilter(ContextCompat.getColor(this, R.color.white));
            this.btnMapView.setColorFilter(ContextCompat.getColor(this, R.color.teal_200));
            this.photoView.setVisibility(View.GONE);
            this.mapView.setVisibility(View.VISIBLE);
            this.mapControlsPanel.setVisibility(View.VISIBLE);
            this.emptyMapText.setVisibility(View.GONE);
            this.mapContainer.setVisibility(View.VISIBLE);
            if (this.viewModel.bitmapData.getValue() != null) {
                this.mapContainer.setVisibility(View.GONE);
                this.loadingBar.setVisibility(View.GONE);
            }
            else if (this.viewModel.loading) {
                this.loadingBar.setVisibility(View.VISIBLE);
                this.mapContainer.setVisibility(View.INVISIBLE);
            }
            else {
                this.loadingBar.setVisibility(View.GONE);
                this.mapContainer.setVisibility(View.VISIBLE);
            }
        }
        this.updateMapControls();
    }

    /**
     * Opens the camera after preparing an output URI and storing it in cameraImageUri, where the
     * launcher-4 result handler can read it. The name base follows JPEG_yyyyMMdd_HHmmss_ in local
     * time.
     */
    public final void capturePhoto() {
        try {
            final StringBuilder sb = new StringBuilder("JPEG_");
            sb.append(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()));
            sb.append("_");
            final String imageName = sb.toString();
            // From Android 10 (API 29) a row is inserted into MediaStore under Pictures, and the
            // camera writes to that row's URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final ContentValues contentValues = new ContentValues();
                contentValues.put("_display_name", imageName);
                contentValues.put("mime_type", "image/jpeg");
                contentValues.put("relative_path", Environment.DIRECTORY_PICTURES);
                this.cameraImageUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                intent.putExtra("output", this.cameraImageUri);
                this.cameraLauncher.launch(intent);
                return;
            }
            // Older releases create an empty file in the public Pictures directory. createTempFile
            // appends generated digits and .jpg to the name, and the file is handed over as a
            // FileProvider content URI.
            this.cameraImageUri = FileProvider.getUriForFile(this, "com.mivatec.ae.fileprovider", File.createTempFile(imageName, ".jpg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)));
            final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra("output", this.cameraImageUri);
            this.cameraLauncher.launch(intent);
        }
        catch (Exception ex) {
            Log.e("ShareActivity", "Error CapturePhoto: ", ex);
        }
    }

    @Override
    public final void onClick(final View view) {
        final int id = view.getId();
        if (id == R.id.cancel_share_action) {
            this.finish();
        } else if (id == R.id.btn_ok_choose_share_target) {
            // Sharing does nothing until a workout has been loaded.
            final Workout pendingResult = this.viewModel.pendingResult;
            if (pendingResult != null) {
                final String title = this.getString(SportType.fromId(pendingResult.sport).sportCount) + ", " + this.viewModel.pendingResult.title;
                final ShareSettings shareSettings = this.shareSettings;
                // Mode 2 shares the thumbnail: sourceKind 2 passes scaledBitmap to the overlay,
                // sourceKind 3 passes none, and other kinds do nothing. Without a thumbnail an
                // error snackbar shows instead. Other modes share the renderer's map bitmap.
                if (shareSettings.displayMode == 2) {
                    final ShareViewModel viewModel = this.viewModel;
                    if (viewModel.thumbnailBitmap != null) {
                        final int shareTarget = shareSettings.sourceKind;
                        if (shareTarget == 2) {
                            final UnitFormatter formatter = this.formatter;
                            final long startTime = viewModel.pendingResult.startTime;
                            formatter.getClass();
                            final String date = UnitFormatter.formatDate(3, startTime);
                            final String[][] buildStatsRows = this.buildStatsRows();
                            shareWorkoutImage(this, title, date, buildStatsRows, viewModel.thumbnailBitmap, viewModel.scaledBitmap);
                        } else if (shareTarget == 3) {
                            final UnitFormatter formatter = this.formatter;
                            final long startTime = viewModel.pendingResult.startTime;
                            formatter.getClass();
                            shareWorkoutImage(this, title, UnitFormatter.formatDate(3, startTime), this.buildStatsRows(), this.viewModel.thumbnailBitmap, null);
                        }
                    } else {
                        final Snackbar messageBar = Snackbar.make(this.findViewById(R.id.message_layout), R.string.general_error, Snackbar.LENGTH_LONG);
                        messageBar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.error_background));
                        ((TextView) messageBar.getView().findViewById(R.id.snackbar_text)).setTextColor(ContextCompat.getColor(this, R.color.error_text));
                        messageBar.show();
                    }
                } else {
                    final UnitFormatter formatter = this.formatter;
                    final long startTime = this.viewModel.pendingResult.startTime;
                    formatter.getClass();
                    shareWorkoutImage(this, title, UnitFormatter.formatDate(3, startTime), this.buildStatsRows(), this.mapRenderer.bitmap, null);
                }
            }
        } else if (id == R.id.btn_toogle_map_view) {
            final ShareViewModel viewModel = this.viewModel;
            final ShareSettings selectedMedia = viewModel.selectedMedia;
            if (selectedMedia != null) {
                selectedMedia.displayMode = 2;
                new AsyncActionTask(AppContext2.getInstance(), AppContext.getInstance(), viewModel.resolver, viewModel.selectedMedia, 7).start();
            }
        } else if (id == R.id.btn_toogle_photo_view) {
            final ShareViewModel viewModel = this.viewModel;
            final ShareSettings selectedMedia = viewModel.selectedMedia;
            if (selectedMedia != null) {
                selectedMedia.displayMode = 1;
                new AsyncActionTask(AppContext2.getInstance(), AppContext.getInstance(), viewModel.resolver, viewModel.selectedMedia, 7).start();
            }
        } else if (id == R.id.btn_toggle_distance) {
            final ShareViewModel viewModel = this.viewModel;
            final ShareSettings selectedMedia = viewModel.selectedMedia;
            if (selectedMedia != null) {
                // XOR with true flips the flag; the time and energy toggles below work the same
                // way.
                selectedMedia.isDistanceOn ^= true;
                new AsyncActionTask(AppContext2.getInstance(), AppContext.getInstance(), viewModel.resolver, viewModel.selectedMedia, 7).start();
            }
        } else if (id == R.id.btn_toggle_time) {
            final ShareViewModel viewModel = this.viewModel;
            final ShareSettings selectedMedia = viewModel.selectedMedia;
            if (selectedMedia != null) {
                selectedMedia.isDurationOn ^= true;
                new AsyncActionTask(AppContext2.getInstance(), AppContext.getInstance(), viewModel.resolver, viewModel.selectedMedia, 7).start();
            }
        } else if (id == R.id.btn_toggle_elevation) {
            final ShareViewModel viewModel = this.viewModel;
            final ShareSettings selectedMedia = viewModel.selectedMedia;
            if (selectedMedia != null) {
                selectedMedia.isEnergyOn ^= true;
                new AsyncActionTask(AppContext2.getInstance(), AppContext.getInstance(), viewModel.resolver, viewModel.selectedMedia, 7).start();
            }
        } else if (id == R.id.btn_toogle_map_style) {
            final ShareViewModel viewModel = this.viewModel;
            final ShareSettings selectedMedia = viewModel.selectedMedia;
            if (selectedMedia != null) {
                final int mapStyle = selectedMedia.speedPace;
                // The speed-pace choice cycles 3 → 1 → 2 → 3; any other value is saved unchanged.
                if (mapStyle == 3) {
                    selectedMedia.speedPace = 1;
                } else if (mapStyle == 1) {
                    selectedMedia.speedPace = 2;
                } else if (mapStyle == 2) {
                    selectedMedia.speedPace = 3;
                }
                new AsyncActionTask(AppContext2.getInstance(), AppContext.getInstance(), viewModel.resolver, viewModel.selectedMedia, 7).start();
            }
        } else if (id == R.id.btn_add_share_media_photo) {
            // Adding a photo passes no settings and code 6 to AsyncActionTask.
            new AsyncActionTask(AppContext2.getInstance(), AppContext.getInstance(), this.viewModel.resolver, null, 6).start();
        } else if (id == R.id.btn_lock_share_media_controls) {
            // Acts only in mode 1; in mode 2 updateMapControls hides this button.
            if (this.shareSettings.displayMode == 1) {
                final ShareMapView mapRenderer = this.mapRenderer;
                if (mapRenderer != null) {
                    // Delete the cached tiles and load them again
                    final int size = mapRenderer.tiles.size();
                    final String[] array = new String[size];
                    mapRenderer.tiles.keySet().toArray(array);
                    for (int i = 0; i < size; ++i) {
                        final int[] tileKey = mapRenderer.getTile(array[i]);
                        if (tileKey != null) {
                            final File tileFile = WorkSpecUtil.getTileFile(mapRenderer.context, tileKey[0], tileKey[1], tileKey[2]);
                            if (tileFile != null && tileFile.exists()) {
                                tileFile.delete();
                            }
                        }
                    }
                    // The tile range from the last fitting is requested again, now without the
                    // deleted cache files.
                    mapRenderer.loadTiles(mapRenderer.tileLeft, mapRenderer.tileRight, mapRenderer.tileBottom, mapRenderer.tileTop);
                    mapRenderer.redraw();
                    mapRenderer.notifyChanged();
                }
            }
        } else if (id == R.id.share_layout) {
            // Tapping the map container opens a bottom sheet. Its two buttons are handled by
            // ShareClickListener 0 and 1, and each listener is given the dialog.
            final View sheetView = this.getLayoutInflater().inflate(R.layout.sheet_share_target, null);
            final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
            bottomSheetDialog.setContentView(sheetView);
            final Button photoButton = (Button)sheetView.findViewById(R.id.btn_cancel_choose_share_target);
            final Button galleryButton = (Button)sheetView.findViewById(R.id.btn_select_share_target);
            photoButton.setOnClickListener(new ShareClickListener(0, this, bottomSheetDialog));
            galleryButton.setOnClickListener(new ShareClickListener(1, this, bottomSheetDialog));
            bottomSheetDialog.show();
        }
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_share);
        final Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        final ContentResolver contentResolver = this.getContentResolver();
        new ShareRepository(this, contentResolver);
        this.formatter = new UnitFormatter(this.getApplicationContext());
        (this.controller = new ThumbnailRenderer(this)).settings = this;
        this.btnMapView = (ImageButton)this.findViewById(R.id.btn_toogle_map_view);
        this.btnPhotoView = (ImageButton)this.findViewById(R.id.btn_toogle_photo_view);
        this.btnDistance = (ImageButton)this.findViewById(R.id.btn_toggle_distance);
        this.btnTime = (ImageButton)this.findViewById(R.id.btn_toggle_time);
        this.btnElevation = (ImageButton)this.findViewById(R.id.btn_toggle_elevation);
        this.btnMapStyle = (ImageButton)this.findViewById(R.id.btn_toogle_map_style);
        this.btnMapView.setOnClickListener(this);
        this.btnPhotoView.setOnClickListener(this);
        this.btnDistance.setOnClickListener(this);
        this.btnTime.setOnClickListener(this);
        this.btnElevation.setOnClickListener(this);
        this.btnMapStyle.setOnClickListener(this);
        this.mapControlsPanel = this.findViewById(R.id.map_controls);
        this.btnAddPhoto = (ImageButton)this.findViewById(R.id.btn_add_share_media_photo);
        this.btnLock = (ImageButton)this.findViewById(R.id.btn_lock_share_media_controls);
        this.btnAddPhoto.setOnClickListener(this);
        this.btnLock.setOnClickListener(this);
        this.backgroundImage = (ImageView)this.findViewById(R.id.share_workout_background);
        this.previewImage = (ImageView)this.findViewById(R.id.share_workout_preview);
        this.photoView = (ImageView)this.findViewById(R.id.share_photo_view);
        this.mapView = (ImageView)this.findViewById(R.id.share_map_view);
        this.loadingBar = (ProgressBar)this.findViewById(R.id.progressBar);
        this.emptyMapText = (TextView)this.findViewById(R.id.empty_map_text);
        this.emptyMapText.setVisibility(View.GONE);
        ((TextView)this.findViewById(R.id.btn_ok_choose_share_target)).setOnClickListener(this);
        ((TextView)this.findViewById(R.id.cancel_share_action)).setOnClickListener(this);
        this.mapContainer = (RelativeLayout)this.findViewById(R.id.share_layout);
        this.mapContainer.setOnClickListener(this);
        final Intent intent = this.getIntent();
        // Stays −1 when the intent carries no workoutid extra, and is passed to ShareStateLoader
        // as it is.
        long workoutId = -1;
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("workoutid")) {
            workoutId = intent.getExtras().getLong("workoutid", -1);
        }
        // Restores the camera target saved by onSaveInstanceState, so a capture started before
        // recreation still has its URI.
        if (bundle != null && bundle.containsKey("mCameraImageUri")) {
            this.cameraImageUri = (Uri)bundle.getParcelable("mCameraImageUri");
        }
        final Context applicationContext = this.getApplicationContext();
        final ShareMapView mapRenderer = new ShareMapView();
        mapRenderer.tiles = new HashMap<>();
        mapRenderer.startPointRadius = 22.0f;
        mapRenderer.endPointRadius = 18.0f;
        mapRenderer.pointRadius = 14.0f;
        mapRenderer.midRadius = 10.0f;
        boolean networkAvailable = false;
        mapRenderer.destroyed = false;
        mapRenderer.initialized = false;
        mapRenderer.handler = new Handler();
        mapRenderer.context = applicationContext;
        // A single TileDownloader is created lazily for the whole process. Its view is pointed at
        // this renderer, so it refers to the most recently created one.
        if (TileDownloader.instance == null) {
            TileDownloader.instance = new TileDownloader(applicationContext.getApplicationContext());
        }
        (mapRenderer.downloader = TileDownloader.instance).view = mapRenderer;
        (mapRenderer.linePaint = new Paint()).setColor(ContextCompat.getColor(applicationContext, R.color.route_line));
        mapRenderer.linePaint.setStyle(Paint.Style.STROKE);
        mapRenderer.linePaint.setAntiAlias(true);
        (mapRenderer.lineFillPaint = new Paint()).setColor(ContextCompat.getColor(applicationContext, R.color.route_line));
        mapRenderer.lineFillPaint.setStyle(Paint.Style.FILL);
        mapRenderer.lineFillPaint.setAntiAlias(true);
        (mapRenderer.thickLinePaint = new Paint()).setColor(ContextCompat.getColor(applicationContext, R.color.route_line));
        mapRenderer.thickLinePaint.setStyle(Paint.Style.STROKE);
        mapRenderer.thickLinePaint.setAntiAlias(true);
        mapRenderer.thickLinePaint.setStrokeWidth(16.0f);
        (mapRenderer.accentStrokePaint = new Paint()).setColor(ContextCompat.getColor(applicationContext, R.color.route_end));
        mapRenderer.accentStrokePaint.setStyle(Paint.Style.STROKE);
        mapRenderer.accentStrokePaint.setAntiAlias(true);
        mapRenderer.accentStrokePaint.setStrokeWidth(10.0f);
        (mapRenderer.secondaryStrokePaint = new Paint()).setColor(ContextCompat.getColor(applicationContext, R.color.route_start));
        mapRenderer.secondaryStrokePaint.setStyle(Paint.Style.STROKE);
        mapRenderer.secondaryStrokePaint.setAntiAlias(true);
        mapRenderer.secondaryStrokePaint.setStrokeWidth(10.0f);
        (mapRenderer.markerPaint = new Paint()).setColor(ContextCompat.getColor(applicationContext, R.color.route_end));
        mapRenderer.markerPaint.setStyle(Paint.Style.FILL);
        mapRenderer.markerPaint.setAntiAlias(true);
        // Only the initial network state is read here; later changes arrive through the receiver
        // registered below.
        final ConnectivityManager connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                networkAvailable = true;
            }
        }
        mapRenderer.networkAvailable = networkAvailable;
        final NetworkReceiver networkReceiver = mapRenderer.networkReceiver = new NetworkReceiver(applicationContext);
        final IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered on the application context as not exported, and unregistered in onDestroy.
        ContextCompat.registerReceiver(applicationContext, networkReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        this.mapRenderer = mapRenderer;
        // The map always renders into a 1080×1080 bitmap, the same size as the shared image, and
        // starts filled light grey. The zoom and centring in refreshUi depend on these dimensions.
        mapRenderer.viewWidth = 1080;
        mapRenderer.viewHeight = 1080;
        mapRenderer.bitmap = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888);
        (mapRenderer.canvas = new Canvas(mapRenderer.bitmap)).drawColor(Color.LTGRAY);
        // Projection values used by the inverse projection in refreshUi and copied into each
        // RouteLoadTask.
        mapRenderer.origin = new PixelPoint(128.0, 128.0);
        mapRenderer.worldScale = 0.7111111111111111;
        mapRenderer.mercatorScale = 40.74366543152521;

        // The view model is fetched with the provider's default key, so the same instance is
        // returned after a configuration change and its bitmaps survive. The canonical-name check
        // applies the library's rule that local and anonymous classes cannot be view models.
        final ViewModelInitializer[] initializers = { ShareViewModel.FACTORY };
        final ViewModelInitializer[] copy = Arrays.copyOf(initializers, initializers.length);
        final InitializerViewModelFactory defaultViewModelProviderFactory = new InitializerViewModelFactory(copy);
        final ViewModelStore viewModelStore = this.getViewModelStore();
        final CreationExtras defaultViewModelCreationExtras = this.getDefaultViewModelCreationExtras();
        final ViewModelProvider viewModelProvider = new ViewModelProvider(viewModelStore, defaultViewModelProviderFactory, defaultViewModelCreationExtras);
        final Class<ShareViewModel> kClass = ShareViewModel.class;
        final String canonicalName = kClass.getCanonicalName();
        if (canonicalName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels".toString());
        }

        this.viewModel = (ShareViewModel)viewModelProvider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(canonicalName), kClass);

        // Observer ids 0, 1 and 2 select the settings, photo and workout handlers.
        this.viewModel.workoutData.observe(this, new ShareResultListener(this, 2));
        this.viewModel.bitmapData.observe(this, new ShareResultListener(this, 1));
        this.viewModel.settingsData.observe(this, new ShareResultListener(this, 0));

        final ShareViewModel viewModel = this.viewModel;
        final AppContext2 taskRunner = AppContext2.getInstance();
        final AppContext appContext = AppContext.getInstance();
        final ShareRepository resolver = viewModel.resolver;
        new ShareStateLoader(taskRunner, appContext, resolver, workoutId).start();

        // Listener id 0 is registered on photoView's view tree, so it is called on each global
        // layout pass.
        this.photoView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, 0));
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.controller.settings = null;
        final ShareMapView mapRenderer = this.mapRenderer;
        if (mapRenderer != null) {
            final NetworkReceiver networkReceiver = mapRenderer.networkReceiver;
            mapRenderer.destroyed = true;
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. Any failure is reported and teardown continues.
            try {
                mapRenderer.context.unregisterReceiver(networkReceiver);
            }
            catch (Exception e) {
                CrashReporter.report(e);
                e.printStackTrace();
            }
            networkReceiver.listener = null;
            if (mapRenderer.downloader != null) {
                // Detaching from the process-wide downloader keeps it from holding this renderer
                // after the activity is gone.
                mapRenderer.downloader.view = null;
            }
            mapRenderer.downloader = null;
            if (mapRenderer.bitmap != null) {
                mapRenderer.bitmap.recycle();
            }
            mapRenderer.bitmap = null;
            mapRenderer.canvas = null;
            mapRenderer.center = null;
            // A route task that is still running is cancelled; it only holds a weak reference to
            // the renderer.
            if (mapRenderer.routeTask != null) {
                mapRenderer.routeTask.cancel(true);
            }
            mapRenderer.origin = null;
            mapRenderer.linePaint = null;
            mapRenderer.lineFillPaint = null;
            mapRenderer.thickLinePaint = null;
            mapRenderer.accentStrokePaint = null;
            mapRenderer.markerPaint = null;
            mapRenderer.secondaryStrokePaint = null;
            if (mapRenderer.tiles != null) {
                mapRenderer.tiles.clear();
            }
            mapRenderer.tiles = null;
            this.mapRenderer = null;
        }
        // On a configuration change the view model is kept, and the new activity shows its
        // bitmaps. Else they are recycled and nulled, so no reference to a recycled bitmap
        // remains.
        if (this.isChangingConfigurations()) {
            return;
        }
        if (this.viewModel.previewBitmap != null) {
            this.viewModel.previewBitmap.recycle();
            this.viewModel.previewBitmap = null;
        }
        if (this.viewModel.thumbnailBitmap != null) {
            this.viewModel.thumbnailBitmap.recycle();
            this.viewModel.thumbnailBitmap = null;
        }
        if (this.viewModel.cachedBitmap != null) {
            this.viewModel.cachedBitmap.recycle();
            this.viewModel.cachedBitmap = null;
        }
        if (this.viewModel.scaledBitmap != null) {
            this.viewModel.scaledBitmap.recycle();
            this.viewModel.scaledBitmap = null;
        }
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem menuItem) {
        // The up arrow finishes the activity; false is returned in every case.
        if (menuItem.getItemId() == android.R.id.home) {
            this.finish();
        }
        return false;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshed on every resume; refreshUi reads it to decide whether the empty-map text is
        // hidden.
        this.viewModel.ready = AppUtils.hasInternetTransport(this);
    }

    @Override
    public final void onSaveInstanceState( final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Read back in onCreate when the activity is recreated.
        bundle.putParcelable("mCameraImageUri", this.cameraImageUri);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The renderer reports to this activity only between onStart and onStop; onStop clears the
        // link again.
        this.mapRenderer.listener = this;
    }

    @Override
    public final void onStop() {
        super.onStop();
        this.mapRenderer.listener = null;
    }
}
