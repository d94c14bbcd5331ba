/*
 * Tests the support question screen, always reached from the hub's contacto menu item with the
 * second seeded restaurant active. The @Before method opens it and waits for the restaurant
 * spinner to load. Each test then types text and sends it. A stored ticket returns to the hub,
 * which shows the confirmation toast. Errors keep the user on the form with the send button usable
 * again.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.BackendStandIn;

/** A support question from the hub: the restaurant list, sending, and the form's checks. */
public class ActivityNuevoTicketTest extends AppTest {

    /**
     * Set up again before each test by abrir, so no test sees another's typed text.
     */
    private ActivityNuevoTicket activity;

    @Before
    public void abrir() {
        TestUtil.sesionSembrada();
        // Switching the active restaurant to the second seeded one checks that the spinner
        // preselects the active restaurant and not simply the first in its list.
        TestUtil.sesion("TokenElementoActivo", "ResSeedTok3n0002", "NombreElementoActivo", "Mar Demo");
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) hub.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.contacto, 0);
        Intent intent = TestUtil.abre(hub, ActivityNuevoTicket.class);
        activity = Robolectric.buildActivity(ActivityNuevoTicket.class, intent).setup().get();
        ElementosSpinner spinner = activity.findViewById(R.id.elementosspinner);
        // The spinner's list is filled asynchronously from BackendStandIn, and at least two
        // entries means both seeded restaurants have arrived.
        TestUtil.esperar(() -> spinner.arrayList.size() >= 2);
    }

    /**
     * Returns the text it typed, so a test can later find the stored ticket by it.
     */
    private String escribir(String texto) {
        ((EditText) activity.findViewById(R.id.textoticket)).setText(texto);
        return texto;
    }

    @Test
    public void questionIsStoredAndTheHubConfirmsIt() {
        ElementosSpinner spinner = activity.findViewById(R.id.elementosspinner);
        assertEquals("ResSeedTok3n0002", ((ElementosSpinner.ElementosModel) spinner.getSelectedItem()).getTokenElemento());
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        // The nanoTime suffix makes the text unique, so the ticket found by TextoTicket is the one
        // sent by this run.
        String texto = escribir("¿Cómo cambio la carta? " + System.nanoTime());
        TestUtil.click(activity, "SendConsulta");
        Intent main = TestUtil.abre(activity, MainActivity.class);
        Map<String, String> ticket = BackendStandIn.find("ticket", "TextoTicket", texto);
        assertEquals("ResSeedTok3n0002", ticket.get("TokenElemento"));
        // The ticket is stored under the restaurant chosen in the spinner, with TipoAyuda 2.
        assertEquals("2", ticket.get("TipoAyuda"));
        // The confirmation toast comes from the hub, so it appears only after MainActivity is
        // built from the intent the form returned.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertEquals(activity.getString(R.string.act_nuetic_recibido), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyQuestionIsNotSent() {
        // Whitespace-only text counts as empty: it is refused at once, the button stays enabled
        // and no screen is opened.
        escribir("   ");
        TestUtil.click(activity, "SendConsulta");
        assertEquals(activity.getString(R.string.preregistro_error1), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.imageView3).isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void errorAnswerLetsTheUserRetry() {
        // The user token is changed after the form has opened, so only the send request uses the
        // unknown user.
        TestUtil.sesion("TokenUserAPP", "UsrNadie00000001");
        String texto = escribir("Pregunta sin sesión " + System.nanoTime());
        TestUtil.click(activity, "SendConsulta");
        // The button is disabled while the request is in flight, which keeps a second tap from
        // sending the ticket twice.
        assertFalse(activity.findViewById(R.id.imageView3).isEnabled());
        TestUtil.esperar(() -> activity.findViewById(R.id.imageView3).isEnabled());
        assertEquals(activity.getString(R.string.error1_errorPreRegistro2) + " (0)", ShadowToast.getTextOfLatestToast());
        // Nothing was stored and no screen was opened, so the user can retry from the same form.
        assertNull(BackendStandIn.find("ticket", "TextoTicket", texto));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
