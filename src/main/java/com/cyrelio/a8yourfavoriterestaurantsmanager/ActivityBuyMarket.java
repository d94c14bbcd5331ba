/*
 * Shows a market screen made of two server pages in WebViews: a banner area and a restaurant-zones
 * area. Both URLs are built from values in the "configuracioprincipal" preferences, the screen
 * size and intent extras. Links to the own server's https host stay inside each view, and other
 * links go to an external app. Both views expose a WebAppInterface as "Android", so page scripts
 * can show toasts, open banner redirects or open the carta/menu screen. AddZona posts to the API
 * through a lazily created Volley queue and reloads the zones page when "Resultado" is "1";
 * onDestroy stops that queue.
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

public class ActivityBuyMarket extends AppCompatActivity {

    /**
     * Null until AddZona runs for the first time, then reused by later taps.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onDestroy() {
        // The queue exists only if AddZona ran at least once, so without this check onDestroy
        // would throw on a screen where it was never tapped.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Compruebo acceso a Internet...
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            // Without the INTERNET permission the permission screen is started and onCreate
            // returns before setContentView, so this instance gets no layout, WebViews or
            // listeners.
            Intent intent = new Intent(this, PermisosActivity.class);
            startActivity(intent);
            return;
        }

        setContentView(R.layout.activity_buymarket);

        // Missing coordinates default to empty strings, so the query then carries "LaT=" and
        // "LoN=" with no values.
        final String LaT = getSharedPreferences("configuracioprincipal",Context.MODE_PRIVATE).getString("LaT","");
        final String LoN = getSharedPreferences("configuracioprincipal",Context.MODE_PRIVATE).getString("LoN","");

        //Aviso recibido? (parámetro extra 'Aviso')
        final String Aviso = getIntent().getStringExtra("Aviso");
        // getStringExtra gives null when the extra is absent, and TextUtils.isEmpty also covers
        // "", so only a non-empty notice is shown.
        if(Aviso!=null&&!TextUtils.isEmpty(Aviso)) {
            Toast.makeText(getApplicationContext(), Aviso, Toast.LENGTH_LONG).show();
        }

        String Idioma = getSharedPreferences("configuracioprincipal",Context.MODE_PRIVATE).getString("IdiomaAPP","");
        // Width and height in pixels are passed to the banner page as the w and h query
        // parameters.
        int Ancho = getResources().getDisplayMetrics().widthPixels;
        int Alto = getResources().getDisplayMetrics().heightPixels;
        String TokenUserAPP = getSharedPreferences("configuracioprincipal",Context.MODE_PRIVATE).getString("TokenUserAPP","");

        //Zona de Banners...
        WebView mWebView = (WebView) findViewById(R.id.WebViewPublicidad);
        // Passing true also deletes disk cache files, so the banner page is fetched again each
        // time the activity is created.
        mWebView.clearCache(true);
        // Script must run for the page to reach the "Android" bridge registered on the next line.
        mWebView.getSettings().setJavaScriptEnabled(true);
        //Enganche para que cuando se lance el Banner, nos devuelva el token del banner y la estadística generada (en nuestro sistema)
        mWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
        //Params
        String _Args = "Vista=8VistaPubli&TokenUserApp="+TokenUserAPP+"&w="+Ancho+"&h="+Alto+"&a=2&p=M12&LaT="+LaT+"&LoN="+LoN;
        // Idioma becomes a path segment; with an empty preference the path ends in "main/"
        // followed directly by the query.
        String WebUrl = "https://www.core-server.example/core/8VistasManager.php/main/"+Idioma+"?"+_Args;
        mWebView.setWebViewClient(crearClienteWeb());
        mWebView.loadUrl(WebUrl);

        //Zona de los Restaurantes...
        WebView mWebView2 = (WebView) findViewById(R.id.WebViewZonasRestaurante);
        mWebView2.clearCache(true);
        mWebView2.getSettings().setJavaScriptEnabled(true);
        //Enganche para opciones especiales
        mWebView2.addJavascriptInterface(new WebAppInterface(this), "Android");
        //Params
        String TokenElementoActivo = getSharedPreferences("configuracioprincipal",Context.MODE_PRIVATE).getString("TokenElementoActivo","");
        String TokenMarket = getIntent().getStringExtra("pass_TokenMarket");
        // When the pass_TokenMarket extra exists it is appended URL-encoded, e.g. "a b" becomes
        // "&pass_TokenMarket=a%20b". Otherwise TokenElementoActivo is appended a second time, so
        // the query holds that key twice.
        String _Args2 = "Vista=8VistaVer8Market&TokenElementoActivo="+TokenElementoActivo+"&TokenUserAPP="+TokenUserAPP+((TokenMarket!=null)?"&pass_TokenMarket="+Uri.encode(TokenMarket):"&TokenElementoActivo="+TokenElementoActivo);
        String WebUrl2 = "https://www.core-server.example/core/8VistasManager.php/main/"+Idioma+"?"+_Args2;
        mWebView2.setWebViewClient(crearClienteWeb());
        // Each WebView gets its own client and its own WebAppInterface, all bound to this
        // activity.
        mWebView2.loadUrl(WebUrl2);
    }

    //Las páginas del servidor propio se abren en la vista; el resto, en el navegador
    private WebViewClient crearClienteWeb() {
        // A new client is built for each call, so the two WebViews share no client state.
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Only https URLs on the own server host, compared case-insensitively, return
                // false so the WebView loads them itself. An http link to the same host fails the
                // scheme test and is handed to another app.
                if ("https".equalsIgnoreCase(uri.getScheme()) && "www.core-server.example".equalsIgnoreCase(uri.getHost())) {
                    return false;
                }
                try {
                    // Every other URL, including schemes like tel: or mailto:, goes out as
                    // ACTION_VIEW. If no app can open it, the exception is only logged. Returning
                    // true in both cases keeps the WebView from loading it.
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        };
    }

    /**
     * The single View parameter is the signature Android needs for an android:onClick handler
     * declared in a layout.
     */
    public void NextEnviarPwd(View v) {
        Intent intent = new Intent(this, EnviarPwdActivity.class);
        startActivity(intent);
    }

    public void AddZona(View v) {
        final ImageView LinkVolleyP = (ImageView) findViewById(R.id.imageView30);
        // The image stays disabled while the request is in flight, which blocks repeated taps.
        // Each branch of both listeners below turns it back on.
        LinkVolleyP.setEnabled(false);

        final String Idioma = getSharedPreferences("configuracioprincipal",Context.MODE_PRIVATE).getString("IdiomaAPP","");
        final String PaisActual = getSharedPreferences("configuracioprincipal",Context.MODE_PRIVATE).getString("PaisActual","");

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(ActivityBuyMarket.this);
        }
        // The language preference is appended to the API path, as in the WebView URLs.
        String URL = "https://www.core-server.example/core/api.php/main/"+Idioma;
        // The queue is built on the first tap and reused, and its cache is cleared so that no
        // stored reply is reused.
        requestQueue.getCache().clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Replies are sorted three ways. An empty reply shows error1. A reply that
                        // parses as an integer, e.g. "-3", is shown as an error with "(-3)".
                        // Anything else is read as JSON.
                        if(!response.isEmpty()) {
                            //Respuestas de descarte
                            try {
                                // The parse only tests whether the whole reply is an integer. A
                                // number past the int range, such as "2147483648", throws here,
                                // then fails again as JSON and ends in the JSONException branch.
                                Integer Devolucion = Integer.parseInt(response);
                                //Error de registro de usuario... Recibido: (???)
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) +" ("+response+")", Toast.LENGTH_LONG).show();
                                LinkVolleyP.setEnabled(true);
                            }
                            catch(NumberFormatException exception) {
                                //Respuesta esperada
                                try {
                                    JSONObject jObject = new JSONObject(response);
                                    String Resultado = jObject.getString("Resultado");
                                    // A missing "Resultado" key throws JSONException and
                                    // re-enables the image. Any value other than "1" shows an
                                    // error and re-enables the image.
                                    if(Resultado.equalsIgnoreCase("1")) {
                                        //Datos correctos...
                                        WebView mWebView2 = (WebView) findViewById(R.id.WebViewZonasRestaurante);
                                        // Reloading the zones page makes it show the server's
                                        // state after the add.
                                        mWebView2.reload();
                                        LinkVolleyP.setEnabled(true);
                                    }
                                    else {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) +" ("+Resultado+")", Toast.LENGTH_LONG).show();
                                        LinkVolleyP.setEnabled(true);
                                    }
                                }
                                catch(JSONException e) {
                                    LinkVolleyP.setEnabled(true);
                                    e.printStackTrace();
                                    // The message and the cause are joined directly, so a null
                                    // cause shows up as the text "null".
                                    Toast.makeText(getApplicationContext(), e.getMessage()+e.getCause(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                            LinkVolleyP.setEnabled(true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A generic failure toast comes first, then a second short toast chosen by
                        // the first test below that matches. Order matters: Volley's
                        // NoConnectionError extends NetworkError, so it must be tested first to
                        // get its own text. ConnectException extends SocketException, so it is
                        // caught by the connection branch before the timeout branch.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                        LinkVolleyP.setEnabled(true);
                        if (error instanceof NoConnectionError) { //No se pudo establecer la conexión con el servidor.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();
                        } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException
                                || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("connection"))) { //No se pudo establecer la conexión con el servidor.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error2), Toast.LENGTH_SHORT).show();
                        } else if (error.getCause() instanceof MalformedURLException) { //Solicitud errónea.
                            Toast.makeText(getApplicationContext(), "Bad Request.", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException
                                || error.getCause() instanceof JSONException
                                || error.getCause() instanceof XmlPullParserException) { //Error de parsing.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error3), Toast.LENGTH_SHORT).show();
                        } else if (error.getCause() instanceof OutOfMemoryError) { //Memoria insuficiente.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error4), Toast.LENGTH_SHORT).show();
                        } else if (error instanceof AuthFailureError) { //Error en las credenciales de autenticación.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error5), Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ServerError || error.getCause() instanceof ServerError) { //Respuesta del servidor.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error6), Toast.LENGTH_SHORT).show();
                        } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException || error.getCause() instanceof ConnectTimeoutException || error.getCause() instanceof SocketException
                                || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("Connection timed out"))) { //No se pudo establecer la conexión con el Servidor.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error7), Toast.LENGTH_SHORT).show();
                        } else { //No se pudo establecer la conexión con el servidor.
                            // Any failure no test above recognizes falls through to this final
                            // message.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("TokenNS", "YOUR_TOKEN_NS");
                // This value selects the server operation that the shared API endpoint runs.
                params.put("cyrelioMTD", "8NuevaZonaRestaurante");
                params.put("TokenElementoActivo", getSharedPreferences("configuracioprincipal",Context.MODE_PRIVATE).getString("TokenElementoActivo",""));
                params.put("TokenEntidad", getSharedPreferences("configuracioprincipal",Context.MODE_PRIVATE).getString("TokenEntidad",""));
                params.put("RegistrationGcmToken", "");
                params.put("CreadoDesdeAPP","1");
                return params;
            }
        };
        // The reply is delivered to the listeners above on the main thread, which lets them update
        // views and show toasts.
        requestQueue.add(stringRequest);
    }

    //Comportamientos especiales de la página web incrustada, reconocidos por similitud de nombre (ejemplo: showToast())
    public class WebAppInterface {
        Context mContext;
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void ClickBanner(String idZone, String TokenPromocion) {
            String Idioma = getSharedPreferences("configuracioprincipal",Context.MODE_PRIVATE).getString("IdiomaAPP","");
            // The redirect URL is built from the banner's zone id and promotion token plus the
            // stored user token. It opens in an external app, not in either WebView.
            String UrlRedireccion="https://www.core-server.example/core/8Redirecciones.php/main/"+Idioma+"?to=PromoBanner&idStat="+idZone+"&TokenPromo="+TokenPromocion+"&TokenUserAPP="+getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenUserAPP","");
            Intent IntentRedireccion = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlRedireccion));
            startActivity(IntentRedireccion);
        }

        @JavascriptInterface
        public void ERRORAppTPV() {

        }

        //Ver Carta
        @JavascriptInterface
        public void MuestraCarta(String TokenRestaurante) {
            // The carta and menu hooks start the same screen with the restaurant token, told apart
            // only by OpcionCartaMenu: "1" here and "2" below.
            Intent intent = new Intent(ActivityBuyMarket.this, ActivityVerCartaMenuMarket.class);
            intent.putExtra("tokenElemento", TokenRestaurante);
            intent.putExtra("OpcionCartaMenu", "1");
            startActivity(intent);
        }

        //Ver Menu
        @JavascriptInterface
        public void MuestraMenu(String TokenRestaurante) {
            Intent intent = new Intent(ActivityBuyMarket.this, ActivityVerCartaMenuMarket.class);
            intent.putExtra("tokenElemento", TokenRestaurante);
            intent.putExtra("OpcionCartaMenu", "2");
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back starts the main market screen on top instead of closing
        // this one, and this activity stays beneath it on the back stack.
        Intent intent = new Intent(this, ActivityBuyMarketMain.class);
        startActivity(intent);
    }

    public void back(View v) {
        // The on-screen back control goes through onBackPressed, so it behaves the same as the
        // system Back key.
        onBackPressed();
    }

    public void AddReserva(View v) {
        // This opens the same main market screen as Back, so both paths end on that screen.
        Intent intent = new Intent(this, ActivityBuyMarketMain.class);
        startActivity(intent);
    }
}
