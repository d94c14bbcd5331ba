/*
 * Stand-in for the app's backend, which can't be had here: the operations of the restaurant switch, establishment data, staff, statistics, image library, support tickets and the account.
 */
package stubs;

final class OpsEstablecimiento {
    private OpsEstablecimiento() {
    }

    /** Adds this area's operations to the stand-in's table. */
    static void register() {
    }
}
