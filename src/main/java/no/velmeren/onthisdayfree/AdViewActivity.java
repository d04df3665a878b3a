/*
 * Decides whether the host activity's banner ad view is loaded or hidden, based on the
 * "settings_ads" preference. On a first run it also sets up an in-app billing helper and queries
 * the inventory asynchronously. If a purchase for the no-ads SKU exists, it stores settings_ads as
 * false and hides the view. The constructor looks up the ad view by id, so it must run after the
 * activity's content view is set. The helper is disposed once the inventory query reports back.
 */
package no.velmeren.onthisdayfree;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import no.velmeren.onthisdayfree.Billing.IabHelper;
import no.velmeren.onthisdayfree.Billing.IabResult;
import no.velmeren.onthisdayfree.Billing.Inventory;

public class AdViewActivity {
    private static final String LOG_TAG = "AdViewActivity";
    private static final String NOADS_SKU = "no.velmeren.onthisdayfree.noads";
    private IabHelper mHelper;
    private SharedPreferences mSharedPrefs;
    private ActionBarActivity mActivity;

    public AdViewActivity(ActionBarActivity act) {
        mActivity = act;
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(act.getBaseContext());
        // "first_run" defaults to true and is cleared only by a successful inventory query. A
        // failed setup or query leaves it true, so the check repeats on the next launch.
        if (mSharedPrefs.getBoolean("first_run", true)) {
            checkIfNoAds();
        }
        // This reads the stored value before the async check finishes. So on a first run with a
        // purchase, the ad loads now and the callback hides it later.
        if (mSharedPrefs.getBoolean("settings_ads", true)) {
            initAdView(act);
        } else {
            act.findViewById(R.id.adView).setVisibility(View.GONE);
        }
    }

    private void initAdView(ActionBarActivity activity) {
        AdView adView = (AdView) activity.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    private void checkIfNoAds() {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        mHelper = new IabHelper(mActivity, base64EncodedPublicKey);
        // The constructor has just returned an object, so this test always passes.
        if (mHelper != null) {
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        Log.d(LOG_TAG, "IAB setup failed: " + result);
                    } else {
                        mHelper.queryInventoryAsync(getQueryInventoryFinishedListener());
                    }
                }
            });
        }
    }

    private IabHelper.QueryInventoryFinishedListener getQueryInventoryFinishedListener() {
        return new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                if (result.isFailure()) {
                    Log.d(LOG_TAG, "IAB query inventory failed");
                } else {
                    Log.d(LOG_TAG, "IAB query inventory success");
                    if (inv.getPurchase(NOADS_SKU) != null) {
                        mSharedPrefs.edit().putBoolean("settings_ads", false).apply();
                        mSharedPrefs.edit().putBoolean("first_run", false).apply();
                        // apply updates the in-memory preferences at once, so this read sees the
                        // false written above and the else branch hides the view.
                        if (mSharedPrefs.getBoolean("settings_ads", true)) {
                            initAdView(mActivity);
                        } else {
                            mActivity.findViewById(R.id.adView).setVisibility(View.GONE);
                        }
                    } else {
                        // Without a purchase, only first_run is cleared; the ads setting keeps its
                        // value and the query is not repeated on later launches.
                        mSharedPrefs.edit().putBoolean("first_run", false).apply();
                    }
                }
                // The helper is released and cleared only here, after the query result; a failed
                // setup never reaches this.
                if (mHelper != null) {
                    mHelper.dispose();
                }
                mHelper = null;
            }
        };
    }
}
