/*
 * Lets the user pick which of the entity's elements is the active one. onCreate posts a form
 * request to the API with user and entity tokens read from the "configuracioprincipal"
 * preferences. The response listener refills the spinner's model list from the JSON "rows" array
 * and selects the entry whose token matches the stored TokenElementoActivo. The button handler
 * CambiarElementoActivo then writes the chosen entry's fields back to the same preferences and
 * opens MainActivity. The request queue is created in onCreate and stopped in onDestroy, and every
 * failure reaches the user only as a Toast.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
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

public class ActivityCambioElementoActivo extends AppCompatActivity {
    /**
     * Created in onCreate and kept as a field so onDestroy can stop it along with any pending
     * request.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cambioelementoactivo);

        // Mode 0 is MODE_PRIVATE; every preference in this class is read from or written to the
        // same "configuracioprincipal" file, with an empty string as the default when a key is
        // missing.
        String LaT = getSharedPreferences("configuracioprincipal", 0).getString("LaT", "");
        String LoN = getSharedPreferences("configuracioprincipal", 0).getString("LoN", "");
        ElementosSpinner spinnerelementos = findViewById(R.id.elementosspinner);

        // The stored language code becomes the last path segment of the request URL; if IdiomaAPP
        // was never saved, the URL ends in a bare slash.
        String strIdioma = getSharedPreferences("configuracioprincipal", 0).getString("IdiomaAPP", "");

        // Declared final so the anonymous response listener can capture it; it is the list object
        // taken from the spinner, and the listener clears and refills that same object rather than
        // replacing it.
        final ArrayList<ElementosSpinner.ElementosModel> array_elementos = spinnerelementos.arrayList;

        //CONEXIÓN URL ELEMENTOS ENTIDAD
        queue = Volley.newRequestQueue(ActivityCambioElementoActivo.this);
        String url = "https://www.restaurants-core.example/core/cyrelioAPI.php/main/" + strIdioma;

        // Emptying the queue's cache before sending means the list is built from a fresh server
        // reply, not from an earlier stored response.
        Cache cache = queue.getCache();
        cache.clear();


        // Volley sends this POST off the main thread and delivers both listeners back on the main
        // thread, which is why they can show Toasts and change the spinner directly.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                //No need to wait, async method
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String results) {
                        // An empty body gets its own message instead of being handed to the number
                        // and JSON parsing below.
                        if (results.isEmpty()) {//Añadido por si la url devuelve error que salga algo más descriptivo
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                        } else {

                            // Any body that parses fully as an int, such as "401" or "-2", is
                            // shown as a server error code; a JSON body like {"rows":[...]} throws
                            // NumberFormatException and falls through to the parsing in the catch.
                            try {
                                // Una respuesta numérica es un código de error del servidor
                                Integer myInt = Integer.parseInt(results);
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + results + ")", Toast.LENGTH_LONG).show();
                            } catch (NumberFormatException nfe) {

                                try {

                                    // A non-object body or a missing "rows" key raises
                                    // JSONException and lands in the catch below before clear has
                                    // run, so the previous entries stay in the list.
                                    JSONObject resultado = new JSONObject(results);
                                    // Getting Array of Rows
                                    JSONArray rows = resultado.getJSONArray("rows");

                                    // Cleared only after the rows array was found, so a reply
                                    // without it never empties the spinner.
                                    array_elementos.clear();

                                    // looping through All Rows
                                    for (int i = 0; i < rows.length(); i++) {
                                        JSONObject Dato = rows.getJSONObject(i);

                                        // Each getString throws if its key is absent, so one
                                        // incomplete row aborts the loop and leaves only the rows
                                        // before it in the list.
                                        String NombreElemento = Dato.getString("NombreElemento");
                                        String TokenElemento = Dato.getString("TokenElemento");
                                        String PlanElemento = Dato.getString("PlanElemento");
                                        String TipoEstablecimiento = Dato.getString("TipoEstablecimiento");
                                        String Moneda = Dato.getString("Moneda");
                                        String EsPuntoRecogida = Dato.getString("EsPuntoRecogida");

                                        // generamos los datos de la consulta y los metemos al modelo del spinner mediante el constructor
                                        array_elementos.add(new ElementosSpinner.ElementosModel(NombreElemento, TokenElemento, PlanElemento, TipoEstablecimiento, Moneda, EsPuntoRecogida));
                                    }
                                    //Seleccionar el token actual en el spinner
                                    for (int a = 0; a < array_elementos.size(); a++) {
                                        final ElementosSpinner.ElementosModel elemento = array_elementos.get(a);

                                        // Reads the token through the adapter at the same index
                                        // and compares it case-insensitively with the stored
                                        // active token; every match calls setSelection, so the
                                        // last one wins, e.g. matches at positions 1 and 3 leave 3
                                        // selected.
                                        String tokenVerAndroid = ((ElementosSpinner.ElementosModel) spinnerelementos.getAdapter().getItem(a)).getTokenElemento();

                                        //Verificamos que es el mismo token
                                        if (tokenVerAndroid.equalsIgnoreCase(getSharedPreferences("configuracioprincipal", 0).getString("TokenElementoActivo", ""))) {
                                            spinnerelementos.setSelection(a);

                                        }
                                    }


                                } catch (JSONException e) {

                                    e.printStackTrace();

                                    // A parse failure ends with a stack trace and a Toast; the
                                    // spinner keeps whatever the list held at that moment.
                                    Toast.makeText(getApplicationContext(), e.getMessage() + e.getCause(), Toast.LENGTH_LONG).show();

                                }

                            }
                        }
                    }
                }
                ,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                        // The generic failure message always shows first, then at most one
                        // specific Toast from the first branch below that matches.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                        // In Volley, NoConnectionError is a subclass of NetworkError, so it has to
                        // be tested before the NetworkError branch to get its own message.
                        if (error instanceof NoConnectionError) {

                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();

                        } else if (error instanceof NetworkError || ((error.getCause() instanceof ConnectException) || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("connection")))) {

                            // The message test in this branch is case-sensitive: a cause reading
                            // "Connection timed out" has no lowercase "connection", so it skips
                            // this branch and reaches the timeout branch further down.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT).show();

                        } else if (error.getCause() instanceof MalformedURLException) {

                            Toast.makeText(getApplicationContext(), "Bad Request.", Toast.LENGTH_SHORT).show();

                        } else if ((error instanceof ParseError) || (error.getCause() instanceof IllegalStateException) || (error.getCause() instanceof JSONException) || (error.getCause() instanceof XmlPullParserException)) {

                            // Response-parsing failures, including JSON or XML parser exceptions
                            // carried as the cause, share one message.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error3), Toast.LENGTH_SHORT).show();

                        } else if (error.getCause() instanceof OutOfMemoryError) {

                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error4), Toast.LENGTH_SHORT).show();

                        } else if (error instanceof AuthFailureError) {

                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error5), Toast.LENGTH_SHORT).show();

                        } else if ((error instanceof ServerError) || (error.getCause() instanceof ServerError)) {

                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error6), Toast.LENGTH_SHORT).show();

                        } else if ((error instanceof TimeoutError) || (error.getCause() instanceof SocketTimeoutException) || (error.getCause() instanceof ConnectTimeoutException) || (error.getCause() instanceof SocketException) || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("Connection timed out"))) {

                            // Reached only when none of the earlier branches matched; a cause
                            // whose message contains lowercase "connection" was already taken by
                            // the network branch.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error7), Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();
                        }

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the POST body and sends these pairs
                // form-encoded; the preference values are read at that moment, so missing tokens
                // go out as empty strings.
                Map<String, String> params = new HashMap<>();
                params.put("TokenNS", "YOUR_TOKEN_NS");
                // cyrelioMTD names the server operation to run, while the two token entries that
                // follow identify the user and the entity.
                params.put("cyrelioMTD", "8ObtenerRestaurantesEntidad");
                params.put("TokenUserAPP", getSharedPreferences("configuracioprincipal", 0).getString("TokenUserAPP", ""));

                params.put("TokenEntidad", getSharedPreferences("configuracioprincipal", 0).getString("TokenEntidad", ""));


                params.put("RegistrationGcmToken", "");

                params.put("CreadoDesdeAPP", "1");
                return params;
            }
        };


        // Enqueuing returns at once; the listeners above run later, after onCreate has finished.
        queue.add(request);

        // Runs right after enqueueing, before any reply is delivered, so it sees only what the
        // list already held; the response listener repeats the same matching once the rows arrive.
        for (int a = 0; a < array_elementos.size(); a++) {
            final ElementosSpinner.ElementosModel elemento = array_elementos.get(a);

            String tokenVerAndroid = ((ElementosSpinner.ElementosModel) spinnerelementos.getAdapter().getItem(a)).getTokenElemento();

            //Verificamos que es el mismo token
            if (tokenVerAndroid.equalsIgnoreCase(getSharedPreferences("configuracioprincipal", 0).getString("TokenElementoActivo", ""))) {
                spinnerelementos.setSelection(a);
            }
        }

        // Picking an entry here only reads its model; the active element changes only when
        // CambiarElementoActivo runs.
        spinnerelementos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {


                final ElementosSpinner.ElementosModel elemento = (ElementosSpinner.ElementosModel) parentView.getAdapter().getItem(position);


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });
    }

    @Override
    protected void onDestroy() {
        // Stopping halts the queue's dispatcher threads so no further requests are processed once
        // the activity is gone; the null check covers a queue that was never created.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // do something here and don't write super.onBackPressed()

        // aqui voy a añadir de forma manual el siguiente activity
        Intent irMaperfil = new Intent(this, MainActivity.class);
        // Because super.onBackPressed is not called, Back does not finish this activity; it starts
        // MainActivity on top of it instead.
        startActivity(irMaperfil);
    }

    //Pulsar boton para cambiar el elemento activo por el seleccionado en el spinner
    public void CambiarElementoActivo(View view) {

        // The clicked View is not used; the choice comes from the spinner's current selection.
        ElementosSpinner spinner = findViewById(R.id.elementosspinner);

        // The values saved below are those of the entry the spinner currently shows, which may be
        // one chosen before the server list arrived.
        final ElementosSpinner.ElementosModel elemento = (ElementosSpinner.ElementosModel) spinner.getSelectedItem();

        String strToken = elemento.getTokenElemento();

        String strNombreElemento = elemento.getNombreElemento();

        String strPlanElemento = elemento.getPlanElemento();

        String strTipoEstablecimiento = elemento.gettipoEstablecimiento();

        String strEsPuntoRecogida = elemento.getEsPuntoRecogida();

        String strMoneda = elemento.getMoneda();

        // An empty token means no usable element is selected, so the user gets a message and no
        // preference is written.
        if (strToken.equalsIgnoreCase("")) {

            Toast.makeText(getApplicationContext(), getString(R.string.act_cambioele_text1), Toast.LENGTH_LONG).show();

        } else {

            //GUARDAR AJUSTE LOCAL GLOBAL TokenElementoActivo
            SharedPreferences prefsCompartidasToken = getApplicationContext().getSharedPreferences("configuracioprincipal", 0);
            // All six fields go through one editor, so the whole selection is written together by
            // the single commit.
            SharedPreferences.Editor editorToken = prefsCompartidasToken.edit();
            editorToken.putString("TokenElementoActivo", strToken);
            editorToken.putString("NombreElementoActivo", strNombreElemento);
            editorToken.putString("PlanElementoActivo", strPlanElemento);
            editorToken.putString("TipoEstablecimiento", strTipoEstablecimiento);
            editorToken.putString("EsPuntoRecogida", strEsPuntoRecogida);
            editorToken.putString("Moneda", strMoneda);
            // commit writes synchronously before MainActivity starts, so that screen reads the new
            // active element; its boolean result is ignored.
            editorToken.commit();

            Intent intent = new Intent(ActivityCambioElementoActivo.this, MainActivity.class);
            startActivity(intent);
        }
    }

}
