/*
 * Relays messages inside the app through LocalBroadcastManager and turns them into calls on
 * optional listener objects. The constructor builds an IntentFilter from one or more of the public
 * action arrays. register() attaches this instance both as a local receiver and as a listener on
 * the default SharedPreferences. The send methods pack values into intent extras. onReceive
 * unpacks the same extra keys and forwards them to whichever listener field is set. Every send,
 * apply, request and store method does nothing unless register() has run and unregister() has not
 * run since.
 */
package app.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.mivatec.R;
import com.mivatec.services.DataCollectorService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.health.WeatherInfo;
import app.log.AppUtils;
import app.log.CrashReporter;
import app.workout.TripRecorder;

/**
 * One instance is registered both as the broadcast receiver and as the preference listener, so
 * both callbacks share the same listener fields and the registered flag.
 */
public final class BroadcastRelay extends BroadcastReceiver implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Default for string-typed preferences that are read and passed to Integer.parseInt, so an
	 * absent value parses to 0.
	 */
	private static final String RESHANDLERTOZERO = "0";

	/**
	 * Commands and requests aimed at the side that records. Passing this array to the constructor
	 * makes that relay receive them.
	 */
	public static final String[] controlActions = { "BC_SEND_ISSTARTED",
	"BC_SEND_STARTRECORDING", "BC_SEND_PAUSERECODRING", "BC_SEND_RESUMERECORDING", "BC_SEND_STOPRECORDING",
			"BC_SEND_SETTEXTTOSPEECH", "BC_SEND_REINITTEXTTOSPEECH", "BC_SEND_TESTTEXTTOSPEECH", "BC_SEND_ADDCOUNTDOWN",
			"BC_SEND_SETCOUNTDOWN", "BC_SEND_RECODRINGKEYSLOCKED",
			"BC_REQUEST_LOCATION", "BC_REQUEST_WEATHER", "BC_REQUEST_COUNTDOWN", "BC_REQUEST_LASTKNOWNLOCATION",
			"BC_REQUEST_WEATHERSTATE", "BC_REQUEST_SENSORSTATE", "BC_REQUEST_GPSSTATUS", "BC_REQUEST_TEXTTOSPEECHSTATUS",
			"BC_REQUEST_WORKOUTID", "BC_REQUEST_ISWORKOUTSAVING",
			"BC_SEND_ISSTARTED", "BC_SEND_SETGOALID", "BC_SEND_SETLASTRECORDINGWORKOUTID", "BC_SEND_RESETLASTRECORDINGWORKOUTID" };
	/**
	 * Billing requests and replies. Only onReceive cases that find billingListener set act on
	 * these.
	 */
	public static final String[] billingActions = { "BC_REQUEST_SKUDETAILS", "BC_SEND_SKUDETAILS", "BC_REQUEST_PURCHASES", "BC_SEND_PURCHASES",
			"BC_SEND_BILLINGSERVICECONNETED", "BC_REQUEST_BILLINGSERVICECONNETED", "BC_REQUEST_ISPRODUCTPURCHASED", "BC_SEND_ISPRODUCTPURCHASED",
			"BC_SEND_SKUDETAILS_UPDATED", };
	/**
	 * Status messages pushed out to observers. Besides the app's own action strings, this array
	 * includes the platform CONNECTIVITY_ACTION, which onReceive answers by re-checking internet
	 * transport.
	 */
	public static final String[] stateActions = { "BC_SEND_WEATHER", "BC_SEND_LOCATION", "BC_SEND_SPORTNUMBER", "BC_SEND_SENSORDATASET",
			"BC_SEND_SENSORSTATE", ConnectivityManager.CONNECTIVITY_ACTION, "BC_SEND_TEXTTOSPEECHSTATUS", "BC_SEND_LASTKNOWNLOCATION",
			"BC_SEND_COMPASSBEARING", "BC_SEND_GPSSTATUS", "BC_SEND_SERVICEWEATHERSTATE", "BC_SEND_WORKOUTID",
			"BC_SEND_ISWORKOUTSAVING", "BC_SEND_ISSELFSTARTED" };
	/**
	 * Holds the same last four actions as controlActions, for a relay that only needs the
	 * workout-id and started-state messages.
	 */
	public static final String[] workoutActions = { "BC_SEND_ISSTARTED", "BC_SEND_SETGOALID", "BC_SEND_SETLASTRECORDINGWORKOUTID",
			"BC_SEND_RESETLASTRECORDINGWORKOUTID",

	};

	/**
	 * Listener fields are public and assigned by the owner after construction. Each onReceive case
	 * checks its listener for null, so an unset listener silently drops that event.
	 */
	public AvailabilityListener connectivityListener;
	public LocationSink dataListener;
	public RecordingStateListener recordingListener;
	public TrackingCallbacks billingListener;
	public ModeListener preferenceListener;
	/**
	 * Must hold a DataCollectorService instance. onReceive casts it to that class, so any other
	 * HealthContext implementation throws ClassCastException when a service action arrives.
	 */
	public HealthContext serviceCallback;
	public WorkoutSavingListener savingListener;
	/**
	 * Fixed at construction. Changing the handled actions needs a new relay, because register()
	 * always uses this filter.
	 */
	public final IntentFilter filter;
	/**
	 * Stays null until the first register(). Until then the preference-based methods skip their
	 * work, even apart from the registered check.
	 */
	public SharedPreferences preferences;
	/**
	 * The application context is kept rather than the one passed in, so the relay does not hold on
	 * to a shorter-lived context. All broadcasts and resource lookups go through it.
	 */
	public final Context appContext;
	/**
	 * Guards against double registration and against sending while detached. It is toggled only by
	 * register() and unregister().
	 */
	public boolean registered;

	public BroadcastRelay(Context context, String[] filterStrings) {
		super();
		this.appContext = context.getApplicationContext();
		this.filter = new IntentFilter();
		this.fillFilter(filterStrings);
	}

	/**
	 * A null array leaves the filter empty, so the relay registers but receives nothing. The four
	 * preference-unit actions are filtered out even if a caller passes them.
	 * IntentFilter.addAction ignores an action it already holds, so a repeated entry in an array
	 * is added once.
	 */
	private void fillFilter(String[] filterStrings) {
		if ( filterStrings != null ) {
			for ( String filterAction : filterStrings ) {
				switch ( filterAction ) {
				// preference unit actions are never added to the filter
				case "BC_SEND_PREFUNITTEMPERATURE":
				case "BC_SEND_PREFUNITENERGY":
				case "BC_SEND_PREFUNITLENGHT":
				case "BC_SEND_PREFGENDER":
					break;
				default:
					this.filter.addAction(filterAction);
					break;
				}
			}
		}
	}

	/**
	 * Safe to call repeatedly: the second call is a no-op. The preferences field is filled only
	 * here, and only after this call do the apply and store methods start to work.
	 */
	public void register() {
		if ( !this.registered ) {
			LocalBroadcastManager.getInstance(this.appContext).registerReceiver(this, this.filter);
			this.preferences = PreferenceManager.getDefaultSharedPreferences(this.appContext);
			this.preferences.registerOnSharedPreferenceChangeListener(this);
			this.registered = true;
		}
	}

	/**
	 * Undoes both registrations done by register(). The preferences field is kept, so a later
	 * register() simply re-fetches the default instance and re-attaches.
	 */
	public void unregister() {
		if ( this.registered ) {
			LocalBroadcastManager.getInstance(this.appContext).unregisterReceiver(this);
			if ( this.preferences != null ) this.preferences.unregisterOnSharedPreferenceChangeListener(this);
			this.registered = false;
		}
	}

	/**
	 * Pushes the current network availability on demand, the same way the CONNECTIVITY_ACTION case
	 * does. It is useful right after registering, before any broadcast has arrived. The answer
	 * comes from AppUtils.hasInternetTransport. The ConnectivityManager lookup only gates whether
	 * the listener is called at all.
	 */
	public void checkConnectivity() {
		if ( !this.registered ) return;

		if ( this.connectivityListener != null && this.appContext != null ) {
			final ConnectivityManager connectivityManager = (ConnectivityManager) this.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if ( connectivityManager != null ) {
				boolean available = AppUtils.hasInternetTransport(this.appContext);
				this.connectivityListener.onAvailabilityChanged(available);
			}
		}
	}

	/**
	 * Reads the stored sport (kept under setting_countdown) and passes it on. If nothing has been
	 * stored yet, the listener gets 0.
	 */
	public void applyStoredIntSetting() {
		if ( !this.registered ) return;

		if ( this.preferences != null && this.preferenceListener != null && this.preferences != null ) {
			// The value under this key must be stored as an int. SharedPreferences.getInt throws
			// ClassCastException otherwise, and this path has no try/catch. A key that was never
			// written yields 0.
			int count = this.preferences.getInt(this.appContext.getResources().getString(R.string.setting_countdown), 0);
			this.preferenceListener.onCountChanged(count);
		}
	}

	public void applyStoredSetting() {

		if ( !this.registered ) return;

		if ( this.preferences != null && this.preferenceListener != null && this.preferences != null ) {
			// The recording mode is stored as a string and parsed here. For example, a stored "2"
			// gives onModeChanged(2), and an absent key gives "0" and so 0. A non-numeric value
			// throws NumberFormatException straight to the caller.
			String mode = this.preferences.getString(this.appContext.getResources().getString(R.string.setting_recordingmode), RESHANDLERTOZERO);
			this.preferenceListener.onModeChanged(Integer.parseInt(mode));
		}
	}

	/**
	 * Only a relay whose serviceCallback is set answers this request. It replies through
	 * sendWorkoutId, which then reaches dataListener.onTimeUpdate on the relays that list
	 * BC_SEND_WORKOUTID.
	 */
	public void requestWorkoutId() {
		if ( !this.registered ) return;
		final Intent intent = new Intent("BC_REQUEST_WORKOUTID");
		LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(intent);
	}

	/**
	 * The extra names here must match those read in the BC_SEND_BILLINGSERVICECONNETED case of
	 * onReceive.
	 */
	public void sendBillingConnected(int connectionResponseCode, boolean isconnected) {
		if ( !this.registered ) return;
		final Intent intent = new Intent("BC_SEND_BILLINGSERVICECONNETED");
		intent.putExtra("EX_BILLINGSERVICECONNETED", isconnected);
		intent.putExtra("EX_BILLINGSERVICERESPONSECODE", connectionResponseCode);
		LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(intent);
	}

	/**
	 * Each argument goes under its own extra key. The BC_SEND_GPSSTATUS case in onReceive reads
	 * the same six keys back.
	 */
	public void sendGpsStatus(int gpsError, int providerLocationMode, boolean isInternetOn, int gpsStatus, int gpsSatInView, int gpsSatInFix) {
		if ( !this.registered ) return;
		final Intent intent = new Intent("BC_SEND_GPSSTATUS");
		intent.putExtra("EX_GPSERROR", gpsError);
		intent.putExtra("EX_PROVIDERLOCATIONMODE", providerLocationMode);
		intent.putExtra("EX_ISINTERNETON", isInternetOn);
		intent.putExtra("EX_GPSVIEWSTATUS", gpsStatus);
		intent.putExtra("EX_SATINVIEW", gpsSatInView);
		intent.putExtra("EX_SATUSEDINFIX", gpsSatInFix);
		LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(intent);
	}

	/**
	 * The receiving case calls savingListener.onWorkoutSaving with the arguments in this same
	 * order: status, goal type, goal UUID, workout id.
	 */
	public void sendWorkoutSaving(int saving, int goalType, String goalUUID, long workoutId) {
		if ( !this.registered ) return;
		final Intent intent = new Intent("BC_SEND_ISWORKOUTSAVING");
		intent.putExtra("EX_STATUS", saving);
		intent.putExtra("EX_WORKOUTID", workoutId);
		intent.putExtra("EX_GOALUUID", goalUUID);
		intent.putExtra("EX_GOALTYPE", goalType);
		LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(intent);
	}

	/**
	 * Location is Parcelable, so it travels as an extra. The receiver gets it back with
	 * getParcelable and passes it to dataListener.onLocation, as sendLocation does.
	 */
	public void sendLastKnownLocation(Location lastKnownLocation) {
		if ( !this.registered ) return;
		final Intent intent = new Intent("BC_SEND_LASTKNOWNLOCATION");
		intent.putExtra("EX_LASTKNOWNLOCATION", lastKnownLocation);
		LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(intent);
	}

	public void sendLocation(Location location) {
		if ( !this.registered ) return;
		final Intent intent = new Intent("BC_SEND_LOCATION");
		intent.putExtra("EX_LOCATION", location);
		LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(intent);
	}

	/**
	 * The receiving case forwards both values to billingListener.onPurchases, including a null
	 * array when none was given.
	 */
	public void sendPurchases(int responseCode, String[] purchases) {
		if ( !this.registered ) return;
		final Intent intent = new Intent("BC_SEND_PURCHASES");
		intent.putExtra("EX_PURCHASESRESPONSECODE", responseCode);
		intent.putExtra("EX_PURCHASES", purchases);
		LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(intent);
	}

	/**
	 * On a relay with recordingListener set, this ends in setRecordingKeysLocked with the same
	 * flag.
	 */
	public void sendKeysLocked(boolean keysLocked) {
		if ( !this.registered ) return;
		final Intent intent = new Intent("BC_SEND_RECODRINGKEYSLOCKED");
		intent.putExtra("EX_RECODRINGKEYSLOCKED", keysLocked);
		LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(intent);
	}

	public void sendResumeRecording() {
		if ( !this.registered ) return;
		final Intent intent = new Intent("BC_SEND_RESUMERECORDING");
		LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(intent);
	}

	/**
	 * Heart rate and battery state travel together in one intent, under EX_HEARTRATE and
	 * EX_BATTERYSTATE.
	 */
	public void sendSensorDataSet(int heartcount, final int batteryState) {
		if ( !this.registered ) return;
		final Intent intent = new Intent("BC_SEND_SENSORDATASET");
		intent.putExtra("EX_HEARTRATE", heartcount);
		intent.putExtra("EX_BATTERYSTATE", batteryState);
		LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(intent);
	}

	/**
	 * Runs on the main thread, as LocalBroadcastManager delivers there. Each case reads the extras
	 * its matching send method wrote. When a key is missing, Bundle getters give 0, false or null,
	 * and that default is what gets forwarded.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle;
		final String action = intent.getAction();
		// An intent without an action cannot match any case, so it is dropped before the switch.
		if ( action == null ) return;
		switch ( action ) {
		case "BC_SEND_SKUDETAILS_UPDATED":
			if ( this.billingListener != null ) this.billingListener.onSkuDetailsUpdated();
			break;
		case "BC_SEND_GPSSTATUS":
			bundle = intent.getExtras();
			if ( bundle != null ) {
				int errorResolutionCode = bundle.getInt("EX_GPSERROR");
				int gpsProviderStatus = bundle.getInt("EX_PROVIDERLOCATIONMODE");
				boolean isInternetOn = bundle.getBoolean("EX_ISINTERNETON");
				int status = bundle.getInt("EX_GPSVIEWSTATUS");
				int inView = bundle.getInt("EX_SATINVIEW");
				int usedInFix = bundle.getInt("EX_SATUSEDINFIX");
			}
			break;
		case "BC_REQUEST_LASTKNOWNLOCATION":
			if ( this.recordingListener != null ) this.recordingListener.requestLastKnownLocation();
			break;
		case "BC_REQUEST_ISWORKOUTSAVING":
			if ( this.recordingListener != null ) this.recordingListener.requestIsWorkoutSaving();
			break;
		case "BC_SEND_SENSORDATASET":
			bundle = intent.getExtras();
			if ( bundle != null ) {
				int heartrate = bundle.getInt("EX_HEARTRATE");
				int batteryState = bundle.getInt("EX_BATTERYSTATE");
			}
			break;
		case "BC_SEND_STARTRECORDING":
			// Only the sport number is forwarded. An intent with no extras at all starts nothing,
			// while a missing EX_SPORTNUMBER starts sport 0.
			if ( this.recordingListener != null ) {
				bundle = intent.getExtras();
				if ( bundle != null ) {
					int sportNumber = bundle.getInt("EX_SPORTNUMBER");
					long _GoalId = bundle.getLong("EX_GOALID");
					this.recordingListener.startRecording(sportNumber);
				}
			}
			break;
		case "BC_SEND_RESUMERECORDING":
			if ( this.recordingListener != null ) this.recordingListener.resumeRecording();
			break;
		case "BC_SEND_TESTTEXTTOSPEECH":
			if ( this.recordingListener != null ) this.recordingListener.testTextToSpeech();
			break;
		case "BC_REQUEST_WEATHERSTATE":
			if ( this.recordingListener != null ) this.recordingListener.requestWeatherState();
			break;
		case "BC_SEND_RESETLASTRECORDINGWORKOUTID":
			if ( this.serviceCallback != null ) {
				// The numeric argument is passed through unchanged to DataCollectorActions. The
				// task runs through the service's runTask, not on this receiver call.
				DataCollectorService service = (DataCollectorService) this.serviceCallback;
				service.runTask(new DataCollectorActions(service, 4));
			}
			break;
		case "BC_REQUEST_SENSORSTATE":
			if ( this.recordingListener != null ) this.recordingListener.requestSensorState();
			break;
		case "BC_SEND_SENSORSTATE":
			bundle = intent.getExtras();
			if ( bundle != null ) {
				int sensorState = bundle.getInt("EX_SENSORSTATE");
			}
			break;
		case "BC_REQUEST_ISPRODUCTPURCHASED":
			if ( this.billingListener != null ) {
				bundle = intent.getExtras();
				if ( bundle != null ) {
					String purchasedSKU = bundle.getString("EX_ISPRODUCTPURCHASED");
					this.billingListener.onMessage(purchasedSKU);
				}
			}
			break;
		case "BC_REQUEST_TEXTTOSPEECHSTATUS":
			if ( this.recordingListener != null ) this.recordingListener.requestTextToSpeechStatus();
			break;
		case "BC_SEND_ADDCOUNTDOWN":
			if ( this.recordingListener != null ) {
				bundle = intent.getExtras();
				if ( bundle != null ) {
					int addValue = bundle.getInt("EX_ADDCOUNTDOWNVALUE");
					this.recordingListener.addCountdown(addValue);
				}
			}
			break;
		case "BC_REQUEST_LOCATION":
			if ( this.recordingListener != null ) this.recordingListener.requestLocation();
			break;
		case "BC_REQUEST_BILLINGSERVICECONNETED":
			if ( this.billingListener != null ) this.billingListener.checkBillingServiceConnected();
			break;
		case "BC_SEND_SETLASTRECORDINGWORKOUTID":
			if ( this.serviceCallback != null ) {
				bundle = intent.getExtras();
				if ( bundle != null ) {
					// getLong gives 0 when EX_WORKOUTID is missing, so a bare intent schedules the
					// task with workout id 0.
					long workoutId = bundle.getLong("EX_WORKOUTID");
					DataCollectorService service = (DataCollectorService) this.serviceCallback;
					service.runTask(new ServiceDelayedTask(service, workoutId, 1));
				}
			}
			break;
		case ConnectivityManager.CONNECTIVITY_ACTION:
			if ( this.connectivityListener != null ) {
				// Same check as checkConnectivity, except the transport test uses the context
				// handed to onReceive instead of appContext.
				final ConnectivityManager connectivityManager = (ConnectivityManager) this.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				if ( connectivityManager != null ) {
					boolean available = AppUtils.hasInternetTransport(context);
					this.connectivityListener.onAvailabilityChanged(available);
				}
			}
			break;
		case "BC_REQUEST_WORKOUTID":
			// The answer goes out through the service's own broadcastRelay, not this instance.
			// That relay must be registered or sendWorkoutId drops it. With no trip recorder the
			// reply is -1, so listeners get onTimeUpdate(-1).
			if ( this.serviceCallback != null ) {
				DataCollectorService service = (DataCollectorService) this.serviceCallback;
				TripRecorder tripRecorder = service.tripRecorder;
				if ( tripRecorder != null ) {
					service.broadcastRelay.sendWorkoutId(tripRecorder.getTrip().rowId);
				} else {
					service.broadcastRelay.sendWorkoutId(-1L);
				}

			}
			break;
		case "BC_REQUEST_SKUDETAILS":
			// requestSkuDetails is called only when the intent carries extras, so a request sent
			// with none is ignored.
			if ( this.billingListener != null ) {
				bundle = intent.getExtras();
				if ( bundle != null ) {
					this.billingListener.requestSkuDetails();
				}
			}
			break;
		case "BC_SEND_LOCATION":
			bundle = intent.getExtras();
			// A missing EX_LOCATION gives null, and that null is still handed to onLocation.
			if ( bundle != null ) {
				Location sendLocation = bundle.getParcelable("EX_LOCATION");
				if ( this.dataListener != null ) this.dataListener.onLocation(sendLocation);
			}
			break;
		case "BC_REQUEST_COUNTDOWN":
			if ( this.recordingListener != null ) this.recordingListener.requestCountdown();
			break;
		case "BC_SEND_ISSELFSTARTED":
			bundle = intent.getExtras();
			if ( bundle != null ) {
				boolean isSelfStarted = bundle.getBoolean("EX_ISSELFSTARTED");
			}
			break;
		case "BC_SEND_BILLINGSERVICECONNETED":
			if ( this.billingListener != null ) {
				bundle = intent.getExtras();
				if ( bundle != null ) {
					boolean isConnected = bundle.getBoolean("EX_BILLINGSERVICECONNETED");
					int responseCode = bundle.getInt("EX_BILLINGSERVICERESPONSECODE");
				}
			}
			break;
		case "BC_SEND_COMPASSBEARING":
			bundle = intent.getExtras();
			if ( bundle != null ) {
				double trueNorthBearing = bundle.getDouble("EX_COMPASSBEARING");
			}
			break;
		case "BC_SEND_ISSTARTED":
			// A missing EX_ISSTARTED reads as false, so it counts as not started. The service is
			// asked to stop only in that case and only while getRecordingState() returns 1. Any
			// other state leaves it running.
			if ( this.serviceCallback != null ) {
				bundle = intent.getExtras();
				if ( bundle != null ) {
					boolean isStarted = bundle.getBoolean("EX_ISSTARTED");
					DataCollectorService service = (DataCollectorService) this.serviceCallback;
					if ( !isStarted ) {
						if ( service.getRecordingState() == 1 ) {
							service.stopSelfIfIdle();
						}
					}
				}
			}
			break;
		case "BC_SEND_REINITTEXTTOSPEECH":
			if ( this.recordingListener != null ) this.recordingListener.reinitTextToSpeech();
			break;
		case "BC_SEND_ISPRODUCTPURCHASED":
			if ( this.billingListener != null ) {
				bundle = intent.getExtras();
				if ( bundle != null ) {
					String purchasedSKU = bundle.getString("EX_ISPRODUCTPURCHASEDPRODUCTID");
					boolean isPurchased = bundle.getBoolean("EX_ISPRODUCTPURCHASEDPURCHASED");
				}
			}
			break;
		case "BC_SEND_TEXTTOSPEECHSTATUS":
			bundle = intent.getExtras();
			if ( bundle != null ) {
				int ttsStatus = bundle.getInt("EX_TEXTTOSPEECHSTATUS");
			}
			break;
		case "BC_REQUEST_ISSELFSTARTED":
			if ( this.recordingListener != null ) this.recordingListener.requestIsSelfStarted();
			break;
		case "BC_SEND_SERVICEWEATHERSTATE":
			bundle = intent.getExtras();
			// The weather state arrives as a plain int and is passed unchanged to
			// dataListener.onStatus.
			if ( bundle != null ) {
				int serviceWeatherState = bundle.getInt("EX_SERVICEWEATHERSTATE");
				if ( this.dataListener != null ) this.dataListener.onStatus(serviceWeatherState);
			}
			break;
		case "BC_SEND_SETCOUNTDOWN":
			// An absent EX_SETCOUNTDOWNVALUE gives setCountdown(0). BC_SEND_ADDCOUNTDOWN above
			// likewise adds 0.
			if ( this.recordingListener != null ) {
				bundle = intent.getExtras();
				if ( bundle != null ) {
					int countDown = bundle.getInt("EX_SETCOUNTDOWNVALUE");
					this.recordingListener.setCountdown(countDown);
				}
			}
			break;
		case "BC_REQUEST_PURCHASES":
			if ( this.billingListener != null ) {
				bundle = intent.getExtras();
				if ( bundle != null ) {
					String type = bundle.getString("EX_SKUTYPE");
					this.billingListener.requestPurchases();
				}
			}
			break;
		case "BC_SEND_RECODRINGKEYSLOCKED":
			if ( this.recordingListener != null ) {
				bundle = intent.getExtras();
				if ( bundle != null ) {
					final boolean keysLocked = bundle.getBoolean("EX_RECODRINGKEYSLOCKED");
					this.recordingListener.setRecordingKeysLocked(keysLocked);
				}
			}
			break;
		case "BC_SEND_STOPRECORDING":
			if ( this.recordingListener != null ) this.recordingListener.stopRecording();
			break;
		case "BC_SEND_PAUSERECODRING":
			if ( this.recordingListener != null ) this.recordingListener.pauseRecording();
			break;
		case "BC_SEND_SKUDETAILS":
			if ( this.billingListener != null ) {
				bundle = intent.getExtras();
				if ( bundle != null ) {
					String[] skus = bundle.getStringArray("EX_SKUDETAILS");
				}
			}
			break;
		case "BC_SEND_WORKOUTID":
			bundle = intent.getExtras();
			// The workout id is forwarded to onTimeUpdate. This carries the -1 that the
			// BC_REQUEST_WORKOUTID case sends when no trip is recording.
			if ( bundle != null ) {
				long workoutId = bundle.getLong("EX_WORKOUTID");
				if ( this.dataListener != null ) this.dataListener.onTimeUpdate(workoutId);
			}
			break;
		case "BC_REQUEST_GPSSTATUS":
			if ( this.recordingListener != null ) this.recordingListener.requestGpsStatus();
			break;
		case "BC_SEND_SETGOALID":
			if ( this.serviceCallback != null ) {
				bundle = intent.getExtras();
				if ( bundle != null ) {
					long goalId = bundle.getLong("EX_GOALID");
				}
			}
			break;
		case "BC_REQUEST_WEATHER":
			if ( this.recordingListener != null ) this.recordingListener.requestWeather();
			break;
		case "BC_SEND_LASTKNOWNLOCATION":
			bundle = intent.getExtras();
			if ( bundle != null ) {
				Location location = bundle.getParcelable("EX_LASTKNOWNLOCATION");
				if ( this.dataListener != null ) this.dataListener.onLocation(location);
			}
			break;
		case "BC_SEND_WEATHER":
			bundle = intent.getExtras();
			if ( bundle != null ) {
				WeatherInfo weatherData = bundle.getParcelable("EX_WEATHER");
				if ( this.dataListener != null ) this.dataListener.onWeather(weatherData);
			}
			break;
		case "BC_SEND_ISWORKOUTSAVING":
			// Reads the four keys written by sendWorkoutSaving and forwards them in the listener's
			// parameter order.
			bundle = intent.getExtras();
			if ( bundle != null ) {
				int status = bundle.getInt("EX_STATUS");
				String _GoalUuid = bundle.getString("EX_GOALUUID");
				int _GoalType = bundle.getInt("EX_GOALTYPE");
				long workoutId = bundle.getLong("EX_WORKOUTID");
				if ( this.savingListener != null ) this.savingListener.onWorkoutSaving(status, _GoalType, _GoalUuid, workoutId);
			}
			break;
		case "BC_SEND_PURCHASES":
			if ( this.billingListener != null ) {
				bundle = intent.getExtras();
				// billingListener.onPurchases receives the response code and the array exactly as
				// sent, with 0 and null when they are absent.
				if ( bundle != null ) {
					int responseCode = bundle.getInt("EX_PURCHASESRESPONSECODE");
					String[] purchasedSKU = bundle.getStringArray("EX_PURCHASES");
					this.billingListener.onPurchases(responseCode, purchasedSKU);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing unless preferenceListener is set. The key is matched against resource strings,
	 * so renaming a setting key in resources changes which branch runs. Each branch catches its
	 * own exception and reports it to CrashReporter, so a malformed value never escapes this
	 * callback.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if ( this.preferenceListener != null ) {
			if ( key.equals(this.appContext.getResources().getString(R.string.setting_recordingmode)) ) {
				try {
					// Same parsing as applyStoredSetting, but a non-numeric mode is reported
					// instead of thrown.
					String mode = sharedPreferences.getString(this.appContext.getResources().getString(R.string.setting_recordingmode), RESHANDLERTOZERO);
					this.preferenceListener.onModeChanged(Integer.parseInt(mode));
				} catch ( Exception ex ) {
					CrashReporter.report(ex);
				}
			} else if ( key.equals(this.appContext.getResources().getString(R.string.setting_heartratesource)) ) {
				try {
					String source = sharedPreferences.getString(this.appContext.getResources().getString(R.string.setting_heartratesource), RESHANDLERTOZERO);
					// The parsed value is not passed on. The branch's only effect is that a
					// non-numeric heart-rate source value gets reported.
					Integer.parseInt(source);
				} catch ( Exception ex ) {
					CrashReporter.report(ex);
				}
			} else if ( key.equals(this.appContext.getResources().getString(R.string.setting_mediaplayer)) ) {
				try {
					String value = sharedPreferences.getString(this.appContext.getResources().getString(R.string.setting_mediaplayer), RESHANDLERTOZERO);
					Integer.parseInt(value);
				} catch ( Exception ex ) {
					CrashReporter.report(ex);
				}
			} else if ( key.equals(this.appContext.getResources().getString(R.string.setting_lights)) ) {
				try {
					String value = sharedPreferences.getString(this.appContext.getResources().getString(R.string.setting_lights), RESHANDLERTOZERO);
					Integer.parseInt(value);
				} catch ( Exception ex ) {
					CrashReporter.report(ex);
				}
			} else if ( key.equals(this.appContext.getResources().getString(R.string.setting_countdown)) ) {
				try {
					// This fires after storeIntSetting writes the key, so a store on one relay
					// reaches onCountChanged on every registered relay that has a
					// preferenceListener.
					int count = sharedPreferences.getInt(this.appContext.getResources().getString(R.string.setting_countdown), 0);
					this.preferenceListener.onCountChanged(count);
				} catch ( Exception ex ) {
					CrashReporter.report(ex);
				}
			} else if ( key.equals("SHOWENERGYMANAGERWARNING_KEY") ) {
				try {
					// A key that was removed reads as false and so calls setActive(false).
					boolean showManagerWarning = sharedPreferences.getBoolean("SHOWENERGYMANAGERWARNING_KEY", false);
					this.preferenceListener.setActive(showManagerWarning);
				} catch ( Exception ex ) {
					CrashReporter.report(ex);
				}
			} else if ( key.equals(this.appContext.getResources().getString(R.string.SETTING_HRMMANUFACTURERIDFIRST))
					|| key.equals(this.appContext.getResources().getString(R.string.SETTING_HRMMANUFACTURERIDSECOND)) ) {
				// A change to either of the two manufacturer-id keys ends in the same onFinished
				// call. Both ids are read, but neither is handed to the listener.
				try {
					String firstId = sharedPreferences.getString(this.appContext.getResources().getString(R.string.SETTING_HRMMANUFACTURERIDFIRST), "");
					String secondId = sharedPreferences.getString(this.appContext.getResources().getString(R.string.SETTING_HRMMANUFACTURERIDSECOND), "");
					firstId.isEmpty();
					this.preferenceListener.onFinished();

				} catch ( Exception ex ) {
					CrashReporter.report(ex);
				}
			}
		}
	}

	/**
	 * Pairs with the BC_SEND_SENSORSTATE case, which reads EX_SENSORSTATE.
	 */
	public void sendSensorState(int sensorState) {
		if ( !this.registered ) return;
		final Intent intent = new Intent("BC_SEND_SENSORSTATE");
		intent.putExtra("EX_SENSORSTATE", sensorState);
		LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(intent);
	}

	/**
	 * Read back by relays listing stateActions and handed to dataListener.onStatus.
	 */
	public void sendServiceWeatherState(int serviceWeatherState) {
		if ( !this.registered ) return;
		final Intent intent = new Intent("BC_SEND_SERVICEWEATHERSTATE");
		intent.putExtra("EX_SERVICEWEATHERSTATE", serviceWeatherState);
		LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(intent);
	}

	/**
	 * A relay whose serviceCallback is set receives this and schedules a ServiceDelayedTask with
	 * this id.
	 */
	public void sendLastRecordingWorkoutId(long workoutId) {
		if ( !this.registered ) return;
		final Intent intent = new Intent("BC_SEND_SETLASTRECORDINGWORKOUTID");
		intent.putExtra("EX_WORKOUTID", workoutId);
		LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(intent);
	}

	/**
	 * Stores the sport picked for the next recording in the shared preferences.
	 */
	public void storeIntSetting(int count) {
		// Both the registered flag and a loaded preferences object are required. apply() updates
		// the in-memory value at once and writes to disk later, and the change callback then fires
		// on registered listeners.
		if ( !this.registered ) return;
		if ( this.preferences != null ) {
			final SharedPreferences.Editor editor = this.preferences.edit();
			editor.putInt(this.appContext.getResources().getString(R.string.setting_countdown), count);
			editor.apply();
		}
	}

	/**
	 * The goal id is always sent as 0L, whatever the caller. The receiving case forwards only the
	 * sport number.
	 */
	public void sendStartRecording(int sportNumberSelected) {
		if ( !this.registered ) return;
		final Intent intent = new Intent("BC_SEND_STARTRECORDING");
		intent.putExtra("EX_SPORTNUMBER", sportNumberSelected);
		intent.putExtra("EX_GOALID", 0L);
		LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(intent);
	}

	/**
	 * Read back as EX_TEXTTOSPEECHSTATUS in the BC_SEND_TEXTTOSPEECHSTATUS case.
	 */
	public void sendTextToSpeechStatus(int ttsInitStatus) {
		if ( !this.registered ) return;
		final Intent intent = new Intent("BC_SEND_TEXTTOSPEECHSTATUS");
		intent.putExtra("EX_TEXTTOSPEECHSTATUS", ttsInitStatus);
		LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(intent);
	}

	/**
	 * WeatherInfo travels as a Parcelable extra and comes back through getParcelable into
	 * dataListener.onWeather.
	 */
	public void sendWeather(WeatherInfo weatherData) {
		if ( !this.registered ) return;
		final Intent intent = new Intent("BC_SEND_WEATHER");
		intent.putExtra("EX_WEATHER", weatherData);
		LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(intent);
	}

	/**
	 * Also used as the reply to BC_REQUEST_WORKOUTID, with -1 meaning no trip recorder was
	 * present.
	 */
	public void sendWorkoutId(long workoutId) {
		if ( !this.registered ) return;
		final Intent intent = new Intent("BC_SEND_WORKOUTID");
		intent.putExtra("EX_WORKOUTID", workoutId);
		LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(intent);
	}

}
