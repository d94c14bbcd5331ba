/*
 * Tests the screen that edits one menu, each test opening it through abrir with a TokenMenu extra
 * on top of the session that TestUtil.sesionSembrada seeds. Loading and saving go through
 * BackendStandIn asynchronously, so every check that depends on an answer first waits with
 * TestUtil.esperar. The bottom button becoming enabled again is the signal that a save has
 * finished. The web page's calls are made directly on the WebAppInterface object attached to the
 * WebView.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.UUID;

import stubs.BackendStandIn;

/** One menu: its fields from the stand-in, saving them, the translate boxes, opening a menu section. */
public class ActivityModificarMenuTest extends AppTest {

    /**
     * Robolectric's setup() drives the activity through create, start and resume, so the WebView
     * URL is set and the load request is on its way when this returns.
     */
    private static ActivityModificarMenu abrir(String tokenMenu) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityModificarMenu.class).putExtra("TokenMenu", tokenMenu);
        return Robolectric.buildActivity(ActivityModificarMenu.class, intent).setup().get();
    }

    /**
     * Arguments follow the screen's field order (name, price, description, order), and the test
     * passes them as typed text. Nothing here clicks save.
     */
    private static void rellenar(ActivityModificarMenu activity, String nombre, String precio, String descripcion, String orden) {
        ((EditText) activity.findViewById(R.id.etNombreMenu)).setText(nombre);
        ((EditText) activity.findViewById(R.id.eTPreciodelMenu)).setText(precio);
        ((EditText) activity.findViewById(R.id.eTDescripciondelMenu)).setText(descripcion);
        ((EditText) activity.findViewById(R.id.EditOrden)).setText(orden);
    }

    @Test
    public void fieldsAreFilledFromTheStandIn() {
        TestUtil.sesionSembrada();
        ActivityModificarMenu activity = abrir("MenSeedTok3n0001");
        // The URL is built from the seeded session tokens plus the TokenMenu extra, and only its
        // tail is compared, so the host part can change freely.
        assertTrue(TestUtil.url(activity, R.id.WebViewDetalleMenuManager).endsWith("/main/es?Vista=8EdicionMenuManager"
                + "&TokenElementoActivo=ResSeedTok3n0001&TokenEntidad=EntSeedTok3n0001&TokenMenu=MenSeedTok3n0001"));
        // The fields are filled only when the load answer arrives, so a non-empty name marks the
        // moment the other fields can be read too.
        TestUtil.esperar(() -> TestUtil.texto(activity, R.id.etNombreMenu).length() > 0);
        assertEquals("Menú del día", TestUtil.texto(activity, R.id.etNombreMenu));
        assertEquals("12.50", TestUtil.texto(activity, R.id.eTPreciodelMenu));
        assertEquals("Primero, segundo y postre", TestUtil.texto(activity, R.id.eTDescripciondelMenu));
        assertEquals("1", TestUtil.texto(activity, R.id.EditOrden));
        assertEquals("€", TestUtil.texto(activity, R.id.SimboloMoneda));
    }

    @Test
    public void changesAreSavedAndShownNextTime() {
        TestUtil.sesionSembrada();
        // Takes the first 16 hex characters of a random UUID, which gives each run its own menu
        // record and keeps the saved values in this test from touching the seeded menu that other
        // tests read.
        String token = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        // This is the same record shape the list screen creates for a new menu: the name is NUEVO
        // MENU, with an empty price and an empty description.
        BackendStandIn.add("zona", Map.of("TokenZona", token, "TokenElemento", "ResSeedTok3n0001", "Tipo", "menu",
                "Nombre", "NUEVO MENU", "Orden", "9", "TokenPadre", "", "Precio", "", "Descripcion", ""));
        ActivityModificarMenu activity = abrir(token);
        TestUtil.esperar(() -> TestUtil.texto(activity, R.id.etNombreMenu).equals("NUEVO MENU"));
        rellenar(activity, "Menú degustación", "35", "Siete platos", "7");
        TestUtil.click(activity, "SendModificarMenu");
        // The bottom button is re-enabled after the save answer has been handled, so the toast and
        // reload checks below only run once that has happened.
        TestUtil.esperar(() -> activity.findViewById(R.id.botoadd).isEnabled());
        assertEquals(activity.getString(R.string._act_modmenu_cambiook), ShadowToast.getTextOfLatestToast());
        // Exactly one reload shows that the page is refreshed once after a successful save, not on
        // every field change.
        assertEquals(1, shadowOf((WebView) activity.findViewById(R.id.WebViewDetalleMenuManager)).getReloadInvocations());

        // A second, separate activity reads the record back from BackendStandIn, which proves the
        // values were stored and not just left in the first screen's fields.
        ActivityModificarMenu otraVez = abrir(token);
        TestUtil.esperar(() -> TestUtil.texto(otraVez, R.id.etNombreMenu).equals("Menú degustación"));
        assertEquals("35", TestUtil.texto(otraVez, R.id.eTPreciodelMenu));
        assertEquals("Siete platos", TestUtil.texto(otraVez, R.id.eTDescripciondelMenu));
        assertEquals("7", TestUtil.texto(otraVez, R.id.EditOrden));
    }

    @Test
    public void blankPriceIsRefusedWithoutPosting() {
        TestUtil.sesionSembrada();
        ActivityModificarMenu activity = abrir("MenSeedTok3n0001");
        TestUtil.esperar(() -> TestUtil.texto(activity, R.id.etNombreMenu).length() > 0);
        ((EditText) activity.findViewById(R.id.eTPreciodelMenu)).setText(" ");
        // No waiting is needed here: a price of a single space is refused before any request is
        // sent, so the toast is already there.
        TestUtil.click(activity, "SendModificarMenu");
        assertEquals(activity.getString(R.string.preregistro_error1), ShadowToast.getTextOfLatestToast());
        // The stored price is still the seeded 12.50, which shows that the refused save never
        // posted.
        assertEquals("12.50", BackendStandIn.find("zona", "TokenZona", "MenSeedTok3n0001").get("Precio"));
    }

    @Test
    public void failedSaveTakesDownTheLoadingPopup() {
        TestUtil.sesionSembrada();
        ActivityModificarMenu activity = abrir("MenBorradoTok301");
        // Loading this token fails, and the error toast with the code (0) appended is the signal
        // that the load attempt has finished before the test types.
        TestUtil.esperar(() -> (activity.getString(R.string.error1_errorPreRegistro2) + " (0)").equals(ShadowToast.getTextOfLatestToast()));
        rellenar(activity, "Menú borrado", "10", "", "1");
        TestUtil.click(activity, "SendModificarMenu");
        TestUtil.esperar(() -> activity.findViewById(R.id.botoadd).isEnabled());
        assertEquals(activity.getString(R.string._act_modcarta_error), ShadowToast.getTextOfLatestToast());
        // The loading popup opened by the save must be dismissed on the error path as well as on
        // success, or it would stay over the screen.
        assertFalse(activity.popupWindow.isShowing());
    }

    @Test
    public void translateBoxesOnlyOnPaidPlans() {
        TestUtil.sesionSembrada();
        ActivityModificarMenu gratis = abrir("MenSeedTok3n0001");
        // The seeded session's plan leaves both translate boxes disabled.
        assertFalse(gratis.findViewById(R.id.checkbox_traducir).isEnabled());
        assertFalse(gratis.findViewById(R.id.checkbox_traducir2).isEnabled());
        // Changing PlanElementoActivo to 2 before opening a new activity is enough, because the
        // boxes are set up from the session when the screen is created.
        TestUtil.sesion("PlanElementoActivo", "2");
        ActivityModificarMenu pago = abrir("MenSeedTok3n0001");
        assertTrue(pago.findViewById(R.id.checkbox_traducir2).isEnabled());
        assertEquals(View.GONE, pago.findViewById(R.id.checkbox_traducir2_PREMIUM).getVisibility());
    }

    @Test
    public void menuSectionTappedInPageOpensItsScreen() {
        TestUtil.sesionSembrada();
        ActivityModificarMenu activity = abrir("MenSeedTok3n0001");
        // TestUtil.android returns the object the activity exposes to the page's script, so the
        // test calls it the way the page would.
        ActivityModificarMenu.WebAppInterface page = TestUtil.android(activity, R.id.WebViewDetalleMenuManager);
        // The arguments are, in order, the section token, its name, its order and its fixed flag,
        // and each comes back as the extra of the same meaning.
        page.SeleccionaZona("SmnSeedTok3n0001", "Primeros", "1", "0");
        Intent intent = TestUtil.abre(activity, ActivityAsignarPlatosSeccionMenu.class);
        assertEquals("SmnSeedTok3n0001", intent.getStringExtra("TokenZona"));
        assertEquals("Primeros", intent.getStringExtra("NombreZona"));
        assertEquals("1", intent.getStringExtra("Orden"));
        assertEquals("0", intent.getStringExtra("Fijo"));
        // TokenMenu is not one of the call's arguments; it is carried over from the intent that
        // opened this menu.
        assertEquals("MenSeedTok3n0001", intent.getStringExtra("TokenMenu"));
    }
}
