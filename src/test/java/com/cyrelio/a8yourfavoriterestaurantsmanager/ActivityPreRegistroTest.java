/*
 * Tests the sign-up screen, which also recovers an account when a recovery code is filled in. Each
 * test builds a fresh activity through rellenar with the same values except the mail, the second
 * password and the code. The form's own checks answer synchronously with a toast, while backend
 * answers are awaited through the send button being enabled again or through the screen that
 * opens.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Sign-up and account recovery against the backend stand-in. */
public class ActivityPreRegistroTest extends AppTest {

    /**
     * ids and valores must stay aligned index by index: the sixth and seventh values are the two
     * password fields, and the eighth is the recovery code.
     */
    private ActivityPreRegistro rellenar(String mail, String pwd2, String codigo) {
        // The session is set before the activity is built, so the country prefix label is worked
        // out from PaisActual when the screen is created.
        TestUtil.sesion("PaisActual", "es", "IdiomaAPP", "es");
        ActivityPreRegistro activity = Robolectric.buildActivity(ActivityPreRegistro.class).setup().get();
        int[] ids = {R.id.editText1, R.id.editText2, R.id.editText2b, R.id.editText3, R.id.editText4,
                R.id.editText5, R.id.editText6, R.id.editTextCodiRecuperar};
        String[] valores = {"Eva Prueba", mail, "Bar Prueba", "Gerente", "600111222", "secreto1", pwd2, codigo};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(valores[i]);
        }
        return activity;
    }

    @Test
    public void signUpStoresTokensAndOpensRestaurantCreation() {
        ActivityPreRegistro activity = rellenar("eva@alta.example", "secreto1", "");
        // With PaisActual set to es, the prefix label reads +34.
        assertEquals("+34", ((TextView) activity.findViewById(R.id.textView4c)).getText().toString());
        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);
        TestUtil.click(activity, "SendPreRegistro");
        TestUtil.abre(activity, ActivityNuevoRestaurante.class);
        // Both tokens come back from the sign-up answer, so only their 16-character length is
        // checked.
        assertEquals(16, TestUtil.prefs().getString("TokenUserAPP", "").length());
        assertEquals(16, TestUtil.prefs().getString("TokenEntidad", "").length());
    }

    @Test
    public void termsDialogTicksTheBox() {
        ActivityPreRegistro activity = rellenar("", "", "");
        TestUtil.click(activity, "VerTerminosLegales");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button of the terms dialog is what ticks the box.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the click posted, so the checkbox state is read
        // after the dialog has been handled.
        ShadowLooper.idleMainLooper();
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBox)).isChecked());
    }

    @Test
    public void formChecksShowTheirToasts() {
        ActivityPreRegistro activity = rellenar("", "secreto1", "");
        // An empty mail gives the first error.
        TestUtil.click(activity, "SendPreRegistro");
        assertEquals(activity.getString(R.string.preregistro_error1), ShadowToast.getTextOfLatestToast());

        activity = rellenar("a@b.example", "otra123", "");
        // Passwords that differ (secreto1 and otra123) give the second error.
        TestUtil.click(activity, "SendPreRegistro");
        assertEquals(activity.getString(R.string.preregistro_error2), ShadowToast.getTextOfLatestToast());

        activity = rellenar("a@b.example", "secreto1", "");
        // Matching passwords with the terms box left unticked give the third error.
        TestUtil.click(activity, "SendPreRegistro");
        assertEquals(activity.getString(R.string.preregistro_error3), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void takenMailShowsAlta600() {
        // This mail is already registered in the seeded data, so the sign-up answer carries the
        // 600 error, shown as its own message.
        ActivityPreRegistro activity = rellenar("gerente@demo.example", "secreto1", "");
        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);
        TestUtil.click(activity, "SendPreRegistro");
        TestUtil.esperar(() -> activity.findViewById(R.id.imageView3).isEnabled());
        assertEquals(activity.getString(R.string.alta_error600), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recoveryCodeRestoresSessionAndOpensHub() {
        // A filled recovery code changes sending from sign-up to recovery, and this code belongs
        // to the seeded account.
        ActivityPreRegistro activity = rellenar("gerente@demo.example", "secreto1", "ReoStjlJod8f3777");
        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);
        TestUtil.click(activity, "SendPreRegistro");
        TestUtil.abre(activity, MainActivity.class);
        assertEquals("UsrSeedTok3n0001", TestUtil.prefs().getString("TokenUserAPP", ""));
        assertEquals("ResSeedTok3n0001", TestUtil.prefs().getString("TokenElementoActivo", ""));
        // Recovery restores the seeded account's user, active restaurant and Rol 2 into the
        // preferences before the hub opens.
        assertEquals("2", TestUtil.prefs().getString("Rol", ""));
    }

    @Test
    public void unknownRecoveryCodeShowsItsError() {
        ActivityPreRegistro activity = rellenar("x@y.example", "secreto1", "NoExisteCod00000");
        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);
        TestUtil.click(activity, "SendPreRegistro");
        TestUtil.esperar(() -> activity.findViewById(R.id.imageView3).isEnabled());
        // An unknown code gets the recovery-specific error, not the generic one.
        assertEquals(activity.getString(R.string.error1_errorPreRegistroRecupera), ShadowToast.getTextOfLatestToast());
    }
}
