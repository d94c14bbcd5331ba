/*
 * Tests the loyalty card settings screen against BackendStandIn, each test on a restaurant row of
 * its own. local() adds that row with the card fields a test needs and puts a matching manager
 * session in place. abrir opens the screen and waits until the loaded data fills the consumptions
 * field, guardar clicks save and waits for the success toast, and guardado reads a field back from
 * the stored row. Tests on the picture also call descargada, so the image download has finished
 * before they look at the thumbnail.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.BackendStandIn;

/** The loyalty card's settings: loaded from the stand-in, saved, switched on and off, its picture. */
public class TarjetaFidelidadTest extends AppTest {

    /**
     * A fresh restaurant of the loyalty area's seeded entity (stubs/seed.txt) with the given card
     * fields, and its manager's session on it, as a login would leave it.
     */
    static String local(String... campos) {
        // The 32 hex digits of a random UUID are cut to 16. Every call gets a new row, so tests do
        // not see each other's changes.
        String token = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        Map<String, String> r = new HashMap<>();
        r.put("TokenElemento", token);
        r.put("TokenEntidad", "EntFideTok3n0001");
        r.put("NombreElemento", "Bar " + token);
        // campos are key, value pairs, so local("ConsumosFidelidad", "4") stores
        // ConsumosFidelidad=4. An odd count throws on the last key, and a pair can overwrite the
        // three defaults above.
        for (int i = 0; i < campos.length; i += 2) {
            r.put(campos[i], campos[i + 1]);
        }
        BackendStandIn.add("restaurant", r);
        // PlanElementoActivo "1" is the plan the first test calls free, under which
        // checkbox_traducir is disabled.
        TestUtil.sesion("TokenUserAPP", "UsrFideTok3n0001", "TokenEntidad", "EntFideTok3n0001",
                "TokenElementoActivo", token, "NombreElementoActivo", "Bar " + token, "PlanElementoActivo", "1",
                "Rol", "2", "IdiomaAPP", "es", "PaisActual", "es");
        return token;
    }

    /** Opens the screen from the hub and waits until the stand-in's card has filled the form. */
    private static ActivityTarjetaFidelidad abrir() {
        ActivityTarjetaFidelidad a = Robolectric.buildActivity(ActivityTarjetaFidelidad.class).setup().get();
        // The field is filled from ConsumosFidelidad, so callers must seed a non-empty value or
        // this wait cannot succeed.
        TestUtil.esperar(() -> ((EditText) a.findViewById(R.id.editText2)).length() > 0);
        return a;
    }

    private static void guardar(Activity a) {
        // Clearing earlier toasts keeps a success message from a previous save from ending the
        // wait at once.
        ShadowToast.reset();
        TestUtil.click(a, "SendTarjetaFidelidad");
        TestUtil.esperar(() -> a.getString(R.string._act_modmenu_cambiook).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String guardado(String token, String campo) {
        return BackendStandIn.find("restaurant", "TokenElemento", token).get(campo);
    }

    @Test
    public void openingFillsTheFormFromTheStandIn() {
        // TipoTarjetaFidelidad "2" selects the points radio and hides porcada.
        local("ConsumosFidelidad", "5", "TipoTarjetaFidelidad", "2", "TextoExplicativo", "Un punto por euro",
                "TarjetaActiva", "1");
        ActivityTarjetaFidelidad a = abrir();
        assertEquals("5", TestUtil.texto(a, R.id.editText2));
        assertTrue(((RadioButton) a.findViewById(R.id.radio_puntos)).isChecked());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.porcada).getVisibility());
        assertEquals("Un punto por euro", TestUtil.texto(a, R.id.editTextTextMultiLine));
        assertTrue(((Switch) a.findViewById(R.id.switch1)).isChecked());
        assertFalse(a.findViewById(R.id.checkbox_traducir).isEnabled()); // free plan
    }

