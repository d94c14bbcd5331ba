package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CircleOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.BackendStandIn;
import stubs.MapaStandIn;

/** The delivery cost settings as the order pages open them: load, change, save, reopen. */
public class ActivityCosteDeliveryTest extends AppTest {

    /**
     * The map handed to the screen by the latest abrir call. Circles and camera position are read
     * back from it.
     */
    private GoogleMap map;

    /**
     * Opens the screen, hands it its map as Play services would (once created: a local map comes
     * before the stand-in's answer) and waits for the stored settings.
     */
    private ActivityCosteDelivery abrir() {
        // Only create() runs here, so the map can be delivered before start and resume. The
        // mapArrivingAfter test covers the opposite order.
        ActivityController<ActivityCosteDelivery> controller = Robolectric.buildActivity(ActivityCosteDelivery.class).create();
        ActivityCosteDelivery activity = controller.get();
        map = MapaStandIn.entregar(activity);
        // The remaining lifecycle steps, in the same order setup() uses.
        controller.start().postCreate(null).resume().visible();
        // The tests treat text in the coordinates field as the sign that loading the stored
        // settings has finished.
        TestUtil.esperar(() -> !TestUtil.texto(activity, R.id.coordenadas).isEmpty());
        return activity;
    }

    /** A session on a new restaurant of the seeded entity, with no delivery settings saved yet. */
    private static String restauranteNuevo() {
        // Makes an 8-digit suffix from nanoTime. Adding 100000000 to the remainder gives a 9-digit
        // number with a leading 1, and substring(1) drops that 1 while keeping any leading zeros.
        // For example, a remainder of 56789012 becomes 156789012, then "56789012", giving the
        // 16-character token "ResCoste56789012".
        String token = "ResCoste" + Long.toString(System.nanoTime() % 100000000L + 100000000L).substring(1);
        // The new restaurant belongs to the seeded entity, on plan 1 with EUR as currency.
        BackendStandIn.add("restaurant", java.util.Map.of("TokenElemento", token, "TokenEntidad", "EntSeedTok3n0001",
                "NombreElemento", "Coste " + token, "Plan", "1", "Moneda", "EUR", "TipoEstablecimiento", "1"));
        TestUtil.sesionSembrada();
        // Runs after the seeded session, so it replaces only the active restaurant and its name.
        TestUtil.sesion("TokenElementoActivo", token, "NombreElementoActivo", "Coste " + token);
        return token;
    }

    private static void escribir(ActivityCosteDelivery a, int id, String valor) {
        ((EditText) a.findViewById(id)).setText(valor);
    }

    private static boolean marcado(ActivityCosteDelivery a, int id) {
        return ((RadioButton) a.findViewById(id)).isChecked();
    }

    @Test
    public void openingLoadsStoredSettingsIntoFieldsSliderAndMap() {
        TestUtil.sesionSembrada();
        ActivityCosteDelivery activity = abrir();
        assertEquals("3", TestUtil.texto(activity, R.id.EditHasta));
        assertEquals("2.50", TestUtil.texto(activity, R.id.EditHastaPrecio));
        assertEquals("0.80", TestUtil.texto(activity, R.id.EditkmAdicional));
        assertEquals("20", TestUtil.texto(activity, R.id.EditHastaDescuento));
        assertEquals("5", TestUtil.texto(activity, R.id.HastaDescuentoPrecioDescuento));
        assertEquals("50", TestUtil.texto(activity, R.id.EditHastaCadaDescuento));
        assertEquals("10", TestUtil.texto(activity, R.id.EditCadaDescuentoPrecio));
        // Progress 12 shows as "12 km" and draws a 12000 m circle, which is the stored radius
        // times 1000 for kilometres.
        assertEquals(12, ((SeekBar) activity.findViewById(R.id.RadiParticipants)).getProgress());
        assertEquals("12 km", TestUtil.texto(activity, R.id.DistanciaTit));
        assertTrue(marcado(activity, R.id.radio_km));
        assertEquals("41.3851,2.1734", TestUtil.texto(activity, R.id.coordenadas));
        List<CircleOptions> circulos = MapaStandIn.circulos(map);
        // The last circle added is the one currently on the map.
        assertEquals(12000, circulos.get(circulos.size() - 1).getRadius(), 1e-6);
        assertEquals(41.3851, MapaStandIn.camara(map).target.latitude, 1e-9);
        // The stored unit "1", shown as the km radio button, is also written to the preferences
        // under "Distancia".
        assertEquals("1", TestUtil.prefs().getString("Distancia", ""));
    }

