/*
 * Covers the reservation screens: the restaurant's list, one reservation, a new booking and the
 * page that activates online reservations. Each test opens a screen with TestUtil.abrir and checks
 * its WebView URL. It then clicks a named handler or calls the page's JavaScript bridge, and
 * checks the next started intent with TestUtil.abre. Toasts that follow a booking, a cancellation
 * or a no-show are only looked for after the list has been opened with the intent that was
 * started.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Reservations: the list page, one reservation, a new booking, and activating online reservations. */
public class ReservasTest extends AppTest {

    @Before
    public void sesion() {
        TestUtil.sesionSembrada();
    }

    @Test
    public void listShowsTheRestaurantsReservationsPage() {
        ActivityVerReservas a = TestUtil.abrir(ActivityVerReservas.class, null);
        assertEquals("Casa Demo", ((TextView) a.findViewById(R.id.establecimiento)).getText().toString());
        // The list URL ends with the view name and the seeded restaurant and entity tokens.
        assertTrue(TestUtil.url(a, R.id.WebViewZonasRestaurante).endsWith(
                "/main/es?Vista=8VistaVerReservasManager&TokenElementoActivo=ResSeedTok3n0001&TokenEntidad=EntSeedTok3n0001"));
        TestUtil.click(a, "back");
        TestUtil.abre(a, MainActivity.class);
    }

    @Test
    public void tappedReservationOpensItsDetailPage() {
        ActivityVerReservas a = TestUtil.abrir(ActivityVerReservas.class, null);
        ActivityVerReservas.WebAppInterface page = TestUtil.android(a, R.id.WebViewZonasRestaurante);
        // The arguments are the restaurant token and the locator. Only the locator is checked, as
        // it reaches the detail screen as Localizador.
        page.MostrarReserva("ResSeedTok3n0001", "LOC-4711");
        Intent intent = TestUtil.abre(a, ActivityVerReserva.class);
        assertEquals("LOC-4711", intent.getStringExtra("Localizador"));
        ActivityVerReserva detalle = TestUtil.abrir(ActivityVerReserva.class, intent);
        assertTrue(TestUtil.url(detalle, R.id.WebViewVerReserva).endsWith(
                "?Vista=8VistaVerReservaManager&TokenElementoActivo=ResSeedTok3n0001&Localizador=LOC-4711"));
        TestUtil.click(detalle, "back");
        TestUtil.abre(detalle, ActivityVerReservas.class);
    }

    @Test
    public void addOpensTheBookingPageWhoseConfirmationReturnsToTheListWithItsToast() {
        ActivityVerReservas a = TestUtil.abrir(ActivityVerReservas.class, null);
        TestUtil.click(a, "AddReserva");
        // TestUtil.abre returns the started intent, which is handed to abrir to open the booking
        // page the way the list would.
        ActivityNuevaReserva nueva = TestUtil.abrir(ActivityNuevaReserva.class, TestUtil.abre(a, ActivityNuevaReserva.class));
        assertTrue(TestUtil.url(nueva, R.id.WebViewNuevaReserva).contains(
                "?Vista=8VistaReservar&TokenUserAPP=UsrSeedTok3n0001&ReservarElemento=ResSeedTok3n0001&"));
        ActivityNuevaReserva.WebAppInterface page = TestUtil.android(nueva, R.id.WebViewNuevaReserva);
        page.GotoReservas();
        Intent lista = TestUtil.abre(nueva, ActivityVerReservas.class);
        TestUtil.abrir(ActivityVerReservas.class, lista);
        // The confirmation toast is checked after the list has been opened with the intent that
        // GotoReservas started.
        assertEquals(nueva.getString(R.string.act_nueres_redconf), ShadowToast.getTextOfLatestToast());

        page.MostrarReserva("ResSeedTok3n0001", "LOC-9");
        assertEquals("LOC-9", TestUtil.abre(nueva, ActivityVerReserva.class).getStringExtra("Localizador"));
        // Opening a reservation from the booking page finishes that page.
        assertTrue(nueva.isFinishing());
        TestUtil.click(nueva, "back");
        // Back from the booking page also opens the list, but with no Aviso extra.
        assertNull(TestUtil.abre(nueva, ActivityVerReservas.class).getStringExtra("Aviso"));
    }

