package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.UUID;

import stubs.BackendStandIn;

/** A menu section: its dishes page, renaming and reordering it, back to its menu. */
public class ActivityAsignarPlatosSeccionMenuTest extends AppTest {

    /**
     * Passes the five extras the tests vary. setup() drives create, start, postCreate, resume and
     * visible, so views and WebView addresses can be read as soon as this returns.
     */
    private static ActivityAsignarPlatosSeccionMenu abrir(String token, String nombre, String orden, String fijo, String menu) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAsignarPlatosSeccionMenu.class)
                .putExtra("TokenZona", token).putExtra("NombreZona", nombre).putExtra("Orden", orden)
                .putExtra("Fijo", fijo).putExtra("TokenMenu", menu);
        return Robolectric.buildActivity(ActivityAsignarPlatosSeccionMenu.class, intent).setup().get();
    }

    private static String token() {
        // Removing the dashes from a random UUID leaves 32 hex digits, and the first 16 are kept.
        // Each call therefore gives a new 16-character key, the same length as the seeded tokens.
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    /** A new menu with two sections, "Primeros" (order 1) and "Segundos" (order 2); returns the second's token. */
    private static String[] menuConSecciones() {
        String menu = token();
        String segundos = token();
        // Both sections belong to the seeded restaurant and share the new menu as parent. Only the
        // "Segundos" token is kept, since no test opens "Primeros".
        BackendStandIn.add("zona", Map.of("TokenZona", token(), "TokenElemento", "ResSeedTok3n0001", "Tipo", "seccionmenu",
                "Nombre", "Primeros", "Orden", "1", "TokenPadre", menu, "Fijo", "0"));
        BackendStandIn.add("zona", Map.of("TokenZona", segundos, "TokenElemento", "ResSeedTok3n0001", "Tipo", "seccionmenu",
                "Nombre", "Segundos", "Orden", "2", "TokenPadre", menu, "Fijo", "0"));
        return new String[]{menu, segundos};
    }

    private static void renombrar(ActivityAsignarPlatosSeccionMenu activity, String nombre, String orden) {
        ((EditText) activity.findViewById(R.id.SeccionCarta)).setText(nombre);
        ((EditText) activity.findViewById(R.id.EditOrden)).setText(orden);
        TestUtil.click(activity, "SendCambiarNombre");
        // Waits until imageView30 reports enabled. The callers read the toast and the stored
        // record only after this point.
        TestUtil.esperar(() -> activity.findViewById(R.id.imageView30).isEnabled());
    }

    @Test
    public void dishesPageOpensAndRenameReorderIsStored() {
        TestUtil.sesionSembrada();
        String[] menu = menuConSecciones();
        // Opens "Segundos" with the order 2 it was stored with, inside the menu just created.
        ActivityAsignarPlatosSeccionMenu activity = abrir(menu[1], "Segundos", "2", "0", menu[0]);
        // The address ends with the seeded restaurant and entity from the session, then the menu
        // and section tokens taken from the extras.
        assertTrue(TestUtil.url(activity, R.id.WebViewPlatosMenu).endsWith("/main/es?Vista=8PlatosMenuManager&TokenElementoActivo="
                + "ResSeedTok3n0001&TokenEntidad=EntSeedTok3n0001&TokenMenu=" + menu[0] + "&TokenSeccion=" + menu[1]));
        // Orders 1 and 2 are taken in this menu, so order 3 is free and the save goes through.
        renombrar(activity, "Carnes y pescados", "3");
        assertEquals(activity.getString(R.string._act_modmenu_cambiook), ShadowToast.getTextOfLatestToast());
        Map<String, String> seccion = BackendStandIn.find("zona", "TokenZona", menu[1]);
        assertEquals("Carnes y pescados", seccion.get("Nombre"));
        assertEquals("3", seccion.get("Orden"));
    }

    @Test
    public void repeatedOrderIsRefused() {
        TestUtil.sesionSembrada();
        String[] menu = menuConSecciones();
        ActivityAsignarPlatosSeccionMenu activity = abrir(menu[1], "Segundos", "2", "0", menu[0]);
        // Order 1 already belongs to "Primeros" under the same parent menu, so the save is refused
        // and the stored name stays "Segundos".
        renombrar(activity, "Segundos platos", "1");
        assertEquals(activity.getString(R.string.error_ordenrepetido), ShadowToast.getTextOfLatestToast());
        assertEquals("Segundos", BackendStandIn.find("zona", "TokenZona", menu[1]).get("Nombre"));
    }

    @Test
    public void fixedSectionIsLockedAndBackReturnsToItsMenu() {
        TestUtil.sesionSembrada();
        // Fijo "1" opens the seeded fixed section; its name field must come up disabled.
        ActivityAsignarPlatosSeccionMenu activity = abrir("SmnSeedTok3n0002", "Postre o café", "2", "1", "MenSeedTok3n0001");
        assertFalse(activity.findViewById(R.id.SeccionCarta).isEnabled());
        TestUtil.click(activity, "back");
        assertEquals("MenSeedTok3n0001", TestUtil.abre(activity, ActivityModificarMenu.class).getStringExtra("TokenMenu"));
        // Back both starts the modify-menu screen with the parent menu's token and finishes this
        // screen.
        assertTrue(activity.isFinishing());
    }
}