    @Test
    public void openingWithAnotherEntitysRestaurantShowsTheErrorCode() {
        local();
        // The session now points at the seeded restaurant of another entity. abrir is not used
        // because the form is not expected to fill, and the refusal toast carries code 401.
        TestUtil.sesion("TokenElementoActivo", "ResSeedTok3n0001");
        Robolectric.buildActivity(ActivityTarjetaFidelidad.class).setup();
        TestUtil.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error1_errorPreRegistro2) + " (401)",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savingTypeConsumptionsAndTextStoresThemForTheNextOpening() {
        local("ConsumosFidelidad", "4", "TipoTarjetaFidelidad", "2", "TextoExplicativo", "antes");
        ActivityTarjetaFidelidad a = abrir();
        ((RadioButton) a.findViewById(R.id.radio_consumos)).performClick();
        // Choosing consumptions shows porcada. The save below stores type "1" for it, while points
        // is stored as "2", as the next test checks.
        assertEquals(View.VISIBLE, a.findViewById(R.id.porcada).getVisibility());
        ((EditText) a.findViewById(R.id.editText2)).setText("7");
        ((EditText) a.findViewById(R.id.editTextTextMultiLine)).setText("Siete cafés, uno gratis");
        guardar(a);
        assertEquals("7", TestUtil.prefs().getString("ConsumosFidelidad", ""));
        assertEquals("1", TestUtil.prefs().getString("TipoTarjetaFidelidad", ""));

        // A second screen loads the saved row again, so these checks read back what the save
        // wrote.
        ActivityTarjetaFidelidad otra = abrir();
        assertEquals("7", TestUtil.texto(otra, R.id.editText2));
        assertTrue(((RadioButton) otra.findViewById(R.id.radio_consumos)).isChecked());
        assertEquals("Siete cafés, uno gratis", TestUtil.texto(otra, R.id.editTextTextMultiLine));
    }

    @Test
    public void consumptionsCardNeedsConsumptionsAboveZeroPointsCardDoesNot() {
        String token = local("ConsumosFidelidad", "4", "TipoTarjetaFidelidad", "1");
        ActivityTarjetaFidelidad a = abrir();
        EditText consumos = a.findViewById(R.id.editText2);
        // A blank value fails with the generic error and "0" fails with the explicit message. In
        // both cases the save button stays enabled and the stored 4 is untouched.
        consumos.setText(" ");
        TestUtil.click(a, "SendTarjetaFidelidad");
        assertEquals(a.getString(R.string.preregistro_error1), ShadowToast.getTextOfLatestToast());
        consumos.setText("0");
        TestUtil.click(a, "SendTarjetaFidelidad");
        assertEquals("Los consumos tienen que ser mayores de 0", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.botoadd).isEnabled());
        assertEquals("4", guardado(token, "ConsumosFidelidad"));

