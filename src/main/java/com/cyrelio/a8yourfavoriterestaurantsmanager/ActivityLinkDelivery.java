/*
 * Shows a promo banner and the delivery-link page for the active element in two WebViews, both
 * loaded from the backend with values read from the "configuracioprincipal" preferences. Both
 * views register the same script bridge, which can show a toast, open the billing screen or follow
 * a banner. onCreate first checks the INTERNET permission; if it is missing, onCreate opens
 * PermisosActivity and stops before building the screen. The Back key leads to MainActivity.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class ActivityLinkDelivery extends AppCompatActivity {

    Button btnGet;
    TextView tvw;
    TimePickerDialog picker;
    EditText eText;

    /**
     * Scripts in either page can call these methods as "Android". They run on the WebView's script
     * thread.
     */
    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void MostrarToast(String toast) {
            // Shows whatever text the page passes, for the long duration.
            Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG).show();;
        }

        @JavascriptInterface
        public void GoToFacturacion() {
            Intent intent = new Intent(ActivityLinkDelivery.this, ActivityOpcionesFacturacion.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void ClickBanner(String idstat, String TokeNPromo) {
            // Same redirect as the booklet screen's banner: the language, stat id, promo token and
            // user token are joined into the query, and the address is opened by an external app.
            String urlut = "https://www.app-backend.example/core/8Redirecciones.php/main/"+getSharedPreferences("configuracioprincipal",Context.MODE_PRIVATE).getString("IdiomaAPP","")+"?to=PromoBanner&idStat="+idstat+"&TokenPromo="+TokeNPromo+"&TokenUserAPP="+getSharedPreferences("configuracioprincipal",Context.MODE_PRIVATE).getString("TokenUserAPP","");
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlut));
            startActivity(i);
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check whether the permission is already granted or not.
        if (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            Intent myIntent = new Intent(ActivityLinkDelivery.this, PermisosActivity.class);
            ActivityLinkDelivery.this.startActivity(myIntent);
            // Returning before setContentView leaves this activity without a layout, while the
            // permission screen opens on top.
            return;
        }

        setContentView(R.layout.activity_linkdelivery);
        String Latitud = getSharedPreferences("configuracioprincipal",MODE_PRIVATE).getString("LaT","");
        String Longitud = getSharedPreferences("configuracioprincipal",MODE_PRIVATE).getString("LoN","");
        String TokenUserApp = getSharedPreferences("configuracioprincipal",MODE_PRIVATE).getString("TokenUserAPP","");
        String idioma = getSharedPreferences("configuracioprincipal",MODE_PRIVATE).getString("IdiomaAPP","");
        String TokenEntidad = getSharedPreferences("configuracioprincipal",MODE_PRIVATE).getString("TokenEntidad","");
        String TokenElementoActivo = getSharedPreferences("configuracioprincipal",MODE_PRIVATE).getString("TokenElementoActivo","");
        String NombreElementoActivo = getSharedPreferences("configuracioprincipal",MODE_PRIVATE).getString("NombreElementoActivo","");
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;

        WebView myWebView = (WebView) findViewById(R.id.WebViewPublicidad);
        myWebView.clearCache(true);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");

        // Matches the booklet screen's banner query except for p, which is M26 here and M27 there.
        String data = "Vista=8VistaPubli&TokenUserApp="+TokenUserApp+"&w="+w+"&h="+h+"&a=2&p=M26&LaT="+Latitud+"&LoN="+Longitud;
        String url = "https://www.app-backend.example/core/8VistasManager.php/main/"+idioma+"?"+data;
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri destino = Uri.parse(url);
                // Only https links to the backend stay inside the banner. Any other URL is handed
                // to an external app; if none can open it, the link does nothing.
                if ("https".equalsIgnoreCase(destino.getScheme()) && "www.app-backend.example".equalsIgnoreCase(destino.getHost())) {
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
        myWebView.loadUrl(url);

        TextView tv = (TextView) findViewById(R.id.NombreRestaurante);
        tv.setText(NombreElementoActivo);

        WebView myWebViewLinkDelivery = (WebView) findViewById(R.id.WebViewLinkDelivery);
        myWebViewLinkDelivery.clearCache(true);
        myWebViewLinkDelivery.getSettings().setJavaScriptEnabled(true);
        // The bridge is registered on this view as well, so scripts on the link page can call it
        // too.
        myWebViewLinkDelivery.addJavascriptInterface(new WebAppInterface(this), "Android");

        // The link page is chosen by the user, entity and active-element tokens. Here the user
        // token key is spelled TokenUserAPP, while the banner query uses TokenUserApp.
        String dataLinkDelivery = "Vista=8VistaLinkDelivery&TokenUserAPP="+TokenUserApp+"&TokenEntidad="+TokenEntidad+"&TokenElementoActivo="+TokenElementoActivo;
        String urlLinkDelivery = "https://www.app-backend.example/core/8VistasManager.php/main/"+idioma+"?"+dataLinkDelivery;
        // The link page keeps the banner's rule: only backend links stay inside the view.
        myWebViewLinkDelivery.setWebViewClient(myWebView.getWebViewClient());
        myWebViewLinkDelivery.loadUrl(urlLinkDelivery);

    }

    /**
     * super is not called, so Back starts MainActivity instead of closing this screen.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
    }

}
