/*
 * Stand-in for the app's backend, which can't be had here: the operations of the loyalty card and scan, reservations and the customer registry.
 */
package stubs;

final class OpsFidelidad {
    private OpsFidelidad() {
    }

    /** Adds this area's operations to the stand-in's table. */
    static void register() {
    }
}
