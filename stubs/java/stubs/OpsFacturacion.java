/*
 * Stand-in for the app's backend, which can't be had here: the operations of plans, the billing summary, card payment, 8Pay and the cart.
 *
 * Data (seeded in stubs/seed.txt): "opcioncontratacion" (Opcion = opcion_compra, NombreConcepto, Plan the
 * element gets, Precio before tax; options 3, 4, 12 and 13 pay a promotion instead), "impuestopais"
 * (Pais ISO-2, TipoImpuesto, Porcentaje) and "descuentopromo" (CodigoPromo of an account,
 * Porcentaje). Orders go to "pedidofactura", unpaid (Pagado "0"): payment is the billing service's
 * part, and the stand-in confirms none. The billing data an order carries is kept on the entity
 * (NombreFacturacion, CodigoFiscal, Direccion, Poblacion, CodigoPostal, Pais) and fills the next
 * summary.
 */
package stubs;

import static stubs.BackendStandIn.accountOfEntity;
import static stubs.BackendStandIn.add;
import static stubs.BackendStandIn.first;
import static stubs.BackendStandIn.json;
import static stubs.BackendStandIn.newToken;
import static stubs.BackendStandIn.record;
import static stubs.BackendStandIn.v;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OpsFacturacion {
    private OpsFacturacion() {
    }

    /** Adds this area's operations to the stand-in's table. */
    static void register() {
        BackendStandIn.op("8ObtenerPreciosOpcionesContratacion", OpsFacturacion::obtenerPrecios);
        BackendStandIn.op("8GenerarResumenFacturacion", OpsFacturacion::generarResumen);
        BackendStandIn.op("8GenerarPedido", OpsFacturacion::generarPedido);
    }

    /** A price with the currency's symbol, e.g. "12.10 €". */
    static String conMoneda(double importe, String moneda) {
        return String.format(Locale.ROOT, "%.2f ", importe) + ("EUR".equals(moneda) ? "€" : moneda);
    }

    /** The billing country of an entity: the one of its billing data, else its account's. */
    static String pais(Map<String, String> entidad, Map<String, String> account) {
        return v(entidad, "Pais").isEmpty() ? v(account, "PaisActual") : v(entidad, "Pais");
    }

    /**
     * What option opcion_compra buys (NombreConcepto, Plan, Precio), or null: its opcioncontratacion
     * row; for 3, 4, 12 and 13 the session entity's promotion TokenPromocion, priced at the number
     * in its Coste, with the element's current plan.
     */
    static Map<String, String> opcion(Map<String, String> p, Map<String, String> elemento) {
        if (!p.get("opcion_compra").matches("3|4|12|13")) {
            return first("opcioncontratacion", "Opcion", p.get("opcion_compra"));
        }
        Map<String, String> promo = first("promocion", "TokenPromocion", p.get("TokenPromocion"));
        Matcher coste = Pattern.compile("\\d+(\\.\\d+)?").matcher(v(promo, "Coste"));
        if (promo == null || !v(promo, "TokenEntidad").equals(p.get("TokenEntidad")) || !coste.find()) {
            return null;
        }
        return record("NombreConcepto", v(promo, "NombrePromo"), "Plan", v(elemento, "Plan"), "Precio", coste.group());
    }

    /**
     * The price of an option for an account, its entity and element: NombreConcepto, Plan, Precio
     * (before tax and discount), PrecioConSimboloMoneda (after both), IncluyeImpuesto ("1" when the
     * billing country has a tax), TipoImpuesto, DescuentoSIN/POR/MON ("" without a discount), Pais.
     */
    static String[] precio(Map<String, String> opcion, Map<String, String> account, Map<String, String> entidad,
                           Map<String, String> elemento) {
        String moneda = v(elemento, "Moneda");
        String pais = pais(entidad, account);
        Map<String, String> impuesto = first("impuestopais", "Pais", pais.toLowerCase(Locale.ROOT));
        double tasa = impuesto == null ? 0 : Double.parseDouble(v(impuesto, "Porcentaje"));
        double bruto = Double.parseDouble(v(opcion, "Precio")) * (1 + tasa / 100);
        Map<String, String> descuento = v(account, "CodigoPromo").isEmpty() ? null
                : first("descuentopromo", "CodigoPromo", v(account, "CodigoPromo").toUpperCase(Locale.ROOT));
        double rebaja = descuento == null ? 0 : bruto * Double.parseDouble(v(descuento, "Porcentaje")) / 100;
        return new String[]{"NombreConcepto", v(opcion, "NombreConcepto"), "Plan", v(opcion, "Plan"),
                "Precio", v(opcion, "Precio"), "PrecioConSimboloMoneda", conMoneda(bruto - rebaja, moneda),
                "IncluyeImpuesto", impuesto == null ? "0" : "1",
                "TipoImpuesto", impuesto == null ? "" : v(impuesto, "TipoImpuesto") + " " + v(impuesto, "Porcentaje") + "%",
                "DescuentoSIN", descuento == null ? "" : conMoneda(bruto, moneda),
                "DescuentoPOR", v(descuento, "Porcentaje"),
                "DescuentoMON", descuento == null ? "" : conMoneda(rebaja, moneda), "Pais", pais};
    }

    /**
     * 8ObtenerPreciosOpcionesContratacion (ActivityOpcionesFacturacion): TokenUserAPP,
     * TokenElementoActivo -> {"Resultado":"1","PrecioPremiumConSimboloMoneda":...}, the premium
     * option's price (2) for that account and element; unknown user or element -> {"Resultado":"0"}.
     */
    static String obtenerPrecios(Map<String, String> p) {
        Map<String, String> account = first("account", "TokenUserAPP", p.get("TokenUserAPP"));
        Map<String, String> elemento = OpsComunes.elementoDelUsuario(p);
        if (elemento == null) {
            return json("Resultado", "0");
        }
        String[] precio = precio(first("opcioncontratacion", "Opcion", "2"), account,
                first("entity", "TokenEntidad", v(account, "TokenEntidad")), elemento);
        return json("Resultado", "1", "PrecioPremiumConSimboloMoneda", precio[7]);
    }

    /**
     * 8GenerarResumenFacturacion (ActivityResumenFacturacion): TokenUserAPP, TokenEntidad,
     * TokenElementoActivo, opcion_compra -> the summary JSON: the price keys of precio(), NombreElemento
     * and the entity's billing data (Nombre, CodigoFiscal, Direccion, Poblacion, CodigoPostal; "" when
     * never given). Unknown user, entity or element -> "0"; unknown option (see opcion()) -> "2".
     */
    static String generarResumen(Map<String, String> p) {
        Map<String, String> account = accountOfEntity(p);
        Map<String, String> elemento = OpsComunes.elementoDeLaSesion(p);
        if (elemento == null) {
            return "0";
        }
        Map<String, String> opcion = opcion(p, elemento);
        if (opcion == null) {
            return "2";
        }
        Map<String, String> entidad = first("entity", "TokenEntidad", p.get("TokenEntidad"));
        String nombre = v(entidad, "NombreFacturacion").isEmpty() ? v(entidad, "NombreEntidad") : v(entidad, "NombreFacturacion");
        String[] precio = precio(opcion, account, entidad, elemento);
        String[] todo = new String[precio.length + 12];
        System.arraycopy(precio, 0, todo, 0, precio.length);
        System.arraycopy(new String[]{"NombreElemento", v(elemento, "NombreElemento"), "Nombre", nombre,
                "CodigoFiscal", v(entidad, "CodigoFiscal"), "Direccion", v(entidad, "Direccion"),
                "Poblacion", v(entidad, "Poblacion"), "CodigoPostal", v(entidad, "CodigoPostal")}, 0, todo, precio.length, 12);
        return json(todo);
    }

    /**
     * 8GenerarPedido (ActivityResumenFacturacion): TokenUserAPP, TokenEntidad, TokenElementoActivo,
     * update_NombreEntidad, update_CodigoFiscal, update_Direccion, update_Poblacion,
     * update_CodigoPostal, udpate_Pais (sic), Plan, Precio, IncluyeImpuesto, opcion_compra,
     * TokenPromocion. Keeps the billing data on the entity, stores the order unpaid and answers its
     * bare 16-character token. Unknown user, entity or element -> "0"; a blank billing field -> "2";
     * unknown option (see opcion()) -> "3".
     */
    static String generarPedido(Map<String, String> p) {
        Map<String, String> account = accountOfEntity(p);
        Map<String, String> elemento = OpsComunes.elementoDeLaSesion(p);
        if (elemento == null) {
            return "0";
        }
        String[] campos = {"NombreFacturacion", "update_NombreEntidad", "CodigoFiscal", "update_CodigoFiscal",
                "Direccion", "update_Direccion", "Poblacion", "update_Poblacion", "CodigoPostal", "update_CodigoPostal",
                "Pais", "udpate_Pais"};
        for (int i = 1; i < campos.length; i += 2) {
            if (p.get(campos[i]).trim().isEmpty()) {
                return "2";
            }
        }
        if (opcion(p, elemento) == null) {
            return "3";
        }
        Map<String, String> entidad = first("entity", "TokenEntidad", p.get("TokenEntidad"));
        for (int i = 0; i < campos.length; i += 2) {
            entidad.put(campos[i], p.get(campos[i + 1]).trim());
        }
        Map<String, String> pedido = add("pedidofactura", record("TokenPedido", newToken(),
                "TokenUserAPP", p.get("TokenUserAPP"), "TokenEntidad", p.get("TokenEntidad"),
                "TokenElemento", p.get("TokenElementoActivo"), "opcion_compra", p.get("opcion_compra"),
                "TokenPromocion", p.get("TokenPromocion"), "Plan", p.get("Plan"), "Precio", p.get("Precio"),
                "IncluyeImpuesto", p.get("IncluyeImpuesto"), "Pais", p.get("udpate_Pais"), "Pagado", "0"));
        return pedido.get("TokenPedido");
    }
}
