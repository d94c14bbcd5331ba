/*
 * Covers the customer registry screens: the list, a single entry and the new-entry page. Screens
 * are opened with TestUtil.abrir and driven either by clicking a named handler or by calling the
 * page's JavaScript bridge object that TestUtil.android returns. They are judged by the URL in
 * their WebView and by the intent that TestUtil.abre reports as started next. That intent is often
 * fed back into abrir to open the following screen.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The customer registry: its list page, an entry, a new entry, and the way back. */
public class RegistroClientesTest extends AppTest {

    @Before
    public void sesion() {
        TestUtil.sesionSembrada();
    }

    private static Intent entrada(String id) {
        // Puts the same value into both extras, so the entry screen gets idRegistroClientes and
        // TokenElementoActivo from one argument.
        return new Intent().putExtra("idRegistroClientes", id).putExtra("TokenElementoActivo", id);
    }

    @Test
    public void listShowsTheRegistryPageAndAnEntryOpensWithItsId() {
        ActivityRegistroClientes a = TestUtil.abrir(ActivityRegistroClientes.class, null);
        assertEquals("Casa Demo", ((TextView) a.findViewById(R.id.establecimiento)).getText().toString());
        assertTrue(TestUtil.url(a, R.id.WebViewRegistroClientes).endsWith(
                "/main/es?Vista=8VistaVerRegistroClientesManager&TokenElementoActivo=ResSeedTok3n0001&TokenEntidad=EntSeedTok3n0001"));
        ActivityRegistroClientes.WebAppInterface page = TestUtil.android(a, R.id.WebViewRegistroClientes);
        // Only the second argument is checked: "42" must come through as the idRegistroClientes
        // extra.
        page.GotoVerRegistroClientes("", "42");
        Intent intent = TestUtil.abre(a, ActivityVerRegistroClientes.class);
        assertEquals("42", intent.getStringExtra("idRegistroClientes"));
        ActivityVerRegistroClientes ver = TestUtil.abrir(ActivityVerRegistroClientes.class, intent);
        assertTrue(TestUtil.url(ver, R.id.WebViewVerRegistroClientes).contains(
                "?Vista=8VistaVerRegistroClientes&TokenUserAPP=UsrSeedTok3n0001&ReservarElemento=ResSeedTok3n0001&"));
        // The entry URL carries the seeded user and restaurant tokens and ends with manager=1
        // followed by the id.
        assertTrue(TestUtil.url(ver, R.id.WebViewVerRegistroClientes).endsWith("&manager=1&idRegistroClientes=42"));
    }

    @Test
    public void addOpensTheNewEntryPageWhichOpensTheSavedEntry() {
        ActivityRegistroClientes a = TestUtil.abrir(ActivityRegistroClientes.class, null);
        TestUtil.click(a, "AddRegistroMesa");
        ActivityNuevoRegistroClientes nuevo = TestUtil.abrir(ActivityNuevoRegistroClientes.class,
                TestUtil.abre(a, ActivityNuevoRegistroClientes.class));
        assertTrue(TestUtil.url(nuevo, R.id.WebViewNuevoRegistroClientes).contains(
                "?Vista=8VistaNuevoRegistroClientes&TokenUserAPP=UsrSeedTok3n0001&ReservarElemento=ResSeedTok3n0001&"));
        ActivityNuevoRegistroClientes.WebAppInterface page = TestUtil.android(nuevo, R.id.WebViewNuevoRegistroClientes);
        page.GotoVerRegistroClientes("", "77");
        assertEquals("77", TestUtil.abre(nuevo, ActivityVerRegistroClientes.class).getStringExtra("idRegistroClientes"));
        // The same bridge also leads to billing.
        page.GoToFacturacion();
        TestUtil.abre(nuevo, ActivityOpcionesFacturacion.class);
    }

    @Test
    public void backGoesFromEntryAndNewEntryToTheListAndFromTheListToTheHub() {
        ActivityVerRegistroClientes ver = TestUtil.abrir(ActivityVerRegistroClientes.class, entrada("5"));
        // Back from the entry and from the new-entry page goes to the list, and back from the list
        // goes to the hub.
        TestUtil.click(ver, "back");
        TestUtil.abre(ver, ActivityRegistroClientes.class);
        ActivityNuevoRegistroClientes nuevo = TestUtil.abrir(ActivityNuevoRegistroClientes.class, null);
        TestUtil.click(nuevo, "back");
        TestUtil.abre(nuevo, ActivityRegistroClientes.class);
        ActivityRegistroClientes lista = TestUtil.abrir(ActivityRegistroClientes.class, null);
        TestUtil.click(lista, "back");
        TestUtil.abre(lista, MainActivity.class);
    }

    @Test
    public void refusedNewZoneIsShownAndTheAddButtonWorksAgain() {
        // An empty restaurant token in the session gets AddZona refused with code 0 on each of the
        // three screens.
        TestUtil.sesion("TokenElementoActivo", "");
        for (Activity a : new Activity[]{TestUtil.abrir(ActivityRegistroClientes.class, null),
                TestUtil.abrir(ActivityNuevoRegistroClientes.class, null), TestUtil.abrir(ActivityVerRegistroClientes.class, entrada("5"))}) {
            TestUtil.click(a, "AddZona");
            // imageView30 being enabled again marks the end of the refused request, so the toast
            // is only read after that.
            TestUtil.esperar(() -> a.findViewById(R.id.imageView30).isEnabled());
            assertEquals(a.getString(R.string.error1_errorPreRegistro2) + " (0)", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void entrysOwnLinksReopenAnEntry() {
        ActivityVerRegistroClientes ver = TestUtil.abrir(ActivityVerRegistroClientes.class, entrada("5"));
        // AddReserva on an entry reopens the entry screen for the same id 5, and the bridge opens
        // another entry by its id.
        TestUtil.click(ver, "AddReserva");
        ActivityVerRegistroClientes otra = TestUtil.abrir(ActivityVerRegistroClientes.class,
                TestUtil.abre(ver, ActivityVerRegistroClientes.class));
        assertTrue(TestUtil.url(otra, R.id.WebViewVerRegistroClientes).endsWith("&idRegistroClientes=5"));
        ActivityVerRegistroClientes.WebAppInterface page = TestUtil.android(ver, R.id.WebViewVerRegistroClientes);
        page.GotoVerRegistroClientes("", "6");
        assertEquals("6", TestUtil.abre(ver, ActivityVerRegistroClientes.class).getStringExtra("idRegistroClientes"));
    }
}
