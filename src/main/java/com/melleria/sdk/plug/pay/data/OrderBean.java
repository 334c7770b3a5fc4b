/*
 * Mutable record of one purchase awaiting completion: product id and type, leitingNo, the buyer's
 * user id, and the purchase data and signature strings.
 */
package com.melleria.sdk.plug.pay.data;

import com.melleria.base.utils.ObjectUtil;

/**
 * Pending order, saved with Gson as the order file <productId>.json.
 */
public class OrderBean {

    private String productId;
    private String productType;
    private String leitingNo;
    private String userId;
    /**
     * Purchase data and its signature are kept as two raw strings; a signature check needs both
     * exactly as received, so neither should be trimmed or re-encoded.
     */
    private String googlePurchaseData;
    private String googleDataSignature;

    /**
     * toString delegates to ObjectUtil, so logging or concatenating an order gives its serialized
     * form rather than an object id.
     */
    @Override
    public String toString() {
        return ObjectUtil.getObjectToJsonString(this);
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getLeitingNo() {
        return leitingNo;
    }

    public void setLeitingNo(String leitingNo) {
        this.leitingNo = leitingNo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGooglePurchaseData() {
        return googlePurchaseData;
    }

    public void setGooglePurchaseData(String googlePurchaseData) {
        this.googlePurchaseData = googlePurchaseData;
    }

    public String getGoogleDataSignature() {
        return googleDataSignature;
    }

    public void setGoogleDataSignature(String googleDataSignature) {
        this.googleDataSignature = googleDataSignature;
    }
}
