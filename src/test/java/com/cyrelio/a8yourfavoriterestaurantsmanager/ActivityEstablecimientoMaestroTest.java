/*
 * Checks the establishment master-data screen. The hub's drawer item starts it, and its main
 * WebView loads the master-data view with the session's restaurant, entity and user tokens. A
 * second WebView loads the banner view for the session's user, and the banner's JavaScript bridge
 * opens a redirect address in the browser. When the INTERNET permission is denied, the screen
 * starts the permissions screen and its main WebView is not found.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The establishment's master data page, opened from the hub, and its ad banner. */
public class ActivityEstablecimientoMaestroTest extends AppTest {

    private ActivityEstablecimientoMaestro abrir() {
        TestUtil.sesionSembrada();
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) hub.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.establecimiento_maestro, 0);
        // The screen is built from the intent the hub started, as in the app's own flow.
        Intent intent = TestUtil.abre(hub, ActivityEstablecimientoMaestro.class);
        return Robolectric.buildActivity(ActivityEstablecimientoMaestro.class, intent).setup().get();
    }

    @Test
    public void pageOpensWithTheSessionTokens() {
        ActivityEstablecimientoMaestro activity = abrir();
        // The address is compared as a whole string, so the order of its parameters is part of
        // what is checked.
        assertEquals("https://core.backend.example/core/8VistasManager.php/main/es?Vista=8VistaEstablecimientoMaestro"
                        + "&TokenElementoActivo=ResSeedTok3n0001&TokenEntidad=EntSeedTok3n0001&TokenUserAPP=UsrSeedTok3n0001",
                TestUtil.url(activity, R.id.WebViewEstablecimientoMaestro));
        assertTrue(TestUtil.url(activity, R.id.WebViewPublicidad).contains("Vista=8VistaPubli&TokenUserApp=UsrSeedTok3n0001"));
    }

    @Test
    public void clickBannerOpensTheBrowser() {
        ActivityEstablecimientoMaestro activity = abrir();
        // The banner's bridge object, called directly in place of the page's JavaScript.
        ActivityEstablecimientoMaestro.WebAppInterface banner = TestUtil.android(activity, R.id.WebViewPublicidad);
        // The stat id and promo token land in idStat and TokenPromo of the redirect address,
        // followed by the session's user token.
        banner.ClickBanner("7", "PromoTok");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://core.backend.example/core/8Redirecciones.php/main/es?to=PromoBanner&idStat=7"
                + "&TokenPromo=PromoTok&TokenUserAPP=UsrSeedTok3n0001", browser.getDataString());
    }

    @Test
    public void withoutInternetItOpensThePermissionsScreen() {
        // The permission is denied before the screen is built, so create sees it missing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.INTERNET);
        ActivityEstablecimientoMaestro activity = Robolectric.buildActivity(ActivityEstablecimientoMaestro.class).setup().get();
        TestUtil.abre(activity, PermisosActivity.class);
        assertNull(activity.findViewById(R.id.WebViewEstablecimientoMaestro));
    }
}
