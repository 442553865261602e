/*
 * Edits one piece of equipment. onCreate builds the form, gets the item from saved state, an
 * intent bundle or a background load by id, and builds the sport choices. updateViews and
 * updatePhotoThumbnails copy the shared equipment object into the widgets, and saveFormToEquipment
 * copies the text fields back before every click and every state save. Pickers, the sport dialog
 * and the photo sheet each change one field of that object and then refresh the views. Saving goes
 * through an EquipmentHost whose callback is set only between onResume and onPause, and code 0 in
 * onAction requests an equipment sync and closes the screen.
 */
package com.mivatec.activity;

import app.dialogs.ProgressOwner;
import app.dialogs.DistancePickerDialogFragment;

import equipment.EquipmentItem;
import app.equipment.EquipmentLoadCallback;
import app.equipment.EquipmentActionCallback;
import app.equipment.EquipmentHost;

import app.layout.DatapointRecord;

import app.chart.SportPreferences;
import app.chart.InstallIdProvider;
import app.chart.SportType;
import app.chart.UnitFormatter;

import app.dialogs2.SportSelectDialog;
import app.dialogs2.ListItem;
import app.dialogs2.OnChoiceListener;
import app.dialogs2.OnItemsSelectedListener;

import app.handlers.EquipmentClickListener;
import app.handlers.EquipmentResultCallback;
import app.handlers.VisibilityListener;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mivatec.R;
import com.mivatec.services.backup.ConstraintsSyncWorker;

import androidx.appcompat.app.AppCompatActivity;

