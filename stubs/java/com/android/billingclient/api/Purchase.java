// Stand-in for Google Play Billing (a billing service, not rebuilt): a purchase, read from its JSON
// ("productIds", "purchaseToken", "purchaseState": 0 purchased, other values pending,
// "acknowledged"), with the signature that the store gave it.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {}
    }

    private final String m_OriginalJson;
    private final String m_Signature;
    private final JSONObject m_Json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        m_OriginalJson = jsonPurchaseInfo;
        m_Signature = signature;
        m_Json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return m_OriginalJson;
    }

    public String getSignature() {
        return m_Signature;
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<String>();
        JSONArray ids = m_Json.optJSONArray("productIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            products.add(ids.optString(i));
        }
        return products;
    }

    public String getPurchaseToken() {
        return m_Json.optString("purchaseToken");
    }

    public int getPurchaseState() {
        return m_Json.optInt("purchaseState", 0) == 0 ? PurchaseState.PURCHASED : PurchaseState.PENDING;
    }

    public boolean isAcknowledged() {
        return m_Json.optBoolean("acknowledged", false);
    }
}
