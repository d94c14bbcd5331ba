/*
 * Stand-in for the app's backend, which can't be had here: the operations of cartas, their sections and dishes, menus and online stock.
 */
package stubs;

final class OpsCartas {
    private OpsCartas() {
    }

    /** Adds this area's operations to the stand-in's table. */
    static void register() {
    }
}