import app.billing.model.SharedStateHolder;
import app.billing.model.Dispatcher;
import app.billing2.PurchaseSyncTask;
import androidx.core.content.ContextCompat;
import com.google.android.material.snackbar.Snackbar;
import androidx.appcompat.app.ActionBar;
import app.log.CrashReporter;
import app.exif.ExifData;
import app.exif.ExifValue;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.activity.result.ActivityResultLauncher;
import keys.StringUtils2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class EquipmentEditorActivity extends AppCompatActivity implements OnChoiceListener, View.OnClickListener, DatePickerDialog.OnDateSetListener, ProgressOwner, View.OnFocusChangeListener, EquipmentLoadCallback, EquipmentActionCallback, OnItemsSelectedListener, VisibilityListener {


    // Controls
    public ImageView photoView;

    public TextInputLayout nameLayout;
    public TextInputEditText nameEdit;
    public TextInputEditText descriptionEdit;
    public TextInputEditText modelEdit;
    public TextInputEditText serialEdit;

    public TextInputEditText dateEdit;
    public TextInputEditText distanceEdit;
    public TextInputEditText timeEdit;

    /**
     * thumbnailContainer is the row of sport icons filled by updatePhotoThumbnails; countText
     * shows how many icons did not fit, and emptyText holds the no-selection hint.
     */
    public LinearLayout thumbnailContainer;
    public TextView countText;
    public TextView emptyText;

    /**
     * The overlay becomes visible on every click and is hidden again by focus changes or by
     * onVisibilityChanged.
     */
    public View loadingView;
    public ViewGroup overlay;


    // Member
    public EquipmentItem equipment;

    public static final int DEFAULT_FLAG = 0;

    /**
     * Rebuilt in every onResume from equipment.inUse, so it is already set when the date, distance
     * or time fields are clicked.
     */
    public DatePickerDialog datePickerDialog;

    /**
     * Performs the save; its callback field points at this activity only between onResume and
     * onPause.
     */
    public EquipmentHost saver;

    public Context appContext;

    public UnitFormatter formatter;

    public String currentPhotoPath;
    public Uri cameraImageUri; // Uri to the Photos folder where the image is saved using the camera

    /**
     * Keys written in onSaveInstanceState and read back in onCreate when the activity is
     * recreated.
     */
    static final private String BUNDLE_EQUIPMENT = "mEquipment";
    static final private String BUNDLE_CURRENT_PHOTO_PATH = "mCurrentPhotoPath";
    private static final String BUNDLE_CAMERA_IMAGE_URI = "mCameraImageUri";

    /**
     * Display density from onCreate, used to turn dp into pixels; for example a 5 dp margin at
     * density 2.0 becomes 10 px.
     */
    public float density;

    /**
     * Result launchers must be registered before the activity reaches STARTED, which is why they
     * are field initializers; each passes its result to an EquipmentResultCallback tagged 0
     * (visual media pick), 1 (camera activity result) or 2 (permission request).
     */
    public final ActivityResultLauncher pickImageLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), new EquipmentResultCallback(this, 0));
    public final ActivityResultLauncher takePhotoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new EquipmentResultCallback(this, 1));

    /**
     * Sport entries for the selection dialog, built once in onCreate; their checked flags are
     * reset in onEquipmentLoaded and handed to SportSelectDialog each time it opens.
     */
    public ListItem[] choices;

    public final ActivityResultLauncher cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new EquipmentResultCallback(this, 2));

    /**
     * Decodes the full image behind the URI, center-crops it to 256x256, then rotates it by its
     * EXIF orientation; any failure is reported, and whatever thumbnail exists at that point is
     * returned, possibly null or unrotated.
     */
    public static Bitmap loadThumbnail(Context ctx, Uri image_uri) {
        Bitmap thumbnail = null;
        // 1 is the EXIF value for upright, so an image with no readable Orientation tag stays
        // unrotated.
        int rotation = 1;

        try {
            ParcelFileDescriptor parcelFileDescriptor = ctx.getContentResolver().openFileDescriptor(image_uri, "r");
            Bitmap original = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
            thumbnail = ThumbnailUtils.extractThumbnail(original, 256, 256);
            parcelFileDescriptor.close();

            // Rotate accordingly

            ExifData exif = null;

            InputStream in = null;
            // A new stream is opened for the EXIF read because the file descriptor used for
            // decoding was closed above.
            try {
                in = ctx.getContentResolver().openInputStream(image_uri);
                if (in != null) {
                    exif = new ExifData(in);
                }
            } catch (IOException e) {
                CrashReporter.report(e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        CrashReporter.report(e);
                    }
                }
            }

            if (exif != null) {

                //orientation
                ExifValue orientation = exif.getAttribute("Orientation");
                if (orientation != null) {
                    try {
                        // A value that cannot be parsed keeps the default of 1.
                        rotation = orientation.getIntValue(exif.byteOrder);
                    } catch (NumberFormatException e) {
                        //ignore
                    }
                }


                // EXIF orientations 6, 3 and 8 need clockwise turns of 90, 180 and 270 degrees to
                // show upright; all other values, mirrored ones included, leave the thumbnail as
                // is.
                switch (rotation) {
                    case 6:
                        thumbnail = rotateBitmap(thumbnail, 90);
                        break;

                    case 3:
                        thumbnail = rotateBitmap(thumbnail, 180);
                        break;

                    case 8:
                        thumbnail = rotateBitmap(thumbnail, 270);
                        break;
                }
            }


        } catch (Exception ex) {
            CrashReporter.report(ex);
        }

        return thumbnail;
    }

    /**
     * Returns a new bitmap turned by angle degrees, so a 90 degree turn makes a 256x128 source
     * 128x256; the filter flag smooths the resampled pixels.
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    public final void onAction(int msg_code) {
        // Codes from the equipment host: 0 is success, so an equipment sync is requested and the
        // editor closes; 1 to 3 show a generic error, 4 a duplicate name, 5 a missing name and 6 a
        // reinstall notice; any other code is ignored.
        switch(msg_code) {
            case 0:
                Context ctx = getApplicationContext();
                if (ctx != null) {
                    ConstraintsSyncWorker.requestSync(ctx.getApplicationContext(), true, new String[]{"equipment"});
                }
                finish();
                break;

            case 1:
            case 2:
            case 3:
                    showMessage(R.string.error_toast_unexpected);
                break;
            case 4:
                showMessage(R.string.Equipment_name_already_existing);
                break;

            case 5:
                showMessage(R.string.err_noname);
                break;

            case 6:
                showMessage(R.string.please_reinstall);
                break;
        }
    }

    @Override
    public final void onItemsSelected(ListItem[] items, boolean confirm) {

        // Make sure positive button was clicked
        if (items == null || !confirm) {
            return;
        }

        // Extract selected sport IDs
        List<ListItem> checked = new ArrayList<>();
        // Only ticked entries are collected, and their detailValue is the sport id set when
        // onCreate built the choices.
        for (ListItem item : items) {
            if (item.checked) checked.add(item);
        }

        int len = checked.size();

        // Store new values
        if (equipment.sportIds != null) {
            equipment.sportIds.clear();
            for (int i = 0; i < len; i++) {
                equipment.sportIds.add(checked.get(i).detailValue);
            }
        }

        // Update views
        updatePhotoThumbnails();
    }

    // Starts the camera and lets it write the picture to the Pictures folder
    public final void capturePhoto() {
        try {
            // The timestamp makes names unique per second: JPEG_, then the date digits, an
            // underscore, the time digits and a trailing underscore. Locale.US keeps the digits
            // Western in every locale.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            String filename = "JPEG_" + timeStamp + "_";

            final int apiLevel = android.os.Build.VERSION.SDK_INT;

            ActivityResultLauncher takePicture = this.takePhotoLauncher;

            // From Android 10 on, a MediaStore row is created under Pictures and its content URI
            // is given to the camera. Older versions create a temp file in the public Pictures
            // directory and share it through the FileProvider authority, because a bare file URI
            // cannot be passed to another app.
            if (apiLevel >= Build.VERSION_CODES.Q) {
                //contentValues are the data content of the Picture. This includes path
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                // Kept in a field, and in saved state, so the URI is still known after the camera
                // returns, even if the activity was recreated in between.
                cameraImageUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

                // A failure here, for example an unwritable directory, falls into the catch below;
                // it is only logged, so no camera opens and no message is shown.
                takePicture.launch(takePictureIntent);

            } else {

                File photoFileUrl = File.createTempFile(
                        filename,
                        ".jpg",
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                );

                cameraImageUri = FileProvider.getUriForFile(this, "com.mivatec.ae.fileprovider", photoFileUrl);

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

                takePicture.launch(takePictureIntent);
            }

        } catch (Exception e) {
            //something failed
            Log.e("GlobalGoalEditorActivity", "Error CapturePhoto: ", e);
        }
    }

    /**
     * Copies the four text fields into the item: description goes to type, serial to model and
     * model to brand, the same mapping updateViews reads back; null text keeps the old value.
     */
    public final void saveFormToEquipment() {
        Editable text;

        text = nameEdit.getText();
        if (text != null) equipment.name = text.toString();

        text = descriptionEdit.getText();
        if (text != null) equipment.type = text.toString();

        text = serialEdit.getText();
        if (text != null) equipment.model = text.toString();

        text = modelEdit.getText();
        if (text != null) equipment.brand = text.toString();


        // The date is set directly in onDateSet()
    }

    /**
     * Shows a long snackbar on the editor's coordinator layout, recolored with the editor message
     * background and text colors.
     */
    public final void showMessage(int resourceId) {
        Snackbar mb = Snackbar.make(findViewById(R.id.equipment_editor_coordinator), resourceId, Snackbar.LENGTH_LONG);

        mb.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.dmg_editor_message_bg));
        TextView ttv = mb.getView().findViewById(R.id.snackbar_text);
        ttv.setTextColor(ContextCompat.getColor(this, R.color.dmg_editor_message_text));
        mb.show();
    }

    /**
     * Overwrites every form view with the item's values, which is why onClick saves the form into
     * the item before any picker opens.
     */
    public final void updateViews() {
        final Bitmap photo = equipment.image;
        // With a photo the placeholder tint is removed so the picture keeps its own colors;
        // without one the default drawable is tinted.
        if(photo != null) {
            photoView.setImageBitmap(photo);
            photoView.setImageTintList(null);
        } else {
            photoView.setImageTintList(ContextCompat.getColorStateList(appContext, R.color.equipmentPlaceHolderTint));
        }

        String string;

        //Date
        string = UnitFormatter.formatDate(DateFormat.SHORT, equipment.inUse);
        dateEdit.setText(string);

        //Distance
        string = formatter.formatDistance(equipment.additional, 0, true);
        distanceEdit.setText(string);

        //Time
        string = formatter.formatDistance(equipment.notify, 0, true);
        timeEdit.setText(string);

        nameEdit.setText(equipment.name);
        descriptionEdit.setText(equipment.type);
        modelEdit.setText(equipment.brand);
        serialEdit.setText(equipment.model);
    }

    /**
     * Rebuilds the row of sport icons from equipment.sportIds, shows only as many square icons as
     * fit the container, and reports how many were left out.
     */
    public final void updatePhotoThumbnails() {

        // Maximum number of thumbs that will be shown
        final int MAX_THUMBNAILS;

        // Just in case
        thumbnailContainer.removeAllViews();

        // With no sports, only the empty hint is made visible and the count is cleared.
        if (equipment.sportIds == null || equipment.sportIds.isEmpty()) {
            // Nothing to do
            final int height = (int) (48 * density);
            TextView textView = new TextView(appContext);
            textView.setText(R.string.equipment_editor_no_sports);
            textView.setMinHeight(height);
            textView.setGravity(Gravity.CENTER_VERTICAL);

            countText.setText("");
            emptyText.setVisibility(View.VISIBLE);
            textView.setTextAppearance(R.style.TextAppearance_AppCompat_Medium);
            return;
        }

        // Layout parameter for each image
        final int margin = (int) (5 * density);

        // Get target dimensions
        final int width = thumbnailContainer.getWidth();
        // Square icons mean width / height fit in the row; for example a 400x80 px container holds
        // 5, and before the first layout the height is 0, so 4 is used instead.
        final int height = thumbnailContainer.getHeight();

        // Adjust number of thumbnails to visible space
        if (height > 0) {
            // Thumbnails are square, so this many fit in the row
            MAX_THUMBNAILS = width / height;
        } else {
            // No height known yet; use a default
            MAX_THUMBNAILS = 4;
        }

        // Calculate overhead
        final int overhead = equipment.sportIds.size() - MAX_THUMBNAILS;
        // With 7 sports and room for 5, overhead is 2 and is passed with a plus sign to the count
        // text; when everything fits, the count is cleared.
        if (overhead > 0) {
            final String txt = StringUtils2.prefix(overhead, "+");
            countText.setText(txt);
        } else {
            countText.setText("");
        }
        emptyText.setVisibility(View.GONE);

        // Populate thumbnails

        int counter = 0;

        // Icons follow the list order, and the loop stops once MAX_THUMBNAILS views have been
        // added.
        for (final Integer id : equipment.sportIds) {
            // Get image
            final int iconResource = SportType.fromId(id).sportLevel;

            // Create view
            ImageView imageView = new ImageView(appContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageResource(iconResource);
            imageView.setColorFilter(ContextCompat.getColor(appContext, R.color.equipmentIconTint));

            // Add and set layout params
            thumbnailContainer.addView(imageView);
            // Layout params exist only after addView, so the margins are set afterwards; the cast
            // depends on the container being a LinearLayout.
            ViewGroup.MarginLayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            params.setMargins(margin, margin, margin, margin);
            imageView.setLayoutParams(params);

            // Bail out
            if (++counter >= MAX_THUMBNAILS) {
                break;
            }
        }
    }

    /**
     * Order matters here: the views are bound first, then the item is resolved, and only then are
     * the sport choices built, because their checked flags come from the item's sports.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        density = metrics.density;

        setContentView(R.layout.equipment_editor_layout);

        Toolbar toolbar = findViewById (R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        PreferenceManager.getDefaultSharedPreferences(this);
        // A new host for each activity instance; its callback is set later in onResume.
        saver = new EquipmentHost();

        formatter = new UnitFormatter(this);


        photoView = findViewById(R.id.equipment_editor_photo); // ImageView

        photoView.setOnClickListener(this);
        findViewById(R.id.equipment_editor_photo_rotate).setOnClickListener(this);

        findViewById(R.id.equipment_editor_save_btn).setOnClickListener(this);
        findViewById(R.id.cancel_save_button).setOnClickListener(this);

        nameLayout = findViewById(R.id.equipment_editor_name_layout); // TextInputLayout

        nameEdit = findViewById(R.id.equipment_editor_name);
        nameEdit.setOnFocusChangeListener(this);

        descriptionEdit = findViewById(R.id.equipment_editor_description);
        descriptionEdit.setOnFocusChangeListener(this);

        modelEdit = findViewById(R.id.equipment_editor_model);
        modelEdit.setOnFocusChangeListener(this);

        serialEdit = findViewById(R.id.equipment_editor_serial);
        serialEdit.setOnFocusChangeListener(this);

        dateEdit = findViewById(R.id.equipment_editor_date);
        dateEdit.setOnClickListener(this);
        distanceEdit = findViewById(R.id.equipment_editor_distance);
        distanceEdit.setOnClickListener(this);
        timeEdit = findViewById(R.id.equipment_editor_time);
        timeEdit.setOnClickListener(this);

        findViewById(R.id.equipment_editor_sports).setOnClickListener(this);
        thumbnailContainer = findViewById(R.id.equipment_editor_sports_container);
        countText = findViewById(R.id.equipment_editor_sports_count);
        emptyText = findViewById(R.id.equipment_editor_sports_no_selection);
        TextView hintText = findViewById(R.id.equipment_editor_sports_hint);

        loadingView = findViewById(R.id.dialog_progress_bar);
        overlay = findViewById(R.id.progress_overlay_box);

        // Attach a listener to the sports container
        final Dispatcher dispatcher = new Dispatcher(this, 22);
        SharedStateHolder dispatchReceiver = new SharedStateHolder(thumbnailContainer, dispatcher);

        // Load saved state
        if (savedInstanceState != null) {
            // A recreated activity restores the item, photo path and camera URI saved in
            // onSaveInstanceState and ignores the intent.
            Bundle bundle = savedInstanceState.getBundle(BUNDLE_EQUIPMENT);
            if (bundle != null) {
                equipment = new EquipmentItem(bundle);
            }

            currentPhotoPath = savedInstanceState.getString(BUNDLE_CURRENT_PHOTO_PATH);

            if (savedInstanceState.containsKey(BUNDLE_CAMERA_IMAGE_URI)) {
                cameraImageUri = savedInstanceState.getParcelable(BUNDLE_CAMERA_IMAGE_URI);
            }

        } else {

            // Look for extra data
            Intent intent = getIntent();
            // On first start the intent carries either a full item bundle under "equipment" or an
            // "id" that is handed, together with this activity, to a PurchaseSyncTask; in the id
            // case the blank item created below is what the form first shows.
            if (intent != null && intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                if (bundle.containsKey("equipment")) {
                    equipment = new EquipmentItem(bundle.getBundle("equipment"));
                } else if (bundle.containsKey("id")) {
                    new PurchaseSyncTask(getApplicationContext(), this).execute(new Long[]{bundle.getLong("id")});
                }
            }
        }

        // If we still have no equipment instance, create a new one
        if (equipment == null) {
            equipment = new EquipmentItem();
            // A new item is in use from the current moment.
            equipment.inUse = (new GregorianCalendar()).getTimeInMillis();
        }

        ArrayList<SportPreferences> all = SportType.getAll(appContext);
        ArrayList<ListItem> choicesList = new ArrayList<>();

        // Only sports of order type 1, shown with the standard group suffix, and type 0, shown
        // plain, are offered; all other types are skipped, and each entry starts ticked if the
        // item already has that sport.
        final int TYPE_STANDARD = 1;
        final String SUB = " (" + getString(R.string.sportgroup_standard)+ ")";

        int count = all.size();
        for (int i = 0; i < count; i++) {
            SportPreferences sport = all.get(i);
            final int type = sport.sportOrder;
            final int id = sport.sportType;
            final int nameResource = sport.sportCount;
            final int imageResource = sport.sportLevel;

            if (type == TYPE_STANDARD) {
                ListItem item = new ListItem(false, getString(nameResource) + SUB, imageResource, id);
                item.checked = equipment.containsSport(id);
                choicesList.add(item);
            } else if (type == 0) {
                ListItem item = new ListItem(false, getString(nameResource), imageResource, id);
                item.checked = equipment.containsSport(id);
                choicesList.add(item);
            }
        }

        choices = new ListItem[choicesList.size()];
        choicesList.toArray(choices);

        // Prune sport thumbs to fit view
        final View view = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // A global layout listener runs after layout passes, when the container has real sizes.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new DatapointRecord(view, this, 1));
    }

    // UI EVENTS
    /* Date listener sets the date and updates the views. */
    @Override
    public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // getInstance starts at the current time, so only the date changes and the time of day
        // stays the present one; monthOfYear is zero-based, as Calendar expects.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);
        equipment.inUse = calendar.getTimeInMillis();
        updateViews();
    }


    /**
     * Handle a click on one of the editor's views.
     *
     * @param view The view that generated the click.
     */
    @Override
    public void onClick(View view) {
        // Every click first saves the form into the item, hides the keyboard and clears focus, so
        // the handler below and any later updateViews work with the typed values.
        final int id = view.getId();

        // Take snapshot of current state
        saveFormToEquipment();

        // Hide keyboard if it is open
        View focused = getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }
        }

        // See onFocusChange()
        nameEdit.clearFocus();
        descriptionEdit.clearFocus();
        modelEdit.clearFocus();
        serialEdit.clearFocus();

        dateEdit.clearFocus();
        distanceEdit.clearFocus();
        timeEdit.clearFocus();

        overlay.setVisibility(View.VISIBLE);


        // Open new fragment

        FragmentManager fm;

        final String DIALOG_TAG = "DIALOG";

        switch (id) {
            case R.id.equipment_editor_save_btn:

                saveFormToEquipment();

                // An empty name stops the save and shows an inline error, which onFocusChange
                // clears on the next focus change.
                if (equipment.name.isEmpty()) {
                    nameLayout.setError(getString(R.string.err_noname));
                    nameLayout.setErrorEnabled(true);
                    break;
                }

                // The save is tagged with this install's id; results reach this activity through
                // saver.callback, which is set in onResume.
                String installUuid = InstallIdProvider.getInstance(this).getInstallId();
                saver.save(this, equipment, installUuid);

                break;

            case R.id.equipment_editor_photo:
                // Let the user choose between camera and photo library
                final View layout = getLayoutInflater().inflate(R.layout.equipment_photo_dialog_layout, null);

                BottomSheetDialog dialog = new BottomSheetDialog(EquipmentEditorActivity.this);
                dialog.setContentView(layout);

                final Button takePictureButton;
                final Button photoLibraryButton;

                takePictureButton = layout.findViewById(R.id.take_picture_button);
                photoLibraryButton = layout.findViewById(R.id.choose_picture_button);

                takePictureButton.setOnClickListener(new EquipmentClickListener(this, dialog, 0));
                photoLibraryButton.setOnClickListener(new EquipmentClickListener(this, dialog, 1));

                dialog.show();
                break;

            case R.id.equipment_editor_sports:

                fm = getSupportFragmentManager();

                // Any fragment still registered under the shared tag is removed first, so two
                // dialogs with that tag never stack.
                Fragment prev = fm.findFragmentByTag(DIALOG_TAG);
                FragmentTransaction ft = fm.beginTransaction();

                if (prev != null) {
                    ft.remove(prev);
                }

                ft.commit();

                Bundle args = new Bundle();
                args.putInt("num", 234);// 234 itemToEdit

                SportSelectDialog dlg = new SportSelectDialog();
                dlg.setArguments(args);

                // The choices are passed through a static field rather than the arguments bundle;
                // tagId 23 and the num argument 234 mark this request.
                SportSelectDialog.sports = choices;
                dlg.tagId = 23;

                dlg.show(fm, DIALOG_TAG);
                break;

            case R.id.cancel_save_button:
                // All done. return to calling activity
                finish();
                break;

            case R.id.equipment_editor_date:
                fm = getSupportFragmentManager();
                prev = fm.findFragmentByTag(DIALOG_TAG);
                ft = fm.beginTransaction();
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.commit();

                // The picker was built in onResume with the item's current date preselected.
                datePickerDialog.show();
                break;

            case R.id.equipment_editor_distance:

                // The date picker is closed first, so only one picker is on screen.
                datePickerDialog.dismiss();

                fm = getSupportFragmentManager();
                prev = fm.findFragmentByTag(DIALOG_TAG);
                ft = fm.beginTransaction();
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.commit();

                // The clicked view's id tags the request, and the current additional value is
                // passed as the preset.
                DistancePickerDialogFragment.newInstance(id, getString(R.string.distance_picker_title), equipment.additional).show(fm, DIALOG_TAG);
                break;

            case R.id.equipment_editor_time:
                datePickerDialog.dismiss();

                fm = getSupportFragmentManager();
                prev = fm.findFragmentByTag(DIALOG_TAG);
                ft = fm.beginTransaction();
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.commit();

                // The same picker is tagged with the time field's id and preset with notify.
                DistancePickerDialogFragment.newInstance(id, getString(R.string.time_picker_title), equipment.notify).show(fm, DIALOG_TAG);
                break;

            // Turns the photo a quarter turn counter-clockwise, so a 300x200 image becomes
            // 200x300; with no photo, nothing happens.
            case R.id.equipment_editor_photo_rotate:

                if (equipment.image != null) {

                    Matrix matrix = new Matrix();
                    matrix.postRotate(-90);

                    Bitmap source = equipment.image;
                    Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), equipment.image.getHeight(), matrix, true);

                    equipment.image = result;

                    updateViews();
                }

                break;

        }
    }

    @Override
    public final void onChoiceMade(int tag, int which) {
        // Nothing to do here. Selection handled in onItemsSelected.
        // Cancel will not store changes
    }

    /**
     * Registered on the four text fields; gaining or losing focus clears the name error and hides
     * the overlay that onClick showed.
     */
    @Override
    public final void onFocusChange(View view, boolean hasFocus ) {
        nameLayout.setErrorEnabled(false);

        // See onClick()
        overlay.setVisibility(View.GONE);
    }

    /**
     * Takes an item delivered later, resets the checked flags in choices to match its sports, and
     * refreshes the form and icons; null is ignored and the current item stays.
     */
    @Override
    public final void onEquipmentLoaded(EquipmentItem equipmentItem) {
        if (equipmentItem != null) {
            this.equipment = equipmentItem;
            if (choices != null) {
                for (ListItem item : choices) {
                    item.checked = equipment.containsSport(item.detailValue);
                }
            }
            updateViews();
            updatePhotoThumbnails();
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);

        // Restore state members from saved instance
        // See onCreate()
    }

    /**
     * Sets the save callback and rebuilds the date picker on every resume, so its preselection
     * follows equipment.inUse, falling back to today when that is 0 or less.
     */
    @Override
    public final void onResume() {
        super.onResume();

        // Make sure events are delivered to the activity
        saver.callback = this;

        // Create picker dialogs

        Calendar calendar = Calendar.getInstance();

        // Set the preselection to saved value
        if (equipment.inUse > 0) {
            calendar.setTimeInMillis(equipment.inUse);
        }

        datePickerDialog = new DatePickerDialog(this, this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        updateViews();
    }

    /**
     * Clearing the callback keeps save results from reaching a paused activity.
     */
    @Override
    public final void onPause() {
        super.onPause();

        // Detach necessary interfaces
        saver.callback = null;
    }


    /**
     * The form is saved into the item before bundling, so typed text survives recreation even if
     * nothing was clicked; onCreate reads these keys back.
     */
    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
        saveFormToEquipment();

        savedInstanceState.putBundle(BUNDLE_EQUIPMENT, equipment.toBundle());

        // Save the image file path and ImageUri for Camera access
        savedInstanceState.putString(BUNDLE_CURRENT_PHOTO_PATH, currentPhotoPath);
        savedInstanceState.putParcelable(BUNDLE_CAMERA_IMAGE_URI, cameraImageUri);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * The overlay does the opposite of the reported visibility: hidden when visible is true, shown
     * when it is false.
     */
    @Override
    public final void onVisibilityChanged(boolean visible) {
        if (visible) {
            overlay.setVisibility(View.GONE);
        } else {
            overlay.setVisibility(View.VISIBLE);
        }
    }
}
