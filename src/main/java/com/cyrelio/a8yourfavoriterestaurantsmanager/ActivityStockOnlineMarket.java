/*
 * Shows the online stock of the active market in two backend WebViews, an advertising banner and
 * the main stock page, and lets the user scan a barcode. onCreate reads location, language and
 * tokens from the "configuracioprincipal" preferences and takes a scanned code from the
 * CodigoEANDevuelto extra when one is present, then builds and loads both pages; without the
 * INTERNET permission it opens PermisosActivity instead. ObreScan starts the scanner with Retorno
 * "2". Both pages get a WebAppInterface bridge named "Android" for toasts, opening a dish in the
 * market dish editor and opening promotion redirects externally.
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
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class ActivityStockOnlineMarket extends AppCompatActivity {

    /**
     * Static and overwritten on every onCreate that reaches the layout branch.
     */
    static String CodigoEANDevuelto="";
    /**
     * Shared by all instances of this activity; onDestroy clears it only when it still holds this
     * instance's view.
     */
    static WebView myWebView, myWebViewBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtener las dimensiones de la pantalla
        int anchoPantalla = getResources().getDisplayMetrics().widthPixels;
        int altoPantalla = getResources().getDisplayMetrics().heightPixels;

        // A failed check starts only PermisosActivity, leaving both WebViews and CodigoEANDevuelto
        // untouched.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED){
            Intent intent = new Intent(this, PermisosActivity.class);
            startActivity(intent);
        }else {
            setContentView(R.layout.activity_stockonlinemarket);

            String LaT = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                    .getString("LaT", "");
            String LoN = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                    .getString("LoN", "");
            String Idioma = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                    .getString("IdiomaAPP", "");
            // The market token is sent to the stock page in the TokenElementoActivo parameter,
            // while the stored TokenElementoActivo goes out as TokenPropietario.
            String TokenMarketActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                    .getString("TokenMarketActivo", "");
            String TokenElementoActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                    .getString("TokenElementoActivo", "");
            String TokenEntidad = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                    .getString("TokenEntidad", "");
            String TokenUserAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                    .getString("TokenUserAPP", "");

            TextView establecimiento = findViewById(R.id.establecimiento);
            // The header shows the market name, not the establishment name.
            establecimiento.setText(getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                    .getString("NombreMarketActivo", ""));

            WebView myWebViewPublicidad;
            myWebViewPublicidad = (WebView) findViewById(R.id.WebViewPublicidad);
            // LIMPIAR CÀCHE WebView
            myWebViewPublicidad.clearCache(true);

            myWebViewPublicidad.getSettings().setJavaScriptEnabled(true);
            // The banner gets the bridge too, so its page can call ClickBanner.
            myWebViewPublicidad.addJavascriptInterface(new WebAppInterface(ActivityStockOnlineMarket.this), "Android");

            // With TokenUserAPP "U9", a 1080x2340 screen, LaT "41.3" and LoN "2.1" this gives
            // "Vista=8VistaPubli&TokenUserApp=U9&w=1080&h=2340&a=2&p=M11&LaT=41.3&LoN=2.1".
            String enviarPOST = "Vista=8VistaPubli&TokenUserApp=" + TokenUserAPP + "&w=" + anchoPantalla + "&h=" + altoPantalla + "&a=2&p=M11&LaT=" + LaT + "&LoN=" + LoN;
            String enviarWEB = "https://www.app-backend.example/core/8VistasManager.php/main/" + Idioma + "?" + enviarPOST;

            myWebViewPublicidad.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    // Only https links to the backend host load inside the banner; the scheme and
                    // host match ignoring case.
                    if ("https".equalsIgnoreCase(uri.getScheme()) && "www.app-backend.example".equalsIgnoreCase(uri.getHost())) {
                        return false;
                    }
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The link counts as handled even when no app could open it, so the banner
                    // stays on its page.
                    return true;
                }
            });
            myWebViewPublicidad.loadUrl(enviarWEB);


            if (getIntent().hasExtra("CodigoEANDevuelto")) {

                CodigoEANDevuelto = getIntent().getExtras().getString("CodigoEANDevuelto");

            } else {

                // Reset to "" without the extra, so a code from an earlier start is not sent
                // again.
                CodigoEANDevuelto = "";

            }

            myWebView = (WebView) findViewById(R.id.WebViewStockOnline);
            // LIMPIAR CÀCHE WebView
            myWebView.clearCache(true);

            WebSettings webSettings = myWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // Lets the page start media without a user tap.
            webSettings.setMediaPlaybackRequiresUserGesture(false);

            myWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onPermissionRequest(final PermissionRequest request) {
                    // The grant or deny call is posted to the UI thread.
                    ActivityStockOnlineMarket.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Uri origin = request.getOrigin();
                            if (origin != null && "https".equalsIgnoreCase(origin.getScheme())
                                    && "www.app-backend.example".equalsIgnoreCase(origin.getHost())) {
                                // Every resource the backend page asks for is granted, for
                                // instance both camera and microphone, unlike requests from any
                                // other origin, which are denied.
                                request.grant(request.getResources());
                            } else {
                                request.deny();
                            }
                        }
                    });
                }
            });

            myWebView.addJavascriptInterface(new WebAppInterface(ActivityStockOnlineMarket.this), "Android");

            // With TokenMarketActivo "M3", TokenEntidad "N1", TokenElementoActivo "E2" and no scan
            // the query is
            // "Vista=8VistaVerStockOnlineManagerMarket&TokenElementoActivo=M3&TokenEntidad=N1&TokenPropietario=E2&CodigoEANDevuelto=".
            String enviarPOSTStockOnline = "Vista=8VistaVerStockOnlineManagerMarket&TokenElementoActivo=" + TokenMarketActivo + "&TokenEntidad=" + TokenEntidad + "&TokenPropietario=" + TokenElementoActivo + "&CodigoEANDevuelto=" + CodigoEANDevuelto;
            String enviarWEBStockOnline = "https://www.app-backend.example/core/8VistasManager.php/main/" + Idioma + "?" + enviarPOSTStockOnline;

            // A plain WebViewClient keeps every link the stock page follows inside this WebView.
            myWebView.setWebViewClient(new WebViewClient());
            myWebView.loadUrl(enviarWEBStockOnline);

        }
    }

    /**
     * Starts the EAN scanner with Retorno "2", without finishing this activity.
     */
    public void ObreScan(View view) {

        Intent scanIntent = new Intent(ActivityStockOnlineMarket.this, ActivityScanEAN.class);
        scanIntent.putExtra("Retorno", "2");
        startActivity(scanIntent);

    }

    /**
     * Returns to the market sale screen by starting it on top of this activity.
     */
    public void back(View view) {

        startActivity(new Intent(ActivityStockOnlineMarket.this, ActivitySaleMarketMain.class));

    }

    /**
     * Empty on purpose, so the system back key does nothing.
     */
    @Override
    public void onBackPressed() {
        // Bloquear boton back
    }

    @Override
    protected void onDestroy() {
        // Compares against this instance's view so that a newer instance's static reference is not
        // cleared; when no layout was set the lookup gives null and nothing changes.
        if (myWebView != null && myWebView == findViewById(R.id.WebViewStockOnline)) {
            myWebView = null;
        }
        super.onDestroy();
    }


    /**
     * Inner class, so its methods use the enclosing activity's startActivity and preferences.
     */
    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context. */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Show a toast from the web page. */
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void VerPlato(String TokenPlato){

            // Opens the market dish editor with the dish token and StockOnline "1".
            Intent intent = new Intent(ActivityStockOnlineMarket.this, ActivityModificarPlatoMarket.class);
            intent.putExtra("TokenPlato", TokenPlato);
            intent.putExtra("StockOnline", "1");
            startActivity(intent);

        }

        @JavascriptInterface
        public void ClickBanner(String IdStat, String TokenPromo){

            // Preferences are read again at click time, not taken from onCreate.
            String Idioma = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                    .getString("IdiomaAPP","");

            // With language "es", IdStat "7", TokenPromo "P5" and TokenUserAPP "U9" the URL
            // becomes
            // ".../8Redirecciones.php/main/es?to=PromoBanner&idStat=7&TokenPromo=P5&TokenUserAPP=U9".
            String enviarPOST="?to=PromoBanner&idStat="+IdStat+"&TokenPromo="+TokenPromo+"&TokenUserAPP="+getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                    .getString("TokenUserAPP","");
            // enviar WEB
            String enviarWEB="https://www.app-backend.example/core/8Redirecciones.php/main/"+Idioma+enviarPOST;

            // The redirect opens in an external app chosen by the system.
            Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(enviarWEB));
            startActivity(intent);
        }

    }

}
