/*
 * Shows the market manager home: a promotional banner WebView and a main WebView for the active
 * element, both loaded from the backend with values from the "configuracioprincipal" preferences.
 * onCreate builds the URLs only when the INTERNET permission check passes; otherwise it starts
 * PermisosActivity and sets no layout. Media permission requests from the main page are granted
 * only to an https origin on the same host as that page's own URL. Pages call back through
 * WebAppInterface as "Android", and EntrarMarketManager goes through GoEntrarMarketManager to
 * ActivitySaleMarketMain. The main WebView is kept in a static field that onDestroy clears.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class ActivityMainMarket extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance of this activity; onDestroy clears it only when it
     * still holds this instance's view.
     */
    static WebView myWebView;
    static WebView myWebViewBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        //Comprobamos si tenemos permiso de INTERNET
        int permissionCheckCAMERA = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        if (permissionCheckCAMERA != PackageManager.PERMISSION_GRANTED){
            //No tenemos permiso. Mandamos a la activity que deberia hacerlo
            Intent intent=new Intent(ActivityMainMarket.this,PermisosActivity.class);
            startActivity(intent);
        }else {
            setContentView(R.layout.activity_mainmarket);

            //Recuperamos la Latitud y Longitud de los Shared principales de la app
            String LaT = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("LaT", "");
            String LoN = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("LoN", "");
            String IdiomaAPP = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("IdiomaAPP", "");
            String TokenUserApp = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenUserAPP", "");
            String TokenEntidad = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenEntidad", "");
            String TokenElemento = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenElementoActivo", "");

            //Aqui mostramos el Banner Promo
            WebView myWebViewBanner = (WebView) findViewById(R.id.WebViewPublicidad);

            // Passing true also drops disk cache files, so the pages load fresh on each creation.
            myWebViewBanner.clearCache(true);
            myWebViewBanner.getSettings().setJavaScriptEnabled(true);

            myWebViewBanner.addJavascriptInterface(new WebAppInterface(this), "Android");

            String uriBanner="Vista=8VistaPubli&TokenUserApp="+TokenUserApp+"&w="+width+"&h="+height+"&a=2&p=M35&LaT="+LaT+"&LoN="+LoN;
            String htmlData_Banner = "https://www.backend.example/core/8VistasManager.php/main/"+IdiomaAPP+"?"+uriBanner;

            myWebViewBanner.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    if ("https".equalsIgnoreCase(uri.getScheme()) && "www.backend.example".equalsIgnoreCase(uri.getHost())) {
                        return false;
                    }
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
            myWebViewBanner.loadUrl(htmlData_Banner);


            myWebView = (WebView) findViewById(R.id.WebViewEstadistica);

            myWebView.clearCache(true);
            WebSettings settings = myWebView.getSettings();
            settings.setJavaScriptEnabled(true);

            // Lets media on the main page start playing without a user tap.
            settings.setMediaPlaybackRequiresUserGesture(false);

            String uriModoHome="Vista=MarketManagerMain&TokenElemento="+TokenElemento+"&TokenUserAPP="+TokenUserApp;
            final String htmlDataMenuMarketManager = "https://www.backend.example/core/8VistasManager.php/main/"+IdiomaAPP+"?"+uriModoHome;
            // Parsed once, so the permission check below compares against the host the main page
            // was loaded from.
            final Uri origenMarket = Uri.parse(htmlDataMenuMarketManager);

            myWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onPermissionRequest(final PermissionRequest request) {
                    // The decision is posted to the UI thread; request is final so the Runnable
                    // can capture it.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Uri origen = request.getOrigin();
                            String hostMarket = origenMarket.getHost();
                            if (origen != null && hostMarket != null
                                    && "https".equalsIgnoreCase(origen.getScheme())
                                    && hostMarket.equalsIgnoreCase(origen.getHost())) {
                                request.grant(request.getResources());
                            } else {
                                request.deny();
                            }
                        }
                    });
                }
            });

            // Added before loadUrl, since an interface added later only becomes visible to
            // JavaScript after the next page load.
            myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");

            // The default client keeps all navigation of the main page inside this WebView.
            myWebView.setWebViewClient(new WebViewClient());
            myWebView.loadUrl(htmlDataMenuMarketManager);
        }

    }

    public class WebAppInterface {
        /**
         * Used by showToast as the Toast context; it is the activity passed in at construction.
         */
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void EntrarMarketManager(){
            // Delegates to the outer activity's method, which starts ActivitySaleMarketMain.
            GoEntrarMarketManager();
        }
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
        }
        @JavascriptInterface
        public void ClickBanner(String idStat,String TokenAnuncio){

            // Read at click time, so the redirect carries the current language and user token.
            String IdiomaAPP = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("IdiomaAPP", "");
            String TokenUserApp = getSharedPreferences("configuracioprincipal", MODE_PRIVATE).getString("TokenUserAPP", "");

            String url="https://www.backend.example/core/8Redirecciones.php/main/"+IdiomaAPP+"?to=PromoBanner&idStat="+idStat+"&TokenPromo="+TokenAnuncio+"&TokenUserAPP="+TokenUserApp;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }

    public void GoEntrarMarketManager(){
        Intent intent=new Intent(ActivityMainMarket.this,ActivitySaleMarketMain.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Finishes this activity instead of delegating to super, returning to whatever activity
        // lies below it.
        finish();
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced the static field in its own onCreate before
        // this one is destroyed. Comparing with this instance's view keeps that newer reference,
        // while still releasing the WebView of the activity being destroyed.
        if (myWebView != null && myWebView == findViewById(R.id.WebViewEstadistica)) {
            myWebView = null;
        }
        super.onDestroy();
    }
}
