/*
 * Drives the Wi-Fi QR and super QR forms under Robolectric from a seeded session, and checks the
 * URL each form hands to the browser. rellenar opens a form, waits for the Wi-Fi fields that are
 * loaded after setup, and sets fixed spinner and checkbox choices. navegador then takes the next
 * started intent, requires it to be a browser view and returns its URL for comparison. Other tests
 * cover the empty-field checks, the plan gate that sends the free plan to billing, and the viewer
 * screen, which is built straight from intent extras and returns to the form it came from.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The QR and super QR forms: the Wi-Fi data from the stand-in, the QR page they open, the plan gate. */
public class QrTest extends AppTest {

    @Before
    public void sesion() {
        // The expected URLs below carry ResSeedTok3n0001 and EntSeedTok3n0001, so they depend on
        // this seeded session.
        TestUtil.sesionSembrada();
    }

    /** Opens the screen, waits for the stand-in's Wi-Fi data, then picks size 2, colour 1 and both fields. */
    private static <T extends Activity> T rellenar(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        EditText red = activity.findViewById(R.id.WifiRed);
        // The Wi-Fi data arrives after setup, so the name field is polled until it is non-empty.
        // Reading the password before that would compare against an empty field.
        TestUtil.esperar(() -> red.getText().length() > 0);
        assertEquals("demo-wifi-1234", ((EditText) activity.findViewById(R.id.WifiPwd)).getText().toString());
        ((Spinner) activity.findViewById(R.id.qr_spinner_medidas)).setSelection(2);
        ((Spinner) activity.findViewById(R.id.qr_spinner_tipogeneracion)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.qr_spinner_color)).setSelection(1);
        ((CheckBox) activity.findViewById(R.id.mostrar_red)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.mostrar_pwd)).setChecked(true);
        // The choices made above send posmedidas=2, possalida=1, color=1, mostrarRed=1 and
        // mostrarClave=1, as the expected URL in the first test shows.
        return activity;
    }

    private static String navegador(Activity activity) {
        // Fails unless the next started intent is an ACTION_VIEW, whose data string is the page
        // URL.
        Intent intent = TestUtil.siguiente(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void generarQrOpensQrPageWithChoicesTokenAndWifi() {
        ActivityGenerarQR activity = rellenar(ActivityGenerarQR.class);
        TestUtil.click(activity, "GenerarQR");
        // Here the space in the Wi-Fi name is sent as +, while the super QR URL below carries it
        // as %20.
        assertEquals("https://www.app.example/srv/generarQR.php/main/es?tokenElemento=ResSeedTok3n0001&posmedidas=2"
                + "&mostrarRed=1&mostrarClave=1&possalida=1&color=1&RedW=CasaDemo+WiFi&RedP=demo-wifi-1234",
                navegador(activity));
        activity.onBackPressed();
        TestUtil.abre(activity, MainActivity.class);
    }

    @Test
    public void chosenOutputTypeIsSent() {
        ActivityGenerarQR qr = rellenar(ActivityGenerarQR.class);
        ((Spinner) qr.findViewById(R.id.qr_spinner_tipogeneracion)).setSelection(0);
        TestUtil.click(qr, "GenerarQR");
        // The & on both sides makes the match hold only when possalida is exactly 0 and another
        // parameter follows.
        assertTrue(navegador(qr).contains("&possalida=0&"));
        // The super QR form needs a paid plan, so plan 3 is put in the session before that form is
        // opened.
        TestUtil.sesion("PlanElementoActivo", "3");
        ActivityGenerarSuperQR superQr = rellenar(ActivityGenerarSuperQR.class);
        ((Spinner) superQr.findViewById(R.id.qr_spinner_tipogeneracion)).setSelection(0);
        TestUtil.click(superQr, "GenerarQR");
        assertTrue(navegador(superQr).contains("&possalida=0&"));
    }

    @Test
    public void shownWifiFieldMustNotBeEmpty() {
        TestUtil.sesion("TokenElementoActivo", "ResSeedTok3n0002", "NombreElementoActivo", "Mar Demo");
        // There is no wait for the Wi-Fi data here. The test relies on the name field being empty
        // when it first clicks.
        ActivityGenerarQR activity = Robolectric.buildActivity(ActivityGenerarQR.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.mostrar_red)).setChecked(true);
        TestUtil.click(activity, "GenerarQR");
        assertEquals(activity.getString(R.string._act_generarqr_red), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.WifiRed)).setText("Mar");
        ((CheckBox) activity.findViewById(R.id.mostrar_pwd)).setChecked(true);
        // With the name filled, the same click now stops on the empty password that mostrar_pwd
        // asks to show.
        TestUtil.click(activity, "GenerarQR");
        assertEquals(activity.getString(R.string._act_generarqr_pwd), ShadowToast.getTextOfLatestToast());
        Intent ultima = shadowOf(activity).getNextStartedActivity(); // the latest one started, if any
        // Passes when nothing was started, or when the last start was not a browser view.
        assertFalse(ultima != null && Intent.ACTION_VIEW.equals(ultima.getAction()));
    }

    @Test
    public void superQrOnPaidPlanOpensQrPageWithEntityToken() {
        TestUtil.sesion("PlanElementoActivo", "3");
        ActivityGenerarSuperQR activity = rellenar(ActivityGenerarSuperQR.class);
        TestUtil.click(activity, "GenerarQR");
        // The super QR URL uses another host than the plain QR and adds tokenEntidadSuperQR
        // between possalida and color.
        assertEquals("https://www.app-core.example/core/generarQR.php/main/es?tokenElemento=ResSeedTok3n0001"
                + "&posmedidas=2&mostrarRed=1&mostrarClave=1&possalida=1&tokenEntidadSuperQR=EntSeedTok3n0001"
                + "&color=1&RedW=CasaDemo%20WiFi&RedP=demo-wifi-1234", navegador(activity));
    }

    @Test
    public void superQrOnFreePlanGoesToBilling() {
        ActivityGenerarSuperQR activity = Robolectric.buildActivity(ActivityGenerarSuperQR.class).setup().get();
        // With no plan set in the session, the form shows the PREMIUM label and leaves mostrar_red
        // disabled. Generating then opens billing instead of a QR page.
        assertEquals("PREMIUM", ((TextView) activity.findViewById(R.id.myImageViewText)).getText().toString());
        assertFalse(activity.findViewById(R.id.mostrar_red).isEnabled());
        TestUtil.click(activity, "GenerarQR");
        TestUtil.abre(activity, ActivityOpcionesFacturacion.class);
        activity.onBackPressed();
        TestUtil.abre(activity, MainActivity.class);
    }

    /**
     * Builds the viewer directly from extras. entidad decides whether a tokenEntidadSuperQR
     * parameter is added, and origen decides which form Back returns to, as the two cases below
     * show.
     */
    private static ActivityQRgenerado visor(String entidad, String origen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityQRgenerado.class)
                .putExtra("tokenElemento", "ResSeedTok3n0001").putExtra("posmedidas", "1").putExtra("mostrarRed", "0")
                .putExtra("mostrarClave", "0").putExtra("possalida", "1").putExtra("tokenEntidadSuperQR", entidad)
                .putExtra("act_origen", origen);
        return Robolectric.buildActivity(ActivityQRgenerado.class, intent).setup().get();
    }

    @Test
    public void qrViewerShowsPageAndGoesBackToItsOrigin() {
        ActivityQRgenerado plano = visor("0", "1");
        // With entidad "0" the URL has no tokenEntidadSuperQR, and origen "1" sends Back to the
        // plain QR form and finishes the viewer.
        assertEquals("https://www.backend.example/core/generarQR.php/main/es?tokenElemento=ResSeedTok3n0001"
                + "&posmedidas=1&mostrarRed=0&mostrarClave=0&possalida=1", TestUtil.url(plano, R.id.WebViewTPV));
        plano.onBackPressed();
        TestUtil.abre(plano, ActivityGenerarQR.class);
        assertTrue(plano.isFinishing());

        ActivityQRgenerado superQr = visor("EntSeedTok3n0001", "2");
        // With a real entity token, the token is appended last, and origen "2" leads Back to the
        // super QR form.
        assertEquals("https://www.backend.example/core/generarQR.php/main/es?tokenElemento=ResSeedTok3n0001"
                + "&posmedidas=1&mostrarRed=0&mostrarClave=0&possalida=1&tokenEntidadSuperQR=EntSeedTok3n0001",
                TestUtil.url(superQr, R.id.WebViewTPV));
        superQr.onBackPressed();
        TestUtil.abre(superQr, ActivityGenerarSuperQR.class);
    }
}
