/*
 * Collects a game organizer's details for a promotion, submits them in one Volley POST, and on
 * success moves to the promotion editor. onCreate only wires a country spinner, so that choosing a
 * country copies its phone prefix into a text view. SendModificaCuenta reads the form, checks the
 * required fields and both checkboxes, and builds the request. The request queue is created on the
 * first submit, reused after that, and stopped in onDestroy. The submit image is disabled while a
 * request is pending and is re-enabled on every failure path.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.cyrelio.a8yourfavoriterestaurantsmanager.CountryCodeSpinner.CountryModel;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class ActivityOrganizadorJuego extends AppCompatActivity {

    /**
     * Created lazily by SendModificaCuenta, so opening the screen without submitting builds no
     * queue. onDestroy stops it, and any requests still waiting are then not processed.
     */
    private RequestQueue queue;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            queue.stop();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        final String Idioma = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("IdiomaAPP","");

        // Without INTERNET permission the permissions activity is started and no layout is set.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        if (!(permissionCheck == PackageManager.PERMISSION_GRANTED)) {
            Intent i = new Intent(this, PermisosActivity.class);
            startActivity(i);
        } else {

            setContentView(R.layout.activity_organizadorjuego);

            getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("LaT", "");
            getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("LoN", "");



            CountryCodeSpinner ccs = (CountryCodeSpinner) findViewById(R.id.ccs);
    ccs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The adapter's items are CountryModel objects, and the phone code of the chosen row
            // is shown in textView4c. onNothingSelected leaves the previously shown code in place.
            CountryModel country = (CountryModel) parent.getAdapter().getItem(position);
            TextView c4 = (TextView) findViewById(R.id.textView4c);
            c4.setText(country.getPhoneCode());

        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    });




        }
    }

    public void SendModificaCuenta(View v) {

        final ImageView Iv2= (ImageView) findViewById(R.id.imageView3);
        // Disabling the submit image first keeps a second tap from sending a duplicate request.
        // Every branch that ends without leaving the screen enables it again.
        Iv2.setEnabled(false);

        CountryCodeSpinner ccs = (CountryCodeSpinner) findViewById(R.id.ccs);
        // The spinner's current selection supplies Pais and PrefijoTelefono through getIso and
        // getPhoneCode, independently of what textView4c shows.
        CountryModel country = (CountryModel) ccs.getSelectedItem();

        final String Pais = country.getIso();
        final String PrefijoTelefono = country.getPhoneCode();


        final String Idioma = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("IdiomaAPP","");

        final String Organizador= ((EditText) findViewById(R.id.Organizador)).getText().toString();
        final String Registro= ((EditText) findViewById(R.id.Registro)).getText().toString();
        final String Email= ((EditText) findViewById(R.id.Email)).getText().toString();
        final String Direccion= ((EditText) findViewById(R.id.Direccion)).getText().toString();
        final String CodigoPostal= ((EditText) findViewById(R.id.CodigoPostal)).getText().toString();
        final String Ciudad= ((EditText) findViewById(R.id.Ciudad)).getText().toString();
        final String Telefono= ((EditText) findViewById(R.id.Telefono)).getText().toString();



        // Organizador, Registro, Email and Telefono are trimmed before the empty test, so
        // whitespace alone counts as empty for them. Direccion, CodigoPostal and Ciudad are
        // compared untrimmed, so a single space passes for those three.
        if (Organizador.trim().equals("") || Registro.trim().equals("") || Email.trim().equals("") || Direccion.equals("")|| CodigoPostal.equals("") || Ciudad.equals("") || Telefono.trim().equals("")) {
            Toast toast2 = Toast.makeText(this, getResources().getString(R.string.campos_obligatorios), Toast.LENGTH_SHORT);
            toast2.show();
            Iv2.setEnabled(true);
        }

        else {

            CheckBox check1= (CheckBox) findViewById(R.id.checkBox);
            boolean Bcheck1= check1.isChecked();

            CheckBox check2= (CheckBox) findViewById(R.id.checkBox2);
            boolean Bcheck2= check2.isChecked();

            // Both checkboxes must be ticked. If either is clear, an error toast is shown and no
            // request is sent.
            if (Bcheck1 == false || Bcheck2 == false) {
                Toast toast3 = Toast.makeText(getApplicationContext(),getResources().getString(R.string.preregistro_error3), Toast.LENGTH_LONG);
                toast3.show();
                Iv2.setEnabled(true);
            }

            else{


        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        String urlInscribir = "https://www.appcore.example/core/coreAPI.php/main/" + Idioma;

        // A form-encoded POST to coreAPI. The listeners and getParams capture Iv2 and the final
        // form strings, so the body carries the values as they were at the tap, not later edits.
        StringRequest sr = new StringRequest(Request.Method.POST, urlInscribir, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (!response.isEmpty()) {

                    try {
                        Integer.parseInt(response);

                        //si llega un entero es error, si no va al catch
                        Toast toast3 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2)+" ("+response+")", Toast.LENGTH_LONG);
                        // The server's integer is appended in parentheses; for example, a body of
                        // "7" ends the toast with " (7)".
                        toast3.show();

                        Iv2.setEnabled(true);

                    } catch (NumberFormatException nfe) {


                        try {
                            JSONObject jsonRespuesta = new JSONObject(response);

                            if (jsonRespuesta.getString("Resultado").equals("1")) {



                                // On success the TokenPromo extra this screen received is
                                // forwarded to ActivityModificarPromocion, and this activity
                                // finishes, so going back from there does not return to the form.
                                Intent intent = new Intent(ActivityOrganizadorJuego.this, ActivityModificarPromocion.class);
                                intent.putExtra("TokenPromo", getIntent().getStringExtra("TokenPromo"));
                                startActivity(intent);
                                ActivityOrganizadorJuego.this.finish();

                            } else {
                                // For any Resultado other than "1" the server's ErrorTexto is
                                // shown as sent. If that field is missing, getString throws and
                                // the JSONException branch runs instead.
                                Toast toast6 = Toast.makeText(getApplicationContext(), jsonRespuesta.getString("ErrorTexto"), Toast.LENGTH_LONG);

                                toast6.show();

                                Iv2.setEnabled(true);
                            }

                        } catch (JSONException er1) {
                            Iv2.setEnabled(true);
                            er1.printStackTrace();
                            // Shows the exception message followed by its cause, which prints as
                            // "null" when there is none.
                            Toast toast6 = Toast.makeText(getApplicationContext(), er1.getMessage() + er1.getCause(), Toast.LENGTH_LONG);
                            toast6.show();
                        }
                    }

                } else {
                    Toast toast4 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG);
                    toast4.show();

                    Iv2.setEnabled(true);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast toast5 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG);
                toast5.show();

                Iv2.setEnabled(true);

                if (error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException
                        || (error.getCause() != null && error.getCause().getMessage() != null
                        && error.getCause().getMessage().contains("connection"))) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT).show();
                }
                else if (error.getCause() instanceof MalformedURLException) {
                    Toast.makeText(getApplicationContext(),"Bad Request.", Toast.LENGTH_SHORT).show();
                }
                else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException
                        || error.getCause() instanceof JSONException
                        || error.getCause() instanceof XmlPullParserException) {

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error3), Toast.LENGTH_SHORT).show();
                } else if (error.getCause() instanceof OutOfMemoryError) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error4), Toast.LENGTH_SHORT).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error5), Toast.LENGTH_SHORT).show();
                } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error6), Toast.LENGTH_SHORT).show();
                } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                        || error.getCause() instanceof ConnectTimeoutException
                        || error.getCause() instanceof SocketException
                        || (error.getCause() != null && error.getCause().getMessage() != null
                        && error.getCause().getMessage().contains("Connection timed out"))) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error7), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();
                }


            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> opciones = new HashMap<String, String>();

                opciones.put("TokenNS","YOUR_TOKEN_NS");
                opciones.put("cyrelioMTD","8CrearOrganizadorJuego");

                opciones.put("Organizador",Organizador);
                opciones.put("Registro",Registro);
                opciones.put("Email",Email);
                opciones.put("Direccion",Direccion);
                opciones.put("CodigoPostal",CodigoPostal);
                opciones.put("Ciudad",Ciudad);
                opciones.put("Telefono",Telefono);
                opciones.put("Pais",Pais);
                opciones.put("PrefijoTelefono",PrefijoTelefono);

                opciones.put("TokenPromocion", getIntent().getStringExtra("TokenPromo"));

                opciones.put("TokenUserAPP",getSharedPreferences("configuracioprincipal",MODE_PRIVATE).getString("TokenUserAPP",""));
                opciones.put("TokenEntidad",getSharedPreferences("configuracioprincipal",MODE_PRIVATE).getString("TokenEntidad",""));

                opciones.put("RegistrationGcmToken","");

                opciones.put("CreadoDesdeAPP","1");

                return opciones;
            }
        };

        // The same queue serves every submit. Iv2 stays disabled until a failure branch re-enables
        // it.
        queue.add(sr);
    }
        }
    }
}
