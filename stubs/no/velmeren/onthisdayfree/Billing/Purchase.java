package no.velmeren.onthisdayfree.Billing;

/**
 * Stand-in for a billing purchase: the SKU that was bought.
 */
public class Purchase {
    private String mSku;

    /**
     * Only the SKU: no token, order or signature.
     */
    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
