/*
 * Presents the premium subscription offer: it shows a monthly price, starts a purchase through the
 * billing manager, and closes itself once the owned purchases include the monthly SKU. Purchase
 * data arrives over local broadcasts through a relay that is registered in onStart and
 * unregistered in onStop. The relay has this activity as its listener from onResume to onPause,
 * and onResume also asks for the current subscriptions. The price string comes from the premium
 * manager on first creation, survives recreation in the saved state, and is read again after each
 * purchase callback.
 */
package com.mivatec.activity;

import app.billing3.BillingManager;
import app.textinput.SnackbarActionListener;
import app.log.CrashReporter;
import app.billing.task.BillingTask;
import app.chart.PremiumManager;
import app.tracking.BroadcastRelay;
import app.tracking.TrackingCallbacks;
import app.dialogs2.ScrollVisibilityListener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PremiumFeaturesActivity
extends AppCompatActivity
implements TrackingCallbacks, View.OnClickListener {
    public Context appContext;
    public TextView errorText;
    public View loadingView;
    public PremiumManager priceProvider;
    /**
     * Created in onCreate and set to null in onDestroy; the start, resume, pause and stop hooks
     * all dereference it in between.
     */
    public BroadcastRelay purchaseClient;
    public Button purchaseButton;
    public ImageView infoImage;
    public TextView priceDetail;
    public TextView priceLabel;
    public TextView priceNote;
    public ScrollView scrollView;
    /**
     * Price text to display; null makes onResume show fallback texts and hide the purchase button.
     */
    public String skuPriceString;

    @Override
    public void onClick(View view) {
        // Only two view IDs are acted on: the purchase button starts a billing task, and the other
        // button falls through to finish(); any other view returns at once.
        switch (view.getId()) {
            default: {
                return;
            }
            case 2131363198: {
                try {
                    BillingManager billingManager = BillingManager.getInstance(this.appContext.getApplicationContext());
                    BillingTask billingTask = new BillingTask(billingManager, this);
                    // A ready manager runs the task immediately; otherwise the task is handed to
                    // the manager through executeTask.
                    if (billingManager.ready) {
                        billingTask.run();
                    } else {
                        billingManager.executeTask(billingTask);
                    }
                    return;
                }
                catch (Exception exception) {
                    // A failure is sent to the crash reporter and the click is dropped, so the
                    // screen stays open.
                    CrashReporter.report(exception);
                    return;
                }
            }
            // This case has no statements, so control leaves the switch and reaches finish().
            case 2131362174: 
        }
        this.finish();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.appContext = this.getApplicationContext();
        this.setContentView(2131558440);
        this.setSupportActionBar((Toolbar)this.findViewById(2131363548));
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.purchaseClient = new BroadcastRelay(this.appContext, new String[]{"BC_SEND_PURCHASES"});
        this.priceProvider = new PremiumManager(this);
        this.errorText = (TextView)this.findViewById(2131362427);
        this.priceLabel = (TextView)this.findViewById(2131363383);
        this.priceDetail = (TextView)this.findViewById(2131363382);
        this.priceNote = (TextView)this.findViewById(2131363381);
        this.loadingView = this.findViewById(2131363270);
        this.purchaseButton = (Button)this.findViewById(2131363198);
        this.purchaseButton.setOnClickListener(this);
        ((Button)this.findViewById(2131362174)).setOnClickListener(this);
        this.infoImage = (ImageView)this.findViewById(2131362731);
        this.infoImage.setOnClickListener(new SnackbarActionListener(this, 6));
        this.scrollView = (ScrollView)this.findViewById(2131361817);
        this.scrollView.setSmoothScrollingEnabled(true);
        this.scrollView.getViewTreeObserver().addOnScrollChangedListener(new ScrollVisibilityListener(this, 1));
        // A recreated activity keeps the price it showed before instead of asking the premium
        // manager again.
        if (bundle != null) {
            this.skuPriceString = bundle.getString("mSkuPriceString");
        } else {
            this.skuPriceString = this.priceProvider.getMonthlySku();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.purchaseClient = null;
    }

    @Override
    public final void onMessage(String s) {
    }

    @Override
    public final void requestPurchases() {
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Paired with onResume, which sets this activity back as the relay's listener.
        this.purchaseClient.billingListener = null;
    }

    @Override
    public final void onPurchases(int responseCode, String[] skus) {
        // While finishing, the status views are left untouched, but the SKU scan and the price
        // refresh below still run.
        boolean finishing = this.isFinishing();
        int index = 0;
        if (finishing) {
            Log.i("PremiumFeaturesActivity", "No need to show an error - activity is finishing already");
        } else {
            this.loadingView.setVisibility(8);
            // Response codes map as follows: -1 and any unlisted code show the first error
            // message, 3 shows the second, and 0, 60000 and 60051 to 60053 hide the error text.
            // For example, 60052 hides it, while 60054 falls to the default and shows the first
            // message.
            if (responseCode != -1) {
                if (responseCode != 0) {
                    if (responseCode != 3) {
                        if (responseCode != 60000) {
                            switch (responseCode) {
                                default: {
                                    this.errorText.setText(this.getText(2131952632));
                                    this.errorText.setVisibility(0);
                                    break;
                                }
                                case 60051: 
                                case 60052: 
                                case 60053: {
                                    this.errorText.setVisibility(8);
                                    break;
                                }
                            }
                        } else {
                            this.errorText.setVisibility(8);
                        }
                    } else {
                        this.errorText.setText(this.getText(2131952633));
                        this.errorText.setVisibility(0);
                    }
                } else {
                    this.errorText.setVisibility(8);
                }
            } else {
                this.errorText.setText(this.getText(2131952632));
                this.errorText.setVisibility(0);
            }
        }
        // A null array skips the scan; any entry equal to the hard-coded monthly SKU closes the
        // screen.
        if (skus != null) {
            int length = skus.length;
            while (index < length) {
                if (skus[index].equals("premium_ae_monthly")) {
                    this.finish();
                }
                ++index;
            }
        }
        // The refreshed value only reaches the screen on the next onResume.
        this.skuPriceString = this.priceProvider.getMonthlySku();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The listener is attached before the request goes out. The request is broadcast only when
        // the relay's registered flag is set, and register() is called in onStart, which runs
        // before this method.
        BroadcastRelay purchaseClient = this.purchaseClient;
        purchaseClient.billingListener = this;
        if (purchaseClient.registered) {
            Intent intent = new Intent("BC_REQUEST_PURCHASES");
            intent.putExtra("EX_SKUTYPE", "subs");
            LocalBroadcastManager.getInstance(purchaseClient.appContext).sendBroadcast(intent);
        }
        // With a price, the detail line shows the price followed by a bracketed suffix string, and
        // the note string is rendered from HTML.
        if (this.skuPriceString != null) {
            this.priceLabel.setText(2131952128);
            this.priceDetail.setText(this.skuPriceString + " (" + this.getString(2131952101) + ")");
            this.priceNote.setText(Html.fromHtml(this.getString(2131952854), 63));
            return;
        }
        // Without a price, fallback texts replace the offer and the purchase button is hidden, so
        // no purchase can start from this screen.
        this.priceLabel.setText(2131952128);
        this.priceDetail.setText(2131952628);
        this.priceNote.setText(2131952633);
        this.purchaseButton.setVisibility(8);
    }

    @Override
    public final void checkBillingServiceConnected() {
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saved so that onCreate can restore the same price after recreation.
        bundle.putString("mSkuPriceString", this.skuPriceString);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Registration here and unregistration in onStop keep the relay active only while the
        // screen is started.
        this.purchaseClient.register();
    }

    @Override
    public final void requestSkuDetails() {
    }

    @Override
    public final void onStop() {
        super.onStop();
        this.purchaseClient.unregister();
    }

    @Override
    public final void onSkuDetailsUpdated() {
    }
}
