/*
 * Tests the market shop screens that the sale hub leads to: the section page, the product editor,
 * the barcode scanner and the stock page. Each screen is built with TestUtil.abrir and followed
 * through the intents it starts. The @Before method makes the seeded market active, so page URLs
 * carry its token and screens show its name. The scanner returns its code through the static
 * ActivityScanEAN.CodigoEANDevuelto, which tests set before calling DevuelveCodigo. The Retorno
 * extra decides which screen the scanner goes back to. Tests that rename sections add their own
 * section rows to BackendStandIn, so the seeded section stays unchanged.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.mlkit.common.sdkinternal.MlKitContext;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.BackendStandIn;

/** The market shop's section, its product editor, the barcode scan and the market stock. */
public class MarketShopTest extends AppTest {

    /**
     * The scanned code. Tests only check that it passes unchanged into intent extras and page
     * URLs.
     */
    private static final String EAN = "8412345678905";

    /**
     * Runs before each test, so every screen sees the seeded session with the seeded market as
     * active.
     */
    @Before
    public void sesion() {
        TestUtil.sesionSembrada();
        TestUtil.sesion("TokenMarketActivo", "MktSeedTok3n0001", "NombreMarketActivo", "Mercado Demo");
    }

    private static Intent a(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** The shop on a section, as the product editor's back opens it. */
    private static ActivityMarketsShop tienda(String tokenZona, String nombre) {
        // The section token ends up as TokenSeccion in the page URL. When the shop is entered from
        // the hub without it, that parameter is empty.
        return TestUtil.abrir(ActivityMarketsShop.class, a(ActivityMarketsShop.class).putExtra("TokenZona", tokenZona).putExtra("NombreZona", nombre));
    }

    /** A section of the seeded market of this test's own. */
    private static String seccionNueva(String token, String orden) {
        BackendStandIn.add("zona", Map.of("TokenZona", token, "TokenElemento", "MktSeedTok3n0001", "Tipo", "seccion",
                "Nombre", "Sección " + token, "Orden", orden, "TokenPadre", ""));
        return token;
    }

    private static ActivityScanEAN escaner(Intent intent) {
        // Initialises the ML Kit context for the test application before the scanner activity is
        // built. initializeIfNeeded lets every test call this helper again.
        MlKitContext.initializeIfNeeded(RuntimeEnvironment.getApplication());
        return TestUtil.abrir(ActivityScanEAN.class, intent);
    }

    @Test
    public void saleHubEntersShopShowingTheSectionsProducts() {
        ActivitySaleMarketMain hub = TestUtil.abrir(ActivitySaleMarketMain.class, a(ActivitySaleMarketMain.class));
        TestUtil.click(hub, "EntrarMarketshop");
        ActivityMarketsShop shop = TestUtil.abrir(ActivityMarketsShop.class, TestUtil.abre(hub, ActivityMarketsShop.class));
        // Entered from the hub, the shop has no section, so TokenSeccion is empty. A shop opened
        // on a section instead ends its URL with the section token followed by an empty returned
        // code.
        assertTrue(TestUtil.url(shop, R.id.WebViewSeccionCartaRestaurante).contains("/main/es?Moneda=EUR&Vista=8VistaPlatosSeccionCartaMarket"
                + "&TokenMarketActivo=MktSeedTok3n0001&TokenElementoActivo=ResSeedTok3n0001&TokenEntidad=EntSeedTok3n0001&TokenSeccion="));
        assertTrue(TestUtil.url(tienda("SecMktSeedTok001", "Frutas"), R.id.WebViewSeccionCartaRestaurante)
                .endsWith("&TokenSeccion=SecMktSeedTok001&CodigoEANDevuelto="));
        assertEquals(shop.getString(R.string._addproducto), ((TextView) shop.findViewById(R.id.addplato)).getText().toString());
        // goHome from the shop returns to the sale hub rather than to the main screen.
        TestUtil.click(shop, "goHome");
        TestUtil.abre(shop, ActivitySaleMarketMain.class);
    }

    @Test
    public void addProductOpensTheEditorInCreateModeAndBackReturnsToTheSection() {
        ActivityMarketsShop shop = tienda("SecMktSeedTok001", "Frutas");
        TestUtil.click(shop, "AddPlatoCarta");
        Intent editar = TestUtil.abre(shop, ActivityModificarPlatoMarket.class);
        // Create mode is the extra creando 1, and the editor's URL repeats it after the section
        // token.
        assertEquals("1", editar.getStringExtra("creando"));
        ActivityModificarPlatoMarket editor = TestUtil.abrir(ActivityModificarPlatoMarket.class, editar);
        assertTrue(TestUtil.url(editor, R.id.WebViewServiciosPlato).contains("Vista=8VistaModificarPlatoMarket")
                && TestUtil.url(editor, R.id.WebViewServiciosPlato).contains("&TokenSeccion=SecMktSeedTok001&creando=1"));
        // Back from the editor returns to the shop with the same section token and name, which the
        // editor can only have received from the shop's intent.
        editor.onBackPressed();
        Intent vuelta = TestUtil.abre(editor, ActivityMarketsShop.class);
        assertEquals("SecMktSeedTok001", vuelta.getStringExtra("TokenZona"));
        assertEquals("Frutas", vuelta.getStringExtra("NombreZona"));
    }

    @Test
    public void productTappedInThePageOpensTheEditorWithItsToken() {
        ActivityMarketsShop shop = tienda("SecMktSeedTok001", "Frutas");
        ActivityMarketsShop.WebAppInterface page = TestUtil.android(shop, R.id.WebViewSeccionCartaRestaurante);
        // Tapping a product in the page opens the editor on that product with creando 0. The
        // current section travels along, and the name argument is not among the checked extras.
        page.SeleccionaZona("PltMktTok3n0001", "Manzanas");
        Intent editar = TestUtil.abre(shop, ActivityModificarPlatoMarket.class);
        assertEquals("PltMktTok3n0001", editar.getStringExtra("TokenPlato"));
        assertEquals("0", editar.getStringExtra("creando"));
        assertEquals("SecMktSeedTok001", editar.getStringExtra("TokenZona"));
    }

    @Test
    public void spreadsheetButtonOpensTheLoadingPage() {
        ActivityMarketsShop shop = tienda("SecMktSeedTok001", "Frutas");
        TestUtil.click(shop, "AbrirCargarExcell");
        ActivityCargarExcellMarket excel = TestUtil.abrir(ActivityCargarExcellMarket.class, TestUtil.abre(shop, ActivityCargarExcellMarket.class));
        assertTrue(TestUtil.url(excel, R.id.WebViewCargarExcellMarket).contains("Vista=8VistaCargarExcellMarket"));
    }

    private static void renombrar(ActivityMarketsShop shop, String nombre, String orden) {
        ((EditText) shop.findViewById(R.id.SeccionCarta)).setText(nombre);
        ((EditText) shop.findViewById(R.id.EditOrden)).setText(orden);
        // The send button is pressed right after both fields are filled, so each call sends the
        // pair just given.
        TestUtil.click(shop, "SendCambiarNombre");
    }

    @Test
    public void renameAndReorderSectionIsStoredAndShown() {
        String token = seccionNueva("SecMktRenom00001", "7");
        ActivityMarketsShop shop = tienda(token, "Sección " + token);
        renombrar(shop, "Lácteos", "8");
        TestUtil.esperar(() -> shop.findViewById(R.id.imageView30).isEnabled());
        assertEquals(shop.getString(R.string._act_modmenu_cambiook), ShadowToast.getTextOfLatestToast());
        assertEquals("Lácteos", ((TextView) shop.findViewById(R.id.nombrezona)).getText().toString());
        assertEquals("Lácteos", shop.getIntent().getStringExtra("NombreZona"));
        Map<String, String> seccion = BackendStandIn.find("zona", "TokenZona", token);
        assertEquals("Lácteos", seccion.get("Nombre"));
        assertEquals("8", seccion.get("Orden"));
    }

    @Test
    public void renameRulesAndErrorAnswers() {
        String token = seccionNueva("SecMktRenom00002", "9");
        seccionNueva("SecMktRenom00003", "10");
        ActivityMarketsShop shop = tienda(token, "Sección " + token);
        // A blank name with an empty order is refused at once with the required-field message, so
        // no wait is needed.
        renombrar(shop, " ", "");
        assertEquals(shop.getString(R.string.preregistro_error1), ShadowToast.getTextOfLatestToast());
        renombrar(shop, "Quesos", "10");
        String repetido = shop.getString(R.string.error1_errorPreRegistro2) + " (400)";
        TestUtil.esperar(() -> repetido.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Sección " + token, BackendStandIn.find("zona", "TokenZona", token).get("Nombre"));
        ActivityMarketsShop otra = tienda("SecNoExiste00001", "Nada");
        renombrar(otra, "Quesos", "");
        TestUtil.esperar(() -> otra.getString(R.string.act_modseccar_nomod).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(otra.findViewById(R.id.imageView30).isEnabled());
    }

    @Test
    public void scanFromShopReturnsTheCodeToTheSectionAndAddsTheProduct() {
        // Camera permission is granted before ObreScan, so the scanner can be started from the
        // shop.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityMarketsShop shop = tienda("SecMktSeedTok001", "Frutas");
        TestUtil.click(shop, "ObreScan");
        Intent scan = TestUtil.abre(shop, ActivityScanEAN.class);
        // Retorno 1 sends the scanner back to the shop. Retorno 2 sends it back to the stock page,
        // as backFromScannerReturnsWithoutACode shows.
        assertEquals("1", scan.getStringExtra("Retorno"));
        ActivityScanEAN escaner = escaner(scan);
        // The code must be set on the static field before DevuelveCodigo, since the returned
        // shop's URL is built with it.
        ActivityScanEAN.CodigoEANDevuelto = EAN;
        escaner.DevuelveCodigo();
        ActivityMarketsShop vuelta = TestUtil.abrir(ActivityMarketsShop.class, TestUtil.abre(escaner, ActivityMarketsShop.class));
        assertTrue(TestUtil.url(vuelta, R.id.WebViewSeccionCartaRestaurante).endsWith("&TokenSeccion=SecMktSeedTok001&CodigoEANDevuelto=" + EAN));
        ActivityMarketsShop.WebAppInterface page = TestUtil.android(vuelta, R.id.WebViewSeccionCartaRestaurante);
        // AddScannedEAN opens the editor in create mode, carrying the code and the current
        // section.
        page.AddScannedEAN(EAN);
        Intent editar = TestUtil.abre(vuelta, ActivityModificarPlatoMarket.class);
        assertEquals(EAN, editar.getStringExtra("EanCodigo"));
        assertEquals("1", editar.getStringExtra("creando"));
        assertEquals("SecMktSeedTok001", editar.getStringExtra("TokenZona"));
    }

    @Test
    public void scanFromStockAndCatalogueReturnsTheCodeToTheirPages() {
        ActivityStockOnlineMarket stock = TestUtil.abrir(ActivityStockOnlineMarket.class, a(ActivityStockOnlineMarket.class));
        TestUtil.click(stock, "ObreScan");
        ActivityScanEAN escaner = escaner(TestUtil.abre(stock, ActivityScanEAN.class));
        ActivityScanEAN.CodigoEANDevuelto = EAN;
        escaner.DevuelveCodigo();
        ActivityStockOnlineMarket conCodigo = TestUtil.abrir(ActivityStockOnlineMarket.class, TestUtil.abre(escaner, ActivityStockOnlineMarket.class));
        // The stock page URL ends with the returned code.
        assertTrue(TestUtil.url(conCodigo, R.id.WebViewStockOnline).endsWith("&CodigoEANDevuelto=" + EAN));

        Intent intent = a(ActivityVerCartaMenuMarket.class).putExtra("tokenElemento", "MktSeedTok3n0001").putExtra("OpcionCartaMenu", "1");
        ActivityVerCartaMenuMarket carta = TestUtil.abrir(ActivityVerCartaMenuMarket.class, intent);
        TestUtil.click(carta, "ObreScan");
        ActivityScanEAN escaner2 = escaner(TestUtil.abre(carta, ActivityScanEAN.class));
        ActivityScanEAN.CodigoEANDevuelto = EAN;
        escaner2.DevuelveCodigo();
        ActivityVerCartaMenuMarket vuelta = TestUtil.abrir(ActivityVerCartaMenuMarket.class, TestUtil.abre(escaner2, ActivityVerCartaMenuMarket.class));
        // For the catalogue, the returned code follows the market, option and user tokens at the
        // end of the URL.
        assertTrue(TestUtil.url(vuelta, R.id.WebViewZonasRestaurante)
                .endsWith("TokenElemento=MktSeedTok3n0001&OpcionCartaMenu=1&TokenUserAPP=UsrSeedTok3n0001&CodigoEANDevuelto=" + EAN));
    }

    @Test
    public void zoneRefusedByTheStandInLeavesTheScannersAddButtonUsable() {
        ActivityScanEAN escaner = escaner(a(ActivityScanEAN.class).putExtra("Retorno", "1"));
        // The session is switched after the scanner was built, so only the zone request sees the
        // other entity.
        TestUtil.sesion("TokenEntidad", "EntFideTok3n0001"); // another entity's session
        TestUtil.click(escaner, "AddZona");
        // The button is disabled right after the click. Waiting for it to be enabled again shows
        // that the refused answer was handled.
        assertFalse(escaner.findViewById(R.id.imageView30).isEnabled());
        TestUtil.esperar(() -> escaner.findViewById(R.id.imageView30).isEnabled());
    }

    @Test
    public void backFromScannerReturnsWithoutACode() {
        ActivityScanEAN escaner = escaner(a(ActivityScanEAN.class).putExtra("Retorno", "1"));
        TestUtil.click(escaner, "back");
        Intent tienda = TestUtil.abre(escaner, ActivityMarketsShop.class);
        // Back without a code leaves out the CodigoEANDevuelto extra, and the shop URL then ends
        // with an empty value for it.
        assertFalse(tienda.hasExtra("CodigoEANDevuelto"));
        assertTrue(TestUtil.url(TestUtil.abrir(ActivityMarketsShop.class, tienda), R.id.WebViewSeccionCartaRestaurante).endsWith("&CodigoEANDevuelto="));
        ActivityScanEAN desdeStock = escaner(a(ActivityScanEAN.class).putExtra("Retorno", "2"));
        // onBackPressed with Retorno 2 returns to the stock page, likewise without the extra.
        desdeStock.onBackPressed();
        assertFalse(TestUtil.abre(desdeStock, ActivityStockOnlineMarket.class).hasExtra("CodigoEANDevuelto"));
    }

    @Test
    public void stockShowsTheMarketsStockAndOpensAProduct() {
        ActivitySaleMarketMain hub = TestUtil.abrir(ActivitySaleMarketMain.class, a(ActivitySaleMarketMain.class));
        TestUtil.click(hub, "IraStockOnline");
        ActivityStockOnlineMarket stock = TestUtil.abrir(ActivityStockOnlineMarket.class, TestUtil.abre(hub, ActivityStockOnlineMarket.class));
        // In the stock URL, the market is TokenElementoActivo and the restaurant is
        // TokenPropietario.
        assertTrue(TestUtil.url(stock, R.id.WebViewStockOnline).contains("Vista=8VistaVerStockOnlineManagerMarket&TokenElementoActivo=MktSeedTok3n0001"
                + "&TokenEntidad=EntSeedTok3n0001&TokenPropietario=ResSeedTok3n0001&CodigoEANDevuelto="));
        assertEquals("Mercado Demo", ((TextView) stock.findViewById(R.id.establecimiento)).getText().toString());
        ActivityStockOnlineMarket.WebAppInterface page = TestUtil.android(stock, R.id.WebViewStockOnline);
        // VerPlato opens the editor with StockOnline 1. The editor's back then starts the stock
        // page instead of the shop.
        page.VerPlato("PltMktTok3n0001");
        Intent editar = TestUtil.abre(stock, ActivityModificarPlatoMarket.class);
        assertEquals("PltMktTok3n0001", editar.getStringExtra("TokenPlato"));
        assertEquals("1", editar.getStringExtra("StockOnline"));
        ActivityModificarPlatoMarket editor = TestUtil.abrir(ActivityModificarPlatoMarket.class, editar);
        editor.onBackPressed();
        TestUtil.abre(editor, ActivityStockOnlineMarket.class);
        // Back from the stock page returns to the sale hub.
        TestUtil.click(stock, "back");
        TestUtil.abre(stock, ActivitySaleMarketMain.class);
    }
}
