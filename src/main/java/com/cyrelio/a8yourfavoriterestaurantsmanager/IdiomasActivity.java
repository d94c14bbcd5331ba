/*
 * Language-selection screen: it shows an IdiomasSpinner preset to the stored language and, on
 * confirmation, asks the remote API to record the chosen language for the stored user token. Only
 * when the server answers "1" does it switch the default Locale, save the new code as IdiomaAPP in
 * the "configuracioprincipal" preferences and open MainActivity. The request is sent in the old
 * language, because the URL is built from the stored IdiomaAPP before it is replaced. The queue
 * field is created on first use in CambiarIdioma, then stopped and cleared in onDestroy. The
 * confirm ImageView is disabled while a request is pending.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class IdiomasActivity extends AppCompatActivity {

    /**
     * Lazily created by CambiarIdioma and reused for later taps. onDestroy stops it and sets it
     * back to null.
     */
    private RequestQueue queue;

    @Override
    protected void onDestroy() {
        // Null when no language change was ever requested, including when onCreate redirected to
        // PermisosActivity.
        if (queue != null) {
            queue.stop();
            queue = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the INTERNET permission, PermisosActivity is opened, the layout and spinner are
        // never set up and this screen finishes.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            Intent intent_permisos = new Intent(IdiomasActivity.this, PermisosActivity.class);
            startActivity(intent_permisos);
            finish();

        }else{
            setContentView(R.layout.activity_idiomas);

            // The spinner fills its own list and adapter in its constructors, so both are ready as
            // soon as the layout is inflated.
            IdiomasSpinner idiomas_spinner = findViewById(R.id.idiomas_spinner);


            // Preselect the language currently stored in the preferences
            for(int cont = 0; cont < idiomas_spinner.arrayList.size(); cont++) {
                    IdiomasSpinner.IdiomasModel abc1 = idiomas_spinner.arrayList.get(cont);
                    int spinnerPosition = cont;
                    // The item comes from the adapter, which wraps the same list, so index cont is
                    // also the spinner position.
                    IdiomasSpinner.IdiomasModel abc2 = (IdiomasSpinner.IdiomasModel) idiomas_spinner.getAdapter().getItem(cont);
                    // Preferences are reread on every pass, although the stored value does not
                    // change during the loop.
                    SharedPreferences shared=getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);

                    String IdiomaAPP = shared.getString("IdiomaAPP", "");
                    // Codes compare ignoring case. If several entries matched, the last would win.
                    // If none matches, for example when no language is stored yet, setSelection is
                    // never called.
                    if (abc2.getIso().equalsIgnoreCase(IdiomaAPP)) {
                        idiomas_spinner.setSelection(spinnerPosition);
                    }
            }




        }


    }
    /**
     * Returns to MainActivity without finishing, so this screen stays on the back stack.
     */
    public void Volver(View view) {
        Intent intent_idiomas = new Intent(IdiomasActivity.this, MainActivity.class);
        startActivity(intent_idiomas);


    }



    /**
     * Sends the selected language to the server. The local change happens only in the success
     * callback, so a failed request leaves the app language and preferences as they were.
     */
    public void CambiarIdioma(View view) {

        final ImageView Iv2 = findViewById(R.id.imageView3);
        Iv2.setEnabled(false);
        IdiomasSpinner idiomas_spinner = findViewById(R.id.idiomas_spinner);
        // getSelectedItem() is the IdiomasModel at the spinner's position, and its ISO code is
        // what gets sent, applied as Locale and stored. It is final so the callbacks and getParams
        // can read it.
        final String NuevoIdioma=((IdiomasSpinner.IdiomasModel)idiomas_spinner.getSelectedItem()).getIso();

        SharedPreferences shared=getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);

        // This is the current language, read before the change. With "es" stored and "fr" chosen,
        // the POST still goes to a URL ending in "/main/es".
        final String IdiomaAPP = shared.getString("IdiomaAPP","");

                if (queue == null) {
                    queue = Volley.newRequestQueue(IdiomasActivity.this);
                }
                        String url ="https://www.restaurants-api.example/core/cyrelioAPI.php/main/"+IdiomaAPP;

                StringRequest StringRequest =  new StringRequest(Request.Method.POST, url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // An empty body is its own error. Otherwise only the exact
                                    // code "1", ignoring case, counts as success.
                                    if(response.isEmpty()){

                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                                        Iv2.setEnabled(true);
                                    }else{

                                        if(response.equalsIgnoreCase("1")) {

                                            // new Locale with a bare code such as "fr" gives a
                                            // locale with no country. Setting the default and the
                                            // base context's configuration affects resources
                                            // loaded afterwards, while screens already shown keep
                                            // their text until recreated.
                                            Locale locale = new Locale(NuevoIdioma);
                                            Locale.setDefault(locale);
                                            Configuration config = getBaseContext().getResources().getConfiguration();
                                            config.locale = locale;
                                            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                                            // commit() writes synchronously, so the new IdiomaAPP
                                            // is stored before MainActivity is started.
                                            SharedPreferences.Editor editor = (getApplicationContext().getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)).edit();


                                            editor.putString("IdiomaAPP", NuevoIdioma);

                                            editor.commit();

                                            // MainActivity opens on top, and this screen is not
                                            // finished.
                                            Intent intent_dialog = new Intent(IdiomasActivity.this, MainActivity.class);
                                            Iv2.setEnabled(true);
                                            startActivity(intent_dialog);

                                        }else {
                                            // Any other reply is shown after the generic error
                                            // text, so a reply of "0" appears as "... (0)".
                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2)+" ("+response+")", Toast.LENGTH_LONG).show();

                                            Iv2.setEnabled(true);
                                        }

                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // The generic long toast comes first, then one short toast from the
                            // first matching test below, so the order of the tests matters.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                            Iv2.setEnabled(true);
                            // Volley's NoConnectionError extends NetworkError, so it has to be
                            // tested before the NetworkError branch.
                            if (error instanceof NoConnectionError) {

                                Toast.makeText(IdiomasActivity.this.getApplicationContext(), getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();
                            } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException
                                    || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("connection"))) {

                                // The test for "connection" is case-sensitive, so a cause message
                                // "Connection timed out" skips this branch and reaches the timeout
                                // branch.
                                Toast.makeText(IdiomasActivity.this.getApplicationContext(), getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT).show();
                            } else if (error.getCause() instanceof MalformedURLException) {

                                // This text is a literal and not a resource, so it is not
                                // translated.
                                Toast.makeText(IdiomasActivity.this.getApplicationContext(), "Bad Request.", Toast.LENGTH_SHORT).show();
                            } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException
                                    || error.getCause() instanceof JSONException
                                    || error.getCause() instanceof XmlPullParserException) {

                                Toast.makeText(IdiomasActivity.this.getApplicationContext(), getResources().getString(R.string.volley_error3), Toast.LENGTH_SHORT).show();
                            } else if (error.getCause() instanceof OutOfMemoryError) {

                                Toast.makeText(IdiomasActivity.this.getApplicationContext(), getResources().getString(R.string.volley_error4), Toast.LENGTH_SHORT).show();
                            } else if (error instanceof AuthFailureError) {

                                Toast.makeText(IdiomasActivity.this.getApplicationContext(), getResources().getString(R.string.volley_error5), Toast.LENGTH_SHORT).show();
                            } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {

                                Toast.makeText(IdiomasActivity.this.getApplicationContext(), getResources().getString(R.string.volley_error6), Toast.LENGTH_SHORT).show();
                            } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                                    || error.getCause() instanceof ConnectTimeoutException
                                    || error.getCause() instanceof SocketException
                                    || (error.getCause() != null && error.getCause().getMessage() != null
                                    && error.getCause().getMessage().contains("Connection timed out"))) {

                                // ConnectException, a SocketException, was already taken by the
                                // network branch, so only other socket failures land here.
                                Toast.makeText(IdiomasActivity.this.getApplicationContext(), getResources().getString(R.string.volley_error7), Toast.LENGTH_SHORT).show();
                            } else {


                                // Catches anything that matched no test, including errors with a
                                // null cause.
                                Toast.makeText(IdiomasActivity.this.getApplicationContext(), getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }) {
                        // Built when Volley encodes the POST body. TokenUserAPP is read from
                        // preferences at that moment rather than at tap time, and an absent token
                        // is sent as the default value.
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("TokenNS", "TOKEN_NS_PLACEHOLDER");
                            // 8CambiarIdioma names the operation on the same endpoint
                            // EnviarPwdActivity posts to.
                            params.put("cyrelioMTD", "8CambiarIdioma");
                            params.put("NuevoIdioma", NuevoIdioma);
                            params.put("TokenUserAPP", getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", ""));

                            params.put("RegistrationGcmToken", "");

                            params.put("CreadoDesdeAPP", "1");

                            return params;

                        }

                    };
                    // Callbacks are delivered on the main thread, so they can show toasts and
                    // start activities directly.
                    queue.add(StringRequest);





    }




}
