/*
 * Tests the screen that creates a new account's first restaurant. Saving stores the restaurant's
 * name, currency and generated token in the session preferences and opens the hub, after which the
 * launch screen goes straight to the hub. A blank name is refused before any request, and an
 * unknown user gets the generic error.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The first restaurant of a new account. */
public class ActivityNuevoRestauranteTest extends AppTest {

    @Test
    public void firstRestaurantCompletesSessionAndAppReopensAtHub() {
        // The session has a user and an entity but no active restaurant yet, which is how a new
        // account reaches this screen.
        TestUtil.sesion("TokenUserAPP", "UsrSeedTok3n0001", "TokenEntidad", "EntSeedTok3n0001", "IdiomaAPP", "es");
        ActivityNuevoRestaurante activity = Robolectric.buildActivity(ActivityNuevoRestaurante.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText1)).setText("Taberna Nueva");
        ((MonedasSpinner) activity.findViewById(R.id.ccsMonedas)).setSelection(1);
        TestUtil.click(activity, "GuardarRestaurante");
        TestUtil.abre(activity, MainActivity.class);
        assertEquals("Taberna Nueva", TestUtil.prefs().getString("NombreElementoActivo", ""));
        assertEquals("USD", TestUtil.prefs().getString("Moneda", ""));
        // The restaurant token is generated on save, so only its 16-character length can be
        // checked.
        assertEquals(16, TestUtil.prefs().getString("TokenElementoActivo", "").length());

        // A fresh launch screen with the completed session goes straight to MainActivity, which
        // shows that nothing required for the hub is missing.
        intro0 reabierta = Robolectric.buildActivity(intro0.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(reabierta).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyNameIsRefused() {
        // No session is set here: the empty name is refused before any session value is used.
        ActivityNuevoRestaurante activity = Robolectric.buildActivity(ActivityNuevoRestaurante.class).setup().get();
        TestUtil.click(activity, "GuardarRestaurante");
        assertEquals(activity.getString(R.string.preregistro_error1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownAccountAnswerIsShownAsError() {
        TestUtil.sesion("TokenUserAPP", "NoExisteUsuario1", "TokenEntidad", "EntSeedTok3n0001");
        ActivityNuevoRestaurante activity = Robolectric.buildActivity(ActivityNuevoRestaurante.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText1)).setText("Otra");
        TestUtil.click(activity, "GuardarRestaurante");
        // The save button imageView3 is re-enabled once the error answer has been handled, so the
        // toast is read only after that.
        TestUtil.esperar(() -> activity.findViewById(R.id.imageView3).isEnabled());
        assertEquals(activity.getString(R.string.error1_errorPreRegistro2) + " (0)", ShadowToast.getTextOfLatestToast());
    }
}
