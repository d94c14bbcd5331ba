/*
 * Shows a market's menu inside a WebView loaded from the remote server, with a second WebView
 * above it for a banner. onCreate first checks the INTERNET permission. It then builds each page's
 * query string from values in the "configuracioprincipal" preferences and from intent extras. Both
 * WebViews register WebAppInterface as "Android", so page scripts can open the dish, cart and
 * banner screens. Links that leave the server host are handed to other apps by
 * abrirFueraDelServidor. AddZona posts a new zone to the API with Volley and reloads the menu
 * WebView when the server answers "1".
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

public class ActivityVerCartaMenuMarket extends AppCompatActivity {

    /**
     * Static, so it holds the value from the most recently created instance of this activity.
     * onCreate overwrites it every time, and SeleccionaPlato forwards it to the dish screen.
     */
    static String CodigoEANDevuelto = "";

    /**
     * Created lazily by the first AddZona call and reused afterwards. It stays null if AddZona
     * never runs, which is why onDestroy checks for null.
     */
    private RequestQueue mColaPeticiones;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.INTERNET);
        // Without the permission, PermisosActivity is started and no layout is set. The activity
        // itself is not finished, and the rest of onCreate does not run.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(getApplicationContext(), PermisosActivity.class);
            startActivity(intent);
        } else {
            setContentView(R.layout.activity_vercartamenumarket);

            // Both coordinates default to an empty string when never saved. They are sent to the
            // banner page as LaT and LoN.
            String LaT = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LaT", "");
            String LoN = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LoN", "");

            //Obtener intent AVISO
            String AvisoGuardar = getIntent().getStringExtra("Aviso");

            // TextUtils.isEmpty also returns true for null, so the toast appears only for a
            // non-empty message.
            if (AvisoGuardar != null && !TextUtils.isEmpty(AvisoGuardar)) {
                Toast.makeText(getApplicationContext(), AvisoGuardar, Toast.LENGTH_LONG).show();
            }

            String Idioma = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");

            // Raw screen size in pixels, passed to the banner page as the w and h parameters.
            int DisplayWidthTel = getResources().getDisplayMetrics().widthPixels;
            int DisplayHeightTel = getResources().getDisplayMetrics().heightPixels;

            String TU2 = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");

            //Publicidad
            WebView webbanner = (WebView) findViewById(R.id.WebViewPublicidad);
            // clearCache(true) also deletes disk-cached files, so every launch fetches the banner
            // content again.
            webbanner.clearCache(true);
            webbanner.getSettings().setJavaScriptEnabled(true);
            // Page scripts reach the bridge as window.Android. Only methods marked
            // @JavascriptInterface are callable from them.
            webbanner.addJavascriptInterface(new WebAppInterface(this), "Android");

            // Values are joined into the query as they stand, with no URL encoding.
            String post_banner ="Vista=8VistaPubli&TokenUserApp=" + TU2 + "&w=" + DisplayWidthTel + "&h=" +
                    DisplayHeightTel + "&a=2&p=M12&LaT=" + LaT + "&LoN=" + LoN;
            // The language code becomes the last path segment. With no saved language the URL ends
            // in "main/?" followed by the query.
            String urlMIS_banner = "https://www.menu-core.example/core/8VistasManager.php/main/" + Idioma + "?" + post_banner;
            // Link clicks inside the banner go through the same host check as the menu page.
            webbanner.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return abrirFueraDelServidor(url);
                }
            });
            webbanner.loadUrl(urlMIS_banner);

            //Lista fragmentos
            WebView myWebView = (WebView) findViewById(R.id.WebViewZonasRestaurante);
            myWebView.clearCache(true);
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");

            //Obtener intent EAN DEVUELTO
            Intent intent = getIntent();
            // Resetting to "" when the extra is absent stops a code from an earlier screen being
            // reused, because the field is static.
            if (intent.hasExtra("CodigoEANDevuelto")) {
                CodigoEANDevuelto = getIntent().getExtras().getString("CodigoEANDevuelto");
            }else{
                CodigoEANDevuelto = "";
            }


            // getStringExtra returns null for a missing extra, and string concatenation writes it
            // as the text "null".
            String post ="Vista=8VistaVerCartaMarket&TokenElemento=" + getIntent().getStringExtra("tokenElemento") + "&OpcionCartaMenu=" +
                    getIntent().getStringExtra("OpcionCartaMenu") + "&TokenUserAPP=" + TU2 + "&CodigoEANDevuelto=" + CodigoEANDevuelto;
            String urlusersitems = "https://www.menu-core.example/core/8VistasManager.php/main/" + Idioma + "?" + post;
            // Only the client set by the last setWebViewClient call is used, which is the
            // anonymous one that follows.
            myWebView.setWebViewClient(new WebViewClient());
            myWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return abrirFueraDelServidor(url);
                }
                // Passes myWebView rather than view, but both refer to the same WebView here.
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(myWebView, url);
                }
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                }

            });
            myWebView.loadUrl(urlusersitems);

            //GO TOP
            myWebView.pageUp(true);
        }
    }

    private boolean abrirFueraDelServidor(String url) {
        Uri uri = Uri.parse(url);
        if ("https".equalsIgnoreCase(uri.getScheme())
                && "www.menu-core.example".equalsIgnoreCase(uri.getHost())) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    public void NextEnviarPwd(View view) {
        Intent intent = new Intent(getApplicationContext(), EnviarPwdActivity.class);
        startActivity(intent);
    }

    /**
     * The image button stays disabled while the request is in flight. Every response and error
     * branch below enables it again, so a second tap cannot send a duplicate request.
     */
    public void AddZona(View view) {
        final ImageView Iv2 = (ImageView) findViewById(R.id.imageView30);
        Iv2.setEnabled(false);

        final String Idioma = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
        final String PaisActual = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("PaisActual", "");
        // POST endpoint. The form fields come from getParams further down.
        final String URL = "https://www.menu-core.example/core/coreAPI.php/main/" + Idioma;
        if (mColaPeticiones == null) {
            mColaPeticiones = Volley.newRequestQueue(getApplicationContext());
        }
        RequestQueue queue = mColaPeticiones;

        // Clears Volley's cache of stored responses before the request is queued.
        queue.getCache().clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response is read in three ways. Empty text shows error1. Text that parses as
                // an integer, such as "403", shows error2 followed by "(403)". Anything else is
                // parsed as JSON, where Resultado "1" means success.
                if (response.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                    Iv2.setEnabled(true);
                }else{
                    try {
                        // The parsed value is discarded, because parseInt only serves as a test.
                        // "-2" counts as an error code. "1.5" throws and falls through to JSON
                        // parsing, which then fails with a JSONException toast.
                        Integer.parseInt(response);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + response + ")", Toast.LENGTH_LONG).show();
                        Iv2.setEnabled(true);
                    } catch (NumberFormatException nfe) {
                        try {
                            JSONObject jsonRootObject = new JSONObject(response);
                            // getString throws JSONException when Resultado is missing, which
                            // lands in the catch that enables the button again.
                            String TR = jsonRootObject.getString("Resultado");
                            if (TR.isEmpty() || TR == null) {
                                Iv2.setEnabled(true);
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1), Toast.LENGTH_LONG).show();
                            } else {
                                // A case-insensitive match on "1" reloads the menu WebView so it
                                // shows the server's current zones.
                                if (TR.equalsIgnoreCase("1")) {
                                    WebView mWebview = (WebView) findViewById(R.id.WebViewZonasRestaurante);
                                    mWebview.reload();
                                    Iv2.setEnabled(true);
                                } else {
                                    Iv2.setEnabled(true);
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2) + " (" + TR + ")", Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            Iv2.setEnabled(true);
                            e.printStackTrace();
                            // The toast text joins the message and the cause. A null cause appears
                            // as "null".
                            Toast.makeText(getApplicationContext(), e.getMessage() + e.getCause(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The generic toast always appears, then one specific toast from the first
                // matching branch. Order matters. NoConnectionError extends NetworkError in
                // Volley, so it is tested first to get its own message. A ConnectException cause
                // matches the connection branch before the later SocketException test, even though
                // ConnectException is a SocketException.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3), Toast.LENGTH_LONG).show();
                Iv2.setEnabled(true);

                //volley responses
                if (error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error1), Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError || error.getCause() instanceof java.net.ConnectException
                        || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("connection"))) {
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
                        || (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("Connection timed out"))) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error7), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.volley_error8), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("TokenNS", "YOUR_TOKEN_NS");
                params.put("cyrelioMTD", "8NuevaZonaRestaurante");
                String TokenElementoActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "");
                params.put("TokenElementoActivo", TokenElementoActivo);
                String TokenEntidad = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad", "");
                params.put("TokenEntidad", TokenEntidad);
                // Sent with an empty value. CreadoDesdeAPP is always "1".
                params.put("RegistrationGcmToken", "");
                params.put("CreadoDesdeAPP", "1");
                return params;
            }
        };

        // Runs asynchronously. Volley delivers the listeners above on the main thread, which lets
        // them touch views directly.
        queue.add(stringRequest);
    }

    /**
     * Opens the favourites view for the market saved as TokenMarketActivo, with both
     * OpcionCartaMenu and FavoritoMarket set to "1".
     */
    public void AbrirFavoritosMarket(View view) {
        String TokenRestauranteCarrito = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenMarketActivo", "");
        Intent intent = new Intent(getApplicationContext(), ActivityVerCartaMenuMarketFav.class);
        intent.putExtra("tokenElemento", TokenRestauranteCarrito);
        intent.putExtra("OpcionCartaMenu", "1");
        intent.putExtra("FavoritoMarket", "1");
        startActivity(intent);
    }

    /**
     * Passes Retorno "3" and the stored tokens to the scan screen. TokenSeccion is this screen's
     * "TokenZona" extra, which is null if it was never supplied.
     */
    public void ObreScan(View view) {
        //Obtener datos del usuario
        String TokenElementoActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "");
        String TokenEntidad = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad", "");
        String TokenMarketActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenMarketActivo", "");

        //Iniciar actividad Scan
        Intent intent = new Intent(getApplicationContext(), ActivityScanEAN.class);
        intent.putExtra("Retorno", "3");
        intent.putExtra("TokenMarketActivo", TokenMarketActivo);
        intent.putExtra("TokenElementoActivo", TokenElementoActivo);
        intent.putExtra("TokenEntidad", TokenEntidad);
        intent.putExtra("TokenSeccion", getIntent().getStringExtra("TokenZona"));
        startActivity(intent);
    }

    /**
     * super is not called, so this activity is not finished. A new ActivityBuyMarket is started
     * instead, receiving this screen's tokenElemento as pass_TokenMarket.
     */
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), ActivityBuyMarket.class);

        String T1M = getIntent().getStringExtra("tokenElemento");
        intent.putExtra("pass_TokenMarket", T1M);
        startActivity(intent);
    }

    /**
     * WebView calls these methods on a background thread, not the main thread. GoTop therefore
     * posts its WebView work with runOnUiThread.
     */
    public class WebAppInterface {
        Context mContext;
        /**
         * Keeps the context used for the toasts shown by showToast.
         */
        WebAppInterface(Context c) {
            mContext = c;
        }
        @JavascriptInterface
        public void showToast (String toast ) {
            Toast.makeText ( mContext, toast, Toast.LENGTH_SHORT ).show ( );
        };

        @JavascriptInterface
        public void SeleccionaPlato (String Token, String TokenSeccion) {
            String seccion=getIntent().getStringExtra("back_seccion");
            String T1M = getIntent().getStringExtra("tokenElemento");
            String Back_Token = getIntent().getStringExtra("back_token");

            Intent intent = new Intent(ActivityVerCartaMenuMarket.this, ActivityVerPlatoMarket.class);
            intent.putExtra("tokenElemento", Token);
            intent.putExtra("OpcionCartaMenu", TokenSeccion);
            intent.putExtra("Origen","1");
            intent.putExtra("back_token",T1M);
            intent.putExtra("CodigoEANDevuelto", CodigoEANDevuelto);
            intent.putExtra("back_back_token",Back_Token);
            intent.putExtra("back_seccion",seccion);
            intent.putExtra("back_subseccion", TokenSeccion);

            //USER
            String TU2 = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");
            intent.putExtra("TokenUserAPP", TU2);

            startActivity(intent);
        };

        @JavascriptInterface
        public void GoToCarritoDelivery (String TokenRestauranteCarrito, String TokenElementoFlota, String TokenUser) {
            Intent intent=new Intent(ActivityVerCartaMenuMarket.this, ActivityCarrito.class);
            intent.putExtra("TokenRestauranteCarrito", TokenRestauranteCarrito);
            String TokenElementoActivo=getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo","");
            intent.putExtra("TokenElementoActivo", TokenElementoActivo);
            intent.putExtra("TokenElementoCarrito", TokenElementoFlota);
            intent.putExtra("TokenUserAPP", TokenUser);
            intent.putExtra("EsDelivery", "1");

            startActivity(intent);
        };

        @JavascriptInterface
        public void GoToCarrito (String TokenRestauranteCarrito, String TokenElementoFlota, String TokenUser) {
            // Same cart screen as the delivery variant, with EsDelivery "0".
            Intent intent=new Intent(ActivityVerCartaMenuMarket.this, ActivityCarrito.class);
            intent.putExtra("TokenRestauranteCarrito", TokenRestauranteCarrito);
            String TokenElementoActivo=getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo","");
            intent.putExtra("TokenElementoActivo", TokenElementoActivo);
            intent.putExtra("TokenElementoCarrito", TokenElementoFlota);
            intent.putExtra("TokenUserAPP", TokenUser);
            intent.putExtra("EsDelivery", "0");

            startActivity(intent);
        };

        @JavascriptInterface
        public void ERRORAppTPV () {
        };

        @JavascriptInterface
        public void GoTop () {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebView myWebView = (WebView) findViewById(R.id.WebViewZonasRestaurante);
                    myWebView.pageUp(true);
                }
            });
        };

        @JavascriptInterface
        public void ClickBanner(String idstat, String PromoBanner) {

            String Idioma = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
            String TU2 = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");

            String url = "https://www.menu-core.example/core/8Redirecciones.php/main/" + Idioma + "?to=PromoBanner&idStat="+idstat+"&TokenPromo=" + PromoBanner + "&TokenUserAPP=" + TU2;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        };

    }

    @Override
    protected void onDestroy() {
        if (mColaPeticiones != null) {
            mColaPeticiones.stop();
        }
        super.onDestroy();
    }

    /**
     * The layout's back control reuses the same route as the system back key.
     */
    public void back(View view) {
        onBackPressed();
    }

    /**
     * Opens the new-reservation screen without passing any extras.
     */
    public void AddReserva(View view) {
        Intent intent = new Intent(getApplicationContext(), ActivityNuevaReserva.class);
        startActivity(intent);
    }

}
