/*
 * Checks the online stock screen under Robolectric, starting from a session seeded by
 * TestUtil.sesionSembrada. One test checks the page address, calls the page's JavaScript bridge to
 * open a dish in ActivityModificarPlato, and follows that editor back. The other checks that the
 * hardware back key starts nothing, while the on-screen back control opens MainActivity.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The online stock: its page, a dish opened from it and back, the back button. */
public class ActivityStockOnlineTest extends AppTest {

    @Test
    public void pageOpensAndVerPlatoOpensTheDishEditorWhichComesBack() {
        TestUtil.sesionSembrada();
        ActivityStockOnline activity = Robolectric.buildActivity(ActivityStockOnline.class).setup().get();
        // Only the end of the address is compared, so the host can change without failing this
        // check.
        assertTrue(TestUtil.url(activity, R.id.WebViewStockOnline).endsWith(
                "/main/es?Vista=8VistaVerStockOnlineManager&TokenElementoActivo=ResSeedTok3n0001&TokenEntidad=EntSeedTok3n0001"));
        ActivityStockOnline.WebAppInterface page = TestUtil.android(activity, R.id.WebViewStockOnline);
        page.VerPlato("PlaSeedTok3n0001");
        Intent editor = TestUtil.abre(activity, ActivityModificarPlato.class);
        assertEquals("PlaSeedTok3n0001", editor.getStringExtra("TokenPlato"));
        // The editor gets StockOnline set to "1", and its own back press below is expected to
        // return to ActivityStockOnline.
        assertEquals("1", editor.getStringExtra("StockOnline"));

        ActivityModificarPlato plato = Robolectric.buildActivity(ActivityModificarPlato.class, editor).setup().get();
        assertTrue(TestUtil.url(plato, R.id.WebViewServiciosPlato).contains("&TokenPlato=PlaSeedTok3n0001&"));
        plato.onBackPressed();
        TestUtil.abre(plato, ActivityStockOnline.class);
    }

    @Test
    public void backButtonGoesToHubAndBackKeyStays() {
        TestUtil.sesionSembrada();
        ActivityStockOnline activity = Robolectric.buildActivity(ActivityStockOnline.class).setup().get();
        activity.onBackPressed();
        assertNull(shadowOf(activity).getNextStartedActivity());
        TestUtil.click(activity, "back");
        TestUtil.abre(activity, MainActivity.class);
    }
}
