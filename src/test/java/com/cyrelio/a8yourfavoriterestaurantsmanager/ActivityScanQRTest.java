/*
 * Tests ActivityScanQR, which launches CaptureQRActivity for a result and routes on the query
 * flags of the scanned text. Depending on those flags it opens either the delivery orders screen
 * or the pickup point orders screen, with extras that those screens append to their page URLs. The
 * helpers escaner, captura and leer take the capture intent off Robolectric's started lists and
 * feed a result back through the shared captura field, so leer must follow escaner or captura.
 * Invalid text keeps the scanner open with a message, and its retry relaunches the capture.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Reading an order's QR: the orders pages open the scanner, the capture screen hands back the QR text. */
public class ActivityScanQRTest extends AppTest {

    /** The scanner as the page's call opens it, with the capture screen it launched. */
    private ActivityScanQR escaner(Intent abierto) {
        // Building the scanner launches the capture screen at once, and that launch is consumed
        // here so the next started activity is whatever the scanned result routes to.
        ActivityScanQR qr = Robolectric.buildActivity(ActivityScanQR.class, abierto).setup().get();
        assertEquals(CaptureQRActivity.class.getName(), captura(qr).getComponent().getClassName());
        return qr;
    }

    /** The capture screen the scanner launched last. */
    private Intent captura;

    private Intent captura(ActivityScanQR qr) {
        // Robolectric records a launch for result both in the for-result list and in the plain
        // started list. Reading both removes the capture from each, so later checks see only the
        // routing.
        captura = shadowOf(qr).getNextStartedActivityForResult().intent;
        assertEquals(captura, shadowOf(qr).getNextStartedActivity());
        return captura;
    }