    @Test
    public void mapArrivingAfterTheStoredSettingsShowsTheirArea() {
        TestUtil.sesionSembrada();
        ActivityCosteDelivery activity = Robolectric.buildActivity(ActivityCosteDelivery.class).setup().get();
        TestUtil.esperar(() -> !TestUtil.texto(activity, R.id.coordenadas).isEmpty());
        // The map arrives after setup() and after the settings have loaded, and still gets the
        // stored 12 km circle and the centred camera.
        GoogleMap tarde = MapaStandIn.entregar(activity);
        assertEquals(12000, MapaStandIn.circulos(tarde).get(0).getRadius(), 1e-6);
        assertEquals(41.3851, MapaStandIn.camara(tarde).target.latitude, 1e-9);
    }

    @Test
    public void settingsAreSavedWhenNoCentreWasLoaded() {
        String token = restauranteNuevo();
        // The load runs under a foreign entity token.
        TestUtil.sesion("TokenEntidad", "OtraEntidad00001");
        ActivityCosteDelivery activity = Robolectric.buildActivity(ActivityCosteDelivery.class).setup().get();
        long fin = System.currentTimeMillis() + 1000; // the load is answered ("Resultado" 0): no centre
        // A load that fills nothing has no visible sign to wait for, so the test waits one fixed
        // second instead.
        TestUtil.esperar(() -> System.currentTimeMillis() > fin);
        assertEquals("", TestUtil.texto(activity, R.id.coordenadas));
        // The seeded entity is restored before saving so the backend accepts the write.
        TestUtil.sesion("TokenEntidad", "EntSeedTok3n0001");
        int[] campos = {R.id.EditHasta, R.id.EditHastaPrecio, R.id.EditkmAdicional, R.id.EditHastaDescuento,
                R.id.HastaDescuentoPrecioDescuento, R.id.EditHastaCadaDescuento, R.id.EditCadaDescuentoPrecio};
        // Every required field gets a value so validation lets the save through.
        for (int id : campos) {
            escribir(activity, id, "5");
        }
        TestUtil.click(activity, "SendGuardarCoste");
        TestUtil.esperar(() -> activity.getString(R.string._act_modmenu_cambiook).equals(ShadowToast.getTextOfLatestToast()));
        // With no centre loaded, the saved record's Lat is an empty string.
        assertEquals("", BackendStandIn.find("costedelivery", "TokenElemento", token).get("Lat"));
    }

    @Test
    public void changedRadiusUnitAndPricesAreSavedAndShownOnReopening() {
        restauranteNuevo();
        ActivityCosteDelivery activity = abrir();
        SeekBar radio = activity.findViewById(R.id.RadiParticipants);
        radio.setProgress(25);
        // setProgress does not raise onStopTrackingTouch, so the test calls the listener's stop
        // callback the way lifting a finger would. The circle then becomes 25 × 1000 = 25000 m.
        shadowOf(radio).getOnSeekBarChangeListener().onStopTrackingTouch(radio);
        assertEquals(25000, MapaStandIn.circulos(map).get(0).getRadius(), 1e-6);
        // Switching to miles keeps progress at 25 but relabels it and redraws the circle at
        // 1609.34 m per mile: 25 × 1609.34 = 40233.5 m.
        assertTrue(activity.findViewById(R.id.radio_millas).performClick());
        assertEquals("25 " + activity.getString(R.string.distancia_millas), TestUtil.texto(activity, R.id.DistanciaTit));
        assertEquals(25 * 1609.34, MapaStandIn.circulos(map).get(0).getRadius(), 1e-6);
        escribir(activity, R.id.EditHasta, "4");
        escribir(activity, R.id.EditHastaPrecio, "3.20");
        escribir(activity, R.id.EditkmAdicional, "1.10");
        escribir(activity, R.id.EditHastaDescuento, "30");
        escribir(activity, R.id.HastaDescuentoPrecioDescuento, "7");
        escribir(activity, R.id.EditHastaCadaDescuento, "60");
        escribir(activity, R.id.EditCadaDescuentoPrecio, "12");
        TestUtil.click(activity, "SendGuardarCoste");
        TestUtil.esperar(() -> activity.getString(R.string._act_modmenu_cambiook).equals(ShadowToast.getTextOfLatestToast()));
        // Miles are stored as unit "2".
        assertEquals("2", TestUtil.prefs().getString("Distancia", ""));

        ActivityCosteDelivery otra = abrir();
        assertTrue(marcado(otra, R.id.radio_millas));
        // Loaded values come back with two decimals: "4" shows as "4.00", and the distance label
        // shows "25.00" instead of the "25" shown while sliding.
        assertEquals("4.00", TestUtil.texto(otra, R.id.EditHasta));
        assertEquals("3.20", TestUtil.texto(otra, R.id.EditHastaPrecio));
        assertEquals("1.10", TestUtil.texto(otra, R.id.EditkmAdicional));
        assertEquals("12", TestUtil.texto(otra, R.id.EditCadaDescuentoPrecio));
        assertEquals(25, ((SeekBar) otra.findViewById(R.id.RadiParticipants)).getProgress());
        assertEquals("25.00 " + otra.getString(R.string.distancia_millas), TestUtil.texto(otra, R.id.DistanciaTit));
    }

