package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Helpers shared by the tests: the session prefs, a click on a bound view, waiting for the stand-in. */
final class TestUtil {
    private TestUtil() {
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
    }

    /** Stores a session as a login does; values in pairs: key, value, key, value... */
    static void sesion(String... keyValues) {
        SharedPreferences.Editor editor = prefs().edit();
        for (int i = 0; i < keyValues.length; i += 2) {
            editor.putString(keyValues[i], keyValues[i + 1]);
        }
        editor.commit();
    }

    /** The seeded account's full session, on its first restaurant. */
    static void sesionSembrada() {
        sesion("TokenUserAPP", "UsrSeedTok3n0001", "TokenEntidad", "EntSeedTok3n0001",
                "TokenElementoActivo", "ResSeedTok3n0001", "NombreElementoActivo", "Casa Demo",
                "PlanElementoActivo", "1", "Rol", "2", "IdiomaAPP", "es", "PaisActual", "es", "Moneda", "EUR");
    }

    /** Clicks the view bound to the handler (android:onClick and android:tag carry its name). */
    static void click(Activity activity, String handler) {
        View view = activity.getWindow().getDecorView().findViewWithTag(handler);
        assertNotNull("no view bound to " + handler, view);
        assertTrue(view.performClick());
    }

    /** Runs the main looper until the condition holds, while the stand-in answers on Volley's threads. */
    static void esperar(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for the stand-in's answer");
    }

    /** Waits for the next activity the given one starts, and returns its intent. */
    static Intent siguiente(Activity activity) {
        Intent[] next = new Intent[1];
        esperar(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the next activity the given one starts and checks that it is the expected screen. */
    static Intent abre(Activity activity, Class<?> screen) {
        Intent intent = siguiente(activity);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The URL the screen's WebView was last asked to load. */
    static String url(Activity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    /** The page's side: the object the screen gave its WebView as "Android". */
    @SuppressWarnings("unchecked")
    static <T> T android(Activity activity, int webViewId) {
        return (T) shadowOf((WebView) activity.findViewById(webViewId)).getJavascriptInterface("Android");
    }

    /** Starts a screen as the app would, with the given intent (or none), and returns it set up. */
    static <T extends Activity> T abrir(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The text a TextView (or EditText) shows. */
    static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
