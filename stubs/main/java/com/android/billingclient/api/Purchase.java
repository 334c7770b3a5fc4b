// Stand-in for Google Play Billing (not served here): a purchase kept as its JSON text and signature
// (the two fields Gson round-trips); the getters read the JSON. JSON keys: orderId, packageName, productId,
// purchaseTime, purchaseState (0 = purchased), purchaseToken, quantity.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String signature;

    public Purchase(String originalJson, String signature) throws JSONException {
        new JSONObject(originalJson);
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return json().optString("orderId", null);
    }

    public String getPurchaseToken() {
        return json().optString("purchaseToken", null);
    }

    public int getPurchaseState() {
        // 0 in the JSON is a completed purchase; anything else is still pending (2).
        return json().optInt("purchaseState", 1) == 0 ? PurchaseState.PURCHASED : 2;
    }

    private JSONObject json() {
        try {
            return new JSONObject(originalJson);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }
}
