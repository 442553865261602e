/*
 * Runs a setup flow as a sequence of fragment pages chosen by an int array extra, then opens
 * MainActivity. onCreate turns the page codes into fragment class names, or restores those names
 * and the current page from saved state. onResume shows the current page and creates its fragment
 * by reflection when none is found under its class-name tag. On the next button a page may block
 * moving on, and onNext advances the index. After the last page, onNext stores the app version in
 * the default preferences, starts MainActivity and finishes. Pages can change the button text and
 * the toolbar title through the callback methods.
 */
package com.mivatec.activity;

import androidx.fragment.app.FragmentTransaction;


import app.log.CrashReporter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;


import com.mivatec.fragments.setup.SetupActivityCallback;
import com.mivatec.fragments.setup.SetupConsentFragment;
import com.mivatec.fragments.setup.SetupDisclaimerFragment;
import com.mivatec.fragments.setup.SetupFragmentInterface;
import com.mivatec.fragments.setup.SetupPermissionsFragment;
import com.mivatec.fragments.setup.SetupPreferenceFragment;

import java.util.ArrayList;

public class SetupActivity
extends AppCompatActivity
implements View.OnClickListener,
SetupActivityCallback {
    public ViewGroup contentView;
    /**
     * Fully qualified fragment class names in page order; each name also serves as that fragment's
     * tag.
     */
    public String[] fragmentClasses;
    /**
     * Index into fragmentClasses of the page being shown; valid values run from 0 to length - 1.
     */
    public int currentPage = 0;
    public Button nextButton;
    public SharedPreferences prefs;
    public TextView statusText;

    public final void showCurrentFragment() {
        String[] fragmentClasses = this.fragmentClasses;
        // A null list, or an index past the end, leaves nothing to show, so setup ends by opening
        // MainActivity; an empty array does this on the first resume.
        if (fragmentClasses != null && fragmentClasses.length > this.currentPage) {
            FragmentManager supportFragmentManager = this.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            // Reusing a fragment found by its tag avoids creating a second instance when the page
            // is shown again, as happens on every resume.
            Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(this.fragmentClasses[this.currentPage]);
            if (fragment == null) {
                try {
                    // Setup fragments are created through their static newInstance(Integer) factory.
                    fragment = (Fragment)Class.forName(this.fragmentClasses[this.currentPage]).getMethod("newInstance", Integer.class).invoke(null, this.currentPage);
                }
                catch (Exception exception) {
                    // If creation fails, the transaction commits with no change and the previous
                    // page stays in the container.
                    exception.printStackTrace();
                }
            }
            if (fragment != null) {
                // The class name is used as the tag, so later lookups here and in onClick find
                // this page.
                fragmentTransaction.replace(2131362491, fragment, this.fragmentClasses[this.currentPage]);
            }
            // commitAllowingStateLoss does not throw when the activity state has already been
            // saved, but then this change may be lost on restore.
            fragmentTransaction.commitAllowingStateLoss();
            return;
        }
        this.startActivity(new Intent(this.getApplicationContext(), MainActivity.class));
        this.finish();
    }

    @Override
    public void onClick(View view) {
        // Next is ignored when no page is active; a page implementing SetupFragmentInterface can
        // return false to stay put, and any other page always advances.
        String[] fragmentClasses = this.fragmentClasses;
        if (fragmentClasses != null && fragmentClasses.length > this.currentPage) {
            Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(this.fragmentClasses[this.currentPage]);
            if (fragment instanceof SetupFragmentInterface) {
                if (((SetupFragmentInterface)fragment).onNextButtonClickListener()) {
                    this.onNext();
                }
            } else {
                this.onNext();
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Context applicationContext = this.getApplicationContext();
        this.setContentView(2131558693);
        this.setSupportActionBar((Toolbar)this.findViewById(2131363548));
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        this.nextButton = (Button)this.findViewById(2131362968);
        this.nextButton.setOnClickListener(this);
        this.contentView = (ViewGroup)this.findViewById(2131362475);
        this.statusText = (TextView)this.findViewById(2131362476);
        // Both views stay hidden until onNext reaches the final step.
        this.contentView.setVisibility(View.GONE);
        this.statusText.setVisibility(View.GONE);
        ArrayList<String> fragmentNames = new ArrayList<>();
        // Saved state takes priority over the intent, so a recreated activity resumes on the same
        // page with the same page list.
        if (bundle != null) {
            this.currentPage = bundle.getInt("KEY_DISCLAIMERACTIVITY_CURRENTPAGE", 0);
            this.fragmentClasses = bundle.getStringArray("KEY_DISCLAIMERACTIVITY_FRAGMENTCLASSES");
        } else {
            BaseBundle extras = this.getIntent().getExtras();
            if (extras != null) {
                // Page codes map 1 to the disclaimer, 2 to permissions, 3 to preference and 4 to
                // consent fragments, and any other code is skipped; for example, {4, 9, 1} gives
                // the consent page and then the disclaimer page.
                int[] pages = extras.getIntArray("INPUTPARAMETER");
                if (pages != null) {
                    int length = pages.length;
                    int index = 0;
                    while (index < length) {
                        int page = pages[index];
                        if (page != 1) {
                            if (page != 2) {
                                if (page != 3) {
                                    if (page == 4) {
                                        fragmentNames.add(SetupConsentFragment.class.getName());
                                    }
                                } else {
                                    fragmentNames.add(SetupPreferenceFragment.class.getName());
                                }
                            } else {
                                fragmentNames.add(SetupPermissionsFragment.class.getName());
                            }
                        } else {
                            fragmentNames.add(SetupDisclaimerFragment.class.getName());
                        }
                        ++index;
                    }
                    // Without the array or the extras, fragmentClasses stays null and the first
                    // resume goes straight to MainActivity.
                    this.fragmentClasses = new String[fragmentNames.size()];
                    fragmentNames.toArray(this.fragmentClasses);
                }
            }
        }
        this.prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onNext() {
        String[] fragmentClasses = this.fragmentClasses;
        // Advances while a later page exists. With three pages, currentPage moves from 0 to 1 to
        // 2, and the call made on page 2 finishes setup instead.
        if (fragmentClasses != null && this.currentPage < fragmentClasses.length - 1) {
            ++this.currentPage;
            this.showCurrentFragment();
            return;
        }
        this.contentView.setVisibility(View.VISIBLE);
        this.statusText.setVisibility(View.VISIBLE);
        try {
            // The installed version name is stored under Version; a failed lookup is reported and
            // printed, but setup still finishes.
            String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putString("Version", versionName);
            editor.apply();
        }
        catch (PackageManager.NameNotFoundException nameNotFoundException) {
            CrashReporter.report(nameNotFoundException);
            nameNotFoundException.printStackTrace();
        }
        this.startActivity(new Intent(this.getApplicationContext(), MainActivity.class));
        this.finish();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Showing the page on every resume also covers the first start, because onCreate adds no
        // fragment.
        this.showCurrentFragment();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Both the index and the page list are saved, because onCreate restores them instead of
        // reading the intent again.
        bundle.putInt("KEY_DISCLAIMERACTIVITY_CURRENTPAGE", this.currentPage);
        bundle.putStringArray("KEY_DISCLAIMERACTIVITY_FRAGMENTCLASSES", this.fragmentClasses);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void setButtonText(String text) {
        // A null text hides the button with INVISIBLE, so it keeps its layout space; a non-null
        // text shows the button with that label.
        if (text != null) {
            this.nextButton.setVisibility(View.VISIBLE);
            this.nextButton.setText(text);
            return;
        }
        this.nextButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void setToolbarTitle(String title) {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }
}
