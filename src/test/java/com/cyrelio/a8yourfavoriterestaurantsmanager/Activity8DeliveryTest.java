/*
 * Robolectric tests of Activity8Delivery, opened with a seeded session plus a market token. They
 * check the URLs its pages load. They check that AddZona adds one zona record for the seeded
 * restaurant and reloads the zones page, and that under another entity the records stay unchanged
 * and an error toast appears. They also check that the page's JavaScript calls and the screen's
 * buttons open the expected activities with the expected extras.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.BackendStandIn;

/** The delivery dashboard as the market hubs open it: its pages, adding a zone, the pages' calls. */
public class Activity8DeliveryTest extends AppTest {

    /**
     * The session and the market token are stored before setup runs onCreate, because the page
     * URLs are built from them there.
     */
    private Activity8Delivery abrir() {
        TestUtil.sesionSembrada();
        TestUtil.sesion("TokenMarketActivo", "MktSeedTok3n0001");
        return Robolectric.buildActivity(Activity8Delivery.class).setup().get();
    }

    /**
     * Counts the zona records belonging to the seeded restaurant, so the tests compare before and
     * after instead of assuming an empty store.
     */
    private static int zonas() {
        int n = 0;
        for (java.util.Map<String, String> z : BackendStandIn.records("zona")) {
            n += "ResSeedTok3n0001".equals(z.get("TokenElemento")) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void pagesOpenWithSessionTokensAndAddZonaStoresAndReloads() {
        Activity8Delivery activity = abrir();
        assertTrue(TestUtil.url(activity, R.id.WebViewPublicidad).contains("Vista=8VistaPubli&TokenUserApp=UsrSeedTok3n0001"));
        // Expects language es, then the restaurant, user and market tokens in exactly this order
        // at the end of the URL.
        assertTrue(TestUtil.url(activity, R.id.WebViewZonasRestaurante).endsWith("/main/es?Vista=Delivery8Main"
                + "&TokenElemento=ResSeedTok3n0001&TokenUserAPP=UsrSeedTok3n0001&TokenMarket=MktSeedTok3n0001"));
        int antes = zonas();
        TestUtil.click(activity, "AddZona");
        WebView zonasPage = activity.findViewById(R.id.WebViewZonasRestaurante);
        // Waits for exactly one reload of the zones page, then checks the record count and that
        // imageView30 is enabled again.
        TestUtil.esperar(() -> shadowOf(zonasPage).getReloadInvocations() == 1);
        assertEquals(antes + 1, zonas());
        assertTrue(activity.findViewById(R.id.imageView30).isEnabled());
    }

    @Test
    public void rejectedZonaShowsTheErrorAndReenablesTheButton() {
        Activity8Delivery activity = abrir();
        // Changing the entity token after opening but before the click makes the add request be
        // refused.
        TestUtil.sesion("TokenEntidad", "OtraEntidad00001");
        int antes = zonas();
        TestUtil.click(activity, "AddZona");
        WebView zonasPage = activity.findViewById(R.id.WebViewZonasRestaurante);
        TestUtil.esperar(() -> activity.findViewById(R.id.imageView30).isEnabled());
        // The error toast appends the reply in parentheses, here "0".
        assertEquals(activity.getString(R.string.error1_errorPreRegistro2) + " (0)", ShadowToast.getTextOfLatestToast());
        // A refused add must neither reload the page nor add a record.
        assertEquals(0, shadowOf(zonasPage).getReloadInvocations());
        assertEquals(antes, zonas());
    }

    @Test
    public void pageCallsAndButtonsOpenTheirScreens() {
        Activity8Delivery activity = abrir();
        Activity8Delivery.WebAppInterface page = TestUtil.android(activity, R.id.WebViewZonasRestaurante);
        // The interface methods are called directly, as the page's JavaScript would call them.
        page.MostrarReserva("ResSeedTok3n0001", "LOC123");
        Intent reserva = TestUtil.abre(activity, ActivityVerReserva.class);
        assertEquals("ResSeedTok3n0001", reserva.getStringExtra("TokenElementoActivo"));
        assertEquals("LOC123", reserva.getStringExtra("Localizador"));
        page.PagarAbonoTPV("17");
        assertEquals("17", TestUtil.abre(activity, ActivityResumenFacturacion.class).getStringExtra("opcion_compra"));
        page.PagarAbonoDeliveryCon8Pay("2");
        Intent pago = TestUtil.abre(activity, ActivityPagar8Pay.class);
        assertEquals("1", pago.getStringExtra("pass_Origen"));
        assertEquals("1", pago.getStringExtra("pass_TipoPago"));
        assertEquals("2", pago.getStringExtra("pass_OpcionTipoPago"));
        TestUtil.click(activity, "AddReserva");
        TestUtil.abre(activity, ActivityNuevaReserva.class);
        TestUtil.click(activity, "NextEnviarPwd");
        TestUtil.abre(activity, EnviarPwdActivity.class);
        // The screen's back button opens ActivityBuyMarketMain.
        TestUtil.click(activity, "back");
        TestUtil.abre(activity, ActivityBuyMarketMain.class);
    }
}
