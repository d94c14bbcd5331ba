/*
 * Stand-in for the app's backend, which can't be had here: the operations of zones, tables, QR codes, opening hours and the information book.
 *
 * Zones are records of the table "zona" with Tipo "zona" (see OpsComunes). Tables are records of the
 * table "mesa": TokenMesa (the app's idStock), TokenZona, TokenElemento (the restaurant, the app's
 * idElementoMantenimiento), NumeroMesa, Maximo and Minimo (people counts). The app sends the two
 * spinner positions (PersonasMesa, PersonasMesaMin) and reads counts back, so the positions are
 * turned into counts here: maximum positions 0..6 are 1,2,4,5,6,8,10 people, minimum position n is
 * n+1 people. "wifi": TokenElemento, Red, Pwd. "libro": TokenElemento, Archivo, Pen, Activo.
 */
package stubs;

import static stubs.BackendStandIn.add;
import static stubs.BackendStandIn.first;
import static stubs.BackendStandIn.json;
import static stubs.BackendStandIn.newToken;
import static stubs.BackendStandIn.quote;
import static stubs.BackendStandIn.record;
import static stubs.BackendStandIn.table;
import static stubs.BackendStandIn.v;

import java.nio.charset.StandardCharsets;
import java.util.Map;

final class OpsZonas {
    private OpsZonas() {
    }

    /** People counts of the maximum spinner's positions. */
    private static final String[] MAXIMOS = {"1", "2", "4", "5", "6", "8", "10"};

    /** Adds this area's operations to the stand-in's table. */
    static void register() {
        BackendStandIn.op("8NuevaMesaRestaurante", OpsZonas::nuevaMesa);
        BackendStandIn.op("8ModificarMesa", OpsZonas::obtenerMesa);
        BackendStandIn.op("8ModificarMesaRestaurante", OpsZonas::modificarMesa);
        BackendStandIn.op("8ObtenerZonasRestaurante", OpsZonas::obtenerZonas);
        BackendStandIn.op("8ObtenerRedPwdWifiManager", OpsZonas::obtenerWifi);
        BackendStandIn.op("8ObtenerLibroInformativoManager", OpsZonas::obtenerLibro);
        BackendStandIn.op("8ActivarLibroInformativoManager", OpsZonas::activarLibro);
        // 8UpLibroInformativo.php posts its multipart body without a cyrelioMTD field.
        BackendStandIn.op("8UpLibroInformativo", OpsZonas::subirLibro);
    }

    /** The zone (Tipo "zona") with this token of the given element, or null. */
    static Map<String, String> zona(String tokenZona, Map<String, String> e) {
        Map<String, String> z = first("zona", "TokenZona", tokenZona);
        if (z == null || e == null || !v(z, "Tipo").equals("zona") || !v(z, "TokenElemento").equals(v(e, "TokenElemento"))) {
            return null;
        }
        return z;
    }

    /** Maximum and minimum counts from the spinner positions, or null when a position is out of range. */
    static String[] personas(Map<String, String> p) {
        String max = p.get("PersonasMesa");
        String min = p.get("PersonasMesaMin");
        if (!max.matches("[0-6]") || !min.matches("[0-9]")) {
            return null;
        }
        return new String[]{MAXIMOS[Integer.parseInt(max)], String.valueOf(Integer.parseInt(min) + 1)};
    }

    /**
     * 8NuevaMesaRestaurante (ActivityModificarMesas): TokenElementoActivo, TokenEntidad, TokenUserAPP,
     * TokenZona, NumeroMesa, PersonasMesa, PersonasMesaMin (positions). Adds a table to the zone ->
     * {"Resultado":"1"}; unknown zone, blank number or bad positions -> {"Resultado":"0"}.
     */
    static String nuevaMesa(Map<String, String> p) {
        Map<String, String> e = OpsComunes.elementoDeLaSesion(p);
        String[] personas = personas(p);
        if (zona(p.get("TokenZona"), e) == null || p.get("NumeroMesa").trim().isEmpty() || personas == null) {
            return json("Resultado", "0");
        }
        add("mesa", record("TokenMesa", newToken(), "TokenZona", p.get("TokenZona"),
                "TokenElemento", v(e, "TokenElemento"), "NumeroMesa", p.get("NumeroMesa").trim(),
                "Maximo", personas[0], "Minimo", personas[1]));
        return json("Resultado", "1");
    }

    /** The table of params idStock in params TokenZona of the element, or null. */
    static Map<String, String> mesa(Map<String, String> p, Map<String, String> e) {
        Map<String, String> m = first("mesa", "TokenMesa", p.get("idStock"));
        if (m == null || e == null || !v(m, "TokenZona").equals(p.get("TokenZona"))
                || !v(m, "TokenElemento").equals(v(e, "TokenElemento"))
                || !v(m, "TokenElemento").equals(p.get("idElementoMantenimiento"))) {
            return null;
        }
        return m;
    }

    /**
     * 8ModificarMesa (ActivityModificarMesa, load): TokenElementoActivo, TokenUserAPP, idStock,
     * idElementoMantenimiento, TokenZona -> {"Resultado":"1","NumeroMesa","Maximo","Minimo"} (counts);
     * unknown table -> {"Resultado":"0"}.
     */
    static String obtenerMesa(Map<String, String> p) {
        Map<String, String> m = mesa(p, OpsComunes.elementoDelUsuario(p));
        if (m == null) {
            return json("Resultado", "0");
        }
        return json("Resultado", "1", "NumeroMesa", v(m, "NumeroMesa"), "Maximo", v(m, "Maximo"), "Minimo", v(m, "Minimo"));
    }

