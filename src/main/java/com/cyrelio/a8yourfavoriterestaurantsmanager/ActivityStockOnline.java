/*
 * Shows the stock view of the active establishment in two WebViews loaded from the backend: an
 * advertising banner and the main stock page. onCreate reads the location, language and tokens
 * saved in the "configuracioprincipal" preferences, builds a query string for each page from them
 * and loads it; if the INTERNET permission check fails it opens PermisosActivity instead and sets
 * no layout. Both pages get a WebAppInterface bridge named "Android", through which page scripts
 * show a toast, open the dish editor or open a promotion redirect in an external app. The static
 * myWebView holds the stock WebView until this activity is destroyed.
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

import java.util.Arrays;

public class ActivityStockOnline extends AppCompatActivity {

    /**
     * Static, so the reference is shared by every instance of this activity and outlives one
     * instance unless onDestroy clears it.
     */
    static WebView myWebView, myWebViewBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtener las dimensiones de la pantalla
        int anchoPantalla = getResources().getDisplayMetrics().widthPixels;
        int altoPantalla = getResources().getDisplayMetrics().heightPixels;

        // When the permission is not granted, only PermisosActivity is started, so neither WebView
        // is set up and myWebView stays as it was.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED){
            Intent intent = new Intent(this, PermisosActivity.class);
            startActivity(intent);
        }else {
            setContentView(R.layout.activity_stockonline);

            // Each preference defaults to "", so a missing key still yields its parameter with an
            // empty value, e.g. "LaT=&LoN=".
            String LaT = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                    .getString("LaT", "");
            String LoN = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                    .getString("LoN", "");
            String Idioma = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                    .getString("IdiomaAPP", "");
            String TokenElementoActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                    .getString("TokenElementoActivo", "");
            String TokenEntidad = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                    .getString("TokenEntidad", "");
            String TokenUserAPP = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                    .getString("TokenUserAPP", "");

            TextView establecimiento = findViewById(R.id.establecimiento);
            establecimiento.setText(getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                    .getString("NombreElementoActivo", ""));

            WebView myWebViewPublicidad;
            myWebViewPublicidad = (WebView) findViewById(R.id.WebViewPublicidad);
            // LIMPIAR CÀCHE WebView
            myWebViewPublicidad.clearCache(true);

            myWebViewPublicidad.getSettings().setJavaScriptEnabled(true);
            // The banner gets the bridge too, so its page can call ClickBanner.
            myWebViewPublicidad.addJavascriptInterface(new WebAppInterface(ActivityStockOnline.this), "Android");

            // With TokenUserAPP "U9", a 1080x2340 screen, LaT "41.3" and LoN "2.1" this gives
            // "Vista=8VistaPubli&TokenUserApp=U9&w=1080&h=2340&a=2&p=M11&LaT=41.3&LoN=2.1".
            String enviarPOST = "Vista=8VistaPubli&TokenUserApp=" + TokenUserAPP + "&w=" + anchoPantalla + "&h=" + altoPantalla + "&a=2&p=M11&LaT=" + LaT + "&LoN=" + LoN;
            // The language is the last path segment before the query, e.g.
            // ".../main/es?Vista=..."; an empty language gives ".../main/?Vista=...".
            String enviarWEB = "https://www.app-backend.example/core/8VistasManager.php/main/" + Idioma + "?" + enviarPOST;

            myWebViewPublicidad.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri destino = Uri.parse(url);
                    // Only https links to the backend stay inside the banner. Any other URL is handed
                    // to an external app; if none can open it, the link does nothing.
                    if ("https".equalsIgnoreCase(destino.getScheme()) && "www.app-backend.example".equalsIgnoreCase(destino.getHost())) {
                        // Returning false lets the WebView load the backend URL itself.
                        return false;
                    }
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, destino));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Returning true tells the WebView the URL was handled, so the banner keeps
                    // its current page even when no app could open the link.
                    return true;
                }
            });
            myWebViewPublicidad.loadUrl(enviarWEB);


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
                    ActivityStockOnline.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the camera, and only when the backend's page asks for it.
                            Uri origen = request.getOrigin();
                            boolean pideCamara = Arrays.asList(request.getResources()).contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
                            // Comparisons here are case-sensitive; a request from the backend
                            // asking for camera and microphone together still passes because the
                            // camera is among its resources.
                            if (origen != null && "https".equals(origen.getScheme()) && "www.app-backend.example".equals(origen.getHost()) && pideCamara) {
                                // Only video capture is granted, so in the camera plus microphone
                                // case the microphone is left out.
                                request.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE});
                            } else {
                                request.deny();
                            }
                        }
                    });
                }
            });

            // Through this bridge the stock page calls VerPlato to open a dish.
            myWebView.addJavascriptInterface(new WebAppInterface(ActivityStockOnline.this), "Android");

            // With TokenElementoActivo "E2" and TokenEntidad "N1" this gives
            // "Vista=8VistaVerStockOnlineManager&TokenElementoActivo=E2&TokenEntidad=N1".
            String enviarPOSTStockOnline = "Vista=8VistaVerStockOnlineManager&TokenElementoActivo=" + TokenElementoActivo + "&TokenEntidad=" + TokenEntidad;
            String enviarWEBStockOnline = "https://www.app-backend.example/core/8VistasManager.php/main/" + Idioma + "?" + enviarPOSTStockOnline;

            // A plain WebViewClient keeps every link the stock page follows inside this WebView.
            myWebView.setWebViewClient(new WebViewClient());
            myWebView.loadUrl(enviarWEBStockOnline);

        }
    }

    /**
     * Starts MainActivity on top without finishing this activity.
     */
    public void back(View view) {

        startActivity(new Intent(ActivityStockOnline.this, MainActivity.class));

    }

    /**
     * Empty on purpose, so the system back key does nothing and the back view is the way out.
     */
    @Override
    public void onBackPressed() {
        // Bloquear boton back
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only while it still points at this instance's view, so a
        // newer instance that already replaced it keeps its own.
        if (myWebView != null && myWebView == findViewById(R.id.WebViewStockOnline)) {
            myWebView = null;
        }
        super.onDestroy();
    }


    /**
     * Inner class, so its methods can call startActivity and getSharedPreferences on the enclosing
     * activity.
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

            // The dish editor receives the dish token and StockOnline "1".
            Intent intent = new Intent(ActivityStockOnline.this, ActivityModificarPlato.class);
            intent.putExtra("TokenPlato", TokenPlato);
            intent.putExtra("StockOnline", "1");
            startActivity(intent);

        }

        @JavascriptInterface
        public void ClickBanner(String IdStat, String TokenPromo){

            // Preferences are read again at click time, not taken from the values read in
            // onCreate.
            String Idioma = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                    .getString("IdiomaAPP","");

            // With language "es", IdStat "7", TokenPromo "P5" and TokenUserAPP "U9" the final URL
            // is
            // ".../8Redirecciones.php/main/es?to=PromoBanner&idStat=7&TokenPromo=P5&TokenUserAPP=U9";
            // the "?" sits in this string, so it follows the language directly.
            String enviarPOST="?to=PromoBanner&idStat="+IdStat+"&TokenPromo="+TokenPromo+"&TokenUserAPP="+getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE)
                    .getString("TokenUserAPP","");
            // enviar WEB
            String enviarWEB="https://www.app-backend.example/core/8Redirecciones.php/main/"+Idioma+enviarPOST;

            // The redirect opens in an external app chosen by the system, not in the banner.
            Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(enviarWEB));
            startActivity(intent);
        }

    }

}
