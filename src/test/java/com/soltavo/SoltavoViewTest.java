/*
 * Drives the main screen as its page would, through the WebAppBridge object registered on the web
 * view. It checks the page load and pre-loader, the recorded run with its single pending reminder,
 * and each purchase path. On the store side, IabHelper.markPaid marks a product as paid for.
 * AppServer records every purchase form and refuses forms without an auth key. A paid purchase
 * with a key ends with the app restarting at SplashActivity, while a refused one leaves the screen
 * open and the purchase owned.
 */
package com.soltavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.soltavo.Tools.CustomProgressDialog;

import ir.myket.billingclient.IabHelper;
import ir.myket.billingclient.util.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.AppServer;
import standin.AppStart;

@RunWith(RobolectricTestRunner.class)
public class SoltavoViewTest {
    private SoltavoView mainScreen;
    private SoltavoView.WebAppBridge bridge;

    @Before
    public void reachMainScreen() throws Exception {
        AppServer.start();
        mainScreen = (SoltavoView) AppStart.next(AppStart.launch());
        WebView webView = mainScreen.findViewById(R.id.soltavo_web_view);
        // Fetches the very object the activity registered under BRIDGE_NAME, so calls below take
        // the same path as the page's.
        bridge = (SoltavoView.WebAppBridge) shadowOf(webView).getJavascriptInterface(SoltavoView.BRIDGE_NAME);
    }

    @Test
    public void mainScreenLoadsTheAppRecordsTheRunAndSchedulesOneReminder() throws Exception {
        WebView webView = mainScreen.findViewById(R.id.soltavo_web_view);
        View preLoader = mainScreen.findViewById(R.id.pre_loader);
        assertEquals(Constants.START_URL, shadowOf(webView).getLastLoadedUrl());
        // The pre-loader shows until the web view client reports the page finished, which the test
        // triggers by hand.
        assertEquals(View.VISIBLE, preLoader.getVisibility());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, Constants.START_URL);
        assertEquals(View.GONE, preLoader.getVisibility());

