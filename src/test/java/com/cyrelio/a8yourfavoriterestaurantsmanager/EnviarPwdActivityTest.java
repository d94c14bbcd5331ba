/*
 * Tests the forgotten-password screen. The helper enviar types a mail into editText2 and taps
 * SendEnviarPwd. Each test then expects one outcome: a return to LoginActivity for a known mail,
 * an error toast for an unknown or blank one, or a move to the hub when a user token is already
 * stored.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Forgot password against the backend stand-in. */
public class EnviarPwdActivityTest extends AppTest {

    private EnviarPwdActivity enviar(String mail) {
        EnviarPwdActivity activity = Robolectric.buildActivity(EnviarPwdActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText2)).setText(mail);
        TestUtil.click(activity, "SendEnviarPwd");
        return activity;
    }

    @Test
    public void knownMailReturnsToLogin() {
        TestUtil.abre(enviar("gerente@demo.example"), LoginActivity.class);
    }

    @Test
    public void unknownMailShowsItsError() {
        EnviarPwdActivity activity = enviar("nadie@demo.example");
        // The answer arrives after the click, so the test waits until imageView3 reports enabled
        // before reading the toast.
        TestUtil.esperar(() -> activity.findViewById(R.id.imageView3).isEnabled());
        assertEquals(activity.getString(R.string.enviarpwd_erro1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedSessionOpensHubAndCloses() {
        // With TokenUserAPP already stored, the screen opens MainActivity and finishes itself as
        // soon as it is set up.
        TestUtil.sesion("TokenUserAPP", "UsrSeedTok3n0001");
        EnviarPwdActivity activity = Robolectric.buildActivity(EnviarPwdActivity.class).setup().get();
        TestUtil.abre(activity, MainActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyMailShowsError() {
        EnviarPwdActivity activity = enviar(" ");
        // Read at once without esperar: a single space counts as empty, so it is rejected before
        // any request.
        assertEquals(activity.getString(R.string.preregistro_error1), ShadowToast.getTextOfLatestToast());
    }
}
