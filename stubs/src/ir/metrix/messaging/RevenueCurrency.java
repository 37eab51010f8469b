/*
 * Stand-in for the Metrix SDK's revenue currencies.
 */
package ir.metrix.messaging;

public enum RevenueCurrency {
    IRR
}
