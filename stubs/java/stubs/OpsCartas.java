/*
 * Stand-in for the app's backend, which can't be had here: the operations of cartas, their sections and dishes, menus and online stock.
 *
 * Cartas and menus are named elements of the table "zona" (see OpsComunes): Tipo "carta" or "menu";
 * their sections are Tipo "seccion" or "seccionmenu" with TokenPadre = the carta or menu, and
 * Fijo "1" for a section that can't be renamed. A menu also has Precio and Descripcion. The
 * important text of a restaurant's carta is a record of the table "textocarta" (TokenElemento,
 * TextoImportante, Traducir). Renaming and reordering is 8ModificarNombreElemento (OpsComunes).
 */
package stubs;

import static stubs.BackendStandIn.add;
import static stubs.BackendStandIn.first;
import static stubs.BackendStandIn.json;
import static stubs.BackendStandIn.record;
import static stubs.BackendStandIn.v;
import static stubs.OpsComunes.elementoDeEntidad;

import java.util.Map;

final class OpsCartas {
    private OpsCartas() {
    }

    /** Adds this area's operations to the stand-in's table. */
    static void register() {
        BackendStandIn.op("8NuevaCartaRestaurante", OpsCartas::nuevaCarta);
        BackendStandIn.op("8ObtenerTextoImportanteCartaManager", OpsCartas::obtenerTextoImportante);
        BackendStandIn.op("8GuardarTextoImportanteCartaManager", OpsCartas::guardarTextoImportante);
        BackendStandIn.op("8NuevoMenuRestaurante", OpsCartas::nuevoMenu);
        BackendStandIn.op("8ObtenerMenuManager", OpsCartas::obtenerMenu);
        BackendStandIn.op("8EditarMenu", OpsCartas::editarMenu);
    }

    /**
     * 8NuevaCartaRestaurante: TokenElementoActivo, TokenEntidad, NuevaCarta. Adds a carta ->
     * {"Resultado":"1","TokenZona":...}; unknown element or entity, or a blank name -> {"Resultado":"0"}.
     */
    static String nuevaCarta(Map<String, String> p) {
        Map<String, String> e = elementoDeEntidad(p);
        if (e == null || p.get("NuevaCarta").trim().isEmpty()) {
            return json("Resultado", "0");
        }
        Map<String, String> c = OpsComunes.nuevoNombrado(v(e, "TokenElemento"), "carta", p.get("NuevaCarta").trim(), "");
        return json("Resultado", "1", "TokenZona", c.get("TokenZona"));
    }

    /**
     * 8ObtenerTextoImportanteCartaManager: TokenElementoActivo, TokenEntidad ->
     * {"Resultado":"1","Campo34":<the text, "" when none yet>}; unknown element or entity -> {"Resultado":"0"}.
     */
    static String obtenerTextoImportante(Map<String, String> p) {
        Map<String, String> e = elementoDeEntidad(p);
        if (e == null) {
            return json("Resultado", "0");
        }
        return json("Resultado", "1", "Campo34", v(first("textocarta", "TokenElemento", v(e, "TokenElemento")), "TextoImportante"));
    }

    /**
     * 8GuardarTextoImportanteCartaManager: TokenElementoActivo, TokenEntidad, TextoImportante,
     * Traducir ("1"/"0"). Stores the text -> {"Resultado":"1"}; unknown element or entity -> {"Resultado":"0"}.
     */
    static String guardarTextoImportante(Map<String, String> p) {
        Map<String, String> e = elementoDeEntidad(p);
        if (e == null) {
            return json("Resultado", "0");
        }
        Map<String, String> t = first("textocarta", "TokenElemento", v(e, "TokenElemento"));
        if (t == null) {
            t = add("textocarta", record("TokenElemento", v(e, "TokenElemento")));
        }
        t.put("TextoImportante", p.get("TextoImportante"));
        t.put("Traducir", p.get("Traducir"));
        return json("Resultado", "1");
    }

    /**
     * 8NuevoMenuRestaurante: TokenElementoActivo, TokenEntidad, NuevoMenu. Adds a menu with no price
     * or description -> {"Resultado":"1","TokenMenu":...}; unknown element or entity, or a blank name
     * -> {"Resultado":"0"}.
     */
    static String nuevoMenu(Map<String, String> p) {
        Map<String, String> e = elementoDeEntidad(p);
        if (e == null || p.get("NuevoMenu").trim().isEmpty()) {
            return json("Resultado", "0");
        }
        Map<String, String> m = OpsComunes.nuevoNombrado(v(e, "TokenElemento"), "menu", p.get("NuevoMenu").trim(), "");
        m.put("Precio", "");
        m.put("Descripcion", "");
        return json("Resultado", "1", "TokenMenu", m.get("TokenZona"));
    }

    /** The menu of params TokenMenu when it belongs to the entity's element of the params, else null. */
    static Map<String, String> menu(Map<String, String> p) {
        Map<String, String> e = elementoDeEntidad(p);
        Map<String, String> m = first("zona", "TokenZona", p.get("TokenMenu"));
        return e != null && m != null && v(m, "Tipo").equals("menu") && v(m, "TokenElemento").equals(v(e, "TokenElemento")) ? m : null;
    }

    /**
     * 8ObtenerMenuManager: TokenElementoActivo, TokenEntidad, TokenMenu ->
     * {"Resultado":"1","NombreMenu":...,"Campo67":<price>,"Campo62":<description>,"Orden":...};
     * a menu not of the element -> "0" (an error code).
     */
    static String obtenerMenu(Map<String, String> p) {
        Map<String, String> m = menu(p);
        if (m == null) {
            return "0";
        }
        return json("Resultado", "1", "NombreMenu", v(m, "Nombre"), "Campo67", v(m, "Precio"),
                "Campo62", v(m, "Descripcion"), "Orden", v(m, "Orden"));
    }

    /**
     * 8EditarMenu: TokenElementoActivo, TokenEntidad, TokenMenu, NombreMenu, Precio, Descripcion,
     * Orden, TraducirNombre, TraducirDescripcion. Stores them -> {"ResultadoEdicion":"1"}; a menu
     * not of the element, or a blank name -> {"ResultadoEdicion":"0"}.
     */
    static String editarMenu(Map<String, String> p) {
        Map<String, String> m = menu(p);
        if (m == null || p.get("NombreMenu").trim().isEmpty()) {
            return json("ResultadoEdicion", "0");
        }
        m.put("Nombre", p.get("NombreMenu").trim());
        m.put("Precio", p.get("Precio").trim());
        m.put("Descripcion", p.get("Descripcion"));
        m.put("Orden", p.get("Orden").trim());
        m.put("TraducirNombre", p.get("TraducirNombre"));
        m.put("TraducirDescripcion", p.get("TraducirDescripcion"));
        return json("ResultadoEdicion", "1");
    }
}
