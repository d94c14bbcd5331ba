/*
 * Tests the screen for one carta section, opened through abrir with the section's token, name,
 * order and fixed flag as intent extras. Renaming and reordering post to BackendStandIn, and the
 * test waits for the save button to be re-enabled before reading the results. A round trip through
 * ActivityModificarPlato checks that the section's extras survive going to the dish editor and
 * back. The page's dish taps are made directly on the WebAppInterface.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.UUID;

import stubs.BackendStandIn;

/** A carta section: its dishes page, renaming and reordering it, the dish editor and back. */
public class ActivityModificarSeccionCartasTest extends AppTest {

    /**
     * The name, order and fixed flag come from the intent, not from the backend, so the header and
     * order field show these values straight after setup.
     */
    private static ActivityModificarSeccionCartas abrir(String token, String nombre, String orden, String fijo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityModificarSeccionCartas.class)
                .putExtra("TokenZona", token).putExtra("NombreZona", nombre).putExtra("Orden", orden).putExtra("Fijo", fijo);
        return Robolectric.buildActivity(ActivityModificarSeccionCartas.class, intent).setup().get();
    }

    /** A new section, alone in a new carta of the seeded restaurant (as the page would have made it). */
    private static String nuevaSeccion(String nombre) {
        // A fresh 16-character token keeps renames from touching the seeded sections. The parent
        // is the token with its first character replaced by C, for example a1b2… becomes C1b2…, so
        // each new section sits under a carta of its own.
        String token = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        BackendStandIn.add("zona", Map.of("TokenZona", token, "TokenElemento", "ResSeedTok3n0001", "Tipo", "seccion",
                "Nombre", nombre, "Orden", "1", "TokenPadre", "C" + token.substring(1), "Fijo", "0"));
        return token;
    }

    @Test
    public void dishesPageOfTheSectionOpens() {
        TestUtil.sesionSembrada();
        ActivityModificarSeccionCartas activity = abrir("SexLsigPmv8n8959", "Entrantes", "1", "0");
        // Moneda=EUR leads the query, ahead of the view name and the session and section tokens,
        // and the whole tail is compared.
        assertTrue(TestUtil.url(activity, R.id.WebViewSeccionCartaRestaurante).endsWith("/main/es?Moneda=EUR"
                + "&Vista=8VistaPlatosSeccionCartaRestaurante&TokenElementoActivo=ResSeedTok3n0001"
                + "&TokenEntidad=EntSeedTok3n0001&TokenSeccion=SexLsigPmv8n8959"));
        assertEquals("Entrantes", ((TextView) activity.findViewById(R.id.nombrezona)).getText().toString());
        assertEquals("1", ((EditText) activity.findViewById(R.id.EditOrden)).getText().toString());
    }

    @Test
    public void renameAndReorderAreStoredAndKeptThroughTheDishEditor() {
        TestUtil.sesionSembrada();
        String token = nuevaSeccion("Ensaladas");
        ActivityModificarSeccionCartas activity = abrir(token, "Ensaladas", "1", "0");
        ((EditText) activity.findViewById(R.id.SeccionCarta)).setText("Ensaladas templadas");
        ((EditText) activity.findViewById(R.id.EditOrden)).setText("4");
        TestUtil.click(activity, "SendCambiarNombre");
        // imageView30 is the save button; it is enabled again only once the save answer has been
        // handled.
        TestUtil.esperar(() -> activity.findViewById(R.id.imageView30).isEnabled());
        assertEquals(activity.getString(R.string._act_modmenu_cambiook), ShadowToast.getTextOfLatestToast());
        // The header shows the new name once the save succeeds, without reopening the screen.
        assertEquals("Ensaladas templadas", ((TextView) activity.findViewById(R.id.nombrezona)).getText().toString());
        Map<String, String> seccion = BackendStandIn.find("zona", "TokenZona", token);
        assertEquals("Ensaladas templadas", seccion.get("Nombre"));
        assertEquals("4", seccion.get("Orden"));

        // Back from the dish editor, the section shows the order it saved, not the one it was opened with.
        TestUtil.click(activity, "AddPlatoCarta");
        ActivityModificarPlato plato = Robolectric.buildActivity(ActivityModificarPlato.class,
                TestUtil.abre(activity, ActivityModificarPlato.class)).setup().get();
        // Back from the editor opens the section screen again rather than just closing, and its
        // intent is read with TestUtil.abre below.
        plato.onBackPressed();
        ActivityModificarSeccionCartas otraVez = Robolectric.buildActivity(ActivityModificarSeccionCartas.class,
                TestUtil.abre(plato, ActivityModificarSeccionCartas.class)).setup().get();
        // The order field shows the 4 saved above and not the 1 this section was opened with.
        assertEquals("4", ((EditText) otraVez.findViewById(R.id.EditOrden)).getText().toString());
    }

    @Test
    public void blankNameIsRefusedWithoutPosting() {
        TestUtil.sesionSembrada();
        String token = nuevaSeccion("Arroces");
        ActivityModificarSeccionCartas activity = abrir(token, "Arroces", "1", "0");
        ((EditText) activity.findViewById(R.id.SeccionCarta)).setText(" ");
        TestUtil.click(activity, "SendCambiarNombre");
        // A name of a single space is refused synchronously, so the toast is checked without
        // waiting, and the button stays enabled.
        assertEquals(activity.getString(R.string.preregistro_error1), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.imageView30).isEnabled());
        // The stored name is unchanged, which shows no request was sent.
        assertEquals("Arroces", BackendStandIn.find("zona", "TokenZona", token).get("Nombre"));
    }

    @Test
    public void fixedSectionCantBeRenamed() {
        TestUtil.sesionSembrada();
        // A fixed flag of 1 locks the name field, hides imageView17 and removes the translate box
        // from the layout.
        ActivityModificarSeccionCartas activity = abrir("SecSeedTok3n0003", "Bebidas", "3", "1");
        assertFalse(activity.findViewById(R.id.SeccionCarta).isEnabled());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageView17).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.checkbox_traducir).getVisibility());
    }

    @Test
    public void addDishOpensEditorInCreateModeAndBackReturnsToSection() {
        TestUtil.sesionSembrada();
        ActivityModificarSeccionCartas activity = abrir("SecSeedTok3n0002", "Postres", "2", "0");
        TestUtil.click(activity, "AddPlatoCarta");
        Intent editor = TestUtil.abre(activity, ActivityModificarPlato.class);
        // Adding a dish opens the editor with creando set to 1 and the section token, and with no
        // TokenPlato extra.
        assertEquals("1", editor.getStringExtra("creando"));
        assertEquals("SecSeedTok3n0002", editor.getStringExtra("TokenZona"));

        ActivityModificarPlato plato = Robolectric.buildActivity(ActivityModificarPlato.class, editor).setup().get();
        // With no dish token in the intent, the editor's URL carries TokenPlato=null next to
        // creando=1.
        assertTrue(TestUtil.url(plato, R.id.WebViewServiciosPlato).contains("Vista=8VistaModificarPlato&TokenUserAPP="
                + "UsrSeedTok3n0001&TokenEntidad=EntSeedTok3n0001&TokenElementoActivo=ResSeedTok3n0001"
                + "&TokenPlato=null&TokenSeccion=SecSeedTok3n0002&creando=1"));
        plato.onBackPressed();
        // The editor passes the section's token, name and fixed flag back to the section screen,
        // and the order as well, as the reopened screen's order field shows.
        Intent vuelta = TestUtil.abre(plato, ActivityModificarSeccionCartas.class);
        assertEquals("SecSeedTok3n0002", vuelta.getStringExtra("TokenZona"));
        assertEquals("Postres", vuelta.getStringExtra("NombreZona"));
        assertEquals("0", vuelta.getStringExtra("Fijo"));
        ActivityModificarSeccionCartas otraVez = Robolectric.buildActivity(ActivityModificarSeccionCartas.class, vuelta).setup().get();
        assertEquals("Postres", ((TextView) otraVez.findViewById(R.id.nombrezona)).getText().toString());
        assertEquals("2", ((EditText) otraVez.findViewById(R.id.EditOrden)).getText().toString());
    }

    @Test
    public void dishTappedInPageOpensEditorWithItsToken() {
        TestUtil.sesionSembrada();
        ActivityModificarSeccionCartas activity = abrir("SexLsigPmv8n8959", "Entrantes", "1", "0");
        ActivityModificarSeccionCartas.WebAppInterface page = TestUtil.android(activity, R.id.WebViewSeccionCartaRestaurante);
        // The first argument is the dish token and the second the section token. The editor opens
        // in edit mode with creando 0 and keeps the section name it was opened with.
        page.SeleccionaZona("PlaSeedTok3n0001", "SexLsigPmv8n8959");
        Intent editor = TestUtil.abre(activity, ActivityModificarPlato.class);
        assertEquals("PlaSeedTok3n0001", editor.getStringExtra("TokenPlato"));
        assertEquals("0", editor.getStringExtra("creando"));
        assertEquals("Entrantes", editor.getStringExtra("NombreZona"));
    }
}