    /** The capture screen's answer, as the journeyapps scanner gives it. */
    private void leer(ActivityScanQR qr, String texto) {
        // The result is delivered against the recorded capture intent, so the scanner's result
        // handling runs as if the capture screen had returned.
        shadowOf(qr).receiveResult(captura, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", texto));
    }

    private static String mensaje(ActivityScanQR qr) {
        return ((TextView) qr.findViewById(R.id.mensaje_error)).getText().toString();
    }

    @Test
    public void deliveryHandOverQrOpensDeliveryOrdersWithOrderInPageUrl() {
        TestUtil.sesionSembrada();
        ActivityVerPedidosDelivery pedidos = Robolectric.buildActivity(ActivityVerPedidosDelivery.class).setup().get();
        ActivityVerPedidosDelivery.WebAppInterface page = TestUtil.android(pedidos, R.id.WebViewPedidos);
        // The delivery page's call opens the scanner with no order token passed in.
        page.ActivarLecturaQR();
        ActivityScanQR qr = escaner(TestUtil.abre(pedidos, ActivityScanQR.class));
        // EntregarRepartidor=1 routes to the delivery orders screen and copies both the flag and
        // the order token into extras.
        leer(qr, "https://www.core.example/q?TokenPedido=PedQr0000000001&EntregarRepartidor=1");
        Intent vuelta = TestUtil.abre(qr, ActivityVerPedidosDelivery.class);
        assertEquals("1", vuelta.getStringExtra("EntregarRepartidor"));
        assertEquals("PedQr0000000001", vuelta.getStringExtra("TokenPedido"));
        ActivityVerPedidosDelivery asignar = Robolectric.buildActivity(ActivityVerPedidosDelivery.class, vuelta).setup().get();
        assertTrue(TestUtil.url(asignar, R.id.WebViewPedidos).endsWith("&TokenEntidad=EntSeedTok3n0001"
                + "&EntregarRepartidor=1&TokenPedido=PedQr0000000001"));
    }

    @Test
    public void pickupPointQrOpensPickupOrdersWithOrderToHandOver() {
        TestUtil.sesionSembrada();
        ActivityVerPedidosPuntRecollida pedidos =
                Robolectric.buildActivity(ActivityVerPedidosPuntRecollida.class).setup().get();
        ActivityVerPedidosPuntRecollida.WebAppInterface page = TestUtil.android(pedidos, R.id.WebViewPedidos);
        // At the pickup point the page passes the order to hand over, and the scanner receives it
        // as an extra.
        page.ScanQREntregarPedido("PedQr0000000002");
        ActivityScanQR qr = escaner(TestUtil.abre(pedidos, ActivityScanQR.class));
        leer(qr, "https://www.8yfrcore.com/q?TokenPedido=PedQr0000000002&EntregarDesdePR=1");
        Intent vuelta = TestUtil.abre(qr, ActivityVerPedidosPuntRecollida.class);
        assertEquals("PedQr0000000002", vuelta.getStringExtra("TokenPedidoAEntregar"));
        ActivityVerPedidosPuntRecollida entregar =
                Robolectric.buildActivity(ActivityVerPedidosPuntRecollida.class, vuelta).setup().get();
        // The pickup screen puts the flag, the scanned order and the order to hand over into its
        // URL, followed by the user token.
        assertTrue(TestUtil.url(entregar, R.id.WebViewPedidos).contains("?Vista=8VistaVerPedidosPuntRecollidaManager"
                + "&EntregarDesdePR=1&TokenPedido=PedQr0000000002&TokenPedidoAEntregar=PedQr0000000002&TokenUserApp="));
    }

    @Test
    public void otherOrderScannedAtPickupPointIsTheOneHandedOver() {
        Intent abierto = new Intent().putExtra("TokenPedidoAEntregar", "PedQr0000000003");
        ActivityScanQR qr = escaner(abierto);
        // The scanned order 0004 replaces the 0003 passed in, so the order scanned is the one
        // handed over.
        leer(qr, "https://www.8yfrcore.com/q?TokenPedido=PedQr0000000004&EntregarDesdePR=1");
        Intent vuelta = TestUtil.abre(qr, ActivityVerPedidosPuntRecollida.class);
        assertEquals("PedQr0000000004", vuelta.getStringExtra("TokenPedido"));
        assertEquals("PedQr0000000004", vuelta.getStringExtra("TokenPedidoAEntregar"));
    }

    @Test
    public void logisticsPickupAndBulkFlagsRouteToTheirScreens() {
        // The same scanner receives three results in turn, and each result opens its own screen.
        ActivityScanQR qr = escaner(new Intent());
        leer(qr, "https://x.example/q?TokenPedido=PedQr0000000005&EntregarCentroLogistico=1");
        Intent cl = TestUtil.abre(qr, ActivityVerPedidosDelivery.class);
        assertEquals("1", cl.getStringExtra("EntregarCentroLogistico"));
        // The scanner needed no session, but the delivery screen's URL needs the seeded entity, so
        // the session is seeded only now.
        TestUtil.sesionSembrada();
        assertTrue(TestUtil.url(Robolectric.buildActivity(ActivityVerPedidosDelivery.class, cl).setup().get(),
                R.id.WebViewPedidos).endsWith("&EntregaCL=1&TokenPedido=PedQr0000000005"));
        // PuntRecollidaRecepciona becomes the PuntoRecogida parameter, followed by the assign flag
        // and the order token.
        leer(qr, "https://x.example/q?TokenPedido=PedQr0000000006&EntregarAPuntRecollida=1&PuntRecollidaRecepciona=PR9");
        Intent pr = TestUtil.abre(qr, ActivityVerPedidosDelivery.class);
        assertTrue(TestUtil.url(Robolectric.buildActivity(ActivityVerPedidosDelivery.class, pr).setup().get(),
                R.id.WebViewPedidos).endsWith("&PuntoRecogida=PR9&AsignarPedidoPuntoRecogida=1&TokenPedido=PedQr0000000006"));
        // A bulk delivery needs no order token and goes to the pickup point screen with the
        // courier value passed through.
        leer(qr, "https://x.example/q?EntregasMasivas=1&idRepartidorR2=R22");
        Intent masiva = TestUtil.abre(qr, ActivityVerPedidosPuntRecollida.class);
        assertTrue(TestUtil.url(Robolectric.buildActivity(ActivityVerPedidosPuntRecollida.class, masiva).setup().get(),
                R.id.WebViewPedidos).contains("&EntregaMasiva=1&idRepartidorR2=R22&"));
    }

    @Test
    public void invalidQrShowsMessageAndTornaQrScansAgain() {
        ActivityScanQR qr = escaner(new Intent());
        // EntregarAPuntRecollida without PuntRecollidaRecepciona is not accepted, unlike the
        // complete form in the routing test.
        leer(qr, "https://x.example/q?TokenPedido=PedQr0000000007&EntregarAPuntRecollida=1");
        assertEquals(qr.getString(R.string._scanqrnovalido), mensaje(qr));
        assertNull(shadowOf(qr).getNextStartedActivity());
        // TornaQR launches the capture screen again, and captura consumes that new launch.
        TestUtil.click(qr, "TornaQR");
        assertEquals(CaptureQRActivity.class.getName(), captura(qr).getComponent().getClassName());
    }

    @Test
    public void cancelledScanChangesNothing() {
        ActivityScanQR qr = escaner(new Intent());
        // A cancelled capture with no data leaves the message empty and opens nothing.
        shadowOf(qr).receiveResult(captura, Activity.RESULT_CANCELED, null);
        assertEquals("", mensaje(qr));
        assertNull(shadowOf(qr).getNextStartedActivity());
    }
}
