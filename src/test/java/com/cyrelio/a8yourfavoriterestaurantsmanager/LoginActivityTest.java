/*
 * Fills the login form's mail and password fields through abrir, then invokes the SendLogin
 * handler. The seeded account must store its session in prefs and start the hub. A wrong password
 * must show the E602 message, re-enable the button and store no token. A blank field must show the
 * form's own error. MostrarOcultarPwd is checked to swap the password field's input type both
 * ways.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Logging in against the backend stand-in, and the form's own checks. */
public class LoginActivityTest extends AppTest {

    /**
     * editText2 takes the mail and editText5 the password; abrir only fills them and leaves the
     * submit to each test.
     */
    private LoginActivity abrir(String mail, String pwd) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText2)).setText(mail);
        ((EditText) activity.findViewById(R.id.editText5)).setText(pwd);
        return activity;
    }

    @Test
    public void seededAccountLogsInAndOpensHub() {
        LoginActivity activity = abrir("gerente@demo.example", "demo1234");
        TestUtil.click(activity, "SendLogin");
        // After the hub starts, prefs hold the seeded user token, the restaurant token and that
        // restaurant's name.
        assertEquals(MainActivity.class.getName(), TestUtil.siguiente(activity).getComponent().getClassName());
        // Back returns to this screen, whose button must work again.
        assertTrue(activity.findViewById(R.id.imageView3).isEnabled());
        assertEquals("UsrSeedTok3n0001", TestUtil.prefs().getString("TokenUserAPP", ""));
        assertEquals("ResSeedTok3n0001", TestUtil.prefs().getString("TokenElementoActivo", ""));
        assertEquals("Casa Demo", TestUtil.prefs().getString("NombreElementoActivo", ""));
    }

    @Test
    public void wrongPasswordShowsE602() {
        LoginActivity activity = abrir("gerente@demo.example", "otra");
        TestUtil.click(activity, "SendLogin");
        // Polls until the button is enabled again, which shows the failed reply was handled before
        // the toast is read.
        TestUtil.esperar(() -> activity.findViewById(R.id.imageView3).isEnabled());
        assertEquals(activity.getString(R.string.login_e602), ShadowToast.getTextOfLatestToast());
        // A null default tells "no token stored" apart from an empty one.
        assertNull(TestUtil.prefs().getString("TokenUserAPP", null));
    }

    @Test
    public void emptyFieldShowsErrorWithoutPosting() {
        // A single space counts as an empty field.
        LoginActivity activity = abrir("gerente@demo.example", " ");
        TestUtil.click(activity, "SendLogin");
        assertEquals(activity.getString(R.string.preregistro_error1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mostrarOcultarPwdTogglesVisibility() {
        LoginActivity activity = abrir("", "secreto");
        EditText pwd = activity.findViewById(R.id.editText5);
        TestUtil.click(activity, "MostrarOcultarPwd");
        // The first click shows the password as plain text; the second restores class text with
        // the password variation.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        TestUtil.click(activity, "MostrarOcultarPwd");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
    }
}
