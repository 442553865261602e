/*
 * Answers whether paid features are available, from one of two sources. When the premium-mode
 * preference is on and WeightFunctions reports the provider enabled, answers come from stored
 * preferences: an expiry date and a purchased flag. Otherwise they come from the shared
 * BillingManager, and only while it is connected; a disconnected manager makes every billing check
 * false or null. startListening registers for preference changes and billing broadcasts and
 * forwards them to one StateListener, and stopListening undoes all of it.
 */
package app.chart;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.async.WeightFunctions;
import app.billing3.BillingManager;
import app.log.CrashReporter;
import app.log.LocalDataStore;
import app.log.ProviderPreferences;
import app.tracking.BroadcastRelay;
import app.tracking.TrackingCallbacks;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.mivatec.R;
import com.mivatec.services.backup.BackupWorker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class PremiumManager implements SharedPreferences.OnSharedPreferenceChangeListener,
		TrackingCallbacks {
	public final Context context;
	// Preference names
	public final String premiumKey, purchaseKey, renewalKey, lifetimeKey, trialKey,
			expiryDateKey, productId;
	public final SharedPreferences prefs;  // Shared preferences
	public final BroadcastRelay billingHelper;  // Helper to manage billing messages
	public StateListener listener;  // Listener for purchases

	/**
	 * Preference names are read from string resources once, and productId is read once from
	 * ProviderPreferences, so later changes there are not seen by this object.
	 */
	public PremiumManager(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		ProviderPreferences providerPrefs = ProviderPreferences.getInstance(context.getApplicationContext());
		premiumKey = context.getString(R.string.pref_premium_mode);
		purchaseKey = context.getString(R.string.pref_premium_ispurchased);
		renewalKey = context.getString(R.string.pref_premium_backup_renewal);
		expiryDateKey = context.getResources().getString(R.string.pref_premium_backup_expires);
		context.getResources().getString(R.string.pref_premium_backup_lastsync);
		lifetimeKey = context.getResources().getString(R.string.pref_premium_expires);
		trialKey = context.getResources().getString(R.string.pref_premium_ismonthly);
		// The relay is given the broadcast actions it listens for; its callbacks reach this object
		// only after startListening sets billingListener.
		billingHelper = new BroadcastRelay(context.getApplicationContext(), new String[] {
				"BC_SEND_SKUDETAILS",
				"BC_SEND_PURCHASES",
				"BC_SEND_PURCHASES",
				"BC_SEND_SKUDETAILS_UPDATED"
		});
		productId = providerPrefs.getString("bilpdi1", "");
	}

	/**
	 * Both the premium-mode preference and the provider check must hold; this one choice decides
	 * which source every method below uses.
	 */
	public boolean isDeviceEligible() {
		// Mode is premium
		boolean isPremiumMode = prefs.getBoolean(premiumKey, false);
		boolean isEnabled = WeightFunctions.isProviderEnabled(context);
		return (isPremiumMode && isEnabled);
	}

	/**
	 * Stored-expiry mode is true only while the expiry date lies after now; billing mode is true
	 * only when connected billing reports productId purchased. isAdFree, hasPaidAccess and
	 * isTrialActive use this same rule.
	 */
	public boolean isPremium() {
		boolean ret = false;
		if (isDeviceEligible()) {
			ret = isExpiryInFuture();
		} else {
			ret = isSkuPurchased(this.productId);
		}
		return ret;
	}

	public boolean isAdFree() {
		boolean ret = false;
		if (isDeviceEligible()) {
			ret = isExpiryInFuture();
		} else {
			ret = isSkuPurchased(this.productId);
		}
		return ret;
	}

	public boolean hasPaidAccess() {
		boolean ret = false;
		if (isDeviceEligible()) {
			ret = isExpiryInFuture();
		} else {
			ret = isSkuPurchased(this.productId);
		}
		return ret;
	}

	/**
	 * Billing mode only asks whether productId appears among the manager's listed product details,
	 * not whether it was bought; stored-expiry mode always allows.
	 */
	public boolean isRouteSyncAllowed() {
		boolean ret = true;
		if (isDeviceEligible()) {
			ret = true;
		} else {
			ret = hasSku(this.productId);
		}
		return ret;
	}

	public boolean isTrialActive() {
		boolean ret = false;
		if (isDeviceEligible()) {
			ret = isExpiryInFuture();
		} else {
			ret = isSkuPurchased(this.productId);
		}
		return ret;
	}

	/**
	 * The reverse of the others: outside stored-expiry mode this is always true, inside it follows
	 * the purchased flag.
	 */
	public boolean isUnlocked() {
		boolean ret = true;
		if (isDeviceEligible()) {
			ret = prefs.getBoolean(purchaseKey, false);
		} else {
			ret = true;
		}
		return ret;
	}

	public boolean isSkuPurchased(String sku) {
		boolean ret = false;
		BillingManager manager = getActiveSubscription();
		if (manager != null) {
			ret = manager.isProductPurchased(sku);
		}
		return ret;
	}

	/**
	 * A yyyy-MM-dd string parses to midnight at the start of that day in the device's time zone,
	 * so access ends as that day begins; Locale.ENGLISH keeps the parse independent of device
	 * language. A value that does not parse is reported, date stays 0 and the result is false.
	 */
	public boolean isExpiryInFuture() {
		String premiumExpiryDateValue = expiryDateKey;
		boolean ret = false;
		String expiryDate = prefs.getString(premiumExpiryDateValue,
				"");
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		long date = 0L;
		try {
			Date formatted = format.parse(expiryDate);
			date = formatted.getTime();
		} catch (ParseException e) {
			// If there is one, log it and ignore it
			CrashReporter.report(e);
		}
		if (date > LocalDataStore.getInstance2().now()) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Stored-expiry mode reads the purchased flag; billing mode uses the same listing check as
	 * isRouteSyncAllowed.
	 */
	public boolean isSubscribed() {
		boolean ret = false;
		if (isDeviceEligible()) {
			ret = prefs.getBoolean(purchaseKey, false);
		} else {
			ret = hasSku(this.productId);
		}
		return ret;
	}

	/**
	 * Stored-expiry mode reads the preference under trialKey; billing mode again uses hasSku.
	 */
	public boolean isLifetime() {
		boolean ret = false;
		if (isDeviceEligible()) {
			ret = prefs.getBoolean(trialKey, false);
		} else {
			ret = hasSku(this.productId);
		}
		return ret;
	}

	/**
	 * Returns BackupWorker.hasSyncError only in stored-expiry mode or when isTrialActive holds;
	 * otherwise false.
	 */
	public boolean canBackup() {
		boolean ret = false;
		if (isDeviceEligible()) {
			ret = BackupWorker.hasSyncError(context);
		} else {
			if (isTrialActive()) {
				ret = BackupWorker.hasSyncError(context);
			}
		}
		return ret;
	}

	/**
	 * Three outcomes: stored-expiry mode gives the expiry line plus backup status, billing mode
	 * with access gives a fixed heading plus the status, and without access only a fixed message.
	 */
	public String getBackupStatusText() {
		String status;
		if (isDeviceEligible()) {
			status = getExpiryText() + "\n" + BackupWorker.buildBackupStatus(context);
		} else {
			if (isTrialActive()) {
				status = context.getString(R.string.premium_backup_status) + "\n" +
						BackupWorker.buildBackupStatus(context);
			} else {
				status = context.getString(R.string.premium_computer_backup);
			}
		}
		return status;
	}

	/**
	 * Calling again replaces the previous listener. When the relay is already registered, a
	 * details request is broadcast first, so a repeat start still asks for fresh product details.
	 */
	public void startListening (StateListener listener) {
		this.listener = listener;
		prefs.registerOnSharedPreferenceChangeListener(this);
		this.billingHelper.billingListener = this;
		if (this.billingHelper.registered) {
			Intent intent = new Intent("BC_REQUEST_SKUDETAILS");
			LocalBroadcastManager.getInstance(this.billingHelper.appContext).sendBroadcast(intent);
		}
		this.billingHelper.register();
	}

	public void stopListening() {
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		this.billingHelper.unregister();
		this.billingHelper.billingListener = null;
		this.listener = null;
	}

	@Override
	public void checkBillingServiceConnected() {

	}

	@Override
	public void onSkuDetailsUpdated() {
		// Copying the field first means a stopListening between the null check and the call cannot
		// cause a NullPointerException.
		final StateListener l = listener;
		if (l != null) {
			l.onStateChanged();
		}
	}

	@Override
	public void requestSkuDetails() {

	}

	@Override
	public void requestPurchases() {

	}

	/**
	 * Returns the shared instance only when connected, so every billing-based check reads as not
	 * purchased while it is connecting.
	 */
	public BillingManager getActiveSubscription() {
		BillingManager billingUtil = BillingManager.getInstance(this.context.getApplicationContext());
		if (billingUtil != null && billingUtil.connected) {
			return billingUtil;
		} else {
			return null;
		}
	}

	/**
	 * Exact, case-sensitive match of productId against each entry of purchaseList, which must hold
	 * ProductDetails; stops at the first match.
	 */
	public boolean hasSku(String sku) {
		boolean ret = false;
		BillingManager manager = getActiveSubscription();
		if (manager != null) {
			ArrayList products = manager.purchaseList;
			if (products != null) {
				// Iterate the list of products
				for (Object skuDetail : products) {
					// The match is on the product id of each product detail entry.
					if (((ProductDetails) skuDetail).getProductId().equals(sku)) {
						ret = true;
						break;
					}
				}
			}
		}
		return ret;
	}

	@Override
	public void onPurchases(int responseCode, String[] purchases) {
		final StateListener l = listener;
		if (l != null) {
			l.onPurchasesUpdated();
		}
	}

	@Override
	public void onMessage(String message) {

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		if (premiumKey.equals(key)) {
			final StateListener l = listener;
			if (l != null) {
				l.onAccountChanged();
			}
		} else if (expiryDateKey.equals(key)) {
			final StateListener l = listener;
			if (l != null) {
				l.onPurchasesUpdated();
			}
		} else if (purchaseKey.equals(key)) {
			final StateListener l = listener;
			if (l != null) {
				l.onStateChanged();
			}
		} else if (renewalKey.equals(key)) {
			final StateListener l = listener;
			if (l != null) {
				l.onStateChanged();
			}
		} else if (lifetimeKey.equals(key)) {
			final StateListener l = listener;
			if (l != null) {
				l.onStateChanged();
			}
		}
	}

	/**
	 * Finds the first product with id premium_ae_monthly and returns the formatted price of the
	 * first pricing phase of the first offer that has any phase: with a first offer of no phases
	 * and a second whose first phase shows 4.99, the result is 4.99. Null if billing is
	 * disconnected, the product is absent or no offer has a phase.
	 */
	public String getMonthlySku() {
		String sku = null;
		BillingManager manager = getActiveSubscription();
		if (manager != null) {
			ArrayList products = manager.purchaseList;
			if (products != null) {
				// Iterate the list of products
				outerloop:{
					for (Object product : products) {
						ProductDetails skuDetail = (ProductDetails) product;
						if (skuDetail.getProductId().equals("premium_ae_monthly")) {
							// Take the first entry of each offer until one is found
							if (skuDetail.getSubscriptionOfferDetails() != null) {
								List offers = skuDetail.getSubscriptionOfferDetails();
								for (Object offerDetails : offers) {
									for (Object entry : ((ProductDetails.SubscriptionOfferDetails) offerDetails).getPricingPhases().getPricingPhaseList()) {
										sku = ((ProductDetails.PricingPhase) entry).getFormattedPrice();
										break;
									}
									if (sku != null) {
										break outerloop;
									}
								}
							}
							// Only the first matching product is checked
							break outerloop;
						}
					}
				}
			}
		}
		return sku;
	}

	/**
	 * Empty when the stored date does not parse; a date strictly before now gets the expired
	 * label, one equal to or after now the expires label, each followed by a short date and time.
	 */
	public String getExpiryText() {
		String expiryContent = null;
		new UnitFormatter(this.context);
		final String expiryDateKey = context.getResources().getString(R.string.pref_premium_backup_expires);
		String expiry = prefs.getString(expiryDateKey, "");
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		long date = 0L;
		try {
			Date formatted = format.parse(expiry);
			date = formatted.getTime();
		} catch (ParseException e) {
			// If there is one, log it and ignore it
			CrashReporter.report(e);
		}
		if (date != 0L) {
			if (date < LocalDataStore.getInstance2().now()) {
				expiryContent = this.context.getResources().getString(R.string.premium_expired) + " " +
						UnitFormatter.formatDateTime(DateFormat.SHORT, DateFormat.SHORT, date);
			} else {
				expiryContent = this.context.getResources().getString(R.string.premium_expires) + " " +
						UnitFormatter.formatDateTime(DateFormat.SHORT, DateFormat.SHORT, date);
			}
		} else {
			expiryContent = "";
		}
		return expiryContent;
	}

	/*
	 * Returns true if auto renewal is enabled in the active google purchase
	 */
	public boolean hasAutoRenewingPurchase() {
		// Only purchases that include productId count; one whose JSON cannot be read is skipped
		// rather than failing the check.
		boolean ret = false;
		BillingManager manager = getActiveSubscription();
		if (manager != null) {
			ArrayList<Purchase> purchases = manager.purchases;
			if (purchases != null) {
				for (Purchase purchase : purchases) {
					if (purchase.getProducts().contains(productId)) {
						// Check for autorenewing
						JSONObject jo;
						try {
							jo = new JSONObject(purchase.getOriginalJson());
						} catch (JSONException e) {
							continue;
						}
						// A purchaseState of 4 is treated as pending and every other value,
						// including a missing one, as purchased; a missing autoRenewing counts as
						// false. The first purchased, auto-renewing match returns true.
						int purchaseState = jo.optInt("purchaseState", Purchase.PurchaseState.PURCHASED);
						purchaseState = purchaseState != 4 ?
								Purchase.PurchaseState.PURCHASED : Purchase.PurchaseState.PENDING;
						boolean autoRenew = jo.optBoolean("autoRenewing");
						if (purchaseState == Purchase.PurchaseState.PURCHASED && autoRenew) {
							ret = true;
							break;
						}
					}
				}
			}
		}
		return ret;
	}
}
