/*
 * Drives the information-book screen against BackendStandIn records. The restaurante helper
 * creates a fresh restaurant, and optionally its book, under a unique token and makes it the
 * session's active one with the given plan, so tests that change data leave the seeded restaurant
 * alone. The abrir helper opens the screen and polls with TestUtil.esperar until the file name
 * appears. The tests then toggle the switch, upload through a faked picker and content resolver,
 * and check that the seeded restaurant's plan sends both the button and the file name to billing.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import stubs.BackendStandIn;

/** The information book: the stored file and switch, toggling it, uploading a PDF, the plan gate. */
public class LibroInformativoTest extends AppTest {

    @Before
    public void sesion() {
        TestUtil.sesionSembrada();
    }

    /** A fresh restaurant of the seeded entity on the given plan, with an info book when archivo is given. */
    private static String restaurante(String plan, String archivo) {
        // The token is "Res" plus System.nanoTime in base 36, so each call names a distinct
        // restaurant and tests do not share book records.
        String token = "Res" + Long.toString(System.nanoTime(), 36);
        // The restaurant belongs to the seeded entity, so it matches the entity token already in
        // the session.
        BackendStandIn.add("restaurant", Map.of("TokenElemento", token, "TokenEntidad", "EntSeedTok3n0001",
                "NombreElemento", "Libro " + token, "Plan", plan, "Moneda", "EUR", "TipoEstablecimiento", "1"));
        if (archivo != null) {
            // The book starts inactive ("0") with Pen set to "Pen" plus the token; the toggle
            // tests read Activo back from this record.
            BackendStandIn.add("libro", Map.of("TokenElemento", token, "Archivo", archivo, "Pen", "Pen" + token, "Activo", "0"));
        }
        // Stores the new restaurant and its plan as the active ones, which the screen reads when
        // it opens.
        TestUtil.sesion("TokenElementoActivo", token, "PlanElementoActivo", plan);
        return token;
    }

    private static ActivityLibroInformativo abrir(String archivo) {
        ActivityLibroInformativo activity = Robolectric.buildActivity(ActivityLibroInformativo.class).setup().get();
        TextView tv = activity.findViewById(R.id.tv);
        // The name shows up after setup, so abrir polls until tv holds the expected file name
        // before the test goes on.
        TestUtil.esperar(() -> tv.getText().toString().equals(archivo));
        return activity;
    }

    private static Switch interruptor(Activity activity) {
        return activity.findViewById(R.id.switch1);
    }

    @Test
    public void openingShowsStoredFileAndActiveSwitch() {
        ActivityLibroInformativo activity = abrir("libro-casa-demo.pdf");
        assertEquals("PenSeedTok3n0001", ((TextView) activity.findViewById(R.id.tv_pen)).getText().toString());
        // The seeded book is active, so the switch is expected to become checked once loading
        // ends.
        TestUtil.esperar(() -> interruptor(activity).isChecked());
        assertEquals("Casa Demo", ((TextView) activity.findViewById(R.id.NombreRestaurante)).getText().toString());
    }

    @Test
    public void togglingSwitchStoresState() {
        String token = restaurante("1", "normas.pdf");
        ActivityLibroInformativo activity = abrir("normas.pdf");
        assertFalse(interruptor(activity).isChecked());
        interruptor(activity).performClick();
        TestUtil.esperar(() -> "1".equals(BackendStandIn.find("libro", "TokenElemento", token).get("Activo")));
        ActivityLibroInformativo otraVez = abrir("normas.pdf");
        TestUtil.esperar(() -> interruptor(otraVez).isChecked());
        assertTrue(interruptor(activity).isChecked());
    }

