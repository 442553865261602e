/*
 * Shows the connect screen for one provider chosen by the synchronizer_name extra, and drives its
 * login through a ServiceSelector and the BackupProvider that selector holds. onCreate uses that
 * name to pick the icon, texts, button label and helper. It then shows the account button only for
 * a non-empty account name and the disconnect button only for a signed-in provider. The connect
 * button asks the provider to connect and acts on the returned status, and onActivityResult
 * applies a similar status switch to results for request code 552. Status reports reach
 * onAuthResult, which closes the screen on success and shows a toast for two failure states.
 */
package com.mivatec.activity;

import androidx.appcompat.app.AlertDialog;
import app.listeners.DismissListener;
import app.log.LocalDataStore;
import app.billing2.PurchaseSyncTask;
import oauth.AuthResultListener;
import app.oauth.AuthStatus;
import app.oauth.BackupProvider;
import app.oauth.LoginListener;
import app.oauth.ServiceSelector;
import app.billing.model.SharedStateHolder;
import app.diagnostics.Diagnostics;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class ProviderLoginAcivity
extends AppCompatActivity
implements AuthResultListener, View.OnClickListener, LoginListener {
    public static final int STATE_NONE = 0;
    /**
     * Created in onCreate for the chosen provider; its listener points at this activity from the
     * end of onCreate until onDestroy.
     */
    public ServiceSelector loginHelper;
    public Button disconnectButton;
    /**
     * Provider name taken from the launching intent or the saved state; it selects the provider
     * and is saved again in onSaveInstanceState.
     */
    public String synchronizerName;

    /**
     * A backup provider gets one label and keeps its drawables; every other provider gets a
     * different label and loses all compound drawables.
     */
    public static void setButtonLabel(Button button, boolean backup) {
        if (backup) {
            button.setText(2131952246);
        } else {
            button.setText(2131951737);
            button.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        ServiceSelector loginHelper = this.loginHelper;
        // Only request code 552 is handled, here and in the error-dialog check below; any other
        // code does nothing beyond the superclass call.
        if (loginHelper != null && requestCode == 552) {
            BackupProvider service = loginHelper.service;
            if (service != null) {
                AuthStatus status = service.handleActivityResult(resultCode, intent);
                // Status ordinals map as follows: 0 saves the serialized token under the provider
                // name, starts syncing and reports success; 1 to 4 clear the tokens and report the
                // status; 5 starts the login again; 7 runs a purchase sync task; 6 and any other
                // ordinal do nothing.
                int ordinal = status.ordinal();
                Context context = loginHelper.context;
                if (ordinal != 0) {
                    if (ordinal != 1 && ordinal != 2 && ordinal != 3 && ordinal != 4) {
                        if (ordinal != 5) {
                            if (ordinal == 7) {
                                // The task gets the context, the provider and the helper, and it
                                // also receives the provider as its single execute argument.
                                new PurchaseSyncTask(context, service, loginHelper).execute(new BackupProvider[]{service});
                            }
                        } else {
                            loginHelper.startLogin(service);
                        }
                    } else {
                        service.clearTokens();
                        AuthResultListener listener = loginHelper.listener;
                        if (listener != null) {
                            ((ProviderLoginAcivity)listener).onAuthResult(status);
                        }
                    }
                } else {
                    Diagnostics.saveToken(context, service.serialize(), service.getProviderName());
                    service.startSync(context);
                    AuthResultListener listener = loginHelper.listener;
                    if (listener != null) {
                        ((ProviderLoginAcivity)listener).onAuthResult(status);
                    }
                }
            }
        }
        // Whatever the status, a result that carries both an error title extra and an error
        // description extra is shown in a dialog whose only button dismisses it.
        if (requestCode == 552 && intent != null && intent.hasExtra("error_title") && intent.hasExtra("error_description")) {
            String title = intent.getStringExtra("error_title");
            String description = intent.getStringExtra("error_description");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(description);
            builder.setNegativeButton(2131952080, new DismissListener(9));
            builder.create();
            builder.show();
        }
    }

    /**
     * Ordinal 0 ends the flow by closing the screen, ordinals 2 and 3 show a short toast, and
     * every other status is silent here.
     */
    public final void onAuthResult(AuthStatus status) {
        int ordinal = status.ordinal();
        if (ordinal != 0) {
            if (ordinal == 2 || ordinal == 3) {
                Toast.makeText(this, 2131951741, Toast.LENGTH_SHORT).show();
            }
        } else {
            ServiceSelector loginHelper = this.loginHelper;
            if (loginHelper != null) {
                synchronized (loginHelper) {}
            }
            this.finish();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The three buttons are told apart by ID: connect, disconnect, and the account button.
        if (id != 2131363190) {
            if (id != 2131363192) {
                if (id == 2131363194) {
                    BackupProvider service = this.loginHelper.service;
                    // The provider's account name is parsed as a URI and opened with a VIEW
                    // intent.
                    this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(service != null ? service.getAccountName() : null)));
                    SharedStateHolder stateHolder = SharedStateHolder.getInstance(this.getApplicationContext());
                    String name = this.synchronizerName;
                    // For one provider name only, this counts account-button taps in the holder's
                    // secondary preferences and stores the current time next to the count. The
                    // count saturates at 255, so 254 becomes 255 and 255 stays 255. Holding the
                    // holder's lock keeps the read and the write together for any other code that
                    // synchronizes on it.
                    synchronized (stateHolder) {
                        if (name != null && name.equals("Smashrun")) {
                            int count = ((SharedPreferences)stateHolder.secondary).getInt("sr_key", 0);
                            int newCount = count < 255 ? count + 1 : count;
                            SharedPreferences.Editor editor = ((SharedPreferences)stateHolder.secondary).edit();
                            editor.putInt("sr_key", newCount);
                            editor.putLong("srt_key", LocalDataStore.getInstance().now());
                            editor.apply();
                        }
                    }
                }
            } else {
                BackupProvider service = this.loginHelper.service;
                if (service != null) {
                    service.disconnect();
                }
            }
        } else {
            ServiceSelector loginHelper = this.loginHelper;
            BackupProvider service = loginHelper.service;
            // Without a provider, the listener receives INCORRECT_USAGE and no connect attempt is
            // made.
            if (service == null) {
                AuthResultListener listener = loginHelper.listener;
                if (listener != null) {
                    ((ProviderLoginAcivity)listener).onAuthResult(AuthStatus.INCORRECT_USAGE);
                }
            } else {
                AuthStatus status = service.connect(loginHelper.context);
                if (status != null) {
                    // Statuses from connect map as follows: 5 starts the login flow; 6 runs a
                    // purchase sync task, which the helper keeps in syncTask; 1 to 4 clear the
                    // tokens and report the status; 0 reports success and then schedules a sync. A
                    // null status or any other ordinal does nothing.
                    switch (status.ordinal()) {
                        case 5: {
                            loginHelper.startLogin(loginHelper.service);
                            break;
                        }
                        case 6: {
                            loginHelper.syncTask = new PurchaseSyncTask(loginHelper.context, loginHelper.service, loginHelper);
                            loginHelper.syncTask.execute(new BackupProvider[]{loginHelper.service});
                            break;
                        }
                        case 4: 
                        case 3: 
                        case 2: 
                        case 1: {
                            loginHelper.service.clearTokens();
                            AuthResultListener listener = loginHelper.listener;
                            if (listener != null) {
                                ((ProviderLoginAcivity)listener).onAuthResult(status);
                            }
                            break;
                        }
                        case 0: {
                            AuthResultListener listener = loginHelper.listener;
                            if (listener != null) {
                                ((ProviderLoginAcivity)listener).onAuthResult(status);
                            }
                            // This still runs after the success report makes the activity finish,
                            // because finish() does not end the current method.
                            loginHelper.service.scheduleSync(loginHelper.context);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(2131558676);
        this.setSupportActionBar((Toolbar)this.findViewById(2131363548));
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ImageView imageView = (ImageView)this.findViewById(2131363191);
        TextView titleView = (TextView)this.findViewById(2131363196);
        TextView textView = (TextView)this.findViewById(2131363195);
        TextView textView2 = (TextView)this.findViewById(2131363193);
        Button connectButton = (Button)this.findViewById(2131363190);
        connectButton.setOnClickListener(this);
        Button accountButton = (Button)this.findViewById(2131363194);
        accountButton.setOnClickListener(this);
        this.disconnectButton = (Button)this.findViewById(2131363192);
        this.disconnectButton.setOnClickListener(this);
        Intent intent = this.getIntent();
        // A fresh start reads the name from the intent extras, and a recreated activity reads it
        // from the saved state. A missing or empty name closes the screen before any provider is
        // set up.
        if (bundle == null) {
            if (intent != null) {
                BaseBundle extras = intent.getExtras();
                if (extras != null) {
                    this.synchronizerName = extras.getString("synchronizer_name");
                }
            }
        } else {
            this.synchronizerName = bundle.getString("synchronizer_name");
        }
        String name = this.synchronizerName;
        if (name == null || name.isEmpty()) {
            this.finish();
            return;
        }
        int index;
        // The name is first turned into a case index, so each known provider gets its own icon,
        // three texts, helper and button label; an unknown name gives -1 and matches no case.
        switch (name) {
            case "Smashrun":
                index = 0;
                break;
            case "Mivatec":
                index = 1;
                break;
            case "NokiaV2":
                index = 2;
                break;
            case "GoogleDriveBackup":
                index = 3;
                break;
            case "Twitter":
                index = 4;
                break;
            case "Runalyze":
                index = 5;
                break;
            default:
                index = -1;
                break;
        }
        switch (index) {
            default: {
                break;
            }
            case 5: {
                imageView.setImageResource(2131231524);
                titleView.setText(2131952172);
                textView.setText(2131952175);
                textView2.setText(2131952173);
                this.loginHelper = new ServiceSelector(this, "Runalyze");
                ProviderLoginAcivity.setButtonLabel(connectButton, false);
                break;
            }
            case 4: {
                imageView.setImageResource(2131231010);
                titleView.setText(2131952394);
                textView.setText(2131952398);
                textView2.setText(2131952397);
                this.loginHelper = new ServiceSelector(this, "Twitter");
                ProviderLoginAcivity.setButtonLabel(connectButton, false);
                break;
            }
            case 3: {
                imageView.setImageResource(2131231115);
                titleView.setText(2131952276);
                textView.setText(2131951749);
                textView2.setText(2131951651);
                this.loginHelper = new ServiceSelector(this, "GoogleDriveBackup");
                // This provider is the only one given the backup label.
                ProviderLoginAcivity.setButtonLabel(connectButton, true);
                break;
            }
            case 2: {
                imageView.setImageResource(2131231007);
                titleView.setText(2131952466);
                textView.setText(2131952064);
                textView2.setText(2131952063);
                this.loginHelper = new ServiceSelector(this, "NokiaV2");
                ProviderLoginAcivity.setButtonLabel(connectButton, false);
                break;
            }
            case 1: {
                imageView.setImageResource(2131231002);
                titleView.setText(2131952276);
                textView.setText(2131952283);
                textView2.setText(2131952282);
                this.loginHelper = new ServiceSelector(this, "Mivatec");
                ProviderLoginAcivity.setButtonLabel(connectButton, false);
                break;
            }
            case 0: {
                imageView.setImageResource(2131231009);
                titleView.setText(2131952250);
                textView.setText(2131952254);
                textView2.setText(2131952252);
                this.loginHelper = new ServiceSelector(this, "Smashrun");
                ProviderLoginAcivity.setButtonLabel(connectButton, false);
            }
        }
        BackupProvider service = this.loginHelper.service;
        // The account button appears only for a non-empty account name, and the disconnect button
        // only when the provider reports a signed-in user; with no provider, both are hidden.
        if ((service != null ? service.getAccountName() : null) != null) {
            if (!(service != null ? service.getAccountName() : null).isEmpty()) {
                accountButton.setVisibility(View.VISIBLE);
            } else {
                accountButton.setVisibility(View.GONE);
            }
        } else {
            accountButton.setVisibility(View.GONE);
        }
        if (service != null ? service.isSignedIn() : false) {
            this.disconnectButton.setVisibility(View.VISIBLE);
        } else {
            this.disconnectButton.setVisibility(View.GONE);
        }
        ServiceSelector loginHelper = this.loginHelper;
        if (loginHelper != null) {
            // Set last, so that the helper reports auth results to this activity.
            loginHelper.listener = this;
        }
    }

    @Override
    public final void onDestroy() {
        ServiceSelector loginHelper = this.loginHelper;
        if (loginHelper != null) {
            // Drops the helper's reference to this activity before the superclass tears it down.
            loginHelper.listener = null;
            synchronized (loginHelper) {}
        }
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = super.onOptionsItemSelected(menuItem);
        // The up arrow closes the screen and reports the item as handled; other items keep the
        // superclass answer.
        if (menuItem.getItemId() == android.R.id.home) {
            ServiceSelector loginHelper = this.loginHelper;
            if (loginHelper != null) {
                synchronized (loginHelper) {}
            }
            this.finish();
            return true;
        }
        return handled;
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stored so that a recreated activity selects the same provider without needing the
        // intent.
        bundle.putString("synchronizer_name", this.synchronizerName);
    }

    @Override
    public final void onStart() {
        super.onStart();
        ServiceSelector serviceSelector = this.loginHelper;
        if (serviceSelector != null) {
            BackupProvider service = serviceSelector.service;
            if (service != null) {
                // The provider's login listener is set here and cleared in onStop, so this
                // activity is attached only while it is started.
                service.setLoginListener(this);
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        ServiceSelector serviceSelector = this.loginHelper;
        if (serviceSelector != null) {
            BackupProvider service = serviceSelector.service;
            if (service != null) {
                service.setLoginListener(null);
            }
        }
    }
}