    @Test
    public void milesSettingOpenedWithoutStoredUnitShowsAndSavesAsMiles() {
        String token = restauranteNuevo();
        // The stored record keeps distances in kilometres while its unit is miles: Hasta is 8.0467
        // and RadioMaximo is 16.0934. The numbered fields are all set to "1".
        BackendStandIn.add("costedelivery", java.util.Map.ofEntries(java.util.Map.entry("TokenElemento", token),
                java.util.Map.entry("Distancia", "2"), java.util.Map.entry("Hasta", "8.0467"),
                java.util.Map.entry("RadioMaximo", "16.0934"), java.util.Map.entry("Campo167", "1"),
                java.util.Map.entry("Campo168", "1"), java.util.Map.entry("Campo169", "1"),
                java.util.Map.entry("Campo170", "1"), java.util.Map.entry("Campo171", "1"),
                java.util.Map.entry("Campo172", "1"), java.util.Map.entry("Lat", ""), java.util.Map.entry("Lon", "")));
        ActivityCosteDelivery activity = abrir();
        // 8.0467 km divided by 1.60934 is 5 miles, shown as "5.00" next to the miles label.
        assertEquals("5.00", TestUtil.texto(activity, R.id.EditHasta));
        assertTrue(marcado(activity, R.id.radio_millas));
        assertEquals(activity.getString(R.string.distancia_millas), TestUtil.texto(activity, R.id.HastaKm));
        TestUtil.click(activity, "SendGuardarCoste");
        TestUtil.esperar(() -> activity.getString(R.string._act_modmenu_cambiook).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", BackendStandIn.find("costedelivery", "TokenElemento", token).get("Distancia"));
        // Saving converts back, so the stored Hasta is 5 × 1.60934 = 8.0467 km and the unit stays
        // "2".
        assertEquals(5 * 1.60934, Double.parseDouble(BackendStandIn.find("costedelivery", "TokenElemento", token).get("Hasta")), 1e-9);
    }

    @Test
    public void emptyRequiredFieldShowsItsToastAndRejectedSaveItsError() {
        restauranteNuevo();
        ActivityCosteDelivery activity = abrir();
        // A field holding only a space is rejected like an empty one.
        escribir(activity, R.id.EditHastaCadaDescuento, " ");
        TestUtil.click(activity, "SendGuardarCoste");
        assertEquals(activity.getString(R.string.preregistro_error1), ShadowToast.getTextOfLatestToast());
        // A save stopped by validation leaves the button enabled for another try.
        assertTrue(activity.findViewById(R.id.botoadd).isEnabled());
        escribir(activity, R.id.EditHastaCadaDescuento, "40");
        // A foreign entity token makes the backend refuse the save. The refusal shows the
        // _act_modcarta_error toast and leaves the button usable.
        TestUtil.sesion("TokenEntidad", "OtraEntidad00001");
        TestUtil.click(activity, "SendGuardarCoste");
        TestUtil.esperar(() -> activity.getString(R.string._act_modcarta_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.botoadd).isEnabled());
    }

    @Test
    public void promotionCostNeedsEmissionsAndShowsTheCalculatedCost() {
        TestUtil.sesionSembrada();
        ActivityCosteDelivery activity = abrir();
        // Without a number of emissions, recalculating only warns with the _promo_recalcula_aviso3
        // toast.
        TestUtil.click(activity, "RecalcularCostePromocion");
        assertEquals(activity.getString(R.string._promo_recalcula_aviso3), ShadowToast.getTextOfLatestToast());
        escribir(activity, R.id.NumeroTotalEmisions, "200");
        TestUtil.click(activity, "RecalcularCostePromocion");
        // With 200 emissions, the cost arrives asynchronously in the restaurant's currency as
        // "10.00 EUR".
        TestUtil.esperar(() -> TestUtil.texto(activity, R.id.Coste).equals("10.00 EUR"));
    }
}
