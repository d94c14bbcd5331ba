/*
 * Stand-in for the app's backend, which can't be had here: the operations of delivery, orders and the order QR scanner.
 */
package stubs;

final class OpsDelivery {
    private OpsDelivery() {
    }

    /** Adds this area's operations to the stand-in's table. */
    static void register() {
    }
}
