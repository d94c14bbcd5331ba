/*
 * Checks the image library as a screen started for a result. The hub's drawer item requests it
 * with "Simbolos" set to "0". Picking an image on the page returns result code 1 with the image's
 * token and finishes the library, while back returns code 0 and finishes. The page's contact call
 * starts a new support ticket, and "Simbolos" set to "1" adds s=1 to the library's address.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The image library, opened from the hub for a result. */
public class ActivityGaleriaImatgesTest extends AppTest {

    private ActivityGaleriaImatges abrir() {
        TestUtil.sesionSembrada();
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) hub.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_galeria, 0);
        // The hub starts the library for a result, so the request is read from the for-result
        // queue, not from getNextStartedActivity.
        ShadowActivity.IntentForResult pedido = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(ActivityGaleriaImatges.class.getName(), pedido.intent.getComponent().getClassName());
        assertEquals("0", pedido.intent.getStringExtra("Simbolos"));
        // Building the library from the hub's own intent gives it exactly the extras the hub sent.
        return Robolectric.buildActivity(ActivityGaleriaImatges.class, pedido.intent).setup().get();
    }

    @Test
    public void obtenerFotoLibreriaReturnsTheImageToTheCaller() {
        ActivityGaleriaImatges activity = abrir();
        assertEquals("https://www.app.example/srv/8VistasManager.php/main/es?Vista=8GaleriaImatges",
                TestUtil.url(activity, R.id.WebViewStockOnline));
        ActivityGaleriaImatges.WebAppInterface page = TestUtil.android(activity, R.id.WebViewStockOnline);
        // Only the second argument, the image token, is checked in the returned intent.
        page.ObtenerFotoLibreria("12", "FotoTok00000001");
        // 1 is Activity.RESULT_FIRST_USER, which marks that an image was chosen.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("FotoTok00000001", shadowOf(activity).getResultIntent().getStringExtra("TokenElemento"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backReturnsNothing() {
        ActivityGaleriaImatges activity = abrir();
        activity.onBackPressed();
        // 0 is Activity.RESULT_CANCELED, so the caller gets no image.
        assertEquals(0, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toContactoOpensTheSupportForm() {
        ActivityGaleriaImatges activity = abrir();
        ActivityGaleriaImatges.WebAppInterface page = TestUtil.android(activity, R.id.WebViewStockOnline);
        page.ToContacto();
        TestUtil.abre(activity, ActivityNuevoTicket.class);
    }

    @Test
    public void symbolsLibraryAsksForSymbols() {
        TestUtil.sesionSembrada();
        Intent intent = new Intent().putExtra("Simbolos", "1");
        ActivityGaleriaImatges activity = Robolectric.buildActivity(ActivityGaleriaImatges.class, intent).setup().get();
        // With "Simbolos" set to "1", the address ends in s=1 right after the view name.
        assertTrue(TestUtil.url(activity, R.id.WebViewStockOnline).endsWith("?Vista=8GaleriaImatges&s=1"));
    }
}
