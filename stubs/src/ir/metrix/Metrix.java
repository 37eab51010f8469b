/*
 * Stand-in for the Metrix analytics SDK (ir.metrix), whose service can't be reached here: each
 * revenue event is logged with android.util.Log under the tag "Metrix".
 */
package ir.metrix;

import android.util.Log;

import ir.metrix.messaging.RevenueCurrency;

public class Metrix {
    public static void newRevenue(String slug, Double amount, RevenueCurrency currency, String orderId) {
        Log.i("Metrix", "revenue " + slug + " " + amount + " " + currency + " " + orderId);
    }
}