    @Test
    public void cancelAndNoShowReturnToTheListWithTheirToasts() {
        Intent intent = new Intent().putExtra("TokenElementoActivo", "ResSeedTok3n0001").putExtra("Localizador", "LOC-1");
        ActivityVerReserva detalle = TestUtil.abrir(ActivityVerReserva.class, intent);
        ActivityVerReserva.WebAppInterface page = TestUtil.android(detalle, R.id.WebViewVerReserva);
        // On the detail page, GotoReservas yields the cancellation toast and GotoReservasNoShow
        // the no-show toast. Each is shown by the list opened afterwards.
        page.GotoReservas();
        TestUtil.abrir(ActivityVerReservas.class, TestUtil.abre(detalle, ActivityVerReservas.class));
        assertEquals(detalle.getString(R.string.act_verres_anuladaok), ShadowToast.getTextOfLatestToast());
        page.GotoReservasNoShow();
        TestUtil.abrir(ActivityVerReservas.class, TestUtil.abre(detalle, ActivityVerReservas.class));
        assertEquals(detalle.getString(R.string.act_verres_marnoshow), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailPagesOwnReservationLinkOpensThatReservation() {
        Intent intent = new Intent().putExtra("TokenElementoActivo", "ResSeedTok3n0001").putExtra("Localizador", "LOC-1");
        ActivityVerReserva detalle = TestUtil.abrir(ActivityVerReserva.class, intent);
        ActivityVerReserva.WebAppInterface page = TestUtil.android(detalle, R.id.WebViewVerReserva);
        // Here the locator is passed first and the restaurant token second, and the new detail
        // page's URL still ends with LOC-2.
        page.MostrarReserva("LOC-2", "ResSeedTok3n0001");
        ActivityVerReserva otra = TestUtil.abrir(ActivityVerReserva.class, TestUtil.abre(detalle, ActivityVerReserva.class));
        assertTrue(TestUtil.url(otra, R.id.WebViewVerReserva).endsWith("&Localizador=LOC-2"));
    }

    @Test
    public void refusedNewZoneIsShownAndTheAddButtonWorksAgain() {
        // An empty restaurant token gets AddZona refused with code 0 on the list, booking and
        // detail screens. The detail screen gets only a locator.
        TestUtil.sesion("TokenElementoActivo", "");
        Intent reserva = new Intent().putExtra("Localizador", "LOC-1");
        for (Activity a : new Activity[]{TestUtil.abrir(ActivityVerReservas.class, null),
                TestUtil.abrir(ActivityNuevaReserva.class, null), TestUtil.abrir(ActivityVerReserva.class, reserva)}) {
            TestUtil.click(a, "AddZona");
            // The toast is read once imageView30 is enabled again, after the refused request.
            TestUtil.esperar(() -> a.findViewById(R.id.imageView30).isEnabled());
            assertEquals(a.getString(R.string.error1_errorPreRegistro2) + " (0)", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void activationPageOpensAndItsBillingLinkOpensBilling() {
        ActivityActivarReservas a = TestUtil.abrir(ActivityActivarReservas.class, null);
        assertEquals("Casa Demo", ((TextView) a.findViewById(R.id.NombreRestaurante)).getText().toString());
        // The activation URL carries the user, entity and restaurant tokens in that order.
        assertTrue(TestUtil.url(a, R.id.WebViewActivarReservas).endsWith("/main/es?Vista=8VistaActivarReservas"
                + "&TokenUserAPP=UsrSeedTok3n0001&TokenEntidad=EntSeedTok3n0001&TokenElementoActivo=ResSeedTok3n0001"));
        ActivityActivarReservas.WebAppInterface page = TestUtil.android(a, R.id.WebViewActivarReservas);
        page.GoToFacturacion();
        TestUtil.abre(a, ActivityOpcionesFacturacion.class);
        // Back from the activation page returns to the hub.
        a.onBackPressed();
        TestUtil.abre(a, MainActivity.class);
    }
}
