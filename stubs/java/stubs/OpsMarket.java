/*
 * Stand-in for the app's backend, which can't be had here: the operations of the market: hubs, shop, products, stock, catalogue and orders.
 */
package stubs;

import static stubs.BackendStandIn.first;
import static stubs.BackendStandIn.json;
import static stubs.BackendStandIn.table;
import static stubs.BackendStandIn.v;

import java.util.Map;

final class OpsMarket {
    private OpsMarket() {
    }

    /** Adds this area's operations to the stand-in's table. */
    static void register() {
        BackendStandIn.op("8ObtenerMarketEstablecimiento", OpsMarket::obtenerMarketEstablecimiento);
    }

    /**
     * 8ObtenerMarketEstablecimiento (ActivityBuyMarketMain): TokenUserAPP, TokenElementoActivo.
     * The market the restaurant sells in: the first active market of the restaurant's entity, else
     * the first active market -> {"TokenMarketActivo":...,"NombreMarketActivo":...}. Unknown user,
     * or a restaurant not of the user's entity -> "0"; no active market at all -> "404".
     */
    static String obtenerMarketEstablecimiento(Map<String, String> p) {
        Map<String, String> account = first("account", "TokenUserAPP", p.get("TokenUserAPP"));
        Map<String, String> restaurant = first("restaurant", "TokenElemento", p.get("TokenElementoActivo"));
        if (account == null || restaurant == null || !v(restaurant, "TokenEntidad").equals(v(account, "TokenEntidad"))) {
            return "0";
        }
        Map<String, String> market = null;
        for (Map<String, String> m : table("market")) {
            if (!"0".equals(m.get("Activo")) && (market == null
                    || v(m, "TokenEntidad").equals(v(restaurant, "TokenEntidad")) && !v(market, "TokenEntidad").equals(v(restaurant, "TokenEntidad")))) {
                market = m;
            }
        }
        if (market == null) {
            return "404";
        }
        return json("TokenMarketActivo", v(market, "TokenElemento"), "NombreMarketActivo", v(market, "NombreElemento"));
    }
}
