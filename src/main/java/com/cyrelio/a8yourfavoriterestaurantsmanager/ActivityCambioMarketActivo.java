/*
 * Lets the user choose the active market from a spinner filled by the server. onCreate posts a
 * form request carrying the user, entity and active element tokens from "configuracioprincipal".
 * The response listener rebuilds the spinner's model list from the JSON "rows" array and selects
 * the row whose token equals the stored TokenMarketActivo. The button handler
 * CambiarElementoActivo saves the chosen market's token and name and opens ActivitySaleMarketMain,
 * the same screen Back leads to. The request queue lives from onCreate until onDestroy stops it.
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

public class ActivityCambioMarketActivo extends AppCompatActivity {
    /**
     * Held as a field so onDestroy can stop the queue built in onCreate.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cambiomarketactivo);

        // Mode 0 is MODE_PRIVATE; reads here default to an empty string, and writes in
        // CambiarElementoActivo go to the same "configuracioprincipal" file.
        String LaT = getSharedPreferences("configuracioprincipal", 0).getString("LaT", "");
        String LoN = getSharedPreferences("configuracioprincipal", 0).getString("LoN", "");
        ElementosSpinner spinnerelementos = findViewById(R.id.elementosspinner);

        // Appended as the final URL path segment; a missing IdiomaAPP leaves the URL ending in a
        // slash.
        String strIdioma = getSharedPreferences("configuracioprincipal", 0).getString("IdiomaAPP", "");

        // Final because the response listener captures it; the listener empties and refills this
        // very list taken from the spinner instead of assigning a new one.
        final ArrayList<ElementosSpinner.ElementosModel> array_elementos = spinnerelementos.arrayList;

        //CONEXIÓN URL MARKETS ACTIVOS
        queue = Volley.newRequestQueue(ActivityCambioMarketActivo.this);
        String url = "https://www.restaurants-core.example/core/cyrelioAPI.php/main/" + strIdioma;

        // Clearing the cache first makes the market list come from the server's current reply
        // rather than a stored earlier one.
        Cache cache = queue.getCache();
        cache.clear();


        // Both listeners are delivered on the main thread by Volley, so the Toasts and
        // setSelection calls inside them need no thread switch.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                //No need to wait, async method
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String results) {
                        // An empty reply is reported with its own message and never reaches the
                        // parsers.
                        if (results.isEmpty()) {//Añadido por si la url devuelve error que salga algo más descriptivo
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                        } else {

                            // A reply made only of an integer, for example "500", is shown as a
                            // server error code; anything else, such as a JSON object, throws
                            // NumberFormatException and moves on to JSON parsing.
                            try {
                                // Una respuesta numérica es un código de error del servidor
                                Integer myInt = Integer.parseInt(results);
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + results + ")", Toast.LENGTH_LONG).show();
                            } catch (NumberFormatException nfe) {

                                try {

                                    // If the body is not a JSON object or lacks "rows",
                                    // JSONException jumps to the catch before clear, so the old
                                    // entries remain.
                                    JSONObject resultado = new JSONObject(results);
                                    // Getting Array of Rows
                                    JSONArray rows = resultado.getJSONArray("rows");

                                    // Emptied only once the rows array exists, so a malformed
                                    // reply does not wipe the spinner.
                                    array_elementos.clear();

                                    // looping through All Rows
                                    for (int i = 0; i < rows.length(); i++) {
                                        JSONObject Dato = rows.getJSONObject(i);

                                        // getString throws on a missing key, which ends the loop
                                        // early and keeps only the rows added before the
                                        // incomplete one.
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

                                        // Compares each adapter token case-insensitively with the
                                        // stored TokenMarketActivo; with several matches every one
                                        // calls setSelection and the last wins, e.g. matches at 0
                                        // and 2 leave 2 selected.
                                        String tokenVerAndroid = ((ElementosSpinner.ElementosModel) spinnerelementos.getAdapter().getItem(a)).getTokenElemento();

                                        //Verificamos que es el mismo token
                                        if (tokenVerAndroid.equalsIgnoreCase(getSharedPreferences("configuracioprincipal", 0).getString("TokenMarketActivo", ""))) {
                                            spinnerelementos.setSelection(a);

                                        }
                                    }


                                } catch (JSONException e) {

                                    e.printStackTrace();

                                    // On a parse error the stack trace is printed and a Toast
                                    // shown; the list keeps what it held when the exception was
                                    // thrown.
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


                        // This general message appears on every failure, followed by at most one
                        // specific Toast from the first branch that matches.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                        // NoConnectionError extends NetworkError in Volley, so testing it first is
                        // what gives it a distinct message.
                        if (error instanceof NoConnectionError) {

                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();

                        } else if (error instanceof NetworkError || ((error.getCause() instanceof ConnectException) || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("connection")))) {

                            // contains("connection") is case-sensitive, so a cause message
                            // "Connection timed out" falls past this branch to the timeout one.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT).show();

                        } else if (error.getCause() instanceof MalformedURLException) {

                            Toast.makeText(getApplicationContext(), "Bad Request.", Toast.LENGTH_SHORT).show();

                        } else if ((error instanceof ParseError) || (error.getCause() instanceof IllegalStateException) || (error.getCause() instanceof JSONException) || (error.getCause() instanceof XmlPullParserException)) {

                            // Parse-type failures, whether reported directly or as a JSON, XML or
                            // illegal-state cause, all share this message.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error3), Toast.LENGTH_SHORT).show();

                        } else if (error.getCause() instanceof OutOfMemoryError) {

                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error4), Toast.LENGTH_SHORT).show();

                        } else if (error instanceof AuthFailureError) {

                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error5), Toast.LENGTH_SHORT).show();

                        } else if ((error instanceof ServerError) || (error.getCause() instanceof ServerError)) {

                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error6), Toast.LENGTH_SHORT).show();

                        } else if ((error instanceof TimeoutError) || (error.getCause() instanceof SocketTimeoutException) || (error.getCause() instanceof ConnectTimeoutException) || (error.getCause() instanceof SocketException) || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("Connection timed out"))) {

                            // Only reached when no earlier branch matched; everything still
                            // unmatched after this gets the generic message below.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error7), Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();
                        }

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Called by Volley while building the form-encoded POST body; each token is read
                // from preferences at that time and sent as an empty string if absent.
                Map<String, String> params = new HashMap<>();
                params.put("TokenNS", "YOUR_TOKEN_NS");
                // cyrelioMTD tells the server which operation to run for this request.
                params.put("cyrelioMTD", "8ObtenerMarketsActivosAndroid");
                params.put("TokenUserAPP", getSharedPreferences("configuracioprincipal", 0).getString("TokenUserAPP", ""));

                params.put("TokenEntidad", getSharedPreferences("configuracioprincipal", 0).getString("TokenEntidad", ""));

                // Besides the user and entity tokens, this request also sends the active element
                // token that the element-selection screen saves.
                params.put("TokenElementoActivo", getSharedPreferences("configuracioprincipal", 0).getString("TokenElementoActivo", ""));




                params.put("RegistrationGcmToken", "");

                params.put("CreadoDesdeAPP", "1");
                return params;
            }
        };


        // Returns immediately; the listeners fire later, after onCreate has returned.
        queue.add(request);

        // Executes before the reply can arrive, so it only sees entries already in the list; the
        // response listener does its own selection once rows are loaded.
        for (int a = 0; a < array_elementos.size(); a++) {
            final ElementosSpinner.ElementosModel elemento = array_elementos.get(a);

            String tokenVerAndroid = ((ElementosSpinner.ElementosModel) spinnerelementos.getAdapter().getItem(a)).getTokenElemento();

            //Verificamos que es el mismo token
            if (tokenVerAndroid.equalsIgnoreCase(getSharedPreferences("configuracioprincipal", 0).getString("TokenElementoActivo", ""))) {
                spinnerelementos.setSelection(a);
            }
        }

        // Selecting an entry only reads its model; nothing is stored until the button calls
        // CambiarElementoActivo.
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
        // Stops the queue's dispatchers so no further requests are processed after the activity
        // ends; the null check covers a queue that was never built.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // do something here and don't write super.onBackPressed()

        // aqui voy a añadir de forma manual el siguiente activity
        Intent irMaperfil = new Intent(this, ActivitySaleMarketMain.class);
        // super.onBackPressed is not called, so Back leaves this activity in place and starts
        // ActivitySaleMarketMain over it.
        startActivity(irMaperfil);
    }

    //Pulsar boton para cambiar el market activo por el seleccionado en el spinner
    public void CambiarElementoActivo(View view) {

        // The View argument from the click is ignored; the market comes from the spinner's
        // selection.
        ElementosSpinner spinner = findViewById(R.id.elementosspinner);

        // Whatever entry the spinner shows at this moment is the one saved, even if it was
        // selected before the server list loaded.
        final ElementosSpinner.ElementosModel elemento = (ElementosSpinner.ElementosModel) spinner.getSelectedItem();

        String strToken = elemento.getTokenElemento();

        String strNombreElemento = elemento.getNombreElemento();

        String strPlanElemento = elemento.getPlanElemento();

        String strTipoEstablecimiento = elemento.gettipoEstablecimiento();

        String strMoneda = elemento.getMoneda();

        // An empty token means no real market is selected; a message is shown and preferences stay
        // unchanged.
        if (strToken.equalsIgnoreCase("")) {

            Toast.makeText(getApplicationContext(), getString(R.string._cambio_market_error), Toast.LENGTH_LONG).show();

        } else {

            //GUARDAR AJUSTE LOCAL GLOBAL TokenMarketActivo
            SharedPreferences prefsCompartidasToken = getApplicationContext().getSharedPreferences("configuracioprincipal", 0);
            // Only the market token and name are stored, under market-specific keys, so the active
            // element keys written by the element screen are left as they were.
            SharedPreferences.Editor editorToken = prefsCompartidasToken.edit();
            editorToken.putString("TokenMarketActivo", strToken);
            editorToken.putString("NombreMarketActivo", strNombreElemento);
            // commit writes synchronously, so ActivitySaleMarketMain started next reads the new
            // market; the returned boolean is not checked.
            editorToken.commit();

            Intent intent = new Intent(ActivityCambioMarketActivo.this, ActivitySaleMarketMain.class);
            startActivity(intent);
        }
    }

}
