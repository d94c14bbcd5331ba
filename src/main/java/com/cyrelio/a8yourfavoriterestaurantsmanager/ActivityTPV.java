/*
 * Loads the backend payment page for a purchase in a WebView and sends the user to a follow-up
 * screen when the page reports the result. onCreate joins the order token, the active element
 * token, the purchase option, the user token and, for options 3, 4, 12 and 13, the promotion token
 * with underscores into one "pen" parameter and loads 8tpv_cobro.php with it. The page then calls
 * OKAppTPV or ERRORAppTPV through the "Android" bridge, and each picks the next activity from the
 * same opcion_compra extra. Every path reads that extra, so the starting intent must carry it.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityTPV extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tpv);

        WebView WebViewTPVFacturacion;

        WebViewTPVFacturacion = (WebView) findViewById(R.id.WebViewTPV);
        // JavaScript must be on for the page to reach the bridge.
        WebViewTPVFacturacion.getSettings().setJavaScriptEnabled(true);
        // Hacer llamada Javascript desde Web
        WebViewTPVFacturacion.addJavascriptInterface(new WebAppInterface(ActivityTPV.this), "Android");

        String Idioma = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                .getString("IdiomaAPP","");

        // A missing TokenPedidoURL extra gives null, which string concatenation writes as "null".
        String TokenCompra = getIntent().getStringExtra("TokenPedidoURL");
        String TokenCompraTmp="";
        // The intent must carry opcion_compra; without it the first equals call throws.
        if(getIntent().getStringExtra("opcion_compra").equals("3")
                || getIntent().getStringExtra("opcion_compra").equals("4")
                || getIntent().getStringExtra("opcion_compra").equals("12")
                || getIntent().getStringExtra("opcion_compra").equals("13")) {

            String TokenElementoActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                    .getString("TokenElementoActivo", "");

            // With order "T1", element "E2", option "3", user "U9" and promotion "P5" the value is
            // "T1_E2_3_U9_P5".
            TokenCompraTmp = TokenCompra + "_" + TokenElementoActivo + "_" + getIntent().getStringExtra("opcion_compra")
                    + "_" + getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                    .getString("TokenUserAPP", "") + "_" + getIntent().getStringExtra("TokenPromocion");
            String enviarPOST = "?pen=" + TokenCompraTmp;
            // enviar WEB
            String enviarWEB = "https://www.app-backend.example/core/8tpv_cobro.php/main/" + Idioma + enviarPOST;

            WebViewTPVFacturacion.setWebViewClient(new WebViewClient());
            WebViewTPVFacturacion.loadUrl(enviarWEB);

        }else if (getIntent().getStringExtra("opcion_compra").equals("150")){

            String TokenElementoActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                    .getString("TokenElementoActivo", "");

            // Builds the same four-part value as the final branch, e.g. "T1_E2_150_U9" for order
            // "T1", element "E2" and user "U9".
            TokenCompraTmp=TokenCompra+"_"+TokenElementoActivo+"_"+getIntent().getStringExtra("opcion_compra")
                    +"_"+getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                    .getString("TokenUserAPP","");
            String enviarPOST="?pen="+TokenCompraTmp;
            // enviar WEB
            String enviarWEB="https://www.app-backend.example/core/8tpv_cobro.php/main/"+Idioma+enviarPOST;

            WebViewTPVFacturacion.setWebViewClient(new WebViewClient());
            WebViewTPVFacturacion.loadUrl(enviarWEB);

        }else{

            String TokenElementoActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                    .getString("TokenElementoActivo","");

            // Four parts with no promotion token, e.g. "T1_E2_7_U9" for option "7".
            TokenCompraTmp=TokenCompra+"_"+TokenElementoActivo+"_"+getIntent().getStringExtra("opcion_compra")
                    +"_"+getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                    .getString("TokenUserAPP","");

            String enviarPOST="?pen="+TokenCompraTmp;
            // enviar WEB
            String enviarWEB="https://www.app-backend.example/core/8tpv_cobro.php/main/"+Idioma+enviarPOST;

            WebViewTPVFacturacion.setWebViewClient(new WebViewClient());
            WebViewTPVFacturacion.loadUrl(enviarWEB);

        }

    }

    /**
     * Empty on purpose, so the system back key cannot leave the payment page.
     */
    @Override
    public void onBackPressed() {
        // Bloquear boton back
    }

    /**
     * Inner class, so its methods read the enclosing activity's intent extras and preferences at
     * call time.
     */
    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context. */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void showToast(String toast) {

        }
        @JavascriptInterface
        public void OKAppTPV() {

            // matches tests the whole string, so exactly "3", "4", "12" or "13" lead to the
            // promotion editor; "30" does not.
            if(getIntent().getStringExtra("opcion_compra").matches("3|4|12|13")){

                Intent intent = new Intent(ActivityTPV.this, ActivityModificarPromocion.class);
                intent.putExtra("TokenPromo", getIntent().getStringExtra("TokenPromocion") );
                startActivity(intent);

            }else if (getIntent().getStringExtra("opcion_compra").equals("150")){

                Intent intent = new Intent(ActivityTPV.this, ActivityPedidosMarket.class);
                startActivity(intent);

            }else {

                // For any other option a successful payment stores PlanElementoActivo "3" before
                // returning to MainActivity; commit writes it synchronously.
                SharedPreferences.Editor prefs = getApplicationContext().getSharedPreferences(
                        "configuracioprincipal", Context.MODE_PRIVATE).edit();
                prefs.putString("PlanElementoActivo", "3");
                prefs.commit();

                Intent intent = new Intent(ActivityTPV.this, MainActivity.class);
                startActivity(intent);

            }

        }
        @JavascriptInterface
        public void ERRORAppTPV() {

            // On failure option "50" returns to the promotion editor, "150" reopens the market
            // menu for the cart's restaurant, and any other option goes to the billing summary.
            if(getIntent().getStringExtra("opcion_compra").equals("50")) {

                Intent intent = new Intent(ActivityTPV.this, ActivityModificarPromocion.class);
                intent.putExtra("TokenPromo", getIntent().getStringExtra("TokenPromocion") );
                startActivity(intent);

            }else if (getIntent().getStringExtra("opcion_compra").equals("150")) {

                Intent intent = new Intent(ActivityTPV.this, ActivityVerCartaMenuMarket.class);
                intent.putExtra("OpcionCartaMenu", "1");
                intent.putExtra("tokenElemento", getIntent().getStringExtra("TokenRestauranteCarrito"));
                startActivity(intent);

            } else {

                Intent intent = new Intent(ActivityTPV.this, ActivityResumenFacturacion.class);
                // The billing summary receives the same option and promotion token this screen was
                // started with.
                intent.putExtra("opcion_compra", getIntent().getStringExtra("opcion_compra") );
                intent.putExtra("TokenPromocion", getIntent().getStringExtra("TokenPromocion") );
                startActivity(intent);

            }

        }
    }
}
