package app.billing3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.billing.BillingClient;
import app.billing2.PurchaseSyncTask;
import app.billing.task.DispatchRunnable;
import app.chart.InstallIdProvider;
import app.log.CrashReporter;
import app.log.ProviderPreferences;
import app.tracking.BroadcastRelay;

/**
 * The premium purchase: one billing client for the app, the premium products' details
 * (purchaseList) and the purchases that Play reports. The product id and type come from the
 * provider preferences ("bilpdi1", "bilpdt1"). Every change of the purchases is broadcast as
 * BC_SEND_PURCHASES with the purchased product ids; a change of the product details as
 * BC_SEND_SKUDETAILS_UPDATED. Without Play's billing service the client never connects, so the
 * lists stay empty and the app stays unpaid.
 */
public final class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {

    private static BillingManager instance;

    public final BillingClient billingClient;
    public final ProviderPreferences preferences;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Sends the billing broadcasts. */
    public final BroadcastRelay callbackHandler;
    /** The premium products' details. */
    public final ArrayList purchaseList = new ArrayList();
    public final ArrayList<Purchase> purchases = new ArrayList<>();
    public volatile boolean connected;
    public volatile boolean ready;

    /** What runs once the client is connected; started by startConnection. */
    private final ArrayList<Runnable> pending = new ArrayList<>();

    private BillingManager(Context context) {
        this.preferences = ProviderPreferences.getInstance(context);
        this.callbackHandler = new BroadcastRelay(context, BroadcastRelay.billingActions);
        this.callbackHandler.register();
        this.billingClient = new BillingClient(context, this);
    }

    /** The app's billing manager; the first call connects it and asks for products and purchases. */
    public static BillingManager getInstance(Context context) {
        synchronized (BillingManager.class) {
            if (instance == null) {
                instance = new BillingManager(context.getApplicationContext());
                new DispatchRunnable(instance, 3).run();
            }
            return instance;
        }
    }

    /** Connects the client and runs the task once it is connected. */
    public void startConnection(Runnable task) {
        synchronized (this.pending) {
            if (task != null) {
                this.pending.add(task);
            }
        }
        this.billingClient.startConnection(this);
    }

    /** Runs the task now when connected, else once the client is connected. */
    public void executeTask(Runnable task) {
        if (this.connected) {
            task.run();
        } else {
            startConnection(task);
        }
    }

    /** Asks Play for the purchases of the premium product's type; the listener gets the answer. */
    public void queryPurchases(PurchasesResponseListener listener) {
        String type = this.preferences.getString("bilpdt1", "subs");
        executeTask(() -> this.billingClient.queryPurchasesAsync(type, listener));
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        this.connected = result.getResponseCode() == 0;
        this.ready = this.connected;
        ArrayList<Runnable> tasks;
        synchronized (this.pending) {
            tasks = new ArrayList<>(this.pending);
            this.pending.clear();
        }
        if (this.connected) {
            for (Runnable task : tasks) {
                task.run();
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        this.connected = false;
        this.ready = false;
    }

    /** Adds the reported purchases, uploads them (PurchaseSyncTask) and broadcasts the purchased product ids. */
    @Override
    public void onPurchasesUpdated(BillingResult result, List purchases) {
        if (result.getResponseCode() == 0 && purchases != null) {
            this.purchases.addAll((List<Purchase>) purchases);
            // the purchases are stored and posted to the vendor with the install id; the app checks no signature
            ArrayList<JSONObject> reported = new ArrayList<>();
            try {
                for (Purchase purchase : this.purchases) {
                    reported.add(new JSONObject().put("purchase", purchase.getOriginalJson()).put("verified", false));
                }
            } catch (JSONException e) {
                CrashReporter.report(e);
            }
            Context context = this.callbackHandler.appContext;
            new PurchaseSyncTask(context, InstallIdProvider.getInstance(context).getInstallId()).execute(reported.toArray());
        }
        ArrayList<String> products = new ArrayList<>();
        for (Purchase purchase : this.purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                products.addAll(purchase.getProducts());
            }
        }
        this.callbackHandler.sendPurchases(result.getResponseCode(), products.toArray(new String[0]));
    }

    /** Whether Play reports the product as bought. */
    public boolean isProductPurchased(String productId) {
        for (Purchase purchase : this.purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getProducts().contains(productId)) {
                return true;
            }
        }
        return false;
    }
}
