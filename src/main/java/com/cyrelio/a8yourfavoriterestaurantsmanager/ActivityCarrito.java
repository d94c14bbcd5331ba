/*
 * Builds a cart screen from two WebViews. The first loads the backend cart view, whose query
 * carries the stored user token, the cart tokens and delivery flag from the launching intent, and
 * the stored coordinates. The second loads an advertising banner sized to the screen in pixels.
 * Both pages call back into the activity through a WebAppInterface registered as "Android". The ad
 * view's instance is built with soloPublicidad true, so its screen and payment calls return early.
 * Values from the "configuracioprincipal" preferences are read fresh at each use, and leaving the
 * screen goes through onBackPressed only when the intent has no "NoRetornoTPV" extra.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;

public class ActivityCarrito extends AppCompatActivity {
    LocationRequest locationRequest;
    private GoogleMap mMapMiZona;
    private Object SupportMapFragment;
    private FusedLocationProviderClient mFusedLocationClient;
    private GoogleMap mMap;
    private double LatUbicacion;
    private double LonUbicacion;
    ArrayList<String> idRestaurante = new ArrayList<>();
    ArrayList<String> TokenElemento = new ArrayList<>();
    ArrayList<String> NombreElemento = new ArrayList<>();
    ArrayList<String> LatDec = new ArrayList<>();
    ArrayList<String> LonDec = new ArrayList<>();
    private final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 0;
    private static final int REQUEST_PERMISSIONS_LOCATION_SETTINGS_REQUEST_CODE = 33;
    private static final int REQUEST_PERMISSIONS_LAST_LOCATION_REQUEST_CODE = 34;
    private static final int REQUEST_PERMISSIONS_CURRENT_LOCATION_REQUEST_CODE = 35;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for fine location at startup. The request is asynchronous, so the layout and both
        // pages load at once without waiting for the user's answer.
        if(ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED ||     ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
        setContentView(R.layout.activity_carrito);
        // A missing key yields "", so the query then carries "LaT=" with no value; the same holds
        // for every preference read below.
        String LaT = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LaT", "");
        String LoN = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LoN", "");
        // Screen width and height in pixels, passed to the ad view as its w and h parameters.
        int w = this.getResources().getDisplayMetrics().widthPixels;
        int h =  this.getResources().getDisplayMetrics().heightPixels;
        String IdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
        String TokenUserAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");
        WebView web_view01 = (WebView) findViewById(R.id.WebViewListadoOrdenes);
        // Passing true also drops cached disk files, so each creation fetches the page again.
        web_view01.clearCache(true);
        web_view01.getSettings().setJavaScriptEnabled(true);
        // Page script reaches these methods as, for example, Android.PagarPedido(token). This
        // instance has soloPublicidad false, so every method acts.
        web_view01.addJavascriptInterface(new WebAppInterface(this), "Android");
        // Each extra is null if the launching intent omitted it, and string concatenation then
        // writes the text "null" into the query, e.g. "TokenRestauranteCarrito=null".
        String TokenRestauranteCarrito = getIntent().getStringExtra("TokenRestauranteCarrito");
        String TokenElementoCarrito = getIntent().getStringExtra("TokenElementoCarrito");
        String EsDelivery = getIntent().getStringExtra("EsDelivery");
        String CompleteURL = "Vista=8VistaCarritoMarket&TokenUserAPP="+TokenUserAPP+"&TokenRestauranteCarrito="+TokenRestauranteCarrito+"&TokenElementoCarrito="+TokenElementoCarrito+"&TokenElementoActivo="+getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "")+"&EsDelivery="+EsDelivery+"&LaT="+LaT+"&LoN="+LoN;
        // IdiomaAPP becomes a path segment ahead of the query; with no stored language the path
        // ends in "main/?Vista=...".
        String Final = "https://www.backend.example/core/8VistasManager.php/main/"+IdiomaAPP+"?"+CompleteURL;
        // A plain WebViewClient keeps every link the cart page follows inside this view instead of
        // handing it to another app.
        web_view01.setWebViewClient(new WebViewClient());
        web_view01.loadUrl(Final);
        WebView web_view = (WebView) findViewById(R.id.WebViewPublicidad);
        web_view.clearCache(true);
        web_view.getSettings().setJavaScriptEnabled(true);
        // Built with soloPublicidad true so the banner page can open promotions and show toasts
        // but cannot reload the cart, leave the screen or start a payment.
        web_view.addJavascriptInterface(new WebAppInterface(this, true), "Android");
        String CompleteURL8 = "Vista=8VistaPubli&TokenUserApp="+TokenUserAPP+"&w="+w+"&h="+h+"&a=1&p=C5&LaT="+LaT+"&LoN="+LoN;
        String Final8 = "https://www.backend.example/core/8VistasManager.php/main/"+IdiomaAPP+"?"+CompleteURL8;
        // Only links on the backend host load in the ad view; any other page is handed to another
        // app.
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if ("https".equalsIgnoreCase(uri.getScheme()) && "www.backend.example".equalsIgnoreCase(uri.getHost())) {
                    return false;
                }
                try {
                    // Returning true afterwards stops the WebView from loading the link itself; if
                    // no app can open it, the exception is only logged and the banner stays as it
                    // was.
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        web_view.loadUrl(Final8);

            // Dims the home image to alpha 128 of 255 while it is pressed and restores full
            // opacity on release or cancel.
            ImageView image = (ImageView) findViewById(R.id.home);
            image.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            Drawable drawable = ((ImageView) v).getDrawable();
                            drawable.setAlpha(128);
                            ((ImageView) v).invalidate();

                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            Drawable drawable = ((ImageView) v).getDrawable();
                            drawable.setAlpha(255);
                            ((ImageView) v).invalidate();
                            break;
                        }
                    }
                    // Returning false leaves the touch unconsumed, so the view's own click
                    // handling still gets the events.
                    return false;
                }
            });


    }



    /**
     * Reached from BackAPP on the UI thread. TextUtils.isEmpty is true for null and "", so a
     * missing "NoRetornoTPV" extra lets back navigation happen and any non-empty value blocks it.
     */
    public void homeFromAPP() {

            if (TextUtils.isEmpty(getIntent().getStringExtra("NoRetornoTPV"))) {
                onBackPressed();

            }

    }

    /**
     * Takes a View so it can serve as a click handler. It applies the same "NoRetornoTPV" rule as
     * homeFromAPP.
     */
    public void home(View view) {
        if (TextUtils.isEmpty(getIntent().getStringExtra("NoRetornoTPV"))) {
            onBackPressed();

        }

    }


    /*
     * JavaScript Interface. Web code can access methods in here
     * (as long as they have the @JavascriptInterface annotation)
     */
    public class WebAppInterface {
        /**
         * Used only by showToast.
         */
        Context mContext;
        private final boolean soloPublicidad;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            this(c, false);
        }

        /** When soloPublicidad is true, only the banner methods act; screen and payment methods do nothing. */
        WebAppInterface(Context c, boolean soloPublicidad) {
            mContext = c;
            this.soloPublicidad = soloPublicidad;
        }

        @JavascriptInterface
        public void ClickBanner(String id, String Token) {
            // Not gated by soloPublicidad, so both pages can call it. It builds the redirect URL
            // from the page's id and token plus stored values and opens it through ACTION_VIEW.
            String IdiomaAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
            String TokenUserAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");
            String Final =  "https://www.backend.example/core/8Redirecciones.php/main/"+IdiomaAPP+"?to=PromoBanner&idStat="+id+"&TokenPromo="+Token+"&TokenUserAPP="+TokenUserAPP;
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Final));
            startActivity(browserIntent);

        }
        @JavascriptInterface
        public void PremioRasca(String id, String Token, String Descripcion) {


        }
        @JavascriptInterface
        public void TarjetaFidelidad(String id, String Token) {

        }



        @JavascriptInterface
        public void SeleccionaRestaurante(String TokenVador) {

        }

        @JavascriptInterface
        public void Recarga() {
            if (soloPublicidad) return;

            // JavascriptInterface methods run on a WebView background thread, so the reload is
            // posted to the UI thread, where WebView calls must happen.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reloads the order list; calls from the advertising page are ignored above.
                    WebView web_view01 = (WebView) findViewById(R.id.WebViewListadoOrdenes);
                    web_view01.reload();
                }
            });

        }

        @JavascriptInterface
        public void GoToMiCuentaFromCarrito(String TokenRestauranteCarrito, String TokenElementoCarrito) {
            if (soloPublicidad) return;
            // Forwards the tokens the page passes in, not this activity's own extras.
            Intent intent = new Intent(ActivityCarrito.this, ActivityMiCuenta.class);
            intent.putExtra("TokenRestauranteCarrito", TokenRestauranteCarrito);
            intent.putExtra("TokenElementoCarrito", TokenElementoCarrito);
            startActivity(intent);

        }

        @JavascriptInterface
        public void showToast(String toast) {
            // Not gated, so the banner page can show toasts too.
            Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface
        public void Goto8PayMain() {
            if (soloPublicidad) return;
            Intent intent = new Intent(ActivityCarrito.this, Activity8Pay.class);
            startActivity(intent);
        }


        @JavascriptInterface
        public void PagarPedido8Pay(String TokenPedidoURL) {
            if (soloPublicidad) return;


            // PagarPedido8Pay and PagarPedidoDelivery8Pay build the same intent with the same
            // fixed pass_ values. The restaurant token comes from this activity's intent, while
            // the order token comes from the page.
            Intent intent = new Intent(ActivityCarrito.this, ActivityPagar8Pay.class);

            intent.putExtra("pass_Origen", "5");
            intent.putExtra("pass_TipoPago", "2");
            intent.putExtra("pass_OpcionTipoPago", "50");
            intent.putExtra("TokenPedido", TokenPedidoURL);
            intent.putExtra("TokenRestauranteCarrito",  getIntent().getStringExtra("TokenRestauranteCarrito"));
            startActivity(intent);

        }

        @JavascriptInterface
        public void PagarPedidoDelivery8Pay(String TokenPedido) {
            if (soloPublicidad) return;

            Intent intent = new Intent(ActivityCarrito.this, ActivityPagar8Pay.class);

            intent.putExtra("pass_Origen", "5");
            intent.putExtra("pass_TipoPago", "2");
            intent.putExtra("pass_OpcionTipoPago", "50");
            intent.putExtra("TokenPedido", TokenPedido);
            intent.putExtra("TokenRestauranteCarrito",  getIntent().getStringExtra("TokenRestauranteCarrito"));
            startActivity(intent);

        }

        @JavascriptInterface
        public void CambioFavoritos(String Resultado) {

            Resultado.equals("1");

        }



        @JavascriptInterface
        public void BackAPP() {
            if (soloPublicidad) return;

            // Posted to the UI thread because onBackPressed must not run on the JavaScript bridge
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    homeFromAPP();



                }
            });
        }

        @JavascriptInterface
        public void PagarPedido(String TokenPedidoURL) {
            if (soloPublicidad) return;

            // Sends the order to ActivityTPV with a fixed opcion_compra value. The user token is
            // read from preferences at call time and is "" when absent.
            Intent intent = new Intent(ActivityCarrito.this, ActivityTPV.class);
            intent.putExtra("opcion_compra", "150");
            intent.putExtra("TokenPedidoURL", TokenPedidoURL);
            intent.putExtra("TokenRestauranteCarrito",  getIntent().getStringExtra("TokenRestauranteCarrito"));
            intent.putExtra("TokenUserAPP", getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", ""));
            startActivity(intent);

        }


    }


}
