/*
 * Shows one customer-register record on a screen with two WebViews. The top one loads an ad view
 * and the lower one loads the record view, both from URLs built from the "configuracioprincipal"
 * preferences and the screen size. Pages in either WebView call back into the activity through a
 * WebAppInterface registered as "Android", which opens external links, shows toasts or starts
 * other screens. AddZona posts a form to the service endpoint with Volley and reloads the zones
 * WebView on success. Its button stays disabled from the click until a response or error callback
 * runs. Back navigation starts the register list screen instead of finishing this one.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class ActivityVerRegistroClientes extends AppCompatActivity {

    /**
     * Bridge object exposed to page JavaScript as window.Android; each WebView gets its own
     * instance. Its annotated methods are called by WebView off the UI thread, and they reach the
     * outer activity for preferences and startActivity.
     */
    public class WebAppInterface {
        /**
         * Context used only for toasts; onCreate passes the activity itself.
         */
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Builds the redirect URL from the stored language and user token plus the two banner
         * values, which are appended as given without encoding. It opens the URL with ACTION_VIEW,
         * so whatever app handles the link takes over. For ID_Stat "7" and TokenPromo "ab", the
         * query reads "?to=PromoBanner&idStat=7&TokenPromo=ab&TokenUserAPP=" followed by the
         * stored token.
         */
        @JavascriptInterface
        public void ClickBanner(String ID_Stat, String TokenPromo) {
            String Idioma = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("IdiomaAPP","");
            String TokenUserApp = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenUserAPP","");
            String TEMPURLGOOGLE = "https://www.backend-host.example/core/8Redirecciones.php/main/" + Idioma + "?to=PromoBanner&idStat=" + ID_Stat + "&TokenPromo=" + TokenPromo + "&TokenUserAPP=" + TokenUserApp;
            Intent TEMPGOOGLE = new Intent(Intent.ACTION_VIEW, Uri.parse(TEMPURLGOOGLE));
            startActivity(TEMPGOOGLE);
        }

        @JavascriptInterface
        public void ERRORAppTPV() {
        }

        /**
         * Lets the page show a short native toast with its own text.
         */
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        /**
         * Opens a fresh copy of this screen for another record. ID_Elemento is stored under both
         * extra keys, and onCreate reads only idRegistroClientes from them.
         */
        @JavascriptInterface
        public void GotoVerRegistroClientes(String Nothing, String ID_Elemento) {
            Intent VerRegistroClientes = new Intent(ActivityVerRegistroClientes.this, ActivityVerRegistroClientes.class);
            VerRegistroClientes.putExtra("idRegistroClientes", ID_Elemento);
            VerRegistroClientes.putExtra("TokenElementoActivo", ID_Elemento);
            startActivity(VerRegistroClientes);
        }

        /**
         * Opens the billing options screen on top of this one.
         */
        @JavascriptInterface
        public void GoToFacturacion() {
            Intent MioFact = new Intent(ActivityVerRegistroClientes.this, ActivityOpcionesFacturacion.class);
            startActivity(MioFact);
        }
    }

        /**
         * Without the INTERNET permission it only starts PermisosActivity and sets no layout, so
         * nothing below runs. Otherwise it configures and loads both WebViews. A missing
         * preference becomes an empty string and still goes into the URLs as an empty parameter.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            if (ContextCompat.checkSelfPermission(ActivityVerRegistroClientes.this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                Intent PermisoSuperior = new Intent(ActivityVerRegistroClientes.this, PermisosActivity.class);
                startActivity(PermisoSuperior);
            } else {
                setContentView(R.layout.activity_verregistroclientes);


                String LaT = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("LaT", "");
                String LoN = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("LoN", "");
                // Raw pixel size of the display, sent as w and h in both view URLs.
                int Px_Width = getResources().getDisplayMetrics().widthPixels;
                int Px_Height = getResources().getDisplayMetrics().heightPixels;

                String TokenUserApp = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenUserAPP", "");
                String Idioma = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("IdiomaAPP", "");
                WebView webView1 = (WebView) findViewById(R.id.WebViewPublicidad);
                // Clearing the cache, disk files included, makes each launch fetch the page again.
                webView1.clearCache(true);
                webView1.getSettings().setJavaScriptEnabled(true);
                // Registered before loadUrl so the page's script finds the Android object as soon
                // as it runs.
                webView1.addJavascriptInterface(new WebAppInterface(this), "Android");

                // Preference values are concatenated as stored, without URL encoding.
                String URLPagina = "https://www.backend-host.example/core/8VistasManager.php/main/" + Idioma + "?" + "Vista=8VistaPubli&TokenUserApp=" + TokenUserApp + "&w=" + Px_Width + "&h=" + Px_Height + "&a=2&p=M41&LaT=" + LaT + "&LoN=" + LoN;
                // Links to the app's own server stay inside the WebView; other links are handed to
                // a browser.
                final String hostPubli = Uri.parse(URLPagina).getHost();
                webView1.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Uri destino = Uri.parse(url);
                        // Returning false lets the WebView load the link itself. Only https links
                        // whose host matches hostPubli, ignoring case, qualify; an http link to
                        // the same host, or any other host, goes to an external viewer.
                        if ("https".equalsIgnoreCase(destino.getScheme()) && hostPubli != null && hostPubli.equalsIgnoreCase(destino.getHost())) {
                            return false;
                        }
                        // Nothing catches ActivityNotFoundException here, so a link no installed
                        // app can open makes startActivity throw.
                        startActivity(new Intent(Intent.ACTION_VIEW, destino));
                        return true;
                    }
                });
                webView1.loadUrl(URLPagina);

                WebView webView2 = (WebView) findViewById(R.id.WebViewVerRegistroClientes);
                webView2.clearCache(true);
                WebSettings settings = webView2.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setUseWideViewPort(true);
                // Lets media in the record page start without a tap.
                settings.setMediaPlaybackRequiresUserGesture(false);
                // Grant the resources (camera, microphone...) that pages of the app's own server ask for
                final String hostVistas = Uri.parse(URLPagina).getHost();
                webView2.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onPermissionRequest(final PermissionRequest request) {
                        ActivityVerRegistroClientes.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Uri origen = request.getOrigin();
                                // Grants every requested resource only when the origin is https on
                                // the same host as the view URLs. A null origin, an http origin or
                                // another host is denied.
                                if (origen != null && "https".equalsIgnoreCase(origen.getScheme())
                                        && hostVistas != null && hostVistas.equalsIgnoreCase(origen.getHost())) {
                                    request.grant(request.getResources());
                                } else {
                                    request.deny();
                                }
                            }
                        });
                    }
                });


                webView2.addJavascriptInterface(new WebAppInterface(this), "Android");
                // Requires the launching intent to carry extras. If only the key is missing,
                // getString gives null and the URL carries the text "null".
                String idRegistroClientes = getIntent().getExtras().getString("idRegistroClientes");


                // The element token comes from preferences, not from the intent, so it is whatever
                // was last stored under TokenElementoActivo.
                String URLPagina2 = "https://www.backend-host.example/core/8VistasManager.php/main/" + Idioma + "?" + "Vista=8VistaVerRegistroClientes&TokenUserAPP=" + TokenUserApp + "&ReservarElemento=" + getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenElementoActivo", "") + "&w=" + Px_Width + "&h=" + Px_Height + "&manager=1" + "&idRegistroClientes=" + idRegistroClientes;

                // A plain WebViewClient keeps every navigation of the record page inside this
                // WebView.
                webView2.setWebViewClient(new WebViewClient());
                webView2.loadUrl(URLPagina2);
            }
        }


    /**
     * Click handler that opens the password-sending screen.
     */
    public void NextEnviarPwd(View v) {
        Intent EnviarPwd = new Intent(this, EnviarPwdActivity.class);
        startActivity(EnviarPwd);
    }

    /**
     * Click handler that asks the service to create a zone for the active element. imageView30 is
     * disabled first, and each response and error path below enables it again, so repeated taps
     * cannot start overlapping requests.
     */
    public void AddZona(View v) {

        final ImageView Iv2 = findViewById(R.id.imageView30);
        Iv2.setEnabled(false);
        String Idioma = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP","");
        getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("PaisActual","");
        // A new queue per click; whichever callback runs stops it after the single request is
        // answered.
        final RequestQueue requestQueue = Volley.newRequestQueue(ActivityVerRegistroClientes.this);
        String URL = "https://www.backend-host.example/core/serviceAPI.php/main/"+Idioma;
        requestQueue.getCache().clear();
        StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley delivers this on the main thread, so the views and toasts below can be
                // used directly.
                requestQueue.stop();

                if (response.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                    Iv2.setEnabled(true);
                } else {
                    try {

                        // A plain number from the server is an error code
                        Integer.parseInt(response);
                        // Reached only when the whole body parses as an int. For a body of "42",
                        // the error text is shown followed by " (42)". Any other body, such as a
                        // JSON object, throws NumberFormatException and goes to the catch below.
                        Iv2.setEnabled(true);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + response + ")", Toast.LENGTH_LONG).show();
                    }
                    catch (final NumberFormatException nfe) {

                        try {
                            // The body must be a JSON object with a Resultado field. Non-JSON text
                            // or a missing field throws JSONException, and the toast shows the
                            // exception message and cause.
                            JSONObject respuesta = new JSONObject(response);
                            // Only "1", in any case, counts as success; any other Resultado value
                            // is shown in brackets after the error text.
                            if (respuesta.getString("Resultado").equalsIgnoreCase("1")) {
                                WebView webView3 = (WebView) findViewById(R.id.WebViewZonasRestaurante);
                                // Reloading the zones view fetches its page again after the zone
                                // is created.
                                webView3.reload();
                                Iv2.setEnabled(true);
                            } else {
                                Iv2.setEnabled(true);
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + respuesta.getString("Resultado") + ")", Toast.LENGTH_LONG).show();
                            }
                        } catch (final JSONException e2) {
                            Iv2.setEnabled(true);
                            e2.printStackTrace();
                            Toast.makeText(getApplicationContext(), e2.getMessage() + e2.getCause(), Toast.LENGTH_LONG).show();

                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();

                // This generic failure toast is always shown; the checks below add a second, more
                // specific one.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();

                Iv2.setEnabled(true);

                // NoConnectionError is tested first, so it gets its own message before the broader
                // network test.
                if (error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();
                } else {
                    // The message test is case-sensitive. A cause reading "failed to open
                    // connection" lands here, while "Connection timed out" does not contain
                    // "connection" and reaches the timeout branch below.
                    if (error instanceof NetworkError || error.getCause() instanceof ConnectException || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("connection"))) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT).show();
                        return;
                    } else if (error.getCause() instanceof MalformedURLException) {
                        Toast.makeText(getApplicationContext(), "Bad Request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException || error.getCause() instanceof JSONException || error.getCause() instanceof XmlPullParserException) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error3), Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error4), Toast.LENGTH_SHORT).show();

                    } else {
                        // Auth and server errors are tested before timeouts, so an error matching
                        // several tests gets only the first matching message.
                        if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error5), Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error6), Toast.LENGTH_SHORT).show();
                        } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException || error.getCause() instanceof ConnectTimeoutException || error.getCause() instanceof SocketException || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("Connection timed out"))) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error7), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("TokenNS", "YOUR_TOKEN_NS");
                parametros.put("cyrelioMTD", "8NuevaZonaRestaurante");
                parametros.put("TokenElementoActivo", getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenElementoActivo", ""));
                parametros.put("TokenEntidad", getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenEntidad", ""));
                parametros.put("RegistrationGcmToken", "");
                parametros.put("CreadoDesdeAPP","1");
                return parametros;
            }
        };

        // Adding the request starts it. The method returns at once and the result arrives through
        // the listeners above.
        requestQueue.add(request);
    }

    /**
     * Does not call super, so this activity is not finished; the register list screen is started
     * on top of it.
     */
    @Override
    public void onBackPressed() {

        Intent RegC_ActivityAg = new Intent(ActivityVerRegistroClientes.this,ActivityRegistroClientes.class);
        startActivity(RegC_ActivityAg);
    }

    /**
     * Click handler that acts like the system back key.
     */
    public void back(View v) {
        onBackPressed();

    }


    /**
     * Starts this screen again with a copy of the current intent's extras, so it shows the same
     * record.
     */
    public void AddReserva(View v) {
        Intent Menu_prin = new Intent(ActivityVerRegistroClientes.this, ActivityVerRegistroClientes.class);
        Menu_prin.putExtras(getIntent());
        startActivity(Menu_prin);
    }
}
