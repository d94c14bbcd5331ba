/*
 * Shows one reservation on a screen with two WebViews. The top one loads an ad view and the lower
 * one loads the reservation view for the locator passed in the intent, using the language and
 * tokens stored in the "configuracioprincipal" preferences. Page scripts reach the activity
 * through a WebAppInterface registered as "Android" to open links, show toasts, reopen this screen
 * for another reservation, or go to the reservation list with a notice. AddZona sends a Volley
 * POST to the service endpoint and reloads the zones WebView on success. Its button stays disabled
 * until a callback runs. Back navigation starts the reservations list instead of finishing this
 * screen.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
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

public class ActivityVerReserva extends AppCompatActivity {

    /**
     * Object that page JavaScript sees as window.Android; both WebViews get separate instances.
     * WebView calls its annotated methods off the UI thread, and they use the outer activity for
     * preferences and startActivity.
     */
    public class WebAppInterface {
        /**
         * Activity context, used only by showToast.
         */
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Opens a redirect URL outside the app through ACTION_VIEW. The URL carries the banner
         * values unencoded plus the stored language and user token; ID_Stat "7" gives "idStat=7"
         * in the query.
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

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        /**
         * Reopens this screen for another reservation. onCreate reads only Localizador from the
         * intent; the view URL takes the element token from preferences, not from this extra.
         */
        @JavascriptInterface
        public void MostrarReserva(String Localiza, String ID_Elemento) {
            Intent VReserva = new Intent(ActivityVerReserva.this, ActivityVerReserva.class);
            VReserva.putExtra("TokenElementoActivo", ID_Elemento);
            VReserva.putExtra("Localizador", Localiza);
            startActivity(VReserva);
        }

        /**
         * Opens the reservation list with the act_verres_anuladaok text passed as the Aviso extra.
         */
        @JavascriptInterface
        public void GotoReservas() {
            Intent MReserva = new Intent(ActivityVerReserva.this, ActivityVerReservas.class);
            MReserva.putExtra("Aviso", getString(R.string.act_verres_anuladaok));
            startActivity(MReserva);
        }

        /**
         * Same as GotoReservas, but Aviso carries the act_verres_marnoshow text.
         */
        @JavascriptInterface
        public void GotoReservasNoShow() {
            Intent MReserva = new Intent(ActivityVerReserva.this, ActivityVerReservas.class);
            MReserva.putExtra("Aviso", getString(R.string.act_verres_marnoshow));
            startActivity(MReserva);
        }
    }

        /**
         * Without the INTERNET permission it only starts PermisosActivity and sets no layout.
         * Otherwise it sets up the ad WebView and the reservation WebView and loads both. Missing
         * preferences become empty strings in the URLs.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            if (ContextCompat.checkSelfPermission(ActivityVerReserva.this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                Intent PermisoSuperior = new Intent(ActivityVerReserva.this, PermisosActivity.class);
                startActivity(PermisoSuperior);
            } else {
                setContentView(R.layout.activity_verreserva);


                String LaT = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("LaT", "");
                String LoN = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("LoN", "");
                // Raw display size in pixels, sent to the ad view as w and h.
                int Px_Width = getResources().getDisplayMetrics().widthPixels;
                int Px_Height = getResources().getDisplayMetrics().heightPixels;

                String TokenUserApp = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenUserAPP", "");
                String Idioma = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("IdiomaAPP", "");
                WebView webView1 = (WebView) findViewById(R.id.WebViewPublicidad);
                // Clearing the cache, disk files included, forces a fresh fetch on each launch.
                webView1.clearCache(true);
                webView1.getSettings().setJavaScriptEnabled(true);
                // Registered before loadUrl so the page script can use Android from its first run.
                webView1.addJavascriptInterface(new WebAppInterface(this), "Android");

                String URLPagina = "https://www.backend-host.example/core/8VistasManager.php/main/" + Idioma + "?" + "Vista=8VistaPubli&TokenUserApp=" + TokenUserApp + "&w=" + Px_Width + "&h=" + Px_Height + "&a=2&p=M13&LaT=" + LaT + "&LoN=" + LoN;
                // Links to the ad host stay inside the WebView; other links are handed to a
                // browser.
                webView1.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Uri destino = Uri.parse(url);
                        if ("https".equalsIgnoreCase(destino.getScheme()) && "www.backend-host.example".equalsIgnoreCase(destino.getHost())) {
                            return false;
                        }
                        // If no app can open the link, ActivityNotFoundException is caught and
                        // logged. True is still returned, so the link is not loaded anywhere.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, destino));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
                webView1.loadUrl(URLPagina);

                WebView webView2 = (WebView) findViewById(R.id.WebViewVerReserva);
                webView2.clearCache(true);
                webView2.getSettings().setJavaScriptEnabled(true);
                webView2.addJavascriptInterface(new WebAppInterface(this), "Android");
                // getStringExtra gives null when the extra is absent, which appears as the text
                // "null" in the URL. Unlike a direct getExtras() lookup, a missing extras bundle
                // does not throw here.
                String Localizador = getIntent().getStringExtra("Localizador");

                // The element token comes from preferences and the locator from the intent. Both
                // are appended without encoding.
                String URLPagina2 = "https://www.backend-host.example/core/8VistasManager.php/main/" + Idioma  + "?" + "Vista=8VistaVerReservaManager&TokenElementoActivo=" + getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenElementoActivo", "") + "&Localizador=" + Localizador;

                // A default WebViewClient keeps every navigation of the reservation page inside
                // this WebView.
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
     * Click handler that posts a zone-creation request for the active element. imageView30 is
     * disabled before sending, and every success, failure and parse path enables it again.
     */
    public void AddZona(View v) {

        final ImageView Iv2 = findViewById(R.id.imageView30);
        Iv2.setEnabled(false);
        String Idioma = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP","");
        getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("PaisActual","");
        // A fresh queue per click. The callbacks stop it, and because they capture it, it must
        // stay effectively final.
        RequestQueue requestQueue = Volley.newRequestQueue(ActivityVerReserva.this);
        String URL = "https://www.backend-host.example/core/serviceAPI.php/main/"+Idioma;
        requestQueue.getCache().clear();
        StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Runs on the main thread as Volley delivers it, so UI calls below are direct.
                requestQueue.stop();

                // An empty body gets its own error toast.
                if (response.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                    Iv2.setEnabled(true);
                } else {
                    try {

                        // A plain number from the server is an error code
                        Integer.parseInt(response);
                        // Only a body that is entirely an int, such as "42", gets here. The toast
                        // shows the error text with " (42)"; anything else throws and falls to the
                        // JSON parse.
                        Iv2.setEnabled(true);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + response + ")", Toast.LENGTH_LONG).show();
                    }
                    catch (final NumberFormatException nfe) {

                        try {
                            // Non-JSON text or a missing Resultado field throws JSONException,
                            // handled below with the exception text.
                            JSONObject respuesta = new JSONObject(response);
                            // Success is exactly "1", ignoring case; other values are shown in
                            // brackets.
                            if (respuesta.getString("Resultado").equalsIgnoreCase("1")) {
                                WebView webView3 = (WebView) findViewById(R.id.WebViewZonasRestaurante);
                                // Reload so the zones view fetches its page again after the new
                                // zone is created.
                                webView3.reload();
                                Iv2.setEnabled(true);
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + respuesta.getString("Resultado") + ")", Toast.LENGTH_LONG).show();
                                Iv2.setEnabled(true);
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
                // Always shown first; the chain below adds one more specific toast.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                Iv2.setEnabled(true);

                // NoConnectionError is checked before the broader NetworkError test so it keeps
                // its own message.
                if (error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();
                } else {
                    // contains is case-sensitive. A cause message "Connection timed out" skips
                    // this branch and matches the timeout test later.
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
                        // The order decides the message when an error fits more than one test;
                        // only the first match is shown.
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

        // Queues and starts the request; results come later through the listeners.
        requestQueue.add(request);
    }

    /**
     * super is not called, so this screen stays in the back stack while the reservations list is
     * started on top.
     */
    @Override
    public void onBackPressed() {

        Intent RegC_ActivityAg = new Intent(ActivityVerReserva.this,ActivityVerReservas.class);
        startActivity(RegC_ActivityAg);
    }

    /**
     * Click handler that runs the same navigation as the back key.
     */
    public void back(View v) {
        onBackPressed();

    }


}
