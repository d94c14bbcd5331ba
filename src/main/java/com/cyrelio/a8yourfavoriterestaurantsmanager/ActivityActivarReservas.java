/*
 * Builds the reservation-activation screen for the active restaurant, which is made of two
 * WebViews loaded from the app server. It only does this when the INTERNET permission is granted;
 * otherwise it opens PermisosActivity. When it runs, it reads location, restaurant name, language
 * and account tokens from the "configuracioprincipal" preferences and passes them to the server as
 * URL query parameters. Both WebViews expose a WebAppInterface named "Android", which lets page
 * scripts open a banner redirect, show a toast or open the billing options screen. Pressing back
 * starts MainActivity.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class ActivityActivarReservas extends AppCompatActivity {

    EditText eText;
    Button btnGet;
    TextView tvw;
    TimePickerDialog picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the permission is missing, none of the setup below runs, so this activity never
        // gets a layout.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, PermisosActivity.class));
        }
        else{

        setContentView(R.layout.activity_activarreservas);
        // Location is kept as strings with an empty default and goes into the ad URL as is, so an
        // unset value gives "LaT=&LoN=".
        String LaT = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LaT", "");
        String LoN = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LoN", "");

            //Nombre Entidad
            final String NombreElementoActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("NombreElementoActivo", "");
            TextView NombreRestaurante = findViewById(R.id.NombreRestaurante);
            NombreRestaurante.setText(NombreElementoActivo);

        //Definir ancho web view
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        // The screen size in pixels is sent as the w and h ad parameters; on a 1080x2340 display
        // that gives "w=1080&h=2340".
        int W = metrics.widthPixels;
        int H = metrics.heightPixels;

        //DATOS TOKENS CUENTA
        SharedPreferences sharedPreferences = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
        String TokenUserAPP = sharedPreferences.getString("TokenUserAPP", "");
        String IdiomaAPP = sharedPreferences.getString("IdiomaAPP", "");
        String TokenEntidad = sharedPreferences.getString("TokenEntidad", "");
        String TokenElementoActivo = sharedPreferences.getString("TokenElementoActivo", "");

        //Web View PUBLI

        WebView myWebViewPubli = (WebView) findViewById(R.id.WebViewPublicidad);

        myWebViewPubli.clearCache(true);
        myWebViewPubli.getSettings().setJavaScriptEnabled(true);
        myWebViewPubli.addJavascriptInterface(new WebAppInterface(this), "Android");

        String DatosWebPubli = "Vista=8VistaPubli&TokenUserApp=" + TokenUserAPP + "&w=" + W + "&h=" + H + "&a=2&p=M25&LaT=" + LaT + "&LoN=" + LoN;
        // IdiomaAPP is a path segment, so an empty language yields ".../main/?Vista=...".
        String URLPubli = "https://www.app-core.example/core/8VistasManager.php/main/" + IdiomaAPP + "?" + DatosWebPubli;
        myWebViewPubli.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links to the app host over https return false, so they stay inside this WebView.
                // Any other URL is handed to the system with ACTION_VIEW, and true is returned so
                // the WebView never loads it itself, even when no app can open it and the
                // exception is only logged.
                Uri destino = Uri.parse(url);
                if ("https".equalsIgnoreCase(destino.getScheme()) && "www.app-core.example".equalsIgnoreCase(destino.getHost())) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, destino));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        myWebViewPubli.loadUrl(URLPubli);

        //WebView Peticiones

        WebView myWebViewPeticiones = (WebView) findViewById(R.id.WebViewActivarReservas);

        myWebViewPeticiones.clearCache(true);
        myWebViewPeticiones.getSettings().setJavaScriptEnabled(true);
        myWebViewPeticiones.addJavascriptInterface(new WebAppInterface(this), "Android");
        String DatosWebPeticiones = "Vista=8VistaActivarReservas&TokenUserAPP=" + TokenUserAPP + "&TokenEntidad=" + TokenEntidad + "&TokenElementoActivo=" + TokenElementoActivo;
        String URLPeticiones = "https://www.app-core.example/core/8VistasManager.php/main/" + IdiomaAPP + "?" + DatosWebPeticiones;
        // A plain WebViewClient makes links in the reservations page load inside this WebView
        // instead of an external browser.
        myWebViewPeticiones.setWebViewClient(new WebViewClient());
        myWebViewPeticiones.loadUrl(URLPeticiones);

    }
    }

    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Clickar Banner */
        @JavascriptInterface
        public void ClickBanner(String idStat, String TokenPromo){
            // The language and user token are read again when the banner is clicked, not taken
            // from the values read in onCreate.
            SharedPreferences sharedPreferences2 = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE);
            String IdiomaAPP_clickBanner = sharedPreferences2.getString("IdiomaAPP", "");

            // For example, idStat "5" and TokenPromo "ab" give
            // "...?to=PromoBanner&idStat=5&TokenPromo=ab&TokenUserAPP=<user token>".
            String URLClickBanner = "https://www.app-core.example/core/8Redirecciones.php/main/" + IdiomaAPP_clickBanner  + "?to=PromoBanner&idStat=" + idStat + "&TokenPromo=" + TokenPromo + "&TokenUserAPP=" + sharedPreferences2.getString("TokenUserAPP", "");
            Intent Redireccion_Click_Banner = new Intent(Intent.ACTION_VIEW, Uri.parse(URLClickBanner));
            startActivity(Redireccion_Click_Banner);
        }

        /** Show a toast from the web page */
        @JavascriptInterface
        public void MostrarToast(String toast) {
            // Uses the application context and the long duration.
            Toast temp = Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG);
            temp.show();
        }

        /** Ir a facturacion */
        @JavascriptInterface
        public void GoToFacturacion() {
            // Opens the billing options screen on top of this one.
            Intent Redireccion_UAPP = new Intent(ActivityActivarReservas.this, ActivityOpcionesFacturacion.class);
            startActivity(Redireccion_UAPP);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so this activity is not finished and stays in the
        // back stack below MainActivity.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

}
