/*
 * Drives the zone and table screens against the BackendStandIn server and checks both what the
 * screens show and what the backend's data holds afterwards. Each test starts from the seeded
 * session, opens a screen with Robolectric, acts through tagged views or the page bridge, then
 * uses TestUtil.esperar to pump the main looper until the network answer lands. The backend's data
 * lives for the whole JVM and tests add to it, so tests create their own uniquely named zones and
 * tables or compare counts before and after. Validation failures toast at once on click, while
 * backend answers need waiting.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.FutureTask;

import stubs.BackendStandIn;

/** Zones and their tables: the zones page, a zone's tables page, adding, renaming and editing. */
public class ZonasMesasTest extends AppTest {

    /**
     * Token of the seeded restaurant; it equals the TokenElementoActivo that sesionSembrada
     * stores, so every URL and record check below uses it.
     */
    private static final String RES = "ResSeedTok3n0001";

    @Before
    public void sesion() {
        // Runs before every test so each screen reads a full session on the seeded account,
        // whatever an earlier test wrote to the prefs.
        TestUtil.sesionSembrada();
    }

    /** A fresh zone of the seeded restaurant; returns its token. */
    private static String zonaNueva(String nombre) {
        // The nanoTime in base 36 makes the token differ on each call, so a test's zone never
        // collides with seeded records or with zones added by other tests in the same JVM.
        String token = "Zon" + Long.toString(System.nanoTime(), 36);
        BackendStandIn.add("zona", Map.of("TokenZona", token, "TokenElemento", RES, "Tipo", "zona",
                "Nombre", nombre, "Orden", "9", "TokenPadre", ""));
        return token;
    }

