/*
 * Edits metronome settings: beats per minute, beat scale, sound, volume, running while recording,
 * and a play mode toggle. onCreate binds the views and attaches click, radio, seek and editor
 * listeners. It also subscribes two observers to the repository's settingsData and extraData
 * LiveData. updateViews copies the fields of settings into the views, or shows an empty state when
 * the activity is not active or settings is null. On each resume the beats field loses focus and
 * the keyboard is hidden. On stop the play mode is cleared and the settings are saved through
 * AsyncActionTask.
 */
package com.mivatec.activity;

import app.task.AsyncActionTask;

import app.billing.task.DispatchRunnable;

import app.workout.model.DisplaySettings;
import app.workout.model.ScaleFactor;

import app.billing2.AppRepository;

import app.handlers.EditorActionListener;
import app.handlers.MetronomeClickListener;
import app.handlers.MetronomeObserver;
import app.handlers.MetronomeRadioListener;
import app.handlers.MetronomeSeekListener;

import androidx.appcompat.app.ActionBar;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.mivatec.R;

import androidx.appcompat.app.AppCompatActivity;

import core.AppContext;
import core.AppContext2;

public class MetronomeActivity extends AppCompatActivity {

	public static final int INITIAL_VALUE = 0;
public TextView emptyText;
	public ConstraintLayout controlsLayout;
	public EditText beatsEditText;
	public CheckBox accentCheckBox;
	public SeekBar tempoSeekBar;
	public TextView tempoText;
	public RadioButton radioOne;
	public RadioButton radioTwo;
	public RadioButton radioThree;
	public MaterialButton toggleButton;
	public TextView rangeHint;
	public MaterialButton fourQuarterButton, threeQuarterButton, wholeNoteButton;

	public ImageView emptyImage;
	/**
	 * updateViews treats null and false alike, showing the empty state, so it must be true before
	 * any controls appear.
	 */
	public Boolean active;

	/**
	 * Starts as a default DisplaySettings. Every view update reads this object, and saveSettings
	 * hands it to the save task.
	 */
	public DisplaySettings settings = new DisplaySettings();

	// Handles editor actions in the beats EditText field
	public final EditorActionListener editorActionListener = new EditorActionListener(this, 0);

	// Observers - react to LiveData changes
	public final MetronomeObserver stateObserver = new MetronomeObserver(this, 1);


	/**
	 * Dismisses the soft keyboard and removes focus from the beats
	 * EditText field
	 */
	public final void resetEditorFocus()
	{
		// Hide the keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Uses the beats field's window token, so that field must already be bound by onCreate.
		imm.hideSoftInputFromWindow(beatsEditText.getWindowToken(), 0);

		// Remove focus and disable EditText
		beatsEditText.clearFocus();
		// The field stays disabled after this call. Nothing in this class enables it again except
		// whatever the delayed runnable does.
		beatsEditText.setEnabled(false);

		// Run the follow-up action after a short delay
		beatsEditText.postDelayed(new DispatchRunnable(this, 14), 100);
	}

