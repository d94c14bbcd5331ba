/*
 * Stand-in for the app's backend, which can't be had here: the operations of zones, tables, QR codes, opening hours and the information book.
 */
package stubs;

final class OpsZonas {
    private OpsZonas() {
    }

    /** Adds this area's operations to the stand-in's table. */
    static void register() {
    }
}
