package no.velmeren.onthisdayfree.Billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the in-app billing helper: there is no store here. Setup succeeds, the inventory
 * owns nothing and a purchase answers unpaid, unless a test's own call to setOwnedSkuForTest has
 * made one item owned.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static String sOwnedSku;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {}

    /**
     * For tests only: the item that the inventory owns and a purchase pays for; null for none.
     */
    public static void setOwnedSkuForTest(String sku) {
        sOwnedSku = sku;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /**
     * The sample helper queries on a background thread and posts the answer; this one calls the
     * listener before returning.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        if (sOwnedSku != null) {
            inventory.addPurchase(new Purchase(sOwnedSku));
        }
        listener.onQueryInventoryFinished(
                new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        // No purchase UI or activity is started, unlike the sample's flow.
        if (sku.equals(sOwnedSku)) {
            listener.onIabPurchaseFinished(
                    new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
        } else {
            listener.onIabPurchaseFinished(
                    new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Unpaid: no store here"), null);
        }
    }

    /**
     * The purchase flow answers at once and starts no activity, so no result is this helper's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * No store connection is held, so there is nothing to release.
     */
    public void dispose() {}
}
