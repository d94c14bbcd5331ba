/*
 * Tests Activity8Pay, ActivityPagar8Pay and ActivityCarrito by reading the URLs their WebViews
 * load and calling the JavaScript bridge objects they expose through TestUtil.android. Each test
 * then checks which screen TestUtil.abre sees started next, and with which extras. Zone creation
 * is checked by counting zona rows in BackendStandIn for one element token. The cart tests share
 * carrito(), which prepares the session and an intent carrying the cart's tokens. Card payment is
 * followed into ActivityTPV on both its failure and success callbacks.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.BackendStandIn;

/** The 8Pay dashboard, the 8Pay payment page and the market cart. */
public class Pay8CarritoTest extends AppTest {

    /**
     * Counts zona rows whose TokenElemento equals the given token; equals is called on the
     * argument, so a row without TokenElemento is simply not counted.
     */
    private static long zonas(String tokenElemento) {
        return BackendStandIn.records("zona").stream().filter(z -> tokenElemento.equals(z.get("TokenElemento"))).count();
    }

    private static ActivityCarrito carrito() {
        TestUtil.sesionSembrada();
        // TokenMarketActivo is set to a different market from the one passed as
        // TokenRestauranteCarrito, so tests can tell which token a screen forwards; the menu after
        // payment gets the passed one.
        TestUtil.sesion("TokenMarketActivo", "OtroMktTok3n0001");
        // The page URL repeats these extras in this order and ends with empty LaT and LoN
        // parameters.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCarrito.class)
                .putExtra("TokenRestauranteCarrito", "MktSeedTok3n0001").putExtra("TokenElementoCarrito", "ElzqPrgYun8b0337")
                .putExtra("TokenElementoActivo", "ResSeedTok3n0001").putExtra("TokenUserAPP", "UsrSeedTok3n0001")
                .putExtra("EsDelivery", "0");
        return Robolectric.buildActivity(ActivityCarrito.class, intent).setup().get();
    }

    private static ActivityPagar8Pay pagar8Pay(Intent intent) {
        // Takes either a fresh intent or the one the cart started, so the cart's extras reach the
        // payment page unchanged.
        return Robolectric.buildActivity(ActivityPagar8Pay.class, intent).setup().get();
    }

    // 8Pay

    @Test
    public void pay8AbreSusPaginasYAnadeUnaZona() {
        // Index 1 of the returned array is the user token and index 2 the element token, as their
        // places in the URLs below show.
        String[] cuenta = FacturacionTest.cuentaNueva("");
        Activity8Pay a = Robolectric.buildActivity(Activity8Pay.class).setup().get();
        assertTrue(TestUtil.url(a, R.id.WebViewPublicidad).contains("?Vista=8VistaPubli&TokenUserApp=" + cuenta[1]));
        assertTrue(TestUtil.url(a, R.id.WebViewPublicidad).contains("&a=2&p=M12&"));
        assertEquals("https://www.restaurants-core.example/core/8VistasManager.php/main/es?Vista=Pay8Main&TokenElemento="
                + cuenta[2] + "&TokenUserAPP=" + cuenta[1], TestUtil.url(a, R.id.WebViewZonasRestaurante));

        TestUtil.click(a, "AddZona");
        // AddZona disables imageView30 at once; it is enabled again when the request ends, and
        // only then are the zone count and the reload checked.
        assertFalse(a.findViewById(R.id.imageView30).isEnabled());
        TestUtil.esperar(() -> a.findViewById(R.id.imageView30).isEnabled());
        assertEquals(1, zonas(cuenta[2]));
        // A successful add reloads the zones page exactly once.
        assertEquals(1, shadowOf((WebView) a.findViewById(R.id.WebViewZonasRestaurante)).getReloadInvocations());

        TestUtil.click(a, "back");
        // back leads to ActivityBuyMarketMain.
        TestUtil.abre(a, ActivityBuyMarketMain.class);
    }

