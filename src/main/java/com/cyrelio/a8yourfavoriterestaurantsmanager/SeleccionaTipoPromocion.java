/*
 * Screen for choosing which kind of promotion to create. Each PromoOpcionN handler opens the
 * matching NuevaPromocionN screen, and one extra option row is made visible only when the stored
 * establishment type is "100". onCreate reads location, the user token and the language from the
 * "configuracioprincipal" preferences, adds the screen size, and loads an ad page built from them
 * into a JavaScript-enabled WebView. That page calls back through WebAppInterface when a banner is
 * tapped, which opens a redirect URL in another app. Back always opens
 * ActivityModificarPromociones.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class SeleccionaTipoPromocion extends AppCompatActivity {
    private String TipoEstablecimiento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seleccionatipopromocion);

        //DESBLOQUEA OPCIONES SEGUN TIPO DE ESTABLECIMIENTO
        String latActual = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LaT", "");
        // A missing LaT or LoN is read as an empty string and is sent as an empty query parameter.
        String lonActual = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("LoN", "");

        // With no stored type the default is "", so the extra option keeps the visibility set in
        // the layout.
        TipoEstablecimiento = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TipoEstablecimiento", "");
        if (TipoEstablecimiento.equals("100")){
            LinearLayout opcion4Anunciante = (LinearLayout)findViewById(R.id.opcion4Anunciante);
            opcion4Anunciante.setVisibility(View.VISIBLE);
        }

        //VISTAS PUBLICITARIAS
        String TokenUsuario = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");
        String IdiomaSis = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");

        String TokenEntidadActual = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad", "");
        String TokenElementoActual = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "");
        String NombreElementoActivo = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("NombreElementoActivo", "");

        // These are the current display's pixel size and change with orientation; they are sent to
        // the page as the w and h parameters.
        int ResolucionW = getResources().getDisplayMetrics().widthPixels;
        int ResolucionH = getResources().getDisplayMetrics().heightPixels;

        WebView webview;
        webview = (WebView)findViewById(R.id.WebViewPublicidad);
        // Passing true also clears the disk cache, so the ad page is fetched again every time this
        // screen is created.
        webview.clearCache(true);
        webview.getSettings().setJavaScriptEnabled(true);
        // The page's script reaches ClickBanner as Android.ClickBanner(idStat, token).
        webview.addJavascriptInterface(new WebAppInterface(this), "Android");

        // The values are joined without URL encoding. Example: token "abc", 1080x1920, LaT "41.3"
        // and LoN "2.1" give
        // "Vista=8VistaPubli&TokenUserApp=abc&w=1080&h=1920&a=2&p=M9&LaT=41.3&LoN=2.1".
        String cabecera = "Vista=8VistaPubli&TokenUserApp="+TokenUsuario+"&w="+ResolucionW+"&h="+ResolucionH+"&a="+2+"&p="+"M9&LaT="+latActual+"&LoN="+lonActual;
        // The language code is a path segment, so an empty language yields ".../main/?Vista=...".
        String URLwebview = "https://www.app-backend.example/core/8VistasManager.php/main/"+IdiomaSis+"?"+cabecera;

        // Links on the backend host stay inside this WebView; any other page is handed to another
        // app.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Scheme and host are compared case-insensitively and must both match. Returning
                // false lets the WebView load the page itself.
                if ("https".equalsIgnoreCase(uri.getScheme())
                        && "www.app-backend.example".equalsIgnoreCase(uri.getHost())) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    // No application available to open this link
                }
                // Returning true stops the WebView from loading the URL even when no app could
                // open it, so such a link simply does nothing.
                return true;
            }
        });
        webview.loadUrl(URLwebview);


        ImageView boton1=(ImageView)findViewById(R.id.boton1);
        ImageView boton2=(ImageView)findViewById(R.id.boton2);
        boton1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Touch feedback: on press the image's drawable drops to half opacity (128 of
                // 255), and on release or cancel it goes back to 255. Returning false leaves the
                // event unconsumed, so the view's normal click handling still fires.
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:{
                        ImageView image =(ImageView)v;
                        image.getDrawable().setAlpha(128);
                        image.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView image =(ImageView)v;
                        image.getDrawable().setAlpha(255);
                        image.invalidate();
                        break;
                    }
                }
                return false;
            }
        });
        // This is the same press feedback as boton1.
        boton2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:{
                        ImageView image =(ImageView)v;
                        image.getDrawable().setAlpha(128);
                        image.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView image =(ImageView)v;
                        image.getDrawable().setAlpha(255);
                        image.invalidate();
                        break;
                    }
                }
                return false;
            }
        });
    }

    //JAVA SCRIPT
    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void ClickBanner(String idStat, String TokenGoPromo) {
            String Idioma = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");
            String URLPromoBanner = "https://www.app-backend.example/core/8Redirecciones.php/main/"+Idioma+"?to=PromoBanner"+"&idStat="+idStat+"&TokenPromo="+TokenGoPromo+"&TokenUserAPP="+getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "");
            Intent intentPromoBanner = new Intent(Intent.ACTION_VIEW, Uri.parse(URLPromoBanner));
            startActivity(intentPromoBanner);
        }
    }

    //BOTON IR ATRAS
    @Override
    public void onBackPressed() {
        //Se va a Anuncios
        Intent intent = new Intent(this, ActivityModificarPromociones.class);
        // super is not called, so this screen is not finished; a new ActivityModificarPromociones
        // is started on top of it.
        startActivity(intent);
    }
    /**
     * Click handler for the layout's back control; it behaves the same as the system back button.
     */
    public void back (View v){
        onBackPressed();
    }

    //$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$          OPCION PROMO 0
    public void PromoOpcion0 (View view){
        // PromoOpcion0 to PromoOpcion5 are layout click handlers. Each starts its screen and
        // leaves this one on the back stack.
        Intent intent = new Intent(this, NuevaPromocion0.class);
        startActivity(intent);
    }
    //$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$           OPCION PROMO 1
    public void PromoOpcion1 (View view){
        Intent intent = new Intent(this, NuevaPromocion1.class);
        startActivity(intent);
    }
    //$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$           OPCION PROMO 2
    public void PromoOpcion2 (View view){
        Intent intent = new Intent(this, NuevaPromocion2.class);
        startActivity(intent);
    }
    //$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$           OPCION PROMO 3
    public void PromoOpcion3 (View view){
        Intent intent = new Intent(this, NuevaPromocion3.class);
        startActivity(intent);
    }
    //$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$           OPCION PROMO 4
    public void PromoOpcion4 (View view){
        Intent intent = new Intent(this, NuevaPromocion4.class);
        startActivity(intent);
    }
    //$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$           OPCION PROMO 5
    public void PromoOpcion5 (View view){
        Intent intent = new Intent(this, NuevaPromocion5.class);
        startActivity(intent);
    }


}
