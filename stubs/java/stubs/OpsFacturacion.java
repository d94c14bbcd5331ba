/*
 * Stand-in for the app's backend, which can't be had here: the operations of plans, the billing summary, card payment, 8Pay and the cart.
 */
package stubs;

final class OpsFacturacion {
    private OpsFacturacion() {
    }

    /** Adds this area's operations to the stand-in's table. */
    static void register() {
    }
}
