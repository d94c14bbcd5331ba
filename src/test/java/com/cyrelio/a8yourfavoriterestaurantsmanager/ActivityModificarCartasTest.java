package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.FutureTask;

import stubs.BackendStandIn;

/** The cartas list: the page, adding a carta, the carta's important text, opening a section. */
public class ActivityModificarCartasTest extends AppTest {

    private static ActivityModificarCartas abrir() {
        return Robolectric.buildActivity(ActivityModificarCartas.class).setup().get();
    }

    private static long cartas(String restaurante) {
        // Counts "zona" records of type "carta" owned by the restaurant, giving before and after
        // values for the add test.
        return BackendStandIn.records("zona").stream()
                .filter(z -> "carta".equals(z.get("Tipo")) && restaurante.equals(z.get("TokenElemento"))).count();
    }

    @Test
    public void listPageOpensAndImportantTextLoads() {
        TestUtil.sesionSembrada();
        ActivityModificarCartas activity = abrir();
        assertTrue(TestUtil.url(activity, R.id.WebViewCartasRestaurante).endsWith(
                "/main/es?Vista=8VistaCartasRestaurante&TokenElementoActivo=ResSeedTok3n0001&TokenEntidad=EntSeedTok3n0001"));
        EditText texto = activity.findViewById(R.id.editTextTextMultiLine);
        // The text loads asynchronously, so the test waits for any content before comparing it.
        TestUtil.esperar(() -> texto.getText().length() > 0);
        assertEquals("Consulte los alérgenos al personal", texto.getText().toString());
        // Free plan: translating is for plans 2 and 3 only.
        assertFalse(activity.findViewById(R.id.checkbox_traducir).isEnabled());
        // On the free plan, the premium marker beside the translate box is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.checkbox_traducir_PREMIUM).getVisibility());
    }

    @Test
    public void addCartaCreatesItAndReloadsList() {
        TestUtil.sesionSembrada();
        ActivityModificarCartas activity = abrir();
        // Counted before the click so the test does not depend on how many cartas earlier tests
        // added.
        long antes = cartas("ResSeedTok3n0001");
        WebView lista = activity.findViewById(R.id.WebViewCartasRestaurante);
        TestUtil.click(activity, "AddCarta");
        // The first reload of the list marks the end of the add. Exactly one reload is expected.
        TestUtil.esperar(() -> shadowOf(lista).getReloadInvocations() == 1);
        assertEquals(antes + 1, cartas("ResSeedTok3n0001"));
        assertTrue(activity.findViewById(R.id.botoadd).isEnabled());
    }

