/*
 * Exercises the language screen: picking a spinner item and invoking CambiarIdioma stores that
 * item's ISO code under IdiomaAPP and opens the hub, while Volver opens the hub with nothing
 * chosen.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Changing the app's language against the backend stand-in. */
public class IdiomasActivityTest extends AppTest {

    @Test
    public void chosenLanguageIsStoredAndHubOpens() {
        TestUtil.sesionSembrada();
        IdiomasActivity activity = Robolectric.buildActivity(IdiomasActivity.class).setup().get();
        IdiomasSpinner spinner = activity.findViewById(R.id.idiomas_spinner);
        // With the seeded session the spinner starts on "es".
        assertEquals("es", ((IdiomasSpinner.IdiomasModel) spinner.getSelectedItem()).getIso());
        // Position 3 is the item whose code is "ca", as the final assertion on IdiomaAPP checks.
        spinner.setSelection(3);
        TestUtil.click(activity, "CambiarIdioma");
        TestUtil.abre(activity, MainActivity.class);
        assertEquals("ca", TestUtil.prefs().getString("IdiomaAPP", ""));
    }

    @Test
    public void volverReturnsToHub() {
        IdiomasActivity activity = Robolectric.buildActivity(IdiomasActivity.class).setup().get();
        TestUtil.click(activity, "Volver");
        TestUtil.abre(activity, MainActivity.class);
    }
}