        ((RadioButton) a.findViewById(R.id.radio_puntos)).performClick();
        // With the points type the field still holds "0", and the save goes through.
        guardar(a);
        assertEquals("2", guardado(token, "TipoTarjetaFidelidad"));
    }

    @Test
    public void switchTurnsTheCardOnAndOff() {
        String token = local("ConsumosFidelidad", "4", "TarjetaActiva", "0");
        ActivityTarjetaFidelidad a = abrir();
        Switch sw = a.findViewById(R.id.switch1);
        assertFalse(sw.isChecked());
        // The switch saves on its own, without the save button, and the wait polls the stored row.
        sw.performClick();
        TestUtil.esperar(() -> "1".equals(guardado(token, "TarjetaActiva")));
        // abrir() makes a new screen just to check the loaded state; sw still belongs to the first
        // screen.
        assertTrue(((Switch) abrir().findViewById(R.id.switch1)).isChecked());
        sw.performClick();
        TestUtil.esperar(() -> "0".equals(guardado(token, "TarjetaActiva")));
        assertFalse(((Switch) abrir().findViewById(R.id.switch1)).isChecked());
    }

    @Test
    public void switchRefusedByTheStandInGoesBackWithError() {
        String token = local("ConsumosFidelidad", "4", "TarjetaActiva", "0");
        ActivityTarjetaFidelidad a = abrir();
        TestUtil.sesion("TokenUserAPP", "UsrSeedTok3n0001"); // a user of another entity
        Switch sw = a.findViewById(R.id.switch1);
        // The user changes only after loading, so just the switch's request is refused.
        sw.performClick();
        TestUtil.esperar(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the switch is turned back off and the stored value stays "0".
        assertFalse(sw.isChecked());
        assertEquals("0", guardado(token, "TarjetaActiva"));
    }

    /** Waits until the stored picture's download (an AsyncTask started by the load) has ended. */
    private static void descargada() throws InterruptedException {
        CountDownLatch descargada = new CountDownLatch(1);
        // AsyncTask.SERIAL_EXECUTOR runs its tasks one at a time in order. This countdown
        // therefore runs only after tasks queued there before it, such as one started with
        // execute().
        AsyncTask.SERIAL_EXECUTOR.execute(descargada::countDown);
        assertTrue(descargada.await(15, TimeUnit.SECONDS));
        // Running the main looper's pending work applies what the finished task posted back to the
        // UI.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedImageIsSavedAndShownOnTheNextOpening() throws Exception {
        String token = local("ConsumosFidelidad", "4");
        ActivityTarjetaFidelidad a = abrir();
        a.findViewById(R.id.btnBuscar).performClick(); // without the storage permission: asked for it
        assertEquals(a.getString(R.string.act_modpla_nogal), ShadowToast.getTextOfLatestToast());

        // With the permission granted, the same click starts a chooser for a result instead of
        // showing the toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.btnBuscar).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The gallery's part: it hands back a picture.
        Uri foto = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The 64x48 PNG is registered for the content Uri, so reading that Uri through the
        // resolver returns it. receiveResult then hands the Uri to the screen as the gallery's
        // answer.
        shadowOf(a.getContentResolver()).registerInputStream(foto, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(foto));

        Bitmap preview = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.thumb1)).getDrawable()).getBitmap();
        // The picked 64x48 picture is shown 320 wide, and the notice says the image changed.
        assertEquals(320, preview.getWidth());
        assertEquals(a.getString(R.string._act_modpla_imgact), TestUtil.texto(a, R.id.avisoverticalcom1));
        guardar(a);
        assertFalse(guardado(token, "FotoFidelidad").isEmpty());
        // After saving, the stored row has a picture and the change notice is hidden.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.avisoverticalcom1).getVisibility());

        ActivityTarjetaFidelidad otra = abrir();
        descargada();
        Bitmap guardada = ((BitmapDrawable) ((ImageView) otra.findViewById(R.id.thumb1)).getDrawable()).getBitmap();
        assertEquals(320, guardada.getWidth());
        // Reloaded from the stored row, the picture comes back as 320x170.
        assertEquals(170, guardada.getHeight());
    }

    @Test
    public void galleryAnswerWithoutAPictureKeepsTheCard() throws Exception {
        local("ConsumosFidelidad", "4");
        ActivityTarjetaFidelidad a = abrir();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.btnBuscar).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        // The gallery's part: it answers OK, but without a picture.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        // Or with one that cannot be opened.
        File borrada = File.createTempFile("tarjeta", ".png");
        // Deleting the temp file gives a file Uri that cannot be opened.
        borrada.delete();
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(borrada)));
        // Neither answer sets a picture: FotoRestaurante stays empty and no change notice appears.
        assertEquals("", a.getIntent().getStringExtra("FotoRestaurante"));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.avisoverticalcom1).getVisibility());
    }

    @Test
    public void saveRefusedByTheStandInShowsItsCodeAndCanBeRetried() {
        String token = local("ConsumosFidelidad", "4");
        ActivityTarjetaFidelidad a = abrir();
        TestUtil.sesion("TokenEntidad", "EntSeedTok3n0001"); // another entity's session
        ((EditText) a.findViewById(R.id.editText2)).setText("6");
        ShadowToast.reset();
        TestUtil.click(a, "SendTarjetaFidelidad");
        String rechazo = a.getString(R.string.error1_errorPreRegistro2) + " (0)";
        TestUtil.esperar(() -> rechazo.equals(ShadowToast.getTextOfLatestToast()));
        // The refusal brings back code 0, the button is enabled again for a retry, and the stored
        // 4 stays.
        assertTrue(a.findViewById(R.id.botoadd).isEnabled());
        assertEquals("4", guardado(token, "ConsumosFidelidad"));
    }

    @Test
    public void deletedImageIsGoneAfterTheNextSave() throws Exception {
        // The row starts with a stored picture, whose download is awaited before the picture is
        // deleted.
        String token = local("ConsumosFidelidad", "4", "FotoFidelidad", "aVZCT1J3MEtHZ28=");
        ActivityTarjetaFidelidad a = abrir();
        descargada();

        TestUtil.click(a, "EliminarFotoRestaurantecom1");
        assertEquals(View.VISIBLE, a.findViewById(R.id.avisoverticalcom1).getVisibility());
        // Deleting sets DeleteImagen to "1" in the preferences until a save. After the save, the
        // thumbnail is no_foto1, the stored picture is empty and the flag is back to "0".
        assertEquals("1", TestUtil.prefs().getString("DeleteImagen", ""));
        guardar(a);
        ImageView thumb = a.findViewById(R.id.thumb1);
        assertEquals(R.drawable.no_foto1, shadowOf(thumb.getDrawable()).getCreatedFromResId());
        assertEquals("", guardado(token, "FotoFidelidad"));
        assertEquals("0", TestUtil.prefs().getString("DeleteImagen", ""));
    }

    @Test
    public void backOpensTheScannerAndHomeTheHub() {
        local("ConsumosFidelidad", "4");
        ActivityTarjetaFidelidad a = abrir();
        TestUtil.click(a, "back");
        // Back leads to the loyalty scanner, and goHome leads to the hub.
        TestUtil.abre(a, ActivityEscaneaFidelidad.class);
        TestUtil.click(a, "goHome");
        TestUtil.abre(a, MainActivity.class);
    }
}
