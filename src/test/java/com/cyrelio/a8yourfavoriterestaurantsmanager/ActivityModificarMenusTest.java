/*
 * Tests the list of a restaurant's menus: the page URL, adding a menu, and opening a menu from the
 * page. Adding waits for the page reload, or for the button to come back, because the request is
 * asynchronous.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.BackendStandIn;

/** The menus list: the page, adding a menu, opening one. */
public class ActivityModificarMenusTest extends AppTest {

    /**
     * Counts the menus of the seeded restaurant that carry the given name, checking type,
     * restaurant token and name on each BackendStandIn zona record.
     */
    private static long menus(String nombre) {
        return BackendStandIn.records("zona").stream().filter(z -> "menu".equals(z.get("Tipo"))
                && "ResSeedTok3n0001".equals(z.get("TokenElemento")) && nombre.equals(z.get("Nombre"))).count();
    }

    @Test
    public void listPageOpensAndAddMenuCreatesOneAndReloads() {
        TestUtil.sesionSembrada();
        ActivityModificarMenus activity = Robolectric.buildActivity(ActivityModificarMenus.class).setup().get();
        assertTrue(TestUtil.url(activity, R.id.WebViewMenusRestaurante).endsWith(
                "/main/es?Vista=8VistaMenusRestaurante&TokenElementoActivo=ResSeedTok3n0001&TokenEntidad=EntSeedTok3n0001"));
        // Counting before and after makes the check relative, so menus named NUEVO MENU left by
        // earlier adds do not break it.
        long antes = menus("NUEVO MENU");
        WebView lista = activity.findViewById(R.id.WebViewMenusRestaurante);
        TestUtil.click(activity, "AddMenu");
        // A single reload of the list page marks that the add answer has been handled.
        TestUtil.esperar(() -> shadowOf(lista).getReloadInvocations() == 1);
        assertEquals(antes + 1, menus("NUEVO MENU"));
        assertTrue(activity.findViewById(R.id.botoadd).isEnabled());
    }

    @Test
    public void refusedMenuShowsErrorAndButtonWorksAgain() {
        TestUtil.sesionSembrada();
        // Replacing the entity token with one that does not own the seeded restaurant makes the
        // add request come back refused.
        TestUtil.sesion("TokenEntidad", "EntAjenaTok30001");
        ActivityModificarMenus activity = Robolectric.buildActivity(ActivityModificarMenus.class).setup().get();
        TestUtil.click(activity, "AddMenu");
        TestUtil.esperar(() -> activity.findViewById(R.id.botoadd).isEnabled());
        // The refusal is shown as the generic error with code (0), and the button is usable again
        // for a retry.
        assertEquals(activity.getString(R.string.error1_errorPreRegistro2) + " (0)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuTappedInPageOpensItsEditor() {
        TestUtil.sesionSembrada();
        ActivityModificarMenus activity = Robolectric.buildActivity(ActivityModificarMenus.class).setup().get();
        ActivityModificarMenus.WebAppInterface page = TestUtil.android(activity, R.id.WebViewMenusRestaurante);
        page.SeleccionaZona("MenSeedTok3n0001");
        assertEquals("MenSeedTok3n0001", TestUtil.abre(activity, ActivityModificarMenu.class).getStringExtra("TokenMenu"));
        // Opening a menu's editor also finishes the list, so back does not return to a stale list.
        assertTrue(activity.isFinishing());
    }
}
