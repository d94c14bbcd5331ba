/*
 * Creates the account's first restaurant. GuardarRestaurante reads the typed name and the chosen
 * currency code, rejects a blank name, then posts them with the session tokens and the app
 * language. A JSON reply carries the new session: its keys are copied into the
 * configuracioprincipal preferences and MainActivity opens. An empty reply, a reply that is not
 * JSON, or a network error shows a toast instead. imageView3 is disabled for the round trip and
 * enabled again on every failure path.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * First restaurant of a new account: its name and currency are posted, and the session the server
 * returns is stored as LoginActivity stores it, then MainActivity opens.
 */
public class ActivityNuevoRestaurante extends AppCompatActivity {

    /**
     * Keys copied from the reply into preferences. Each must be present in the JSON, because
     * getString throws JSONException on a missing key and the save then falls into the error
     * branch.
     */
    private static final String[] CLAVES_SESION = {"NombreElementoActivo", "PlanElementoActivo", "TotalElementos",
            "Moneda", "ConsumosFidelidad", "TipoTarjetaFidelidad", "Rol", "TipoEstablecimiento",
            "TokenElementoActivo", "EsPuntoRecogida"};

    /**
     * Shared by every instance of this screen. It is created lazily on the first save with the
     * application context, so the queue does not hold on to an activity.
     */
    private static RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuevorestaurante);
    }

    /**
     * Does the validation and sends the request here; the outcome is handled in the Volley
     * callbacks, which run on the main thread.
     */
    public void GuardarRestaurante(View view) {
        final ImageView Iv2 = (ImageView) findViewById(R.id.imageView3);
        // Stays disabled until the request fails. On success it is left disabled while
        // MainActivity opens.
        Iv2.setEnabled(false);

        final String NombreRestaurante = ((EditText) findViewById(R.id.editText1)).getText().toString();
        MonedasSpinner monedas = (MonedasSpinner) findViewById(R.id.ccsMonedas);
        // The selected item is cast to MonedaModel, so the spinner must have a selection. The
        // currency code, not its label, is what gets posted.
        final String Moneda = ((MonedasSpinner.MonedaModel) monedas.getSelectedItem()).getMonedaCodigo();

        // Only whitespace counts as empty: "  " is rejected, while " Bar " is accepted and posted
        // untrimmed.
        if (NombreRestaurante.trim().equals("")) {
            Toast.makeText(this, getString(R.string.preregistro_error1), Toast.LENGTH_SHORT).show();
            Iv2.setEnabled(true);
            return;
        }

        final SharedPreferences prefs = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        final String IdiomaAPP = prefs.getString("IdiomaAPP", "");
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        // The language forms the last path segment. An unset IdiomaAPP leaves the path ending in
        // /main/.
        String URL = "https://www.restaurants-api.example/core/serviceAPI.php/main/" + IdiomaAPP;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, response -> {
            // An empty body gets its own message, separate from a body that cannot be parsed as
            // JSON.
            if (response.isEmpty()) {
                Toast.makeText(getApplicationContext(), getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                Iv2.setEnabled(true);
                return;
            }
            try {
                JSONObject jObject = new JSONObject(response);
                SharedPreferences.Editor editor = prefs.edit();
                // Every key is read before commit. If one is missing, the exception skips commit
                // and none of the edits are saved.
                for (String clave : CLAVES_SESION) {
                    editor.putString(clave, jObject.getString(clave));
                }
                // commit writes synchronously, so MainActivity already finds the new
                // NombreElementoActivo when it fills its drawer header.
                editor.commit();
                startActivity(new Intent(ActivityNuevoRestaurante.this, MainActivity.class));
            } catch (JSONException e) {
                // A bare code instead of the session.
                Toast.makeText(getApplicationContext(), getString(R.string.error1_errorPreRegistro2) + " (" + response + ")", Toast.LENGTH_LONG).show();
                Iv2.setEnabled(true);
            }
        }, error -> {
            // A network or HTTP failure: there is no body to inspect, so only the generic message
            // is shown.
            Toast.makeText(getApplicationContext(), getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
            Iv2.setEnabled(true);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("TokenNS", "YOUR_TOKEN_NS");
                params.put("cyrelioMTD", "8NuevoRestaurante");
                // User and entity tokens come from the stored login; unset ones are sent as empty
                // strings.
                params.put("TokenUserAPP", prefs.getString("TokenUserAPP", ""));
                params.put("TokenEntidad", prefs.getString("TokenEntidad", ""));
                params.put("NombreRestaurante", NombreRestaurante);
                params.put("Moneda", Moneda);
                params.put("IdiomaAPP", IdiomaAPP);
                params.put("RegistrationGcmToken", "");
                params.put("CreadoDesdeAPP", "1");
                return params;
            }
        };
        // Volley runs the request off the main thread and delivers either callback back on it.
        requestQueue.add(stringRequest);
    }
}
