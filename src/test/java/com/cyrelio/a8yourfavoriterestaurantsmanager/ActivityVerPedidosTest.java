/*
 * Exercises the three order screens: ActivityVerPedidos, ActivityVerPedidosDelivery and
 * ActivityVerPedidosPuntRecollida, each built after TestUtil.sesionSembrada seeds a session. Each
 * test checks the page address, then calls the page's WebAppInterface methods as its JavaScript
 * would and checks what each call starts. The delivery and pickup screens get a GoogleMap from
 * MapaStandIn.entregar, and marcadores runs before their map calls. Their phone calls first
 * request CALL_PHONE and dial only once it is granted. The whatsapp helper checks the help-chat
 * intent for all three screens.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

import stubs.MapaStandIn;

/** The three order screens as the hub opens them: their pages and the pages' calls. */
public class ActivityVerPedidosTest extends AppTest {

    /**
     * Prefix of the chat link; whatsapp appends the phone number, then text= and the URL-encoded
     * message.
     */
    private static final String AYUDA = "https://api.whatsapp.com/send?phone=";

    /** Play services' marker images: a descriptor wrapping the resource id, as the map would take it. */
    private static void marcadores() {
        // The proxy passed to BitmapDescriptorFactory.zza answers asBinder with null and every
        // other call with ObjectWrapper.wrap of its first argument, or of "" when the call has no
        // arguments.
        BitmapDescriptorFactory.zza((zzi) Proxy.newProxyInstance(zzi.class.getClassLoader(), new Class<?>[]{zzi.class},
                (p, m, args) -> m.getName().equals("asBinder") ? null : ObjectWrapper.wrap(args == null ? "" : args[0])));
    }

    private static void whatsapp(android.app.Activity activity, String telefono, String pedido) {
        Intent i = TestUtil.siguiente(activity);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The message is the whatsappayudaped string followed by the order reference, encoded as
        // one piece by Uri.encode. The second argument each test gives AbreWhatsAPP does not
        // appear in the link, and each caller passes the phone number it expects for its screen.
        assertEquals(AYUDA + telefono + "&text=" + Uri.encode(activity.getString(R.string.whatsappayudaped) + pedido),
                i.getData().toString());
    }

    @Test
    public void ordersPageOpensWithTokensAndItsCallsOpenScreens() {
        TestUtil.sesionSembrada();
        ActivityVerPedidos activity = Robolectric.buildActivity(ActivityVerPedidos.class).setup().get();
        // A suffix check: the view name, then the active restaurant and entity tokens from the
        // seeded session.
        assertTrue(TestUtil.url(activity, R.id.WebViewPedidos).endsWith(
                "/main/es?Vista=8VistaVerPedidosManager&TokenElementoActivo=ResSeedTok3n0001&TokenEntidad=EntSeedTok3n0001"));
        ActivityVerPedidos.WebAppInterface page = TestUtil.android(activity, R.id.WebViewPedidos);
        // Only the locator is checked afterwards, as the Localizador extra of ActivityVerReserva.
        page.MostrarReserva("ResSeedTok3n0001", "LOC7");
        assertEquals("LOC7", TestUtil.abre(activity, ActivityVerReserva.class).getStringExtra("Localizador"));
        page.AbreWhatsAPP("LOC7", "Ana");
        whatsapp(activity, "+15550100000", "LOC7");
        page.ToDefinirHorariosCC();
        TestUtil.abre(activity, ActivityModificarHorarioCC.class);
        page.AbrePdfPedido("https://www.menuservice.example/p.pdf");
        // Only the data URI of the next started intent is compared; its action is not checked.
        assertEquals("https://www.menuservice.example/p.pdf", TestUtil.siguiente(activity).getData().toString());
        TestUtil.click(activity, "back");
        TestUtil.abre(activity, MainActivity.class);
    }

    @Test
    public void deliveryOrdersPageOpensCostScreenDialerAndOrderMap() {
        TestUtil.sesionSembrada();
        ActivityVerPedidosDelivery activity = Robolectric.buildActivity(ActivityVerPedidosDelivery.class).setup().get();
        // Unlike the plain orders page, this address carries the user token, spelled TokenUserApp,
        // ahead of the restaurant and entity tokens.
        assertTrue(TestUtil.url(activity, R.id.WebViewPedidos).endsWith("/main/es?Vista=8VistaVerPedidosDeliveryManager"
                + "&TokenUserApp=UsrSeedTok3n0001&TokenElementoActivo=ResSeedTok3n0001&TokenEntidad=EntSeedTok3n0001"));
        assertEquals("Casa Demo", ((android.widget.TextView) activity.findViewById(R.id.establecimiento)).getText().toString());
        // Without entregar the screen has no map, which is the case the crash test below uses; the
        // returned GoogleMap lets MapaStandIn.camara read the camera position later.
        GoogleMap map = MapaStandIn.entregar(activity);
        marcadores();
        ActivityVerPedidosDelivery.WebAppInterface page = TestUtil.android(activity, R.id.WebViewPedidos);
        page.ToDefinirCosteDL();
        TestUtil.abre(activity, ActivityCosteDelivery.class);
        page.AbreWhatsAPP("PED5", "U1");
        whatsapp(activity, "+33700000000", "PED5");
        // The first Trucar without CALL_PHONE only requests the permission; after the grant, the
        // same call dials straight away with ACTION_DIAL and a tel: URI of the number as given.
        page.Trucar("600111222");
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        page.Trucar("600111222");
        Intent dial = TestUtil.siguiente(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:600111222", dial.getData().toString());
        page.MuestraMapa(41.39, 2.17);
        CameraPosition camara = MapaStandIn.camara(map);
        assertEquals(41.39, camara.target.latitude, 1e-9);
        // MuestraMapa centres on the given point at zoom 17 and shows the map view; the pickup
        // test checks the longitude.
        assertEquals(17f, camara.zoom, 0f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.MapView).getVisibility());
        TestUtil.click(activity, "OcultaMapa");
        // Hiding leaves the map INVISIBLE rather than GONE, so it keeps its space in the layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.MapView).getVisibility());
    }