    private static ActivityModificarMesas abrirMesas(String tokenZona, String nombre) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityModificarMesas.class)
                .putExtra("TokenZona", tokenZona).putExtra("NombreZona", nombre);
        // setup() takes the activity through create, start and resume, so its WebView has already
        // been asked to load its URL when this returns.
        return Robolectric.buildActivity(ActivityModificarMesas.class, intent).setup().get();
    }

    private static int reloads(android.app.Activity activity, int id) {
        // Counts reload() calls on the screen's WebView; the tests wait for exactly 1, the reload
        // that follows a successful add.
        return shadowOf((WebView) activity.findViewById(id)).getReloadInvocations();
    }

    private static int zonasNuevas() {
        int n = 0;
        for (Map<String, String> z : BackendStandIn.records("zona")) {
            // Only zones of the seeded restaurant named "NUEVA ZONA" count; since earlier tests
            // may have added some, callers compare the count before and after rather than an
            // absolute number.
            n += RES.equals(z.get("TokenElemento")) && "NUEVA ZONA".equals(z.get("Nombre")) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void zonesPageListsAndAddZonaCreatesNuevaZonaAndReloads() {
        ActivityModificarZonas activity = Robolectric.buildActivity(ActivityModificarZonas.class).setup().get();
        // The zones page URL carries the view name, then the active element and entity tokens from
        // the session, in that order.
        assertTrue(TestUtil.url(activity, R.id.WebViewZonasRestaurante).endsWith(
                "8VistasManager.php/main/es?Vista=8VistaZonasRestaurante&TokenElementoActivo=" + RES
                        + "&TokenEntidad=EntSeedTok3n0001"));
        int antes = zonasNuevas();
        TestUtil.click(activity, "AddZona");
        // The answer arrives on Volley's threads, so the test pumps the main looper until the page
        // reloads; a refusal would never reload and would time out.
        TestUtil.esperar(() -> reloads(activity, R.id.WebViewZonasRestaurante) == 1);
        // The add button is expected to be enabled again once the answer has been handled.
        assertTrue(activity.findViewById(R.id.botoadd).isEnabled());
        assertEquals(antes + 1, zonasNuevas());
    }

    @Test
    public void refusedZonaShowsErrorAndButtonWorksAgain() {
        // Replaces only the session's entity token, leaving the user token unchanged, and expects
        // the backend to refuse the add.
        TestUtil.sesion("TokenEntidad", "EntAjenaTok30001");
        ActivityModificarZonas activity = Robolectric.buildActivity(ActivityModificarZonas.class).setup().get();
        TestUtil.click(activity, "AddZona");
        TestUtil.esperar(() -> activity.findViewById(R.id.botoadd).isEnabled());
        // The expected toast is the generic error text followed by " (0)".
        assertEquals(activity.getString(R.string.error1_errorPreRegistro2) + " (0)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageSeleccionaZonaOpensItsTables() {
        ActivityModificarZonas activity = Robolectric.buildActivity(ActivityModificarZonas.class).setup().get();
        ActivityModificarZonas.WebAppInterface page = TestUtil.android(activity, R.id.WebViewZonasRestaurante);
        page.SeleccionaZona("ZonSeedTok3n0001", "TERRAZA");
        Intent mesas = TestUtil.abre(activity, ActivityModificarMesas.class);
        assertEquals("ZonSeedTok3n0001", mesas.getStringExtra("TokenZona"));
        assertEquals("TERRAZA", mesas.getStringExtra("NombreZona"));
        // Opening the tables finishes the zones screen; its back press is still expected to start
        // MainActivity.
        assertTrue(activity.isFinishing());
        activity.onBackPressed();
        TestUtil.abre(activity, MainActivity.class);
    }

    @Test
    public void pageCallOnItsOwnThreadOpensTheTables() throws Exception {
        ActivityModificarZonas activity = Robolectric.buildActivity(ActivityModificarZonas.class).setup().get();
        ActivityModificarZonas.WebAppInterface page = TestUtil.android(activity, R.id.WebViewZonasRestaurante);
        // A page calls the bridge on the WebView's own thread, not the main one.
        FutureTask<Void> llamada = new FutureTask<>(() -> page.SeleccionaZona("ZonSeedTok3n0001", "TERRAZA"), null);
        new Thread(llamada).start();
        llamada.get();
        // abre idles the main looper, which runs whatever the bridge call posted, before looking
        // for the started activity.
        TestUtil.abre(activity, ActivityModificarMesas.class);
    }

    @Test
    public void tablesPageListsZoneAndRenameIsStored() {
        String zona = zonaNueva("SALON");
        ActivityModificarMesas activity = abrirMesas(zona, "SALON");
        // The tables page URL adds the zone's token as TokenZonaActiva after the element and
        // entity tokens.
        assertTrue(TestUtil.url(activity, R.id.WebViewMesasRestaurante).endsWith(
                "?Vista=8VistaMesasRestaurante&TokenElementoActivo=" + RES + "&TokenEntidad=EntSeedTok3n0001&TokenZonaActiva=" + zona));
        ((EditText) activity.findViewById(R.id.titulozona)).setText("SALON GRANDE");
        TestUtil.click(activity, "SendCambiarNombre");
        TestUtil.esperar(() -> activity.findViewById(R.id.imageView3).isEnabled());
        assertEquals(activity.getString(R.string._act_modmesas_cambiook), ShadowToast.getTextOfLatestToast());
        assertEquals("SALON GRANDE", ((TextView) activity.findViewById(R.id.textView2)).getText().toString());
        // find returns a copy of the stored record, so this reads what the backend kept, not the
        // screen's state.
        assertEquals("SALON GRANDE", BackendStandIn.find("zona", "TokenZona", zona).get("Nombre"));
        activity.onBackPressed();
        // Back from the tables screen returns to the zones screen.
        TestUtil.abre(activity, ActivityModificarZonas.class);
    }

    @Test
    public void addMesaCreatesTableToastsAndReloads() {
        String zona = zonaNueva("BARRA");
        ActivityModificarMesas activity = abrirMesas(zona, "BARRA");
        ((EditText) activity.findViewById(R.id.NumeroMesa)).setText("12");
        ((Spinner) activity.findViewById(R.id.qr_spinner_personasmesa)).setSelection(3);
        ((Spinner) activity.findViewById(R.id.qr_spinner_personasmesa2)).setSelection(2);
        TestUtil.click(activity, "AddMesa");
        TestUtil.esperar(() -> reloads(activity, R.id.WebViewMesasRestaurante) == 1);
        assertEquals(activity.getString(R.string._act_modmesas_nuevaok), ShadowToast.getTextOfLatestToast());
        // A successful add clears the number field for the next table.
        assertEquals("", ((EditText) activity.findViewById(R.id.NumeroMesa)).getText().toString());
        Map<String, String> mesa = BackendStandIn.find("mesa", "TokenZona", zona);
        assertEquals("12", mesa.get("NumeroMesa"));
        // Spinner position 3 is expected to be stored as Maximo "5", and position 2 of the second
        // spinner as Minimo "3".
        assertEquals("5", mesa.get("Maximo"));
        assertEquals("3", mesa.get("Minimo"));
    }

    @Test
    public void refusedRenameAndTableShowErrorAndButtonsWorkAgain() {
        ActivityModificarMesas activity = abrirMesas("ZonBorradaTok301", "BORRADA");
        ((EditText) activity.findViewById(R.id.titulozona)).setText("OTRA");
        TestUtil.click(activity, "SendCambiarNombre");
        TestUtil.esperar(() -> activity.findViewById(R.id.imageView3).isEnabled());
        assertEquals(activity.getString(R.string.error1_errorPreRegistro2) + " (0)", ShadowToast.getTextOfLatestToast());
        // Both refusals toast the same text, so clearing the toasts keeps the second assertion
        // from passing on the first toast.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.NumeroMesa)).setText("4");
        TestUtil.click(activity, "AddMesa");
        TestUtil.esperar(() -> activity.findViewById(R.id.imageView30).isEnabled());
        assertEquals(activity.getString(R.string.error1_errorPreRegistro2) + " (0)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addMesaChecksNumberAndMinimumBeforePosting() {
        String zona = zonaNueva("PATIO");
        ActivityModificarMesas activity = abrirMesas(zona, "PATIO");
        // No number typed: the check fails on click and toasts synchronously, so no waiting is
        // needed.
        TestUtil.click(activity, "AddMesa");
        assertEquals(activity.getString(R.string.preregistro_error1), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.NumeroMesa)).setText("3");
        ((Spinner) activity.findViewById(R.id.qr_spinner_personasmesa)).setSelection(0);
        TestUtil.click(activity, "AddMesa");
        assertEquals(activity.getString(R.string._act_modmesa_minpers), ShadowToast.getTextOfLatestToast());
        // The button stays enabled and no record is stored, showing that neither rejected click
        // posted anything.
        assertTrue(activity.findViewById(R.id.imageView30).isEnabled());
        assertEquals(null, BackendStandIn.find("mesa", "TokenZona", zona));
    }

    private static ActivityModificarMesa abrirMesa(Intent intent) {
        ActivityModificarMesa mesa = Robolectric.buildActivity(ActivityModificarMesa.class, intent).setup().get();
        EditText numero = mesa.findViewById(R.id.NumeroMesa);
        // The editor loads the table from the backend after setup, so the helper waits until the
        // number field has been filled.
        TestUtil.esperar(() -> numero.getText().length() > 0);
        return mesa;
    }

    private static int posicion(android.app.Activity activity, int spinner) {
        return ((Spinner) activity.findViewById(spinner)).getSelectedItemPosition();
    }

    @Test
    public void tableTappedInPageOpensEditorFilledAndSaveIsStored() {
        String zona = zonaNueva("JARDIN");
        String token = "Mes" + Long.toString(System.nanoTime(), 36);
        BackendStandIn.add("mesa", Map.of("TokenMesa", token, "TokenZona", zona, "TokenElemento", RES,
                "NumeroMesa", "21", "Maximo", "8", "Minimo", "3"));
        ActivityModificarMesas mesas = abrirMesas(zona, "JARDIN");
        ActivityModificarMesas.WebAppInterface page = TestUtil.android(mesas, R.id.WebViewMesasRestaurante);
        page.EditarMesa(token, RES);
        Intent intent = TestUtil.abre(mesas, ActivityModificarMesa.class);
        assertEquals("JARDIN", intent.getStringExtra("NombreZona"));

        ActivityModificarMesa mesa = abrirMesa(intent);
        assertEquals("21", ((EditText) mesa.findViewById(R.id.NumeroMesa)).getText().toString());
        // A stored Maximo of "8" is expected at position 5 and a Minimo of "3" at position 2.
        assertEquals(5, posicion(mesa, R.id.qr_spinner_personasmesa));
        assertEquals(2, posicion(mesa, R.id.qr_spinner_personasmesa2));

        ((EditText) mesa.findViewById(R.id.NumeroMesa)).setText("22");
        ((Spinner) mesa.findViewById(R.id.qr_spinner_personasmesa)).setSelection(6);
        ((Spinner) mesa.findViewById(R.id.qr_spinner_personasmesa2)).setSelection(7);
        TestUtil.click(mesa, "EditarMesa");
        TestUtil.esperar(() -> mesa.findViewById(R.id.imageView30).isEnabled());
        assertEquals(mesa.getString(R.string._act_modmesa_modmesaok), ShadowToast.getTextOfLatestToast());

        // Reopening with the same intent reloads the table from the backend, proving the save was
        // stored rather than only shown.
        ActivityModificarMesa otraVez = abrirMesa(intent);
        assertEquals("22", ((EditText) otraVez.findViewById(R.id.NumeroMesa)).getText().toString());
        assertEquals(6, posicion(otraVez, R.id.qr_spinner_personasmesa));
        assertEquals(7, posicion(otraVez, R.id.qr_spinner_personasmesa2));

        otraVez.onBackPressed();
        Intent vuelta = TestUtil.abre(otraVez, ActivityModificarMesas.class);
        // Back from the editor returns to the tables list with the zone's token and name it came
        // from.
        assertEquals(zona, vuelta.getStringExtra("TokenZona"));
        assertEquals("JARDIN", vuelta.getStringExtra("NombreZona"));
    }

    @Test
    public void editorRefusedSaveShowsErrorAndButtonWorksAgain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityModificarMesa.class)
                .putExtra("TokenZona", "ZonSeedTok3n0001").putExtra("NombreZona", "TERRAZA")
                .putExtra("idStock", "MesBorradaTok301").putExtra("idElementoMantenimiento", RES);
        // Opened without abrirMesa: the test does not wait for any fields to be filled before
        // typing the number and saving.
        ActivityModificarMesa mesa = Robolectric.buildActivity(ActivityModificarMesa.class, intent).setup().get();
        ((EditText) mesa.findViewById(R.id.NumeroMesa)).setText("9");
        TestUtil.click(mesa, "EditarMesa");
        TestUtil.esperar(() -> mesa.findViewById(R.id.imageView30).isEnabled());
        assertEquals(mesa.getString(R.string.error1_errorPreRegistro2) + " (0)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editorRejectsMinimumAboveMaximumAndBlankNumber() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityModificarMesa.class)
                .putExtra("TokenZona", "ZonSeedTok3n0001").putExtra("NombreZona", "TERRAZA")
                .putExtra("idStock", "MesSeedTok3n0001").putExtra("idElementoMantenimiento", RES);
        ActivityModificarMesa mesa = abrirMesa(intent);
        ((Spinner) mesa.findViewById(R.id.qr_spinner_personasmesa)).setSelection(2);
        ((Spinner) mesa.findViewById(R.id.qr_spinner_personasmesa2)).setSelection(4);
        TestUtil.click(mesa, "EditarMesa");
        // The minimum check runs before any post and toasts at once.
        assertEquals(mesa.getString(R.string._act_modmesa_minpers), ShadowToast.getTextOfLatestToast());
        ((Spinner) mesa.findViewById(R.id.qr_spinner_personasmesa2)).setSelection(3);
        ((EditText) mesa.findViewById(R.id.NumeroMesa)).setText(" ");
        TestUtil.click(mesa, "EditarMesa");
        assertEquals(mesa.getString(R.string.preregistro_error1), ShadowToast.getTextOfLatestToast());
        // Neither rejected click reached the backend, so the table keeps its seeded number.
        assertEquals("7", BackendStandIn.find("mesa", "TokenMesa", "MesSeedTok3n0001").get("NumeroMesa"));
    }

    @Test
    public void oldTablesScreenListsZonesFromStandIn() {
        ActivityModificarMesas_old activity = Robolectric.buildActivity(ActivityModificarMesas_old.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // The old screen fills its list only after the backend answers, so the adapter is null
        // until then.
        TestUtil.esperar(() -> list.getAdapter() != null);
        boolean terraza = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            java.util.Map<?, ?> fila = (java.util.Map<?, ?>) list.getAdapter().getItem(i);
            // |= keeps the flag once any row matches all three values: the zone name, the
            // restaurant name and the table count text.
            terraza |= "TERRAZA".equals(fila.get("name")) && "Casa Demo".equals(fila.get("email"))
                    && "Mesas: 1".equals(fila.get("mobile"));
        }
        assertEquals(true, terraza);
    }

    @Test
    public void oldScreenLoginWithoutRestaurantOpensRestaurantCreation() {
        // A fresh id yields an entity and account with no restaurant, unique across tests in this
        // JVM.
        String id = Long.toString(System.nanoTime(), 36);
        BackendStandIn.add("entity", Map.of("TokenEntidad", "Ent" + id, "NombreEntidad", "Grupo Nuevo", "TipoCuenta", "1"));
        BackendStandIn.add("account", Map.of("TokenUserAPP", "Usr" + id, "TokenEntidad", "Ent" + id,
                "Mail", id + "@nuevo.example", "Pwd", "clave123", "Rol", "2", "Activo", "1"));
        ActivityModificarMesas_old activity = Robolectric.buildActivity(ActivityModificarMesas_old.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText2)).setText(id + "@nuevo.example");
        ((EditText) activity.findViewById(R.id.editText5)).setText("clave123");
        TestUtil.click(activity, "SendLogin");
        TestUtil.abre(activity, ActivityNuevoRestaurante.class);
        // loginApp answers a session with no active element, whose TokenElementoActivo json writes
        // as "", so the key is stored empty rather than left absent.
        assertEquals("", TestUtil.prefs().getString("TokenElementoActivo", null));
    }
}
