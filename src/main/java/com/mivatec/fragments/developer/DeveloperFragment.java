/*
 * Runs a developer settings screen. It reads and writes the default SharedPreferences to switch
 * developer mode, a "bdros" flag and a settings flag, and offers buttons for a raw data sync, a
 * remote file manager and wiping downloaded elevation tiles. onCreate must run first, because it
 * sets up the preferences, the shared DeveloperMessageReceiver and the formatter that the view
 * callbacks use. onResume copies stored state into the widgets and registers this fragment as a
 * preference listener, and onPause unregisters it, so status refreshes only happen while the
 * screen is resumed. Turning developer mode off clears stored values, credentials and sport types,
 * then closes the host activity.
 */
package com.mivatec.fragments.developer;

import com.mivatec.R;

import app.listeners.DemFileFilter;
import app.listeners.DismissListener;

import androidx.appcompat.app.AlertDialog;

import app.chart.DeveloperMessageReceiver;
import app.chart.SportType;
import app.chart.UnitFormatter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.activity.DeveloperRemoteFileManagerActivity;
import com.mivatec.services.dataservice.DataWorker;


import java.io.File;

import org.apache.commons.io.FileUtils;

import app.oauth.ServiceSelector;

import app.log.ProviderEditor;

import app.async.WeightFunctions;

import elevation.ElevationCache;

import androidx.core.app.ActivityCompat;

