/*
 * Stand-in for the app's backend, which can't be had here: the operations of the market: hubs, shop, products, stock, catalogue and orders.
 */
package stubs;

final class OpsMarket {
    private OpsMarket() {
    }

    /** Adds this area's operations to the stand-in's table. */
    static void register() {
    }
}
