/*
 * Stand-in for the app's backend, which can't be had here: the operations that several areas of
 * the app post (zones, renaming a named element, the loyalty rules, a promotion's cost).
 *
 * Named elements of a restaurant or market (zones, cartas and their sections, menus and their
 * sections) are records of the table "zona": TokenZona, TokenElemento (the restaurant or market),
 * Tipo ("zona", "carta", "seccion", "menu", "seccionmenu"), Nombre, Orden and TokenPadre (the carta
 * or menu a section belongs to, else "").
 */
package stubs;

import static stubs.BackendStandIn.add;
import static stubs.BackendStandIn.first;
import static stubs.BackendStandIn.json;
import static stubs.BackendStandIn.newToken;
import static stubs.BackendStandIn.record;
import static stubs.BackendStandIn.table;
import static stubs.BackendStandIn.v;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Locale;
import java.util.Map;

final class OpsComunes {
    private OpsComunes() {
    }

    static void register() {
        BackendStandIn.op("8NuevaZonaRestaurante", OpsComunes::nuevaZona);
        BackendStandIn.op("8ModificarNombreElemento", OpsComunes::modificarNombreElemento);
        BackendStandIn.op("8EditarConsumosFidelidadManager", OpsComunes::editarConsumosFidelidad);
        BackendStandIn.op("8RecalcularCostePromocion", OpsComunes::recalcularCostePromocion);
    }

    /** The restaurant or market with this token, or null. */
    static Map<String, String> elemento(String token) {
        Map<String, String> r = first("restaurant", "TokenElemento", token);
        return r != null ? r : first("market", "TokenElemento", token);
    }

    /** The restaurant or market of params TokenElementoActivo when params TokenEntidad owns it, else null. */
    static Map<String, String> elementoDeEntidad(Map<String, String> p) {
        Map<String, String> e = elemento(p.get("TokenElementoActivo"));
        return e != null && v(e, "TokenEntidad").equals(p.get("TokenEntidad")) ? e : null;
    }

    /** The restaurant or market of params TokenElementoActivo when it belongs to TokenUserAPP's entity, else null. */
    static Map<String, String> elementoDelUsuario(Map<String, String> p) {
        Map<String, String> account = first("account", "TokenUserAPP", p.get("TokenUserAPP"));
        Map<String, String> e = elemento(p.get("TokenElementoActivo"));
        return account != null && e != null && v(e, "TokenEntidad").equals(v(account, "TokenEntidad")) ? e : null;
    }

    /** The element of the session: user TokenUserAPP of entity TokenEntidad, which owns TokenElementoActivo; else null. */
    static Map<String, String> elementoDeLaSesion(Map<String, String> p) {
        return BackendStandIn.accountOfEntity(p) != null ? elementoDeEntidad(p) : null;
    }

    /** The next Orden among the named elements of a kind under the same element and parent. */
    static String siguienteOrden(String tokenElemento, String tipo, String padre) {
        int max = 0;
        for (Map<String, String> z : table("zona")) {
            if (v(z, "TokenElemento").equals(tokenElemento) && v(z, "Tipo").equals(tipo) && v(z, "TokenPadre").equals(padre)) {
                max = Math.max(max, Integer.parseInt(v(z, "Orden")));
            }
        }
        return String.valueOf(max + 1);
    }

    /** Adds a named element and returns it. */
    static Map<String, String> nuevoNombrado(String tokenElemento, String tipo, String nombre, String padre) {
        return add("zona", record("TokenZona", newToken(), "TokenElemento", tokenElemento, "Tipo", tipo,
                "Nombre", nombre, "Orden", siguienteOrden(tokenElemento, tipo, padre), "TokenPadre", padre));
    }

    /**
     * 8NuevaZonaRestaurante: TokenElementoActivo, TokenEntidad (NuevaZona, default "NUEVA ZONA").
     * Adds a zone -> {"Resultado":"1","TokenZona":...}; unknown element or entity -> {"Resultado":"0"}.
     */
    static String nuevaZona(Map<String, String> p) {
        Map<String, String> e = elementoDeEntidad(p);
        if (e == null) {
            return json("Resultado", "0");
        }
        String nombre = p.get("NuevaZona").isEmpty() ? "NUEVA ZONA" : p.get("NuevaZona");
        Map<String, String> z = nuevoNombrado(v(e, "TokenElemento"), "zona", nombre, "");
        return json("Resultado", "1", "TokenZona", z.get("TokenZona"));
    }

