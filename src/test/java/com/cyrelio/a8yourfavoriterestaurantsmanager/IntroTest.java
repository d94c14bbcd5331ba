/*
 * Walks the first-run flow under RobolectricTestRunner. Each intro page's NextIntro handler must
 * start the following page, and intro4 branches to sign-up or login. The permissions screen opens
 * sign-up and then asks for its permissions one by one. When a session is already stored, intro0
 * skips the pages and routes on the stored tokens. The helpers next and classOf invoke a handler
 * by name and turn the intent it started into a Class, so the assertions compare classes.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Opening the app with nothing stored: the intro pages, then sign up or log in. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    /**
     * TestUtil.click runs the named handler, and the first intent it queued is taken; a handler
     * that starts nothing fails the assertNotNull.
     */
    private static Class<?> next(Activity activity, String handler) {
        TestUtil.click(activity, handler);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return classOf(intent);
    }

    /**
     * Resolves the started component's class name; an unknown name is rethrown as an
     * AssertionError, so the test fails without declaring a checked exception.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void introPagesWalkToIntro4() {
        intro0 first = Robolectric.buildActivity(intro0.class).setup().get();
        assertEquals(intro1.class, next(first, "NextIntro"));
        assertEquals(intro2.class, next(Robolectric.buildActivity(intro1.class).setup().get(), "NextIntro"));
        assertEquals(intro3.class, next(Robolectric.buildActivity(intro2.class).setup().get(), "NextIntro"));
        assertEquals(intro4.class, next(Robolectric.buildActivity(intro3.class).setup().get(), "NextIntro"));
        // Walking the pages leaves "us" stored as PaisActual in prefs.
        assertEquals("us", TestUtil.prefs().getString("PaisActual", ""));
    }

    @Test
    public void intro4OpensSignUpOrLogin() {
        intro4 last = Robolectric.buildActivity(intro4.class).setup().get();
        assertEquals(ActivityPreRegistro.class, next(last, "NextPreRegistro"));
        // The same intro4 instance serves both handlers because each getNextStartedActivity call
        // consumes one queued intent.
        assertEquals(LoginActivity.class, next(last, "NextLogin"));
    }

    @Test
    public void permisosRequestsPermissionsAndOpensSignUp() {
        PermisosActivity activity = Robolectric.buildActivity(PermisosActivity.class).setup().get();
        // Sign-up is the first intent started; the permission requests are queued after it and
        // drained below.
        assertEquals(ActivityPreRegistro.class, next(activity, "concederpermisos"));
        // One request is pending at a time: each answer asks for the next permission.
        List<String> pedidos = new ArrayList<>();
        Intent pedido;
        // Each request is answered as granted, and the loop ends when no further request is
        // queued, so pedidos records the order in which permissions were asked.
        while ((pedido = shadowOf(activity).getNextStartedActivity()) != null) {
            String[] nombres = pedido.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            // Only the first name of each request is recorded.
            pedidos.add(nombres[0]);
            shadowOf(activity).receiveResult(pedido, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", nombres)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        }
        // The order is part of the check: a missing, extra or reordered permission fails.
        assertEquals(Arrays.asList(Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), pedidos);
    }

    @Test
    public void storedSessionRoutesToHubOrRestaurantCreation() {
        // User and entity tokens with no active restaurant token send intro0 to restaurant
        // creation, and intro0 finishes.
        TestUtil.sesion("TokenUserAPP", "u", "TokenEntidad", "e");
        intro0 activity = Robolectric.buildActivity(intro0.class).setup().get();
        assertEquals(ActivityNuevoRestaurante.class, classOf(shadowOf(activity).getNextStartedActivity()));
        assertTrue(activity.isFinishing());

        // An empty token read back from the prefs file is an equal string, not the same object as "".
        TestUtil.sesion("TokenElementoActivo", new String(""));
        activity = Robolectric.buildActivity(intro0.class).setup().get();
        assertEquals(ActivityNuevoRestaurante.class, classOf(shadowOf(activity).getNextStartedActivity()));

        // A non-empty active restaurant token routes to the hub instead, again finishing intro0.
        TestUtil.sesion("TokenElementoActivo", "r");
        activity = Robolectric.buildActivity(intro0.class).setup().get();
        assertEquals(MainActivity.class, classOf(shadowOf(activity).getNextStartedActivity()));
        assertTrue(activity.isFinishing());
    }
}
