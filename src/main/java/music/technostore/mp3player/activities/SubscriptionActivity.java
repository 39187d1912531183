/*
 * Runs two billing helpers side by side, one for the subscription product and one for the one-time
 * product. Each helper reports through callbacks that write its preference flag and then call a
 * shared handler. That handler clears the purchasing marker when the answer belongs to the flow in
 * progress, then redraws both buttons from the stored flags. A tapped button sets the marker
 * before starting its flow, so a later not-owned answer from the same helper is read as a
 * cancelled purchase. Both helpers are released in onDestroy.
 */
package music.technostore.mp3player.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.Toast;

import com.commons.inappbilling.BillingHelper;

import music.technostore.mp3player.R;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.Analytics2;

/**
 * The purchase screen: the remove-ads subscription and the one-time premium purchase, through
 * Google Play billing. Either one makes the user premium (AppPreferences.isPremiumUser): no ads,
 * every skin unlocked. The extra "extra_from" tells where it was opened from (1 the theme
 * chooser, 2 the menu or the remove-ads intent).
 */
public class SubscriptionActivity extends BaseThemedActivity {

    /**
     * Read only to tag the opening analytics event; the value is 0 when the extra is missing.
     */
    public static final String EXTRA_FROM = "extra_from";

    /** Same products as MainActivity's billing helpers. */
    private static final String SKU_NO_ADS = "music.technostore.mp3player.no_ads";
    private static final String SKU_PREMIUM = "music.technostore.mp3player.premium";

    /**
     * A subscription-type helper for SKU_NO_ADS; the next is an in-app helper for SKU_PREMIUM.
     */
    private BillingHelper subscriptionBilling;
    private BillingHelper premiumBilling;

    /** The helper whose purchase flow is running, null when none is. */
    private BillingHelper purchasing;

    private Button removeAdsButton;
    private Button premiumButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        Toolbar toolbar = (Toolbar) findViewById(R.id.subscription_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.ads_subscription_title);
        }

        Analytics2.logEvent(this, "付费订阅", "打开/" + getIntent().getIntExtra(EXTRA_FROM, 0));

        removeAdsButton = (Button) findViewById(R.id.subscription_remove_ads);
        premiumButton = (Button) findViewById(R.id.subscription_premium);

        // Each helper answers ownership on its own; the flags follow billing, as in MainActivity.
        subscriptionBilling = new BillingHelper(this, SKU_NO_ADS, "subs", new BillingHelper.Callback() {
            @Override
            public void onOwned() {
                // Ownership confirmed by billing overrides the stored flag before the buttons are
                // redrawn.
                AppPreferences.getInstance(SubscriptionActivity.this).setNoAdUser(true);
                onOwnershipAnswered(subscriptionBilling);
            }

            @Override
            public void onNotOwned() {
                AppPreferences preferences = AppPreferences.getInstance(SubscriptionActivity.this);
                // When billing no longer reports the subscription as owned, a stored no-ads flag
                // is cleared.
                if (preferences.isNoAdUser()) {
                    preferences.setNoAdUser(false);
                }
                onNotOwnedAnswered(subscriptionBilling);
            }

            @Override
            public void onPurchaseSuccess() {
                AppPreferences.getInstance(SubscriptionActivity.this).setNoAdUser(true);
                onPurchased();
            }
        });
        // Same shape as the helper above, for the one-time product and the VIP flag.
        premiumBilling = new BillingHelper(this, SKU_PREMIUM, "inapp", new BillingHelper.Callback() {
            @Override
            public void onOwned() {
                AppPreferences.getInstance(SubscriptionActivity.this).setVipUser(true);
                onOwnershipAnswered(premiumBilling);
            }

            @Override
            public void onNotOwned() {
                AppPreferences preferences = AppPreferences.getInstance(SubscriptionActivity.this);
                if (preferences.isVipUser()) {
                    preferences.setVipUser(false);
                }
                onNotOwnedAnswered(premiumBilling);
            }

            @Override
            public void onPurchaseSuccess() {
                AppPreferences.getInstance(SubscriptionActivity.this).setVipUser(true);
                onPurchased();
            }
        });

        // The label only tags the analytics event.
        removeAdsButton.setOnClickListener(v -> purchase(subscriptionBilling, "订阅"));
        premiumButton.setOnClickListener(v -> purchase(premiumBilling, "永久"));
        // The buttons start from the stored flags, before either helper has answered.
        updateButtons();
    }

    private void purchase(BillingHelper billing, String label) {
        Analytics2.logEvent(this, "付费订阅", "购买/" + label);
        // Set before the flow starts; the callbacks use it to tell a purchase result from a
        // routine ownership check.
        purchasing = billing;
        billing.purchase(this);
    }

    private void onOwnershipAnswered(BillingHelper billing) {
        // An answer from the other helper leaves a running flow marked.
        if (purchasing == billing) {
            purchasing = null;
        }
        updateButtons();
    }

    private void onNotOwnedAnswered(BillingHelper billing) {
        // Not owned after a purchase flow: it was cancelled or failed.
        if (purchasing == billing) {
            purchasing = null;
            Log.e("iab", "purchase not completed");
            // A not-owned answer outside a flow, such as the check at start, shows nothing.
            Toast.makeText(this, R.string.ads_subscription_not_completed, Toast.LENGTH_SHORT).show();
        }
        updateButtons();
    }

    private void onPurchased() {
        // Cleared whichever helper reported the purchase.
        purchasing = null;
        Toast.makeText(this, R.string.ads_subscription_success, Toast.LENGTH_SHORT).show();
        updateButtons();
    }

    /**
     * An owned product's button says so and can't be bought again.
     */
    private void updateButtons() {
        // Reads only the preference flags, so a button reflects billing once a callback has
        // written the flag.
        AppPreferences preferences = AppPreferences.getInstance(this);
        boolean noAds = preferences.isNoAdUser();
        removeAdsButton.setEnabled(!noAds);
        removeAdsButton.setText(noAds ? R.string.ads_subscription_owned : R.string.ads_subscription_remove_ads);
        boolean vip = preferences.isVipUser();
        premiumButton.setEnabled(!vip);
        premiumButton.setText(vip ? R.string.ads_subscription_owned : R.string.ads_subscription_premium);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen directly.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Both helpers were created with this activity, and both are released with it.
        subscriptionBilling.release();
        premiumBilling.release();
        super.onDestroy();
    }
}
