/*
 * Covers the screens behind the hub's promotions entry: the list, the type menu, one promotion's
 * page with its payment summary, the game organizer form and the discounts page. Each test builds
 * an activity with Robolectric on top of the session prepared in the @Before method. It checks the
 * WebView URL, calls the page's bridge methods through TestUtil.android and checks the next
 * started screen with TestUtil.abre. Stored data is read back from BackendStandIn tables. Session
 * values that change what a screen shows are set before the screen is built, which is why some
 * tests build the same screen twice.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.BackendStandIn;

/** The promotions list, the type menu, one promotion's page, the game organizer and the discounts page. */
public class PromocionesTest extends AppTest {

    @Before
    public void sesion() {
        TestUtil.sesionSembrada();
    }

    @Test
    public void hubOpensPromotionsDiscountsAndGameRules() {
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = ((NavigationView) hub.findViewById(R.id.nav_view)).getMenu();
        // items and screens are parallel arrays: the i-th menu item must open the i-th screen;
        // performIdentifierAction runs each item's handler as a tap would.
        int[] items = {R.id.nav_promociones, R.id.nav_descuentos, R.id.nav_reglamentojuego};
        Class<?>[] screens = {ActivityModificarPromociones.class, ActivityDescuentos.class, ActivityReglamentoRasca.class};
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            TestUtil.abre(hub, screens[i]);
        }
    }

    @Test
    public void listShowsTheRestaurantsPromotionsAndOpensOne() {
        ActivityModificarPromociones activity = Robolectric.buildActivity(ActivityModificarPromociones.class).setup().get();
        assertTrue(TestUtil.url(activity, R.id.WebViewPromocionesRestaurante).endsWith("/main/es?Vista=8VistaPromocionesRestaurante"
                + "&TokenElementoActivo=ResSeedTok3n0001&TokenEntidad=EntSeedTok3n0001&TokenUserAPP=UsrSeedTok3n0001"));
        ActivityModificarPromociones.WebAppInterface page = TestUtil.android(activity, R.id.WebViewPromocionesRestaurante);
        // SeleccionaZona opens the promotion whose token it is given, and the list finishes.
        page.SeleccionaZona("PrmDnrpTpj0n3755");
        assertEquals("PrmDnrpTpj0n3755", TestUtil.abre(activity, ActivityModificarPromocion.class).getStringExtra("TokenPromo"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addIsOfferedToManagersOnly() {
        ActivityModificarPromociones activity = Robolectric.buildActivity(ActivityModificarPromociones.class).setup().get();
        TestUtil.click(activity, "AddPromocion");
        TestUtil.abre(activity, SeleccionaTipoPromocion.class);

        // Rol "1" is set after the first build, so a new activity is built to read it; the add
        // button's layout is then INVISIBLE rather than GONE.
        TestUtil.sesion("Rol", "1");
        activity = Robolectric.buildActivity(ActivityModificarPromociones.class).setup().get();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.botoaddRelativeLayout).getVisibility());
    }

    @Test
    public void eachOptionOpensItsForm() {
        Class<?>[] forms = {NuevaPromocion0.class, NuevaPromocion1.class, NuevaPromocion2.class,
                NuevaPromocion3.class, NuevaPromocion4.class, NuevaPromocion5.class};
        // TipoEstablecimiento "100" is set so option 4 is shown; PromoOpcion0 to PromoOpcion5 open
        // NuevaPromocion0 to NuevaPromocion5 in order.
        TestUtil.sesion("TipoEstablecimiento", "100");
        SeleccionaTipoPromocion activity = Robolectric.buildActivity(SeleccionaTipoPromocion.class).setup().get();
        for (int i = 0; i < forms.length; i++) {
            TestUtil.click(activity, "PromoOpcion" + i);
            TestUtil.abre(activity, forms[i]);
        }
    }

    @Test
    public void advertiserOptionShowsForMarketsOnly() {
        SeleccionaTipoPromocion activity = Robolectric.buildActivity(SeleccionaTipoPromocion.class).setup().get();
        // On the prepared session the advertiser option is GONE; it is VISIBLE only on a screen
        // built after TipoEstablecimiento becomes "100".
        assertEquals(View.GONE, activity.findViewById(R.id.opcion4Anunciante).getVisibility());
        TestUtil.sesion("TipoEstablecimiento", "100");
        activity = Robolectric.buildActivity(SeleccionaTipoPromocion.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.opcion4Anunciante).getVisibility());
    }

    private ActivityModificarPromocion promocion(String token) {
        // The intent carries only TokenPromo; the URL's other tokens match the session values.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("TokenPromo", token);
        return Robolectric.buildActivity(ActivityModificarPromocion.class, intent).setup().get();
    }

    @Test
    public void promotionPageShowsItAndPays() {
        ActivityModificarPromocion activity = promocion("PrmDnrpTpj0n3755");
        assertTrue(TestUtil.url(activity, R.id.WebViewPromocionesRestaurante).endsWith("?Vista=8VistaVerPromocionManager"
                + "&TokenElementoActivo=ResSeedTok3n0001&TokenEntidad=EntSeedTok3n0001&TokenPromocion=PrmDnrpTpj0n3755"
                + "&TokenUserAPP=UsrSeedTok3n0001"));
        ActivityModificarPromocion.WebAppInterface page = TestUtil.android(activity, R.id.WebViewPromocionesRestaurante);
        // The second argument, "3", is passed through as opcion_compra to the summary.
        page.PagarPromocion("PrmDnrpTpj0n3755", "3");
        Intent pago = TestUtil.abre(activity, ActivityResumenFacturacion.class);
        assertEquals("PrmDnrpTpj0n3755", pago.getStringExtra("TokenPromocion"));
        assertEquals("3", pago.getStringExtra("opcion_compra"));

        // The summary prices the promotion (its stored cost plus the country's tax) and keeps the plan.
        ActivityResumenFacturacion resumen = Robolectric.buildActivity(ActivityResumenFacturacion.class, pago).setup().get();
        // Waits until the summary has stored Plan before reading its texts.
        TestUtil.esperar(() -> !TestUtil.prefs().getString("Plan", "").isEmpty());
        assertEquals("Rasca Demo", TestUtil.texto(resumen, R.id.textView2));
        // A stored price of 40.00 plus 21% tax gives 40.00 × 1.21 = 48.40.
        assertEquals("48.40 € (IVA 21% incluido)", TestUtil.texto(resumen, R.id.textView2b));
        assertEquals("1", TestUtil.prefs().getString("Plan", ""));
        int[] campos = {R.id.editText1, R.id.editText2, R.id.editTextDirec, R.id.editTextPob, R.id.editTextCP};
        String[] datos = {"Grupo Demo", "B00000000", "Calle 1", "Madrid", "28001"}; // the seeded entity's name kept
        // campos and datos line up by index: company name, tax code, street, town and postcode.
        for (int i = 0; i < campos.length; i++) {
            ((EditText) resumen.findViewById(campos[i])).setText(datos[i]);
        }
        TestUtil.click(resumen, "SendTPV2");
        // SendTPV2 stores a pedidofactura row and opens ActivityTPV with its token as
        // TokenPedidoURL; the row keeps the price before tax, 40.00, not 48.40.
        String token = TestUtil.abre(resumen, ActivityTPV.class).getStringExtra("TokenPedidoURL");
        Map<String, String> pedido = BackendStandIn.find("pedidofactura", "TokenPedido", token);
        assertEquals("PrmDnrpTpj0n3755", pedido.get("TokenPromocion"));
        assertEquals("40.00", pedido.get("Precio"));
    }

    @Test
    public void promotionPageOpensOrganizerAndRules() {
        ActivityModificarPromocion activity = promocion("PrmDnrpTpj0n3755");
        ActivityModificarPromocion.WebAppInterface page = TestUtil.android(activity, R.id.WebViewPromocionesRestaurante);
        // ToOrganizador forwards the promotion token as TokenPromo; ToReglamento opens the rules
        // screen.
        page.ToOrganizador("ResSeedTok3n0001", "PrmDnrpTpj0n3755");
        assertEquals("PrmDnrpTpj0n3755", TestUtil.abre(activity, ActivityOrganizadorJuego.class).getStringExtra("TokenPromo"));
        page.ToReglamento();
        TestUtil.abre(activity, ActivityReglamentoRasca.class);

        ActivityReglamentoRasca reglamento = Robolectric.buildActivity(ActivityReglamentoRasca.class).setup().get();
        assertTrue(TestUtil.url(reglamento, R.id.WebViewReglamentoRasca).contains("?Vista=8VistaReglamentoRasca&TokenUserAPP=UsrSeedTok3n0001"));
    }

    @Test
    public void invoiceAndRulesAttachmentOpenInTheBrowser() {
        ActivityModificarPromocion activity = promocion("PrmDnrpTpj0n3755");
        ActivityModificarPromocion.WebAppInterface page = TestUtil.android(activity, R.id.WebViewPromocionesRestaurante);
        page.AbrirFactura("F77");
        // siguiente returns the next started intent; both files open as ACTION_VIEW, the invoice
        // code in the pen parameter and the rules code after obrir-.
        Intent factura = TestUtil.siguiente(activity);
        assertEquals(Intent.ACTION_VIEW, factura.getAction());
        assertEquals("https://www.backend.example/core/payments_pdf.php/main/es?pen=F77", factura.getDataString());
        page.AbrirReglamento("R12");
        assertEquals("https://www.backend.example/core/finestraadjunts.php/main/es--obrir-R12",
                TestUtil.siguiente(activity).getDataString());
    }

    @Test
    public void prizeDeliveredReloadsThePromotion() {
        // Gives every sound a 300 ms MediaInfo, which ShadowMediaPlayer needs for a data source
        // before it can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(sonido -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ActivityModificarPromocion activity = promocion("PrmDnrpTpj0n3755");
        ActivityModificarPromocion.WebAppInterface page = TestUtil.android(activity, R.id.WebViewPromocionesRestaurante);
        // ExitoEntregaPremio reopens the same promotion page and finishes the current one.
        page.ExitoEntregaPremio();
        assertEquals("PrmDnrpTpj0n3755", TestUtil.abre(activity, ActivityModificarPromocion.class).getStringExtra("TokenPromo"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageToastPlaysItsSound() {
        ShadowMediaPlayer.setMediaInfoProvider(sonido -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer[] sonido = new ShadowMediaPlayer[1];
        // The create listener captures the shadow of the player the page makes, since the test
        // holds no reference to it; the one-element array lets the lambda store it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sonido[0] = shadow);
        ActivityModificarPromocion activity = promocion("PrmDnrpTpj0n3755");
        ActivityModificarPromocion.WebAppInterface page = TestUtil.android(activity, R.id.WebViewPromocionesRestaurante);
        page.showToast("Premio entregado");
        assertEquals("Premio entregado", ShadowToast.getTextOfLatestToast());
        // showToast both shows the text and starts the sound.
        assertEquals(ShadowMediaPlayer.State.STARTED, sonido[0].getState());
    }

    private ActivityOrganizadorJuego organizador(String tokenPromo) {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("TokenElementoActivo", "ResSeedTok3n0001").putExtra("TokenPromo", tokenPromo);
        ActivityOrganizadorJuego activity = Robolectric.buildActivity(ActivityOrganizadorJuego.class, intent).setup().get();
        // campos names the fields; ids and valores line up with it by index.
        String[] campos = {"Organizador", "Registro", "Email", "Direccion", "CodigoPostal", "Ciudad", "Telefono"};
        int[] ids = {R.id.Organizador, R.id.Registro, R.id.Email, R.id.Direccion, R.id.CodigoPostal, R.id.Ciudad, R.id.Telefono};
        String[] valores = {"Juegos Demo SL", "B12345678", "juegos@demo.example", "Carrer Gran 12", "08001", "Barcelona", "600111222"};
        for (int i = 0; i < campos.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(valores[i]);
        }
        CountryCodeSpinner ccs = activity.findViewById(R.id.ccs);
        // Selects the spinner entry whose ISO code is "pt"; with no break, a later match would
        // win. It is stored as Pais "pt" with PrefijoTelefono "+351".
        for (int i = 0; i < ccs.arrayList.size(); i++) {
            if (ccs.arrayList.get(i).getIso().equals("pt")) {
                ccs.setSelection(i);
            }
        }
        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.checkBox2)).setChecked(true);
        // Both boxes come back checked, so tests uncheck one to reach the terms error.
        return activity;
    }

    @Test
    public void organizerIsStoredAndBackToThePromotion() {
        ActivityOrganizadorJuego activity = organizador("PrmDnrpTpj0n3755");
        TestUtil.click(activity, "SendModificaCuenta");
        // A successful send opens the promotion page again and finishes the organizer.
        assertEquals("PrmDnrpTpj0n3755", TestUtil.abre(activity, ActivityModificarPromocion.class).getStringExtra("TokenPromo"));
        assertTrue(activity.isFinishing());
        Map<String, String> org = BackendStandIn.find("organizador", "TokenPromocion", "PrmDnrpTpj0n3755");
        assertEquals("Juegos Demo SL", org.get("Organizador"));
        assertEquals("pt", org.get("Pais"));
        assertEquals("+351", org.get("PrefijoTelefono"));
    }

    @Test
    public void organizerChecksFieldsBoxesAndThePromotion() {
        ActivityOrganizadorJuego activity = organizador("PrmDnrpTpj0n3755");
        ((EditText) activity.findViewById(R.id.Registro)).setText(" ");
        TestUtil.click(activity, "SendModificaCuenta");
        assertEquals(activity.getString(R.string.campos_obligatorios), ShadowToast.getTextOfLatestToast());

        activity = organizador("PrmDnrpTpj0n3755");
        ((CheckBox) activity.findViewById(R.id.checkBox2)).setChecked(false);
        TestUtil.click(activity, "SendModificaCuenta");
        assertEquals(activity.getString(R.string.preregistro_error3), ShadowToast.getTextOfLatestToast());

        // An unknown promotion token passes the form checks and is refused only after the request;
        // imageView3 being enabled again marks its end.
        ActivityOrganizadorJuego otra = organizador("PrmNoneTok3n0000");
        TestUtil.click(otra, "SendModificaCuenta");
        TestUtil.esperar(() -> otra.findViewById(R.id.imageView3).isEnabled());
        assertEquals("Promoción desconocida", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void discountsPageOpensReservationAndCollectHours() {
        ActivityDescuentos activity = Robolectric.buildActivity(ActivityDescuentos.class).setup().get();
        assertTrue(TestUtil.url(activity, R.id.WebViewPedidos).endsWith("/main/es?Vista=8VistaDescuentosManager"
                + "&TokenElementoActivo=ResSeedTok3n0001&TokenEntidad=EntSeedTok3n0001"));
        ActivityDescuentos.WebAppInterface page = TestUtil.android(activity, R.id.WebViewPedidos);
        // MostrarReserva forwards the locator LOC123 as Localizador.
        page.MostrarReserva("ResSeedTok3n0001", "LOC123");
        assertEquals("LOC123", TestUtil.abre(activity, ActivityVerReserva.class).getStringExtra("Localizador"));
        page.ToDefinirHorariosCC();
        TestUtil.abre(activity, ActivityModificarHorarioCC.class);
    }
}
