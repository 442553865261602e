/*
 * Wraps one Play Billing client and forwards connection, readiness, purchase flow and purchase
 * queries to it. startConnection puts its own state listener in front of the caller's, so
 * productDetailsSupported is refreshed before the caller hears of setup or disconnection.
 * executeAsync runs work on a cached thread pool and arms a timeout on a handler the caller
 * chooses. The main-thread handler and the fixed disconnected result are exposed for callers that
 * must answer without the service.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.internal.play_billing.zze;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import app.billing.model.SharedStateHolder;

/**
 * The app's billing client: the Play Billing library's client, with the state and the helpers
 * that the app's own billing calls use beside it. Without the Play Store's billing service the
 * client does not connect, so it is never ready and purchases stay unpaid.
 */
public final class BillingClient {
    public final com.android.billingclient.api.BillingClient client;
    /**
     * Bound to the main looper, so work posted through it runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool creates threads as tasks arrive and reuses idle ones.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();
    /** Logs billing events; there is no logging transport here, so it logs nothing. */
    public final SharedStateHolder stateHolder = new SharedStateHolder(null, new MenuPresenterCallback(true, "BillingLogger"));
    /** Whether the connected service answers product detail queries. */
    public volatile boolean productDetailsSupported;

    /**
     * Every purchase update goes to the given listener. Enabling pending one-time purchases lets
     * such purchases arrive in the pending state instead of being refused.
     */
    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.client = com.android.billingclient.api.BillingClient.newBuilder(context)
                .setListener(listener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
    }

    public void startConnection(BillingClientStateListener listener) {
        this.client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Set before the caller's listener runs, so the listener already sees the new
                // value. Both the setup result and the feature check must return response code 0
                // (OK).
                productDetailsSupported = result.getResponseCode() == 0
                        && client.isFeatureSupported(com.android.billingclient.api.BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode() == 0;
                listener.onBillingSetupFinished(result);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection clears the flag until the next successful setup.
                productDetailsSupported = false;
                listener.onBillingServiceDisconnected();
            }
        });
    }

    public void endConnection() {
        this.client.endConnection();
    }

    public boolean isReady() {
        return this.client.isReady();
    }

    /**
     * The params are converted to the library's form on each call. The result only says whether
     * the flow could start; purchases themselves reach the constructor's listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return this.client.launchBillingFlow(activity, params.toPlayParams());
    }

    /** Asks for the purchases of one product type ("inapp" or "subs"). */
    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        this.client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(), listener);
    }

    /**
     * Runs the task in the background; when it has not finished within the timeout (in
     * milliseconds) it is cancelled and onTimeout runs on the handler. Null when the task cannot
     * be started.
     */
    public Future executeAsync(Callable task, long timeout, Runnable onTimeout, Handler handler) {
        final Future future;
        try {
            // submit can refuse the task, in which case null is returned and no timeout is armed.
            future = this.executor.submit(task);
        } catch (RejectedExecutionException e) {
            zze.zzl("BillingClient", "Async task could not be started: " + e);
            return null;
        }
        // Uses the handler argument, not the field, so onTimeout runs on the caller's chosen
        // looper. The check fires at 95% of the timeout, truncated to whole milliseconds: a
        // timeout of 30000 gives 28500. A task that is done or already cancelled by then is left
        // alone. Otherwise cancel(true) interrupts it, and onTimeout runs if one was given.
        handler.postDelayed(() -> {
            if (!future.isDone() && !future.isCancelled()) {
                future.cancel(true);
                zze.zzl("BillingClient", "Async task is taking too long, cancel it!");
                if (onTimeout != null) {
                    onTimeout.run();
                }
            }
        }, (long) (timeout * 0.95d));
        return future;
    }

    public Handler getHandler() {
        return this.handler;
    }

    /** The answer when the service is gone. */
    public BillingResult getDisconnectedResult() {
        return ResponseCodes.SERVICE_DISCONNECTED;
    }
}
