/*
 * Runs as a separate activity that offers an in-app purchase to remove ads. onCreate starts
 * IabHelper setup, then wires the remove-ads button or hides it if ads are already off. The
 * purchase listener is created only in the success branch of the setup callback. A successful
 * purchase of NOADS_SKU stores "settings_ads" as false, which this screen and NavigationDrawer
 * read to hide their support controls. It then shows a toast and closes.
 */
package no.velmeren.onthisdayfree.NavigationDrawer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import no.velmeren.onthisdayfree.Billing.IabHelper;
import no.velmeren.onthisdayfree.Billing.IabResult;
import no.velmeren.onthisdayfree.Billing.Purchase;
import no.velmeren.onthisdayfree.R;

public class SupportDialog extends Activity {
    private static final String LOG_TAG = "SupportDialog";

    public static final String NOADS_SKU = "no.velmeren.onthisdayfree.noads";

    private IabHelper mHelper;
    private Activity mActivity;

    private IabHelper.OnIabPurchaseFinishedListener mIabPurchasedFinishedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_support);

        mActivity = this;

        initIabHelper();
        initializeViews();
    }

    @Override
    public void onDestroy() {
        // The helper is disposed once and the field is cleared, so a released helper is not
        // reached again.
        super.onDestroy();

        if (mHelper != null)
            mHelper.dispose();
        mHelper = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Purchase results go to the helper first. The superclass method runs only when the helper
        // reports the result as handled.
        if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initializeViews() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Ads count as on unless the flag was stored as false, so a fresh install shows the
        // button.
        if (sp.getBoolean("settings_ads", true)) {
            findViewById(R.id.btn_remove_ads).setOnClickListener(getRemoveAdsListener());
        } else {
            findViewById(R.id.btn_remove_ads).setVisibility(View.GONE);
        }
    }

    private View.OnClickListener getRemoveAdsListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 10001 is the request code returned in onActivityResult. The listener passed is
                // whatever the field holds at tap time, and it is set only after setup succeeds.
                mHelper.launchPurchaseFlow(mActivity, NOADS_SKU, 10001, mIabPurchasedFinishedListener, "");
            }
        };
    }

    private void initIabHelper() {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        mHelper = new IabHelper(mActivity, base64EncodedPublicKey);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // On failure this only logs a debug line, and the listener field stays unset.
                if (!result.isSuccess()) {
                    Log.d(LOG_TAG, "IAB setup failed: " + result);
                } else {
                    Log.d(LOG_TAG, "IAB setup success");
                    mIabPurchasedFinishedListener = getIabPurchasedFinishedListener();
                }
            }
        });
    }

    private IabHelper.OnIabPurchaseFinishedListener getIabPurchasedFinishedListener() {
        return new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                // A failed result is only logged, and a success whose SKU differs from NOADS_SKU
                // is ignored.
                if (result.isFailure()) {
                    Log.d(LOG_TAG, "IAB purchase failed");
                } else if (purchase.getSku().equals(NOADS_SKU)) {
                    Log.d(LOG_TAG, "IAB purchase success: " + purchase.getSku());
                    removeAds();
                }
            }
        };
    }

    private void removeAds() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity.getBaseContext());
        sharedPrefs.edit().putBoolean("settings_ads", false).apply();

        Toast.makeText(mActivity, mActivity.getResources().getText(R.string.dialog_support_remove_ads_toast), Toast.LENGTH_LONG).show();

        mActivity.finish();
    }
}
