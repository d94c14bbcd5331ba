/*
 * Tests the loyalty scanner and its result screen. The helper leer hands decoded QR text to
 * ActivityEscaneaFidelidad by reflection in place of the camera. A valid customer link makes the
 * scanner start ActivityResultadoEscaneaFidelidad with the customer token and the units. resultado
 * builds that screen and waits for its loading container to hide, then tests check the image,
 * text, free-item box and last sound played. Sessions come from barSembrado for a consumptions
 * card or from TarjetaFidelidadTest.local for a points card, and each test uses a fresh random
 * customer.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Scanning a customer's QR: the units, the card type, the movement the stand-in counts and its outcome. */
public class EscaneaFidelidadTest extends AppTest {

    /** The sounds the result screen played (their raw resource ids). */
    private final List<ShadowMediaPlayer> sonidos = new ArrayList<>();

    @Before
    public void altavoz() {
        // The host's part: every sound can be played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // The create listener is static on ShadowMediaPlayer, so it is set before each test to
        // point at this instance's list; the last entry is the sound played last.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sonidos.add(shadow));
    }

    /** The seeded bar's session: a consumptions card, 3 consumptions earn a free item. */
    private static void barSembrado() {
        TestUtil.sesion("TokenUserAPP", "UsrFideTok3n0001", "TokenEntidad", "EntFideTok3n0001",
                "TokenElementoActivo", "ResFideTok3n0001", "NombreElementoActivo", "Bar Fidelidad",
                "PlanElementoActivo", "1", "Rol", "2", "IdiomaAPP", "es", "PaisActual", "es");
    }

