/*
 * Shows the payment screen, made of two JavaScript-enabled web views: a promotional banner and the
 * main pay page. Both are loaded by GET from the backend, with query strings assembled from the
 * "configuracioprincipal" shared preferences. onCreate only builds the views when the INTERNET
 * permission check succeeds; otherwise it starts PermisosActivity and sets no layout, which the
 * view-based handlers depend on. AddZona sends a create-zone POST with Volley and reloads the pay
 * page after a successful result. Scripts in either page reach the activity through
 * WebAppInterface, registered under the name "Android", to open banner redirects, reservations and
 * billing.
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

public class Activity8Pay extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On failure, only the permission screen starts and no layout is set, so later view
        // lookups by the button handlers return nothing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Activity8Pay.this, PermisosActivity.class);
            startActivity(intent);
        }
        else {
            setContentView(R.layout.activity_8pay);
            // The stored "LaT" and "LoN" values go to the banner as its location, as empty strings
            // when unset.
            String VistaPais = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("LaT", ""); // Lat
            String VistaProvincia = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("LoN", ""); // Lon
            /// AVISO
            String Aviso = getIntent().getStringExtra("Aviso");
            // An optional notice passed by the launching intent appears once as a long toast; a
            // null or empty extra is skipped.
            if (Aviso != null && !TextUtils.isEmpty(Aviso)) {
                Toast.makeText(getApplicationContext(), Aviso, Toast.LENGTH_LONG).show();
            }

            String IdiomaAPP = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("IdiomaAPP", "");

            // Pixel width and height are sent as w and h; a 720×1600 display sends w=720&h=1600.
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
            // Clearing memory and disk cache makes every creation of this screen reload the banner
            // from the network.
            mywebview.clearCache(true);
            mywebview.getSettings().setJavaScriptEnabled(true);
            // The page script reaches the annotated methods as Android.methodName(...), for
            // example Android.showToast("text").
            mywebview.addJavascriptInterface(new WebAppInterface(this), "Android");
            // Parts are concatenated as raw text with no encoding; language "en" with an empty
            // user token begins "Vista=8VistaPubli&TokenUserApp=&w=720".
            String datapost = "Vista" + "=" + Vista + "&TokenUserApp=" + token_user_APP +
                    "&w=" + w +
                    "&h=" + h +
                    "&a=" + A +
                    "&p=" + P +
                    "&LaT=" + LaT +
                    "&LoN=" + LoN;
            String Durl = "https://www.restaurants-core.example/core/8VistasManager.php/main/" + IdiomaAPP +"?" + datapost;
            // Only links on the backend host load in the ad view; any other page is handed to
            // another app.
            mywebview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    // Both checks ignore case, and anything not served over https from the backend
                    // host, including http on that host, goes to an external app; false keeps the
                    // load in the web view.
                    if ("https".equalsIgnoreCase(uri.getScheme()) && "www.restaurants-core.example".equalsIgnoreCase(uri.getHost())) {
                        return false;
                    }
                    try {
                        // If no app can open the link, the exception is printed and the returned
                        // true still stops the web view, so nothing opens.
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
            // A separate interface instance lets the pay page call the same reservation and
            // billing methods.
            webviewzonas.addJavascriptInterface(new WebAppInterface(this), "Android");

            String Vista2 = "Pay8Main";

            String TokenElementoActivo_Vista2 = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenElementoActivo", "");
            // The pay page receives the active element token and the user token, read once when
            // the activity is created.
            String datapost2 = "Vista" + "=" + Vista2 + "&TokenElemento=" + TokenElementoActivo_Vista2 + "&TokenUserAPP=" + token_user_APP;
            String Durl2 = "https://www.restaurants-core.example/core/8VistasManager.php/main/" + IdiomaAPP +"?" + datapost2;
            // The default client keeps every navigation inside this view, with no host filter.
            webviewzonas.setWebViewClient(new WebViewClient());
            webviewzonas.loadUrl(Durl2);

        }
    }


    // NavMenu

    public void NextEnviarPwd(View v) {
        Intent Activity2Login = new Intent(Activity8Pay.this, EnviarPwdActivity.class);
        startActivity(Activity2Login);

    }



    ///// ADD ZONA

    public void AddZona(View vi) {
        ImageView Iv2 = findViewById(R.id.imageView30);
        // Disabling the button while the request is pending prevents duplicate zone creation from
        // repeated taps. Every outcome turns it back on.
        Iv2.setEnabled(false);

        String Idioma = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("IdiomaAPP", "");
        String CodigoProvincia = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("PaisActual", "");


        // Each tap makes its own queue, which is stopped by whichever callback fires after its
        // single request.
        RequestQueue Queue2 = Volley.newRequestQueue(this);
        String Url = "https://www.restaurants-core.example/core/api.php/main/" + Idioma;
        Queue2.getCache().clear();
        StringRequest request = new StringRequest(Request.Method.POST, Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Queue2.stop();

                // Responses are checked in order: empty, then a bare integer error code, then a
                // JSON object.
                if (response.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                    Iv2.setEnabled(true);
                } else {
                    try {
                        // The parse only detects a numeric body; a body of "12" shows the error
                        // text with " (12)" appended.
                        int int_response = Integer.parseInt(response);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + response + ")", Toast.LENGTH_LONG).show();
                        Iv2.setEnabled(true);
                    }catch (NumberFormatException nfe){
                        try {
                            JSONObject Object = new JSONObject(response);

                            // A missing "Resultado" key throws JSONException and is handled like
                            // malformed JSON.
                            String Resultado = Object.getString("Resultado");

                            // Resultado "1", in any case, refreshes the zones view and re-enables
                            // the button. Other values show an error with the value and
                            // re-enable the button.
                            if (!Resultado.equalsIgnoreCase("1")) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + Resultado + ")", Toast.LENGTH_LONG).show();
                                Iv2.setEnabled(true);
                            } else {
                                // Hago la llamada
                                WebView webviewzonas = findViewById(R.id.WebViewZonasRestaurante);
                                // Reload sends the GET built in onCreate again, so the page is
                                // re-queried after the zone is created.
                                webviewzonas.reload();

                                Iv2.setEnabled(true);
                            }

                        } catch (JSONException e) {
                            // For bad JSON, the button comes back and the toast joins the
                            // exception message with its cause.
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
                // The generic long toast always appears, and then the first matching branch adds a
                // short one; NoConnectionError must come before its parent class NetworkError, and
                // ConnectException before its parent SocketException.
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
                // Volley reads this map while building the form-encoded POST body, so the
                // preference values are those current at send time.
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("TokenNS", "TOKEN_NS_PLACEHOLDER");
                parameters.put("cyrelioMTD", "8NuevaZonaRestaurante");
                parameters.put("TokenElementoActivo", getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenElementoActivo", ""));
                parameters.put("TokenEntidad", getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenEntidad", ""));
                // The registration token is sent blank, and CreadoDesdeAPP is always "1".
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
        // Skipping super leaves this activity running, so each back press adds a new
        // ActivityBuyMarketMain to the stack.
        Intent PrincipalActivity = new Intent(Activity8Pay.this, ActivityBuyMarketMain.class);
        startActivity(PrincipalActivity);

    }


    public void back(View v) {
        // The on-screen back control reuses the system back handling.
        onBackPressed();

    }

    public void AddReserva(View v) {
        // Nueva activity
        Intent ActivityNuevaReserva = new Intent(Activity8Pay.this, ActivityNuevaReserva.class);
        // The reservation screen starts with no extras.
        startActivity(ActivityNuevaReserva);

    }


    /**
     * Being an inner class gives access to the activity's startActivity and preferences; mContext
     * is used only by showToast. WebView runs these calls on a background thread of its own.
     */
    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void ClickBanner(String idStat, String TokenPromo) {
            // The URL combines to=PromoBanner, the page's stat id and promo token, and the saved
            // user token, and it is opened with ACTION_VIEW.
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
            Intent Activity8Reservasresumen = new Intent(Activity8Pay.this, ActivityVerReserva.class);
            // The element token and locator from the page become the "TokenElementoActivo" and
            // "Localizador" extras of the reservation view.
            Activity8Reservasresumen.putExtra("TokenElementoActivo", TokenElemento);
            Activity8Reservasresumen.putExtra("Localizador", Localizador);
            startActivity(Activity8Reservasresumen);
        }

        /**
         * Calls from the page to this method have no effect.
         */
        @JavascriptInterface
        public void ERRORAppTPV() {
        }
    }

}