    @Test
    public void zonaRechazadaMuestraElErrorYReactivaElBoton() {
        TestUtil.sesionSembrada();
        // With TokenEntidad changed after seeding, adding a zone is refused on both screens: the
        // toast is error1_errorPreRegistro2 followed by " (0)", and imageView30 is enabled again.
        TestUtil.sesion("TokenEntidad", "OtraEntidad00001");
        for (Activity a : new Activity[]{Robolectric.buildActivity(Activity8Pay.class).setup().get(), pagar8Pay(new Intent(
                RuntimeEnvironment.getApplication(), ActivityPagar8Pay.class).putExtra("pass_Origen", "1"))}) {
            TestUtil.click(a, "AddZona");
            TestUtil.esperar(() -> a.findViewById(R.id.imageView30).isEnabled());
            assertEquals(a.getString(R.string.error1_errorPreRegistro2) + " (0)", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void pagar8PayDelPlanDeRepartoVuelveAlReparto() {
        TestUtil.sesionSembrada();
        ActivityPagar8Pay a = pagar8Pay(new Intent(RuntimeEnvironment.getApplication(), ActivityPagar8Pay.class)
                .putExtra("pass_Origen", "1").putExtra("pass_TipoPago", "1").putExtra("pass_OpcionTipoPago", "17"));
        // With no order extra the URL ends in an empty TokenPedido; TipoPago and OpcionTipoPago
        // are copied from the extras.
        assertEquals("https://www.appbackend.example/core/8VistasManager.php/main/es?Vista=Pagar8Pay&TokenElemento=ResSeedTok3n0001"
                + "&TokenUserAPP=UsrSeedTok3n0001&TipoPago=1&OpcionTipoPago=17&TokenPedido=", TestUtil.url(a, R.id.WebViewZonasRestaurante));
        ActivityPagar8Pay.WebAppInterface page = TestUtil.android(a, R.id.WebViewZonasRestaurante);
        // Volver on a page opened with pass_Origen "1" returns to Activity8Delivery.
        page.Volver();
        TestUtil.abre(a, Activity8Delivery.class);
    }

    // Cart

    @Test
    public void carritoAbreLaPaginaDelRestaurantePasado() {
        ActivityCarrito a = carrito();
        assertEquals("https://www.backend.example/core/8VistasManager.php/main/es?Vista=8VistaCarritoMarket&TokenUserAPP=UsrSeedTok3n0001"
                        + "&TokenRestauranteCarrito=MktSeedTok3n0001&TokenElementoCarrito=ElzqPrgYun8b0337"
                        + "&TokenElementoActivo=ResSeedTok3n0001&EsDelivery=0&LaT=&LoN=",
                TestUtil.url(a, R.id.WebViewListadoOrdenes));
        assertTrue(TestUtil.url(a, R.id.WebViewPublicidad).contains("&a=1&p=C5&"));
        TestUtil.click(a, "home");
        // home finishes the cart.
        assertTrue(a.isFinishing());
    }

    @Test
    public void carritoPagaConTarjetaYVuelveSegunElResultado() {
        ActivityCarrito a = carrito();
        ActivityCarrito.WebAppInterface page = TestUtil.android(a, R.id.WebViewListadoOrdenes);
        page.PagarPedido("PedCarTok3n00001");
        Intent intent = TestUtil.abre(a, ActivityTPV.class);
        // Paying by card hands ActivityTPV an opcion_compra of "150".
        assertEquals("150", intent.getStringExtra("opcion_compra"));
        ActivityTPV tpv = Robolectric.buildActivity(ActivityTPV.class, intent).setup().get();
        // The pen value joins order token, active element token, the option 150 and user token
        // with underscores.
        assertEquals("https://www.app-backend.example/core/8tpv_cobro.php/main/es?pen=PedCarTok3n00001_ResSeedTok3n0001_150"
                + "_UsrSeedTok3n0001", TestUtil.url(tpv, R.id.WebViewTPV));
        ActivityTPV.WebAppInterface tpvPage = TestUtil.android(tpv, R.id.WebViewTPV);
        // The error callback is tried first and returns to the cart's market menu; the OK callback
        // then opens ActivityPedidosMarket and leaves PlanElementoActivo at "1".
        tpvPage.ERRORAppTPV();
        assertEquals("MktSeedTok3n0001", TestUtil.abre(tpv, ActivityVerCartaMenuMarket.class).getStringExtra("tokenElemento"));
        tpvPage.OKAppTPV();
        TestUtil.abre(tpv, ActivityPedidosMarket.class);
        assertEquals("1", TestUtil.prefs().getString("PlanElementoActivo", ""));
    }

    @Test
    public void carritoPagaCon8PayYVuelveAlRestauranteDelCarrito() {
        ActivityCarrito a = carrito();
        ActivityCarrito.WebAppInterface page = TestUtil.android(a, R.id.WebViewListadoOrdenes);
        page.PagarPedidoDelivery8Pay("PedCarTok3n00002");
        Intent intent = TestUtil.abre(a, ActivityPagar8Pay.class);
        ActivityPagar8Pay pago = pagar8Pay(intent);
        // Paying a cart order with 8Pay ends the URL with TipoPago 2, OpcionTipoPago 50 and the
        // order token.
        assertTrue(TestUtil.url(pago, R.id.WebViewZonasRestaurante).endsWith("&TipoPago=2&OpcionTipoPago=50&TokenPedido=PedCarTok3n00002"));
        // back from this payment returns to the cart's market menu with OpcionCartaMenu "1",
        // unlike Volver on a pass_Origen "1" page, which opens Activity8Delivery.
        TestUtil.click(pago, "back");
        Intent menu = TestUtil.abre(pago, ActivityVerCartaMenuMarket.class);
        assertEquals("MktSeedTok3n0001", menu.getStringExtra("tokenElemento"));
        assertEquals("1", menu.getStringExtra("OpcionCartaMenu"));
    }

    @Test
    public void carritoAbreMiCuentaY8Pay() {
        ActivityCarrito a = carrito();
        ActivityCarrito.WebAppInterface page = TestUtil.android(a, R.id.WebViewListadoOrdenes);
        // Both tokens given to the bridge are forwarded to ActivityMiCuenta under the cart's extra
        // names.
        page.GoToMiCuentaFromCarrito("MktSeedTok3n0001", "ElzqPrgYun8b0337");
        Intent cuenta = TestUtil.abre(a, ActivityMiCuenta.class);
        assertEquals("MktSeedTok3n0001", cuenta.getStringExtra("TokenRestauranteCarrito"));
        assertEquals("ElzqPrgYun8b0337", cuenta.getStringExtra("TokenElementoCarrito"));
        page.Goto8PayMain();
        TestUtil.abre(a, Activity8Pay.class);
    }
}