    @Test
    public void failedToggleRevertsSwitch() {
        String token = restaurante("1", "borrado.pdf");
        ActivityLibroInformativo activity = abrir("borrado.pdf");
        // This runs after opening, so the screen still shows borrado.pdf while the record has no
        // file.
        BackendStandIn.update("libro", "TokenElemento", token, "Archivo", ""); // no file left to activate
        interruptor(activity).performClick();
        // The switch flips at once on click; only after the "Error" toast is it set back, and the
        // record keeps "0".
        assertTrue(interruptor(activity).isChecked());
        TestUtil.esperar(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(interruptor(activity).isChecked());
        assertEquals("0", BackendStandIn.find("libro", "TokenElemento", token).get("Activo"));
    }

    /** Taps the button, checks the PDF picker and hands it back a content:// PDF with its name and bytes. */
    private static void elegirPdf(ActivityLibroInformativo activity, String nombre, String contenido) {
        ((Button) activity.findViewById(R.id.btn)).performClick();
        // The button click must have queued a GET_CONTENT picker limited to application/pdf.
        Intent picker = TestUtil.siguiente(activity);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("application/pdf", picker.getType());
        Uri uri = Uri.parse("content://documentos/" + nombre);
        // The cursor answers the display-name query: DISPLAY_NAME maps to column 0, and getString
        // returns nombre for any column, so the screen reads nombre as the picked file's name.
        shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                // Any other column reports -1, meaning not present.
                return MediaStore.Images.Media.DISPLAY_NAME.equals(column) ? 0 : -1;
            }

            @Override
            public String getString(int column) {
                return nombre;
            }

            @Override
            public void close() {
            }
        });
        // ISO-8859-1 maps each char to one byte, so the stream holds exactly the string's
        // characters; "%PDF-1.4 demo" gives 13 bytes.
        shadowOf(activity.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(contenido.getBytes(StandardCharsets.ISO_8859_1)));
        // Hands the picker back a successful result with uri as its data, as if the user had
        // chosen that document.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void paidPlanUploadsPickedPdf() {
        // With plan "3" the button opens the picker instead of billing.
        String token = restaurante("3", "viejo.pdf");
        ActivityLibroInformativo activity = abrir("viejo.pdf");
        elegirPdf(activity, "carta-nueva.pdf", "%PDF-1.4 demo");
        TestUtil.esperar(() -> ((TextView) activity.findViewById(R.id.tv)).getText().toString().equals("carta-nueva.pdf"));
        assertEquals("Libro informativo subido correctamente", ShadowToast.getTextOfLatestToast());
        String pen = BackendStandIn.find("libro", "TokenElemento", token).get("Pen");
        assertEquals(pen, ((TextView) activity.findViewById(R.id.tv_pen)).getText().toString());
        activity.findViewById(R.id.tv).performClick();
        assertEquals("https://www.app-backend.example/core/finestraadjunts.php/main/es--obrir-" + pen,
                TestUtil.siguiente(activity).getDataString());
    }

    @Test
    public void uploadOfNonPdfShowsMessageAndKeepsName() {
        // Plan "2" also reaches the picker, so a non-PDF pick is rejected with a toast and tv
        // keeps the old name.
        restaurante("2", "viejo.pdf");
        ActivityLibroInformativo activity = abrir("viejo.pdf");
        elegirPdf(activity, "foto.png", "PNG data");
        TestUtil.esperar(() -> "El archivo no es un PDF".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("viejo.pdf", ((TextView) activity.findViewById(R.id.tv)).getText().toString());
    }

    @Test
    public void freePlanGoesToBilling() {
        ActivityLibroInformativo activity = abrir("libro-casa-demo.pdf");
        // On the seeded restaurant's plan the upload button reads "PREMIUM", and both it and the
        // file name start the billing screen.
        assertEquals("PREMIUM", ((Button) activity.findViewById(R.id.btn)).getText().toString());
        activity.findViewById(R.id.btn).performClick();
        TestUtil.abre(activity, ActivityOpcionesFacturacion.class);
        activity.findViewById(R.id.tv).performClick();
        TestUtil.abre(activity, ActivityOpcionesFacturacion.class);
    }
}
