/*
 * Checks the account screen: opened from the hub drawer it loads the account view for the
 * session's tokens and goes back to the hub. Opened with cart extras, it appends the cart's
 * restaurant and element tokens to the same address.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The account page, from the hub or from the cart, and back to the hub. */
public class ActivityMiCuentaTest extends AppTest {

    /**
     * The exact address both tests expect, with the user, entity and active restaurant tokens in
     * this order.
     */
    private static final String PAGINA = "https://www.backend.example/core/8VistasManager.php/main/es?Vista=8VistaMiCuenta"
            + "&TokenUserAPP=UsrSeedTok3n0001&TokenEntidad=EntSeedTok3n0001&TokenElementoActivo=ResSeedTok3n0001";

    @Test
    public void accountPageOpensAndGoesBackToTheHub() {
        TestUtil.sesionSembrada();
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) hub.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.mi_cuenta, 0);
        Intent intent = TestUtil.abre(hub, ActivityMiCuenta.class);
        ActivityMiCuenta activity = Robolectric.buildActivity(ActivityMiCuenta.class, intent).setup().get();
        assertEquals(PAGINA, TestUtil.url(activity, R.id.WebViewMiCuenta));
        // Back starts the hub, checked on the next line.
        activity.onBackPressed();
        TestUtil.abre(activity, MainActivity.class);
    }

    @Test
    public void fromTheCartThePageGetsTheCartsRestaurant() {
        TestUtil.sesionSembrada();
        // With both cart extras present, they are appended after the base address in this order.
        Intent intent = new Intent().putExtra("TokenRestauranteCarrito", "ResCarTok0000001")
                .putExtra("TokenElementoCarrito", "EleCarTok0000001");
        ActivityMiCuenta activity = Robolectric.buildActivity(ActivityMiCuenta.class, intent).setup().get();
        assertEquals(PAGINA + "&TokenRestauranteCarrito=ResCarTok0000001&TokenElementoCarrito=EleCarTok0000001",
                TestUtil.url(activity, R.id.WebViewMiCuenta));
    }
}