    private static String cliente() {
        // Gives 16 hex characters from a random UUID; invalidQrIsIgnored drops one to get a
        // 15-character token, which the scanner rejects.
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    /** Hands a decoded code in where the camera's analyzer does. */
    private static void leer(ActivityEscaneaFidelidad a, String codigo) throws Exception {
        // manejarTokenDetectado is private, so reflection reaches it; an exception inside it
        // surfaces as InvocationTargetException and fails the test.
        Method m = ActivityEscaneaFidelidad.class.getDeclaredMethod("manejarTokenDetectado", String.class);
        m.setAccessible(true);
        m.invoke(a, codigo);
    }

    /** The result screen as the scanner opens it, once the stand-in has answered. */
    private static ActivityResultadoEscaneaFidelidad resultado(Intent intent) {
        ActivityResultadoEscaneaFidelidad r =
                Robolectric.buildActivity(ActivityResultadoEscaneaFidelidad.class, intent).setup().get();
        // The loading container turning INVISIBLE marks that the scan's answer has been applied.
        TestUtil.esperar(() -> r.findViewById(R.id.cargandocontainer).getVisibility() == View.INVISIBLE);
        return r;
    }

    private static Intent escaneo(String cliente, String cantidad) {
        return new Intent(RuntimeEnvironment.getApplication(), ActivityResultadoEscaneaFidelidad.class)
                .putExtra("TokenClinenteAPP", cliente).putExtra("Cantidad", cantidad);
    }

    private static int imagen(android.app.Activity a) {
        // The resource id the result image was created from, so results compare directly with
        // R.drawable ids.
        return shadowOf(((ImageView) a.findViewById(R.id.imatgeresultat)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void customersQrIsCountedAndTheThirdConsumptionEarnsAFreeItem() throws Exception {
        barSembrado();
        ActivityEscaneaFidelidad a = Robolectric.buildActivity(ActivityEscaneaFidelidad.class).setup().get();
        // From its starting value, one tap on plus gives 2, so the consumptions card starts at 1
        // unit.
        a.findViewById(R.id.imageButtonMas).performClick();
        assertEquals("2", TestUtil.texto(a, R.id.Unidades));
        String cliente = cliente();
        // The customer token is taken from the link's TokenUserApp parameter.
        leer(a, "https://qr.example/cliente?TokenUserApp=" + cliente);
        Intent intent = TestUtil.abre(a, ActivityResultadoEscaneaFidelidad.class);
        assertEquals(cliente, intent.getStringExtra("TokenClinenteAPP"));
        assertEquals("2", intent.getStringExtra("Cantidad"));

        ActivityResultadoEscaneaFidelidad r = resultado(intent);
        // Two consumptions counted: ok image, the counted text followed by " 2", no free-item box
        // yet and the open_door sound.
        assertEquals(R.drawable.ok_gran, imagen(r));
        assertEquals(r.getString(R.string.result_fidel_contabilizado) + " 2", TestUtil.texto(r, R.id.textoresultado));
        assertEquals(View.INVISIBLE, r.findViewById(R.id.gratiscontainer).getVisibility());
        assertEquals(R.raw.open_door, sonidos.get(sonidos.size() - 1).getSourceResId());

        // One more consumption brings this customer to three, the number the seeded bar needs for
        // a free item, so the box shows 1 and the chicken sound plays.
        ActivityResultadoEscaneaFidelidad otra = resultado(escaneo(cliente, "1"));
        assertEquals(View.VISIBLE, otra.findViewById(R.id.gratiscontainer).getVisibility());
        assertEquals("1", TestUtil.texto(otra, R.id.numerogratis));
        assertEquals(R.raw.chicken, sonidos.get(sonidos.size() - 1).getSourceResId());
    }

    @Test
    public void unitsGoUpAndDownButNotBelowZero() {
        barSembrado();
        ActivityEscaneaFidelidad a = Robolectric.buildActivity(ActivityEscaneaFidelidad.class).setup().get();
        EditText unidades = a.findViewById(R.id.Unidades);
        // From an empty field, plus treats the blank as 0 and gives 1; two taps on minus then stop
        // at 0 instead of -1.
        unidades.setText("");
        a.findViewById(R.id.imageButtonMas).performClick();
        assertEquals("1", unidades.getText().toString());
        a.findViewById(R.id.imageButtonMenos).performClick();
        a.findViewById(R.id.imageButtonMenos).performClick();
        assertEquals("0", unidades.getText().toString());
    }

    @Test
    public void pointsCardSwitchesTheInstructionsAndResetsTheUnits() {
        TarjetaFidelidadTest.local("TipoTarjetaFidelidad", "2", "ConsumosFidelidad", "10");
        ActivityEscaneaFidelidad a = Robolectric.buildActivity(ActivityEscaneaFidelidad.class).setup().get();
        // The points-card settings apply after setup, so the test waits for the instruction text
        // to change before checking that the units were reset to 0.
        TestUtil.esperar(() -> TestUtil.texto(a, R.id.TextExplain1).equals(a.getString(R.string.fidel_paso1)));
        assertEquals("0", TestUtil.texto(a, R.id.Unidades));
    }

    @Test
    public void pointsAreAddedThenUsedButNeverBeyondTheBalance() {
        TarjetaFidelidadTest.local("TipoTarjetaFidelidad", "2", "ConsumosFidelidad", "10");
        String cliente = cliente();
        // Worked through: +5 adds 5 points for a balance of 5, -3 uses 3 and leaves 2, and a
        // second -3 would exceed the balance, so it shows ko with empty text.
        ActivityResultadoEscaneaFidelidad r = resultado(escaneo(cliente, "5"));
        String puntos = r.getString(R.string._puntos);
        assertEquals(r.getString(R.string.result_fidel_add) + " 5 " + puntos, TestUtil.texto(r, R.id.textoresultado));
        r = resultado(escaneo(cliente, "-3"));
        assertEquals(r.getString(R.string.result_fidel_utilizado) + " 3 " + puntos, TestUtil.texto(r, R.id.textoresultado));
        r = resultado(escaneo(cliente, "-3"));
        assertEquals(R.drawable.ko_gran, imagen(r));
        assertEquals("", TestUtil.texto(r, R.id.textoresultado));
    }

    @Test
    public void returnedConsumptionsAreTakenOffTheCard() {
        barSembrado();
        String cliente = cliente();
        resultado(escaneo(cliente, "2"));
        // Two consumptions come first, so returning one is reported as returned 1, and no free
        // item appears.
        ActivityResultadoEscaneaFidelidad r = resultado(escaneo(cliente, "-1"));
        assertEquals(r.getString(R.string.result_fidel_devuelto) + " 1", TestUtil.texto(r, R.id.textoresultado));
        assertEquals(View.INVISIBLE, r.findViewById(R.id.gratiscontainer).getVisibility());
    }

    @Test
    public void invalidQrIsIgnored() throws Exception {
        barSembrado();
        ActivityEscaneaFidelidad a = Robolectric.buildActivity(ActivityEscaneaFidelidad.class).setup().get();
        // Clears anything started during setup, so only the scans below could fill the queue.
        shadowOf(a).clearNextStartedActivities();
        // Three rejected inputs: a bare barcode number, a link without TokenUserApp and a
        // 15-character token; none starts an activity.
        leer(a, "8412345678905");
        leer(a, "https://qr.example/cliente?Otro=" + cliente());
        leer(a, "https://qr.example/cliente?TokenUserApp=" + cliente().substring(1));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void emptyUnitsOrAnotherEntitysSessionShowKo() {
        barSembrado();
        // An empty units value ends in ko.
        ActivityResultadoEscaneaFidelidad r = resultado(escaneo(cliente(), ""));
        assertEquals(R.drawable.ko_gran, imagen(r));
        // Only the active restaurant changes, to the other seeded one; the answer is 401, shown as
        // the generic error toast with the code in brackets.
        TestUtil.sesion("TokenElementoActivo", "ResSeedTok3n0001");
        r = resultado(escaneo(cliente(), "1"));
        assertEquals(R.drawable.ko_gran, imagen(r));
        assertEquals(r.getString(R.string.error1_errorPreRegistro2) + " (401)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backFromTheResultScansAgainAndFromTheScannerGoesHome() {
        barSembrado();
        ActivityResultadoEscaneaFidelidad r = resultado(escaneo(cliente(), "1"));
        TestUtil.click(r, "back");
        // Back from the result reopens the scanner for the next code, while back from the scanner
        // goes to MainActivity.
        TestUtil.abre(r, ActivityEscaneaFidelidad.class);
        ActivityEscaneaFidelidad a = Robolectric.buildActivity(ActivityEscaneaFidelidad.class).setup().get();
        a.onBackPressed();
        TestUtil.abre(a, MainActivity.class);
    }

    @Test
    public void openingAsksForTheCameraAndADenialIsShown() {
        barSembrado();
        ActivityEscaneaFidelidad a = Robolectric.buildActivity(ActivityEscaneaFidelidad.class).setup().get();
        // The advertising page carries the user token that barSembrado stored.
        assertTrue(TestUtil.url(a, R.id.WebViewPublicidad).contains("?Vista=8VistaPubli&TokenUserApp=UsrFideTok3n0001&"));
        ShadowActivity.PermissionsRequest pedido = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, pedido.requestedPermissions[0]);
        // The system's dialog: the user says no.
        a.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permiso de cámara requerido", ShadowToast.getTextOfLatestToast());
    }
}
