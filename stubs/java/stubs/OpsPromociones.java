/*
 * Stand-in for the app's backend, which can't be had here: the operations of promotions, discounts and the prize game.
 */
package stubs;

final class OpsPromociones {
    private OpsPromociones() {
    }

    /** Adds this area's operations to the stand-in's table. */
    static void register() {
    }
}
