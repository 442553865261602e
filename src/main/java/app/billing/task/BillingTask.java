package app.billing.task;

import app.dispatch.BillingParams;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.acra.config.CoreConfiguration;
import org.acra.sender.LegacySenderService;

import app.billing.model.Dispatcher;

import app.dispatch2.IntentHandler;
import app.health.service.AppContextHelper;
import app.log.CrashReporter;
import app.billing3.BillingManager;
import kotlin.jvm.internal.Intrinsics;

/**
 * Runs one of several unrelated actions picked by kind; target, arg and extra are cast per kind,
 * so a mismatched combination fails with ClassCastException when run, not when constructed.
 */
public final class BillingTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;
    public final Object extra;

    /**
     * Shortcut for kind 1: launches the purchase flow for the fixed product id
     * "premium_ae_monthly" from the given activity.
     */
    public BillingTask(BillingManager manager, Activity activity) {
        this.kind = 1;
        this.target = manager;
        this.arg = "premium_ae_monthly";
        this.extra = activity;
    }

    public BillingTask(Object target, Object arg, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
        this.extra = extra;
    }

    @Override
    public final void run() {
        ProductDetails productDetails = null;
        switch (this.kind) {
            case 0:
                BinderHandleG tokenCallback = (BinderHandleG) this.extra;
                ((ContextHolder) this.target).context.getSharedPreferences("PermissionTokenManager.healthdata", 0).edit().putString("token", (String) this.arg).commit();
                try {
                    // One-way binder call to the remote token callback
                    Parcel parcel = Parcel.obtain();
                    try {
                        parcel.writeInterfaceToken("androidx.health.platform.client.impl.sdkservice.ISetPermissionTokenCallback");
                        tokenCallback.binder.transact(1, parcel, null, 1);
                    } finally {
                        // Recycled in finally so the pooled parcel is returned even when transact
                        // throws.
                        parcel.recycle();
                    }
                } catch (RemoteException e) {
                    Log.e("d", "HealthDataSdkService#setPermissionToken failed: " + e.getMessage());
                }
                return;
            case 1:
                String productId = (String) this.arg;
                Activity activity = (Activity) this.extra;
                BillingManager billingManager = (BillingManager) this.target;
                // Without a billing client nothing is launched and no error is reported.
                if (((BillingClient) billingManager.billingClient) != null) {
                    try {
                        ArrayList knownProducts = billingManager.purchaseList;
                        if (knownProducts != null) {
                            Iterator it = knownProducts.iterator();
                            while (true) {
                                if (!it.hasNext()) {
                                    break;
                                }
                                ProductDetails candidate = (ProductDetails) it.next();
                                if (candidate.getProductId().equals(productId)) {
                                    productDetails = candidate;
                                    break;
                                }
                            }
                        }
                        // If no product in the list matches productId, productDetails stays null
                        // and this throws; the catch below reports it and the flow is not
                        // launched. It also assumes at least one subscription offer.
                        String offerToken = ((ProductDetails.SubscriptionOfferDetails) productDetails.getSubscriptionOfferDetails().get(0)).getOfferToken();
                        BillingFlowParams.ProductDetailsParams.Builder documentFile = BillingFlowParams.ProductDetailsParams.newBuilder();
                        documentFile.setProductDetails(productDetails);
                        // Overwrites any token the product details set for a one-time offer, so the
                        // first subscription offer's token is always the one used.
                        documentFile.setOfferToken(offerToken);
                        List of = Collections.singletonList(documentFile.build());
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(of).build();
                        ((BillingClient) billingManager.billingClient).launchBillingFlow(activity, billingFlowParams);
                        return;
                    } catch (Exception flowError) {
                        // Any failure while building or launching the flow is reported and
                        // swallowed, so the caller gets no exception.
                        CrashReporter.report(flowError);
                        flowError.printStackTrace();
                        return;
                    }
                }
                return;
            case 2:
                BillingManager queryManager = (BillingManager) this.target;
                queryManager.getClass();
                ArrayList productParamsList = new ArrayList();
                for (String requestedId : (List<String>) this.arg) {
                    QueryProductDetailsParams.Product.Builder productParamsBuilder = QueryProductDetailsParams.Product.newBuilder();
                    productParamsBuilder.setProductId(requestedId);
                    productParamsBuilder.setProductType("subs");
                    // A null id is rejected only after the builder is filled, so one null id
                    // aborts the whole query before any request is made.
                    if (requestedId == null) {
                        throw new IllegalArgumentException("Product id must be provided.");
                    }
                    productParamsList.add(productParamsBuilder.build());
                }
                // An empty id list fails here, before the client state is checked or any listener
                // is called; every id above is given type "subs", so all are of one type.
                QueryProductDetailsParams billingParams = QueryProductDetailsParams.newBuilder().setProductList(productParamsList).build();
                BillingClient billingClient = (BillingClient) queryManager.billingClient;
                if (billingClient != null) {
                    Dispatcher dispatcher = new Dispatcher((ProductDetailsResponseListener) this.extra, 9);
                    // The client answers the listener exactly once, with an empty list when it is
                    // not ready, does not support the query or is disconnected.
                    billingClient.queryProductDetailsAsync(billingParams, dispatcher);
                    return;
                }
                // With no billing client the listener is never called.
                return;
            case 3:
                BillingManager updateManager = (BillingManager) ((BillingParams) this.target).target;
                if (((BillingClient) updateManager.billingClient) != null) {
                    BillingResult updateResult = (BillingResult) this.arg;
                    // Only response code 0 replaces the stored purchases; any other code leaves
                    // them as they are and is not forwarded.
                    if (updateResult.getResponseCode() == 0) {
                        // Cleared first so the update yields the list passed in rather than adding
                        // to old entries.
                        updateManager.purchases.clear();
                        updateManager.onPurchasesUpdated(updateResult, (List) this.extra);
                        return;
                    }
                    return;
                }
                return;
            case 4:
                Intent intent = (Intent) this.arg;
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.extra;
                IntentHandler intentHandler = (IntentHandler) this.target;
                intentHandler.getClass();
                try {
                    intentHandler.handleIntent(intent);
                    return;
                } finally {
                    // Completed in finally so waiters are released even if handling the intent
                    // throws; the exception still propagates.
                    taskCompletionSource.setResult(null);
                }
            case 9:
                Service service = (LegacySenderService) this.target;
                Intrinsics.checkNotNullParameter(service, "this$0");
                Intent senderIntent = (Intent) this.extra;
                Intrinsics.checkNotNullParameter(senderIntent, "$intent");
                AppContextHelper helperHolder = new AppContextHelper(service, (CoreConfiguration) this.arg, 20);
                Bundle extras = senderIntent.getExtras();
                // A missing extras bundle is replaced with an empty one, so handle never receives
                // null.
                if (extras == null) {
                    extras = new Bundle();
                }
                helperHolder.handle(extras, false);
                // The service stops itself after one intent, whatever handle did.
                service.stopSelf();
                return;
            default:
                return;
        }
    }
}
