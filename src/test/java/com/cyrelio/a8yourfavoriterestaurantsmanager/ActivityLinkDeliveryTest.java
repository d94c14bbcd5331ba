/*
 * Checks the delivery-link screen as the hub opens it. Its WebView address carries the session's
 * user, entity and active restaurant, and the header shows the seeded restaurant's name. The page
 * bridge goes to the billing options, back leads to the hub, and the WebView client passes outside
 * addresses to another activity instead of loading them itself.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The delivery link screen as the hub opens it. */
public class ActivityLinkDeliveryTest extends AppTest {

    @Test
    public void linkPageOpensGoesToBillingAndBackToHub() {
        TestUtil.sesionSembrada();
        ActivityLinkDelivery activity = Robolectric.buildActivity(ActivityLinkDelivery.class).setup().get();
        assertTrue(TestUtil.url(activity, R.id.WebViewLinkDelivery).endsWith("/main/es?Vista=8VistaLinkDelivery"
                + "&TokenUserAPP=UsrSeedTok3n0001&TokenEntidad=EntSeedTok3n0001&TokenElementoActivo=ResSeedTok3n0001"));
        // The header shows the active restaurant's name from the seeded session.
        assertEquals("Casa Demo", ((TextView) activity.findViewById(R.id.NombreRestaurante)).getText().toString());
        ActivityLinkDelivery.WebAppInterface page = TestUtil.android(activity, R.id.WebViewLinkDelivery);
        page.GoToFacturacion();
        TestUtil.abre(activity, ActivityOpcionesFacturacion.class);
        // Back from this screen starts the hub, checked on the next line.
        activity.onBackPressed();
        TestUtil.abre(activity, MainActivity.class);
    }

    @Test
    public void outsideLinkOnTheLinkPageOpensInTheBrowser() {
        TestUtil.sesionSembrada();
        ActivityLinkDelivery activity = Robolectric.buildActivity(ActivityLinkDelivery.class).setup().get();
        WebView links = activity.findViewById(R.id.WebViewLinkDelivery);
        // A true result means the WebView does not load the address itself.
        assertTrue(shadowOf(links).getWebViewClient().shouldOverrideUrlLoading(links, "https://outside.example/menu"));
        // The started intent carries the same address, parsed as a Uri.
        assertEquals(Uri.parse("https://outside.example/menu"), TestUtil.siguiente(activity).getData());
    }
}
