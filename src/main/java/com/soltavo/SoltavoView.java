package com.soltavo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.soltavo.Tools.SoltavoWebView;
import com.soltavo.Tools.Utils;

/**
 * Main screen: the web app in SoltavoWebView, talking to the native side through WebAppBridge.
 * Starting it counts as running the app, which also schedules the daily reminder.
 */
public class SoltavoView extends AppCompatActivity {
    public static final String BRIDGE_NAME = "Android";

    private SoltavoWebView webView;
    private MyketPayment myketPayment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.soltavo_view);

        webView = findViewById(R.id.soltavo_web_view);
        webView.addJavascriptInterface(new WebAppBridge(), BRIDGE_NAME);
        webView.loadApp(Constants.START_URL, findViewById(R.id.pre_loader));

        getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE).edit()
                .putLong(Constants.KEY_LAST_RUN, System.currentTimeMillis())
                .apply();
        Utils.scheduleNotificationService(this);
    }

    @Override
    protected void onDestroy() {
        if (myketPayment != null) {
            myketPayment.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Called by the page from the web view's bridge thread. Payments are created on the UI thread.
     */
    public class WebAppBridge {
        @JavascriptInterface
        public void setAuthKey(String authKey) {
            savePreference("authkey", authKey);
        }

        /**
         * Takes the current course as JSON, e.g. {"name":"German","flag":"de"}.
         */
        @JavascriptInterface
        public void setCourse(String courseJson) {
            savePreference("course", courseJson);
        }

        @JavascriptInterface
        public void purchase(String publicKey, String description, String productId, double price,
                             boolean consumable) {
            runOnUiThread(() -> myketPayment = new MyketPayment(SoltavoView.this, publicKey,
                    description, productId, price, consumable));
        }

        @JavascriptInterface
        public void restorePurchases(String publicKey) {
            runOnUiThread(() -> myketPayment = new MyketPayment(SoltavoView.this, publicKey));
        }

        private void savePreference(String key, String value) {
            SharedPreferences.Editor editor = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE).edit();
            editor.putString(key, value);
            editor.apply();
        }
    }
}
