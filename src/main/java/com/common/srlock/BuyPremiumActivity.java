/*
 * Sells the ad-removing upgrades. onCreate points three buttons at one click listener and starts
 * billing setup, whose callback sets billingReady. A click maps its button to a SKU and launches
 * the purchase flow. purchaseListener then turns the bought SKU into a marker value in the shared
 * preferences and closes the screen. A click that comes before setup has succeeded, or after setup
 * failed, only shows the failure toast. The billing helper lives as long as the activity and is
 * disposed in onDestroy.
 */
package com.common.srlock;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.common.srlock.display.AppUtils;
import com.common.srlock.storage.PreferenceStore;
import com.common.srlock.util.IabHelper;
import com.common.srlock.util.IabResult;
import com.common.srlock.util.Purchase;

/**
 * The premium upgrades that remove the ad: monthly, annual and lifetime, bought through billing.
 */
public class BuyPremiumActivity extends AppCompatActivity {
    /**
     * Created in onCreate and disposed in onDestroy; it is used for purchases only once
     * billingReady is true.
     */
    IabHelper billingHelper;
    PreferenceStore prefs;
    /**
     * Stays at its default false until the setup callback reports success, so it also stays false
     * if setup fails.
     */
    boolean billingReady;

    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // On failure nothing is stored and the screen stays open, so another button can be
            // tried.
            if (result.isFailure()) {
                Toast.makeText(getApplicationContext(), getString(R.string.buy_premium_fail), Toast.LENGTH_SHORT).show();
                return;
            }
            // The same values that LockActivity stores when it finds the purchase.
            if (purchase.getSku().equals(getString(R.string.buy_premium_upgrade_monthly))) {
                prefs.setString(R.string.premium_check_value, getString(R.string.buy_premium_chk_monthly));
            } else if (purchase.getSku().equals(getString(R.string.buy_premium_upgrade_annually))) {
                prefs.setString(R.string.premium_check_value, getString(R.string.buy_premium_chk_annually));
            } else {
                // Any SKU other than the monthly or annual one is recorded as lifetime.
                prefs.setString(R.string.premium_check_value, getString(R.string.buy_premium_chk_lifetime));
            }
            Toast.makeText(getApplicationContext(), getString(R.string.buy_premium_done), Toast.LENGTH_SHORT).show();
            finish();
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!billingReady) {
                Toast.makeText(getApplicationContext(), getString(R.string.buy_premium_fail), Toast.LENGTH_SHORT).show();
                return;
            }
            String sku;
            switch (v.getId()) {
                case R.id.buy_premium_monthly_button:
                    sku = getString(R.string.buy_premium_upgrade_monthly);
                    break;
                case R.id.buy_premium_annually_button:
                    sku = getString(R.string.buy_premium_upgrade_annually);
                    break;
                // Only the three buttons wired in onCreate use this listener, so in practice the
                // default case is the lifetime button.
                default:
                    sku = getString(R.string.buy_premium_upgrade_lifetime);
                    break;
            }
            // Uses request code 1 and an empty payload; the outcome arrives in purchaseListener.
            billingHelper.launchPurchaseFlow(BuyPremiumActivity.this, sku, 1, purchaseListener, "");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_premium);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.buy_premium_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        prefs = new PreferenceStore(this, getString(R.string.setting_preference));
        findViewById(R.id.buy_premium_monthly_button).setOnClickListener(clickListener);
        findViewById(R.id.buy_premium_annually_button).setOnClickListener(clickListener);
        findViewById(R.id.buy_premium_lifetime_button).setOnClickListener(clickListener);

        billingHelper = new IabHelper(this, AppUtils.licenseKey);
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                billingReady = result.isSuccess();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and releases the billing connection that startSetup opened.
        billingHelper.dispose();
    }
}
