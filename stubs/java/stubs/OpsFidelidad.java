/*
 * Stand-in for the app's backend, which can't be had here: the operations of the loyalty card and scan, reservations and the customer registry.
 *
 * The loyalty rules live on the restaurant or market record (ConsumosFidelidad, TipoTarjetaFidelidad
 * "1" consumptions / "2" points, TextoExplicativo, FotoFidelidad: written by OpsComunes'
 * 8EditarConsumosFidelidadManager; the picture as the app sent it, in Base64) plus TarjetaActiva
 * ("1" on, else off). Each customer's card is a record of the table "tarjetafidelidad": TokenElemento, TokenClienteAPP, Unidades (the balance).
 * Reservations and the customer registry are server pages: they need no operation here.
 */
package stubs;

import static stubs.BackendStandIn.add;
import static stubs.BackendStandIn.json;
import static stubs.BackendStandIn.record;
import static stubs.BackendStandIn.table;
import static stubs.BackendStandIn.v;

import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OpsFidelidad {
    private OpsFidelidad() {
    }

    /** Adds this area's operations to the stand-in's table. */
    static void register() {
        BackendStandIn.op("8ObtenerConsumosFidelidadManager", OpsFidelidad::obtenerConsumos);
        BackendStandIn.op("8ActivarTarjetaFidelidadManager", OpsFidelidad::activarTarjeta);
        BackendStandIn.op("8DescontarTarjetaFidelidad", OpsFidelidad::descontarTarjeta);
    }

    /**
     * 8ObtenerConsumosFidelidadManager: TokenUserAPP, TokenEntidad, TokenElementoActivo. The card's
     * settings -> {"ConsumosFidelidad","TipoTarjetaFidelidad","ExplicacionTarjeta","Activo","FotoRestaurante"}
     * (FotoRestaurante: the stored picture's file name, "" when none); a session that doesn't own the element -> "401".
     */
    static String obtenerConsumos(Map<String, String> p) {
        Map<String, String> e = OpsComunes.elementoDeLaSesion(p);
        if (e == null) {
            return "401";
        }
        String tipo = v(e, "TipoTarjetaFidelidad").isEmpty() ? "1" : v(e, "TipoTarjetaFidelidad");
        String foto = v(e, "FotoFidelidad").isEmpty() ? "" : "fidelidad-" + v(e, "TokenElemento") + ".png";
        return json("ConsumosFidelidad", v(e, "ConsumosFidelidad"), "TipoTarjetaFidelidad", tipo,
                "ExplicacionTarjeta", v(e, "TextoExplicativo"), "Activo", "1".equals(v(e, "TarjetaActiva")) ? "1" : "0",
                "FotoRestaurante", foto);
    }

    /** The bytes of a loyalty picture by the file name obtenerConsumos gives it, or null. */
    static byte[] foto(String fichero) {
        Matcher m = Pattern.compile("fidelidad-(\\w+)\\.png").matcher(fichero);
        String foto = v(m.matches() ? OpsComunes.elemento(m.group(1)) : null, "FotoFidelidad");
        return foto.isEmpty() ? null : Base64.getMimeDecoder().decode(foto);
    }

    /**
     * 8ActivarTarjetaFidelidadManager: TokenUserAPP, TokenElementoActivo, Accion "1"/"0". Switches the
     * card on or off -> {"Resultado":"1"}; a user of another entity, an unknown element or another
     * Accion -> {"Resultado":"0"}.
     */
    static String activarTarjeta(Map<String, String> p) {
        Map<String, String> e = OpsComunes.elementoDelUsuario(p);
        if (e == null || !p.get("Accion").matches("[01]")) {
            return json("Resultado", "0");
        }
        e.put("TarjetaActiva", p.get("Accion"));
        return json("Resultado", "1");
    }

    /**
     * 8DescontarTarjetaFidelidad: TokenUserAPP, TokenEntidad, TokenElementoActivo, TokenClienteAPP
     * (the customer, 16 letters/digits), Cantidad (a whole number, not 0). A positive Cantidad adds
     * that many units to the customer's card, a negative one takes them off (redeems points or
     * returns consumptions; never more than the balance). On a consumptions card, reaching
     * ConsumosFidelidad consumptions earns one free item and takes them off the balance.
     * -> {"Resultado":"1","TipoTarjetaFidelidad","AltaBaja":"1"|"-1","Cantidad":<units moved>,
     * "Gratis":"1"|"0"}; a bad customer or quantity, or a balance too small -> {"Resultado":"0"};
     * a session that doesn't own the element -> "401".
     */
    static String descontarTarjeta(Map<String, String> p) {
        Map<String, String> e = OpsComunes.elementoDeLaSesion(p);
        if (e == null) {
            return "401";
        }
        String cliente = p.get("TokenClienteAPP");
        String cantidad = p.get("Cantidad").trim();
        if (!cliente.matches("[A-Za-z0-9]{16}") || !cantidad.matches("-?\\d{1,6}") || Integer.parseInt(cantidad) == 0) {
            return json("Resultado", "0");
        }
        int n = Integer.parseInt(cantidad);
        Map<String, String> tarjeta = null;
        for (Map<String, String> t : table("tarjetafidelidad")) {
            if (v(t, "TokenElemento").equals(v(e, "TokenElemento")) && v(t, "TokenClienteAPP").equals(cliente)) {
                tarjeta = t;
            }
        }
        if (tarjeta == null) {
            tarjeta = add("tarjetafidelidad", record("TokenElemento", v(e, "TokenElemento"), "TokenClienteAPP", cliente, "Unidades", "0"));
        }
        int unidades = Integer.parseInt(v(tarjeta, "Unidades")) + n;
        if (unidades < 0) {
            return json("Resultado", "0");
        }
        String tipo = "2".equals(v(e, "TipoTarjetaFidelidad")) ? "2" : "1";
        int porRegalo = v(e, "ConsumosFidelidad").matches("\\d+") ? Integer.parseInt(v(e, "ConsumosFidelidad")) : 0;
        String gratis = "0";
        if (tipo.equals("1") && n > 0 && porRegalo > 0 && unidades >= porRegalo) {
            unidades -= porRegalo;
            gratis = "1";
        }
        tarjeta.put("Unidades", String.valueOf(unidades));
        return json("Resultado", "1", "TipoTarjetaFidelidad", tipo, "AltaBaja", n > 0 ? "1" : "-1",
                "Cantidad", String.valueOf(Math.abs(n)), "Gratis", gratis);
    }
}
