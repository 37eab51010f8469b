/*
 * Stand-in for the Myket billing client's Inventory: the purchases the store lists as owned.
 */
package ir.myket.billingclient.util;

import java.util.List;

public class Inventory {
    private final List<Purchase> purchases;

    public Inventory(List<Purchase> purchases) {
        this.purchases = purchases;
    }

    public List<Purchase> getAllPurchases() {
        return purchases;
    }
}
