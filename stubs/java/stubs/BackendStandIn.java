/*
 * Stand-in for the app's backend, which can't be had here.
 *
 * A small working replacement of the server the app posts to: an HTTPS server (the JDK's
 * com.sun.net.httpserver.HttpsServer) on 127.0.0.1:443 (-Dstubs.address=<loopback address> moves it),
 * over in-memory data seeded from stubs/seed.txt. Every request, whatever its host and script, is
 * routed by its form field "cyrelioMTD" or, without it, by its script's name; any TokenNS is
 * accepted. A GET of adjuntos.php answers a stored picture (adjunto()). Billing answers unpaid: accounts start on the free plan (Plan "1").
 *
 * Started once per test JVM by start(), which stubs.StandInListener calls from surefire before
 * Robolectric puts Conscrypt first among the security providers. The test JVM reaches it through
 * the host names of stubs/hosts and trusts stubs/truststore.p12 (the flags are in the README).
 * Tests read and change its data through records/find/update/add.
 *
 * The certificate and trust store were made with these commands, run in the repo root
 * (SAN = every name of stubs/hosts as its own dns: entry, plus ip:127.0.0.1):
 *
 *   SAN="$(grep '^127' stubs/hosts | awk '{print "dns:"$2}' | paste -sd, -),ip:127.0.0.1"
 *   keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 36500 \
 *       -startdate "2020/01/01 00:00:00" -dname "CN=backend stand-in, O=stand-in" -ext "SAN=$SAN" \
 *       -keystore stubs/standin.p12 -storetype PKCS12 -storepass standin -keypass standin
 *   keytool -exportcert -alias standin -keystore stubs/standin.p12 -storetype PKCS12 \
 *       -storepass standin -rfc -file /tmp/standin.crt
 *   keytool -importcert -noprompt -alias standin -file /tmp/standin.crt \
 *       -keystore stubs/truststore.p12 -storetype PKCS12 -storepass standin
 *
 * (After adding a host to stubs/hosts, delete both .p12 files and run the commands again.)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendStandIn {

    private BackendStandIn() {
    }

    // ------------------------------------------------------------------------------------------
    // Settings
    // ------------------------------------------------------------------------------------------

    static final String HOST = System.getProperty("stubs.address", "127.0.0.1");
    static final String PASSWORD = "standin";
    /** Name of the daemon thread whose context class loader marks the copy that runs the server. */
    private static final String ANCHOR_THREAD = "stubs-standin-anchor";

    static final int PORT = 443;

    // ------------------------------------------------------------------------------------------
    // State: the operation table and the in-memory data (tables of records, all strings)
    // ------------------------------------------------------------------------------------------

    /** cyrelioMTD -> operation. Each operation gets the request's params and returns the body. */
    private static final Map<String, Function<Map<String, String>, String>> OPS = new ConcurrentHashMap<>();

    /** table name -> records. Guarded by itself (every read and write holds DATA's monitor). */
    private static final Map<String, List<Map<String, String>>> DATA = new LinkedHashMap<>();

    /** File parts of the multipart request being handled (name -> part), for operations that need them. */
    private static final ThreadLocal<Map<String, Upload>> UPLOADS = ThreadLocal.withInitial(Collections::emptyMap);

    /** A file part of a multipart/form-data body. */
    public record Upload(String fileName, byte[] data) {
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String TOKEN_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static HttpsServer server;

    static {
        registerOperations();
    }

    /** The handler table. Add a line here for each new operation. */
    private static void registerOperations() {
        OPS.put("8LoginApp", BackendStandIn::loginApp);
        OPS.put("8PreRegistroManager", BackendStandIn::preRegistroManager);
        OPS.put("8EnviarPwd", BackendStandIn::enviarPwd);
        OPS.put("8CambiarIdioma", BackendStandIn::cambiarIdioma);
        OPS.put("8NuevoRestaurante", BackendStandIn::nuevoRestaurante);
        OPS.put("8ObtenerRestaurantesEntidad", BackendStandIn::obtenerRestaurantesEntidad);
        OPS.put("8ObtenerMarketsActivosAndroid", BackendStandIn::obtenerMarketsActivos);
        OPS.put("8CrearTicketAyuda", BackendStandIn::crearTicketAyuda);
        OpsComunes.register();
        OpsCartas.register();
        OpsZonas.register();
        OpsPromociones.register();
        OpsDelivery.register();
        OpsFacturacion.register();
        OpsMarket.register();
        OpsFidelidad.register();
    }

    // ------------------------------------------------------------------------------------------
    // Operations (one small method each; params are the request's fields, missing ones read "")
    // ------------------------------------------------------------------------------------------

    /**
     * 8LoginApp (LoginActivity): login_mail, login_pwd. Unknown mail or wrong password -> "602".
     * Otherwise the session JSON LoginActivity reads; the active element is the entity's first
     * restaurant, TokenElementoActivo "" when the entity has none yet.
     */
    static String loginApp(Map<String, String> p) {
        Map<String, String> account = accountByMail(p.get("login_mail"));
        if (account == null || !v(account, "Pwd").equals(p.get("login_pwd"))) {
            return "602";
        }
        List<Map<String, String>> restaurants = restaurantsOf(v(account, "TokenEntidad"));
        return sessionJson(account, restaurants.isEmpty() ? null : restaurants.get(0), restaurants.size());
    }

    /**
     * 8PreRegistroManager (ActivityPreRegistro).
     * CodigoRecuperacion of 16 chars: a known recovery code -> the recovery JSON (Recuperado "1"),
     * or "tokUser_tokEnt" when the account's entity has no restaurant yet; an unknown code -> "55555"
     * (error1_errorPreRegistroRecupera). Any other non-empty code -> "55556" (the other 5-char answer,
     * error1_errorPreRegistroRecupera2: not a valid code).
     * Empty code: sign-up. Mail already taken -> "1600"; blank mail/password or the two passwords
     * differ -> "0"; else a new entity (no restaurants) and manager account -> "tokUser_tokEnt"
     * (16 + "_" + 16 = 33 chars).
     */
    static String preRegistroManager(Map<String, String> p) {
        String code = p.get("CodigoRecuperacion");
        if (code.length() == 16) {
            Map<String, String> account = first("account", "CodigoRecuperacion", code);
            if (account == null) {
                return "55555";
            }
            List<Map<String, String>> restaurants = restaurantsOf(v(account, "TokenEntidad"));
            if (restaurants.isEmpty()) {
                return account.get("TokenUserAPP") + "_" + account.get("TokenEntidad");
            }
            Map<String, String> r = restaurants.get(0);
            return json("TokenUserAPP", account.get("TokenUserAPP"),
                    "TokenEntidad", account.get("TokenEntidad"),
                    "TokenElemento", r.get("TokenElemento"),
                    "NombreElemento", r.get("NombreElemento"),
                    "Plan", r.get("Plan"),
                    "TotalElementos", String.valueOf(restaurants.size()),
                    "Moneda", r.get("Moneda"),
                    "TipoEstablecimiento", r.get("TipoEstablecimiento"),
                    "Recuperado", "1",
                    "ConsumosFidelidad", r.get("ConsumosFidelidad"),
                    "TipoTarjetaFidelidad", r.get("TipoTarjetaFidelidad"),
                    "Rol", account.get("Rol"));
        }
        if (!code.isEmpty()) {
            return "55556";
        }
        String mail = p.get("preregistro_mail").trim();
        String pwd = p.get("preregistro_pwd");
        if (mail.isEmpty() || pwd.trim().isEmpty() || !pwd.equals(p.get("preregistro_pwd2"))) {
            return "0";
        }
        if (accountByMail(mail) != null) {
            return "1600";
        }
        String tokenEntidad = newToken();
        add("entity", record("TokenEntidad", tokenEntidad,
                "NombreEntidad", p.get("preregistro_entidad").trim(),
                "TipoCuenta", p.get("TipoCuenta")));
        String tokenUser = newToken();
        add("account", record("TokenUserAPP", tokenUser,
                "TokenEntidad", tokenEntidad,
                "Mail", mail,
                "Pwd", pwd,
                "IdiomaAPP", p.get("IdiomaAPP"),
                "PaisActual", p.get("PaisActual"),
                "Rol", "2",
                "Activo", "1",
                "CodigoRecuperacion", newToken(),
                "Nombre", p.get("preregistro_name").trim(),
                "Cargo", p.get("preregistro_cargo").trim(),
                "Telefono", p.get("preregistro_telf").trim(),
                "PrefijoTelefono", p.get("PrefijoTelefono"),
                "CodigoPromo", p.get("preregistro_codigopromo").trim()));
        return tokenUser + "_" + tokenEntidad;
    }

    /**
     * 8EnviarPwd (EnviarPwdActivity): recorda_mail. Known mail -> "1" (the mail is only logged);
     * a well-formed but unknown mail -> "402" (enviarpwd_erro1); blank or without '@' -> "403"
     * (enviarpwd_erro2).
     */
    static String enviarPwd(Map<String, String> p) {
        String mail = p.get("recorda_mail").trim();
        if (mail.isEmpty() || !mail.contains("@")) {
            return "403";
        }
        if (accountByMail(mail) == null) {
            return "402";
        }
        log("8EnviarPwd: would mail the password to " + mail);
        return "1";
    }

    /** 8CambiarIdioma (IdiomasActivity): NuevoIdioma, TokenUserAPP. Known user -> stored, "1"; else "0". */
    static String cambiarIdioma(Map<String, String> p) {
        Map<String, String> account = first("account", "TokenUserAPP", p.get("TokenUserAPP"));
        String idioma = p.get("NuevoIdioma").trim();
        if (account == null || idioma.isEmpty()) {
            return "0";
        }
        account.put("IdiomaAPP", idioma);
        return "1";
    }

    /**
     * 8NuevoRestaurante (ActivityNuevoRestaurante): TokenUserAPP, TokenEntidad, NombreRestaurante,
     * Moneda (currency code, e.g. "EUR"), IdiomaAPP. Creates a restaurant of the user's entity on the
     * free plan and answers the 8LoginApp session JSON with it as the active element.
     * Unknown user, or entity not the user's -> "0"; blank name or currency -> "2".
     */
    static String nuevoRestaurante(Map<String, String> p) {
        Map<String, String> account = accountOfEntity(p);
        if (account == null) {
            return "0";
        }
        String nombre = p.get("NombreRestaurante").trim();
        String moneda = p.get("Moneda").trim();
        if (nombre.isEmpty() || moneda.isEmpty()) {
            return "2";
        }
        Map<String, String> r = add("restaurant", record("TokenElemento", newToken(),
                "TokenEntidad", account.get("TokenEntidad"),
                "NombreElemento", nombre,
                "Plan", "1",
                "Moneda", moneda,
                "TipoEstablecimiento", "1",
                "ConsumosFidelidad", "10",
                "TipoTarjetaFidelidad", "1",
                "EsPuntoRecogida", "0",
                "IdiomaAPP", p.get("IdiomaAPP")));
        return sessionJson(account, r, restaurantsOf(v(account, "TokenEntidad")).size());
    }

    /**
     * 8ObtenerRestaurantesEntidad (ActivityCambioElementoActivo, ActivityNuevoTicket): TokenUserAPP,
     * TokenEntidad -> {"rows":[{NombreElemento, TokenElemento, PlanElemento, TipoEstablecimiento,
     * Moneda, EsPuntoRecogida}, ...]} of the entity's restaurants. Unknown user/entity -> "0".
     */
    static String obtenerRestaurantesEntidad(Map<String, String> p) {
        Map<String, String> account = accountOfEntity(p);
        if (account == null) {
            return "0";
        }
        return elementRows(restaurantsOf(v(account, "TokenEntidad")));
    }

    /**
     * 8ObtenerMarketsActivosAndroid (ActivityCambioMarketActivo): TokenUserAPP, TokenEntidad ->
     * the active markets as rows with the same six element keys. Unknown user/entity -> "0".
     */
    static String obtenerMarketsActivos(Map<String, String> p) {
        if (accountOfEntity(p) == null) {
            return "0";
        }
        List<Map<String, String>> markets = new ArrayList<>();
        for (Map<String, String> m : table("market")) {
            if (!"0".equals(m.get("Activo"))) {
                markets.add(m);
            }
        }
        return elementRows(markets);
    }

    /**
     * 8CrearTicketAyuda (ActivityNuevoTicket): TokenUserAPP, TokenEntidad, TokenElementoTicket,
     * TextoTicket, TipoAyuda. Stores the ticket and answers {"ticketcreado":"<ticket token>"}.
     * Unknown user/entity, an element not of the entity or a blank text -> "0".
     */
    static String crearTicketAyuda(Map<String, String> p) {
        Map<String, String> account = accountOfEntity(p);
        if (account == null || p.get("TextoTicket").trim().isEmpty()) {
            return "0";
        }
        String element = p.get("TokenElementoTicket");
        boolean ofEntity = false;
        for (String t : new String[]{"restaurant", "market"}) {
            Map<String, String> e = first(t, "TokenElemento", element);
            ofEntity |= e != null && v(e, "TokenEntidad").equals(v(account, "TokenEntidad"));
        }
        if (!ofEntity) {
            return "0";
        }
        Map<String, String> ticket = add("ticket", record("TokenTicket", newToken(),
                "TokenUserAPP", account.get("TokenUserAPP"),
                "TokenEntidad", account.get("TokenEntidad"),
                "TokenElemento", element,
                "TextoTicket", p.get("TextoTicket"),
                "TipoAyuda", p.get("TipoAyuda")));
        return json("ticketcreado", ticket.get("TokenTicket"));
    }

    // ------------------------------------------------------------------------------------------
    // Helpers shared by operations
    // ------------------------------------------------------------------------------------------

    /** The record's value for key, "" when absent. */
    static String v(Map<String, String> rec, String key) {
        String value = rec == null ? null : rec.get(key);
        return value == null ? "" : value;
    }

    /** The account whose mail equals the given one (trimmed, ignoring case), or null. */
    static Map<String, String> accountByMail(String mail) {
        String m = mail == null ? "" : mail.trim();
        if (m.isEmpty()) {
            return null;
        }
        for (Map<String, String> a : table("account")) {
            if (v(a, "Mail").trim().equalsIgnoreCase(m)) {
                return a;
            }
        }
        return null;
    }

    /** The account of params TokenUserAPP when params TokenEntidad is its entity, else null. */
    static Map<String, String> accountOfEntity(Map<String, String> p) {
        Map<String, String> account = first("account", "TokenUserAPP", p.get("TokenUserAPP"));
        if (account == null || !v(account, "TokenEntidad").equals(p.get("TokenEntidad"))
                || first("entity", "TokenEntidad", p.get("TokenEntidad")) == null) {
            return null;
        }
        return account;
    }

    static List<Map<String, String>> restaurantsOf(String tokenEntidad) {
        return all("restaurant", "TokenEntidad", tokenEntidad);
    }

    /** The session JSON of 8LoginApp / 8NuevoRestaurante (the keys LoginActivity reads). */
    static String sessionJson(Map<String, String> account, Map<String, String> active, int total) {
        Map<String, String> r = active != null ? active : Collections.emptyMap();
        return json("TokenUserAPP", account.get("TokenUserAPP"),
                "TokenEntidad", account.get("TokenEntidad"),
                "Activo", v(account, "Activo").isEmpty() ? "1" : v(account, "Activo"),
                "NombreElementoActivo", r.get("NombreElemento"),
                "PlanElementoActivo", r.get("Plan"),
                "TotalElementos", String.valueOf(total),
                "Moneda", r.get("Moneda"),
                "ConsumosFidelidad", r.get("ConsumosFidelidad"),
                "TipoTarjetaFidelidad", r.get("TipoTarjetaFidelidad"),
                "Rol", account.get("Rol"),
                "TipoEstablecimiento", r.get("TipoEstablecimiento"),
                "TokenElementoActivo", r.get("TokenElemento"),
                "EsPuntoRecogida", active != null ? r.get("EsPuntoRecogida") : "0");
    }

    /** {"rows":[...]} with the six element keys ElementosSpinner's callers read. */
    static String elementRows(List<Map<String, String>> elements) {
        StringBuilder sb = new StringBuilder("{\"rows\":[");
        for (int i = 0; i < elements.size(); i++) {
            Map<String, String> e = elements.get(i);
            sb.append(i > 0 ? "," : "").append(json("NombreElemento", e.get("NombreElemento"),
                    "TokenElemento", e.get("TokenElemento"),
                    "PlanElemento", e.get("Plan"),
                    "TipoEstablecimiento", e.get("TipoEstablecimiento"),
                    "Moneda", e.get("Moneda"),
                    "EsPuntoRecogida", e.get("EsPuntoRecogida")));
        }
        return sb.append("]}").toString();
    }

    /** A new random 16-character token of letters and digits, unused anywhere in the data. */
    static String newToken() {
        while (true) {
            StringBuilder sb = new StringBuilder(16);
            for (int i = 0; i < 16; i++) {
                sb.append(TOKEN_CHARS.charAt(RANDOM.nextInt(TOKEN_CHARS.length())));
            }
            String t = sb.toString();
            if (!tokenInUse(t)) {
                return t;
            }
        }
    }

    private static boolean tokenInUse(String t) {
        for (List<Map<String, String>> rows : DATA.values()) {
            for (Map<String, String> r : rows) {
                if (r.containsValue(t)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ------------------------------------------------------------------------------------------
    // JSON (built by hand; every value a string, null written as "")
    // ------------------------------------------------------------------------------------------

    /** A JSON object of the given key, value pairs, in order. */
    public static String json(String... keysAndValues) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (i > 0) {
                sb.append(',');
            }
            quote(sb, keysAndValues[i]).append(':');
            quote(sb, keysAndValues[i + 1]);
        }
        return sb.append('}').toString();
    }

    static StringBuilder quote(StringBuilder sb, String s) {
        sb.append('"');
        String v = s == null ? "" : s;
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"');
    }

    // ------------------------------------------------------------------------------------------
    // Data access. Operations run while DATA's monitor is held; the public methods take it too,
    // and in a Robolectric sandbox copy they hand the call to the copy that runs the server.
    // ------------------------------------------------------------------------------------------

    /** A record from key, value pairs (null values stored as ""). */
    static Map<String, String> record(String... keysAndValues) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            r.put(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
        }
        return r;
    }

    /** The live list of a table (created empty when absent). Call with DATA's monitor held. */
    static List<Map<String, String>> table(String name) {
        return DATA.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The first live record of the table whose key equals value, or null. */
    static Map<String, String> first(String table, String key, String value) {
        if (value == null) {
            return null;
        }
        for (Map<String, String> r : table(table)) {
            if (value.equals(r.get(key))) {
                return r;
            }
        }
        return null;
    }

    /** The live records of the table whose key equals value. */
    static List<Map<String, String>> all(String table, String key, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : table(table)) {
            if (value != null && value.equals(r.get(key))) {
                out.add(r);
            }
        }
        return out;
    }

    /** Copies of every record of a table (e.g. records("ticket") after a test sent one). */
    public static List<Map<String, String>> records(String table) {
        Class<?> home = home();
        if (home != null) {
            return cast(callHome(home, "records", new Class<?>[]{String.class}, table));
        }
        synchronized (DATA) {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> r : table(table)) {
                out.add(new LinkedHashMap<>(r));
            }
            return out;
        }
    }

    /** A copy of the first record of the table whose key equals value, or null. */
    public static Map<String, String> find(String table, String key, String value) {
        Class<?> home = home();
        if (home != null) {
            return cast(callHome(home, "find", new Class<?>[]{String.class, String.class, String.class},
                    table, key, value));
        }
        synchronized (DATA) {
            Map<String, String> r = first(table, key, value);
            return r == null ? null : new LinkedHashMap<>(r);
        }
    }

    /**
     * Sets field to newValue in every record of the table whose key equals value; returns how many
     * changed. E.g. update("restaurant", "TokenElemento", tok, "Plan", "3") makes a restaurant paid.
     */
    public static int update(String table, String key, String value, String field, String newValue) {
        Class<?> home = home();
        if (home != null) {
            return (Integer) callHome(home, "update", new Class<?>[]{String.class, String.class, String.class,
                    String.class, String.class}, table, key, value, field, newValue);
        }
        synchronized (DATA) {
            List<Map<String, String>> rows = all(table, key, value);
            for (Map<String, String> r : rows) {
                r.put(field, newValue == null ? "" : newValue);
            }
            return rows.size();
        }
    }

    /** Adds a record (a copy of the given one) to a table and returns the stored one. */
    public static Map<String, String> add(String table, Map<String, String> rec) {
        Class<?> home = home();
        if (home != null) {
            return cast(callHome(home, "add", new Class<?>[]{String.class, Map.class}, table, rec));
        }
        synchronized (DATA) {
            Map<String, String> r = new LinkedHashMap<>();
            rec.forEach((k, v) -> r.put(k, v == null ? "" : v));
            table(table).add(r);
            return r;
        }
    }

    /** Puts an operation into this copy's table (for the area classes' register()). */
    static void op(String operation, Function<Map<String, String>, String> handler) {
        OPS.put(operation, handler);
    }

    /** File parts of the multipart request being handled (empty for other requests). */
    public static Map<String, Upload> uploads() {
        return UPLOADS.get();
    }

    static void loadSeed(Path path) {
        List<String> lines;
        try {
            lines = Files.readAllLines(path, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in: can't read the seed file " + path.toAbsolutePath(), e);
        }
        int n = 0;
        for (String line : lines) {
            n++;
            String l = line.trim();
            if (l.isEmpty() || l.startsWith("#")) {
                continue;
            }
            String[] parts = l.split("\\|");
            Map<String, String> r = new LinkedHashMap<>();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                if (eq < 0) {
                    throw new IllegalStateException("stand-in: " + path + ":" + n + ": no '=' in '" + parts[i] + "'");
                }
                r.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
            }
            table(parts[0].trim()).add(r);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Server
    // ------------------------------------------------------------------------------------------

    /**
     * Starts the server once per JVM. Later calls return at once. Throws IllegalStateException when
     * it can't start (port taken, files missing).
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            synchronized (DATA) {
                DATA.clear();
                loadSeed(Paths.get("stubs/seed.txt"));
            }
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), PORT), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(serverContext()) {
                @Override
                public void configure(HttpsParameters params) {
                    params.setSSLParameters(getSSLContext().getDefaultSSLParameters());
                }
            });
            s.createContext("/", BackendStandIn::handle);
            s.createContext("/app/adjuntos.php", BackendStandIn::adjunto);
            s.start();
            server = s;
            startAnchor();
            log("listening on https://" + HOST + ":" + PORT);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in: can't start on " + HOST + ":" + PORT + ": " + e, e);
        }
    }

    /** The server's TLS context from the JDK's own providers (SunJSSE), whatever comes first. */
    private static SSLContext serverContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = Files.newInputStream(Paths.get("stubs/standin.p12"))) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, new SecureRandom());
        // Builds the JDK's TLS state now, in the plain JVM: once Conscrypt is installed, the JDK's TLS
        // classes first used after that fail to initialize (ECFieldF2m, in SignatureScheme).
        ssl.createSSLEngine().getSSLParameters();
        return ssl;
    }

    /** Handles one request: params from the query and the body, then the operation's answer. */
    static void handle(HttpExchange ex) throws IOException {
        String answer = "";
        try {
            Map<String, String> params = new LinkedHashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                parseForm(query, StandardCharsets.UTF_8, params);
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, Upload> uploads = new LinkedHashMap<>();
            if (body.length > 0) {
                String ct = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
                if (ct.startsWith("multipart/form-data")) {
                    parseMultipart(body, headerParam(contentType, "boundary"), params, uploads);
                } else {
                    parseForm(new String(body, StandardCharsets.ISO_8859_1), charsetOf(contentType), params);
                }
            }
            // A request without cyrelioMTD (an upload script) is routed by its script's name.
            String op = params.getOrDefault("cyrelioMTD", ex.getRequestURI().getPath().replaceAll(".*/([^/]+)\\.php/.*|.*", "$1"));
            Function<Map<String, String>, String> handler = OPS.get(op);
            if (handler == null) {
                log("unknown operation cyrelioMTD='" + op + "': " + ex.getRequestMethod() + " "
                        + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getPath()
                        + " fields " + params.keySet() + " -> \"\"");
            } else {
                Map<String, String> p = new LinkedHashMap<String, String>(params) {
                    @Override
                    public String get(Object key) { // a missing field reads ""
                        String v = super.get(key);
                        return v == null ? "" : v;
                    }
                };
                UPLOADS.set(Collections.unmodifiableMap(uploads));
                try {
                    synchronized (DATA) {
                        answer = handler.apply(p);
                    }
                } finally {
                    UPLOADS.remove();
                }
            }
        } catch (RuntimeException e) {
            log("error while handling " + ex.getRequestURI() + ": " + e);
            e.printStackTrace();
            answer = "";
        }
        byte[] out = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    /** A GET of adjuntos.php/main/<lang>--obrir-<file>: the stored picture's bytes as image/png; an unknown file -> 404. */
    static void adjunto(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] foto;
        synchronized (DATA) {
            foto = OpsFidelidad.foto(path.substring(path.lastIndexOf("--obrir-") + 8));
        }
        if (foto == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, foto.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(foto);
            }
        }
        ex.close();
    }

    /** Adds the fields of an application/x-www-form-urlencoded text (later fields win). */
    static void parseForm(String text, Charset charset, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, charset), URLDecoder.decode(v, charset));
        }
    }

    private static final Pattern DISPOSITION_NAME = Pattern.compile("(?i)\\bname=\"([^\"]*)\"");
    private static final Pattern DISPOSITION_FILE = Pattern.compile("(?i)\\bfilename=\"([^\"]*)\"");

    /**
     * Adds the text fields of a multipart/form-data body, as VolleyMultipartRequest writes it, to into,
     * its file parts to uploads. Each part is "--boundary" CRLF, its headers, an empty line, its
     * content and CRLF; "--boundary--" ends the body.
     */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> into, Map<String, Upload> uploads) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] emptyLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = delimiter.length - 2;
        while (body[pos] == '\r') { // "--" instead of CRLF after a delimiter ends the body
            int headersEnd = indexOf(body, emptyLine, pos);
            int next = indexOf(body, delimiter, headersEnd + 4);
            String headers = new String(body, pos + 2, headersEnd - pos - 2, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
            Matcher name = DISPOSITION_NAME.matcher(headers);
            name.find();
            Matcher file = DISPOSITION_FILE.matcher(headers);
            if (file.find()) {
                uploads.put(name.group(1), new Upload(file.group(1), content));
            } else {
                into.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next + delimiter.length;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A parameter of a header value ("multipart/form-data; boundary=x" -> x), or null. */
    static String headerParam(String headerValue, String param) {
        if (headerValue == null) {
            return null;
        }
        for (String part : headerValue.split(";")) {
            String t = part.trim();
            if (t.toLowerCase(Locale.ROOT).startsWith(param + "=")) {
                return t.substring(param.length() + 1).trim();
            }
        }
        return null;
    }

    /** The charset of a Content-Type value, UTF-8 when none or unknown. */
    static Charset charsetOf(String contentType) {
        String cs = headerParam(contentType, "charset");
        try {
            return cs == null ? StandardCharsets.UTF_8 : Charset.forName(cs);
        } catch (RuntimeException e) {
            return StandardCharsets.UTF_8;
        }
    }

    static void log(String message) {
        System.err.println("[backend stand-in] " + message);
    }

    // ------------------------------------------------------------------------------------------
    // One server per JVM across class loaders
    // ------------------------------------------------------------------------------------------

    /**
     * A daemon thread, named ANCHOR_THREAD, whose context class loader is the loader of the copy of
     * this class that runs the server. Copies in other loaders (Robolectric's sandbox) find it.
     */
    private static void startAnchor() {
        Thread anchor = new Thread(() -> {
            while (true) {
                LockSupport.park();
            }
        }, ANCHOR_THREAD);
        anchor.setDaemon(true);
        anchor.setContextClassLoader(BackendStandIn.class.getClassLoader());
        anchor.start();
    }

    /** The copy of this class that runs the server when it is not this one, else null. */
    private static Class<?> home() {
        if (server != null) {
            return null;
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (ANCHOR_THREAD.equals(t.getName())) {
                ClassLoader loader = t.getContextClassLoader();
                if (loader == null || loader == BackendStandIn.class.getClassLoader()) {
                    return null;
                }
                try {
                    return Class.forName(BackendStandIn.class.getName(), true, loader);
                } catch (ClassNotFoundException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private static Object callHome(Class<?> home, String name, Class<?>[] types, Object... args) {
        try {
            Method m = home.getMethod(name, types);
            return m.invoke(null, args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) {
        return (T) o;
    }
}
