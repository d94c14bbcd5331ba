/*
 * Shows one statistics page for the active establishment. When the INTERNET permission check
 * fails, it only opens PermisosActivity. Otherwise it shows the stored establishment name and
 * loads an advertising banner and the 8VistaVerEstadisticaManager page into two WebViews. The
 * statistics URL combines preference values with the idEstadistica extra from the starting intent.
 * Both pages get the WebAppInterface bridge as Android. The banner keeps backend HTTPS links
 * inside and sends others to external apps, and the main view grants web permission requests only
 * to the HTTPS backend origin. The static myWebView is cleared in onDestroy.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class ActivityEstadistica extends AppCompatActivity {

    // Declaramos los WebView
    static WebView myWebView;
    /**
     * These fields are static, so every instance of this screen shares them. onDestroy sets
     * myWebView to null, whichever instance assigned it.
     */
    static WebView myWebViewBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Vamos a determinar el tamano del ancho y el alto de la pantalla
        int anchoWebView = getResources().getDisplayMetrics().widthPixels;
        int altoWebView  = getResources().getDisplayMetrics().heightPixels;

        // Vamos a determinar si tiene o no los permisos
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        // Without the permission only PermisosActivity is started; no layout is set and this
        // activity is not finished.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(ActivityEstadistica.this, PermisosActivity.class);
            startActivity(intent);
        } else {
            // Cargamos XML
            setContentView(R.layout.activity_estadistica);

            // Recuperamos las coordenadas GPS
            String Lat = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LaT", "");
            String Lon = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LoN", "");

            TextView textViewTratamientoDeLaImagen = findViewById(R.id.NombreEstablecimiento);
            String NombreElementoActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("NombreElementoActivo", "");
            // Shows the stored name of the active element, or an empty string when the key is
            // missing.
            textViewTratamientoDeLaImagen.setText(NombreElementoActivo);

            // Recuperamos el idioma
            String Idioma = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
            String Usuario = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");
            String TokenEntidad = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad", "");
            String TokenElementoActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "");

            // Recuperamos el idEstadistica
            String idEstadistica = getIntent().getStringExtra("idEstadistica");

            //=================================================================================
            // WEB VIEW BANNER
            //=================================================================================
            // Declaramos
            WebView myWebViewBanner = (WebView) findViewById(R.id.WebViewPublicidad);

            // Borramos caché
            myWebViewBanner.clearCache(true);

            // Damos permisos
            myWebViewBanner.getSettings().setJavaScriptEnabled(true);
            // The banner bridge lets the page's scripts call ClickBanner and showToast.
            myWebViewBanner.addJavascriptInterface(new ActivityEstadistica.WebAppInterface(this), "Android");

            //// Url
            // Consumo
            String URL = "https://core.backend.example/core/8VistasManager.php" + "/main/" + Idioma + "?" + "Vista=" + "8VistaPubli" + "&TokenUserApp=" + Usuario + "&w=" + anchoWebView + "&h=" + altoWebView + "&a=" + "2" + "&p=M35" + "&LaT=" + Lat + "&LoN=" + Lon;

            // Cargamos lo mostramos
            myWebViewBanner.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    // Only https links on the backend host stay in the banner (case-insensitive
                    // match). Every other link opens in an external app, and the in-view load is
                    // cancelled even if no app accepts it.
                    if ("https".equalsIgnoreCase(uri.getScheme()) && "core.backend.example".equalsIgnoreCase(uri.getHost())) {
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
            myWebViewBanner.loadUrl(URL);

            //=================================================================================
            // WEB VIEW ESTADISTICA
            //=================================================================================
            // Declaramos
            myWebView = (WebView) findViewById(R.id.WebViewEstadistica);

            // Borramos caché
            myWebView.clearCache(true);

            // Damos permisos
            WebSettings webSettings = myWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // Allows page media to play without a user gesture.
            webSettings.setMediaPlaybackRequiresUserGesture(false);

            myWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onPermissionRequest(final PermissionRequest request) {
                    // Runs on the UI thread. An origin grants all requested resources only with
                    // exactly https and the backend host; any other or missing origin is denied.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Uri origen = request.getOrigin();
                            if (origen != null
                                    && "https".equals(origen.getScheme())
                                    && "core.backend.example".equals(origen.getHost())) {
                                request.grant(request.getResources());
                            } else {
                                request.deny();
                            }
                        }
                    });
                }
            });

            // The statistics page gets its own bridge instance bound to this activity.
            myWebView.addJavascriptInterface(new ActivityEstadistica.WebAppInterface(this), "Android");

            //// Url
            // Consumo
            String tipoDeServicioAVisualizar = "8VistaVerEstadisticaManager";

            // Consumo
            String URL2 = "https://core.backend.example/core/8VistasManager.php" + "/main/" + Idioma + "?" + "Vista=" + tipoDeServicioAVisualizar + "&TokenElementoActivo=" + TokenElementoActivo + "&TokenEntidad=" + TokenEntidad + "&TokenUserAPP=" + Usuario + "&idEstadistica=" + idEstadistica;

            // Cargamos lo mostramos
            myWebView.setWebViewClient(new WebViewClient());
            // Empty preference values are appended as empty strings. A missing idEstadistica extra
            // is null, which string concatenation turns into the text "null" in the URL.
            myWebView.loadUrl(URL2);
        }

    }

    @Override
    public void onBackPressed() {
        // Back closes this screen and returns to the previous one in the task.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the static reference, whichever instance assigned it, so the WebView is not
        // held after this screen is gone.
        myWebView = null;
        super.onDestroy();
    }

    /**
     * Inner, non-static class, so ClickBanner can call the activity's getSharedPreferences and
     * startActivity directly; mContext is used only for the toast.
     */
    public class WebAppInterface {

        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c)
        {
            mContext = c;
        }

        /** Show a toast from the web page */
        @JavascriptInterface
        public void showToast(String toast)
        {
            Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
        }

        /**
         * Builds the promotion redirect from string1 as idStat and string2 as TokenPromo, plus the
         * stored language and user token, and opens it with ACTION_VIEW outside the app.
         */
        @JavascriptInterface
        public void ClickBanner(String string1, String string2)
        {
            // Abrir enlace en el navegador externo
            String Idioma = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
            String Usuario = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");

            String URL2 = "https://core.backend.example/core/8Redirecciones.php" + "/main/" + Idioma + "?to=PromoBanner" + "&idStat=" + string1 + "&TokenPromo=" + string2 + "&TokenUserAPP=" + Usuario;
            // Abrir enlace en el navegador externo
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL2));
            startActivity(intent);
        }
    }
}
