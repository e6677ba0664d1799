// Stand-in for the Google Play billing helper: a purchase read from its original JSON, not the real billing library.
package com.example.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String originalJson;
    private final String sku;
    private final String developerPayload;
    private final String token;

    public Purchase(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        JSONObject o = new JSONObject(originalJson);
        sku = o.optString("productId");
        developerPayload = o.optString("developerPayload");
        token = o.optString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