        long lastRun = mainScreen.getSharedPreferences(Constants.PREF_NAME, 0).getLong(Constants.KEY_LAST_RUN, 0);
        assertTrue(System.currentTimeMillis() - lastRun < 60_000);
        List<WorkInfo> work = WorkManager.getInstance(mainScreen)
                .getWorkInfosByTag(NotificationWorker.class.getName()).get();
        // Exactly one reminder request exists after the first start.
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());

        // A second launch reaches the main screen again, which schedules once more, yet only one
        // request may be pending. The filter counts ENQUEUED only, so other requests listed under
        // the tag do not fail the check.
        SoltavoView again = (SoltavoView) AppStart.next(AppStart.launch());
        work = WorkManager.getInstance(again).getWorkInfosByTag(NotificationWorker.class.getName()).get();
        assertEquals(1, work.stream().filter(request -> request.getState() == WorkInfo.State.ENQUEUED).count());
    }

    @Test
    public void paidConsumableIsReportedConsumedAndRestartsTheApp() throws Exception {
        String token = buyPaid("coins-100", true);

        // The Metrix log must hold this exact revenue line ending in the purchase token. The
        // amount logged is 50000.0 IRR for the price of 5000 passed to purchase.
        assertTrue(ShadowLog.getLogsForTag("Metrix").stream()
                .anyMatch(log -> log.msg.equals("revenue sgdxm 50000.0 IRR " + token)));
        // After a successful report, the consumable is no longer listed as owned.
        assertFalse(ownedTokens().contains(token));
    }

    @Test
    public void paidNonConsumableStaysOwned() throws Exception {
        String token = buyPaid("premium", false);

        assertTrue(ownedTokens().contains(token));
    }

    @Test
    public void unpaidPurchaseAndEmptyKeyShowTheirDialogs() {
        bridge.setAuthKey("user-key");
        // This product is not marked paid, so the purchase does not complete and the failure
        // dialog appears.
        bridge.purchase("public-key", "Gems", "gems-unpaid", 2000, true);
        assertEquals("خرید ناموفق بود!", dialogTitle());

        // Marked paid, but the empty public key gives the connection dialog instead.
        IabHelper.markPaid("gems-no-key");
        bridge.purchase("", "Gems", "gems-no-key", 2000, true);
        assertEquals("اتصال به مایکت برقرار نشد!", dialogTitle());
    }

    @Test
    public void serverRefusalWithoutAuthKeyKeepsThePurchaseAndTheScreen() throws Exception {
        // No auth key is set in this test, so the server answers failure.
        String token = buyRefused("gems", true);

        assertFalse(mainScreen.isFinishing());
        // The refused consumable stays owned and is available to a later restore.
        assertTrue(ownedTokens().contains(token));
    }

    @Test
    public void restoreSendsOwnedPurchasesOnceAndConsumesConsumables() throws Exception {
        String consumable = buyRefused("restore-coins", true);
        String kept = buyRefused("restore-premium", false);
        // Counted first, so the restore's single form is found at this index.
        int formsBefore = AppServer.purchaseForms.size();

        bridge.setAuthKey("user-key");
        // With the key now set, restore sends both owned purchases in one form and restarts the
        // app.
        bridge.restorePurchases("public-key");
        assertRestarted();

        assertEquals(formsBefore + 1, AppServer.purchaseForms.size());
        Map<String, String> form = AppServer.purchaseForms.get(formsBefore);
        // The recheck field is "1". The data field holds a JSON array whose entries carry each
        // purchase's JSON as a string under "item".
        assertEquals("1", form.get("f0f60cdf6a8ffbdf04078140a6d036b4"));
        List<String> sent = new ArrayList<>();
        JSONArray items = new JSONArray(form.get("fd91aa30aba4e9403344609c367a7379"));
        for (int i = 0; i < items.length(); i++) {
            sent.add(new JSONObject(items.getJSONObject(i).getString("item")).getString("purchaseToken"));
        }
        assertTrue(sent.contains(consumable) && sent.contains(kept));
        // After the restore, the consumable is consumed and the non-consumable stays owned.
        assertFalse(ownedTokens().contains(consumable));
        assertTrue(ownedTokens().contains(kept));
    }

    /** Buys a product marked paid with an auth key handed in; gives the purchase token. */
    private String buyPaid(String productId, boolean consumable) throws Exception {
        // The key is set first, so the form that is sent carries it and the server answers
        // success.
        bridge.setAuthKey("user-key");
        IabHelper.markPaid(productId);
        bridge.purchase("public-key", "Test product", productId, 5000, consumable);
        // Robolectric runs the test on the main thread, so runOnUiThread creates the payment at
        // once and the progress dialog is already showing here.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof CustomProgressDialog && progress.isShowing());

        assertRestarted();
        // The dialog is dismissed by the time the restart is seen.
        assertFalse(progress.isShowing());
        return lastSentToken();
    }

    /** Buys a product marked paid with no auth key handed in, which the server refuses. */
    private String buyRefused(String productId, boolean consumable) throws Exception {
        IabHelper.markPaid(productId);
        bridge.purchase("public-key", "Test product", productId, 5000, consumable);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The closed dialog marks the end of the refused purchase, after which no activity may
        // have been started.
        assertTrue(AppStart.waitFor(() -> !progress.isShowing()));
        assertEquals(null, shadowOf(mainScreen).getNextStartedActivity());
        return lastSentToken();
    }

    private void assertRestarted() {
        assertTrue(AppStart.waitFor(() -> shadowOf(mainScreen).peekNextStartedActivity() != null));
        // getNextStartedActivity removes the intent it returns, so later checks see only newer
        // starts.
        Intent restart = shadowOf(mainScreen).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(mainScreen.isFinishing());
    }

    /** The token of the purchase that the server was last sent on its own. */
    private String lastSentToken() throws Exception {
        // Reads the newest form's data field as one purchase's JSON, which holds only for
        // single-purchase forms; a restore's array would make JSONObject throw.
        Map<String, String> form = AppServer.purchaseForms.get(AppServer.purchaseForms.size() - 1);
        return new JSONObject(form.get("fd91aa30aba4e9403344609c367a7379")).getString("purchaseToken");
    }

    /** The tokens of what the store lists as owned. */
    private List<String> ownedTokens() {
        List<String> tokens = new ArrayList<>();
        // The list is returned as soon as queryInventoryAsync returns, so callers see only what
        // the callback has added by then.
        new IabHelper(mainScreen, "public-key").queryInventoryAsync((result, inventory) -> {
            for (Purchase purchase : inventory.getAllPurchases()) {
                tokens.add(purchase.getToken());
            }
        });
        return tokens;
    }

    private String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Reads the title view of the appcompat alert layout; a latest dialog without that view
        // gives a NullPointerException here.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }
}
