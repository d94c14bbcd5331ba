/*
 * Checks the three opening-hours screens with one shared routine, run once per screen after the
 * seeded session is stored. For each screen it checks the restaurant name and the web view's URL,
 * which is built from the view name and the session's two tokens. It then reaches the object the
 * screen attaches to its web view and calls its toast and billing methods by reflection. Last, it
 * checks that back returns to the hub.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** The three opening-hours pages: the page with the session's tokens, its billing link, back to the hub. */
public class HorariosTest extends AppTest {

    @Before
    public void sesion() {
        // The expected URL carries the seeded user and restaurant tokens, so the session is stored
        // before each test.
        TestUtil.sesionSembrada();
    }

    private static void horario(Class<? extends Activity> screen, String vista) throws Exception {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        assertEquals("Casa Demo", ((TextView) activity.findViewById(R.id.NombreRestaurante)).getText().toString());
        // The URL is the fixed base plus Vista set to the view name, then the seeded user and
        // restaurant tokens; for example, "8VistaModificarHorariosDL" gives
        // ...?Vista=8VistaModificarHorariosDL&TokenUserAPP=UsrSeedTok3n0001&TokenElemento=ResSeedTok3n0001.
        assertEquals("https://app.example/server/8VistasManager.php/main/es?Vista=" + vista
                + "&TokenUserAPP=UsrSeedTok3n0001&TokenElemento=ResSeedTok3n0001", TestUtil.url(activity, R.id.WebViewHorarios));
        Object page = TestUtil.android(activity, R.id.WebViewHorarios);
        // Methods are looked up by name through getMethod, so a renamed or non-public method fails
        // here with NoSuchMethodException.
        page.getClass().getMethod("MostrarToast", String.class).invoke(page, "Horario guardado");
        assertEquals("Horario guardado", ShadowToast.getTextOfLatestToast());
        Method facturacion = page.getClass().getMethod("GoToFacturacion");
        facturacion.invoke(page);
        TestUtil.abre(activity, ActivityOpcionesFacturacion.class);
        // After the billing launch has been consumed, back on the same activity must start
        // MainActivity.
        activity.onBackPressed();
        TestUtil.abre(activity, MainActivity.class);
    }

    @Test
    public void hoursPagesOpenWithSessionTokensBillingAndBack() throws Exception {
        horario(ActivityModificarHorario.class, "8VistaModificarHorarios");
        horario(ActivityModificarHorarioCC.class, "8VistaModificarHorariosCC");
        horario(ActivityModificarHorarioDL.class, "8VistaModificarHorariosDL");
    }
}
