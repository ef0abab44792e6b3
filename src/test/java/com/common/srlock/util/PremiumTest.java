/*
 * Checks how purchase state changes the app. With nothing owned, the lock screen shows an ad and
 * records today's check date. With a purchase there is no ad, the check value is stored and the
 * premium entry disappears from settings. Purchases are put straight into IabHelper.owned, and
 * unpaid empties it after every test so none carry over. The date rule behind the check is also
 * tested on AppUtils.isExpired directly.
 */
package com.common.srlock.util;

import android.preference.PreferenceFragment;
import android.widget.LinearLayout;

import com.common.srlock.AppTest;
import com.common.srlock.BuyPremiumActivity;
import com.common.srlock.LockActivity;
import com.common.srlock.R;
import com.common.srlock.SettingPreferenceActivity;
import com.common.srlock.display.AppUtils;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** In this package, to set the billing stand-in to paid. */
public class PremiumTest extends AppTest {

    /**
     * Runs after each test, so a purchase added in one test never reaches the next.
     */
    @After
    public void unpaid() {
        IabHelper.owned.purchases.clear();
    }

    @Test
    public void withoutAPurchaseTheLockScreenShowsTheAdAndStoresTheCheckDate() {
        store("1", "2468");
        LockActivity lock = start(LockActivity.class);
        LinearLayout ad = lock.findViewById(R.id.pin_admob);
        assertTrue(ad.getChildAt(0) instanceof AdView);
        // Unpaid, the check date is set to today and the check value stays empty.
        assertEquals(AppUtils.currentDate(), prefs.getString(R.string.premium_check_date, ""));
        assertEquals("", prefs.getString(R.string.premium_check_value, ""));
    }

    @Test
    public void withAPurchaseNoAdIsShownAndThePremiumEntryLeavesTheSettings() {
        String sku = app.getString(R.string.buy_premium_upgrade_annually);
        // Owning the annual upgrade leaves the ad slot empty and records the annual check string
        // as the value.
        IabHelper.owned.purchases.put(sku, new Purchase(sku, app.getPackageName(), 0));
        store("1", "2468");
        LockActivity lock = start(LockActivity.class);
        assertEquals(0, ((LinearLayout) lock.findViewById(R.id.pin_admob)).getChildCount());
        assertEquals(app.getString(R.string.buy_premium_chk_annually), prefs.getString(R.string.premium_check_value, ""));

        SettingPreferenceActivity settings = start(SettingPreferenceActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
        assertNull(fragment.findPreference(app.getString(R.string.setting_premium_upgrade_key)));
    }

    @Test
    public void theCheckWaitsUntilTheStoredDateHasPassed() {
        store("1", "2468");
        // A stored check date far ahead plus a lifetime value keeps the ad away. The stored date
        // is left unchanged, so no new check rewrote it.
        prefs.setString(R.string.premium_check_date, "2999-01-01");
        prefs.setString(R.string.premium_check_value, app.getString(R.string.buy_premium_chk_lifetime));
        LockActivity lock = start(LockActivity.class);
        assertEquals(0, ((LinearLayout) lock.findViewById(R.id.pin_admob)).getChildCount());
        assertEquals("2999-01-01", prefs.getString(R.string.premium_check_date, ""));
        // An empty date and a past date both count as expired, but today's date does not.
        assertTrue(AppUtils.isExpired(""));
        assertTrue(AppUtils.isExpired("2000-01-01"));
        assertFalse(AppUtils.isExpired(AppUtils.currentDate()));
    }

    @Test
    public void thePremiumEntryOpensTheUpgradesAndTheUnpaidStoreRefusesThePurchase() {
        SettingPreferenceActivity settings = start(SettingPreferenceActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
        android.preference.Preference premium = fragment.findPreference(app.getString(R.string.setting_premium_upgrade_key));
        // The click listener is called directly. The monthly button then fails with a toast,
        // stores no value and leaves the buy screen open.
        premium.getOnPreferenceClickListener().onPreferenceClick(premium);

        BuyPremiumActivity buy = follow(settings, BuyPremiumActivity.class);
        buy.findViewById(R.id.buy_premium_monthly_button).performClick();
        assertEquals(app.getString(R.string.buy_premium_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getString(R.string.premium_check_value, ""));
        assertFalse(buy.isFinishing());
    }
}