    @Test
    public void refusedCartaShowsErrorAndButtonWorksAgain() {
        TestUtil.sesionSembrada();
        // The foreign entity token overrides the seeded one, so the backend refuses the new carta.
        TestUtil.sesion("TokenEntidad", "EntAjenaTok30001");
        ActivityModificarCartas activity = abrir();
        TestUtil.click(activity, "AddCarta");
        // The button becoming usable again marks the end of the refused request.
        TestUtil.esperar(() -> activity.findViewById(R.id.botoadd).isEnabled());
        assertEquals(activity.getString(R.string._act_modcarta_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importantTextIsSavedAndTranslatedOnPaidPlan() {
        TestUtil.sesionSembrada();
        // The second seeded restaurant on plan 3 enables translation and hides the premium marker.
        TestUtil.sesion("TokenElementoActivo", "ResSeedTok3n0002", "PlanElementoActivo", "3");
        ActivityModificarCartas activity = abrir();
        assertEquals(View.GONE, activity.findViewById(R.id.checkbox_traducir_PREMIUM).getVisibility());
        EditText texto = activity.findViewById(R.id.editTextTextMultiLine);
        TestUtil.esperar(() -> texto.getText().length() > 0);
        // The nanoTime suffix makes the text unique per run, so the reopen check cannot pass on
        // text saved by an earlier run.
        String nuevo = "Pan sin gluten " + System.nanoTime();
        texto.setText(nuevo);
        CheckBox traducir = activity.findViewById(R.id.checkbox_traducir);
        assertTrue(traducir.isEnabled());
        traducir.setChecked(true);
        TestUtil.click(activity, "GuardarInfoCarta");
        TestUtil.esperar(() -> activity.findViewById(R.id.infocarta).isEnabled());
        assertEquals(activity.getString(R.string._act_modmenu_cambiook), ShadowToast.getTextOfLatestToast());
        // A ticked translate box is stored as Traducir "1".
        assertEquals("1", BackendStandIn.find("textocarta", "TokenElemento", "ResSeedTok3n0002").get("Traducir"));

        EditText otraVez = abrir().findViewById(R.id.editTextTextMultiLine);
        // A second screen must load the text just saved.
        TestUtil.esperar(() -> otraVez.getText().toString().equals(nuevo));
    }

    @Test
    public void textNotSavedForAnotherEntityShowsError() {
        TestUtil.sesionSembrada();
        TestUtil.sesion("TokenEntidad", "EntAjenaTok30001");
        ActivityModificarCartas activity = abrir();
        ((EditText) activity.findViewById(R.id.editTextTextMultiLine)).setText("Texto ajeno");
        TestUtil.click(activity, "GuardarInfoCarta");
        TestUtil.esperar(() -> activity.findViewById(R.id.infocarta).isEnabled());
        assertEquals(activity.getString(R.string._act_modcarta_error), ShadowToast.getTextOfLatestToast());
        // The stored text is still the seeded one.
        assertEquals("Consulte los alérgenos al personal",
                BackendStandIn.find("textocarta", "TokenElemento", "ResSeedTok3n0001").get("TextoImportante"));
    }

    @Test
    public void hubItemsOpenCartasMenusAndOnlineStock() {
        TestUtil.sesionSembrada();
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The same drawer menu drives all three items. Each expected start is checked before the
        // next item is tapped.
        Menu cajon = ((NavigationView) hub.findViewById(R.id.nav_view)).getMenu();
        cajon.performIdentifierAction(R.id.nav_cartas, 0);
        TestUtil.abre(hub, ActivityModificarCartas.class);
        cajon.performIdentifierAction(R.id.nav_menus, 0);
        TestUtil.abre(hub, ActivityModificarMenus.class);
        cajon.performIdentifierAction(R.id.nav_stockonline, 0);
        TestUtil.abre(hub, ActivityStockOnline.class);
    }

    @Test
    public void pageOpensTheCartaSection() {
        TestUtil.sesionSembrada();
        ActivityModificarCartas activity = abrir();
        ActivityModificarCartas.WebAppInterface page = TestUtil.android(activity, R.id.WebViewCartasRestaurante);
        // The bridge receives the section's token, name, order and fixed flag, and they reach the
        // section screen unchanged as extras.
        page.SeleccionaZona("SecSeedTok3n0001", "Entrantes", "1", "0");
        Intent intent = TestUtil.abre(activity, ActivityModificarSeccionCartas.class);
        assertEquals("SecSeedTok3n0001", intent.getStringExtra("TokenZona"));
        assertEquals("Entrantes", intent.getStringExtra("NombreZona"));
        assertEquals("1", intent.getStringExtra("Orden"));
        assertEquals("0", intent.getStringExtra("Fijo"));
    }

    @Test
    public void pageCallOnItsOwnThreadOpensTheSection() throws Exception {
        TestUtil.sesionSembrada();
        ActivityModificarCartas activity = abrir();
        ActivityModificarCartas.WebAppInterface page = TestUtil.android(activity, R.id.WebViewCartasRestaurante);
        // A page calls the bridge on the WebView's own thread, not the main one.
        FutureTask<Void> llamada = new FutureTask<>(() -> page.SeleccionaZona("SecSeedTok3n0001", "Entrantes", "1", "0"), null);
        new Thread(llamada).start();
        // Blocks until the call on the other thread has returned, so the start is checked only
        // afterwards.
        llamada.get();
        TestUtil.abre(activity, ActivityModificarSeccionCartas.class);
    }
}
