package no.velmeren.onthisdayfree.Billing;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the billing inventory: the purchases owned, by SKU.
 */
public class Inventory {
    /**
     * Holds purchases only, no SKU details.
     */
    private Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
