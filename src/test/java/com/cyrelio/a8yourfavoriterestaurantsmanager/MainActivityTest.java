/*
 * Checks the hub on the seeded session. The abrirHub helper stores the session and opens the hub.
 * The elegir helper fires a drawer item through the NavigationView's menu and returns the intent
 * it started. Tests cover the drawer header showing the restaurant name, logout clearing the
 * session and returning to intro0, an "Aviso" extra shown as a toast, and the language item.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The hub: drawer, header, items, logout and the "Aviso" toast. */
public class MainActivityTest extends AppTest {

    static MainActivity abrirHub() {
        TestUtil.sesionSembrada();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Chooses a drawer item as the user would and returns the screen it starts. */
    static Intent elegir(MainActivity hub, int itemId) {
        NavigationView nav = hub.findViewById(R.id.nav_view);
        // performIdentifierAction returns true only when an item with that id was found and
        // handled, so an unknown id fails here.
        assertTrue(nav.getMenu().performIdentifierAction(itemId, 0));
        return shadowOf(hub).getNextStartedActivity();
    }

    @Test
    public void drawerOpensWithRestaurantName() {
        MainActivity hub = abrirHub();
        DrawerLayout drawer = hub.findViewById(R.id.drawer_layout);
        // Opens without animation, and idling the main looper settles the drawer state before
        // isDrawerOpen is checked.
        drawer.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        NavigationView nav = hub.findViewById(R.id.nav_view);
        assertEquals("Casa Demo", ((TextView) nav.getHeaderView(0).findViewById(R.id.TituloRestaurante)).getText().toString());
    }

    @Test
    public void logoutRemovesSessionAndReturnsToIntro() {
        MainActivity hub = abrirHub();
        Intent next = elegir(hub, R.id.nav_logout);
        assertEquals(intro0.class.getName(), next.getComponent().getClassName());
        // Logout removes the keys rather than blanking them, so contains is false for both.
        assertFalse(TestUtil.prefs().contains("TokenUserAPP"));
        assertFalse(TestUtil.prefs().contains("TokenElementoActivo"));
        assertTrue(hub.isFinishing());
    }

    @Test
    public void avisoExtraShowsAsToast() {
        TestUtil.sesionSembrada();
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("Aviso", "Consulta recibida");
        // The explicit component lets buildActivity launch the hub with this intent and its extra.
        intent.setClassName("com.cyrelio.a8yourfavoriterestaurantsmanager", MainActivity.class.getName());
        // setup runs the hub's creation, where the Aviso extra is shown as a toast.
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertEquals("Consulta recibida", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageItemOpensLanguages() {
        // The language drawer item must start IdiomasActivity.
        assertEquals(IdiomasActivity.class.getName(), elegir(abrirHub(), R.id.idiomas).getComponent().getClassName());
    }
}
