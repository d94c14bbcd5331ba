/*
 * Shows a market's favourites menu in two WebViews and turns calls from their pages into native
 * screens and server requests. onCreate does this only when the INTERNET permission is granted. It
 * loads an ad page into WebViewPublicidad, which keeps links to its own host in the view and sends
 * other links to the system. It then loads the menu page into WebViewZonasRestaurante, built from
 * the starting Intent's extras and the "configuracioprincipal" preferences. The inner
 * WebAppInterface, exposed to both pages as "Android", opens dish, cart and banner screens, while
 * AddZona posts to the server and reloads the menu view on success.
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

public class ActivityVerCartaMenuMarketFav extends AppCompatActivity {

    /**
     * Static, so all instances share it. Each onCreate that passes the permission check overwrites
     * it with the Intent's extra or "", so a code from an earlier launch never reaches url1.
     */
    static String CodigoEANDevuelto="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the permission is missing, PermisosActivity is started and no layout is set. Every
        // later step in onCreate runs only in the else branch.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        if(result != PackageManager.PERMISSION_GRANTED) {
            Intent PermisosActivity = new Intent(this, PermisosActivity.class);
            startActivity(PermisosActivity);
        }
        else{

            setContentView(R.layout.activity_vercartamenumarketfav);

            // Missing coordinates default to "", so they go into the ad URL as empty parameters.
            String LaT = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LaT", "");
            String LoN = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LoN", "");

            String AvisoDevuelto = getIntent().getStringExtra("Aviso");
            // The toast shows each time onCreate runs with this Intent, so it shows again when the
            // activity is recreated, for example on rotation.
            if(AvisoDevuelto!=null && !TextUtils.isEmpty(AvisoDevuelto)){
                Toast.makeText(getApplicationContext(), AvisoDevuelto   ,Toast.LENGTH_LONG).show();
            }


            String IdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");

            // Pixel size at creation time, sent as w and h; a 1080x2340 screen gives
            // "&w=1080&h=2340".
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;

            String TokenUserAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");

            WebView myWebView = (WebView) findViewById(R.id.WebViewPublicidad);
            // Clearing the cache, disk files included, makes each creation fetch the page again.
            myWebView.clearCache(true);
            WebSettings webSettings = myWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // JavaScript is enabled first, so the page can call the @JavascriptInterface methods
            // through the "Android" object. Each WebView gets its own interface instance bound to
            // this activity.
            myWebView.addJavascriptInterface(new ActivityVerCartaMenuMarketFav.WebAppInterface(this), "Android");

            // Values are appended as they stand, with no URL encoding.
            String url = "https://www.menuservice.example/core/8VistasManager.php/main/"+IdiomaAPP+"?Vista=8VistaPubli&TokenUserApp="+TokenUserAPP+"&w="+width+"&h="+height+"&a=2&p=M12&LaT="+LaT+"&LoN="+LoN;

            myWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    if ("https".equalsIgnoreCase(uri.getScheme()) && "www.menuservice.example".equalsIgnoreCase(uri.getHost())) {
                        return false;
                    }
                    try {
                        // If no app can handle the link, the exception is caught and the method
                        // still returns true, so the link is neither opened externally nor loaded
                        // in the view.
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });

            myWebView.loadUrl(url);

            WebView myWebViewZonas = (WebView) findViewById(R.id.WebViewZonasRestaurante);
            myWebViewZonas.clearCache(true);
            WebSettings webSettingsZonas = myWebViewZonas.getSettings();
            webSettingsZonas.setJavaScriptEnabled(true);
            myWebViewZonas.addJavascriptInterface(new ActivityVerCartaMenuMarketFav.WebAppInterface(this), "Android");

            if(getIntent().hasExtra("CodigoEANDevuelto")){
                // Set only when the Intent carries this extra; otherwise the code is reset to ""
                // below.
                CodigoEANDevuelto = getIntent().getExtras().getString("CodigoEANDevuelto");
            }else{
                CodigoEANDevuelto = "";
            }

            // getStringExtra returns null for a missing extra, and string concatenation writes it
            // as the text "null". For example, with no OpcionCartaMenu extra the URL contains
            // "&OpcionCartaMenu=null".
            String url1 = "https://www.menuservice.example/core/8VistasManager.php/main/"+IdiomaAPP+"?Vista=8VistaVerCartaMarket&TokenElemento="+getIntent().getStringExtra("tokenElemento")+"&FavMarket=1&OpcionCartaMenu="+getIntent().getStringExtra("OpcionCartaMenu")+"&TokenUserAPP="+TokenUserAPP+"&CodigoEANDevuelto="+CodigoEANDevuelto;

            myWebViewZonas.setWebViewClient(new WebViewClient());

            myWebViewZonas.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url1) {
                    super.onPageFinished(myWebViewZonas, url1);
                }

                public void onReceivedError(WebView webView, int errorCode,
                                            String description, String failingUrl) {
                }

            });

            // Each setWebViewClient call replaces the one before, so this plain client is the one
            // in use. Every link the menu page follows therefore loads inside the view, with no
            // host check like the one on the ad view.
            myWebViewZonas.setWebViewClient(new WebViewClient());

            myWebViewZonas.loadUrl(url1);

        }
    }

    /**
     * An inner, non-static class, so its methods can use the enclosing activity's getIntent,
     * getSharedPreferences and startActivity. mContext is used only for the toast. WebView runs
     * these bridge methods on its own background thread, not on the main thread.
     */
    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void SeleccionaPlato(String tokenElemento, String SubSeccionMenu){

            // The back-navigation extras move up one level. This screen's tokenElemento becomes
            // back_token and its back_token becomes back_back_token, so the dish screen receives
            // both earlier tokens along with the section and sub-section.
            String SeccionDevuelto = getIntent().getStringExtra("back_seccion");
            String TokendevueltoRest = getIntent().getStringExtra("tokenElemento");
            String TokenBackBack = getIntent().getStringExtra("back_token");

            Intent ActivityVerPlatoMarket = new Intent(ActivityVerCartaMenuMarketFav.this, ActivityVerPlatoMarket.class);
            ActivityVerPlatoMarket.putExtra("tokenElemento", tokenElemento);
            ActivityVerPlatoMarket.putExtra("back_token", TokendevueltoRest);
            ActivityVerPlatoMarket.putExtra("Origen", "2");
            ActivityVerPlatoMarket.putExtra("back_back_token", TokenBackBack);
            ActivityVerPlatoMarket.putExtra("back_seccion", SeccionDevuelto);
            ActivityVerPlatoMarket.putExtra("back_subseccion", SubSeccionMenu);
            // Read from preferences at the moment of the call, not the value captured in onCreate.
            String TokenUserAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");
            ActivityVerPlatoMarket.putExtra("TokenUserAPP", TokenUserAPP);
            startActivity(ActivityVerPlatoMarket);

        }

        @JavascriptInterface
        public void GoToCarritoDelivery(String TokenElemento, String TokenCarrito, String TokenUserApp){
            // Differs from GoToCarrito only in EsDelivery being "1". In both, the user token comes
            // from the page's argument, while TokenElementoActivo comes from preferences.
            Intent ActivityCarrito = new Intent(ActivityVerCartaMenuMarketFav.this, ActivityCarrito.class);
            ActivityCarrito.putExtra("TokenRestauranteCarrito",TokenElemento);
            String TokenElementoActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "");
            ActivityCarrito.putExtra("TokenElementoActivo",TokenElementoActivo);
            ActivityCarrito.putExtra("TokenElementoCarrito",TokenCarrito);
            ActivityCarrito.putExtra("TokenUserAPP",TokenUserApp);
            ActivityCarrito.putExtra("EsDelivery","1");

            startActivity(ActivityCarrito);
        }

        @JavascriptInterface
        public void GoToCarrito(String TokenElemento, String TokenCarrito, String TokenUserApp){

            Intent ActivityCarrito = new Intent(ActivityVerCartaMenuMarketFav.this, ActivityCarrito.class);
            String TokenElementoActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "");
            ActivityCarrito.putExtra("TokenElementoActivo",TokenElementoActivo);
            ActivityCarrito.putExtra("TokenRestauranteCarrito",TokenElemento);
            ActivityCarrito.putExtra("TokenElementoCarrito",TokenCarrito);
            ActivityCarrito.putExtra("TokenUserAPP",TokenUserApp);
            ActivityCarrito.putExtra("EsDelivery","0");
            startActivity(ActivityCarrito);
        }

        @JavascriptInterface
        public void ClickBanner(String idStat, String TKP) {

            String IdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
            String TokenUserApp = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");

            // idStat and TKP come straight from the page's JavaScript and are appended without
            // encoding. The resulting redirect URL opens in whichever app handles ACTION_VIEW.
            String url = "https://www.menuservice.example/core/8Redirecciones.php/main/"+IdiomaAPP+"?to=PromoBanner&idStat="+idStat+"&TokenPromo="+TKP+"&TokenUserAPP="+TokenUserApp;

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);

        }

        @JavascriptInterface
        public void ERRORAppTPV() {

        }

    }


    public void NextEnviarPwd(View v){
        Intent intent = new Intent(this, EnviarPwdActivity.class);
        startActivity(intent);
    }

    public void AddZona(View v){

        // Disabling the button blocks repeat taps while the request is in flight. Every outcome
        // re-enables it: an empty body, a numeric body, Resultado "1", any other Resultado, a JSON
        // error and a Volley error.
        ImageView botonSignInNoApksync = (ImageView)findViewById(R.id.imageView30);
        botonSignInNoApksync.setEnabled(false);

        String IdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
        String SO_inicioAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("PaisActual", "");


        // A one-element array lets the anonymous listeners reach the queue, since captured locals
        // must be effectively final. Each tap builds a new queue, and whichever listener runs
        // stops it after its single request.
        final RequestQueue[] queue = {Volley.newRequestQueue(this)};
        final String url = "https://www.menuservice.example/core/mainAPI.php/main/"+IdiomaAPP;
        queue[0].getCache().clear();
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,

                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String respuesta) {
                        queue[0].stop();

                        // The body is read in order. An empty body gives error1. A bare integer
                        // gives error2 with the number. Anything else is parsed as JSON.
                        if(respuesta.isEmpty()){
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro1)   ,Toast.LENGTH_LONG).show();
                            botonSignInNoApksync.setEnabled(true);
                        }
                        else{

                            try {
                                // The parse only tests the body. "403" or "-2" shows error2 with
                                // "(403)" or "(-2)". A body like " 12" with a space fails here,
                                // fails again as JSON, and ends in the JSONException branch.
                                Integer.parseInt(respuesta);

                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2)+" (" +respuesta+")"  ,Toast.LENGTH_LONG).show();
                                botonSignInNoApksync.setEnabled(true);

                            } catch(NumberFormatException nfe) {


                                try {
                                    JSONObject reader = new JSONObject(respuesta);
                                    String Resultado = reader.getString("Resultado");//1->OK

                                    // Only Resultado "1", in any letter case, counts as success. A
                                    // body such as {"Resultado":"0"} shows error2 with "(0)". A
                                    // body with no Resultado key throws JSONException.
                                    if (Resultado.equalsIgnoreCase("1")) {

                                        WebView myWebView2 = (WebView) findViewById(R.id.WebViewZonasRestaurante);
                                        // reload fetches url1 again as it was built in onCreate,
                                        // so the page shows the server's new state with the same
                                        // EAN code.
                                        myWebView2.reload();
                                        botonSignInNoApksync.setEnabled(true);
                                    } else {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro2)+" (" +Resultado+")"  ,Toast.LENGTH_LONG).show();
                                        botonSignInNoApksync.setEnabled(true);
                                    }

                                } catch (JSONException e) {
                                    botonSignInNoApksync.setEnabled(true);
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), e.getMessage() + e.getCause(), Toast.LENGTH_LONG).show();
                                }

                            }


                        }


                    }
                },



                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue[0].stop();

                        // A general toast always appears first. A second toast then picks the
                        // first matching check in order. NoConnectionError extends Volley's
                        // NetworkError, so it is tested first to get its own message.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error1_errorPreRegistro3)   ,Toast.LENGTH_LONG).show();
                        botonSignInNoApksync.setEnabled(true);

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
                })

        {
            // Volley calls this when it builds the form-encoded POST body, so the preferences are
            // read at send time. Missing tokens are sent as "".
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();

                params.put("TokenNS", "YOUR_TOKEN_NS");
                params.put("cyrelioMTD", "8NuevaZonaRestaurante");

                String TokenElementoActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "");
                String TokenEntidadCuota = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad", "");
                params.put("TokenElementoActivo", TokenElementoActivo);
                params.put("TokenEntidad", TokenEntidadCuota);
                params.put("RegistrationGcmToken", "" );
                params.put("CreadoDesdeAPP", "1");

                return params;
            }

        };

        queue[0].add(postRequest);

    }

    /**
     * Starts a new instance of this same activity on top of the current one. That Intent has no
     * CodigoEANDevuelto, so the new instance resets the shared static code to "".
     */
    public void AbrirFavoritosMarket(View v) {
        String tokenMarketActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenMarketActivo", "");

        Intent intent = new Intent(this, ActivityVerCartaMenuMarketFav.class);
        intent.putExtra("tokenElemento", tokenMarketActivo);
        intent.putExtra("OpcionCartaMenu", "1");
        intent.putExtra("FavoritoMarket", "1");
        startActivity(intent);

    }

    /**
     * "Retorno" is set to "3" for the scanner. TokenSeccion comes from this activity's TokenZona
     * extra and is null when the Intent lacks it.
     */
    public void ObreScan(View v) {

        String TokenElementoActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "");
        String TokenEntidad = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad", "");
        String TokenMarket = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenMarketActivo", "");

        Intent ActivityScanEAN = new Intent(this, ActivityScanEAN.class);
        ActivityScanEAN.putExtra("Retorno", "3");
        ActivityScanEAN.putExtra("TokenMarketActivo", TokenMarket);
        ActivityScanEAN.putExtra("TokenElementoActivo", TokenElementoActivo);
        ActivityScanEAN.putExtra("TokenEntidad", TokenEntidad);
        ActivityScanEAN.putExtra("TokenSeccion", getIntent().getStringExtra("TokenZona"));
        startActivity(ActivityScanEAN);

    }

    /**
     * super is not called, so this activity is not finished. A new ActivityVerCartaMenuMarket is
     * pushed on top with the same tokenElemento and OpcionCartaMenu.
     */
    public void onBackPressed() {
        Intent ActivityVerCartaMenuMarket = new Intent(this, ActivityVerCartaMenuMarket.class);
        ActivityVerCartaMenuMarket.putExtra("tokenElemento", getIntent().getStringExtra("tokenElemento"));
        ActivityVerCartaMenuMarket.putExtra("OpcionCartaMenu", getIntent().getStringExtra("OpcionCartaMenu"));
        startActivity(ActivityVerCartaMenuMarket);
    }

    /**
     * The on-screen back control takes the same path as the system back press.
     */
    public void back(View v) {
        onBackPressed();
    }

    public void AddReserva(View v) {
        Intent ActivityNuevaReserva = new Intent(this, ActivityNuevaReserva.class);
        startActivity(ActivityNuevaReserva);
    }

}