public class DeveloperFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * One process-wide instance, taken in onCreate; its prefs editor is written to when developer
	 * mode is switched off.
	 */
	public DeveloperMessageReceiver settingsStore;
	public CheckBox devModeCheckBox;
	public CheckBox settingCheckBox;
	public CheckBox bdrosCheckBox;
	public TextView statusText;
	public SharedPreferences preferences;
	public UnitFormatter unitFormatter;
	public RelativeLayout secondaryPanel;
	public RelativeLayout primaryPanel;
	public TextView tileCountText;
	
    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);

        setHasOptionsMenu( true );
	    this.preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        final Context context = getContext();
        // Created lazily from the application context, so the first fragment to open makes the
        // instance and later ones reuse it without it holding on to an activity.
        if( DeveloperMessageReceiver.instance == null ) {
            DeveloperMessageReceiver.instance = new DeveloperMessageReceiver(context.getApplicationContext());
        }
        settingsStore = DeveloperMessageReceiver.instance;

        this.unitFormatter = new UnitFormatter(getContext());
    } // onCreate

	/**
	 * Shows a one-button alert with the given message and hands the positive button to the
	 * listener; nothing is shown when the fragment is detached and getActivity returns null.
	 */
	public void showConfirmDialog(String message, DialogInterface.OnClickListener listener){
		final FragmentActivity activity = getActivity();
		if( activity != null ){
			AlertDialog.Builder builder = new AlertDialog.Builder( activity );
			builder.setMessage(message);
			builder.setPositiveButton( getString(2131952080), listener );
			builder.create().show();}};

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
	    View result = inflater.inflate( 2131558486, container, false );

	    devModeCheckBox = (CheckBox)result.findViewById( R.id.fragment_developer_devmodecb );
	    devModeCheckBox.setOnClickListener( this );

	    statusText = (TextView)result.findViewById( R.id.fragment_developer_status_tv );
	    primaryPanel = result.findViewById( R.id.fragment_developer_primary_rl );
	    secondaryPanel = result.findViewById( R.id.fragment_developer_secondary_rl );

	    settingCheckBox = (CheckBox)result.findViewById( R.id.fragment_developer_settingscb );
	    settingCheckBox.setOnClickListener( this );

	    bdrosCheckBox = (CheckBox)result.findViewById( R.id.fragment_developer_bdroscb );
	    // The stored flag is applied before the listener is attached, so this first setChecked
	    // does not echo back into onCheckedChanged and rewrite the preference.
	    bdrosCheckBox.setChecked( preferences.getBoolean( "bdros", false ) );
	    bdrosCheckBox.setOnCheckedChangeListener( this );

	    Button syncFindExistingButton = (Button)result.findViewById( R.id.fragment_developer_syncfindexisting );
	    syncFindExistingButton.setOnClickListener( this );

	    Button fileManagerButton = (Button)result.findViewById( R.id.fragment_developer_filemanager );
	    fileManagerButton.setOnClickListener( this );

		tileCountText = (TextView)result.findViewById( R.id.fragment_developer_tilecount );
	    Button cleanTilesButton = (Button)result.findViewById(R.id.fragment_developer_tilescleanbutton);
	    cleanTilesButton.setOnClickListener( this );

	    return result;}; // onCreateView

	/**
	 * Lists the private "dem" directory through DemFileFilter(0) and shows the count after a fixed
	 * label; for example, 12 matching files give "<label>. Tiles: 12".
	 */
	public void updateTileCount(){
		StringBuilder tileCount = new StringBuilder( getString(2131951771) );
		tileCount.append( ". Tiles: " );
		File elevationDir = getContext().getDir( "dem", Context.MODE_PRIVATE );
		File[] demFiles = elevationDir.listFiles( new DemFileFilter(0) );
		int count=0;
		// listFiles returns null when the directory cannot be read, and that case is shown as zero
		// tiles.
		if( demFiles != null)count=demFiles.length;
		tileCount.append( count );
		tileCountText.setText( tileCount.toString() );
	} // updateTileCount

	/**
	 * Reads the stored long and int status values under two resource keys, both defaulting to 0,
	 * and passes the long to the date-time formatter; onResume and onSharedPreferenceChanged call
	 * it.
	 */
	public void refreshStatus (){
	    long maxVersion;
	    int cnt;
	    maxVersion = preferences.getLong ( getString ( 2131953036 ), 0 );
	    cnt = preferences.getInt ( getString ( 2131953037 ), 0);
	    unitFormatter.formatDateTime ( 3, 3, maxVersion );}//refreshStatus

	@Override
	public void onCheckedChanged( CompoundButton compoundButton, boolean isChecked ){
	    int id = compoundButton.getId();
	    switch( id ){
	        case R.id.fragment_developer_bdroscb:{
	            // Both branches write the box's new state, so "bdros" mirrors the checkbox after
	            // every change.
	            if( isChecked ){
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean( "bdros", true );
			        editor.apply();}
		        else {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean( "bdros", isChecked );
			        editor.apply();}} // CheckBoxBDROS
	        break;}} // onCheckedChanged

	@Override
	public void onClick(View v) {
		Activity activity = getActivity();
		int viewId = v.getId();
		if (viewId == R.id.fragment_developer_devmodecb) {
			// The click listener runs after the box has toggled, so an unchecked box means the
			// user has just switched developer mode off.
			if (!devModeCheckBox.isChecked()) {
				final Context ctx = getContext();
				statusText.setText(2131951763);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean(getString(2131952911), false);
				editor.putBoolean("bdros", false);
				editor.putString(getResources().getString(2131952850), "");
				editor.putString(getResources().getString(2131952851), "");
				editor.apply();
				// The editor from the shared receiver's prefs is cast to ProviderEditor so that
				// the reset status and expiry time are pushed with commitToProvider rather than a
				// plain apply.
				ProviderEditor preference = (ProviderEditor) settingsStore.prefs.edit();
				preference.putInt("developer_status", 0);
				preference.putLong("developer_expiretime", 0L);
				preference.commitToProvider();
				//clear the stored credentials
				ServiceSelector.clearCredentials(ctx, "Mivatec");
				SportType.reset(ctx);
				// Closes the host activity once the reset is done, so the screen does not stay
				// open with the mode off.
				if (activity != null) activity.finish();
			} else { statusText.setText(2131951764);}
	    } else if (viewId == R.id.fragment_developer_settingscb) {
	        // Read after the click has already toggled the box, so this is the new state that gets
	        // stored.
	        boolean oldValue = settingCheckBox.isChecked();
		    SharedPreferences.Editor editor = preferences.edit();
		    editor.putBoolean( getResources().getString( 2131952957 ), oldValue );
		    editor.apply();
	    } else if (viewId == R.id.fragment_developer_syncfindexisting) {
	        // Queues background data work with the single "raw" argument, using the application
	        // context so the work is not tied to this activity.
	        if( activity != null) DataWorker.enqueueDataWork( activity.getApplication().getApplicationContext(), new String[] { "raw" }, null );
	    } else if (viewId == R.id.fragment_developer_filemanager) {
	        if( getActivity() != null) {
			    Intent intent = new Intent( getActivity(), DeveloperRemoteFileManagerActivity.class );
			    getActivity().startActivity( intent );}
	    } else if (viewId == R.id.fragment_developer_tilescleanbutton) {
			Context context = getContext();
	        if( context != null){
				File demDir = context.getDir( "dem", Context.MODE_PRIVATE );
				try {
					// cleanDirectory removes the contents of the tile directory but keeps the
					// directory. A failure is only logged, and the in-memory ElevationCache is
					// still cleared after it.
					FileUtils.cleanDirectory( demDir );
					Log.v( "DeveloperFragment", "Clean Elevation Files" );}
				catch( Exception e){
					e.printStackTrace(); }
				ElevationCache.getInstance( context ).clear();
		    }
			// Recounts the tiles so the label matches the emptied directory.
			updateTileCount();
	    }}

	@Override
	public void onPause() {
	    super.onPause();
	    // Pairs with the registration at the end of onResume, so preference changes are not
	    // delivered while the fragment is paused.
	    preferences.unregisterOnSharedPreferenceChangeListener( this );
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Only the toolbar home button is handled here: it closes the host activity and reports
	    // the item as consumed, while other items keep the superclass result.
	    boolean result = super.onOptionsItemSelected( item );
	    switch( item.getItemId()){
	        case android.R.id.home:{
	            Activity activity = getActivity();
	            if( activity != null ) activity.finish();
	            result = true;
            } break;
        }
        return result;
    }

	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
	    switch( requestCode ){
	        case 1:{
	            // finalFail marks a denial for which the system offers no rationale, and it wins
	            // over showMessage when both occur. An empty permissions array, as when the
	            // request is interrupted, is treated like a denial that still has a rationale.
	            boolean showMessage = false, finalFail = false;
	            if( permissions.length > 0 ) {
	                int length = permissions.length;
	                for( int i=0; i<length; i++ ){
	                    String permissionName = permissions[i];
	                    // grantResults is indexed in step with permissions, so both arrays are
	                    // taken to be the same length.
	                    int grantResult = grantResults[i];
	                    if( grantResult == PackageManager.PERMISSION_DENIED ) {
	                        boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale( getActivity(), permissionName );
	                        if (shouldShowRationale) {
	                            showMessage = true;
	                        } else finalFail = true;
	                    }
	                }
	            } else {
		            showMessage = true;}
	            if( finalFail ) {
	                showConfirmDialog(getString(2131952106), new DismissListener(0));
	            }
	            else if( showMessage ) {
	                showConfirmDialog(getString(2131952105), new DismissListener(0));
	            }
		        else {
			        getContext();
			        Uri uri = MatDbProvider.contentUri;
	                SharedPreferences.Editor editor = preferences.edit();
	                editor.putBoolean( "bdros", true );
	                editor.apply();
	                // This setChecked fires onCheckedChanged, which writes "bdros" as true a
	                // second time.
	                bdrosCheckBox.setChecked( true );
                }
            }
	        break;
        }
    }

	@Override
	public void onResume() {
	    super.onResume();

	    boolean developerMode;
	    String key = getResources().getString( 2131952911 );
	    developerMode = preferences.getBoolean( key, false );
	    devModeCheckBox.setChecked( developerMode);
	    // The status text follows only the stored developer mode flag, which defaults to off.
	    if( developerMode) statusText.setText( 2131951764);
	    else statusText.setText( 2131951763);

	    // Exactly one of the two panels is visible, chosen by whether the provider check passes
	    // for the host activity.
	    if( WeightFunctions.isProviderEnabled( getActivity() ) ) {
	        secondaryPanel.setVisibility( View.INVISIBLE);
	        primaryPanel.setVisibility( View.VISIBLE);}
	    else {
	        secondaryPanel.setVisibility( View.VISIBLE);
	        primaryPanel.setVisibility( View.INVISIBLE);}

	    key = getResources().getString( 2131952957 );
	    boolean enabledSettings = preferences.getBoolean( key, false);
	    settingCheckBox.setChecked( enabledSettings);

	    refreshStatus();
	    // Registered after the first refreshStatus so the listener only reacts to later changes;
	    // onPause removes it.
	    preferences.registerOnSharedPreferenceChangeListener( this );

	    updateTileCount();
    }

	@Override
	public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key) {
	    // Only the two keys read by refreshStatus trigger a refresh; other preference changes are
	    // ignored.
	    if( key.equals( getResources().getString( 2131953036 ))
	            || key.equals(getResources().getString(2131953037))){
	        refreshStatus();
        }
    }

} // DeveloperFragment