    /**
     * 8ModificarNombreElemento: TokenZona, NombreElemento, Orden (optional). Renames (and reorders)
     * the named element -> {"Resultado":"1"}. An Orden another element of the same kind and parent
     * already has -> "400"; unknown element or blank name -> {"Resultado":"0"}.
     */
    static String modificarNombreElemento(Map<String, String> p) {
        Map<String, String> z = first("zona", "TokenZona", p.get("TokenZona"));
        if (z == null || p.get("NombreElemento").trim().isEmpty()) {
            return json("Resultado", "0");
        }
        String orden = p.get("Orden").trim();
        if (!orden.isEmpty()) {
            for (Map<String, String> o : table("zona")) {
                if (o != z && v(o, "TokenElemento").equals(v(z, "TokenElemento")) && v(o, "Tipo").equals(v(z, "Tipo"))
                        && v(o, "TokenPadre").equals(v(z, "TokenPadre")) && v(o, "Orden").equals(orden)) {
                    return "400";
                }
            }
            z.put("Orden", orden);
        }
        z.put("Nombre", p.get("NombreElemento").trim());
        return json("Resultado", "1");
    }

    /**
     * 8EditarConsumosFidelidadManager: TokenElementoActivo, TokenEntidad, ConsumosFidelidad,
     * TipoTarjetaFidelidad, TextoExplicativo, FotoRestaurante, DeleteImagen. Stores the loyalty rules
     * of the restaurant or market -> {"ResultadoEdicion":"1"}; unknown element -> {"ResultadoEdicion":"0"}.
     * A new picture replaces the stored one; DeleteImagen "1" without one removes it.
     */
    static String editarConsumosFidelidad(Map<String, String> p) {
        Map<String, String> e = elementoDeEntidad(p);
        if (e == null) {
            return json("ResultadoEdicion", "0");
        }
        e.put("ConsumosFidelidad", p.get("ConsumosFidelidad").trim());
        e.put("TipoTarjetaFidelidad", p.get("TipoTarjetaFidelidad"));
        e.put("TextoExplicativo", p.get("TextoExplicativo"));
        if (!p.get("FotoRestaurante").isEmpty()) {
            e.put("FotoFidelidad", p.get("FotoRestaurante"));
        } else if ("1".equals(p.get("DeleteImagen"))) {
            e.put("FotoFidelidad", "");
        }
        return json("ResultadoEdicion", "1");
    }

    /**
     * 8RecalcularCostePromocion: TokenRestaurante, TipoPromocion, Emisiones, FechaInicio and FechaFin
     * (yyyy-MM-dd, optional). The cost is 0.05 per emission plus 1.00 per day of the
     * period, at least 5.00, in the restaurant's currency; a promotional code "GRATIS" makes it 0.
     * -> {"ResultadoCalculo":"1","CosteConMoneda":"12.50 EUR","Coste":"12.50","Impactos":<3 x emissions>};
     * unknown restaurant, or an end before the start -> {"ResultadoCalculo":"0"}.
     */
    static String recalcularCostePromocion(Map<String, String> p) {
        Map<String, String> e = elemento(p.get("TokenRestaurante"));
        if (e == null) {
            return json("ResultadoCalculo", "0");
        }
        long emisiones = p.get("Emisiones").matches("\\d+") ? Long.parseLong(p.get("Emisiones")) : 0;
        long dias = 0;
        LocalDate inicio = fecha(p.get("FechaInicio"));
        LocalDate fin = fecha(p.get("FechaFin"));
        if (inicio != null && fin != null) {
            dias = ChronoUnit.DAYS.between(inicio, fin) + 1;
            if (dias < 1) {
                return json("ResultadoCalculo", "0");
            }
        }
        double coste = Math.max(5.0, emisiones * 0.05 + dias * 1.0);
        if ("GRATIS".equalsIgnoreCase(p.get("CodigoPromocional").trim())) {
            coste = 0;
        }
        String importe = String.format(Locale.ROOT, "%.2f", coste);
        return json("ResultadoCalculo", "1", "CosteConMoneda", importe + " " + v(e, "Moneda"), "Coste", importe,
                "Impactos", String.valueOf(emisiones * 3));
    }

    /** A date in yyyy-MM-dd (month and day possibly of one digit), or null. */
    static LocalDate fecha(String text) {
        String[] f = text.trim().split("-");
        if (f.length != 3 || !String.join("", f).matches("\\d+")) {
            return null;
        }
        return LocalDate.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
    }
}
