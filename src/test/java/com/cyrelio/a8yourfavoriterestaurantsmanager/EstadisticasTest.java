/*
 * Follows the statistics screens from the hub. The drawer's estadisticas item starts
 * ActivityEstadisticas, whose page address is compared in full. The page's VerEstadistica call
 * opens ActivityEstadistica with the chosen id. The detail address adds idEstadistica after the
 * session tokens, and its header shows the seeded restaurant's name.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The statistics list from the hub and one statistic. */
public class EstadisticasTest extends AppTest {

    @Test
    public void listPageOpensAndVerEstadisticaShowsOne() {
        TestUtil.sesionSembrada();
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) hub.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.estadisticas, 0);
        Intent intent = TestUtil.abre(hub, ActivityEstadisticas.class);
        ActivityEstadisticas lista = Robolectric.buildActivity(ActivityEstadisticas.class, intent).setup().get();
        assertEquals("https://www.app.example/srv/8VistasManager.php/main/es?Vista=8VistaVerEstadisticasManager"
                        + "&TokenElementoActivo=ResSeedTok3n0001&TokenEntidad=EntSeedTok3n0001&TokenUserAPP=UsrSeedTok3n0001",
                TestUtil.url(lista, R.id.WebViewEstadisticas));

        ActivityEstadisticas.WebAppInterface page = TestUtil.android(lista, R.id.WebViewEstadisticas);
        // The id goes in as a string and comes back unchanged as the idEstadistica extra.
        page.VerEstadistica("4");
        Intent detalle = TestUtil.abre(lista, ActivityEstadistica.class);
        assertEquals("4", detalle.getStringExtra("idEstadistica"));
        ActivityEstadistica una = Robolectric.buildActivity(ActivityEstadistica.class, detalle).setup().get();
        // The detail address repeats the list's tokens in the same order and appends
        // idEstadistica=4.
        assertEquals("https://core.backend.example/core/8VistasManager.php/main/es?Vista=8VistaVerEstadisticaManager"
                        + "&TokenElementoActivo=ResSeedTok3n0001&TokenEntidad=EntSeedTok3n0001&TokenUserAPP=UsrSeedTok3n0001&idEstadistica=4",
                TestUtil.url(una, R.id.WebViewEstadistica));
        assertEquals("Casa Demo", ((TextView) una.findViewById(R.id.NombreEstablecimiento)).getText().toString());
    }
}
