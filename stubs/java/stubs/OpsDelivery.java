/*
 * Stand-in for the app's backend, which can't be had here: the operations of delivery, orders and the order QR scanner.
 *
 * A restaurant's or market's delivery cost settings are one record of the table "costedelivery":
 * TokenElemento, Distancia ("1" km, "2" miles: the unit the screen shows), Hasta and RadioMaximo
 * (always kept in km), Campo167..Campo172 (cost up to Hasta, cost per extra unit, discount up to,
 * its percentage, discount every, its percentage), Lat and Lon (the centre, "" when unset).
 */
package stubs;

import static stubs.BackendStandIn.add;
import static stubs.BackendStandIn.first;
import static stubs.BackendStandIn.json;
import static stubs.BackendStandIn.record;
import static stubs.BackendStandIn.v;

import java.util.Map;

final class OpsDelivery {
    private OpsDelivery() {
    }

    /** Kilometres in a mile: the screen divides by it to show miles. */
    private static final double KM_MILLA = 1.60934;

    /** Adds this area's operations to the stand-in's table. */
    static void register() {
        BackendStandIn.op("8ObtenerCosteDelivery", OpsDelivery::obtenerCoste);
        BackendStandIn.op("8GuardarCosteDelivery", OpsDelivery::guardarCoste);
    }

    /**
     * 8ObtenerCosteDelivery: TokenElementoActivo, TokenEntidad -> {"Resultado":"1","Distancia",
     * "Hasta","RadioMaximo" (km),"Campo167".."Campo172","Lat","Lon"}: the stored settings, or the
     * defaults (km, 5 km at 0 cost, radius 10 km, no centre) if none were saved; unknown element
     * -> {"Resultado":"0"}.
     */
    static String obtenerCoste(Map<String, String> p) {
        Map<String, String> e = OpsComunes.elementoDeEntidad(p);
        if (e == null) {
            return json("Resultado", "0");
        }
        Map<String, String> c = first("costedelivery", "TokenElemento", v(e, "TokenElemento"));
        if (c == null) {
            c = record("Distancia", "1", "Hasta", "5", "RadioMaximo", "10", "Campo167", "0", "Campo168", "0",
                    "Campo169", "0", "Campo170", "0", "Campo171", "0", "Campo172", "0", "Lat", "", "Lon", "");
        }
        return json("Resultado", "1", "Distancia", v(c, "Distancia"), "Hasta", v(c, "Hasta"),
                "RadioMaximo", v(c, "RadioMaximo"), "Campo167", v(c, "Campo167"), "Campo168", v(c, "Campo168"),
                "Campo169", v(c, "Campo169"), "Campo170", v(c, "Campo170"), "Campo171", v(c, "Campo171"),
                "Campo172", v(c, "Campo172"), "Lat", v(c, "Lat"), "Lon", v(c, "Lon"));
    }

    /**
     * 8GuardarCosteDelivery: TokenElementoActivo, TokenEntidad, Distancia, RadioMaximo, Hasta (both
     * in the unit of Distancia), CosteHasta, KmAdicional, DescuentoHasta, DescuentoHastaPorcen,
     * DescuentoCada, DescuentoCadaPorcen, Lat, Long. Stores the settings (distances in km) ->
     * {"Resultado":"1"}; unknown element, a non-numeric distance or centre -> {"Resultado":"0"}.
     */
    static String guardarCoste(Map<String, String> p) {
        Map<String, String> e = OpsComunes.elementoDeEntidad(p);
        String lat = p.get("Lat").trim();
        String lon = p.get("Long").trim();
        if (e == null || numero(p.get("Hasta")) == null || numero(p.get("RadioMaximo")) == null
                || (!lat.isEmpty() && numero(lat) == null) || (!lon.isEmpty() && numero(lon) == null)) {
            return json("Resultado", "0");
        }
        String distancia = "2".equals(p.get("Distancia")) ? "2" : "1";
        double factor = distancia.equals("2") ? KM_MILLA : 1;
        Map<String, String> c = first("costedelivery", "TokenElemento", v(e, "TokenElemento"));
        if (c == null) {
            c = add("costedelivery", record("TokenElemento", v(e, "TokenElemento")));
        }
        c.put("Distancia", distancia);
        c.put("Hasta", String.valueOf(numero(p.get("Hasta")) * factor));
        c.put("RadioMaximo", String.valueOf(numero(p.get("RadioMaximo")) * factor));
        c.put("Campo167", p.get("CosteHasta").trim());
        c.put("Campo168", p.get("KmAdicional").trim());
        c.put("Campo169", p.get("DescuentoHasta").trim());
        c.put("Campo170", p.get("DescuentoHastaPorcen").trim());
        c.put("Campo171", p.get("DescuentoCada").trim());
        c.put("Campo172", p.get("DescuentoCadaPorcen").trim());
        c.put("Lat", lat);
        c.put("Lon", lon);
        return json("Resultado", "1");
    }

    /** The number in a text (a decimal comma read as a point), or null. */
    private static Double numero(String text) {
        try {
            return Double.parseDouble(text.trim().replace(',', '.'));
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}
