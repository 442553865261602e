/*
 * Runs one of several unrelated deferred actions, chosen by an integer kind, and reinterprets the
 * three Object fields differently for each kind. The actions are: storing a permission token and
 * notifying a binder callback, launching a subscription purchase flow, querying subscription
 * product details, forwarding purchase updates, handling an intent, loading an emoji font,
 * finishing fragment view transitions, running a report sender, and completing scheduled work.
 * Whoever builds a task must pass objects of exactly the types its case casts to, or run throws
 * ClassCastException. Every case ends in a return, so no case falls through into the next.
 */
package app.billing.task;

import app.dispatch.BillingParams;

import app.billing.BillingClient;
import app.billing.ProductDetailsParamsBuilder;
import app.billing.ProductDetailsOptions;
import app.billing.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import app.billing.ProductParamsBuilder;
import app.billing.ProductParams;
import app.billing.QueryTask;
import app.billing.ResponseCodes;

import emoji.FontRequestCallback;
import emoji.EmojiLoadTask;
import emoji.EmojiInitializer;
import emoji.FontProviderResult;
import app.emoji.EmojiState;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.A0_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.H0_2;
import androidx.fragment.app.t0_2;
import androidx.fragment.app.y0_2;

import com.android.billingclient.api.zzcg;
import com.google.android.gms.internal.play_billing.zzbe;
import com.google.android.gms.internal.play_billing.zzco;
import com.google.android.gms.internal.play_billing.zze;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.acra.sender.LegacySenderService;

import workmodel.WorkSpecUtil;
import workmodel.WorkLogger;

import collect.ImmutableCollection;
import collect.ImmutableList;
import collect.ImmutableListIterator;
import collect.RegularImmutableList;

import workrunner.WorkRequest;
import workrunner.ExecutionListener;
import workrunner.WorkScheduler;
import app.work.WorkSpecId;

import com.google.common.util.concurrent.ListenableFuture;
import concurrent.DeferredResult;

import app.billing.model.TaskKey;
import app.billing.model.MatDbProviderUtils;
import app.billing.model.DocumentFile;
import app.billing.model.Dispatcher;
import app.billing.model.SharedStateHolder;

