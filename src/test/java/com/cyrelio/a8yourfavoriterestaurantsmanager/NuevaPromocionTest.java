/*
 * Drives the six new-promotion forms, NuevaPromocion0 to NuevaPromocion5, through Robolectric.
 * Each test opens a form, fills its fields and picks dates in the real DatePickerDialog. It then
 * waits for the cost calculation, sends the form and reads the row BackendStandIn stored under the
 * token that ActivityModificarPromocion was opened with. Negative tests send early and compare the
 * latest toast. Forms with a map go through abrirConMapa so the GoogleMap is kept in mapa for
 * circle checks, and address lookups hit the Geocoder shadow, whose static answer each test starts
 * empty.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.BackendStandIn;
import stubs.MapaStandIn;

/** Creating each type of promotion against the stand-in, and each form's own checks. */
@Config(shadows = NuevaPromocionTest.GeocoderDeLaPrueba.class)
public class NuevaPromocionTest extends AppTest {

    /** The host's geocoder: answers the address lookups with the places a test sets. */
    @Implements(Geocoder.class)
    public static class GeocoderDeLaPrueba {
        /**
         * Static, so a value set by one test survives into the next unless sesion() resets it; an
         * empty list is what the forms get when an address is not found.
         */
        static List<Address> respuesta = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocationName(String nombre, int max) {
            return respuesta;
        }
    }

    /**
     * The map handed to the last form opened with abrirConMapa; MapaStandIn.circulos reads the
     * circles drawn on it.
     */
    private GoogleMap mapa;

    @Before
    public void sesion() {
        // Runs before every test; tests that change session values with TestUtil.sesion do so
        // after this and before opening their form.
        TestUtil.sesionSembrada();
        // Resets the shared static answer so a place set by one test cannot answer another test's
        // lookup.
        GeocoderDeLaPrueba.respuesta = Collections.emptyList();
    }