    /**
     * 8ModificarMesaRestaurante (ActivityModificarMesa, save): the load's params plus TokenEntidad,
     * NumeroMesa, PersonasMesa, PersonasMesaMin (positions). Stores them -> {"Resultado":"1"};
     * unknown table, blank number or bad positions -> {"Resultado":"0"}.
     */
    static String modificarMesa(Map<String, String> p) {
        Map<String, String> m = mesa(p, OpsComunes.elementoDeLaSesion(p));
        String[] personas = personas(p);
        if (m == null || p.get("NumeroMesa").trim().isEmpty() || personas == null) {
            return json("Resultado", "0");
        }
        m.put("NumeroMesa", p.get("NumeroMesa").trim());
        m.put("Maximo", personas[0]);
        m.put("Minimo", personas[1]);
        return json("Resultado", "1");
    }

    /**
     * 8ObtenerZonasRestaurante (ActivityModificarMesas_old, GET, no tokens sent) ->
     * {"contacts":[{"id":TokenZona,"name":zone name,"email":restaurant name,"address":"","gender":"",
     * "phone":{"mobile":"Mesas: <n>","home":"","office":""}}, ...]} for every zone (Tipo "zona").
     */
    static String obtenerZonas(Map<String, String> p) {
        StringBuilder sb = new StringBuilder("{\"contacts\":[");
        String sep = "";
        for (Map<String, String> z : table("zona")) {
            if (!v(z, "Tipo").equals("zona")) {
                continue;
            }
            int mesas = BackendStandIn.all("mesa", "TokenZona", v(z, "TokenZona")).size();
            Map<String, String> e = OpsComunes.elemento(v(z, "TokenElemento"));
            sb.append(sep).append("{\"id\":");
            quote(sb, v(z, "TokenZona")).append(",\"name\":");
            quote(sb, v(z, "Nombre")).append(",\"email\":");
            quote(sb, v(e, "NombreElemento")).append(",\"address\":\"\",\"gender\":\"\",\"phone\":");
            sb.append(json("mobile", "Mesas: " + mesas, "home", "", "office", "")).append('}');
            sep = ",";
        }
        return sb.append("]}").toString();
    }

    /**
     * 8ObtenerRedPwdWifiManager (ActivityGenerarQR, ActivityGenerarSuperQR): TokenUserAPP,
     * TokenElementoActivo -> {"red","pwd"} ("" when none stored); not the user's element -> "0".
     */
    static String obtenerWifi(Map<String, String> p) {
        Map<String, String> e = OpsComunes.elementoDelUsuario(p);
        if (e == null) {
            return "0";
        }
        Map<String, String> w = first("wifi", "TokenElemento", v(e, "TokenElemento"));
        return json("red", v(w, "Red"), "pwd", v(w, "Pwd"));
    }

    /**
     * 8ObtenerLibroInformativoManager (ActivityLibroInformativo): TokenUserAPP, TokenElementoActivo ->
     * {"archivo","pen","activo"} ("", "", "0" when none stored); not the user's element -> "0".
     */
    static String obtenerLibro(Map<String, String> p) {
        Map<String, String> e = OpsComunes.elementoDelUsuario(p);
        if (e == null) {
            return "0";
        }
        Map<String, String> l = first("libro", "TokenElemento", v(e, "TokenElemento"));
        return json("archivo", v(l, "Archivo"), "pen", v(l, "Pen"), "activo", l == null ? "0" : v(l, "Activo"));
    }

    /** The element's info book record, created empty when absent. */
    static Map<String, String> libro(Map<String, String> e) {
        Map<String, String> l = first("libro", "TokenElemento", v(e, "TokenElemento"));
        return l != null ? l : add("libro", record("TokenElemento", v(e, "TokenElemento"), "Archivo", "", "Pen", "", "Activo", "0"));
    }

    /**
     * 8ActivarLibroInformativoManager: TokenUserAPP, TokenElementoActivo, Accion "1"|"0". Stores the
     * active state -> {"Resultado":"1"}; not the user's element, no file uploaded yet or another
     * Accion -> {"Resultado":"0"}.
     */
    static String activarLibro(Map<String, String> p) {
        Map<String, String> e = OpsComunes.elementoDelUsuario(p);
        String accion = p.get("Accion");
        if (e == null || !accion.matches("[01]") || v(libro(e), "Archivo").isEmpty()) {
            return json("Resultado", "0");
        }
        libro(e).put("Activo", accion);
        return json("Resultado", "1");
    }

    /**
     * 8UpLibroInformativo.php (multipart, no cyrelioMTD): query TokenElementoActivo, TokenUserAPP;
     * file part "filename". A PDF (its bytes start with "%PDF") becomes the element's info book ->
     * {"status":"true","message":...,"archivo":file name,"pen":new file key}; anything else ->
     * {"status":"false","message":...}. A request without that part -> "".
     */
    static String subirLibro(Map<String, String> p) {
        BackendStandIn.Upload file = BackendStandIn.uploads().get("filename");
        if (file == null) {
            return "";
        }
        Map<String, String> e = OpsComunes.elementoDelUsuario(p);
        if (e == null) {
            return json("status", "false", "message", "Establecimiento no encontrado");
        }
        if (!new String(file.data(), StandardCharsets.ISO_8859_1).startsWith("%PDF")) {
            return json("status", "false", "message", "El archivo no es un PDF");
        }
        Map<String, String> l = libro(e);
        l.put("Archivo", file.fileName());
        l.put("Pen", newToken());
        return json("status", "true", "message", "Libro informativo subido correctamente", "archivo", l.get("Archivo"),
                "pen", l.get("Pen"));
    }
}