import com.google.firebase.messaging.EnhancedIntentService;
import app.health.service.AppContextHelper;
import app.log.CrashReporter;
import app.async.WeightFunctions;
import app.billing3.BillingManager;
import org.acra.config.CoreConfiguration;
import context.AppContext;
import helpers.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class BillingTask implements Runnable {
    /**
     * Selects the branch in run; 0 to 10 have dedicated cases and any other value falls to the
     * default scheduling branch.
     */
    public final int kind;
    /**
     * Main receiver of the action; its type depends on kind, for example a BillingManager for
     * kinds 1 and 2 or a WorkScheduler for kind 10.
     */
    public final Object target;
    public final Object arg;
    public final Object extra;

    /**
     * Fixes kind 1 and a hard-coded product id, so running this task launches the purchase flow
     * for that one subscription in the given activity.
     */
    public BillingTask(BillingManager manager, Activity activity) {
        this.kind = 1;
        this.target = manager;
        this.arg = "premium_ae_monthly";
        this.extra = activity;
    }

    /**
     * General constructor; the caller is responsible for pairing kind with target, arg and extra
     * of the types that case casts to.
     */
    public BillingTask(Object target, Object arg, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
        this.extra = extra;
    }

    @Override
    public final void run() {
        ProductDetails productDetails = null;
        // Starts true so that kind 10 still reports reschedule = true when the future cannot be
        // read.
        boolean reschedule = true;
        switch (this.kind) {
            case 0:
                BinderHandleG tokenCallback = (BinderHandleG) this.extra;
                ((ContextHolder) this.target).context.getSharedPreferences("PermissionTokenManager.healthdata", Context.MODE_PRIVATE).edit().putString("token", (String) this.arg).commit();
                try {
                    // One-way binder call to the remote token callback
                    Parcel parcel = Parcel.obtain();
                    try {
                        parcel.writeInterfaceToken("androidx.health.platform.client.impl.sdkservice.ISetPermissionTokenCallback");
                        // The last argument is IBinder.FLAG_ONEWAY, so no reply parcel is needed
                        // and null is passed for it.
                        tokenCallback.binder.transact(1, parcel, null, 1);
                    } finally {
                        // Recycled in finally so the pooled parcel is returned even if transact
                        // throws.
                        parcel.recycle();
                    }
                } catch (RemoteException e) {
                    // Only RemoteException is caught; the stored token is kept even when the
                    // notification fails.
                    Log.e("d", "HealthDataSdkService#setPermissionToken failed: " + e.getMessage());
                }
                return;
            case 1:
                String productId = (String) this.arg;
                Activity activity = (Activity) this.extra;
                BillingManager billingManager = (BillingManager) this.target;
                // Without a connected client the task silently does nothing.
                if (((BillingClient) billingManager.billingClient) != null) {
                    try {
                        // Linear search of the cached product details for the requested id; the
                        // first match wins and later duplicates are ignored.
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
                        // Uses only the first subscription offer. If no product matched or it has
                        // no subscription offers, an exception is thrown here and handled by the
                        // catch below.
                        String offerToken = ((ProductDetails.SubscriptionOfferDetails) productDetails.getSubscriptionOfferDetails().get(0)).getOfferToken();
                        DocumentFile documentFile = new DocumentFile(1);
                        documentFile.productDetails = productDetails;
                        if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                            productDetails.getOneTimePurchaseOfferDetails().getClass();
                            documentFile.offerToken = productDetails.getOneTimePurchaseOfferDetails().zzb();
                        }
                        documentFile.offerToken = offerToken;
                        // These checks throw with the given messages when the product or token is
                        // null; the catch below reports that too.
                        zzbe.zzc((ProductDetails) documentFile.productDetails, "ProductDetails is required for constructing ProductDetailsParams.");
                        zzbe.zzc((String) documentFile.offerToken, "offerToken is required for constructing ProductDetailsParams.");
                        // The purchase request is for a single product, wrapped in a one-element
                        // immutable list.
                        ImmutableList of = ImmutableList.of(new ProductDetailsParamsBuilder(documentFile));
                        MatDbProviderUtils matDbProviderUtils = new MatDbProviderUtils(1);
                        ProductDetailsOptions productDetailsOptions = new ProductDetailsOptions();
                        productDetailsOptions.flag = true;
                        matDbProviderUtils.second = productDetailsOptions;
                        matDbProviderUtils.first = new ArrayList(of);
                        // MatDbProviderUtils acts as a builder here: first holds the product
                        // params list and second holds the options, and both are set before
                        // building.
                        BillingFlowParams billingFlowParams = matDbProviderUtils.buildBillingFlowParams();
                        ((BillingClient) billingManager.billingClient).launchBillingFlow(activity, billingFlowParams);
                        return;
                    } catch (Exception flowError) {
                        CrashReporter.report(flowError);
                        flowError.printStackTrace();
                        return;
                    }
                }
                return;
            case 2:
                BillingManager queryManager = (BillingManager) this.target;
                queryManager.getClass();
                // Each requested id becomes a params entry of type "subs"; a null id aborts the
                // whole query with IllegalArgumentException.
                ArrayList productParamsList = new ArrayList();
                for (String requestedId : (List<String>) this.arg) {
                    ProductParamsBuilder productParamsBuilder = new ProductParamsBuilder();
                    productParamsBuilder.productId = requestedId;
                    productParamsBuilder.productType = "subs";
                    if (requestedId == null) {
                        throw new IllegalArgumentException("Product id must be provided.");
                    }
                    productParamsList.add(new ProductParams(productParamsBuilder));
                }
                ImmutableListIterator emptyIterator = ImmutableList.EMPTY_ITERATOR;
                ImmutableList productList;
                if ((Object) productParamsList instanceof ImmutableCollection) {
                    productList = (ImmutableList) ((List) productParamsList);
                    if (productList.isPartial()) {
                        Object[] array = productList.toArray(ImmutableCollection.EMPTY_ARRAY);
                        int length = array.length;
                        productList = length == 0 ? RegularImmutableList.EMPTY : new RegularImmutableList(array, length);
                    }
                } else {
                    // Copies the mutable list into an immutable one before validation and
                    // hand-off.
                    productList = ImmutableList.of(productParamsList.toArray());
                }
                BillingParams billingParams = new BillingParams(1, (byte) 0);
                // An empty id list is rejected here, so at least one product is always queried.
                if (productList == null || productList.isEmpty()) {
                    throw new IllegalArgumentException("Product list cannot be empty.");
                }
                // Collects the distinct product types, leaving out "play_pass_subs", so that type
                // may be mixed with one other type.
                HashSet productTypes = new HashSet();
                Iterator productIterator = productList.iterator();
                while (productIterator.hasNext()) {
                    ProductParams productParams = (ProductParams) productIterator.next();
                    if (!"play_pass_subs".equals(productParams.productType)) {
                        productTypes.add(productParams.productType);
                    }
                }
                // More than one remaining type rejects the query; for example "subs" plus "inapp"
                // throws, while "subs" plus "play_pass_subs" passes.
                if (productTypes.size() > 1) {
                    throw new IllegalArgumentException("All products should be of the same product type.");
                }
                billingParams.target = zzco.zzk(productList);
                AppContext appContext = new AppContext(billingParams);
                BillingClient billingClient = (BillingClient) queryManager.billingClient;
                if (billingClient != null) {
                    // The dispatcher wraps the listener passed as extra, so every outcome below
                    // reaches that caller exactly once through onProductDetailsResponse.
                    Dispatcher dispatcher = new Dispatcher((ProductDetailsResponseListener) this.extra, 9);
                    // Three early outcomes each log an event and answer with an empty list: client
                    // not ready, product details unsupported, or the async query could not be
                    // scheduled.
                    if (!billingClient.isReady()) {
                        SharedStateHolder sharedStateHolder = billingClient.stateHolder;
                        BillingResult billingResult = ResponseCodes.NOT_READY;
                        sharedStateHolder.logPurchaseEvent(zzcg.zzb(2, 7, billingResult));
                        dispatcher.onProductDetailsResponse(billingResult, new ArrayList());
                        return;
                    } else if (!billingClient.productDetailsSupported) {
                        zze.zzl("BillingClient", "Querying product details is not supported.");
                        SharedStateHolder unsupportedStateHolder = billingClient.stateHolder;
                        BillingResult unsupportedResult = ResponseCodes.NOT_SUPPORTED;
                        unsupportedStateHolder.logPurchaseEvent(zzcg.zzb(20, 7, unsupportedResult));
                        dispatcher.onProductDetailsResponse(unsupportedResult, new ArrayList());
                        return;
                    } else if (billingClient.executeAsync(new QueryTask(billingClient, appContext, dispatcher, 4), 30000L, new DeferredResult(10, billingClient, dispatcher), billingClient.getHandler()) == null) {
                        BillingResult disconnectedResult = billingClient.getDisconnectedResult();
                        billingClient.stateHolder.logPurchaseEvent(zzcg.zzb(25, 7, disconnectedResult));
                        dispatcher.onProductDetailsResponse(disconnectedResult, new ArrayList());
                        return;
                    } else {
                        return;
                    }
                }
                return;
            case 3:
                // Here target is a BillingParams whose own target field holds the manager.
                BillingManager updateManager = (BillingManager) ((BillingParams) this.target).target;
                if (((BillingClient) updateManager.billingClient) != null) {
                    BillingResult updateResult = (BillingResult) this.arg;
                    // Code 0 is the billing library's OK code. Only then are the stored purchases
                    // cleared and replaced by the new list passed as extra; any other result is
                    // dropped.
                    if (updateResult.getResponseCode() == 0) {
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
                EnhancedIntentService intentHandler = (EnhancedIntentService) this.target;
                intentHandler.getClass();
                try {
                    intentHandler.handleIntent(intent);
                    return;
                } finally {
                    taskCompletionSource.setResult(null);
                }
            case 5:
                EmojiInitializer emojiInitializer = (EmojiInitializer) this.target;
                WeightFunctions weightFunctions = (WeightFunctions) this.arg;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.extra;
                emojiInitializer.getClass();
                try {
                    FontProviderResult providerResult = JsonParser.resolveProvider(emojiInitializer.context);
                    // A missing provider is turned into an exception so that it takes the same
                    // error path as a failed load.
                    if (providerResult == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    EmojiState emojiState = (EmojiState) providerResult.callback;
                    // The executor is set under the state's lock before load starts, so code
                    // reading it under that lock sees the same pool the load task uses.
                    synchronized (emojiState.lock) {
                        emojiState.executor = threadPoolExecutor;
                    }
                    ((FontRequestCallback) providerResult.callback).load(new EmojiLoadTask(weightFunctions, threadPoolExecutor));
                    return;
                } catch (Throwable loadError) {
                    // On any failure the error handler is told and the pool is shut down, because
                    // no load will use it.
                    weightFunctions.handleError(loadError);
                    threadPoolExecutor.shutdown();
                    return;
                }
            case 6:
                ViewGroup viewGroup = (ViewGroup) this.target;
                // The null checks use the parameter names of the captured lambda values.
                Intrinsics.checkNotNullParameter(viewGroup, "$container");
                androidx.fragment.app.e_2 animationEffect = (androidx.fragment.app.e_2) this.extra;
                Intrinsics.checkNotNullParameter(animationEffect, "this$0");
                // The transition on the view must end before the effect is reported as complete to
                // its owner.
                viewGroup.endViewTransition((View) this.arg);
                animationEffect.c.a_3.c(animationEffect);
                return;
            case 7:
                androidx.fragment.app.o_2 transitionEffect = (androidx.fragment.app.o_2) this.extra;
                Intrinsics.checkNotNullParameter(transitionEffect, "this$0");
                Fragment inFragment = ((H0_2) this.target).c;
                Fragment outFragment = ((H0_2) this.arg).c;
                y0_2 platformImpl = t0_2.a;
                Intrinsics.checkNotNullParameter(inFragment, "inFragment");
                Intrinsics.checkNotNullParameter(outFragment, "outFragment");
                Intrinsics.checkNotNullParameter(transitionEffect.n, "sharedElements");
                // The flag chooses which fragment's enter transition is read: the outgoing one
                // when set, the incoming one otherwise.
                if (transitionEffect.o) {
                    outFragment.getEnterTransition();
                    return;
                } else {
                    inFragment.getEnterTransition();
                    return;
                }
            case 8:
                Intrinsics.checkNotNullParameter((A0_2) this.target, "$impl");
                Rect rect = (Rect) this.extra;
                Intrinsics.checkNotNullParameter(rect, "$lastInEpicenterRect");
                // Applies the last stored epicenter rectangle to the view passed as arg.
                A0_2.j(rect, (View) this.arg);
                return;
            case 9:
                Object i = LegacySenderService.Companion;
                Service service = (LegacySenderService) this.target;
                Intrinsics.checkNotNullParameter(service, "this$0");
                Intent senderIntent = (Intent) this.extra;
                Intrinsics.checkNotNullParameter(senderIntent, "$intent");
                // Builds the helper from the service and the configuration passed as arg; it
                // handles the intent's extras.
                AppContextHelper helperHolder = new AppContextHelper(service, (CoreConfiguration) this.arg, 20);
                Bundle extras = senderIntent.getExtras();
                // An intent without extras is given an empty bundle, so handle never receives
                // null.
                if (extras == null) {
                    extras = new Bundle();
                }
                helperHolder.handle(extras, false);
                // The service stops itself once the extras have been handled, whatever they
                // contained.
                service.stopSelf();
                return;
            case 10:
                WorkScheduler workScheduler = (WorkScheduler) this.target;
                Future future = (ListenableFuture) this.arg;
                WorkRequest workRequest = (WorkRequest) this.extra;
                workScheduler.getClass();
                try {
                    // Blocks until the work's future finishes. If it was interrupted or failed,
                    // the exception is ignored and reschedule stays at its default of true.
                    reschedule = (Boolean) future.get();
                } catch (InterruptedException | ExecutionException ignored) {
                }
                // Bookkeeping and listener calls all run under the scheduler's lock, so they do
                // not interleave with other completions.
                synchronized (workScheduler.lock) {
                    TaskKey taskKey = WorkSpecUtil.fromRequest(workRequest.id);
                    String workId = taskKey.id;
                    // The entry is removed only if it is still this exact request, so a newer
                    // request already registered under the same id is left in place.
                    if (workScheduler.getRunning(workId) == workRequest) {
                        workScheduler.removeRunning(workId);
                    }
                    WorkLogger workLogger = WorkLogger.get();
                    String tag = WorkScheduler.TAG;
                    workLogger.log(tag, WorkScheduler.class.getSimpleName() + " " + workId + " executed; reschedule = " + reschedule);
                    // Every registered listener learns the key and the reschedule decision, in
                    // registration order.
                    Iterator listenerIterator = workScheduler.executionListeners.iterator();
                    while (listenerIterator.hasNext()) {
                        ((ExecutionListener) listenerIterator.next()).onExecuted(taskKey, reschedule);
                    }
                }
                return;
            default:
                ((WorkScheduler) ((MatDbProviderUtils) this.target).first).schedule((WorkSpecId) this.arg, (AppContextHelper) this.extra);
                return;
        }
    }
}