    private static <T extends FragmentActivity> T abrir(Class<T> screen) {
        // setup() runs create, start, postCreate, resume and visible in one go, so no map is
        // handed over on this path.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Opens a form with a map: Play services hand the map over once the screen has asked for it. */
    private <T extends FragmentActivity> T abrirConMapa(Class<T> screen) {
        // Only create() runs here: the screen exists but has not started yet.
        ActivityController<T> controller = Robolectric.buildActivity(screen).create();
        // The map is handed over between create and start; the remaining lifecycle steps, the same
        // ones setup() would run, follow on the next line.
        mapa = MapaStandIn.entregar(controller.get());
        return controller.start().postCreate(null).resume().visible().get();
    }

    private static void escribir(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    private static void marcar(Activity a, int id) {
        ((CheckBox) a.findViewById(id)).setChecked(true);
    }

    /** Picks a date in the dialog the handler opens. */
    private static void fecha(Activity a, String handler, int dia) {
        // The handler name picks which date field the dialog fills: start, end or prize expiry.
        TestUtil.click(a, handler);
        // Lets the click's posted work run so the dialog exists before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 2 is March: dia 1 gives 2027-03-01, the
        // FechaInicio asserted after sending a type 0 promotion.
        dialog.updateDate(2027, 2, dia);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted so the chosen date is in the form before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 2027-03-01 to 2027-03-10: ten days. */
    private static void fechas(Activity a) {
        // showDatePickerDialog fills the start date, read back as FechaInicio 2027-03-01 in the
        // type 0 test.
        fecha(a, "showDatePickerDialog", 1);
        fecha(a, "showDatePickerDialog2", 10);
    }

    private static void calcular(Activity a) {
        TestUtil.click(a, "RecalcularCostePromocion");
        // The click starts the calculation; CalculaCosteBtn becoming enabled again marks its end,
        // so checks on Coste only run after it.
        TestUtil.esperar(() -> a.findViewById(R.id.CalculaCosteBtn).isEnabled());
    }

    /** Sends the form; the promotion the stand-in stored, once ActivityModificarPromocion opens with it. */
    private static Map<String, String> enviar(Activity a) {
        TestUtil.click(a, "SendModificarPromo");
        // TestUtil.abre returns the intent that opened the next screen; its TokenPromo extra keys
        // the stored row.
        String token = TestUtil.abre(a, ActivityModificarPromocion.class).getStringExtra("TokenPromo");
        // The promocion table row whose TokenPromocion matches that token.
        return BackendStandIn.find("promocion", "TokenPromocion", token);
    }

    private static void enviarYVer(Activity a, String toast) {
        TestUtil.click(a, "SendModificarPromo");
        // Only the latest toast is compared, so a screen that shows several toasts passes on the
        // last one.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void type0IsCreatedOnThePremiumPlan() {
        // Plan value 3 is set before opening; on the default session the same form stops with
        // resumen_fact_premium, as the next test shows.
        TestUtil.sesion("PlanElementoActivo", "3");
        NuevaPromocion0 a = abrir(NuevaPromocion0.class);
        escribir(a, R.id.NumeroTotalEmisions, "100");
        fechas(a);
        calcular(a);
        assertEquals("15.00 EUR", TestUtil.texto(a, R.id.Coste));
        marcar(a, R.id.checkBox2);
        marcar(a, R.id.checkBox);
        Map<String, String> promo = enviar(a);
        assertEquals("0", promo.get("TipoPromocion"));
        assertEquals("2027-03-01", promo.get("FechaInicio"));
        assertEquals("1", promo.get("Pagina2"));
        assertEquals("100", promo.get("Impactos"));
    }

    @Test
    public void type0OnTheFreePlanAsksForPremium() {
        NuevaPromocion0 a = abrir(NuevaPromocion0.class);
        // An empty form on the default session: the plan check gives its toast before any field
        // check.
        enviarYVer(a, a.getString(R.string.resumen_fact_premium));
    }

    @Test
    public void type0ChecksDatesEmissionsCostPagesAndTerms() {
        TestUtil.sesion("PlanElementoActivo", "3");
        NuevaPromocion0 a = abrir(NuevaPromocion0.class);
        TestUtil.click(a, "RecalcularCostePromocion");
        // No dates yet: recalculating shows aviso1.
        assertEquals(a.getString(R.string._promo_recalcula_aviso1), ShadowToast.getTextOfLatestToast());
        fechas(a);
        TestUtil.click(a, "RecalcularCostePromocion");
        // Dates but no emissions give aviso3, and sending with no cost gives aviso2.
        assertEquals(a.getString(R.string._promo_recalcula_aviso3), ShadowToast.getTextOfLatestToast());
        enviarYVer(a, a.getString(R.string._promo_recalcula_aviso2));
        escribir(a, R.id.NumeroTotalEmisions, "100");
        calcular(a);
        // With a cost but no box checked, sending stops at preregistro_error1; checking checkBox1
        // alone moves it on to preregistro_error3, while the create test checks checkBox2 and
        // checkBox.
        enviarYVer(a, a.getString(R.string.preregistro_error1));
        marcar(a, R.id.checkBox1);
        enviarYVer(a, a.getString(R.string.preregistro_error3));
        escribir(a, R.id.NumeroTotalEmisions, "200");
        // Editing emissions after a calculation drops the cost to "0,00", written with a comma,
        // unlike the "15.00 EUR" that a calculation shows.
        assertEquals("0,00", TestUtil.texto(a, R.id.Coste));
    }

    @Test
    public void type1IsCreatedWithItsCostAndImpressions() {
        NuevaPromocion1 a = abrir(NuevaPromocion1.class);
        escribir(a, R.id.NombrePromo, "Menú de primavera");
        escribir(a, R.id.eTTextoPromo, "Dos platos y postre");
        fechas(a);
        calcular(a);
        assertEquals("10.00 EUR", TestUtil.texto(a, R.id.Coste));
        // Impresiones stays "0" for type 1 even after its cost is calculated.
        assertEquals("0", TestUtil.texto(a, R.id.Impresiones));
        marcar(a, R.id.checkBox);
        Map<String, String> promo = enviar(a);
        assertEquals("1", promo.get("TipoPromocion"));
        assertEquals("Menú de primavera", promo.get("NombrePromo"));
    }

    @Test
    public void type1ChecksDatesCostAndTerms() {
        NuevaPromocion1 a = abrir(NuevaPromocion1.class);
        TestUtil.click(a, "RecalcularCostePromocion");
        // This form's messages are compared as literal Spanish text rather than string resources.
        assertEquals("Para calcular el coste debes indicar las fechas", ShadowToast.getTextOfLatestToast());
        escribir(a, R.id.NombrePromo, "Sin coste");
        escribir(a, R.id.eTTextoPromo, "Texto");
        // Without dates, sending stops at preregistro_error1; with dates but no cost, at the
        // literal message; with a cost but checkBox unmarked, at preregistro_error3.
        enviarYVer(a, a.getString(R.string.preregistro_error1));
        fechas(a);
        enviarYVer(a, "Debes calcular el coste antes de enviar la promoción");
        calcular(a);
        enviarYVer(a, a.getString(R.string.preregistro_error3));
    }

    @Test
    public void type2IsCreatedOnTheRestaurantsArea() {
        NuevaPromocion2 a = abrirConMapa(NuevaPromocion2.class);
        // The geocoder shadow still answers with an empty list here, so these coordinates and the
        // address below do not come from a lookup; the test waits because they are filled in later
        // than the form's creation.
        TestUtil.esperar(() -> !TestUtil.texto(a, R.id.coordenadas).isEmpty());
        assertEquals("41.387,2.17", TestUtil.texto(a, R.id.coordenadas));
        assertEquals("Carrer Gran 12, 08001, Barcelona", TestUtil.texto(a, R.id.DireccioRecollidaPremi));
        // The default unit draws a 10000 m circle; after sending, the same area is stored as Radio
        // "10.0".
        assertEquals(10000, MapaStandIn.circulos(mapa).get(0).getRadius(), 0.1);
        escribir(a, R.id.NombrePromo, "Rasca primavera");
        escribir(a, R.id.eTTextoPromo, "Gana un postre");
        escribir(a, R.id.NumeroTotalEmisions, "200");
        escribir(a, R.id.NumeroPremisGuanyadors, "5");
        fechas(a);
        // The third picker sets the prize expiry: dia 31 becomes 2027-03-31 in
        // FechaCaducitatPremis.
        fecha(a, "showDatePickerDialogCaducitat", 31);
        calcular(a);
        assertEquals("10.00 EUR", TestUtil.texto(a, R.id.Coste));
        marcar(a, R.id.checkBox3);
        Map<String, String> promo = enviar(a);
        assertEquals("2", promo.get("TipoPromocion"));
        assertEquals("41.387", promo.get("Lat"));
        assertEquals("10.0", promo.get("Radio"));
        assertEquals("2027-03-31", promo.get("FechaCaducitatPremis"));
        // Sending leaves Distancia "1" in the preferences, the default unit of this session.
        assertEquals("1", TestUtil.prefs().getString("Distancia", ""));
    }

    @Test
    public void type2PlacesAnAddressInTheChosenUnit() {
        // Distancia "2" set before opening makes the first circle 16093.4 m, which is ten miles in
        // metres.
        TestUtil.sesion("Distancia", "2");
        NuevaPromocion2 a = abrirConMapa(NuevaPromocion2.class);
        TestUtil.esperar(() -> !TestUtil.texto(a, R.id.coordenadas).isEmpty());
        assertEquals(16093.4, MapaStandIn.circulos(mapa).get(0).getRadius(), 0.1);
        escribir(a, R.id.GeolocalitzaciParticipants, "Plaça Nova 1, Girona");
        TestUtil.click(a, "PosicionarDireccion");
        // The shadow returns no places yet, so placing the typed address shows _act_nueres_nodir.
        assertEquals(a.getString(R.string._act_nueres_nodir), ShadowToast.getTextOfLatestToast());
        // Once a place is set, the same click moves the centre to 41.98,2.82, labels the radius
        // "10 millas" and keeps the 16093.4 m circle.
        GeocoderDeLaPrueba.respuesta = List.of(lugar(41.98, 2.82));
        TestUtil.click(a, "PosicionarDireccion");
        assertEquals("41.98,2.82", TestUtil.texto(a, R.id.coordenadas));
        assertEquals("10 millas", TestUtil.texto(a, R.id.DistanciaTit));
        assertEquals(16093.4, MapaStandIn.circulos(mapa).get(0).getRadius(), 0.1);
    }

    @Test
    public void type2AreaShowsWhenTheMapComesAfterTheAddress() {
        // abrir hands over no map, so the restaurant's position arrives first; entregar then gives
        // a late map, and the 10000 m circle must still be drawn on it.
        NuevaPromocion2 a = abrir(NuevaPromocion2.class);
        TestUtil.esperar(() -> !TestUtil.texto(a, R.id.coordenadas).isEmpty());
        GoogleMap tarde = MapaStandIn.entregar(a);
        assertEquals(10000, MapaStandIn.circulos(tarde).get(0).getRadius(), 0.1);
    }

    private static Address lugar(double lat, double lon) {
        // Only latitude and longitude are set; the other Address fields stay empty.
        Address address = new Address(Locale.ROOT);
        address.setLatitude(lat);
        address.setLongitude(lon);
        return address;
    }

    /** Picks a picture in the gallery: the host hands a PNG file back to the screen. */
    private static void foto(Activity a) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.btnBuscar).performClick();
        // The request the screen started for a result; its intent is what receiveResult must match
        // to route the answer back to the screen.
        ShadowActivity.IntentForResult galeria = shadowOf(a).getNextStartedActivityForResult();
        // The started intent is a chooser wrapping the gallery request.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
        File png = File.createTempFile("banner", ".png");
        // A 600x100 ARGB bitmap written as PNG at quality 100 gives the screen a real, decodable
        // file.
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(600, 100, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers RESULT_OK with the file's Uri as if the user had picked it; the sent row then
        // has a non-empty FotoPromocion.
        shadowOf(a).receiveResult(galeria.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    @Test
    public void type3BannerIsCreatedWithItsPicture() throws Exception {
        NuevaPromocion3 a = abrirConMapa(NuevaPromocion3.class);
        TestUtil.esperar(() -> !TestUtil.texto(a, R.id.coordenadas).isEmpty());
        escribir(a, R.id.NombrePromo, "Banner tapas");
        escribir(a, R.id.LinkBanner, "https://tapas.example");
        // checkBoxTip2 is what the stored row reports as TipoAparicion "2".
        marcar(a, R.id.checkBoxTip2);
        escribir(a, R.id.NumeroTotalEmisions, "300");
        fechas(a);
        // Name, link, appearance, emissions and dates are set, but there is no picture and no cost
        // yet, and sending stops at preregistro_error1.
        enviarYVer(a, a.getString(R.string.preregistro_error1));
        foto(a);
        calcular(a);
        assertEquals("15.00 EUR", TestUtil.texto(a, R.id.Coste));
        marcar(a, R.id.checkBox3);
        Map<String, String> promo = enviar(a);
        assertEquals("3", promo.get("TipoPromocion"));
        assertEquals("2", promo.get("TipoAparicion"));
        assertFalse(promo.get("FotoPromocion").isEmpty());
    }

    @Test
    public void type3NeedsWhereTheBannerAppears() {
        NuevaPromocion3 a = abrirConMapa(NuevaPromocion3.class);
        // A fresh form sent with nothing set stops first at banner_dondeaparece.
        enviarYVer(a, a.getString(R.string.banner_dondeaparece));
    }

    @Test
    public void type4AdvertiserBannerIsCreatedOnAPlacedAddress() {
        NuevaPromocion4 a = abrirConMapa(NuevaPromocion4.class);
        escribir(a, R.id.NombrePromo, "Anuncio mercado");
        escribir(a, R.id.NumeroTotalEmisions, "100");
        escribir(a, R.id.GeolocalitzaciParticipants, "Mercat Central, Valencia");
        GeocoderDeLaPrueba.respuesta = List.of(lugar(39.47, -0.38));
        // The miles radio is chosen before placing the address, so the label reads "10 millas",
        // the circle is 16093.4 m and Distancia "2" is stored.
        a.findViewById(R.id.radio_millas).performClick();
        TestUtil.click(a, "PosicionarDireccion");
        assertEquals("10 millas", TestUtil.texto(a, R.id.DistanciaTit));
        assertEquals(16093.4, MapaStandIn.circulos(mapa).get(0).getRadius(), 0.1);
        fechas(a);
        calcular(a);
        marcar(a, R.id.checkBox3);
        Map<String, String> promo = enviar(a);
        // The advertiser form stores TipoPromocion "3", the same value as the banner form,
        // together with the placed longitude.
        assertEquals("3", promo.get("TipoPromocion"));
        assertEquals("-0.38", promo.get("Long"));
        assertEquals("2", promo.get("Distancia"));
    }

    @Test
    public void type4AsksToPlaceTheTypedAddressBeforeSending() {
        NuevaPromocion4 a = abrirConMapa(NuevaPromocion4.class);
        escribir(a, R.id.NombrePromo, "Anuncio mercado");
        escribir(a, R.id.NumeroTotalEmisions, "100");
        escribir(a, R.id.GeolocalitzaciParticipants, "Mercat Central, Valencia");
        fechas(a);
        calcular(a);
        marcar(a, R.id.checkBox3);
        // The address is typed but never placed: sending is refused and botoadd stays enabled for
        // another try.
        enviarYVer(a, "Debes posicionar la dirección antes de enviar la promoción");
        assertTrue(a.findViewById(R.id.botoadd).isEnabled());
    }

    @Test
    public void pickThatCannotBeOpenedLeavesThePictureUnset() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File borrada = File.createTempFile("banner", ".png");
        // Deleting the new temp file leaves a Uri that names a path which no longer exists.
        borrada.delete();
        // Forms 1 to 4 are checked; type 0 and type 5 are not in the loop.
        for (Class<? extends FragmentActivity> tipo : List.of(NuevaPromocion1.class, NuevaPromocion2.class,
                NuevaPromocion3.class, NuevaPromocion4.class)) {
            FragmentActivity a = abrir(tipo);
            a.findViewById(R.id.btnBuscar).performClick();
            ShadowActivity.IntentForResult galeria = shadowOf(a).getNextStartedActivityForResult();
            shadowOf(a).receiveResult(galeria.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(borrada)));
            // When the picked file cannot be opened, the screen's intent gets no FotoPromocion
            // extra.
            assertNull(a.getIntent().getStringExtra("FotoPromocion"));
        }
    }

    @Test
    public void type5PresetIsChosenWithOneTapAndCreated() {
        NuevaPromocion5 a = abrir(NuevaPromocion5.class);
        ImageView p3 = a.findViewById(R.id.p3);
        p3.performClick();
        // A tap swaps p3's picture to the promo3si drawable; the stored row then has
        // Promo_Seleccionada "3" and NombrePromo "-40%".
        assertEquals(R.drawable.promo3si, shadowOf(p3.getDrawable()).getCreatedFromResId());
        escribir(a, R.id.eTTextoPromo, "En toda la carta");
        fechas(a);
        calcular(a);
        assertEquals("10.00 EUR", TestUtil.texto(a, R.id.Coste));
        marcar(a, R.id.checkBox);
        Map<String, String> promo = enviar(a);
        assertEquals("5", promo.get("TipoPromocion"));
        assertEquals("3", promo.get("Promo_Seleccionada"));
        assertEquals("-40%", promo.get("NombrePromo"));
    }

    @Test
    public void type5PresetWithAPlusIsStoredWithThePlus() {
        NuevaPromocion5 a = abrir(NuevaPromocion5.class);
        // p5 is stored literally as "1+1"; calcular is never called here, yet the send still
        // reaches the stored row.
        a.findViewById(R.id.p5).performClick();
        escribir(a, R.id.eTTextoPromo, "Dos por uno");
        fechas(a);
        marcar(a, R.id.checkBox);
        assertEquals("1+1", enviar(a).get("NombrePromo"));
    }

    @Test
    public void type5NeedsAPresetAndTheTerms() {
        NuevaPromocion5 a = abrir(NuevaPromocion5.class);
        escribir(a, R.id.eTTextoPromo, "Sin preset");
        fechas(a);
        // Without a preset, sending gives preregistro_error1; with p8 chosen but checkBox
        // unmarked, it gives preregistro_error3.
        enviarYVer(a, a.getString(R.string.preregistro_error1));
        a.findViewById(R.id.p8).performClick();
        enviarYVer(a, a.getString(R.string.preregistro_error3));
    }
}
