/*
 * Lets the user pick one of their establishments and send a help ticket about it to a remote API.
 * onCreate checks the INTERNET permission and shows the app version. It then posts a request that
 * lists the establishments, refills the spinner's backing list from the "rows" array and
 * preselects the entry whose token matches the stored active token. SendConsulta validates the
 * text and the selected establishment, disables the send button and posts a ticket-creation
 * request; on success it opens MainActivity with a notice. Both requests use one lazily created
 * Volley queue that onDestroy stops, and both read the language and session tokens from the
 * "configuracioprincipal" preferences.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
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

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The only state kept between calls is the request queue; language, tokens and the active element
 * are read again from preferences each time they are needed, so changes saved elsewhere are picked
 * up on the next request.
 */
public class ActivityNuevoTicket extends AppCompatActivity {

    //Token de acceso a la API
    private static final String NS = "YOUR_TOKEN_NS";

    //Cola de peticiones compartida por la pantalla
    private RequestQueue colaPeticiones;

    /**
     * Runs the permission check first and, only when it passes, inflates the layout and starts the
     * asynchronous load of the establishments list; every view lookup below depends on that
     * layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Asignamos el idioma de la aplicacion
        SharedPreferences prefs01 = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        // The stored language becomes the last path segment of the API URL, so "es" gives
        // ".../main/es" and an unset value gives a URL ending in "/main/".
        final String idiomaapp = prefs01.getString("IdiomaAPP", "");

        //Comprobamos que exista internet
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            //Avisamos de que estamos sin internet
            startActivity(new Intent(this, PermisosActivity.class));
            // Finishing right after launching the permissions screen keeps this activity out of
            // the back stack and skips the layout and network setup in the else branch.
            finish();
        } else {

            //Asignamos el layout
            setContentView(R.layout.activity_nuevoticket);

            //Obtenemos los datos con actualizaciones y/o geolocalizacion
            final String sLatitud = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LaT", "");
            final String sLongitud = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LoN", "");

            //Ponemos la version como texto de la app
            try {
                // Shows the installed versionName in the version label; if the package lookup
                // throws NameNotFoundException, the label keeps whatever text the layout gave it.
                String versionName = getPackageManager()
                        .getPackageInfo(getPackageName(), 0).versionName;
                TextView version = (TextView) findViewById(R.id.version);
                version.setText(versionName);
            } catch (PackageManager.NameNotFoundException e) {
            }

            //Declaramos el objeto imbuido del spinner
            final ElementosSpinner spinner = (ElementosSpinner) findViewById(R.id.elementosspinner);

            //Obtenemos el array de elementos del spinner
            ArrayList<ElementosSpinner.ElementosModel> array_elementos = spinner.arrayList;

            //Preparamos el contexto de la APP->
            Context context = ActivityNuevoTicket.this;

            //Creamos la cola de peticiones
            RequestQueue queue = obtenerCola(context);

            //Declaramos la url de la API
            String url = "https://api.example/core/api.php/main/" + idiomaapp + "";

            //Borramos Cache previa
            queue.getCache().clear();

            //Hacemos una solicitud de cadena al URL proporcionado
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,

                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // An empty body is the first failure case the server can send and is
                            // reported with a generic message.
                            if (response.isEmpty()) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();

                            } else {
                                try {
                                    // A body that parses as a plain integer is treated as a server
                                    // error code and shown in the toast; for example "403"
                                    // produces the error text followed by " (403)". Any other body
                                    // falls through to JSON parsing.
                                    Integer numero = Integer.parseInt(response);
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + response + ")", Toast.LENGTH_LONG).show();
                                } catch (NumberFormatException nfe) {

                                    try {

                                        JSONObject objetojson = new JSONObject(response);
                                        // A success body must be a JSON object with a "rows"
                                        // array; a missing key or any other shape throws
                                        // JSONException and ends in the toast in the catch below.
                                        JSONArray arrayrows = objetojson.getJSONArray("rows");

                                        // The list is cleared in place because it is the spinner's
                                        // own list object; if a later row is missing a key, the
                                        // list keeps only the rows added before the exception.
                                        array_elementos.clear();

                                        for (int x = 0; x < arrayrows.length(); x++) {

                                            JSONObject mainObj = arrayrows.getJSONObject(x);

                                            // Each row must carry all six string keys; getString
                                            // throws on any missing key, which stops the loop and
                                            // goes to the catch.
                                            array_elementos.add(new ElementosSpinner.ElementosModel(
                                                    mainObj.getString("NombreElemento"),
                                                    mainObj.getString("TokenElemento"),
                                                    mainObj.getString("PlanElemento"),
                                                    mainObj.getString("TipoEstablecimiento"),
                                                    mainObj.getString("Moneda"),
                                                    mainObj.getString("EsPuntoRecogida")));

                                        }

                                        //Seleccionamos el elemento por defecto
                                        for (int y = 0; y < array_elementos.size(); y++) {

                                            //Obtenemos el token del elemento activo
                                            String tokenelementoactivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "");

                                            // Preselection reads its items from the spinner's
                                            // adapter but takes the loop bound from the list, so
                                            // the adapter is expected to hold at least as many
                                            // items as the list.
                                            ElementosSpinner.ElementosModel lDatosArrayOtroPerfil = array_elementos.get(y);

                                            //Comparamos si el token del elemento del spinner es igual al token activo
                                            ElementosSpinner.ElementosModel perfilseleccionado = (ElementosSpinner.ElementosModel) spinner.getAdapter().getItem(y);
                                            // The comparison ignores case, and with several
                                            // matches the last matching position wins because
                                            // setSelection is called for each one.
                                            if (perfilseleccionado.getTokenElemento().equalsIgnoreCase(tokenelementoactivo)) {
                                                spinner.setSelection(y);
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // The JSON error message and its cause, which is often
                                        // null and is then printed as "null", are shown directly
                                        // to the user.
                                        Toast.makeText(getApplicationContext(), e.getMessage() + e.getCause(), Toast.LENGTH_LONG).show();

                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A generic failure toast is always shown first; the chain below then adds one
                    // more specific, shorter toast, and the first branch that matches decides
                    // which one.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();

                    //La causa puede ser nula (p. ej. en ServerError o TimeoutError)
                    String causeMessage = volleyError.getCause() != null ? volleyError.getCause().getMessage() : null;
                    // NoConnectionError is a subclass of NetworkError in Volley, so it has to be
                    // tested before the NetworkError branch or that branch would catch it.
                    if (volleyError instanceof NoConnectionError) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof NetworkError || volleyError.getCause() instanceof ConnectException || (causeMessage != null
                            && causeMessage.contains("connection"))) {
                        // ConnectException is a SocketException, so this earlier branch claims it
                        // before the timeout branch could. The text check is case-sensitive:
                        // "Connection timed out" does not contain lowercase "connection", so that
                        // message reaches the timeout branch.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT).show();
                    } else if (volleyError.getCause() instanceof MalformedURLException) {
                        Toast.makeText(getApplicationContext(), "Bad Request.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof ParseError || volleyError.getCause() instanceof IllegalStateException
                            || volleyError.getCause() instanceof JSONException ||
                            volleyError.getCause() instanceof XmlPullParserException) {
                        // Covers failures to parse the response body, whether Volley reports a
                        // ParseError or the cause is a JSON, XML or state exception.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error3), Toast.LENGTH_SHORT).show();
                    } else if (volleyError.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error4), Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof AuthFailureError) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error5), Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof ServerError || volleyError.getCause() instanceof ServerError) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error6), Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof TimeoutError || volleyError.getCause() instanceof SocketTimeoutException
                            || volleyError.getCause() instanceof ConnectTimeoutException
                            || volleyError.getCause() instanceof SocketException || (causeMessage != null
                            && causeMessage.contains("Connection timed out"))) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error7), Toast.LENGTH_SHORT).show();
                    } else {
                        // Reached for any error that matches none of the types or messages tested
                        // above.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            ) {
                // Volley calls getParams when it builds the POST body, so the preference values
                // are read at send time and not when the request object is created.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();

                    // The fixed namespace token and the method name tell the API which operation
                    // to run; this request asks for the entity's restaurant list.
                    map.put("TokenNS", NS);
                    map.put("cyrelioMTD", "8ObtenerRestaurantesEntidad");

                    SharedPreferences prefs01 = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
                    // Missing session tokens are sent as empty strings rather than left out of the
                    // form.
                    map.put("TokenUserAPP", prefs01.getString("TokenUserAPP", ""));
                    map.put("TokenEntidad", prefs01.getString("TokenEntidad", ""));
                    map.put("RegistrationGcmToken", "");
                    map.put("CreadoDesdeAPP", "1");

                    return map;
                }
            };

            //Agregamos la solicitud a la cola
            queue.add(stringRequest);

            // Runs right after the request is queued, before any response can arrive, so it
            // matches against whatever the list holds at that moment; the response listener
            // repeats the same matching once the rows are loaded.
            for (int i = 0; i < array_elementos.size(); i++) {

                //Obtenemos el token del elemento activo
                String tokenelementoactivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "");


                ElementosSpinner.ElementosModel lDatosArrayOtroPerfil = array_elementos.get(i);

                //Comparamos si el token del elemento del spinner es igual al token activo
                ElementosSpinner.ElementosModel perfilseleccionado = (ElementosSpinner.ElementosModel) spinner.getAdapter().getItem(i);
                // Matches the stored active token the same way as the listener, ignoring case,
                // with the last match winning.
                if (perfilseleccionado.getTokenElemento().equalsIgnoreCase(tokenelementoactivo)) {
                    spinner.setSelection(i);
                }
            }


        } //CIERRE ELSE DE INTERNET

    } //CIERRE ONCREATE

    //Definimos el evento del boton ENVIAR
    public void SendConsulta(View view) {

        //Asignamos el idioma de la aplicacion
        SharedPreferences prefs01 = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        // Read on every send, so a language change made while this screen is open still reaches
        // the URL.
        final String idiomaapp = prefs01.getString("IdiomaAPP", "");

        //Declaramos el boton y lo dejamos inactivo momentaneamente
        final ImageView botonEnviar = (ImageView) findViewById(R.id.imageView3);
        // The button stays disabled until a request finishes; every failure path below enables it
        // again, while the success path leaves it disabled as the app moves to MainActivity.
        botonEnviar.setEnabled(false);

        //Declaramos el spinner
        ElementosSpinner elementosspinner = (ElementosSpinner) findViewById(R.id.elementosspinner);
        ElementosSpinner.ElementosModel lDatosArrayTipoElemento = (ElementosSpinner.ElementosModel) elementosspinner.getSelectedItem();
        // The selected model supplies the establishment token that is posted as
        // TokenElementoTicket.
        final String tokenelementoticket = lDatosArrayTipoElemento.getTokenElemento();

        //Declaramos el EditText
        EditText textoticket1 = (EditText) findViewById(R.id.textoticket);
        final String textoticket = textoticket1.getText().toString();

        // Text made only of whitespace counts as empty, and so does a blank establishment token;
        // either one stops the send before any network call.
        if (textoticket.trim().equals("") || tokenelementoticket.trim().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.preregistro_error1), Toast.LENGTH_SHORT).show();
            // Enabling the button again lets the user correct the input and retry.
            botonEnviar.setEnabled(true);
        } else { //Todo correcto

            //Preparamos el contexto de la APP->
            Context context = ActivityNuevoTicket.this;

            //Creamos la cola de peticiones
            RequestQueue queue = obtenerCola(context);

            //Declaramos la url de la API
            String url = "https://api.example/core/api.php/main/" + idiomaapp + "";

            //Borramos Cache previa
            queue.getCache().clear();

            //Hacemos una solicitud de cadena al URL proporcionado
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Uses the same reply conventions as the list request: an empty body
                            // or a bare integer code means failure and enables the button again.
                            if (response.isEmpty()) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                                botonEnviar.setEnabled(true);
                            } else {
                                try {
                                    Integer numero = Integer.parseInt(response);
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + response + ")", Toast.LENGTH_LONG).show();
                                    botonEnviar.setEnabled(true);

                                } catch (NumberFormatException nfe) {

                                    try {

                                        JSONObject objetojson = new JSONObject(response);
                                        // A string "ticketcreado" key is what separates success
                                        // from failure here; without it getString throws and the
                                        // catch enables the button again.
                                        String TokenFactura = objetojson.getString("ticketcreado");

                                            // On success the user goes to MainActivity with the
                                            // "received" notice passed in the "Aviso" extra.
                                            Intent startMain = new Intent(ActivityNuevoTicket.this, MainActivity.class);
                                            startMain.putExtra("Aviso", ActivityNuevoTicket.this.getString(R.string.act_nuetic_recibido));
                                            startActivity(startMain);



                                    } catch (JSONException e) {
                                        botonEnviar.setEnabled(true);
                                        e.printStackTrace();
                                        Toast.makeText(getApplicationContext(), e.getMessage() + e.getCause(), Toast.LENGTH_LONG).show();

                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Same error chain as in onCreate, except that the send button is enabled
                    // again before the specific message is chosen.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                    botonEnviar.setEnabled(true);

                    //La causa puede ser nula (p. ej. en ServerError o TimeoutError)
                    String causeMessage = volleyError.getCause() != null ? volleyError.getCause().getMessage() : null;
                    if (volleyError instanceof NoConnectionError) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof NetworkError || volleyError.getCause() instanceof ConnectException || (causeMessage != null
                            && causeMessage.contains("connection"))) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT).show();
                    } else if (volleyError.getCause() instanceof MalformedURLException) {
                        Toast.makeText(getApplicationContext(), "Bad Request.", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof ParseError || volleyError.getCause() instanceof IllegalStateException
                            || volleyError.getCause() instanceof JSONException ||
                            volleyError.getCause() instanceof XmlPullParserException) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error3), Toast.LENGTH_SHORT).show();
                    } else if (volleyError.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error4), Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof AuthFailureError) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error5), Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof ServerError || volleyError.getCause() instanceof ServerError) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error6), Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof TimeoutError || volleyError.getCause() instanceof SocketTimeoutException
                            || volleyError.getCause() instanceof ConnectTimeoutException
                            || volleyError.getCause() instanceof SocketException || (causeMessage != null
                            && causeMessage.contains("Connection timed out"))) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error7), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();

                    map.put("TokenNS", NS);
                    // Same form layout as the list request, with this method name plus the
                    // selected establishment token, the ticket text and help type "2".
                    map.put("cyrelioMTD", "8CrearTicketAyuda");

                    SharedPreferences prefs01 = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
                    map.put("TokenUserAPP", prefs01.getString("TokenUserAPP", ""));
                    map.put("TokenEntidad", prefs01.getString("TokenEntidad", ""));
                    map.put("TokenElementoTicket", tokenelementoticket);
                    // The text is sent exactly as typed, untrimmed; only the emptiness check used
                    // the trimmed value.
                    map.put("TextoTicket", textoticket);
                    map.put("TipoAyuda", "2");
                    map.put("RegistrationGcmToken", "");
                    map.put("CreadoDesdeAPP", "1");

                    return map;
                }
            };

            //Agregamos la solicitud a la cola
            queue.add(stringRequest);

        }
    }

    /**
     * Creates the Volley queue on first use and returns the same instance afterwards, so the list
     * request and every ticket send share one set of dispatchers.
     */
    private RequestQueue obtenerCola(Context context) {
        if (colaPeticiones == null) {
            colaPeticiones = Volley.newRequestQueue(context);
        }
        return colaPeticiones;
    }

    @Override
    protected void onDestroy() {
        if (colaPeticiones != null) {
            // Stopping the queue halts its dispatcher threads when the screen goes away; clearing
            // the field means any later call to obtenerCola would build a new queue.
            colaPeticiones.stop();
            colaPeticiones = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back opens MainActivity instead of running the default back behaviour.
        startActivity(new Intent(this, MainActivity.class));
    }
}
