// Stand-in for the Play in-app billing helper classes: the store sells nothing, so every answer is unpaid.
package com.norrivan.cecommon.utils.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SKU details and owned purchases by SKU; the stand-in's inventories are empty.
 */
public class Inventory {
    final Map<String, SkuDetails> skuDetailsBySku = new HashMap<String, SkuDetails>();
    final Map<String, Purchase> purchasesBySku = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) {
        return skuDetailsBySku.get(sku);
    }

    public List<Purchase> getAllOwnedPurchase() {
        return new ArrayList<Purchase>(purchasesBySku.values());
    }
}
