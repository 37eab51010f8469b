/*
 * Stand-in for the Myket billing client's Purchase: read from the store's purchase JSON.
 */
package ir.myket.billingclient.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike Myket's class, this stub reads only purchaseToken and developerPayload, not productId or
 * purchaseTime.
 */
public class Purchase {
    private final String originalJson;
    private final String token;
    private final String developerPayload;

    public Purchase(String originalJson) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        this.originalJson = originalJson;
        this.token = json.getString("purchaseToken");
        this.developerPayload = json.optString("developerPayload");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
