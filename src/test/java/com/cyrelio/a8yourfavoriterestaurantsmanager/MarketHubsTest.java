/*
 * Drives the market manager and buyer screens under Robolectric against the BackendStandIn fake.
 * Each test builds activities with abrir and follows the intents that one screen starts into the
 * next screen. Tests seed the session with TestUtil.sesionSembrada and then override single
 * session keys. Preferences a screen writes are read back through pref, and backend writes are
 * checked by finding rows in BackendStandIn. Asynchronous answers are awaited with
 * TestUtil.esperar on a toast, a re-enabled button or a reload count before anything is asserted.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.BackendStandIn;

/** The market's manager and buyer hubs: entering, the active market, the loyalty rules, the buyer's pages. */
public class MarketHubsTest extends AppTest {

    /**
     * Runs the full activity setup lifecycle. A null intent is replaced by a bare explicit intent
     * for the screen. Tests that need no extras can therefore pass null, while navigation tests
     * pass the exact intent the previous screen started.
     */
    private static <T extends Activity> T abrir(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent == null ? new Intent(RuntimeEnvironment.getApplication(), screen) : intent)
                .setup().get();
    }

    /**
     * Absent keys read as the empty string, so a test can assert "" to show that a screen stored
     * nothing.
     */
    private static String pref(String key) {
        return TestUtil.prefs().getString(key, "");
    }

    /** A restaurant of the seeded entity of its own, so the stored rules are this test's alone. */
    private static String restauranteNuevo(String token) {
        // The row is added before any screen is opened, and TokenElementoActivo then points the
        // session at it, so the screens opened afterwards act on this row. The token is returned
        // so the caller can look the row up again in BackendStandIn.
        BackendStandIn.add("restaurant", java.util.Map.of("TokenElemento", token, "TokenEntidad", "EntSeedTok3n0001",
                "NombreElemento", "Puesto " + token, "Plan", "1", "Moneda", "EUR", "TipoEstablecimiento", "1", "EsPuntoRecogida", "0"));
        TestUtil.sesion("TokenElementoActivo", token);
        return token;
    }

    @Test
    public void managerPageEntersSaleHubShowingActiveMarket() {
        TestUtil.sesionSembrada();
        // With an active market already in the session, the sale hub shows this market's name
        // instead of the default one that saleHubWithoutMarketStoresTheDefaultOne expects.
        TestUtil.sesion("TokenMarketActivo", "MktSeedTok3n0001", "NombreMarketActivo", "Mercado Demo");
        ActivityMainMarket main = abrir(ActivityMainMarket.class, null);
        // The statistics page URL must carry the seeded restaurant and user tokens, which shows
        // that both come from the session.
        assertTrue(TestUtil.url(main, R.id.WebViewEstadistica)
                .endsWith("/main/es?Vista=MarketManagerMain&TokenElemento=ResSeedTok3n0001&TokenUserAPP=UsrSeedTok3n0001"));
        // TestUtil.android hands back the page's WebAppInterface object for this web view, so
        // calling EntrarMarketManager here acts as the page's own call would.
        ActivityMainMarket.WebAppInterface page = TestUtil.android(main, R.id.WebViewEstadistica);
        page.EntrarMarketManager();
        // The hub is built from the intent the main screen started, so it sees exactly the extras
        // that were sent.
        ActivitySaleMarketMain hub = abrir(ActivitySaleMarketMain.class, TestUtil.abre(main, ActivitySaleMarketMain.class));
        assertEquals("Mercado Demo", ((TextView) hub.findViewById(R.id.textView2)).getText().toString());
    }

    @Test
    public void saleHubWithoutMarketStoresTheDefaultOne() {
        TestUtil.sesionSembrada();
        // No active market is set before this, so the hub falls back to a fixed market. It shows
        // that market's name and writes its token into preferences.
        ActivitySaleMarketMain hub = abrir(ActivitySaleMarketMain.class, null);
        assertEquals("MARKET Andorra", ((TextView) hub.findViewById(R.id.textView2)).getText().toString());
        assertEquals("SKMIFZADOCDUHBHK", pref("TokenMarketActivo"));
    }

    private ElementosSpinner listaCargada(ActivityCambioMarketActivo activity) {
        // Waits until the first adapter item carries a non-empty token, which the tests take as
        // the market list having loaded. Before that point, posicion could not find the markets.
        ElementosSpinner spinner = activity.findViewById(R.id.elementosspinner);
        TestUtil.esperar(() -> !((ElementosSpinner.ElementosModel) spinner.getAdapter().getItem(0)).getTokenElemento().isEmpty());
        return spinner;
    }

    private int posicion(ElementosSpinner spinner, String token) {
        // Linear scan for the token. A missing token raises AssertionError instead of returning
        // -1, so setSelection never gets an invalid position and the report names the token.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (((ElementosSpinner.ElementosModel) spinner.getAdapter().getItem(i)).getTokenElemento().equals(token)) {
                return i;
            }
        }
        throw new AssertionError("not listed: " + token);
    }

    @Test
    public void changeActiveMarketStoresTheChosenOneAndReturnsToHub() {
        TestUtil.sesionSembrada();
        // Starting from the default market makes the switch to the seeded market visible in both
        // the stored preference and the hub title.
        TestUtil.sesion("TokenMarketActivo", "SKMIFZADOCDUHBHK", "NombreMarketActivo", "MARKET Andorra");
        ActivitySaleMarketMain hub = abrir(ActivitySaleMarketMain.class, null);
        TestUtil.click(hub, "CambiarElementoActivo");
        ActivityCambioMarketActivo cambio = abrir(ActivityCambioMarketActivo.class, TestUtil.abre(hub, ActivityCambioMarketActivo.class));
        ElementosSpinner spinner = listaCargada(cambio);
        // The selection alone stores nothing. Pressing the button afterwards stores the chosen
        // market and starts the hub, and the hub is built from that intent to read its title.
        spinner.setSelection(posicion(spinner, "MktSeedTok3n0001"));
        TestUtil.click(cambio, "CambiarElementoActivo");
        ActivitySaleMarketMain vuelta = abrir(ActivitySaleMarketMain.class, TestUtil.abre(cambio, ActivitySaleMarketMain.class));
        assertEquals("MktSeedTok3n0001", pref("TokenMarketActivo"));
        assertEquals("Mercado Demo", ((TextView) vuelta.findViewById(R.id.textView2)).getText().toString());
    }

    @Test
    public void changeMarketPreselectsTheActiveMarket() {
        TestUtil.sesionSembrada();
        TestUtil.sesion("TokenMarketActivo", "SKMIFZADOCDUHBHK", "NombreMarketActivo", "MARKET Andorra");
        ActivityCambioMarketActivo cambio = abrir(ActivityCambioMarketActivo.class, null);
        ElementosSpinner spinner = listaCargada(cambio);
        // The spinner opens on the active market, so pressing the button without touching it
        // stores the same token again.
        assertEquals(posicion(spinner, "SKMIFZADOCDUHBHK"), spinner.getSelectedItemPosition());
        TestUtil.click(cambio, "CambiarElementoActivo");
        TestUtil.abre(cambio, ActivitySaleMarketMain.class);
        assertEquals("SKMIFZADOCDUHBHK", pref("TokenMarketActivo"));
    }

    /**
     * The explanation text embeds the same count. For "7" it reads "Un premio cada 7 compras", and
     * an empty count leaves two spaces between the words.
     */
    private void enviarReglas(Activity hub, String consumos) {
        ((EditText) hub.findViewById(R.id.editText2)).setText(consumos);
        ((EditText) hub.findViewById(R.id.editTextTextMultiLine)).setText("Un premio cada " + consumos + " compras");
        TestUtil.click(hub, "SendTarjetaFidelidad");
    }

    @Test
    public void loyaltyRulesFromSaleHubAreStored() {
        TestUtil.sesionSembrada();
        String token = restauranteNuevo("ResMktFidVenta01");
        ActivitySaleMarketMain hub = abrir(ActivitySaleMarketMain.class, null);
        enviarReglas(hub, "7");
        // Success is seen through the change-OK toast. Only after it appears are the restaurant
        // row and the preferences checked.
        TestUtil.esperar(() -> hub.getString(R.string._act_modmenu_cambiook).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("7", BackendStandIn.find("restaurant", "TokenElemento", token).get("ConsumosFidelidad"));
        // The sale hub offers no type choice in this test, and card type 1 ends up in preferences.
        assertEquals("1", pref("TipoTarjetaFidelidad"));
    }

    @Test
    public void loyaltyRulesFromBuyHubAreStoredAsPoints() {
        TestUtil.sesionSembrada();
        String token = restauranteNuevo("ResMktFidCompr01");
        ActivityBuyMarketMain hub = abrir(ActivityBuyMarketMain.class, null);
        ((RadioGroup) hub.findViewById(R.id.radio_grup_tipofidelidad)).check(R.id.radio_puntos);
        enviarReglas(hub, "");
        TestUtil.esperar(() -> hub.getString(R.string._act_modmenu_cambiook).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", BackendStandIn.find("restaurant", "TokenElemento", token).get("TipoTarjetaFidelidad"));
        // Two spaces, because the embedded count was empty.
        assertEquals("Un premio cada  compras", BackendStandIn.find("restaurant", "TokenElemento", token).get("TextoExplicativo"));
    }

    @Test
    public void loyaltyRulesOfAnotherEntityShowTheErrorAndReenableTheButton() {
        TestUtil.sesionSembrada();
        TestUtil.sesion("TokenEntidad", "OtraEntidad00001");
        for (Activity hub : new Activity[]{abrir(ActivitySaleMarketMain.class, null), abrir(ActivityBuyMarketMain.class, null)}) {
            enviarReglas(hub, "5");
            // Waiting for botoadd to be enabled again marks that the refused answer has been
            // handled. Only then is the error toast, with code 0, read.
            TestUtil.esperar(() -> hub.findViewById(R.id.botoadd).isEnabled());
            assertEquals(hub.getString(R.string.error1_errorPreRegistro2) + " (0)", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void loyaltyCountMustBeGivenAndAboveZero() {
        TestUtil.sesionSembrada();
        ActivitySaleMarketMain hub = abrir(ActivitySaleMarketMain.class, null);
        // A blank count is refused with the required-field message. The assertion follows at once
        // with no wait, so this check happens on the screen itself.
        enviarReglas(hub, " ");
        assertEquals(hub.getString(R.string.preregistro_error1), ShadowToast.getTextOfLatestToast());
        enviarReglas(hub, "0");
        // Zero gets its own message. The button is still enabled afterwards, since neither bad
        // value started a send.
        assertEquals("Los consumos tienen que ser mayores de 0", ShadowToast.getTextOfLatestToast());
        assertTrue(hub.findViewById(R.id.botoadd).isEnabled());
    }

    @Test
    public void buyHubFetchesTheRestaurantsMarket() {
        TestUtil.sesionSembrada();
        abrir(ActivityBuyMarketMain.class, null);
        // The buy hub looks up the active restaurant's market in the background and stores its
        // token and name. The wait ends as soon as a token appears.
        TestUtil.esperar(() -> !pref("TokenMarketActivo").isEmpty());
        assertEquals("MktSeedTok3n0001", pref("TokenMarketActivo"));
        assertEquals("Mercado Demo", pref("NombreMarketActivo"));
    }

    @Test
    public void buyHubOfAnUnknownRestaurantShowsTheErrorCode() {
        TestUtil.sesionSembrada();
        // An active element with no backend row makes the lookup fail. The toast carries code 0,
        // and no market token is stored.
        TestUtil.sesion("TokenElementoActivo", "ResNoExiste00002");
        ActivityBuyMarketMain hub = abrir(ActivityBuyMarketMain.class, null);
        String esperado = hub.getString(R.string.error1_errorPreRegistro2) + " (0)";
        TestUtil.esperar(() -> esperado.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", pref("TokenMarketActivo"));
    }

    @Test
    public void bothHubsOpenMyOrders() {
        TestUtil.sesionSembrada();
        TestUtil.sesion("TokenMarketActivo", "MktSeedTok3n0001", "NombreMarketActivo", "Mercado Demo");
        ActivityBuyMarketMain compra = abrir(ActivityBuyMarketMain.class, null);
        TestUtil.click(compra, "IraMisPedidos");
        // For the buy hub, this only checks that the orders screen is started. The orders screen
        // is then built from the sale hub's intent.
        TestUtil.abre(compra, ActivityPedidosMarket.class);
        ActivitySaleMarketMain venta = abrir(ActivitySaleMarketMain.class, null);
        TestUtil.click(venta, "IraMisPedidos");
        ActivityPedidosMarket pedidos = abrir(ActivityPedidosMarket.class, TestUtil.abre(venta, ActivityPedidosMarket.class));
        // The orders page URL carries the active restaurant, the entity and the active market, all
        // taken from the session.
        assertTrue(TestUtil.url(pedidos, R.id.WebViewPedidos).contains("Vista=8VistaVerPedidosMarket&TokenElementoActivo=ResSeedTok3n0001"
                + "&TokenEntidad=EntSeedTok3n0001&TokenMarketActivo=MktSeedTok3n0001"));
        assertEquals("Mercado Demo", ((TextView) pedidos.findViewById(R.id.establecimiento)).getText().toString());
        ActivityPedidosMarket.WebAppInterface page = TestUtil.android(pedidos, R.id.WebViewPedidos);
        // The expected link's text parameter is the URI-encoded help string followed by the order
        // code, here PED8. The second argument does not appear in it.
        page.AbreWhatsAPP("PED8", "Ana");
        assertEquals("https://api.whatsapp.com/send?phone=+15550100000&text=" + Uri.encode(pedidos.getString(R.string.whatsappayudaped) + "PED8"),
                TestUtil.siguiente(pedidos).getData().toString());
        // Back from the orders screen leads to the buy hub, even though this instance was built
        // from the sale hub's intent.
        TestUtil.click(pedidos, "back");
        TestUtil.abre(pedidos, ActivityBuyMarketMain.class);
    }

    @Test
    public void buyerBrowsesMarketCatalogueAndProduct() {
        TestUtil.sesionSembrada();
        ActivityBuyMarketMain hub = abrir(ActivityBuyMarketMain.class, null);
        TestUtil.click(hub, "IraBuyMarket");
        ActivityBuyMarket market = abrir(ActivityBuyMarket.class, TestUtil.abre(hub, ActivityBuyMarket.class));
        assertTrue(TestUtil.url(market, R.id.WebViewZonasRestaurante).contains("Vista=8VistaVer8Market&TokenElementoActivo=ResSeedTok3n0001"));
        ActivityBuyMarket.WebAppInterface page = TestUtil.android(market, R.id.WebViewZonasRestaurante);
        // MuestraMenu starts the catalogue with OpcionCartaMenu 2 and MuestraCarta with 1. Only
        // the second intent is built, and its URL carries option 1 and the user token.
        page.MuestraMenu("MktSeedTok3n0001");
        Intent menu = TestUtil.abre(market, ActivityVerCartaMenuMarket.class);
        assertEquals("2", menu.getStringExtra("OpcionCartaMenu"));
        page.MuestraCarta("MktSeedTok3n0001");
        ActivityVerCartaMenuMarket carta = abrir(ActivityVerCartaMenuMarket.class, TestUtil.abre(market, ActivityVerCartaMenuMarket.class));
        assertTrue(TestUtil.url(carta, R.id.WebViewZonasRestaurante)
                .contains("Vista=8VistaVerCartaMarket&TokenElemento=MktSeedTok3n0001&OpcionCartaMenu=1&TokenUserAPP=UsrSeedTok3n0001"));
        ActivityVerCartaMenuMarket.WebAppInterface cartaPage = TestUtil.android(carta, R.id.WebViewZonasRestaurante);
        // Selecting a dish passes the dish and section tokens. Origen 1 marks a dish opened from
        // the catalogue, while the favourites page gives 2 in
        // catalogueOpensFavouritesCartAndGoesBackToTheMarket.
        cartaPage.SeleccionaPlato("PltMktTok3n0001", "SehHjeHjncGis402");
        Intent plato = TestUtil.abre(carta, ActivityVerPlatoMarket.class);
        assertEquals("PltMktTok3n0001", plato.getStringExtra("tokenElemento"));
        assertEquals("1", plato.getStringExtra("Origen"));
        ActivityVerPlatoMarket ver = abrir(ActivityVerPlatoMarket.class, plato);
        // In the dish page URL, the section token travels in the OpcionCartaMenu parameter.
        assertTrue(TestUtil.url(ver, R.id.WebViewZonasRestaurante)
                .contains("Vista=8VistaVerPlatoMarket&TokenElemento=PltMktTok3n0001&OpcionCartaMenu=SehHjeHjncGis402"));
        ActivityVerPlatoMarket.WebAppInterface platoPage = TestUtil.android(ver, R.id.WebViewZonasRestaurante);
        // GoToCarrito opens the cart with EsDelivery 0, whereas GoToCarritoDelivery on the
        // favourites page gives 1.
        platoPage.GoToCarrito("MktSeedTok3n0001", "PltMktTok3n0001", "UsrSeedTok3n0001");
        assertEquals("0", TestUtil.abre(ver, ActivityCarrito.class).getStringExtra("EsDelivery"));
        // Back from a dish with Origen 1 starts the catalogue with tokenElemento set to the seeded
        // market.
        TestUtil.click(ver, "back");
        assertEquals("MktSeedTok3n0001", TestUtil.abre(ver, ActivityVerCartaMenuMarket.class).getStringExtra("tokenElemento"));
    }

    @Test
    public void dishOpenedWithoutAnOriginIgnoresBack() {
        TestUtil.sesionSembrada();
        // Opened with no extras, the dish screen has no Origen, and its back button then starts no
        // activity at all.
        ActivityVerPlatoMarket ver = abrir(ActivityVerPlatoMarket.class, null);
        TestUtil.click(ver, "back");
        assertNull(shadowOf(ver).getNextStartedActivity());
    }

    @Test
    public void catalogueOpensFavouritesCartAndGoesBackToTheMarket() {
        TestUtil.sesionSembrada();
        TestUtil.sesion("TokenMarketActivo", "MktSeedTok3n0001");
        // The catalogue is built with the same extras as in buyerBrowsesMarketCatalogueAndProduct,
        // with catalogue option 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityVerCartaMenuMarket.class)
                .putExtra("tokenElemento", "MktSeedTok3n0001").putExtra("OpcionCartaMenu", "1");
        ActivityVerCartaMenuMarket carta = abrir(ActivityVerCartaMenuMarket.class, intent);
        TestUtil.click(carta, "AbrirFavoritosMarket");
        ActivityVerCartaMenuMarketFav fav = abrir(ActivityVerCartaMenuMarketFav.class, TestUtil.abre(carta, ActivityVerCartaMenuMarketFav.class));
        // The favourites page URL keeps the market token and the option, with FavMarket=1 between
        // them.
        assertTrue(TestUtil.url(fav, R.id.WebViewZonasRestaurante).contains("TokenElemento=MktSeedTok3n0001&FavMarket=1&OpcionCartaMenu=1"));
        ActivityVerCartaMenuMarketFav.WebAppInterface favPage = TestUtil.android(fav, R.id.WebViewZonasRestaurante);
        favPage.SeleccionaPlato("PltMktTok3n0002", "SejAvxDqppPyq984");
        assertEquals("2", TestUtil.abre(fav, ActivityVerPlatoMarket.class).getStringExtra("Origen"));
        favPage.GoToCarritoDelivery("MktSeedTok3n0001", "FltTok", "UsrSeedTok3n0001");
        assertEquals("1", TestUtil.abre(fav, ActivityCarrito.class).getStringExtra("EsDelivery"));
        // Back runs one step at a time: favourites return to the catalogue, and the catalogue
        // returns to the market screen with the market token in pass_TokenMarket.
        TestUtil.click(fav, "back");
        TestUtil.abre(fav, ActivityVerCartaMenuMarket.class);
        TestUtil.click(carta, "back");
        assertEquals("MktSeedTok3n0001", TestUtil.abre(carta, ActivityBuyMarket.class).getStringExtra("pass_TokenMarket"));
    }

    @Test
    public void buyerAddsAZoneAndThePageReloads() {
        TestUtil.sesionSembrada();
        String token = restauranteNuevo("ResMktZonaNue001");
        ActivityBuyMarket market = abrir(ActivityBuyMarket.class, null);
        // AddZona creates a zone named NUEVA ZONA for the active restaurant. The wait counts web
        // view reloads, so the row and the button are checked only after the answer has arrived.
        TestUtil.click(market, "AddZona");
        WebView zonas = market.findViewById(R.id.WebViewZonasRestaurante);
        TestUtil.esperar(() -> shadowOf(zonas).getReloadInvocations() == 1);
        assertTrue(market.findViewById(R.id.imageView30).isEnabled());
        assertEquals("NUEVA ZONA", BackendStandIn.find("zona", "TokenElemento", token).get("Nombre"));
    }

    @Test
    public void rejectedZoneOnTheBuyerScreensShowsTheErrorAndReenablesTheButton() {
        TestUtil.sesionSembrada();
        TestUtil.sesion("TokenEntidad", "OtraEntidad00001");
        // Of the four screens, only the catalogue needs extras; the other three open with none.
        Intent carta = new Intent(RuntimeEnvironment.getApplication(), ActivityVerCartaMenuMarket.class)
                .putExtra("tokenElemento", "MktSeedTok3n0001").putExtra("OpcionCartaMenu", "1");
        for (Activity screen : new Activity[]{abrir(ActivityBuyMarket.class, null), abrir(ActivityVerCartaMenuMarket.class, carta),
                abrir(ActivityVerCartaMenuMarketFav.class, null), abrir(ActivityVerPlatoMarket.class, null)}) {
            TestUtil.click(screen, "AddZona");
            // The same refused request on each of the four buyer screens must re-enable
            // imageView30 and show error code 0.
            TestUtil.esperar(() -> screen.findViewById(R.id.imageView30).isEnabled());
            assertEquals(screen.getString(R.string.error1_errorPreRegistro2) + " (0)", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void hubsGoBackAndHomeToTheMainHub() {
        TestUtil.sesionSembrada();
        ActivityBuyMarketMain compra = abrir(ActivityBuyMarketMain.class, null);
        // On the buy hub, both goHome and back start MainActivity. Back on the sale hub does the
        // same, while back on the market screen returns to the buy hub.
        TestUtil.click(compra, "goHome");
        TestUtil.abre(compra, MainActivity.class);
        TestUtil.click(compra, "back");
        TestUtil.abre(compra, MainActivity.class);
        ActivitySaleMarketMain venta = abrir(ActivitySaleMarketMain.class, null);
        TestUtil.click(venta, "back");
        TestUtil.abre(venta, MainActivity.class);
        ActivityBuyMarket market = abrir(ActivityBuyMarket.class, null);
        TestUtil.click(market, "back");
        TestUtil.abre(market, ActivityBuyMarketMain.class);
    }
}