	/**
	 * Saves the current settings
	 */
	public final void saveSettings()
	{
		// Hands this settings object, the two app context singletons and the repository to a new
		// AsyncActionTask. This method reports no result.
		new AsyncActionTask(AppContext2.getInstance(), AppContext.getInstance(), AppRepository.getInstance(getApplicationContext()), settings).start();
	}
	/**
	 * Updates all UI components (checkboxes, buttons, text)
	 * with values from the current 'settings' object
	 */
	public final void updateViews()
	{
		// Update UI components if settings exist and activity is active
		if (active != null && active)
		{
			// A null settings object leads to the same empty state as an inactive activity.
			if (settings != null)
			{
				emptyImage.setVisibility(View.GONE);
				emptyText.setVisibility(View.GONE);
				controlsLayout.setVisibility(View.VISIBLE);

				accentCheckBox.setChecked(settings.runWhileRecording);
				// A scale other than these three leaves all three buttons as they were.
				if (settings.scale == ScaleFactor.ONE)
				{
					wholeNoteButton.setChecked(true);
					threeQuarterButton.setChecked(false);
					fourQuarterButton.setChecked(false);
				}
				else if (settings.scale == ScaleFactor.THREEQUARTERS)
				{
					wholeNoteButton.setChecked(false);
					threeQuarterButton.setChecked(true);
					fourQuarterButton.setChecked(false);
				}
				else if (settings.scale == ScaleFactor.FOURQUARTERS)
				{
					wholeNoteButton.setChecked(false);
					threeQuarterButton.setChecked(false);
					fourQuarterButton.setChecked(true);
				}
				// The beats per minute value is shown as plain digits.
				beatsEditText.setText(String.valueOf(settings.bpm));

				// Only sound values 1 to 3 update the radio buttons. Any other value leaves
				// them unchanged.
				if (settings.sound == 1)
				{
					radioOne.setChecked(true);
					radioTwo.setChecked(false);
					radioThree.setChecked(false);
				}
				else if (settings.sound == 2)
				{
					radioOne.setChecked(false);
					radioTwo.setChecked(true);
					radioThree.setChecked(false);
				}
				else if (settings.sound == 3)
				{
					radioOne.setChecked(false);
					radioTwo.setChecked(false);
					radioThree.setChecked(true);
				}
				// The seek bar runs from 0 to 9, so volume is taken in steps of 10 percent. For
				// example, volume 50 gives progress 4, and volume 100 gives progress 9.
				tempoSeekBar.setProgress((settings.volume/10)-1);
				// The label shows the raw volume, so a value that is not a multiple of 10, such as
				// 55, reads "55 %" while the bar sits at step 4.
				tempoText.setText(settings.volume + " " + "%");

				String buttontext;

				// The label is built from two string resources, and isMetric selects which mode
				// string comes first.
				if (settings.isMetric)
				{
					buttontext = getString(R.string.STR_BTN_MODE) + " " + getString(R.string.METRONOME);
				}
				else
				{
					buttontext = getString(R.string.STR_BTN_DEFAULTMODE) + " " + getString(R.string.METRONOME);
				}
				toggleButton.setText(buttontext);

			}
			else
			{
				// When settings is null, the controls are swapped for the empty image and text.
				controlsLayout.setVisibility(View.GONE);
				emptyImage.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			// This branch shows the same empty state, reached when active is null or false.
			controlsLayout.setVisibility(View.GONE);
			emptyImage.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.metronome_activity);

		Toolbar toolbar = findViewById(R.id.app_bar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		controlsLayout = findViewById(R.id.constraintLayout);
		accentCheckBox = findViewById(R.id.checkBox);
		// Field names and view ids are crossed for the outer two buttons: wholeNoteButton holds
		// R.id.fourQuarterButton, and fourQuarterButton holds R.id.wholeNoteButton.
		wholeNoteButton = findViewById(R.id.fourQuarterButton);
		threeQuarterButton = findViewById(R.id.threeQuarterButton);
		fourQuarterButton = findViewById(R.id.wholeNoteButton);

		MaterialButton minusImageButton = findViewById(R.id.minusButton);
		beatsEditText = findViewById(R.id.editText_1);
		MaterialButton plusImageButton = findViewById(R.id.plusButton);
		rangeHint = findViewById(R.id.rangetextView);
		// The range hint starts hidden, and its text is set once here.
		rangeHint.setVisibility(View.GONE);
		String hint = "0 < " + getString(R.string.STR_HLP_FLOW) + " <  256";
		rangeHint.setText(hint);

		tempoText = findViewById(R.id.textView_5);
		tempoSeekBar = findViewById(R.id.tempoSeekBar);

		RadioGroup radioGroup = findViewById(R.id.radioGroup);
		radioOne = findViewById(R.id.radioButton);
		radioTwo = findViewById(R.id.radioButton1);
		radioThree = findViewById(R.id.radioButton2);

		// Assign click listeners
		// The check box shows and toggles running while recording (isFullscreen); the toggle
		// button below shows and toggles playing now, to try the settings (isMetric).
		accentCheckBox.setOnClickListener(new MetronomeClickListener(this, 6));
		wholeNoteButton.setOnClickListener(new MetronomeClickListener(this, 1));
		threeQuarterButton.setOnClickListener(new MetronomeClickListener(this, 2));
		fourQuarterButton.setOnClickListener(new MetronomeClickListener(this, 3));


		radioGroup.setOnCheckedChangeListener(new MetronomeRadioListener(this));

		// The minus and plus buttons use listener indexes 4 and 5. The scale buttons use 1 to 3,
		// the check box 6 and the toggle 0.
		minusImageButton.setOnClickListener(new MetronomeClickListener(this, 4));

		// Move focus to the plus button
		plusImageButton.requestFocus();
		beatsEditText.setOnEditorActionListener(editorActionListener);

		plusImageButton.setOnClickListener(new MetronomeClickListener(this, 5));

		// Ten steps, 0 to 9, matching the volume/10 - 1 mapping in updateViews. Volume 10 gives
		// step 0 and volume 100 gives step 9.
		tempoSeekBar.setMax(9);
		tempoSeekBar.setOnSeekBarChangeListener(new MetronomeSeekListener(this));


		toggleButton = findViewById(R.id.metTypeButton);
		toggleButton.setOnClickListener(new MetronomeClickListener(this, 0));

		emptyImage = findViewById(R.id.imageView4);
		emptyText = findViewById(R.id.textView_10);

		// Set up observers
		AppRepository.getInstance(getApplicationContext()).settingsData.observe(this, stateObserver);
		// extraData gets its own MetronomeObserver with index 0. The stored stateObserver is built
		// with index 1.
		AppRepository.getInstance(getApplicationContext()).extraData.observe(this, new MetronomeObserver(this, 0));
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		// The method returns false in every case, including after finish() for the home item.
		if (item.getItemId() == android.R.id.home) finish();
		return false;
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		// No pause operations currently needed
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		// Runs on every resume, so the beats field is never focused and the keyboard is never
		// shown when the screen returns.
		resetEditorFocus();
	}

	@Override
	public final void onStart()
	{
		super.onStart();
		// No start operations currently needed
	}

	@Override
	public final void onStop()
	{
		super.onStop();
		// Cleared before saving, so the stored settings always hold isMetric false, and the toggle
		// label shows the default mode when the screen is next bound.
		settings.isMetric = false;
		saveSettings();
	}
}
