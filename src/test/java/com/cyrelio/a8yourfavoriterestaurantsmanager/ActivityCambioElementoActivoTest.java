package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Switching the active restaurant from the hub. */
public class ActivityCambioElementoActivoTest extends AppTest {

    @Test
    public void pickingTheOtherRestaurantMakesItActive() {
        TestUtil.sesionSembrada();
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) hub.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.modificar_restaurante, 0);
        // The switcher is built from the exact intent the hub started, so any extras the hub adds
        // reach it.
        Intent intent = TestUtil.abre(hub, ActivityCambioElementoActivo.class);
        ActivityCambioElementoActivo activity = Robolectric.buildActivity(ActivityCambioElementoActivo.class, intent).setup().get();
        ElementosSpinner spinner = activity.findViewById(R.id.elementosspinner);
        // The list loads asynchronously, so this waits for at least the two seeded restaurants
        // before reading the selection.
        TestUtil.esperar(() -> spinner.arrayList.size() >= 2);
        // The restaurant already active in the session comes preselected.
        assertEquals("ResSeedTok3n0001", ((ElementosSpinner.ElementosModel) spinner.getSelectedItem()).getTokenElemento());
        String nombre = null;
        // Selects the second seeded restaurant wherever the list placed it and keeps its displayed
        // name for the later checks.
        for (int i = 0; i < spinner.arrayList.size(); i++) {
            if (spinner.arrayList.get(i).getTokenElemento().equals("ResSeedTok3n0002")) {
                spinner.setSelection(i);
                nombre = spinner.arrayList.get(i).getNombreElemento();
            }
        }
        // Confirming must start a hub. The returned intent is reused to build that hub below.
        TestUtil.click(activity, "CambiarElementoActivo");
        Intent main = TestUtil.abre(activity, MainActivity.class);
        assertEquals("ResSeedTok3n0002", TestUtil.prefs().getString("TokenElementoActivo", ""));
        assertEquals(nombre, TestUtil.prefs().getString("NombreElementoActivo", ""));
        // The drawer header of a freshly built hub shows the name just written to the preferences.
        MainActivity nuevo = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        NavigationView nav = nuevo.findViewById(R.id.nav_view);
        assertEquals(nombre, ((TextView) nav.getHeaderView(0).findViewById(R.id.TituloRestaurante)).getText().toString());
    }

    @Test
    public void errorAnswerLeavesNothingToPick() {
        TestUtil.sesion("TokenUserAPP", "UsrNadie00000001", "TokenEntidad", "EntNadie00000001", "IdiomaAPP", "es");
        ActivityCambioElementoActivo activity = Robolectric.buildActivity(ActivityCambioElementoActivo.class).setup().get();
        // The expected toast is the error string followed by " (0)". The wait ends only when that
        // exact text is the latest toast.
        String error = activity.getString(R.string.error1_errorPreRegistro2) + " (0)";
        TestUtil.esperar(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        TestUtil.click(activity, "CambiarElementoActivo");
        // With nothing selectable, confirming shows the act_cambioele_text1 toast instead of
        // switching.
        assertEquals(activity.getString(R.string.act_cambioele_text1), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A null default tells an absent key apart from a stored empty string.
        assertNull(TestUtil.prefs().getString("TokenElementoActivo", null));
    }
}
