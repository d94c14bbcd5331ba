/*
 * Tests the billing flow: the plan options screen, the billing summary that prices a chosen plan
 * and saves an order, and the card payment screen ActivityTPV, which reports the payment result
 * through its page bridge. Sessions come from TestUtil.sesionSembrada or from cuentaNueva, which
 * adds a new entity, manager and restaurant to BackendStandIn so orders and promo codes stay off
 * the seeded account. Summary tests wait for the priced reply, fill the form with rellenar and
 * pick a country with elegirPais. Payment tests build ActivityTPV directly with an order token and
 * an optional promotion token.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.UUID;

import stubs.BackendStandIn;

/** Plans, the billing summary and the card payment page. */
public class FacturacionTest extends AppTest {

    private static String token() {
        // 16 hex characters from a random UUID, a fresh token on each call.
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    /** A fresh entity with its manager (sign-up promo code as given) and one restaurant, as the session. */
    static String[] cuentaNueva(String codigoPromo) {
        // Three fresh tokens per call, so tests do not share entity, account or restaurant rows.
        String ent = token(), usr = token(), res = token();
        BackendStandIn.add("entity", Map.of("TokenEntidad", ent, "NombreEntidad", "Grupo " + ent));
        BackendStandIn.add("account", Map.of("TokenUserAPP", usr, "TokenEntidad", ent, "Mail", usr + "@demo.example",
                "Pwd", "demo1234", "PaisActual", "es", "Rol", "2", "Activo", "1", "CodigoPromo", codigoPromo));
        BackendStandIn.add("restaurant", Map.of("TokenElemento", res, "TokenEntidad", ent, "NombreElemento", "Casa " + res,
                "Plan", "1", "Moneda", "EUR", "TipoEstablecimiento", "1"));
        // Seeding first supplies the rest of the session; the next line points it at the new
        // entity, manager and restaurant.
        TestUtil.sesionSembrada();
        TestUtil.sesion("TokenUserAPP", usr, "TokenEntidad", ent, "TokenElementoActivo", res);
        return new String[]{ent, usr, res};
    }

    private static ActivityResumenFacturacion resumen(Intent intent) {
        ActivityResumenFacturacion a = Robolectric.buildActivity(ActivityResumenFacturacion.class, intent).setup().get();
        // The summary stores the plan it priced under Plan, so a non-empty value marks that the
        // price reply has been applied.
        TestUtil.esperar(() -> !TestUtil.prefs().getString("Plan", "").isEmpty());
        return a;
    }

    private static ActivityResumenFacturacion resumen(String opcion) {
        return resumen(new Intent(RuntimeEnvironment.getApplication(), ActivityResumenFacturacion.class)
                .putExtra("opcion_compra", opcion));
    }

    private static void rellenar(ActivityResumenFacturacion a, String... valores) {
        // Field order: billing name first, then editText2, address, town and postcode; valores
        // needs at least five entries.
        int[] ids = {R.id.editText1, R.id.editText2, R.id.editTextDirec, R.id.editTextPob, R.id.editTextCP};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) a.findViewById(ids[i])).setText(valores[i]);
        }
    }

    private static void elegirPais(ActivityResumenFacturacion a, String iso) {
        CountryCodeSpinner ccs = a.findViewById(R.id.ccs);
        // There is no break, so if several entries shared the code, the last one would be
        // selected.
        for (int i = 0; i < ccs.arrayList.size(); i++) {
            if (ccs.arrayList.get(i).getIso().equals(iso)) {
                ccs.setSelection(i);
            }
        }
        // Waits for both the selected country and a non-empty button text, which the screen
        // updates after the change.
        TestUtil.esperar(() -> TestUtil.texto(a, R.id.myImageViewText).length() > 0
                && ((CountryCodeSpinner.CountryModel) ccs.getSelectedItem()).getIso().equals(iso));
    }

    private static ActivityTPV tpv(String opcion, String tokenPromocion) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityTPV.class)
                .putExtra("opcion_compra", opcion).putExtra("TokenPedidoURL", "PedTok3n00000001");
        // The promotion extra is added only when a token is given, so null tests a plain plan
        // purchase.
        return Robolectric.buildActivity(ActivityTPV.class, tokenPromocion == null ? intent
                : intent.putExtra("TokenPromocion", tokenPromocion)).setup().get();
    }

    // Plans

    @Test
    public void planesMuestraOpcionesConPrecioYContrata() {
        TestUtil.sesionSembrada();
        ActivityOpcionesFacturacion a = Robolectric.buildActivity(ActivityOpcionesFacturacion.class).setup().get();
        // Complete address, ending with the currency EUR.
        assertEquals("https://www.appcore.example/core/8VistasManager.php/main/es?Vista=8VistaOpcionesContratacion"
                        + "&TokenElementoActivo=ResSeedTok3n0001&TokenEntidad=EntSeedTok3n0001&TokenUserAPP=UsrSeedTok3n0001&Moneda=EUR",
                TestUtil.url(a, R.id.WebViewOpcionesFacturacion));
        TextView precio = a.findViewById(R.id.textViewPrecioPremium);
        // Prices arrive after setup, so the test waits for the premium text before comparing.
        TestUtil.esperar(() -> precio.getText().length() > 0);
        assertEquals("24.20 €", precio.getText().toString());

        TestUtil.click(a, "BuyBasic");
        // Both buttons and the page's Contratar call open the summary with the option as
        // opcion_compra: "1" for basic, "2" for premium.
        assertEquals("1", TestUtil.abre(a, ActivityResumenFacturacion.class).getStringExtra("opcion_compra"));
        TestUtil.click(a, "BuyPremium");
        assertEquals("2", TestUtil.abre(a, ActivityResumenFacturacion.class).getStringExtra("opcion_compra"));
        ActivityOpcionesFacturacion.WebAppInterface page = TestUtil.android(a, R.id.WebViewOpcionesFacturacion);
        page.Contratar("2");
        assertEquals("2", TestUtil.abre(a, ActivityResumenFacturacion.class).getStringExtra("opcion_compra"));
        page.CancelarSubscripcion();
        TestUtil.abre(a, ActivityCancelarSubscripcion.class);
    }

    @Test
    public void planPagadoOVerFacturasMuestraPeriodoFacturacion() {
        TestUtil.sesionSembrada();
        ActivityOpcionesFacturacion gratis = Robolectric.buildActivity(ActivityOpcionesFacturacion.class).setup().get();
        // On the free plan, the invoices link reopens this same screen with ver_facturacion "1".
        gratis.findViewById(R.id.textViewVerFacturas).performClick();
        Intent facturas = TestUtil.abre(gratis, ActivityOpcionesFacturacion.class);
        assertEquals("1", facturas.getStringExtra("ver_facturacion"));

        // With PlanElementoActivo "3" the screen shows the billing-period page, and the options
        // WebView is absent.
        TestUtil.sesion("PlanElementoActivo", "3");
        ActivityOpcionesFacturacion pagado = Robolectric.buildActivity(ActivityOpcionesFacturacion.class).setup().get();
        assertEquals("https://www.appcore.example/core/8VistasManager.php/main/es?Vista=8VistaPeriodoFacturacionManager"
                        + "&TokenElementoActivo=ResSeedTok3n0001&TokenEntidad=EntSeedTok3n0001&TokenUserAPP=UsrSeedTok3n0001",
                TestUtil.url(pagado, R.id.WebViewPeriodoFacturacion));
        assertNull(pagado.findViewById(R.id.WebViewOpcionesFacturacion));
    }

    @Test
    public void preciosDeUnElementoDesconocidoDanAviso() {
        TestUtil.sesionSembrada();
        // An active restaurant token unknown to the backend makes the price request fail with a
        // toast.
        TestUtil.sesion("TokenElementoActivo", "NoExisteTok3n001");
        Robolectric.buildActivity(ActivityOpcionesFacturacion.class).setup();
        TestUtil.esperar(() -> "Error al obtener los precios".equals(ShadowToast.getTextOfLatestToast()));
    }

    // Summary

    @Test
    public void resumenCargaConceptoPrecioEImpuesto() {
        TestUtil.sesionSembrada();
        ActivityResumenFacturacion a = resumen("1");
        assertEquals("Plan Básico (1 mes)", TestUtil.texto(a, R.id.textView2));
        assertEquals("12.10 € (IVA 21% incluido)", TestUtil.texto(a, R.id.textView2b));
        assertEquals("Casa Demo", TestUtil.texto(a, R.id.textView4));
        assertEquals(View.GONE, a.findViewById(R.id.textoDescuento).getVisibility());
        assertEquals("Grupo Demo", TestUtil.texto(a, R.id.editText1));
        // Option "1" is stored as Plan "2" with a base Precio of 10.00; 10.00 plus 21% IVA gives
        // the 12.10 € shown.
        assertEquals("2", TestUtil.prefs().getString("Plan", ""));
        assertEquals("10.00", TestUtil.prefs().getString("Precio", ""));
        CountryCodeSpinner ccs = a.findViewById(R.id.ccs);
        assertEquals("es", ((CountryCodeSpinner.CountryModel) ccs.getSelectedItem()).getIso());
    }

    @Test
    public void resumenMuestraElDescuentoDelCodigoPromo() {
        // BIENVENIDA gives this account 50% off: premium 24.20 € less 12.10 € leaves 12.10 €, and
        // the discount line becomes visible.
        cuentaNueva("BIENVENIDA");
        ActivityResumenFacturacion a = resumen("2");
        assertEquals("12.10 € (IVA 21% incluido)", TestUtil.texto(a, R.id.textView2b));
        assertEquals(View.VISIBLE, a.findViewById(R.id.textoDescuento).getVisibility());
        assertEquals("Precio sin descuento: 24.20 €. Descuento del 50%: -12.10 €", TestUtil.texto(a, R.id.textoDescuento));
    }

    @Test
    public void resumenDeUnaOpcionDesconocidaDaElCodigo() {
        TestUtil.sesionSembrada();
        Robolectric.buildActivity(ActivityResumenFacturacion.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityResumenFacturacion.class).putExtra("opcion_compra", "99")).setup();
        // Option "99" has no price, and the generic error toast carries the code 2 in brackets.
        String aviso = RuntimeEnvironment.getApplication().getString(R.string.error1_errorPreRegistro2) + " (2)";
        TestUtil.esperar(() -> aviso.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cambioDePaisRecalculaElPrecio() {
        cuentaNueva("");
        ActivityResumenFacturacion a = resumen("1");
        rellenar(a, "Lisboa Foods", "PT123456789", "Rua Augusta 1", "Lisboa", "1100-048");
        // Choosing Portugal shows the country-change notice and turns the button into a
        // recalculate action instead of going on to payment.
        elegirPais(a, "pt");
        assertEquals(a.getString(R.string._resumen_fact_cambiopais), TestUtil.texto(a, R.id.CambioPais));
        assertEquals(a.getString(R.string._resumen_fact_recalcular), TestUtil.texto(a, R.id.myImageViewText));

        // Tapping now restarts the summary for the same option instead of opening ActivityTPV.
        TestUtil.click(a, "SendTPV2");
        Intent otra = TestUtil.abre(a, ActivityResumenFacturacion.class);
        assertEquals("1", otra.getStringExtra("opcion_compra"));
        ActivityResumenFacturacion b = resumen(otra);
        // With Portugal's 23% IVA, the base 10.00 becomes 12.30 €. The town survives the restart,
        // PaisActual is saved as pt, and the button returns to its next-step text.
        assertEquals("12.30 € (IVA 23% incluido)", TestUtil.texto(b, R.id.textView2b));
        assertEquals("Lisboa", TestUtil.texto(b, R.id.editTextPob));
        assertEquals("pt", TestUtil.prefs().getString("PaisActual", ""));
        assertEquals(b.getString(R.string.resumen_fact_siguiente), TestUtil.texto(b, R.id.myImageViewText));
    }

    @Test
    public void pagarGuardaElPedidoYAbreElTPVConSuToken() {
        String[] cuenta = cuentaNueva("");
        ActivityResumenFacturacion a = resumen("2");
        rellenar(a, "Casa Nueva SL", "B12345678", "Calle Mayor 1", "Madrid", "28013");
        TestUtil.click(a, "SendTPV2");
        Intent intent = TestUtil.abre(a, ActivityTPV.class);
        String pedido = intent.getStringExtra("TokenPedidoURL");
        assertEquals("2", intent.getStringExtra("opcion_compra"));
        assertEquals(pedido, TestUtil.prefs().getString("TokenPedidoURL", ""));
        // Paying saves an unpaid order under the new token with Plan "3" for option "2", keeps the
        // token in preferences and writes the billing name onto the entity.
        Map<String, String> guardado = BackendStandIn.find("pedidofactura", "TokenPedido", pedido);
        assertEquals("3", guardado.get("Plan"));
        assertEquals("0", guardado.get("Pagado"));
        assertEquals("Casa Nueva SL", BackendStandIn.find("entity", "TokenEntidad", cuenta[0]).get("NombreFacturacion"));

        ActivityTPV tpv = Robolectric.buildActivity(ActivityTPV.class, intent).setup().get();
        // The payment address joins the order token, restaurant token, option and user token with
        // underscores. When present, the promotion token is appended the same way, as the
        // rejection test shows.
        assertEquals("https://www.app-backend.example/core/8tpv_cobro.php/main/es?pen=" + pedido + "_" + cuenta[2] + "_2_" + cuenta[1],
                TestUtil.url(tpv, R.id.WebViewTPV));
    }

    @Test
    public void campoVacioMuestraSuAvisoSinPedir() {
        TestUtil.sesionSembrada();
        ActivityResumenFacturacion a = resumen("1");
        // A postcode of two spaces counts as empty: the error toast shows, the button stays
        // enabled and nothing is started.
        rellenar(a, "Grupo Demo", "B00000000", "Calle 1", "Madrid", "  ");
        TestUtil.click(a, "SendTPV2");
        assertEquals(a.getString(R.string.preregistro_error1), ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.imageView3).isEnabled());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // Card payment

    @Test
    public void pagoConTarjetaAceptadoMarcaElPlanYVaAlInicio() {
        TestUtil.sesionSembrada();
        ActivityTPV a = tpv("2", null);
        ActivityTPV.WebAppInterface page = TestUtil.android(a, R.id.WebViewTPV);
        // A successful payment for option "2" sets PlanElementoActivo to "3" and returns to the
        // hub.
        page.OKAppTPV();
        TestUtil.abre(a, MainActivity.class);
        assertEquals("3", TestUtil.prefs().getString("PlanElementoActivo", ""));
    }

    @Test
    public void pagoConTarjetaRechazadoVuelveAlResumenConLaPromocion() {
        TestUtil.sesionSembrada();
        ActivityTPV a = tpv("3", "PromoTok3n000001");
        assertEquals("https://www.app-backend.example/core/8tpv_cobro.php/main/es?pen=PedTok3n00000001_ResSeedTok3n0001_3"
                + "_UsrSeedTok3n0001_PromoTok3n000001", TestUtil.url(a, R.id.WebViewTPV));
        ActivityTPV.WebAppInterface page = TestUtil.android(a, R.id.WebViewTPV);
        // A rejected payment returns to the summary with the same option and promotion token.
        page.ERRORAppTPV();
        Intent resumen = TestUtil.abre(a, ActivityResumenFacturacion.class);
        assertEquals("3", resumen.getStringExtra("opcion_compra"));
        assertEquals("PromoTok3n000001", resumen.getStringExtra("TokenPromocion"));
    }

    @Test
    public void promocionPagadaVuelveALaPromocionSinTocarElPlan() {
        TestUtil.sesionSembrada();
        // Option "12" with a promotion token pays for a promotion: success opens
        // ActivityModificarPromocion for that token and leaves the plan at "1".
        ActivityTPV a = tpv("12", "PromoTok3n000002");
        ActivityTPV.WebAppInterface page = TestUtil.android(a, R.id.WebViewTPV);
        page.OKAppTPV();
        assertEquals("PromoTok3n000002", TestUtil.abre(a, ActivityModificarPromocion.class).getStringExtra("TokenPromo"));
        assertEquals("1", TestUtil.prefs().getString("PlanElementoActivo", ""));
    }
}
