/*
 * Shows a delivery screen made of two JavaScript-enabled web views: a promotional banner and the
 * main delivery page. Both pages are loaded by GET from the backend, with query strings built from
 * values in the "configuracioprincipal" shared preferences. If the INTERNET permission check
 * fails, onCreate only starts PermisosActivity and never sets the layout, so every method that
 * looks up views relies on the granted branch having run first. AddZona posts a create-zone
 * request through Volley and, on success, reloads the main web view so it shows the new zone.
 * Pages in both views call back into the activity through WebAppInterface, which is exposed to
 * their scripts as "Android".
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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

public class Activity8Delivery extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the check fails, only the permission screen is started and this activity keeps no
        // content view, so findViewById calls made later from the button handlers would find
        // nothing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Activity8Delivery.this, PermisosActivity.class);
            startActivity(intent);
        }
        else {
            setContentView(R.layout.activity_8delivery);
            // The stored "LaT" and "LoN" values are sent unchanged as the banner's location;
            // missing keys send empty strings.
            String VistaPais = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("LaT", ""); // Lat
            String VistaProvincia = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("LoN", ""); // Lon
            /// AVISO
            String Aviso = getIntent().getStringExtra("Aviso");
            // An optional notice from the launching intent is shown once as a long toast; a
            // missing or empty extra shows nothing.
            if (Aviso != null && !TextUtils.isEmpty(Aviso)) {
                Toast.makeText(getApplicationContext(), Aviso, Toast.LENGTH_LONG).show();
            }

            String IdiomaAPP = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("IdiomaAPP", "");

            // The screen size in pixels is sent as w and h, so a 1080×2340 screen sends
            // w=1080&h=2340.
            int anchoPubli = getResources().getDisplayMetrics().widthPixels;
            int altoPubli = getResources().getDisplayMetrics().heightPixels;

            String TokenUserAPP = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenUserAPP", "");

            String token_user_APP = TokenUserAPP;
            String Vista = "8VistaPubli";
            String A = "2";
            String P = "M12";
            String w = String.valueOf(anchoPubli);
            String h = String.valueOf(altoPubli);
            String LaT = VistaPais;
            String LoN = VistaProvincia;
            WebView mywebview = findViewById(R.id.WebViewPublicidad);
            // Clearing the cache, including disk files, makes each creation of this screen fetch
            // the banner again from the network.
            mywebview.clearCache(true);
            mywebview.getSettings().setJavaScriptEnabled(true);
            // Registering the interface under "Android" lets the page's script call the annotated
            // methods, for example Android.ClickBanner(id, token).
            mywebview.addJavascriptInterface(new WebAppInterface(this), "Android");
            // Values are joined as raw text with no URL encoding; with language "es" and an empty
            // user token the query starts "Vista=8VistaPubli&TokenUserApp=&w=1080".
            String datapost = "Vista" + "=" + Vista + "&TokenUserApp=" + token_user_APP +
                    "&w=" + w +
                    "&h=" + h +
                    "&a=" + A +
                    "&p=" + P +
                    "&LaT=" + LaT +
                    "&LoN=" + LoN;
            // The app language is the last path segment, so an empty preference leaves the path
            // ending in "/main/".
            String Durl = "https://www.restaurants-core.example/core/8VistasManager.php/main/" + IdiomaAPP +"?" + datapost;
            // Only links on the backend host load inside the ad view; any other page is handed to
            // another app.
            mywebview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    // The scheme and host match ignores case but needs https, so a plain http link
                    // to the same host is still handed to another app; returning false lets the
                    // web view load the page itself.
                    if ("https".equalsIgnoreCase(uri.getScheme()) && "www.restaurants-core.example".equalsIgnoreCase(uri.getHost())) {
                        return false;
                    }
                    try {
                        // If no app can open the link, the exception is only printed, and
                        // returning true still keeps the web view from loading it, so the tap has
                        // no effect.
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
            mywebview.loadUrl(Durl);

            WebView webviewzonas = findViewById(R.id.WebViewZonasRestaurante);
            webviewzonas.clearCache(true);
            webviewzonas.getSettings().setJavaScriptEnabled(true);
            // This view gets its own interface instance, so its page can also call the same
            // reservation and payment methods.
            webviewzonas.addJavascriptInterface(new WebAppInterface(this), "Android");

            String Vista2 = "Delivery8Main";

            String TokenElementoActivo_Vista2 = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenElementoActivo", "");
            String TokenMarketActivo_Vista2 = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenMarketActivo", "");
            // The main page also receives the active element and market tokens, read once here; a
            // later change in preferences is not seen until the activity is created again.
            String datapost2 = "Vista" + "=" + Vista2 + "&TokenElemento=" + TokenElementoActivo_Vista2 + "&TokenUserAPP=" + token_user_APP + "&TokenMarket=" + TokenMarketActivo_Vista2;
            String Durl2 = "https://www.restaurants-core.example/core/8VistasManager.php/main/" + IdiomaAPP +"?" + datapost2;
            // A plain WebViewClient loads every link inside this view, unlike the banner view,
            // which filters by host.
            webviewzonas.setWebViewClient(new WebViewClient());
            webviewzonas.loadUrl(Durl2);

        }
    }


    // NavMenu

    public void NextEnviarPwd(View v) {
        Intent Activity2Login = new Intent(Activity8Delivery.this, EnviarPwdActivity.class);
        startActivity(Activity2Login);

    }



    ///// ADD ZONA

    public void AddZona(View vi) {
        ImageView Iv2 = findViewById(R.id.imageView30);
        // The button stays disabled while the request is pending, so repeated taps do not add
        // duplicate zones. Every outcome enables it again.
        Iv2.setEnabled(false);

        String Idioma = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("IdiomaAPP", "");
        String CodigoProvincia = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("PaisActual", "");


        // A new queue is built on each tap and stopped in whichever callback runs, so it serves
        // exactly this one request.
        RequestQueue Queue2 = Volley.newRequestQueue(this);
        String Url = "https://www.restaurants-core.example/core/api.php/main/" + Idioma;
        Queue2.getCache().clear();
        StringRequest request = new StringRequest(Request.Method.POST, Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Queue2.stop();

                // The body is sorted in order: empty gives a generic error, a bare integer is an
                // error code, and anything else must be JSON.
                if (response.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                    Iv2.setEnabled(true);
                } else {
                    try {
                        // The parse is used only to classify the body; for a response of "3", the
                        // toast reads the error text followed by " (3)".
                        int int_response = Integer.parseInt(response);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + response + ")", Toast.LENGTH_LONG).show();
                        Iv2.setEnabled(true);
                    }catch (NumberFormatException nfe){
                        try {
                            JSONObject Object = new JSONObject(response);

                            // A missing "Resultado" key throws JSONException, which takes the same
                            // path as malformed JSON below.
                            String Resultado = Object.getString("Resultado");

                            // Only a Resultado of "1", ignoring case, reloads the zones view and
                            // enables the button again. Any other value shows an error with the
                            // value and enables the button again.
                            if (!Resultado.equalsIgnoreCase("1")) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + Resultado + ")", Toast.LENGTH_LONG).show();
                                Iv2.setEnabled(true);
                            } else {
                                // Hago la llamada
                                WebView webviewzonas = findViewById(R.id.WebViewZonasRestaurante);
                                // Reloading repeats the GET built in onCreate, so the page is
                                // asked again and can list the new zone.
                                webviewzonas.reload();

                                Iv2.setEnabled(true);
                            }

                        } catch (JSONException e) {
                            // Malformed JSON or a missing key re-enables the button and shows the
                            // exception message and cause in a long toast.
                            Iv2.setEnabled(true);
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), e.getMessage() + e.getCause(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A generic long toast is shown first, then one short toast picked by the first
                // matching branch; this order matters because NoConnectionError is a subclass of
                // NetworkError and ConnectException is a subclass of SocketException.
                Queue2.stop();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                Iv2.setEnabled(true);

                if (error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException
                        || (error.getCause() != null && error.getCause().getMessage() != null
                        && error.getCause().getMessage().contains("connection"))) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT).show();
                } else if (error.getCause() instanceof MalformedURLException) {
                    Toast.makeText(getApplicationContext(), "Bad Request.", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException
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
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the body, sending the map as a form-encoded
                // POST; the preference values are read at that moment, not when the button is
                // tapped.
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("TokenNS", "TOKEN_NS_PLACEHOLDER");
                parameters.put("cyrelioMTD", "8NuevaZonaRestaurante");
                parameters.put("TokenElementoActivo", getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenElementoActivo", ""));
                parameters.put("TokenEntidad", getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenEntidad", ""));
                // The registration token is always sent empty, and CreadoDesdeAPP is always "1".
                parameters.put("RegistrationGcmToken", "");
                parameters.put("CreadoDesdeAPP", "1");
                return parameters;
            }
        };
        Queue2.add(request);


    }

    ///// Volver al principal


    @Override
    public void onBackPressed() {
        // Because super is not called, this activity is not finished; every back press starts a
        // new ActivityBuyMarketMain on top of it.
        Intent PrincipalActivity = new Intent(Activity8Delivery.this, ActivityBuyMarketMain.class);
        startActivity(PrincipalActivity);


    }


    public void back(View v) {
        // The on-screen back control takes the same route as the system back key.
        onBackPressed();

    }

    public void AddReserva(View v) {
        // Nueva activity
        Intent ActivityNuevaReserva = new Intent(Activity8Delivery.this, ActivityNuevaReserva.class);
        // The new reservation screen is opened with no extras.
        startActivity(ActivityNuevaReserva);

    }


    /**
     * As an inner class, it can call startActivity and getSharedPreferences on the enclosing
     * activity; mContext is used only for toasts. WebView calls these methods on its own
     * background thread, not the UI thread.
     */
    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void ClickBanner(String idStat, String TokenPromo) {
            // The redirect carries to=PromoBanner, the page's stat id and promo token, and the
            // stored user token, and it is opened by whatever app handles ACTION_VIEW.
            String  Dluri = "https://www.restaurants-core.example/core/8Redirecciones.php/main/" +
                    getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("IdiomaAPP", "") + "?to=PromoBanner" +
                    "&idStat=" + idStat +
                    "&TokenPromo=" + TokenPromo +
                    "&TokenUserAPP=" + getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenUserAPP", "");
            Intent  myIntents = new Intent(Intent.ACTION_VIEW, Uri.parse(Dluri));
            startActivity(myIntents);
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void MostrarReserva(String TokenElemento, String Localizador) {
            Intent Activity8Reservasresumen = new Intent(Activity8Delivery.this, ActivityVerReserva.class);
            // The page's element token and locator travel as the "TokenElementoActivo" and
            // "Localizador" extras.
            Activity8Reservasresumen.putExtra("TokenElementoActivo", TokenElemento);
            Activity8Reservasresumen.putExtra("Localizador", Localizador);
            startActivity(Activity8Reservasresumen);
        }

        @JavascriptInterface
        public void PagarAbonoTPV(String opcion_compra) {
            Intent ActivityResumenFacturacion = new Intent(Activity8Delivery.this, ActivityResumenFacturacion.class);
            // The purchase option chosen by the page is passed through unchanged as
            // "opcion_compra".
            ActivityResumenFacturacion.putExtra("opcion_compra", opcion_compra);
            startActivity(ActivityResumenFacturacion);
        }

        @JavascriptInterface
        public void PagarAbonoDeliveryCon8Pay(String opciontipoPago) {
            Intent ActivityPagar8Pay = new Intent(Activity8Delivery.this, ActivityPagar8Pay.class);
            // Origin and payment type are fixed at "1"; only the payment option comes from the
            // page.
            ActivityPagar8Pay.putExtra("pass_Origen", "1");
            ActivityPagar8Pay.putExtra("pass_TipoPago", "1");
            ActivityPagar8Pay.putExtra("pass_OpcionTipoPago", opciontipoPago);
            startActivity(ActivityPagar8Pay);
        }

        /**
         * Page calls to this method are accepted and do nothing.
         */
        @JavascriptInterface
        public void ERRORAppTPV() {
        }
    }

}