    @Test
    public void pickupPointOrdersPageOpensCostScreenScannerAndOrderMap() {
        TestUtil.sesionSembrada();
        ActivityVerPedidosPuntRecollida activity =
                Robolectric.buildActivity(ActivityVerPedidosPuntRecollida.class).setup().get();
        // A prefix match, so unlike the suffix checks above it also pins the host and script path.
        assertTrue(TestUtil.url(activity, R.id.WebViewPedidos).startsWith("https://www.8yfrcore.com/core/8VistasManager.php"
                + "/main/es?Vista=8VistaVerPedidosPuntRecollidaManager&TokenUserApp=UsrSeedTok3n0001"
                + "&TokenElementoActivo=ResSeedTok3n0001&TokenEntidad=EntSeedTok3n0001"));
        GoogleMap map = MapaStandIn.entregar(activity);
        marcadores();
        ActivityVerPedidosPuntRecollida.WebAppInterface page = TestUtil.android(activity, R.id.WebViewPedidos);
        page.ToDefinirCosteDL();
        TestUtil.abre(activity, ActivityCosteDelivery.class);
        // Unlike the delivery screen, this one also reaches the delivery-hours editor.
        page.ToDefinirHorariosDL();
        TestUtil.abre(activity, ActivityModificarHorarioDL.class);
        // Here the second argument is a time, and the expected link still carries only the order
        // reference.
        page.AbreWhatsAPP("PED6", "12:00");
        whatsapp(activity, "+00000000000", "PED6");
        page.MostrarReserva("ResSeedTok3n0001", "LOC8");
        assertEquals("LOC8", TestUtil.abre(activity, ActivityVerReserva.class).getStringExtra("Localizador"));
        page.MuestraMapa(40.41, -3.70);
        assertEquals(-3.70, MapaStandIn.camara(map).target.longitude, 1e-9);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.MapView).getVisibility());
        TestUtil.click(activity, "back");
        TestUtil.abre(activity, MainActivity.class);
    }

    @Test
    public void mapCallBeforeTheMapIsReadyDoesNotCrash() {
        TestUtil.sesionSembrada();
        ActivityVerPedidosDelivery delivery = Robolectric.buildActivity(ActivityVerPedidosDelivery.class).setup().get();
        ((ActivityVerPedidosDelivery.WebAppInterface) TestUtil.android(delivery, R.id.WebViewPedidos)).MuestraMapa(41.39, 2.17);
        ActivityVerPedidosPuntRecollida punt = Robolectric.buildActivity(ActivityVerPedidosPuntRecollida.class).setup().get();
        ((ActivityVerPedidosPuntRecollida.WebAppInterface) TestUtil.android(punt, R.id.WebViewPedidos)).MuestraMapa(40.41, -3.70);
    }

    @Test
    public void callDialsOnceThePhonePermissionIsGranted() {
        TestUtil.sesionSembrada();
        ActivityVerPedidosDelivery delivery = Robolectric.buildActivity(ActivityVerPedidosDelivery.class).setup().get();
        ((ActivityVerPedidosDelivery.WebAppInterface) TestUtil.android(delivery, R.id.WebViewPedidos)).Trucar("600111222");
        ActivityVerPedidosPuntRecollida punt = Robolectric.buildActivity(ActivityVerPedidosPuntRecollida.class).setup().get();
        ((ActivityVerPedidosPuntRecollida.WebAppInterface) TestUtil.android(punt, R.id.WebViewPedidos)).Trucar("600333444");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        String[] llamada = {Manifest.permission.CALL_PHONE};
        int[] concedido = {android.content.pm.PackageManager.PERMISSION_GRANTED};
        delivery.onRequestPermissionsResult(1, llamada, concedido);
        // Intents are compared through toUri(0) because Intent does not override equals; this
        // covers action and data.
        assertEquals(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:600111222")).toUri(0), TestUtil.siguiente(delivery).toUri(0));
        punt.onRequestPermissionsResult(1, llamada, concedido);
        assertEquals(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:600333444")).toUri(0), TestUtil.siguiente(punt).toUri(0));
    }
}
