/*
 * Stand-in for the app's backend, which can't be had here: the operations of promotions, discounts and the prize game.
 *
 * Promotions are records of the table "promocion": TokenPromocion, TokenElemento (the restaurant),
 * TokenEntidad, TokenUserAPP, Estado ("0" = pending payment; the stand-in confirms no payment) and
 * every field the creating screen sent (TipoPromocion, NombrePromo, FechaInicio, FechaFin, Coste...).
 * The game organizer of a promotion is a record of the table "organizador" (one per promotion).
 * Addresses of restaurants: the restaurant's own Direccion/CodigoPostal/Ciudad/Lat/Lon when it has
 * them, else its record in the table "ubicacion" (seeded).
 */
package stubs;

import static stubs.BackendStandIn.add;
import static stubs.BackendStandIn.first;
import static stubs.BackendStandIn.json;
import static stubs.BackendStandIn.newToken;
import static stubs.BackendStandIn.table;
import static stubs.BackendStandIn.v;

import java.util.LinkedHashMap;
import java.util.Map;

final class OpsPromociones {
    private OpsPromociones() {
    }

    /** Adds this area's operations to the stand-in's table. */
    static void register() {
        BackendStandIn.op("8NuevaPromocionRestaurante", OpsPromociones::nuevaPromocion);
        BackendStandIn.op("8ObtenerUbicacionRestaurante", OpsPromociones::ubicacionRestaurante);
        BackendStandIn.op("8CrearOrganizadorJuego", OpsPromociones::crearOrganizadorJuego);
    }

    /**
     * 8NuevaPromocionRestaurante: TokenElementoActivo, TokenEntidad, TokenUserAPP, TipoPromocion and
     * the fields of its type. Stores the promotion (pending payment) -> {"Resultado":"1",
     * "TokenPromocion":...}; unknown restaurant, or one of another entity -> {"Resultado":"0",
     * "ErrorTexto":...}.
     */
    static String nuevaPromocion(Map<String, String> p) {
        Map<String, String> e = OpsComunes.elementoDeEntidad(p);
        if (e == null) {
            return json("Resultado", "0", "ErrorTexto", "Establecimiento desconocido");
        }
        Map<String, String> promo = new LinkedHashMap<>();
        promo.put("TokenPromocion", newToken());
        promo.put("TokenElemento", v(e, "TokenElemento"));
        promo.put("Estado", "0");
        for (Map.Entry<String, String> f : p.entrySet()) {
            if (!f.getKey().equals("TokenNS") && !f.getKey().equals("cyrelioMTD") && !f.getKey().equals("TokenElementoActivo")) {
                promo.putIfAbsent(f.getKey(), f.getValue());
            }
        }
        return json("Resultado", "1", "TokenPromocion", add("promocion", promo).get("TokenPromocion"));
    }

    /**
     * 8ObtenerUbicacionRestaurante: TokenElementoActivo, TokenEntidad -> {"Resultado":"1",
     * "Direccion","CodigoPostal","Ciudad","Lat","Lon"} ("" where unknown); unknown restaurant ->
     * {"Resultado":"0"}.
     */
    static String ubicacionRestaurante(Map<String, String> p) {
        Map<String, String> e = OpsComunes.elementoDeEntidad(p);
        if (e == null) {
            return json("Resultado", "0");
        }
        Map<String, String> u = v(e, "Direccion").isEmpty() ? first("ubicacion", "TokenElemento", v(e, "TokenElemento")) : e;
        if (u == null) {
            u = e;
        }
        return json("Resultado", "1", "Direccion", v(u, "Direccion"), "CodigoPostal", v(u, "CodigoPostal"),
                "Ciudad", v(u, "Ciudad"), "Lat", v(u, "Lat"), "Lon", v(u, "Lon"));
    }

    /**
     * 8CrearOrganizadorJuego: TokenPromocion, TokenEntidad, TokenUserAPP, Organizador, Registro,
     * Email, Direccion, CodigoPostal, Ciudad, Telefono, Pais, PrefijoTelefono. Stores (or replaces)
     * the organizer of the entity's promotion -> {"Resultado":"1"}; unknown promotion, or one of
     * another entity -> {"Resultado":"0","ErrorTexto":...}.
     */
    static String crearOrganizadorJuego(Map<String, String> p) {
        Map<String, String> promo = first("promocion", "TokenPromocion", p.get("TokenPromocion"));
        if (promo == null || !v(promo, "TokenEntidad").equals(p.get("TokenEntidad"))) {
            return json("Resultado", "0", "ErrorTexto", "Promoción desconocida");
        }
        table("organizador").removeIf(o -> v(o, "TokenPromocion").equals(v(promo, "TokenPromocion")));
        Map<String, String> org = new LinkedHashMap<>();
        for (String k : new String[]{"TokenPromocion", "TokenUserAPP", "Organizador", "Registro", "Email", "Direccion",
                "CodigoPostal", "Ciudad", "Telefono", "Pais", "PrefijoTelefono"}) {
            org.put(k, p.get(k).trim());
        }
        add("organizador", org);
        return json("Resultado", "1");
    }
}
