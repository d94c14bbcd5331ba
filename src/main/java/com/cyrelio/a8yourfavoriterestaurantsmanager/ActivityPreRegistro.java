/*
 * Runs the pre-registration form: it checks the entered data on the device, posts it with Volley
 * as form fields, and turns the server's plain-text reply into stored session tokens and a move to
 * the next screen. onCreate builds the form only when the INTERNET permission is granted,
 * preselects the country whose ISO code matches the stored PaisActual, and keeps the phone prefix
 * label in step with the spinner. SendPreRegistro validates in a fixed order, disables the send
 * image while a request is in flight, and turns it back on in the branches where a check or the
 * request fails. A reply is read as empty, the code "1600", a two-token string, a five-character
 * code or a JSON object. The successful cases write the "configuracioprincipal" preferences before
 * opening ActivityNuevoRestaurante or MainActivity. VerTerminosLegales shows the legal terms in a
 * dialog whose Ok button ticks the terms checkbox that SendPreRegistro requires.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class ActivityPreRegistro extends  AppCompatActivity {

    /**
     * Account type sent as the TipoCuenta field. SendPreRegistro resets it to "" and then sets "1"
     * or "2" from the checked button. getParams reads this field itself rather than a local copy,
     * so it sends the value held when Volley builds the body.
     */
    String TipoCuenta;
    RadioButton m_tipo1;
    RadioButton m_tipo2;
    /**
     * Volley queue kept in a static field, so later sends and later instances of this screen reuse
     * one queue. It is built from the application context, so the static field keeps no activity
     * alive.
     */
    private static RequestQueue sRequestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

        /**
         * PERMISOS OBLIGATORIOS SOLICITADOS EN CASO DE NO SER A?N ACEPTADOS
         */
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            // Without the INTERNET permission the layout is never set and none of the views below
            // exist. The permissions screen opens instead, and this one finishes.
            Intent myIntent = new Intent(ActivityPreRegistro.this, PermisosActivity.class);
            ActivityPreRegistro.this.startActivity(myIntent);
            finish();
        } else {
            /**
             * Cargamos el layout PREREGISTRO
             */
            setContentView(R.layout.activity_preregistro);

            /**
             * Definimos los RB tipo y añadimos sus eventos
             * ler definios globalmente para recuperar sus valores tb desde otros métodos
             */

            m_tipo1 = (RadioButton) findViewById(R.id.rgTipo_1);
            m_tipo2 = (RadioButton) findViewById(R.id.rgTipo_2);

            // The two account-type buttons are cleared through separate RadioGroups, so each click
            // clears the other group. Without this both could stay checked, and SendPreRegistro
            // would then send "2" because that test runs last.
            m_tipo1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioGroup g = (RadioGroup) findViewById(R.id.radio_grupo_tipo2);
                    g.clearCheck();
                }
            });

            m_tipo2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioGroup g = (RadioGroup) findViewById(R.id.radio_grupo_tipo1);
                    g.clearCheck();
                }
            });

            /**
             * CHECK TERMINOS LEGALES
             */
            TextView textView9 = (TextView) findViewById(R.id.textView9);
            // setPaintFlags replaces the whole flag set rather than adding to it, so any other
            // paint flags on these two labels are dropped.
            textView9.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            TextView textView8 = (TextView) findViewById(R.id.textView8);
            textView8.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);


            // MOSTRAR PAIS / PREFIJO TELEF

            final CountryCodeSpinner ccs = (CountryCodeSpinner) findViewById(R.id.ccs);
            // Preselects the saved country. Each adapter item's ISO code is compared, ignoring
            // case, with PaisActual, and setSelection runs on every match, so the last match wins;
            // with no match the spinner keeps its initial item. The loop bound comes from
            // arrayList while items are read through the adapter, so both must list the same
            // countries in the same order.
            ArrayList<CountryCodeSpinner.CountryModel> model = ccs.arrayList;
            for (int i = 0; i < model.size(); i++) {
                CountryCodeSpinner.CountryModel code = model.get(i);
                CountryCodeSpinner.CountryModel countryModel = (CountryCodeSpinner.CountryModel) ccs.getAdapter().getItem(i);
                SharedPreferences prefs = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
                if (countryModel.getIso().equalsIgnoreCase(prefs.getString("PaisActual", ""))) {
                    ccs.setSelection(i);
                }
            }

            // Read right after the loop so the prefix label shows the preselected country's phone
            // code from the start; the listener set below updates it on later selections.
            CountryCodeSpinner.CountryModel selectedCountry = (CountryCodeSpinner.CountryModel) ccs.getSelectedItem();

            TextView textView4c = (TextView) findViewById(R.id.textView4c);
            textView4c.setText(selectedCountry.getPhoneCode());

            ccs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Looks the item up through the adapter at pos, the same way the preselection
                    // loop does, and shows its phone code in textView4c.
                    CountryCodeSpinner.CountryModel countryModel = (CountryCodeSpinner.CountryModel) parent.getAdapter().getItem(pos);
                    String Pais = countryModel.getIso();
                    String PrefijoTelefono = countryModel.getPhoneCode();


                    /**
                     * Mostrar el prefijo seleccionado en el registro
                     */
                    TextView textView4c = (TextView) findViewById(R.id.textView4c);
                    textView4c.setText(PrefijoTelefono);

                }

                // No action: the label keeps the last prefix shown.
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }


    /**
     * MOSTRAR U OCULTAR CONTRASE?A
     */

    public void MostrarOcultarPwd(View view) {

        /**
         * PASSWORD 1
         */
        EditText passwordEditText = (EditText) findViewById(R.id.editText5);

        // Check if password is visible or not
        if (passwordEditText.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
            // If text is not visible then make it visible
            passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            // Otherwise if text is already visible then make it invisible
        else
            passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        // Move the cursor to the end of the password field
        passwordEditText.setSelection(passwordEditText.getText().length());

        /**
         * PASSWORD 2
         */
        EditText passwordEditText_2 = (EditText) findViewById(R.id.editText6);

        // Check if password is visible or not
        if (passwordEditText_2.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
            // If text is not visible then make it visible
            passwordEditText_2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            // Otherwise if text is already visible then make it invisible
        else
            passwordEditText_2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        // Move the cursor to the end of the password field
        passwordEditText_2.setSelection(passwordEditText_2.getText().length());

    }


        /**
         * Click handler for the send image. The checks run in this order, and the first failure
         * shows its message and stops: a required field blank after trimming (preregistro_error1),
         * a phone number that is not all digits (error5), a password shorter than 6 (error4),
         * passwords that differ (error2), an unticked terms checkbox (error3). The POST is queued
         * only when all pass; the promo and recovery codes are never checked.
         */
        public void SendPreRegistro(View view){


            // Disabled at once so repeated taps don't queue duplicate sends. The failure branches
            // below enable it again, while a successful reply leaves it disabled as another screen
            // opens.
            final ImageView ivEnviar = (ImageView)findViewById(R.id.imageView3);
            ivEnviar.setEnabled(false);

            /**
             * Capturar campos para enviar
             */


            // PAIS - Prefijo telefono
            CountryCodeSpinner ccs = (CountryCodeSpinner) findViewById(R.id.ccs);
            CountryCodeSpinner.CountryModel selectedCountry = (CountryCodeSpinner.CountryModel) ccs.getSelectedItem();

            // Country ISO and phone prefix are captured as finals because getParams, inside the
            // anonymous request, can only use effectively final locals; they come from the spinner
            // as it is at tap time.
            final String Pais = selectedCountry.getIso();
            final String PrefijoTelefono = selectedCountry.getPhoneCode();

            // Idioma
            SharedPreferences prefs = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
            // The language code is used both as the last path segment of the request address and
            // as the IdiomaAPP field.
            final String IdiomaAPP = prefs.getString("IdiomaAPP", "");

            // Datos para PreRegistro
            final String preregistro_name = ((EditText)findViewById(R.id.editText1)).getText().toString();
            final String preregistro_mail = ((EditText)findViewById(R.id.editText2)).getText().toString();
            final String preregistro_entidad = ((EditText)findViewById(R.id.editText2b)).getText().toString();
            final String preregistro_cargo = ((EditText)findViewById(R.id.editText3)).getText().toString();
            final String preregistro_telf = ((EditText)findViewById(R.id.editText4)).getText().toString();
            final String preregistro_pwd = ((EditText)findViewById(R.id.editText5)).getText().toString();
            final String preregistro_pwd2 = ((EditText)findViewById(R.id.editText6)).getText().toString();
            final String preregistro_codigopromo = ((EditText)findViewById(R.id.editText7)).getText().toString();
            // A recovery code of exactly 16 characters, together with Recuperado "1" in a JSON
            // reply, selects the fuller set of stored preferences below.
            final String CodigoRecuperacion = ((EditText)findViewById(R.id.editTextCodiRecuperar)).getText().toString();





            /**
             *  VALIDAMOS QUE LOS CAMPOS OBLIGATORIOS NO ESTEN VACIOS
             */
            if (preregistro_name.trim().equals("") == false && preregistro_mail.trim().equals("") == false && preregistro_entidad.trim().equals("") == false
                    && preregistro_cargo.trim().equals("") == false && preregistro_telf.trim().equals("") == false
                    && preregistro_pwd.trim().equals("") == false && preregistro_pwd2.trim().equals("") == false) {

                /**
                 * RECUPERAMOS LOS VALORES DE LOS RADIOBUTTONS
                 * m_tipo1 y 2 ya están definidos globamente
                 */
                m_tipo1 = (RadioButton) findViewById(R.id.rgTipo_1);
                m_tipo2 = (RadioButton) findViewById(R.id.rgTipo_2);
                // Cleared first so a type from an earlier send can't carry over. The account type
                // is not required and is sent as "" when neither button is checked.
                TipoCuenta = "";

                if (m_tipo1.isChecked()) {
                    TipoCuenta = "1";
                }

                if (m_tipo2.isChecked()) {
                    TipoCuenta = "2";
                }


                // VALIDAR TELÉFONO
                if(TextUtils.isDigitsOnly(preregistro_telf) != true) {
                    // isDigitsOnly is applied to the untrimmed text, so a number with spaces,
                    // dashes or a leading plus sign fails here. The country prefix travels
                    // separately as PrefijoTelefono.
                    Toast.makeText(this, getResources().getString(R.string.preregistro_error5), Toast.LENGTH_SHORT).show();
                    ivEnviar.setEnabled(true);
                } else {

                    // Length counts raw characters, spaces included. "abc12" (5) is rejected and
                    // "abc123" (6) passes. "     x" also passes, because only fully blank
                    // passwords were refused above.
                    if(preregistro_pwd.length() < 6){
                        Toast.makeText(this, getResources().getString(R.string.preregistro_error4), Toast.LENGTH_SHORT).show();
                        ivEnviar.setEnabled(true);
                    } else {

                        // Exact, case-sensitive match: "Secret1" and "secret1" count as different.
                        if (preregistro_pwd.equals(preregistro_pwd2)){


                            // VALIDAR CHECKTBOX
                            CheckBox checkbox = (CheckBox) findViewById(R.id.checkBox);
                            // The box must be ticked, either by hand or by the Ok button of the
                            // VerTerminosLegales dialog.
                            if(checkbox.isChecked()) {




                        // Instantiate the RequestQueue.
                        if (sRequestQueue == null) {
                            // Created lazily on the first send that passes every check, then
                            // reused.
                            sRequestQueue = Volley.newRequestQueue(getApplicationContext());
                        }
                        RequestQueue queue = sRequestQueue;


                        // The request address ends with the language code read from preferences.
                        String url = "https://www.backend.example/core/api.php/main" + "/" + IdiomaAPP;




                        // Request a string response from the provided URL.
                        StringRequest stringRequest = new StringRequest(
                                Request.Method.POST,
                                url,
                                new Response.Listener<String>() {

                                    // Volley calls this on the main thread, so it can show toasts
                                    // and touch ivEnviar directly. The reply is matched in this
                                    // order: empty, the exact text "1600", exactly 33 characters,
                                    // exactly 5 characters, and anything else is parsed as JSON. A
                                    // 33- or 5-character reply is never tried as JSON.
                                    @Override
                                    public void onResponse(String response) {

                                        if (response.isEmpty()) {
                                            Toast.makeText(ActivityPreRegistro.this.getApplicationContext(), ActivityPreRegistro.this.getResources().getString(R.string.error1_errorPreRegistro1),
                                                    Toast.LENGTH_LONG).show();
                                            ivEnviar.setEnabled(true);
                                        } else if (response.equals("1600")) {
                                            Toast.makeText(ActivityPreRegistro.this.getApplicationContext(), ActivityPreRegistro.this.getResources().getString(R.string.alta_error600),
                                                    Toast.LENGTH_LONG).show();
                                            ivEnviar.setEnabled(true);
                                        } else {
/**
 * acceso
 */
                                            if (response.length() == 33) {

                                                /**
                                                 * ES UN POST TOKENUSERAPP_TOKENENTIDAD DENTRO DE OTRO.SE RECOJE Y SE ASIGNA PARA CONSEGUIR EL ACCESO AL TOKEN
                                                 */

                                                String[] tokens = (response.split("\\_", -1));


                                                /**
                                                 * SE ENCARGA DE ASIGNAR LOS VALORES RECOGIDOS A LAS VARIABLES CORRESPONDIENTES PARA CONSEGUIR ACCESO
                                                 */

                                                // se necesita contexto
                                                Context mContext = ActivityPreRegistro.this.getApplicationContext();
                                                SharedPreferences prefs = mContext.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);

                                                SharedPreferences.Editor editor = prefs.edit();
                                                // The 33-character reply was split on "_" with limit
                                                // -1, which keeps empty pieces. For example, 16
                                                // characters, "_", then 16 characters gives two
                                                // 16-character tokens. A trailing "_" gives an empty
                                                // second piece, and anything after a second "_" is
                                                // ignored. Piece 0 becomes TokenUserAPP and piece 1
                                                // becomes TokenEntidad.
                                                editor.putString("TokenUserAPP", tokens[0]);
                                                editor.putString("TokenEntidad", tokens[1]);
                                                // commit writes synchronously. The check just below
                                                // reads both tokens back, so an empty piece from the
                                                // split ends in error4 instead of navigation.
                                                editor.commit();


                                                // Si el token ha sido asigando correctamente el usuario es correcto y puede acceder
                                                if (!"".equals(prefs.getString("TokenUserAPP", "")) && !"".equals(prefs.getString("TokenEntidad", ""))) {
                                                    /**
                                                     *  ACCESO CORRECTO
                                                     */


                                                    /**
                                                     * Navegar al alta del nuevo restaurante
                                                     */
                                                        Intent myIntent = new Intent(ActivityPreRegistro.this, ActivityNuevoRestaurante.class);
                                                        // The activity is not finished, so it stays on the
                                                        // back stack behind the new-restaurant screen.
                                                        ActivityPreRegistro.this.startActivity(myIntent);

                                                } else {

                                                    Toast.makeText(ActivityPreRegistro.this.getApplicationContext(), ActivityPreRegistro.this.getResources().getString(R.string.error1_errorPreRegistro4), Toast.LENGTH_LONG).show();
                                                    ivEnviar.setEnabled(true);
                                                }

                                                /*********FIN ACCESO SI EL RESULTADO ES UN OK*********************/
                                            }
                                            else if (response.length() == 5) {
                                                /******PASA SI EL CODIGO DEVUELTO TIENE 5 CARACTERES *********************/
                                                /**
                                                 * SI DEVUELVE ESTE CODIGO 55555 HA HABIDO UN ERROR AL RECUPERAR LA CUENTA
                                                 */

                                                String msg = "";
                                                // Any other 5-character reply gets the second
                                                // recovery message.
                                                if(response.equals("55555")){
                                                    msg = ActivityPreRegistro.this.getResources().getString(R.string.error1_errorPreRegistroRecupera);
                                                    Toast.makeText(ActivityPreRegistro.this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                                    ivEnviar.setEnabled(true);
                                                } else {
                                                    msg = ActivityPreRegistro.this.getResources().getString(R.string.error1_errorPreRegistroRecupera2);
                                                    Toast.makeText(ActivityPreRegistro.this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                                    ivEnviar.setEnabled(true);
                                                }


                                            }
                                            else {
                                                // Cualquier otra respuesta se interpreta como JSON
                                                try {
                                                    // A JSON reply needs non-empty TokenElemento and
                                                    // TokenUserAPP. getString throws JSONException when
                                                    // a key is missing, which lands in the catch below
                                                    // rather than in the else branch.
                                                    JSONObject json = new JSONObject(response);
                                                    if (!json.getString("TokenElemento").isEmpty() && !json.getString("TokenUserAPP").isEmpty()) {


                                                        // The fuller branch needs both a recovery code of
                                                        // exactly 16 characters and Recuperado equal to "1".
                                                        // Because && short-circuits, Recuperado is read only
                                                        // when the code length is 16. If it is then absent,
                                                        // getString throws and the catch shows the error
                                                        // toast instead of either branch running.
                                                        if (CodigoRecuperacion.length() == 16 && json.getString("Recuperado").equals("1")) {

                                                            /**
                                                             * Guardar el Token USER, ENTIDAD, ELEMENTO y su nombre, el TOTAL DE ELEMENTOS disponible para el usuario,
                                                             * el tipo de establecimiento, su plan, la moneda de la cuenta usuario, la fidelidad y el rol.
                                                             */
                                                            Context mContext = ActivityPreRegistro.this.getApplicationContext();
                                                            SharedPreferences prefs = mContext.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
                                                            SharedPreferences.Editor editor = prefs.edit();
                                                            editor.putString("TokenUserAPP", json.getString("TokenUserAPP"));
                                                            editor.putString("TokenEntidad", json.getString("TokenEntidad"));
                                                            editor.putString("TokenElementoActivo", json.getString("TokenElemento"));
                                                            editor.putString("NombreElementoActivo", json.getString("NombreElemento"));
                                                            editor.putString("PlanElementoActivo", json.getString("Plan"));
                                                            editor.putString("TotalElementos", json.getString("TotalElementos"));
                                                            editor.putString("Moneda", json.getString("Moneda"));
                                                            editor.putString("TipoEstablecimiento", json.getString("TipoEstablecimiento"));
                                                            editor.putString("ConsumosFidelidad", json.getString("ConsumosFidelidad"));
                                                            editor.putString("TipoTarjetaFidelidad", json.getString("TipoTarjetaFidelidad"));
                                                            editor.putString("Rol", json.getString("Rol"));
                                                            editor.commit();





                                                            /**
                                                             * Navegar al activity principal
                                                             */
                                                                Intent myIntent = new Intent(ActivityPreRegistro.this, MainActivity.class);
                                                                ActivityPreRegistro.this.startActivity(myIntent);


                                                        } else {
                                                            /**
                                                             * Guardar el Token USER, ENTIDAD, ELEMENTO y su nombre, el TOTAL DE ELEMENTOS disponible para el usuario,
                                                             * el tipo de establecimiento, su plan y la moneda de la cuenta usuario.
                                                             */
                                                            Context mContext = ActivityPreRegistro.this.getApplicationContext();
                                                            SharedPreferences prefs = mContext.getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
                                                            SharedPreferences.Editor editor = prefs.edit();
                                                            editor.putString("TokenUserAPP", json.getString("TokenUserAPP"));
                                                            editor.putString("TokenEntidad", json.getString("TokenEntidad"));
                                                            editor.putString("TokenElementoActivo", json.getString("TokenElemento"));
                                                            editor.putString("NombreElementoActivo", json.getString("NombreElemento"));
                                                            editor.putString("PlanElementoActivo", json.getString("Plan"));
                                                            editor.putString("TotalElementos", json.getString("TotalElementos"));
                                                            editor.putString("Moneda", json.getString("Moneda"));
                                                            editor.putString("TipoEstablecimiento", json.getString("TipoEstablecimiento"));
                                                            // This branch writes eight keys and leaves
                                                            // ConsumosFidelidad, TipoTarjetaFidelidad and Rol
                                                            // with whatever values they already held in
                                                            // preferences.
                                                            editor.commit();

                                                            /**
                                                             * PASAR AL ACTIVITY PRINCIPAL
                                                             */
                                                                Intent myIntent = new Intent(ActivityPreRegistro.this, MainActivity.class);
                                                                // Both JSON branches end on MainActivity without
                                                                // finishing this screen or re-enabling the send
                                                                // image.
                                                                ActivityPreRegistro.this.startActivity(myIntent);


                                                        }

                                                    } else {
                                                        // Reached when the JSON parsed and had both keys,
                                                        // but one of the two tokens was an empty string.
                                                        Toast.makeText(ActivityPreRegistro.this.getApplicationContext(), "JSON DEVUELTO NO ES CORRECTO",
                                                                Toast.LENGTH_LONG).show();
                                                        ivEnviar.setEnabled(true);
                                                    }

                                                } catch (JSONException jsonException) {
                                                    // Catches both unparseable replies and missing keys
                                                    // in either branch. Every getString call runs before
                                                    // commit, so a missing key means no value from this
                                                    // reply is stored.
                                                    Toast.makeText(ActivityPreRegistro.this.getApplicationContext(), ActivityPreRegistro.this.getResources().getString(R.string.error1_errorPreRegistro2)+" (ERROR AL CREAR ANUNCIANTE)"
                                                            ,
                                                            Toast.LENGTH_LONG).show();
                                                    ivEnviar.setEnabled(true);
                                                }

                                            }


                                        }

                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                        // On failure a generic toast always appears first and the
                                        // button is re-enabled. A second, shorter toast is then
                                        // picked by the first matching test below, on the error
                                        // type or its cause, so the order of the tests decides the
                                        // message.
                                        Toast.makeText(ActivityPreRegistro.this.getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3),
                                                Toast.LENGTH_LONG).show();
                                        ivEnviar.setEnabled(true);


                                        // ERRORES VOLLEY
                                        // error.getCause() -postproceso
                                        if (error instanceof NoConnectionError) {
                                            // Tested before NetworkError because Volley's
                                            // NoConnectionError is a subclass of it and would
                                            // otherwise get the generic network message.
                                            Toast.makeText(ActivityPreRegistro.this.getApplicationContext(), getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();
                                        } else if (error instanceof NetworkError || (error.getCause() instanceof ConnectException) || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("connection"))) {
                                            // ConnectException is a SocketException, so matching
                                            // it here keeps it out of the timeout branch. The
                                            // message test is case-sensitive: a cause whose
                                            // message is "Connection timed out" doesn't contain
                                            // "connection" and goes on to the later tests.
                                            Toast.makeText(ActivityPreRegistro.this.getApplicationContext(), getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT).show();
                                        } else if (error.getCause() instanceof MalformedURLException) {
                                            // Literal English text, unlike the resource strings
                                            // used by the other branches.
                                            Toast.makeText(ActivityPreRegistro.this.getApplicationContext(), "Bad Request.", Toast.LENGTH_SHORT).show();
                                        } else if (error instanceof ParseError || (error.getCause() instanceof IllegalStateException) || (error.getCause() instanceof JSONException) || (error.getCause() instanceof XmlPullParserException)) {
                                            // Parsing failures, whether Volley's own ParseError or
                                            // a parser exception found as the cause.
                                            Toast.makeText(ActivityPreRegistro.this.getApplicationContext(), getResources().getString(R.string.volley_error3), Toast.LENGTH_SHORT).show();
                                        } else if (error.getCause() instanceof OutOfMemoryError) {
                                            // Only the cause is tested for OutOfMemoryError.
                                            Toast.makeText(ActivityPreRegistro.this.getApplicationContext(), getResources().getString(R.string.volley_error4), Toast.LENGTH_SHORT).show();
                                        } else if (error instanceof AuthFailureError) {
                                            // AuthFailureError and ServerError are the Volley
                                            // types for HTTP responses that came back with an
                                            // error status. ServerError is matched as either the
                                            // error or its cause.
                                            Toast.makeText(ActivityPreRegistro.this.getApplicationContext(), getResources().getString(R.string.volley_error5), Toast.LENGTH_SHORT).show();
                                        } else if (error instanceof ServerError || (error.getCause() instanceof ServerError)) {
                                            Toast.makeText(ActivityPreRegistro.this.getApplicationContext(), getResources().getString(R.string.volley_error6), Toast.LENGTH_SHORT).show();
                                        } else if (error instanceof TimeoutError || (error.getCause() instanceof SocketTimeoutException)
                                                || (error.getCause() instanceof ConnectTimeoutException)
                                                || (error.getCause() instanceof SocketException)
                                                || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("Connection timed out"))) {
                                            // Timeouts matched by type, by cause class, or by the
                                            // phrase "Connection timed out" in the cause message.
                                            // Any SocketException not taken by the network test
                                            // above also lands here.
                                            Toast.makeText(ActivityPreRegistro.this.getApplicationContext(), getResources().getString(R.string.volley_error7), Toast.LENGTH_SHORT).show();
                                        } else {
                                            // Fallback for any error that no test above matched.
                                            Toast.makeText(ActivityPreRegistro.this.getApplicationContext(), getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                        )

                        {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<String, String>();
                                // The first two entries are fixed values sent with every request,
                                // alongside the form data.
                                params.put("TokenNS", "TOKEN_NS_PLACEHOLDER");
                                params.put("cyrelioMTD", "8PreRegistroManager");
                                params.put("TipoCuenta", TipoCuenta);
                                params.put("preregistro_name", preregistro_name);
                                params.put("CodigoRecuperacion", CodigoRecuperacion);
                                params.put("preregistro_mail", preregistro_mail);
                                params.put("preregistro_entidad", preregistro_entidad);
                                params.put("preregistro_cargo", preregistro_cargo);
                                params.put("preregistro_telf", preregistro_telf);
                                params.put("preregistro_pwd", preregistro_pwd);
                                params.put("preregistro_pwd2", preregistro_pwd2);
                                params.put("preregistro_codigopromo", preregistro_codigopromo);
                                params.put("IdiomaAPP", IdiomaAPP);
                                params.put("PaisActual", Pais);
                                params.put("PrefijoTelefono", PrefijoTelefono);
                                // Sent empty on every request from this screen; CreadoDesdeAPP is
                                // always "1".
                                params.put("RegistrationGcmToken", "");
                                params.put("CreadoDesdeAPP", "1");

                                return params;
                            }
                        };


                        // Add the request to the RequestQueue.
                        queue.add(stringRequest);


                    } else {

                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.preregistro_error3),
                                        Toast.LENGTH_LONG).show();
                                ivEnviar.setEnabled(true);

                            }
                        } else {
                            Toast.makeText(this, getResources().getString(R.string.preregistro_error2), Toast.LENGTH_SHORT).show();
                            ivEnviar.setEnabled(true);
                        }

                    }

                }

            } else {
                Toast.makeText(this, getResources().getString(R.string.preregistro_error1), Toast.LENGTH_SHORT).show();
                ivEnviar.setEnabled(true);

            }

        }


    /**
     * PRECARGAR TERMINOS LEGALES ANTE DE MARCAR EL BOTON DE ESTAR DE ACUERDO
     */
    public void VerTerminosLegales(View view) {

        // Shows the legal terms page in an AlertDialog. The layout is inflated only to get its
        // WebView, which is then detached from that parent so the dialog can use it as its own
        // view. A view that still has a parent can't be added to another.
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPreRegistro.this);
        LayoutInflater inflater = (LayoutInflater)ActivityPreRegistro.this.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so nothing is attached to the activity's views.
        View v = inflater.inflate(R.layout.webview_terminoslegales, null);
        WebView wv = (WebView) v.findViewById(R.id.WebViewTerminosLegales);

        // Set the positive button of the Alert Dialog
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener(){
                    // Ticking the box here is what lets a later SendPreRegistro pass the terms
                    // check. Closing the dialog any other way leaves the box unchanged.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // si es ok marcar el checkbox.
                        CheckBox myCheckBox = (CheckBox) findViewById(R.id.checkBox);
                        myCheckBox.setChecked(true);
                        dialog.cancel();
                    }
                });

        ((ViewGroup) wv.getParent()).removeAllViews();

        // A plain WebViewClient keeps links opened from the page inside this WebView instead of
        // handing them to a browser.
        wv.setWebViewClient(new WebViewClient());
        // The page is loaded anew each time the dialog opens.
        wv.loadUrl("https://www.backend.example/core/custom/w/legal.php");
        // Set the View for the Dialog
        builder.setView(wv);
        // Create and show the Dialog
        builder.show();
    }



}
